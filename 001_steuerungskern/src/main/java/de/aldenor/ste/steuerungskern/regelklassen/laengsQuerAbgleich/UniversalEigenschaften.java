package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;

/**
 * Container für die Eigenschaften für die Universellen Regeln
 */
public class UniversalEigenschaften {

	/**
	 * Anzeigeninhalt
	 */
	private UniversalEigenschaft1 m_eigenschaftAnzeigenInhalt = 
		new UniversalEigenschaft1();
	
	/**
	 * Anzeigeninhalt vor Intervall
	 */
	private UniversalEigenschaft2 m_eigenschaftAnzeigenInhaltVorIntervall = 
		new UniversalEigenschaft2();
	
	/**
	 * Vorgänger
	 */
	private UniversalEigenschaft3 m_eigenschaftVorgaenger = 
		new UniversalEigenschaft3();
	
	/**
	 * Nachfolger
	 */
	private UniversalEigenschaft4 m_eigenschaftNachfolger = 
		new UniversalEigenschaft4();
	
	/**
	 * WZG-Typ
	 */
	private UniversalEigenschaft5 m_eigenschaftWzgTyp = 
		new UniversalEigenschaft5();
	
	/**
	 * Anzeige
	 */
	private UniversalEigenschaft6 m_eigenschaftAnzeige = 
		new UniversalEigenschaft6();

	/**
	 * Fahrstreifentyp
	 */
	private UniversalEigenschaft7 m_eigenschaftFahrstreifenTyp = 
		new UniversalEigenschaft7();
	
	/**
	 * Fahrstreifen
	 */
	private UniversalEigenschaft8 m_eigenschaftFahrstreifen = 
		new UniversalEigenschaft8();
	
	/**
	 * Merkmal, ob Anzeige ausgefallen ist
	 */
	private UniversalEigenschaft9 m_eigenschaftAnzeigeAusgefallen =
		new UniversalEigenschaft9();
	
	/**
	 * Merkmal, ob Inhalt ausgefallen ist
	 */
	private UniversalEigenschaft10 m_eigenschaftInhaltAusgefallen =
		new UniversalEigenschaft10();
	
	/**
	 * Anzahl der Fahrstreifen
	 */
	private UniversalEigenschaft11 m_eigenschaftAnzahlFahrstreifen =
		new UniversalEigenschaft11();
	
	
	
