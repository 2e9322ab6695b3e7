// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.operatingMessage;

/** Meldungsklasse einer Betriebsmeldung. */
public enum MessageGrade {
	INFORMATION
}
