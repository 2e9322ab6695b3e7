// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Empfangsoptionen. */
public class ReceiveOptions {

	private static final ReceiveOptions NORMAL = new ReceiveOptions();

	/** @return normale Empfangsoptionen (alle Datensätze) */
	public static ReceiveOptions normal() {
		return NORMAL;
	}
}
