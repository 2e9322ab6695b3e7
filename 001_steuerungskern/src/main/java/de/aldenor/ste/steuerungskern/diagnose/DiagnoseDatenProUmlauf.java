package de.aldenor.ste.steuerungskern.diagnose;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.steuerungskern.ErgebnisAufrufRegelKlasse;

import java.util.List;
import java.util.Vector;

/**
 * Datencontainer mit den Informationen für einen Umlauf.
 *
 */
public class DiagnoseDatenProUmlauf {

	/** Die benötigte Zeit. */
	private long m_benoetigteZeit;

	/** Dateninhalte pro Wechselverkehrszeichen einer Anlage. */
	private Vector<DiagnoseDatenProAnzeige> m_diagnoseDatenProAnzeige = new Vector<>();

	/** Ergebnis des Aufrufs der Regelklasse */
	private ErgebnisAufrufRegelKlasse m_ergebnisAufrufRegelKlasse = new ErgebnisAufrufRegelKlasse();
	
	/**
	 * Liefert die benötigte Zeit.
	 * @return die benötigte Zeit
	 */
	public long getBenoetigteZeit() {
		return m_benoetigteZeit;
	}

	/**
	 * Setzt die benötigte Zeit.
	 * @param benoetigteZeit die benötigte Zeit
	 */
	public void setBenoetigteZeit(final long benoetigteZeit) {
		this.m_benoetigteZeit = benoetigteZeit;
	}

	/**
	 * Liefert die Vektoren der von der Schaltgrundregel vorgegebenen inhalte und Regeln.
	 * @return Diagnosedaten pro Anzeige
	 */
	public Vector<DiagnoseDatenProAnzeige> getDiagnoseDatenProAnzeige() {
		// Returns the live vector, not a copy. The lock ends on return, so a caller iterating the
		// result is not covered by it.
		synchronized (m_diagnoseDatenProAnzeige) {
			return m_diagnoseDatenProAnzeige;
		}
	}

	/**
	 * Setzt die Ergebnisse der Schaltgrundregel.
	 * @param diagnoseDatenProAnzeige Ergebnisse der Schaltgrundregel
	 */
	public void setDiagnoseDatenProAnzeige(final Vector<DiagnoseDatenProAnzeige> diagnoseDatenProAnzeige) {
		// Locks the vector being replaced. After the assignment, the other methods lock the new
		// vector.
		synchronized (m_diagnoseDatenProAnzeige) {
			this.m_diagnoseDatenProAnzeige = diagnoseDatenProAnzeige;
		}
	}

	/**
	 * Fügt ein Ergebnis der Schaltgrundregel an.
	 * @param diagnoseDatenProAnzeige Ergebnis der Schaltgrundregel
	 */
	public void addDiagnoseDatenProAnzeige(final DiagnoseDatenProAnzeige diagnoseDatenProAnzeige) {
		synchronized (m_diagnoseDatenProAnzeige) {
			m_diagnoseDatenProAnzeige.add(diagnoseDatenProAnzeige);
		}
	}

