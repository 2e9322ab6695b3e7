package de.aldenor.ste.steuerungskern.steuerungskern;

/**
 * Klasse, welche Informationen über das Ergebnis der Anzeige und zur
 * Bewertungsgrundlage der Anzeigen verwaltet.
 * 
 * 
 */
public class ErgebnisAufrufRegelKlasse {

	/**
	 * Gibt den Regelklassennamen an, aufgrund des jeweilig bewerteten Inhalts.
	 */
	private String m_klasse;

	/**
	 * Informationstextuelle Beschreibung der Regelklasse
	 */
	private String m_bezeichnung;

	/**
	 * Initialbelegung, ob sich die Bewertung geändert hat.
	 */
	private boolean m_aenderung = false;
	
	/**
	 * Betriebsmeldung, die bei der optimasierung auf der Anlage ausgegeben wird
	 */
	private String m_betriebsMeldung;

	// Klasse

	/**
	 * Liefert den Klassennamen, aufgrund des jeweilig bewerteten Inhalts.
	 * 
	 * @return Klassennamen
	 */
	public String getKlasse() {
		// Klasse, Bezeichnung and Betriebsmeldung stay null until set. None of the setters checks
		// its value.
		return m_klasse;
	}

	/**
	 * Setzt den Klassennamen, aufgrund des jeweilig bewerteten Inhalts.
	 * 
	 * @param klasse
	 *            Klassennamen
	 * 
	 */
	public void setKlasse(String klasse) {
		this.m_klasse = klasse;
	}

	// Änderung

	/**
	 * Gibt an, ob sich die Bewertungsgrundlage geändert hat.
	 * 
	 * @return <code>true</code> sofern sich die Bewertungsgrundlage geändert hat,
	 *         ansonsten <code>false</code>.
	 */
	public boolean isAenderung() {
		// Starts as false and changes only through setAenderung.
		return m_aenderung;
	}

	/**
	 * Setzt die Bewertungsgrundlage, ob sich die Bewertungsgrundlage geändert hat.
	 * 
	 * @param aenderung
	 *            <code>true</code> sofern sich die Bewertungsgrundlage geändert
	 *            hat, ansonsten <code>false</code>.
	 * 
	 */
	public void setAenderung(boolean aenderung) {
		this.m_aenderung = aenderung;
	}

	/**
	 * Liefert die informationstextuelle Beschreibung der Klasse.
	 * 
	 * @return Bezeichnung der Klasse
	 */
	public String getBezeichnung() {
		return m_bezeichnung;
	}

	/**
	 * Setzt die informationstextuellw Beschreibung der Klassse.
	 * 
	 * @param bezeichnung
	 *            Bezeichnung der Klasse
	 */
	public void setBezeichnung(String bezeichnung) {
		this.m_bezeichnung = bezeichnung;
	}

	/**
	 * Liefert die Betriebsmeldung, welche bei der optimierung auf der Anlage
	 * ausgegeben wird.
	 * 
	 * @return Betriebsmeldung
	 */
	public String getBetriebsMeldung() {
		return m_betriebsMeldung;
	}

	/**
	 * Setzt die Betriebsmeldung, welche bei der optimierung auf der Anlage
	 * ausgegeben wird.
	 * 
	 * @param betriebsMeldung
	 *            Betriebsmeldung auf der Anlage
	 */
	public void setBetriebsMeldung(String betriebsMeldung) {
		this.m_betriebsMeldung = betriebsMeldung;
	}
	
}
