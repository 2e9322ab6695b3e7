package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.ste.steuerungskern.daten.FahrstreifenLage;
import de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.ParaUniversal.JaNeinBeliebig;

/**
 * Eigenschaft 7 für die Universellen Regeln
 */
public class UniversalEigenschaft7 {
	
	/**
	 * Fahrstreifenlage, auf die verwiesen wird
	 */
	private FahrstreifenLage m_fahrstreifenLage = FahrstreifenLage.HFS;

	/**
	 * Kriterium für den Vergleich
	 */
	private JaNeinBeliebig m_vergleich = JaNeinBeliebig.BELIEBIG;
	
	
	/**
	 * Standard-Konstruktor
	 */
	public UniversalEigenschaft7(){
		
	}
	
	
	/**
	 * Parameterkonstruktor
	 */
	public UniversalEigenschaft7 (final FahrstreifenLage fahrstreifenLage,
								  final JaNeinBeliebig vergleich){
		// Both arguments are stored unchecked, so null can replace the defaults HFS and BELIEBIG;
		// toString then prints "null" for that part.
		m_fahrstreifenLage = fahrstreifenLage;
		m_vergleich = vergleich;
	}
	
	
	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	public void auswerteAttributgruppe (final Data data){
		// The match is exact and case-sensitive: only "Ja" gives JA and only "Nein" gives NEIN;
		// any other text, such as "ja", leaves the criterion at BELIEBIG.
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
		
		// The lane position comes from the raw unscaled number of "FahrstreifenTyp", not its text,
		// and is stored as whatever FahrstreifenLage.getValue yields for that number.
		m_fahrstreifenLage = FahrstreifenLage.getValue(
			 data.getUnscaledValue("FahrstreifenTyp").intValue());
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
	
	@Override
	public String toString (){
		String inhalt = "Verweist auf Fahrstreifentyp ";
		inhalt += m_fahrstreifenLage + " = " + m_vergleich + "\n";
		return inhalt;
	}

	
	/**
	 * Liefert die Fahrstreifenlage
	 * @return die Fahrstreifenlage
	 */
	public FahrstreifenLage getFahrstreifenLage() {
		return m_fahrstreifenLage;
	}


	/**
	 * Setzt die Fahrstreifenlage
	 * @param fahrstreifenLage die Fahrstreifenlage
	 */
	public void setFahrstreifenLage(final FahrstreifenLage fahrstreifenLage) {
		m_fahrstreifenLage = fahrstreifenLage;
	}
	
	
}
