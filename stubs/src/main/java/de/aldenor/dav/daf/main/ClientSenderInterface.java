// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.SystemObject;

/** Sender oder Quelle von Datensätzen. */
public interface ClientSenderInterface {

	/** Sendesteuerung (wird vom Stand-in nicht aufgerufen). */
	void dataRequest(SystemObject object, DataDescription dataDescription, byte state);

	/** @return ob die Sendesteuerung gewünscht ist */
	boolean isRequestSupported(SystemObject object, DataDescription dataDescription);
}
