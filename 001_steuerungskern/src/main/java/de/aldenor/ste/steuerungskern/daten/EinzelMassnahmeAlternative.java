package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.Vector;

/**
 * Eine Alternative einer Maßnahmenanforderung: die Anzeigendatensätze, die zusammen geschaltet
 * werden sollen.
 */
public class EinzelMassnahmeAlternative {

	/** Anzeigendatensätze der Alternative */
	private Vector<AnzeigenDatensatz> m_datensaetze = new Vector<AnzeigenDatensatz>();

	/**
	 * Wertet ein Element EinzelMassnahmeAlternative aus.
	 *
	 * @param alternative Element mit dem Feld AnzeigenDatensätze
	 */
	public void auswerteAttributGruppe(Data alternative) {
		Vector<AnzeigenDatensatz> datensaetze = new Vector<AnzeigenDatensatz>();
		Data.Array feld = alternative.getArray("AnzeigenDatensätze");
		for (int i = 0; i < feld.getLength(); i++) {
			AnzeigenDatensatz datensatz = new AnzeigenDatensatz();
			datensatz.auswerteAttributGruppe(feld.getItem(i));
			datensaetze.add(datensatz);
		}
		m_datensaetze = datensaetze;
	}

	/**
	 * Setzt die Datensätze; der übergebene Vektor selbst wird gehalten.
	 *
	 * @param datensaetze Anzeigendatensätze
	 */
	public void setDatensaetze(Vector<AnzeigenDatensatz> datensaetze) {
		m_datensaetze = datensaetze;
	}

	/**
	 * Liefert den ersten Datensatz einer Anzeige mit inhaltlich gleichem Inhalt.
	 *
	 * @param anzeige Anzeige
	 * @param inhalt  WVZ-Inhalt
	 * @return Datensatz oder <code>null</code>
	 */
	public AnzeigenDatensatz getDatensatz(SystemObject anzeige, WVZInhalt inhalt) {
		for (AnzeigenDatensatz datensatz : getDatensaetze(anzeige)) {
			if (datensatz.getWvzInhalt() != null && datensatz.getWvzInhalt().isInhaltlichGleich(inhalt)) {
				return datensatz;
			}
		}
		return null;
	}

	/**
	 * @param anzeige Anzeige
	 * @return alle Datensätze der Anzeige, nie <code>null</code>
	 */
	public Vector<AnzeigenDatensatz> getDatensaetze(SystemObject anzeige) {
		Vector<AnzeigenDatensatz> ergebnis = new Vector<AnzeigenDatensatz>();
		for (AnzeigenDatensatz datensatz : m_datensaetze) {
			if (anzeige != null && anzeige.equals(datensatz.getAnzeige())) {
				ergebnis.add(datensatz);
			}
		}
		return ergebnis;
	}

	/**
	 * @return Kopie der Alternative mit Kopien aller Datensätze
	 */
	public EinzelMassnahmeAlternative getKopie() {
		EinzelMassnahmeAlternative kopie = new EinzelMassnahmeAlternative();
		for (AnzeigenDatensatz datensatz : m_datensaetze) {
			kopie.m_datensaetze.add(datensatz.getKopie());
		}
		return kopie;
	}

	/**
	 * @return alle Datensätze der Alternative (intern)
	 */
	Vector<AnzeigenDatensatz> getDatensaetze() {
		return m_datensaetze;
	}

	@Override
	public String toString() {
		String s = "";
		for (AnzeigenDatensatz datensatz : m_datensaetze) {
			s += datensatz.toString();
		}
		return s;
	}
}
