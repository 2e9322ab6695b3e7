package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

/**
 * Eigenschaft 4 für die Universellen Regeln: Art des Nachfolgers. Kriterium und Art werden wie
 * bei Eigenschaft 3 gelesen.
 */
public class UniversalEigenschaft4 extends UniversalEigenschaft3 {

	@Override
	public String toString (){
		return "Verweist auf Nachfolger " + getArt() + " = " + getVergleich() + "\n";
	}
}
