// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Fehler bei einer Sendeanmeldung. */
public class OneSubscriptionPerSendData extends Exception {

	public OneSubscriptionPerSendData(String meldung) {
		super(meldung);
	}
}
