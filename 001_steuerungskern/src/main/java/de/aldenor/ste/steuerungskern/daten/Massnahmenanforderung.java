package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Eine Maßnahmenanforderung: mehrere Alternativen ({@link EinzelMassnahmeAlternative}), von denen
 * eine ausgewählt ist. Gleichheit ist Identität, damit dieselbe Anforderung an mehreren Anzeigen
 * wiedererkannt wird.
 */
public class Massnahmenanforderung {

	/** Schaltgrund */
	private Aspect m_aspekt;

	/** Ursacheneinheit */
	private ObjektMitMassnahmenanforderung m_ursachenEinheit;

	/** Objekt (Anlage), an dem die Anforderung gestellt wurde */
	private ObjektMitMassnahmenanforderung m_objekt;

	/** Bezeichnung des Algorithmus (der Regelklasse), der die Anforderung erzeugt hat */
	private String m_absenderAlgorithmus;

	/** Alle Alternativen */
	private Vector<EinzelMassnahmeAlternative> m_alternativen = new Vector<EinzelMassnahmeAlternative>();

	/** Index der ausgewählten Alternative */
	private int m_auswahl;

	/** Anforderung eines Handprogramms */
	private boolean m_handProgramm;

	/** Priorität des Handprogramms, -1: keine */
	private int m_prioHandProgramm = -1;

	/** Ebene einer Verschiebung */
	private int m_aktuelleEbene;

	/**
	 * Standardkonstruktor: eine Anforderung ohne Alternative.
	 */
	public Massnahmenanforderung() {
	}

	/**
	 * Konstruktor für eine empfangene Anforderung.
	 *
	 * @param objekt           Anlage
	 * @param ursachenEinheit  Ursacheneinheit
	 * @param handProgramm     Anforderung eines Handprogramms
	 * @param prioHandProgramm Priorität des Handprogramms, -1: keine
	 */
	public Massnahmenanforderung(ObjektMitMassnahmenanforderung objekt, ObjektMitMassnahmenanforderung ursachenEinheit,
			boolean handProgramm, int prioHandProgramm) {
		m_objekt = objekt;
		m_ursachenEinheit = ursachenEinheit;
		m_handProgramm = handProgramm;
		m_prioHandProgramm = prioHandProgramm;
	}

	public Aspect getAspekt() {
		return m_aspekt;
	}

	public void setAspekt(Aspect aspekt) {
		m_aspekt = aspekt;
	}

	public ObjektMitMassnahmenanforderung getUrsachenEinheit() {
		return m_ursachenEinheit;
	}

	public ObjektMitMassnahmenanforderung getObjekt() {
		return m_objekt;
	}

	public void setAbsenderAlgorithmus(String absenderAlgorithmus) {
		m_absenderAlgorithmus = absenderAlgorithmus;
	}

	public boolean isHandProgramm() {
		return m_handProgramm;
	}

	public int getPrioHandProgramm() {
		return m_prioHandProgramm;
	}

	public int getAktuelleEbene() {
		return m_aktuelleEbene;
	}

	public void setAktuelleEbene(int aktuelleEbene) {
		m_aktuelleEbene = aktuelleEbene;
	}

	/**
	 * @return die ausgewählte Alternative, <code>null</code> wenn keine mehr übrig ist
	 */
	public EinzelMassnahmeAlternative getEinzelMassnahmeAlternative() {
		return m_auswahl < m_alternativen.size() ? m_alternativen.get(m_auswahl) : null;
	}

	/**
	 * Setzt alle Alternativen und wählt die erste aus; der übergebene Vektor selbst wird gehalten.
	 *
	 * @param alternativen Alternativen
	 */
	public void setEinzelMassnahmeAlternative(Vector<EinzelMassnahmeAlternative> alternativen) {
		m_alternativen = alternativen;
		m_auswahl = 0;
	}

	/**
	 * Wählt die nächste Alternative aus.
	 */
	public void wechsleZurNaechstenAlternative() {
		m_auswahl++;
	}

