// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.debug;

/** Logger: schreibt die Stufen INFO und höher auf die Standardfehlerausgabe. */
public class Debug {

	private static final Debug LOGGER = new Debug();

	private Debug() {
	}

	public static Debug getLogger() {
		return LOGGER;
	}

	private void ausgeben(String stufe, String meldung) {
		System.err.println(stufe + ": " + meldung);
	}

	public void error(String meldung) {
		ausgeben("FEHLER", meldung);
	}

	public void error(String meldung, Object zusatz) {
		ausgeben("FEHLER", meldung + " " + zusatz);
	}

	public void info(String meldung) {
		ausgeben("INFO", meldung);
	}

	/** Unter INFO: keine Ausgabe. */
	public void config(String meldung) {
	}

	/** Unter INFO: keine Ausgabe. */
	public void fine(String meldung) {
	}

	/** Unter INFO: keine Ausgabe. */
	public void finer(String meldung) {
	}

	/** Unter INFO: keine Ausgabe. */
	public void finest(String meldung) {
	}
}
