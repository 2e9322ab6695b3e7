// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Empfänger von Datensätzen. */
public interface ClientReceiverInterface {

	/** @param results neue Datensätze, in der Reihenfolge ihres Eintreffens */
	void update(ResultData[] results);
}
