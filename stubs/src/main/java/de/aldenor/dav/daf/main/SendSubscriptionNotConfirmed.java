// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Fehler bei einer Sendeanmeldung. */
public class SendSubscriptionNotConfirmed extends Exception {

	public SendSubscriptionNotConfirmed(String meldung) {
		super(meldung);
	}
}