	/**
	 * Auswerten einer Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	public void auswerteAttributgruppe (final Data data){

		// Each property is replaced by a fresh instance before it is read, so no value from an
		// earlier evaluation survives. A reference fetched earlier through a getter keeps the old
		// values and is no longer the one held here.
		final Data dataInhalt = data.getItem("AnzeigeInhalt");
		// The items are processed one after another. If an item is missing and reading fails, the
		// properties before it are already replaced and those after it still hold their previous
		// objects.
		m_eigenschaftAnzeigenInhalt = new UniversalEigenschaft1();
		m_eigenschaftAnzeigenInhalt.auswerteAttributgruppe(dataInhalt);

		final Data dataInhaltVorIntervall = data.getItem("AnzeigeInhaltVorIntervall");
		m_eigenschaftAnzeigenInhaltVorIntervall = new UniversalEigenschaft2();
		m_eigenschaftAnzeigenInhaltVorIntervall.auswerteAttributgruppe(dataInhaltVorIntervall);

		final Data dataVorgaenger = data.getItem("Vorgänger");
		m_eigenschaftVorgaenger = new UniversalEigenschaft3();
		m_eigenschaftVorgaenger.auswerteAttributgruppe(dataVorgaenger);
		
		final Data dataNachfolger = data.getItem("Nachfolger");
		m_eigenschaftNachfolger = new UniversalEigenschaft4();
		m_eigenschaftNachfolger.auswerteAttributgruppe(dataNachfolger);
		
		final Data dataWzgTyp = data.getItem("WZGTyp");
		m_eigenschaftWzgTyp = new UniversalEigenschaft5();
		m_eigenschaftWzgTyp.auswerteAttributgruppe(dataWzgTyp);

		final Data dataAnzeige = data.getItem("Anzeige");
		m_eigenschaftAnzeige = new UniversalEigenschaft6();
		m_eigenschaftAnzeige.auswerteAttributgruppe(dataAnzeige);
		
		// The sub-item "FahrstreifenTyp" is handed over whole, and UniversalEigenschaft7 reads its
		// own "Kriterium" and a further "FahrstreifenTyp" inside it, so the name must exist at
		// both levels.
		final Data dataFS = data.getItem("FahrstreifenTyp");
		m_eigenschaftFahrstreifenTyp = new UniversalEigenschaft7();
		m_eigenschaftFahrstreifenTyp.auswerteAttributgruppe(dataFS);
		
		// As with the lane type, UniversalEigenschaft8 expects "Kriterium" and the reference
		// "Fahrstreifen" inside this sub-item.
		final Data dataFS2 = data.getItem("Fahrstreifen");
		m_eigenschaftFahrstreifen = new UniversalEigenschaft8();
		m_eigenschaftFahrstreifen.auswerteAttributgruppe(dataFS2);
		
		// The item names differ from the field names: "AusfallAnzeige" feeds Eigenschaft 9 and
		// "AusfallWVZInhalt" feeds Eigenschaft 10.
		final Data dataAusfall1 = data.getItem("AusfallAnzeige");
		m_eigenschaftAnzeigeAusgefallen = new UniversalEigenschaft9();
		m_eigenschaftAnzeigeAusgefallen.auswerteAttributgruppe(dataAusfall1);

		final Data dataAusfall2 = data.getItem("AusfallWVZInhalt");
		m_eigenschaftInhaltAusgefallen = new UniversalEigenschaft10();
		m_eigenschaftInhaltAusgefallen.auswerteAttributgruppe(dataAusfall2);
	
		final Data dataAnzahlFS = data.getItem("AnzahlFahrstreifen");
		m_eigenschaftAnzahlFahrstreifen = new UniversalEigenschaft11();
		m_eigenschaftAnzahlFahrstreifen.auswerteAttributgruppe(dataAnzahlFS);
		
	}
	
	
	/**
	 * The parts are joined in the fixed order 1 to 11 with no separator, so every property has to
	 * end its own text. Properties 7 to 9 end theirs with a newline, giving one line each.
	 */
	@Override
	public String toString (){
		String inhalt = "";
		// toString is called directly on each field, so a null passed to any setter makes this
		// throw a NullPointerException.
		inhalt += m_eigenschaftAnzeigenInhalt.toString();
		inhalt += m_eigenschaftAnzeigenInhaltVorIntervall.toString();
		inhalt += m_eigenschaftVorgaenger.toString();
		inhalt += m_eigenschaftNachfolger.toString();
		inhalt += m_eigenschaftWzgTyp.toString();
		inhalt += m_eigenschaftAnzeige.toString();
		inhalt += m_eigenschaftFahrstreifenTyp.toString();
		inhalt += m_eigenschaftFahrstreifen.toString();
		inhalt += m_eigenschaftAnzeigeAusgefallen.toString();
		inhalt += m_eigenschaftInhaltAusgefallen.toString();
		inhalt += m_eigenschaftAnzahlFahrstreifen.toString();
		return inhalt;
	}

	
	/**
	 * Liefert die Eigenschaft 1
	 * @return die Eigenschaft 1
	 */
	public UniversalEigenschaft1 getEigenschaftAnzeigenInhalt() {
		// The held instance itself is returned, not a copy, so changes made through it alter this
		// container until the next evaluation replaces it.
		return m_eigenschaftAnzeigenInhalt;
	}

	
	/**
	 * Setzt die Eigenschaft 1
	 * @param eigenschaftAnzeigenInhalt die Eigenschaft 1
	 */
	public void setEigenschaftAnzeigenInhalt(
			final UniversalEigenschaft1 eigenschaftAnzeigenInhalt) {
		// The given reference is stored unchecked and kept only until auswerteAttributgruppe runs
		// again and installs a new instance.
		m_eigenschaftAnzeigenInhalt = eigenschaftAnzeigenInhalt;
	}

	
	/**
	 * Liefert die Eigenschaft 2
	 * @return die Eigenschaft 2
	 */
	public UniversalEigenschaft2 getEigenschaftAnzeigenInhaltVorIntervall() {
		return m_eigenschaftAnzeigenInhaltVorIntervall;
	}

	
	/**
	 * Setzt die Eigenschaft 2
	 * @param eigenschaftAnzeigenInhaltVorIntervall die Eigenschaft 2
	 */
	public void setEigenschaftAnzeigenInhaltVorIntervall(
			final UniversalEigenschaft2 eigenschaftAnzeigenInhaltVorIntervall) {
		m_eigenschaftAnzeigenInhaltVorIntervall = eigenschaftAnzeigenInhaltVorIntervall;
	}

	
	/**
	 * Liefert die Eigenschaft 3
	 * @return die Eigenschaft 3
	 */
	public UniversalEigenschaft3 getEigenschaftVorgaenger() {
		return m_eigenschaftVorgaenger;
	}


	/**
	 * Setzt die Eigenschaft 3
	 * @param eigenschaftVorgaenger die Eigenschaft 3
	 */
	public void setEigenschaftVorgaenger(
			final UniversalEigenschaft3 eigenschaftVorgaenger) {
		m_eigenschaftVorgaenger = eigenschaftVorgaenger;
	}


	/**
	 * Liefert die Eigenschaft 4
	 * @return die Eigenschaft 4
	 */
	public UniversalEigenschaft4 getEigenschaftNachfolger() {
		return m_eigenschaftNachfolger;
	}


