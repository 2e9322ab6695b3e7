package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Eigenschaft 2 für die Universellen Regeln: Anzeigeninhalt des vorigen Intervalls. Das Kriterium liest die Oberklasse.
 */
public class UniversalEigenschaft2 extends UniversalEigenschaft9 {

	/**
	 * Anzeigeninhalt, auf den verwiesen wird
	 */
	private WVZInhalt m_anzeigenInhalt = new WVZInhalt();

	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	@Override
	public void auswerteAttributgruppe (final Data data){
		super.auswerteAttributgruppe(data);
		m_anzeigenInhalt = new WVZInhalt();
		m_anzeigenInhalt.auswerteAttributgruppe(data.getItem("Anzeigeinhalt"));
	}


	/**
	 * Liefert den Anzeigeninhalt
	 * @return der Anzeigeninhalt, nie <code>null</code>
	 */
	public WVZInhalt getAnzeigenInhalt() {
		return m_anzeigenInhalt;
	}

	@Override
	public String toString (){
		return "Verweist auf Anzeigeninhalt vor Intervall " + Tools.getWVZInhalt(m_anzeigenInhalt) + " = " + getVergleich() + "\n";
	}
}
