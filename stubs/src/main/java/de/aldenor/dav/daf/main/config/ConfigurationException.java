// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

/** Fehler beim Zugriff auf die Konfiguration. */
public class ConfigurationException extends Exception {

	public ConfigurationException(String meldung) {
		super(meldung);
	}
}
