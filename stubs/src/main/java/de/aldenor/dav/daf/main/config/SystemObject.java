// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

import de.aldenor.dav.daf.main.Data;

/** Objekt des Datenmodells. */
public interface SystemObject {

	String getPid();

	String getName();

	long getId();

	SystemObjectType getType();

	boolean isOfType(String typPid);

	ConfigurationObject getConfigurationArea();

	/** @return Konfigurationsdaten der Attributgruppe oder null */
	Data getConfigurationData(AttributeGroup atg);
}
