package de.aldenor.ste.steuerungskern.daten;

/**
 * Art der Vorgänger-/Nachfolgerbeziehung zwischen Anzeigen.
 * Die Kodierung ist die Nummer der Konstante in der Reihenfolge ihrer Deklaration (0, 1, 2 ...).
 */
public enum VorgaengerNachfolgerArt {

	/** direkter Vorgänger bzw. Nachfolger */
	DIREKT,

	/** nächster Vorgänger bzw. Nachfolger vom gleichen Anzeigetyp */
	GLEICHERTYP;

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
	 * @return Wert zur Kodierung, bei unbekannter Kodierung DIREKT
	 */
	public static VorgaengerNachfolgerArt getValue(int kodierung) {
		if (kodierung >= 0 && kodierung < values().length) {
			return values()[kodierung];
		}
		return DIREKT;
	}
}
