// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

/** Datenmodell: liefert null für Unbekanntes. */
public interface DataModel {

	AttributeGroup getAttributeGroup(String pid);

	Aspect getAspect(String pid);

	SystemObject getObject(String pid);

	SystemObject getObject(long id);

	SystemObjectType getType(String pid);
}
