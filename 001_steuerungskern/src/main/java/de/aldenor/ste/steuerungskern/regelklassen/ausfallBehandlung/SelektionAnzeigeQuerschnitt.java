package de.aldenor.ste.steuerungskern.regelklassen.ausfallBehandlung;

/**
 * Auswahl der Anzeigequerschnitte, die bei einem Ausfall betrachtet werden.
 * Die Kodierung ist die Nummer der Konstante in der Reihenfolge ihrer Deklaration (0, 1, 2 ...).
 */
public enum SelektionAnzeigeQuerschnitt {

	/** nur der aktuelle Anzeigequerschnitt */
	AKTUELL,

	/** die Anzeigequerschnitte in Längsrichtung */
	LAENGSRICHTUNG;

	/**
	 * @return Kodierung dieses Wertes
	 */
	public int getKodierung() {
		return ordinal();
	}

	/**
	 * Liefert den Wert zu einer Kodierung.
	 *
	 * @param kodierung Kodierung
	 * @return Wert zur Kodierung, bei unbekannter Kodierung AKTUELL
	 */
	public static SelektionAnzeigeQuerschnitt getValue(int kodierung) {
		if (kodierung >= 0 && kodierung < values().length) {
			return values()[kodierung];
		}
		return AKTUELL;
	}
}
