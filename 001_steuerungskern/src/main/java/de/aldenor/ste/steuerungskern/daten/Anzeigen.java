package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeige;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeigeQuerschnitt;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse ist für die Speicherung und Verwaltung der Daten der Anzeigen
 * zuständig.
 */
public class Anzeigen {
	/**
	 * Globale Darstellung der Anzeige
	 */
	private GlobalAnzeige m_anzeigeGlobal;

	/**
	 * Diese Anzeige enthält die Inhalt mit der höchsten Priorität
	 */
	private WVZInhalt m_inhaltMitHoechsterPrioritaet;

	/**
	 * Wert der höchsten Priorität
	 */
	private int m_prioritaet;

	/**
	 * Sonderprogramm
	 */
	private boolean m_sonderProgramm = false;

	/**
	 * Handprogramm
	 */
	private boolean m_handProgramm = false;

	/**
	 * Autark
	 */
	private boolean m_autark = false;

	/**
	 * Extern
	 */
	private boolean m_extern = false;

	/**
	 * Diese Referenz zeigt auf die {@link Massnahmenanforderung} die die
	 * höchste Priorität hatte.
	 */
	private Massnahmenanforderung m_ausloeser;

	/**
	 * Bezeichnung der Regelklasse, die die Massnahme ausgelöst hat
	 */
	private String m_bezeichnungRegelklasse = "";

	/** Hier werden die angeforderten Inhalte gespeichert */
	private List<Massnahmenanforderung> m_angeforderteInhalte;

	/** Aktueller Zustand */
	private AnzeigeEigenschaftIst m_aktuellerZustandTest;

	/**
	 * Konstruktor
	 */
	public Anzeigen() {
		// Only the list is created here. setAnzeigeGlobal must be called before getAnzeige,
		// getAnzeigeQuerschnittGlobal, loescheAnforderung or getDatensatz, because these
		// dereference the global display.
		m_angeforderteInhalte = new ArrayList<Massnahmenanforderung>();
	}

	/**
	 * Setzt einen bestimmten Inhalt als zusammengefasst
	 * 
	 * @param massnahmenanforderung
	 * @param modellobjekt
	 * @param inhalt
	 */
	public void setzeInhaltAufZusammengefasst(Massnahmenanforderung massnahmenanforderung,
	                                          SystemObject modellobjekt, Data inhalt) {
	}

	/**
	 * Setzt einen bestimmten Inhalt auf Entfernt
	 * 
	 * @param massnahmenanforderung
	 * @param modellobjekt
	 * @param inhalt
	 */
	public void setzeInhaltAufEntfernt(Massnahmenanforderung massnahmenanforderung,
	                                   SystemObject modellobjekt, Data inhalt) {
	}

	/**
	 * Fügt eine Massnahmenanforderung hinzu
	 * 
	 * @param massnahmenanforderung
	 */
	public void addMassnahmenanforderung(Massnahmenanforderung massnahmenanforderung) {
	}

	/**
	 * Löscht einen Massnahmenanforderung
	 * 
	 * @param anforderung
	 */
	public void removeMassnahmenanforderung(
			Massnahmenanforderung anforderung) {
	}

	/**
	 * @return the m_anzeige
	 */
	public SystemObject getAnzeige() {
		return m_anzeigeGlobal.getSystemObjekt();
	}

	/**
	 * Setzt sie globale Anzeige.
	 * 
	 * @param anzeige
	 */
	public void setAnzeigeGlobal(SystemObject anzeige) {
		// The global display is taken from the configuration singleton and stored as returned.
		m_anzeigeGlobal = Konfiguration.getInstanz().getGlobalAnzeige(anzeige);
	}

	/**
	 * @return the m_inhaltMitHoechsterPrioritaet
	 */
	public WVZInhalt getInhaltMitHoechsterPrioritaet() {
		return m_inhaltMitHoechsterPrioritaet;
	}

	/**
	 * @param inhaltMitHoechsterPrioritaet
	 *            the m_inhaltMitHoechsterPrioritaet to set
	 */
	public void setInhaltMitHoechsterPrioritaet(
			WVZInhalt inhaltMitHoechsterPrioritaet) {
		m_inhaltMitHoechsterPrioritaet = inhaltMitHoechsterPrioritaet;
	}

	/**
	 * @return the m_ausloeser
	 */
	public Massnahmenanforderung getAusloeser() {
		return m_ausloeser;
	}

	/**
	 * @param ausloeser
	 *            the m_ausloeser to set
	 */
	public void setAusloeser(Massnahmenanforderung ausloeser) {
		m_ausloeser = ausloeser;
	}

	/**
	 * @return the m_angeforderteInhalte
	 */
	public List<Massnahmenanforderung> getAngeforderteInhalte() {
		return m_angeforderteInhalte;
	}

