// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Senden ohne Anmeldung als Sender oder Quelle. */
public class DataNotSubscribedException extends RuntimeException {

	public DataNotSubscribedException(String meldung) {
		super(meldung);
	}
}
