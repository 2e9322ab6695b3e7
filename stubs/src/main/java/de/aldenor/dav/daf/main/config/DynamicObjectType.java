// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

/** Typ dynamischer Objekte. */
public interface DynamicObjectType extends SystemObjectType {
}
