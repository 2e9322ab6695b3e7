package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Eigenschaft 5 für die Universellen Regeln: WZG-Typ. Das Kriterium liest die Oberklasse.
 */
public class UniversalEigenschaft5 extends UniversalEigenschaft9 {

	/**
	 * WZG-Typ, auf den verwiesen wird
	 */
	private SystemObject m_wzgTyp;

	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	@Override
	public void auswerteAttributgruppe (final Data data){
		super.auswerteAttributgruppe(data);
		m_wzgTyp = data.getReferenceValue("WZGTyp").getSystemObject();
	}


	/**
	 * Liefert den Verweis
	 * @return WZG-Typ
	 */
	public SystemObject getWzgTyp() {
		return m_wzgTyp;
	}

	@Override
	public String toString (){
		return "Verweist auf WZGTyp " + Tools.getObjektName(m_wzgTyp) + " = " + getVergleich() + "\n";
	}
}
