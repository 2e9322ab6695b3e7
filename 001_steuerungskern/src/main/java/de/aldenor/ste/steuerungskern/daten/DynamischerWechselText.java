package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamischer Wechseltext eines WVZ-Inhalts: Font, Textausrichtung und Textdefinitionen.
 */
public class DynamischerWechselText {

	/**
	 * Ausrichtung des Textes. Die Kodierung ist die Nummer der Konstante in der Reihenfolge ihrer
	 * Deklaration (0, 1, 2).
	 */
	public enum TextAusrichtung {

		/** linksbündig */
		LINKSBUENDIG,

		/** zentriert */
		ZENTRIERT,

		/** rechtsbündig */
		RECHTSBUENDIG;

		/**
		 * @return Kodierung dieses Wertes
		 */
		public int getKodierung() {
			return ordinal();
		}

		/**
		 * @param kodierung Kodierung
		 * @return Ausrichtung zur Kodierung, bei unbekannter Kodierung LINKSBUENDIG
		 */
		public static TextAusrichtung getValue(int kodierung) {
			if (kodierung >= 0 && kodierung < values().length) {
				return values()[kodierung];
			}
			return LINKSBUENDIG;
		}
	}

	/** Font */
	private SystemObject m_font;

	/** Textausrichtung, nie <code>null</code> */
	private TextAusrichtung m_textAusrichtung = TextAusrichtung.LINKSBUENDIG;

	/** Textdefinitionen */
	private List<SystemObject> m_textDefinition = new ArrayList<SystemObject>();

	/**
	 * Wertet das Element DynamischerWechseltext aus.
	 *
	 * @param dynamischerWechseltext Element mit Font, TextAusrichtung und Textdefinition
	 */
	public void auswerteAttributGruppe(Data dynamischerWechseltext) {
		m_font = dynamischerWechseltext.getReferenceValue("Font").getSystemObject();
		m_textAusrichtung = TextAusrichtung.getValue(dynamischerWechseltext.getUnscaledValue("TextAusrichtung").intValue());
		List<SystemObject> textDefinition = new ArrayList<SystemObject>();
		Data.ReferenceArray feld = dynamischerWechseltext.getReferenceArray("Textdefinition");
		for (int i = 0; i < feld.getLength(); i++) {
			textDefinition.add(feld.getSystemObject(i));
		}
		m_textDefinition = textDefinition;
	}

	/**
	 * @return Font
	 */
	public SystemObject getFont() {
		return m_font;
	}

	/**
	 * @return Textausrichtung, nie <code>null</code>
	 */
	public TextAusrichtung getTextAusrichtung() {
		return m_textAusrichtung;
	}

	/**
	 * @return Textdefinitionen, nie <code>null</code>
	 */
	public List<SystemObject> getTextDefinition() {
		return m_textDefinition;
	}

	/**
	 * Vergleicht Font, Ausrichtung und Textdefinitionen.
	 *
	 * @param other anderer dynamischer Wechseltext
	 * @return true, wenn alle drei übereinstimmen
	 */
	public boolean isInhaltlichGleich(DynamischerWechselText other) {
		return other != null && m_font == other.m_font && m_textAusrichtung == other.m_textAusrichtung
				&& m_textDefinition.equals(other.m_textDefinition);
	}

	@Override
	public String toString() {
		String ausgabe = "Font:           " + m_font + "\n";
		ausgabe += "Textausrichtung: " + m_textAusrichtung + "\n";
		ausgabe += "Textdefinition: " + m_textDefinition + "\n";
		return ausgabe;
	}
}
