package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Eigenschaft 6 für die Universellen Regeln: Anzeige. Das Kriterium liest die Oberklasse.
 */
public class UniversalEigenschaft6 extends UniversalEigenschaft9 {

	/**
	 * Anzeige, auf den verwiesen wird
	 */
	private SystemObject m_anzeige;

	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	@Override
	public void auswerteAttributgruppe (final Data data){
		super.auswerteAttributgruppe(data);
		m_anzeige = data.getReferenceValue("Anzeige").getSystemObject();
	}


	/**
	 * Liefert den Verweis
	 * @return Anzeige
	 */
	public SystemObject getAnzeige() {
		return m_anzeige;
	}

	@Override
	public String toString (){
		return "Verweist auf Anzeige " + Tools.getObjektName(m_anzeige) + " = " + getVergleich() + "\n";
	}
}
