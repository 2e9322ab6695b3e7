package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;

import java.util.ArrayList;
import java.util.List;

/**
 * Eigenschaft 10 für die Universellen Regeln: ausgefallene WVZ-Inhalte. Das Kriterium liest die Oberklasse.
 */
public class UniversalEigenschaft10 extends UniversalEigenschaft9 {

	/**
	 * Ausgefallene Inhalte, auf die verwiesen wird
	 */
	private List<WVZInhalt> m_inhalte = new ArrayList<WVZInhalt>();

	/**
	 * Auswerten der Attributgruppe
	 * 
	 * @param data Attributgruppe
	 */
	@Override
	public void auswerteAttributgruppe (final Data data){
		super.auswerteAttributgruppe(data);
		m_inhalte = new ArrayList<WVZInhalt>();
		Data.Array feld = data.getArray("WVZInhalt");
		for (int i = 0; i < feld.getLength(); i++) {
			WVZInhalt inhalt = new WVZInhalt();
			inhalt.auswerteAttributgruppe(feld.getItem(i));
			m_inhalte.add(inhalt);
		}
	}


	/**
	 * Liefert die ausgefallenen Inhalte
	 * @return die ausgefallenen Inhalte, nie <code>null</code>
	 */
	public List<WVZInhalt> getInhalte() {
		return m_inhalte;
	}

	@Override
	public String toString (){
		return "Verweist auf " + m_inhalte.size() + " ausgefallene Inhalte" + " = " + getVergleich() + "\n";
	}
}