	/**
	 * Setzt die Eigenschaft 4
	 * @param eigenschaftNachfolger die Eigenschaft 4
	 */
	public void setEigenschaftNachfolger(
			final UniversalEigenschaft4 eigenschaftNachfolger) {
		m_eigenschaftNachfolger = eigenschaftNachfolger;
	}


	/**
	 * Liefert die Eigenschaft 5
	 * @return die Eigenschaft 5
	 */
	public UniversalEigenschaft5 getEigenschaftWzgTyp() {
		return m_eigenschaftWzgTyp;
	}


	/**
	 * Setzt die Eigenschaft 5
	 * @param eigenschaftWzgTyp die Eigenschaft 5
	 */
	public void setEigenschaftWzgTyp(
			final UniversalEigenschaft5 eigenschaftWzgTyp) {
		m_eigenschaftWzgTyp = eigenschaftWzgTyp;
	}


	/**
	 * Liefert die Eigenschaft 6
	 * @return die Eigenschaft 6
	 */
	public UniversalEigenschaft6 getEigenschaftAnzeige() {
		return m_eigenschaftAnzeige;
	}


	/**
	 * Setzt die Eigenschaft 6
	 * @param eigenschaftAnzeige die Eigenschaft 6
	 */
	public void setEigenschaftAnzeige(
			final UniversalEigenschaft6 eigenschaftAnzeige) {
		m_eigenschaftAnzeige = eigenschaftAnzeige;
	}


	/**
	 * Liefert die Eigenschaft 7
	 * @return die Eigenschaft 7
	 */
	public UniversalEigenschaft7 getEigenschaftFahrstreifenTyp() {
		return m_eigenschaftFahrstreifenTyp;
	}


	/**
	 * Setzt die Eigenschaft 7
	 * @param eigenschaftFahrstreifenTyp die Eigenschaft 7
	 */
	public void setEigenschaftFahrstreifenTyp(
			final UniversalEigenschaft7 eigenschaftFahrstreifenTyp) {
		m_eigenschaftFahrstreifenTyp = eigenschaftFahrstreifenTyp;
	}


	/**
	 * Liefert die Eigenschaft 8
	 * @return die Eigenschaft 8
	 */
	public UniversalEigenschaft8 getEigenschaftFahrstreifen() {
		return m_eigenschaftFahrstreifen;
	}


	/**
	 * Setzt die Eigenschaft 8
	 * @param eigenschaftFahrstreifen die Eigenschaft 8
	 */
	public void setEigenschaftFahrstreifen(
			final UniversalEigenschaft8 eigenschaftFahrstreifen) {
		m_eigenschaftFahrstreifen = eigenschaftFahrstreifen;
	}


	/**
	 * Liefert die Eigenschaft 9
	 * @return die Eigenschaft 9
	 */
	public UniversalEigenschaft9 getEigenschaftAnzeigeAusgefallen() {
		return m_eigenschaftAnzeigeAusgefallen;
	}


	/**
	 * Setzt die Eigenschaft 9
	 * @param eigenschaftAnzeigeAusgefallen die Eigenschaft 9
	 */
	public void setEigenschaftAnzeigeAusgefallen(
			final UniversalEigenschaft9 eigenschaftAnzeigeAusgefallen) {
		m_eigenschaftAnzeigeAusgefallen = eigenschaftAnzeigeAusgefallen;
	}


	/**
	 * Liefert die Eigenschaft 10
	 * @return die Eigenschaft 10
	 */
	public UniversalEigenschaft10 getEigenschaftInhaltAusgefallen() {
		return m_eigenschaftInhaltAusgefallen;
	}


	/**
	 * Setzt die Eigenschaft 10
	 * @param eigenschaftInhaltAusgefallen die Eigenschaft 10
	 */
	public void setEigenschaftInhaltAusgefallen(
			final UniversalEigenschaft10 eigenschaftInhaltAusgefallen) {
		m_eigenschaftInhaltAusgefallen = eigenschaftInhaltAusgefallen;
	}


	/**
	 * Liefert die Eigenschaft 11
	 * @return die Eigenschaft 11
	 */
	public UniversalEigenschaft11 getEigenschaftAnzahlFahrstreifen() {
		return m_eigenschaftAnzahlFahrstreifen;
	}


	/**
	 * Setzt die Eigenschaft 11
	 * @param eigenschaftAnzahlFahrstreifen die Eigenschaft 11
	 */
	public void setEigenschaftAnzahlFahrstreifen(
			final UniversalEigenschaft11 eigenschaftAnzahlFahrstreifen) {
		m_eigenschaftAnzahlFahrstreifen = eigenschaftAnzahlFahrstreifen;
	}
	
	
	
	
	
	
}
