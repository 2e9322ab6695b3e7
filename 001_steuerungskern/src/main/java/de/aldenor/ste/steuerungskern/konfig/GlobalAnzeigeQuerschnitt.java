package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.NonMutableSet;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein globaler Verkehrsquerschnitt. Ein Verkehrsquerschnitt ist ein Dummy zum Halten des Konfigurationsobjektes ATG
 * Anzeigequerschnitt.
 * 
 * 
 */
public class GlobalAnzeigeQuerschnitt {

	/** Systemobjekt des globalen Anzeigequerschnittes. */
	private SystemObject m_systemObjekt;

	/** Die Sba-Repräsentation dieses Anzeigequerschnittes. */
	private SbaAnzeigeQuerschnitt m_sbaAnzeigeQuerschnitt;

	/** Datenverteiler-Verbindung. */
	private ClientDavConnection m_connection;

	/** Die globalen Anzeigen dieses Anzeigequerschnittes. */
	private List<GlobalAnzeige> m_anzeigen = new ArrayList<GlobalAnzeige>();

	/**
	 * Konstruktor.
	 * 
	 * @param connection
	 *            Verbindung zum Datenverteiler
	 * @param systemObjekt
	 *            Systemobjekt des globalen Anzeigequerschnittes
	 */
	public GlobalAnzeigeQuerschnitt(final ClientDavConnection connection, final SystemObject systemObjekt) {
		// Must be assigned before bestimmeAnzeigen, which dereferences it. Without a connection
		// the display list stays empty.
		m_systemObjekt = systemObjekt;
		m_connection = connection;
		if (m_connection != null) {
			// Bestimmen der zugehörigen Anzeigen
			bestimmeAnzeigen();
		}
	}

	/**
	 * Liefert den Namen dieses Anzeige-Querschnitts.
	 * 
	 * @return Name dieses Anzeige-Querschnitts
	 */
	public String getName() {
		return Tools.getObjektName(m_systemObjekt);
	}

	/**
	 * Liefert das Systemobjekt des Anzeigequerschnittes.
	 * 
	 * @return Das Systemobjekt des Anzeigequerschnittes
	 */
	public SystemObject getSystemObjekt() {
		return m_systemObjekt;
	}

	/**
	 * Setzt das Systemobjekt des Anzeigequerschnittes.
	 * 
	 * @param systemObjekt
	 *            das Systemobjekt des Anzeigequerschnittes
	 */
	public void setSystemObjekt(final SystemObject systemObjekt) {
		m_systemObjekt = systemObjekt;
	}

	/**
	 * Liefert die Sba-Repräsentation dieses Anzeigequerschnittes.
	 * 
	 * @return Sba-Repräsentation dieses Anzeigequerschnittes
	 */
	public SbaAnzeigeQuerschnitt getSbaAnzeigeQuerschnitt() {
		return m_sbaAnzeigeQuerschnitt;
	}

	/**
	 * Setzt die Sba-Repräsentation dieses Anzeigequerschnittes.
	 * 
	 * @param sbaAnzeigeQuerschnitt
	 *            die Sba-Repräsentation dieses Anzeigequerschnittes
	 */
	public void setSbaAnzeigeQuerschnitt(final SbaAnzeigeQuerschnitt sbaAnzeigeQuerschnitt) {
		m_sbaAnzeigeQuerschnitt = sbaAnzeigeQuerschnitt;
	}

	/**
	 * Ermittelt alle Anzeigen dieses Anzeigequerschnittes. Einzige Quelle ist hierbei die Konfiguration der Anzeigen am
	 * Verkehrsquerschnitt.
	 */
	private void bestimmeAnzeigen() {
		// The object is fetched again by pid and cast. A non-configuration object would throw
		// ClassCastException.
		ConfigurationObject konfigurationsObjekt = (ConfigurationObject) m_connection.getDataModel().getObject(
				m_systemObjekt.getPid());
		if (konfigurationsObjekt != null) {
			// A missing "Anzeigen" set leaves the list empty.
			NonMutableSet anzeigenMenge = konfigurationsObjekt.getNonMutableSet("Anzeigen");
			if (anzeigenMenge != null) {
				List<?> anzeigenElemente = anzeigenMenge.getElements();

				for (int i = 0; i < anzeigenElemente.size(); i++) {
					ConfigurationObject anzeigeKo = (ConfigurationObject) anzeigenElemente.get(i);
					// Only displays already registered in Konfiguration are taken. Others are
					// skipped without notice.
					GlobalAnzeige globaleAnzeige = null;
					// Ist globale Anzeige vorhanden
					if (Konfiguration.getInstanz().isGlobaleAnzeigeVorhanden(anzeigeKo)) {
						// Anzeige bestimmen
						globaleAnzeige = Konfiguration.getInstanz().getGlobalAnzeige(anzeigeKo);
					}

					if (globaleAnzeige != null) {
						m_anzeigen.add(globaleAnzeige);
						// Sets the back-reference so the display can read its kilometre point
						// through this cross-section.
						globaleAnzeige.setAnzeigeQuerschnitt(this);
					}
				}
			}
		}
	}

