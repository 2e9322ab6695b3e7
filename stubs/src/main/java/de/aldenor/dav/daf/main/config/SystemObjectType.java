// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

import java.util.List;

/** Typ von Objekten. */
public interface SystemObjectType extends ConfigurationObject {

	/** @return ob die Objekte des Typs konfigurierend sind */
	boolean isConfigurating();

	/** @return Objekte des Typs in der Reihenfolge der Konfigurationsdatei */
	List<SystemObject> getElements();
}
