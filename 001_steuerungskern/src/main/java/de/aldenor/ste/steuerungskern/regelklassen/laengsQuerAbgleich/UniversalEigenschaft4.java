package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;

/**
 * Eigenschaft 4 für die Universellen Regeln: Art des Nachfolgers. Das Kriterium liest die Oberklasse.
 */
public class UniversalEigenschaft4 extends UniversalEigenschaft9 {

	/**
	 * Art der Beziehung
	 */
	private VorgaengerNachfolgerArt m_art = VorgaengerNachfolgerArt.DIREKT;

	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	@Override
	public void auswerteAttributgruppe (final Data data){
		super.auswerteAttributgruppe(data);
		m_art = VorgaengerNachfolgerArt.getValue(data.getUnscaledValue("Art").intValue());
	}


	/**
	 * Liefert die Art der Beziehung
	 * @return die Art der Beziehung
	 */
	public VorgaengerNachfolgerArt getArt() {
		return m_art;
	}

	@Override
	public String toString (){
		return "Verweist auf Nachfolger " + m_art + " = " + getVergleich() + "\n";
	}
}
