package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.NonMutableSet;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein globaler Anzeigetyp. Dieser Typ definiert die möglichen Anzeige-Inhalte auf einer globalen Anzeige.
 * 
 * 
 */
public class GlobalAnzeigeTyp {

	/** Systemobjekt des globalen Anzeigetyps. */
	private SystemObject m_systemObjekt;

	/** Alle möglichen Inhalte auf diesem Anzeigetyp. */
	private List<WVZInhalt> m_wvzInhalte = new ArrayList<>();

	/** Datenverteiler-Verbindung. */
	private ClientDavConnection m_connection;

	/**
	 * Konstruktor.
	 * 
	 * @param connection
	 *            Verbindung zum Datenverteiler
	 * @param systemObjekt
	 *            Systemobjekt des globalen Anzeigetyps
	 */
	public GlobalAnzeigeTyp(final ClientDavConnection connection, final SystemObject systemObjekt) {
		// Must be assigned before bestimmeInhalte, which dereferences it. Without a connection the
		// content list stays empty, so every non-dark content is rejected.
		m_connection = connection;
		m_systemObjekt = systemObjekt;
		if (m_connection != null) {
			// Bestimmen der Inhalte dieses Anzeigentyps
			bestimmeInhalte();
		}
	}

	/**
	 * Ermittelt die Inhalte, welche auf diesem Anzeigetyp angezeigt werden können. Einzige Quelle ist hierbei
	 * die Konfiguration der WVZ-Inhalte des Anzeigetyps.
	 */
	private void bestimmeInhalte() {
		ConfigurationObject konfigurationsObjekt = (ConfigurationObject) m_connection.getDataModel().getObject(
				m_systemObjekt.getPid());
		if (konfigurationsObjekt != null) {
			// Each element of the "WvzInhalt" set becomes its own WVZInhalt, kept in configuration
			// order.
			NonMutableSet inhaltMenge = konfigurationsObjekt.getNonMutableSet("WvzInhalt");
			if (inhaltMenge != null) {
				List<?> inhaltElemente = inhaltMenge.getElements();

				for (int i = 0; i < inhaltElemente.size(); i++) {
					ConfigurationObject inhaltKo = (ConfigurationObject) inhaltElemente.get(i);
					WVZInhalt inhalt = new WVZInhalt();
					inhalt.setAnzeigenInhalt(inhaltKo);
					m_wvzInhalte.add(inhalt);
				}
			}
		}
	}

	/**
	 * Liefert das Systemobjekt zu diesem globalen Anzeigetyp.
	 * 
	 * @return Systemobjekt zu diesem globalen Anzeigetyp
	 */
	public SystemObject getSystemObjekt() {
		return m_systemObjekt;
	}

	/**
	 * Setzt das Systemobjekt dieses globalen Anzeigetyps.
	 * 
	 * @param systemObjekt
	 *            das Systemobjekt dieses globalen Anzeigetyps
	 */
	public void setSystemObjekt(final SystemObject systemObjekt) {
		m_systemObjekt = systemObjekt;
	}

	/**
	 * Bestimmt, ob der übergebene Inhalt innerhalb des Signals des Anzeigetyps vorhanden ist.
	 * 
	 * @param inhalt
	 *            zu suchender Inhalt
	 * @return true, falls der gesuchte Inhalt vorhanden ist
	 */
	public boolean isWVZInhaltImZeichenSatzVorhanden(final WVZInhalt inhalt) {
		// Annahme: Inhalt ist nicht vorhanden
		boolean ergebnis = false;
		// Compares content with isInhaltlichGleich rather than identity and stops at the first
		// match. An empty list gives false.
		for (WVZInhalt vorhandenerInhalt : m_wvzInhalte) {
			if (vorhandenerInhalt.isInhaltlichGleich(inhalt)) {
				// Inhalt wurde gefunden
				ergebnis = true;
				break;
			}
		}
		return ergebnis;
	}

	/**
	 * Liefert die Inhalte dieses Anzeigetyps.
	 * 
	 * @return die Inhalte dieses Anzeigetyps
	 */
	public List<WVZInhalt> getWvzInhalte() {
		// Returns the live list, so changes by the caller affect later checks.
		return m_wvzInhalte;
	}

	/**
	 * Setzt die Inhalte dieses Anzeigetyps.
	 * 
	 * @param inhalte
	 *            die Inhalte dieses Anzeigetyps
	 */
	public void setWvzInhalte(final List<WVZInhalt> inhalte) {
		// Replaces the list by reference, without copying it.
		this.m_wvzInhalte = inhalte;
	}

}
