// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

/** Typ konfigurierender Objekte. */
public interface ConfigurationObjectType extends SystemObjectType {
}
