package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;

/**
 * Modellierung der Abhängigkeiten, die jeweils aus einer Hauptanzeige und
 * einer abhängigen Anzeige bestehen
 * 
 *
 */
public class Abhaengigkeiten {
	
	/**
	 * Hauptanzeige
	 */
    private SystemObject m_hauptAnzeige;
    
    /**
     * Abhängige Anzeige
     */
    private SystemObject m_abhaengigeAnzeige;
    
    
    
	/**
	 * Leaves both displays null until the setters or auswerteAttributGruppe fill them.
	 * ParaAbhaengigkeiten calls equals on both getters, so an entry must not stay empty there.
	 */
	public Abhaengigkeiten() {

	}
	
	public Abhaengigkeiten(SystemObject hauptAnzeige, SystemObject abhaengigeAnzeige) {
		this.m_hauptAnzeige = hauptAnzeige;
		this.m_abhaengigeAnzeige = abhaengigeAnzeige;
	}

	/**
	 * Liefert die Hauptanzeige.<br>
	 * Auf einer Anzeige bezogen, bedeutet das, eine andere Anzeige folgt ihr oder
	 * ist von ihr abhängig, wenn ihr Inhalt und Daten gesetzt werden
	 * 
	 * @return Hauptanzeige
	 */
	public SystemObject getHauptAnzeige() {
		return m_hauptAnzeige;
	}

	/**
	 * Setzt die Hauptanzeige.<br>
	 * Auf einer Anzeige bezogen, bedeutet das, eine andere Anzeige folgt ihr oder
	 * ist von ihr abhängig, wenn ihr Inhalt und Daten gesetzt werden
	 * 
	 * @param hauptAnzeige
	 *            Hauptanzeige
	 */
	public void setHauptAnzeige(SystemObject hauptAnzeige) {
		this.m_hauptAnzeige = hauptAnzeige;
	}

	/**
	 * Liefert die abhängige Anzeige bzw. Anzeige, die folgt<br>
	 * Das bedeutet, dass die Anzeige, wenn ihr Inhalt und Daten gesetzt werden,
	 * Hauptanzeige zu setzen ist
	 * 
	 * @return Abhängige Anzeige
	 */
	public SystemObject getAbhaengigeAnzeige() {
		return m_abhaengigeAnzeige;
	}

	/**
	 * Setzt die abhängige Anzeige bzw. Anzeige, die folgt<br>
	 * Das bedeutet, dass die Anzeige, wenn ihr Inhalt und Daten gesetzt werden,
	 * Hauptanzeige zu setzen ist
	 * 
	 * @param abhaengigeAnzeige
	 *            Abhängige Anzeige
	 */
	public void setAbhaengigeAnzeige(SystemObject abhaengigeAnzeige) {
		this.m_abhaengigeAnzeige = abhaengigeAnzeige;
	}
	
	/**
	 * Dekodiert die übergebenen Daten als <code>Abhaengigkeiten</code> Objekt.
	 * 
	 * @param daten Daten des Datenverteiers
	 */
	public void auswerteAttributGruppe(Data daten) {
		// Both fields are replaced on every call. The attribute names must match the attribute
		// group exactly, including the umlaut in "AbhängigeAnzeige".
		m_hauptAnzeige = daten.getReferenceValue("HauptAnzeige").getSystemObject();		
		m_abhaengigeAnzeige = daten.getReferenceValue("AbhängigeAnzeige").getSystemObject();
	}
	
}
