package de.aldenor.ste.steuerungskern.daten;

/**
 * Arbeitsrichtungen zwischen Anzeigen. Die Kodierung ist die Nummer der Konstante in der
 * Reihenfolge ihrer Deklaration (0, 1, 2 ...).
 */
public class Richtung {

	/**
	 * Richtung zum Vorgänger oder Nachfolger in Längsrichtung.
	 */
	public enum ArbeitsRichtungVN {

		/** zum Vorgänger */
		VORGAENGER,

		/** zum Nachfolger */
		NACHFOLGER;

		/**
		 * @return Kodierung dieses Wertes
		 */
		public int getKodierung() {
			return ordinal();
		}
	}

	/**
	 * Richtung quer oder längs zur Fahrbahn.
	 */
	public enum ArbeitsRichtungQL {

		/** quer zur Fahrbahn, im selben Anzeigequerschnitt */
		QUERRICHTUNG,

		/** längs der Fahrbahn */
		LAENGSRICHTUNG;

		/**
		 * @return Kodierung dieses Wertes
		 */
		public int getKodierung() {
			return ordinal();
		}
	}
}
