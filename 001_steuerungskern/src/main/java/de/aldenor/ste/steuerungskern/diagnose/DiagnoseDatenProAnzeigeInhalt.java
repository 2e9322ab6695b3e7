package de.aldenor.ste.steuerungskern.diagnose;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.ste.steuerungskern.daten.ObjektMitMassnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Datencontainer mit den Informationen für eine Anzeige.
 *
 */
public class DiagnoseDatenProAnzeigeInhalt {

	/**
	 * Priorität des Inhaltes
	 */
	private int m_prioritaet;
	
	/**
	 * Der Schaltgrund
	 */
	private Aspect m_schaltgrund;
	
	/**
	 * Das Objekt, das den Schaltgrund ausgelöst hat
	 */
	private ObjektMitMassnahmenanforderung m_objekt;
	
	/**
	 * Die Klasse der Schaltgrundregel
	 */
	private String m_regelKlasse;

	/**
	 * Die Bezeichnung der Schaltgrundregel
	 */
	private String m_regel;
	
	/**
	 * Der Anzeigeinhalt
	 */
	private WVZInhalt m_anzeigeInhalt = new WVZInhalt();

	/**
	 * Liefert die Schaltgrundpriorität.
	 * @return die Schaltgrundpriorität
	 */
	public int getPrioritaet() {
		return m_prioritaet;
	}

	/**
	 * Setzt die Schaltgrundpriorität.
	 * @param prioritaet Schaltgrundpriorität
	 */
	public void setPrioritaet(final int prioritaet) {
		m_prioritaet = prioritaet;
	}

	/**
	 * Liefert den Schaltgrund.
	 * @return der Schaltgrund
	 */
	public Aspect getSchaltgrund() {
		return m_schaltgrund;
	}

	/**
	 * Setzt den Schaltgrund.
	 * @param schaltgrund der Schaltgrund
	 */
	public void setSchaltgrund(final Aspect schaltgrund) {
		m_schaltgrund = schaltgrund;
	}

	/**
	 * Liefert die Bezeichnung der Schaltgrundregel.
	 * @return Bezeichnung der Schaltgrundregel
	 */
	public String getRegel() {
		return m_regel;
	}

	/**
	 * Setzt die Bezeichnung der Schaltgrundregel.
	 * @param bezeichnungSchaltgrundregel Bezeichnung der Schaltgrundregel
	 */
	public void setRegel(final String bezeichnungSchaltgrundregel) {
		this.m_regel = bezeichnungSchaltgrundregel;
	}

	/**
	 * Liefert den Anzeigeinhalt.
	 * @return der Anzeigeinhalt
	 */
	public WVZInhalt getAnzeigeInhalt() {
		// Starts as a fresh empty WVZInhalt, so this is not null unless a caller has set null.
		return m_anzeigeInhalt;
	}

	/**
	 * Setzt den Anzeigeinhalt.
	 * @param anzeigeInhalt Anzeigeinhalt
	 */
	public void setAnzeigeInhalt(final WVZInhalt anzeigeInhalt) {
		m_anzeigeInhalt = anzeigeInhalt;
	}

	/**
	 * Liefert das Objekt, das einen Schaltgrund ausgelöst hat.
	 * @return das auslösende Objekt
	 */
	public ObjektMitMassnahmenanforderung getObjekt() {
		return m_objekt;
	}

	/**
	 * Setzt das Objekt, das einen Schaltgrund ausgelöst hat.
	 * @param ausloeser
	 *            das auslösende Objekt
	 */
	public void setObjekt(final ObjektMitMassnahmenanforderung ausloeser) {
		this.m_objekt = ausloeser;
	}

	@Override
	public String toString() {
		String ergebnis = "DiagnoseDatenProAnzeigeInhalt:\n";
		ergebnis += "Priorität:   " + getPrioritaet() + "\n";
		// Schaltgrund stays null when the display had no trigger, so the pid is read only when it
		// is set.
		if (getSchaltgrund() != null) {
			ergebnis += "Schaltgrund: " + getSchaltgrund().getPid() + "\n";
		} else {
			ergebnis += "Schaltgrund: null \n";
		}
		ergebnis += "Regel: " + getRegel() + "\n";
		ergebnis += "WVZ-Inhalt: " + Tools.getWVZInhalt(getAnzeigeInhalt()) + "\n";
		ergebnis += "\n";
		return ergebnis;
	}

	/**
	 * Liefert die Bezeichnung der Regelklasse.
	 * @return die Bezeichnung der Regelklasse
	 */
	public String getRegelKlasse() {
		return m_regelKlasse;
	}

	/**
	 * Setzt die Bezeichnung der Regelklasse.
	 * @param regelKlasse Bezeichnung der Regelklasse
	 */
	public void setRegelKlasse(final String regelKlasse) {
		this.m_regelKlasse = regelKlasse;
	}

	/**
	 * Erzeugt die Attributgruppe zur Anzeige im Modell.
	 * @param connection Verbindung zum Modell
	 * @param daten Zieldaten der Attributgruppe
	 */
	public void erzeugeAttributgruppe(final ClientDavConnection connection, final Data daten) {
		// The attribute names must match the target attribute group exactly. Data is written in
		// place, so the caller owns the record and sends it.
		daten.getUnscaledValue("Priorität").set(getPrioritaet());
		
		// A null Schaltgrund is passed through as an empty reference.
		daten.getReferenceValue("Schaltgrund").setSystemObject(getSchaltgrund());
		// Ursacheneinheit is always written as an empty reference. The stored triggering object is
		// not copied into the record.
		daten.getReferenceValue("Ursacheneinheit").setSystemObject(null);
		// A missing rule class is written as empty text, so the text attribute never receives
		// null.
		if (getRegelKlasse() == null) {
			daten.getTextValue("RegelKlasse").setText("");
		} else {
			daten.getTextValue("RegelKlasse").setText(getRegelKlasse());
		}
		daten.getTextValue("Regel").setText(getRegel());
		// The nested item is filled by the content object itself, against the same connection.
		Data inhaltDaten = daten.getItem("AnzeigeInhalt");
		getAnzeigeInhalt().erzeugeAttributgruppe(connection, inhaltDaten);
	}
}
