package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.ParaUniversal.JaNeinBeliebig;

/**
 * Eigenschaft 9 für die Universellen Regeln
 */
public class UniversalEigenschaft9 {

	/**
	 * Kriterium für den Vergleich
	 */
	private JaNeinBeliebig m_vergleich = JaNeinBeliebig.BELIEBIG;

	
	/**
	 * Standard-Konstruktor
	 */
	public UniversalEigenschaft9(){
		
	}
	
	
	/**
	 * Parameterkonstruktor
	 */
	public UniversalEigenschaft9 (final JaNeinBeliebig vergleich){
		m_vergleich = vergleich;
	}
	
	
	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	public void auswerteAttributgruppe (final Data data){
		// Only the criterion is read, because there is no reference object. The rule is the same:
		// exact "Ja" gives JA, exact "Nein" gives NEIN, anything else gives BELIEBIG.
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
		// The container uses this property to mark a failed display, so the text labels it that
		// way rather than by a lane or an object.
		String inhalt = "Anzeige ausgefallen = ";
		inhalt += m_vergleich + "\n";
		return inhalt;
	}
	
}