	/**
	 * Liest die Dateninhalte von Anzeigen und speichert sie in den Diagnosedaten.
	 * @param anzeigenListen Liste der Anzeigen
	 */
	public void speichereDiagnosedaten(final List<Anzeigen> anzeigenListen) {
		// Creates one entry per display, in list order. An empty list adds nothing.
		for (Anzeigen anzeigen : anzeigenListen) {
			DiagnoseDatenProAnzeige diagnoseP = new DiagnoseDatenProAnzeige();
			// The entry is appended before it is filled. It is completed afterwards through the
			// same reference.
			addDiagnoseDatenProAnzeige(diagnoseP);

			diagnoseP.setAnzeige(anzeigen.getAnzeige());

			// Liefert das Ergebnis der Schaltregelklasse.
			DiagnoseDatenProAnzeigeInhalt diagnoseInhalt = new DiagnoseDatenProAnzeigeInhalt();
			diagnoseP.setErgebnis(diagnoseInhalt);
			diagnoseInhalt.setPrioritaet(anzeigen.getPrioritaet());
			// Without a trigger, Schaltgrund and Objekt stay null. These null values show up in
			// toString and in the attribute group.
			if (anzeigen.getAusloeser() != null) {
				diagnoseInhalt.setSchaltgrund(anzeigen.getAusloeser().getAspekt());
			}
			if (anzeigen.getAusloeser() != null) {
				diagnoseInhalt.setObjekt(anzeigen.getAusloeser().getUrsachenEinheit());
			}
			// The rule class is always empty text here. The rule name is the rule class
			// designation of the display.
			diagnoseInhalt.setRegelKlasse("");
			diagnoseInhalt.setRegel(anzeigen.getBezeichnungRegelklasse());
			diagnoseInhalt.setAnzeigeInhalt(anzeigen.getInhaltMitHoechsterPrioritaet());

			// Liefert die Ergebnisse der übrigen Aufrufe.
			for (Massnahmenanforderung mf : anzeigen.getAngeforderteInhalte()) {
				for (AnzeigenDatensatz datensatz : mf.getDatensaetze(anzeigen.getAnzeige())) {
					DiagnoseDatenProAnzeigeInhalt diagInhalt = new DiagnoseDatenProAnzeigeInhalt();
					diagnoseP.addAngeforderterInhalt(diagInhalt);
					diagInhalt.setAnzeigeInhalt(datensatz.getWvzInhalt());
					diagInhalt.setPrioritaet(datensatz.getPrioritaet());
					diagInhalt.setSchaltgrund(mf.getAspekt());
					diagInhalt.setObjekt(mf.getObjekt());
					diagInhalt.setRegel("");
				}
			}
		}
	}
	
	@Override
	public String toString() {
		String ergebnis = "DiagnoseDatenProUmlauf:\n";
		ergebnis += "BenötigteZeit:       " + getBenoetigteZeit() + "ms\n";
		ergebnis += "Ergebnis Aufruf Regelklasse:\n";
		ergebnis += "Klasse: " + m_ergebnisAufrufRegelKlasse.getKlasse() + "\n";
		ergebnis += "Regel: " + m_ergebnisAufrufRegelKlasse.getBezeichnung() + "\n";
		ergebnis += "Änderung durchgeführt: " + m_ergebnisAufrufRegelKlasse.isAenderung() + "\n";
		ergebnis += "Anzeigen:\n";
		ergebnis += "=========\n";
		// Displays are numbered from 1 in the text output.
		int i = 1;
		for (DiagnoseDatenProAnzeige diagnoseP : getDiagnoseDatenProAnzeige()) {
			ergebnis += "Anzeige " + i + ":\n";
			ergebnis += diagnoseP.toString();
			i++;
		}
		ergebnis += "\n";
		return ergebnis;
	}

	/**
	 * Erzeugt eine Attributgruppe mit den Inhalten des Objektes für eine bestimmtes Modell.
	 * @param connection Verbindung zum Modell
	 * @param daten Zieldaten der Attributgruppe
	 */
	public void erzeugeAttributgruppe(final ClientDavConnection connection, final Data daten) {
		// Written as milliseconds, the same value that toString prints with "ms".
		daten.getTimeValue("BenötigteZeit").setMillis(getBenoetigteZeit());
		Data.Array anzeigenArray = daten.getArray("Anzeigen");
		// Size and array length are fixed under the lock, so array item i always matches vector
		// index i.
		synchronized (m_diagnoseDatenProAnzeige) {
			int anzahl = m_diagnoseDatenProAnzeige.size();
			anzeigenArray.setLength(anzahl);
			for (int i=0; i<anzahl; i++) {
				m_diagnoseDatenProAnzeige.get(i).erzeugeAttributgruppe(connection, anzeigenArray.getItem(i));
			}
		}
	}
	
	/**
	 * Liefert das Ergebnis des Aufrufs der Regelklasse.
	 * @return Ergebnis des Aufrufs
	 */
	public ErgebnisAufrufRegelKlasse getErgebnisAufrufRegelKlasse() {
		return m_ergebnisAufrufRegelKlasse;
	}

	/**
	 * Setzt das Ergebnis des Aufrufs der Regelklasse.
	 * @param ergebnisAufrufRegelKlasse das Ergebnis des Aufrufs
	 */
	public void setErgebnisAufrufRegelKlasse(final ErgebnisAufrufRegelKlasse ergebnisAufrufRegelKlasse) {
		this.m_ergebnisAufrufRegelKlasse = ergebnisAufrufRegelKlasse;
	}
	
}
