package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;

/**
 * Eigenschaft 11 für die Universellen Regeln: Anzahl der Fahrstreifen. Das Kriterium liest die Oberklasse.
 */
public class UniversalEigenschaft11 extends UniversalEigenschaft9 {

	/**
	 * Anzahl der Fahrstreifen, auf die verwiesen wird
	 */
	private int m_anzahlFahrstreifen;

	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	@Override
	public void auswerteAttributgruppe (final Data data){
		super.auswerteAttributgruppe(data);
		m_anzahlFahrstreifen = data.getUnscaledValue("Anzahl").intValue();
	}


	/**
	 * Liefert die Anzahl der Fahrstreifen
	 * @return die Anzahl der Fahrstreifen
	 */
	public int getAnzahlFahrstreifen() {
		return m_anzahlFahrstreifen;
	}

	@Override
	public String toString (){
		return "Verweist auf Anzahl Fahrstreifen " + m_anzahlFahrstreifen + " = " + getVergleich() + "\n";
	}
}