	/**
	 * Liefert die globalen Anzeigen dieses Anzeigequerschnittes.
	 * 
	 * @return globale Anzeigen dieses Anzeigequerschnittes
	 */
	public List<GlobalAnzeige> getAnzeigen() {
		return m_anzeigen;
	}

	/**
	 * Setzt die globalen Anzeigen dieses Anzeigequerschnittes.
	 * 
	 * @param anzeigen
	 *            globale Anzeigen dieses Anzeigequerschnittes
	 */
	public void setAnzeigen(final List<GlobalAnzeige> anzeigen) {
		// The list is kept by reference, not copied. Every display in it gets this cross-section
		// as its back-reference.
		this.m_anzeigen = anzeigen;
		// Setzt diesen Anzeigequerschnitt in den globalen Anzeigen
		for (GlobalAnzeige anzeige : anzeigen) {
			anzeige.setAnzeigeQuerschnitt(this);
		}
	}

	@Override
	public String toString() {
		String ergebnis = "";
		ergebnis += Tools.getObjektName(getSystemObjekt()) + "\n";
		ergebnis += "Anzeigen:\n";
		for (GlobalAnzeige anzeige : getAnzeigen()) {
			// Assumes every display has a type. A display built without a connection has none and
			// makes this throw NullPointerException.
			ergebnis += anzeige.getName() + " - " + anzeige.getAnzeigeTyp().getSystemObjekt().getName() + "\n";
		}
		return ergebnis;
	}

	/**
	 * Gibt belegte Ressourcen frei; derzeit ohne Wirkung.
	 */
	public void dispose() {
	}
	
	/**
	 * Liefert die Anzahl der Fahrstreifen an diesem Querschnitt aus den Anzeigen heraus.
	 * Zählt alle Anzeigen mit Typ A.
	 * @return Anzahl der Fahrstreifen an diesem Querschnitt
	 */
	public int getAnzahlFahrspuren() {
		// Counts only displays whose WZG type pid contains "TypA". For example, three displays,
		// two of them TypA and one without an Sba display, give 2.
		int anzahl = 0;
		for (GlobalAnzeige anzeige : getAnzeigen()) {
			SbaAnzeige sbaAnzeige = anzeige.getSbaAnzeige();
			if (sbaAnzeige != null
					&& sbaAnzeige.getWzgTyp() != null
					&& sbaAnzeige.getWzgTyp().getPid().contains("TypA")) {
				anzahl++;
			}
		}
		return anzahl;
	}

	/**
	 * Liefert den Betriebs-Stationspunkt der Anlage oder -1 falls nicht vorhanden.
	 * @return der Betriebs-Stationspunkt der Anlage
	 */
	public long getBetriebsKilometerInMeter() {
		// -1 when no Sba cross-section is assigned.
		if (getSbaAnzeigeQuerschnitt() != null) {
			return getSbaAnzeigeQuerschnitt().getBetriebsKilometerInMeter();
		}	
		return -1;
	}

	/**
	 * Setzt den Betriebs-Stationspunkt der Anlage.
	 * @param betriebsKilometerInMeter Betriebs-Stationspunkt in m
	 */
	public void setBetriebsKilometerInMeter(final long betriebsKilometerInMeter) {
		// Has no effect when no Sba cross-section is assigned.
		if (getSbaAnzeigeQuerschnitt() != null) {
			getSbaAnzeigeQuerschnitt().setBetriebsKilometerInMeter(betriebsKilometerInMeter);
		}		
	}

}
