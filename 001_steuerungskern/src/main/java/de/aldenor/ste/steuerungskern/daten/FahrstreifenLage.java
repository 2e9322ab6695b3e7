package de.aldenor.ste.steuerungskern.daten;

/**
 * Lage eines Fahrstreifens.
 * Die Kodierung ist die Nummer der Konstante in der Reihenfolge ihrer Deklaration (0, 1, 2 ...).
 */
public enum FahrstreifenLage {

	/** Hauptfahrstreifen */
	HFS,

	/** erster Überholfahrstreifen */
	UEFS1,

	/** zweiter Überholfahrstreifen */
	UEFS2,

	/** dritter Überholfahrstreifen */
	UEFS3;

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
	 * @return Wert zur Kodierung, bei unbekannter Kodierung HFS
	 */
	public static FahrstreifenLage getValue(int kodierung) {
		if (kodierung >= 0 && kodierung < values().length) {
			return values()[kodierung];
		}
		return HFS;
	}
}
