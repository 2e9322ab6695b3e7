package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.ParaUniversal.JaNeinBeliebig;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Eigenschaft 8 für die Universellen Regeln
 */
public class UniversalEigenschaft8 {

	/**
	 * Fahrstreifen, auf das verwiesen wird
	 */
	private SystemObject m_fahrstreifen;
	

	/**
	 * Kriterium für den Vergleich
	 */
	private JaNeinBeliebig m_vergleich = JaNeinBeliebig.BELIEBIG;
	

	
	
	
	/**
	 * Standard-Konstruktor
	 */
	public UniversalEigenschaft8(){
		
	}
	
	
	/**
	 * Parameterkonstruktor
	 */
	public UniversalEigenschaft8 (final SystemObject fahrstreifen,
								  final JaNeinBeliebig vergleich){
		// m_fahrstreifen has no default, so after the default constructor it stays null until it
		// is set or read from data.
		m_fahrstreifen = fahrstreifen;
		m_vergleich = vergleich;
	}
	
	
	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	public void auswerteAttributgruppe (final Data data){
		// Same exact, case-sensitive mapping as the other properties: "Ja" gives JA, "Nein" gives
		// NEIN, and everything else gives BELIEBIG.
		final String vergleichString = 
			 data.getItem("Kriterium").asTextValue().getText();
		if (vergleichString.equals("Ja")){
			m_vergleich = JaNeinBeliebig.JA;
		}
		else if (vergleichString.equals("Nein")){
			m_vergleich = JaNeinBeliebig.NEIN;
		}
		else {
			m_vergleich = JaNeinBeliebig.BELIEBIG;
		}
		
		// The criterion is already overwritten at this point, so if reading the reference fails,
		// the object keeps the new criterion with the old lane.
		m_fahrstreifen =
			 data.getReferenceValue("Fahrstreifen").getSystemObject();

	}
	
	
	/**
	 * Liefert das Vergleichskriterium
	 * @return das Vergleichskriterium
	 */
	public JaNeinBeliebig getVergleich() {
		return m_vergleich;
	}

	
	/**
	 * Setzt das Vergleichskriterium
	 * @param vergleich das Vergleichskriterium
	 */
	public void setVergleich(final JaNeinBeliebig vergleich) {
		m_vergleich = vergleich;
	}
	
	
	/**
	 * Liefert den Fahrstreifen
	 * @return den Fahrstreifen
	 */
	public SystemObject getFahrstreifen() {
		return m_fahrstreifen;
	}

	
	/**
	 * Setzt den Fahrstreifen
	 * @param fahrstreifen der Fahrstreifen
	 */
	public void setFahrstreifen(final SystemObject fahrstreifen) {
		m_fahrstreifen = fahrstreifen;
	}
	
	
	@Override
	public String toString (){
		String inhalt = "Verweist auf Fahrstreifen ";
		// m_fahrstreifen can still be null here if neither data nor a setter supplied it, so the
		// lane name comes from Tools.getObjektName as it handles that.
		inhalt += Tools.getObjektName(m_fahrstreifen) + " = " + m_vergleich + "\n";
		return inhalt;
	}
	
	
	
	
	
	
}
