// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

/** Konfigurierendes Objekt. */
public interface ConfigurationObject extends SystemObject {

	/** @return Menge mit diesem Namen oder null */
	NonMutableSet getNonMutableSet(String name);
}