	/**
	 * @param angeforderteInhalte
	 *            the m_angeforderteInhalte to set
	 */
	public void setAngeforderteInhalte(
			List<Massnahmenanforderung> angeforderteInhalte) {
		m_angeforderteInhalte = angeforderteInhalte;
	}

	/**
	 * Liefert den Anzeigenquerschnitt der Anzeige, ist kein Querschnitt gefunden wird <code>null</code> geliefert
	 * 
	 * @return
	 */
	public SystemObject getAnzeigeQuerschnitt() {
		// Returns null when the configuration has no cross-section for this display.
		return Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(getAnzeige());
	}

	public GlobalAnzeigeQuerschnitt getAnzeigeQuerschnittGlobal() {
		return m_anzeigeGlobal.getAnzeigeQuerschnitt();
	}

	/**
	 * Liefert ein String des Objekts.
	 * 
	 * @return ein String des Objekts.
	 */
	public String toString() {
		String s = "";
		s += "Anzeige:                  " + Tools.getObjektName(getAnzeige())
				+ "\n";
		s += "Anzeigetyp:               "
				+ Tools.getObjektName(getAnzeigeTypVonAnzeige()) + "\n";
		s += "Inhalt mit höchster Prio: "
				+ Tools.getWVZInhalt(getInhaltMitHoechsterPrioritaet()) + "\n";
		// Each link of the chain may be null. Any null prints the trigger as null.
		if (getAusloeser() != null
				&& getAusloeser().getUrsachenEinheit() != null && getAusloeser().getUrsachenEinheit().getUrsachenEinheit() != null) {
			s += "Auslöser                  "
					+ Tools.getObjektName(getAusloeser().getUrsachenEinheit().getUrsachenEinheit())
					+ "\n";
		} else {
			s += "Auslöser                  null\n";
		}

		s += "Angeforderte Inhalte:\n";
		for (Massnahmenanforderung anforderung : getAngeforderteInhalte()) {
			s += anforderung.toString();
			s += "\n";
		}
		s += "Aktueller Status:\n";
		if (getAktuellerZustand() != null) {
			s += getAktuellerZustand().toString() + "\n";
		} else {
			s += "null\n";
		}
		return s;
	}

	/**
	 * Liefert eine Liste mit allen anderen Anzeigen des selben Querschnitts.
	 * 
	 * @return
	 */
	public List<SystemObject> getAndereAnzeigen() {
		// Liste mit allen Anzeigen des selben Querschnitts
		List<SystemObject> liste = getAlleAnzeigen();

		// Diese Anzeige wird entfernt
		liste.remove(getAnzeige());

		// getAlleAnzeigen builds a new list, so removing this display leaves the configuration
		// untouched. Only the first equal entry is removed. Without a cross-section the result is
		// empty.
		return liste;
	}