	/**
	 * @param anzeige Anzeige
	 * @return die nicht entfernten Datensätze der ausgewählten Alternative für die Anzeige, nie
	 *         <code>null</code>
	 */
	public List<AnzeigenDatensatz> getDatensaetze(SystemObject anzeige) {
		List<AnzeigenDatensatz> ergebnis = new ArrayList<AnzeigenDatensatz>();
		EinzelMassnahmeAlternative alternative = getEinzelMassnahmeAlternative();
		if (alternative != null) {
			for (AnzeigenDatensatz datensatz : alternative.getDatensaetze(anzeige)) {
				if (datensatz.getStatus() != AnzeigenDatensatz.Status.ENTFERNT) {
					ergebnis.add(datensatz);
				}
			}
		}
		return ergebnis;
	}

	/**
	 * @return die Anzeigen, für die die ausgewählte Alternative einen zu berücksichtigenden
	 *         Datensatz enthält
	 */
	public List<SystemObject> getVersorgteAnzeigen() {
		List<SystemObject> anzeigen = new ArrayList<SystemObject>();
		EinzelMassnahmeAlternative alternative = getEinzelMassnahmeAlternative();
		if (alternative != null) {
			for (AnzeigenDatensatz datensatz : alternative.getDatensaetze()) {
				if (datensatz.isZuBeruecksichtigen() && !anzeigen.contains(datensatz.getAnzeige())) {
					anzeigen.add(datensatz.getAnzeige());
				}
			}
		}
		return anzeigen;
	}

	/**
	 * Setzt alle Datensätze der ausgewählten Alternative für die Anzeige auf entfernt.
	 *
	 * @param anzeige Anzeige
	 */
	public void setzeDatensatzAufEntfernt(SystemObject anzeige) {
		for (AnzeigenDatensatz datensatz : getDatensaetze(anzeige)) {
			datensatz.setStatus(AnzeigenDatensatz.Status.ENTFERNT);
		}
	}

	/**
	 * Fordert in der ausgewählten Alternative zusätzlich einen Inhalt für eine Anzeige an.
	 *
	 * @param anzeige Anzeige
	 * @param inhalt  WVZ-Inhalt
	 */
	public void addAnforderung(SystemObject anzeige, WVZInhalt inhalt) {
		if (getEinzelMassnahmeAlternative() == null) {
			m_alternativen.add(new EinzelMassnahmeAlternative());
		}
		AnzeigenDatensatz datensatz = new AnzeigenDatensatz();
		datensatz.setAnzeige(anzeige);
		datensatz.setWvzInhalt(inhalt);
		getEinzelMassnahmeAlternative().getDatensaetze().add(datensatz);
	}

	/**
	 * @return Kopie der Anforderung mit Kopien aller Alternativen und Datensätze; die WVZ-Inhalte
	 *         werden geteilt
	 */
	public Massnahmenanforderung getKopie() {
		Massnahmenanforderung kopie = new Massnahmenanforderung(m_objekt, m_ursachenEinheit, m_handProgramm, m_prioHandProgramm);
		kopie.m_aspekt = m_aspekt;
		kopie.m_absenderAlgorithmus = m_absenderAlgorithmus;
		kopie.m_aktuelleEbene = m_aktuelleEbene;
		kopie.m_auswahl = m_auswahl;
		for (EinzelMassnahmeAlternative alternative : m_alternativen) {
			kopie.m_alternativen.add(alternative.getKopie());
		}
		return kopie;
	}

	@Override
	public String toString() {
		String s = "Maßnahmenanforderung: Schaltgrund " + Tools.getObjektName(m_aspekt) + ", Ursacheneinheit "
				+ m_ursachenEinheit + ", Alternative " + (m_auswahl + 1) + " von " + m_alternativen.size();
		if (m_absenderAlgorithmus != null) {
			s += ", Absender " + m_absenderAlgorithmus;
		}
		s += "\n";
		EinzelMassnahmeAlternative alternative = getEinzelMassnahmeAlternative();
		if (alternative != null) {
			s += alternative.toString();
		}
		return s;
	}
}
