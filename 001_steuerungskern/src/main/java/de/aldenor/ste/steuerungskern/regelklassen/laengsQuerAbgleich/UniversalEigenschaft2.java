package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Eigenschaft 2 für die Universellen Regeln: Anzeigeninhalt des vorigen Intervalls. Kriterium und
 * Inhalt werden wie bei Eigenschaft 1 gelesen.
 */
public class UniversalEigenschaft2 extends UniversalEigenschaft1 {

	@Override
	public String toString (){
		return "Verweist auf Anzeigeninhalt vor Intervall " + Tools.getWVZInhalt(getAnzeigenInhalt()) + " = " + getVergleich() + "\n";
	}
}
