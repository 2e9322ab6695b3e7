package de.aldenor.ste.steuerungskern.diagnose;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.Vector;

/**
 * Klasse für die Diagnose-Daten einer Anzeige, die innerhalb des
 * Steuerungskern (Steuerfunktionsverarbeitung) erhoben werden.
 */
public class DiagnoseDatenProAnzeige {

	/** Anzeige für die Daten gelten */
	private SystemObject m_anzeige;
	
	/** Von der Auflösungsstufe berechtigtes Ergebnis für diese Anzeige */
	private DiagnoseDatenProAnzeigeInhalt m_ergebnis;
	
	/** Liste der vom Sichtbarkeitswächter angeforderten Inhalte */
	private Vector<DiagnoseDatenProAnzeigeInhalt> m_angeforderteInhalte;
	
	
	/**
	 * Standard-Konstruktor, der alle nötigen Strukturen initialisiert 
	 */
	public DiagnoseDatenProAnzeige() {
		// The result is created up front, so toString and erzeugeAttributgruppe work without a
		// prior setErgebnis.
		m_ergebnis = new DiagnoseDatenProAnzeigeInhalt();
		m_angeforderteInhalte = new Vector<DiagnoseDatenProAnzeigeInhalt>();
	}

	/**
	 * @return Returns the anzeige.
	 */
	public SystemObject getAnzeige() {
		return m_anzeige;
	}

	/**
	 * @param anzeige The anzeige to set.
	 */
	public void setAnzeige(SystemObject anzeige) {
		m_anzeige = anzeige;
	}

	/**
	 * @return Returns the ergebnis.
	 */
	public DiagnoseDatenProAnzeigeInhalt getErgebnis() {
		return m_ergebnis;
	}

	/**
	 * @param ergebnis The ergebnis to set.
	 */
	public void setErgebnis(DiagnoseDatenProAnzeigeInhalt ergebnis) {
		m_ergebnis = ergebnis;
	}

	/**
	 * @return Returns the angeforderteInhalte.
	 */
	public Vector<DiagnoseDatenProAnzeigeInhalt> getAngeforderteInhalte() {
		synchronized (m_angeforderteInhalte) {
			// Returns the live vector, not a copy. The lock covers only the read of the field.
			return m_angeforderteInhalte;
		}
	}

	/**
	 * @param angeforderteInhalte The angeforderteInhalte to set.
	 */
	public void setAngeforderteInhalte(
			Vector<DiagnoseDatenProAnzeigeInhalt> angeforderteInhalte) {
		// The lock is the old instance. Later callers lock the new vector.
		synchronized (m_angeforderteInhalte) {
			m_angeforderteInhalte = angeforderteInhalte;
		}
	}
	
	/**
	 * Fügt einen Anforderungsinhalt für diese Anzeige hinzu.
	 * 
	 * @param inhalt : neuer Inhalt
	 */
	public void addAngeforderterInhalt(DiagnoseDatenProAnzeigeInhalt inhalt) {
		synchronized (m_angeforderteInhalte) {
			m_angeforderteInhalte.add(inhalt);
		}
	}
	
	/**
	 * @return Alle relevanten Daten als String
	 */
	public String toString() {
		String s = "";
		s += "DiagnoseDatenProAnzeige:\n";
		s += "Anzeige: " + Tools.getObjektName(getAnzeige()) + "\n";
		s += "Ergebnis:\n";
		s += "=========\n";
		s += getErgebnis().toString();
		s += "Angeforderte Inhalte:\n";
		s += "=====================\n";
		for (DiagnoseDatenProAnzeigeInhalt inhalt : getAngeforderteInhalte()) {
			s += inhalt.toString();
		}
		s += "\n";
		return s;
	}
	
	/**
	 * Erzeugt die Attributgruppe fuer den DAV
	 * 
	 * @param verbindung
	 *            SDRC-Verbindung, benötigt um die Attributgruppe zu erzeugen
	 * @param dataBasis
	 *            Data-Objekt, für das die Informationen übergeben werden
	 *            (ein ResultData-Objekt ist ein pseudo Data-Objekt)
	 */
	public void erzeugeAttributgruppe(ClientDavConnection verbindung, Data dataBasis) {	
		// This writes the reference to whatever anzeige is currently set.
		dataBasis.getReferenceValue("Anzeige").setSystemObject(getAnzeige()); 
	
		// Ergebnisdaten
		Data dataErgebnis = dataBasis.getItem("Ergebnis");
		// The nested item "Ergebnis" is filled by the result object itself.
		m_ergebnis.erzeugeAttributgruppe(verbindung, dataErgebnis);
		
		// Angeforderte Inhalte (Array Eintrag pro Inhalt)
		synchronized (m_angeforderteInhalte) {
			// The length is set under the same lock as the reads, so it matches the entries.
			// Example: 2 requested contents give array length 2, filled at items 0 and 1 in
			// insertion order.
			int anzahl = m_angeforderteInhalte.size();
			Data.Array a = dataBasis
					.getArray("AngeforderteInhalte");
			a.setLength(anzahl);
			for (int i = 0; i < anzahl; i++) {
				m_angeforderteInhalte.get(i).erzeugeAttributgruppe(
						verbindung, a.getItem(i));
			}
		}
		
	}
}
