// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

import java.util.List;

/** Menge von Objekten. */
public interface NonMutableSet {

	List<SystemObject> getElements();
}