	/**
	 * Liefert eine Liste mit allen Anzeigen des selben Querschnitts vom selben
	 * Anzeigen Typ
	 * 
	 * @return
	 */
	public List<SystemObject> getAlleAnzeigenVomGleichenTyp() {
		// Liste mit allen Anzeigen des selben Querschnitts vom selben
		// Anzeigen Typ
		List<SystemObject> liste = new ArrayList<SystemObject>();

		// The type of this display is looked up once. equals is called on the type of every
		// display of the cross-section, so that lookup must give a non-null type for each of them.
		// This display itself is included in the result.
		SystemObject gleicherTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(getAnzeige());
		for (SystemObject anzeige : getAlleAnzeigen()) {
			if (Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige).equals(gleicherTyp)) {
				liste.add(anzeige);
			}
		}
		return liste;
	}

	/**
	 * Liefert eine Liste mit allen Anzeigen des selben Querschnitts.
	 * 
	 * @return
	 */
	public List<SystemObject> getAlleAnzeigen() {
		// Liste mit allen Anzeigen des selben Querschnitts
		List<SystemObject> liste = new ArrayList<SystemObject>();

		// An empty list, never null, is returned when there is no cross-section or no global
		// cross-section for it.
		SystemObject querschnitt = getAnzeigeQuerschnitt();
		if (querschnitt != null) {
			GlobalAnzeigeQuerschnitt anzeigeQuerschnitt = Konfiguration.getInstanz().getGlobalAnzeigeQuerschnitt(
					querschnitt);
			if (anzeigeQuerschnitt != null) {
				for (GlobalAnzeige anzeige : anzeigeQuerschnitt.getAnzeigen()) {
					liste.add(anzeige.getSystemObjekt());
				}
			}
		}
		return liste;
	}

	/**
	 * Liefert den Aktuellen Zustand. Wenn kein aktueller Zustand gesetzt ist, wird versucht der Aktuelle Zustand zu besorgen.
	 * 
	 * @return
	 */
	public AnzeigeEigenschaftIst getAktuellerZustand() {
		// A state set for testing takes precedence over the one from the configuration.
		if (m_aktuellerZustandTest != null) {
			return m_aktuellerZustandTest;
		}
		GlobalAnzeige anzeige = Konfiguration.getInstanz().getGlobalAnzeige(getAnzeige());
		if (anzeige != null) {
			return anzeige.getAktuellerZustand();
		}
		// Returns null when the configuration knows no global display for this display.
		return null;
	}

	/**
	 * Nur zum Testen
	 * 
	 * @param aktuellerZustandTest
	 */
	public void setAktuellerZustandTest(AnzeigeEigenschaftIst aktuellerZustandTest) {
		m_aktuellerZustandTest = aktuellerZustandTest;
	}

	/**
	 * Liefert den SystemTyp der Anzeige.
	 * 
	 * @return
	 */
	public SystemObject getAnzeigeTypVonAnzeige() {
		return Konfiguration.getInstanz().getWZGTypVonAnzeige(getAnzeige());
	}

	/**
	 * @return the prioritaet
	 */
	public int getPrioritaet() {
		return m_prioritaet;
	}

	/**
	 * @param prioritaet
	 *            the prioritaet to set
	 */
	public void setPrioritaet(int prioritaet) {
		m_prioritaet = prioritaet;
	}

	/**
	 * @return the m_anzeigeGlobal
	 */
	public GlobalAnzeige getAnzeigeGlobal() {
		return m_anzeigeGlobal;
	}

	/**
	 * @return the m_bezeichnungRegelklasse
	 */
	public String getBezeichnungRegelklasse() {
		return m_bezeichnungRegelklasse;
	}

	/**
	 * @param bezeichnungRegelklasse
	 *            the m_bezeichnungRegelklasse to set
	 */
	public void setBezeichnungRegelklasse(String bezeichnungRegelklasse) {
		m_bezeichnungRegelklasse = bezeichnungRegelklasse;
	}

	/**
	 * Löscht alle zum gleichen WVZ-Inhalt gehörenden Anforderungen
	 * 
	 * @param inhalt
	 */
	public void loescheAnforderung(WVZInhalt inhalt) {
		// Data sets are not removed from the requests but marked ENTFERNT. Every match in every
		// request is marked, not only the first. Matching uses isInhaltlichGleich, the same test
		// as getDatensatz.
		for (Massnahmenanforderung anforderung : getAngeforderteInhalte()) {
			List<AnzeigenDatensatz> datensaetze = anforderung.getDatensaetze(m_anzeigeGlobal
					.getSystemObjekt());
			for (AnzeigenDatensatz datensatz : datensaetze) {
				if(datensatz.getWvzInhalt().isInhaltlichGleich(inhalt)){
					datensatz.setStatus(AnzeigenDatensatz.Status.ENTFERNT);
				}
			}
		}
	}

	/**
	 * Liefert den ersten Datensatz zum Inhalt, ist kein Datensatz vorhanden wird <code>null</code> geliefert.
	 * 
	 * @param inhalt
	 * @return
	 */
	public AnzeigenDatensatz getDatensatz(WVZInhalt inhalt){
		// Searches the requests in list order, then the data sets of each request. The first
		// content match is returned whatever its status, so an ENTFERNT data set can be returned.
		for (Massnahmenanforderung anforderung : getAngeforderteInhalte()) {
			List<AnzeigenDatensatz> datensaetze = anforderung.getDatensaetze(m_anzeigeGlobal.getSystemObjekt());
			for (AnzeigenDatensatz datensatz : datensaetze) {
				if(datensatz.getWvzInhalt().isInhaltlichGleich(inhalt)){
					return datensatz;
				}
			}
		}
		return null;
		
	}

	/**
	 * @return the m_sonderProgramm
	 */
	public boolean isSonderProgramm() {
		return m_sonderProgramm;
	}

	/**
	 * @param sonderProgramm the m_sonderProgramm to set
	 */
	public void setSonderProgramm(boolean sonderProgramm) {
		m_sonderProgramm = sonderProgramm;
	}

	/**
	 * @return the m_handProgramm
	 */
	public boolean isHandProgramm() {
		return m_handProgramm;
	}

	/**
	 * @param handProgramm the m_handProgramm to set
	 */
	public void setHandProgramm(boolean handProgramm) {
		m_handProgramm = handProgramm;
	}

	/**
	 * @return the m_autark
	 */
	public boolean isAutark() {
		return m_autark;
	}

	/**
	 * @param autark the m_autark to set
	 */
	public void setAutark(boolean autark) {
		m_autark = autark;
	}

	/**
	 * @return the m_extern
	 */
	public boolean isExtern() {
		return m_extern;
	}

	/**
	 * @param extern the m_extern to set
	 */
	public void setExtern(boolean extern) {
		m_extern = extern;
	}
}
