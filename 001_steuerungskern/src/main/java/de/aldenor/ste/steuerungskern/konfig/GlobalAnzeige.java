package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.AnzeigeEigenschaftIst;
import de.aldenor.ste.steuerungskern.daten.FahrstreifenLage;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Eine globale Anzeige. Eine globale Anzeige ist ein Dummy zum Halten der Konfigurationsobjekte ATG Anzeige und ATG
 * Anzeigetyp.
 * 
 * 
 */
public class GlobalAnzeige {

	/** Systemobjekt der globalen Anzeige. */
	private SystemObject m_systemObjekt;

	/** Die Sba-Anzeige dieser globalen Anzeige. */
	private SbaAnzeige m_sbaAnzeige;

	/**
	 * Der aktuelle schaltrelevante Zustand der Anzeige.
	 */
	private AnzeigeEigenschaftIst m_aktuellerZustand;

	/** Der Typ dieser Anzeige. Hierüber können z.B. die zur Anzeige gehörenden Inhaltsoptionen abgerufen werden. */
	private GlobalAnzeigeTyp m_anzeigeTyp;

	/**
	 * Der Querschnitt, dem diese Anzeige zugeordnet ist.
	 */
	private GlobalAnzeigeQuerschnitt m_anzeigeQuerschnitt;

	/** Datenverteiler-Verbindung. */
	private ClientDavConnection m_connection;

	/**
	 * Konstruktor.
	 * 
	 * @param connection
	 *            Verbindung zum Datenverteiler
	 * @param systemObjekt
	 *            Systemobjekt der Anzeige
	 */
	public GlobalAnzeige(final ClientDavConnection connection, final SystemObject systemObjekt) {
		m_systemObjekt = systemObjekt;
		// Must be assigned before bestimmeAnzeigeTyp runs, because that method reads the field.
		// Without a connection, type and current state stay null.
		m_connection = connection;
		if (m_connection != null) {
			// Laden der Anzeigetypen für diese globale Anzeige
			m_anzeigeTyp = bestimmeAnzeigeTyp();
			// Only created with a connection. dispose checks for null because of this.
			m_aktuellerZustand = new AnzeigeEigenschaftIst(connection, systemObjekt);
		}
	}

	/**
	 * Liefert den Namen einer Anzeige.
	 * 
	 * @return Name der globalen Anzeige
	 */
	public String getName() {
		return Tools.getObjektName(m_systemObjekt);
	}

	/**
	 * Laden der Anzeigetypen für diese globale Anzeige.
	 * 
	 * @return Typ der Anzeige
	 */
	private GlobalAnzeigeTyp bestimmeAnzeigeTyp() {
		// Returns null when there is no connection, no "atg.anzeige" group or no configuration
		// data for the object.
		GlobalAnzeigeTyp ergebnis = null;
		if (m_connection == null) {
			return ergebnis;
		}

		AttributeGroup attributgruppe = m_connection.getDataModel().getAttributeGroup("atg.anzeige");
		if (attributgruppe != null) {
			// Daten zur Attributgruppe abrufen.
			Data daten = m_systemObjekt.getConfigurationData(attributgruppe);
			if (daten != null) {
				// Suche den Anzeigetyp
				SystemObject typ = daten.getReferenceValue("AnzeigeTyp").getSystemObject();
				ergebnis = Konfiguration.getInstanz().getGlobalAnzeigeTyp(typ);
			}
		}
		return ergebnis;
	}

	/**
	 * Liefert das Systemobjekt zu dieser globalen Anzeige.
	 * 
	 * @return Systemobjekt zu dieser globalen Anzeige
	 */
	public SystemObject getSystemObjekt() {
		return m_systemObjekt;
	}

	/**
	 * Setzt das Systemobjekt dieser globalen Anzeige.
	 * 
	 * @param systemObjekt
	 *            das Systemobjekt dieser globalen Anzeige
	 */
	public void setSystemObjekt(final SystemObject systemObjekt) {
		m_systemObjekt = systemObjekt;
	}

	/**
	 * Liefert den aktuellen schaltrelevanten Zustand der Anzeige.
	 * 
	 * @return der aktuelle schaltrelevante Zustand der Anzeige
	 */
	public AnzeigeEigenschaftIst getAktuellerZustand() {
		return m_aktuellerZustand;
	}

	/**
	 * Setzt den aktuellen schaltrelevanten Zustand der Anzeige.
	 * 
	 * @param aktuellerZustand
	 *            der aktuelle schaltrelevante Zustand der Anzeige
	 */
	public void setAktuellerZustand(final AnzeigeEigenschaftIst aktuellerZustand) {
		m_aktuellerZustand = aktuellerZustand;
	}

	/**
	 * Liefert den Typ dieser Anzeige.
	 * 
	 * @return der Typ dieser Anzeige
	 */
	public GlobalAnzeigeTyp getAnzeigeTyp() {
		return m_anzeigeTyp;
	}

	/**
	 * Setzt den Typ dieser Anzeige.
	 * 
	 * @param anzeigeTyp
	 *            der Typ dieser Anzeige
	 */
	public void setAnzeigeTyp(final GlobalAnzeigeTyp anzeigeTyp) {
		m_anzeigeTyp = anzeigeTyp;
	}

	/**
	 * Liefert die Verbindung zum Datenverteiler.
	 * 
	 * @return Verbindung zum Datenverteiler
	 */
	public ClientDavConnection getConnection() {
		return m_connection;
	}

	/**
	 * Setzt die Verbindung zum Datenverteiler.
	 * 
	 * @param connection
	 *            Verbindung zum Datenverteiler
	 */
	public void setConnection(final ClientDavConnection connection) {
		m_connection = connection;
	}

	/**
	 * Liefert die Sba-Anzeige dieser globalen Anzeige.
	 * 
	 * @return Sba-Anzeige dieser globalen Anzeige
	 */
	public SbaAnzeige getSbaAnzeige() {
		return m_sbaAnzeige;
	}

	/**
	 * Setzt die Sba-Anzeige dieser globalen Anzeige.
	 * 
	 * @param sbaAnzeige
	 *            Sba-Anzeige dieser globalen Anzeige
	 */
	public void setSbaAnzeige(final SbaAnzeige sbaAnzeige) {
		m_sbaAnzeige = sbaAnzeige;
	}

	/**
	 * Liefert den Anzeige-Querschnitt.
	 * 
	 * @return der zugehörige Anzeige-Querschnitt
	 */
	public GlobalAnzeigeQuerschnitt getAnzeigeQuerschnitt() {
		return m_anzeigeQuerschnitt;
	}

	/**
	 * Setzt den Anzeige-Querschnitt.
	 * 
	 * @param anzeigeQuerschnitt
	 *            der Anzeige-Querschnitt
	 */
	public void setAnzeigeQuerschnitt(final GlobalAnzeigeQuerschnitt anzeigeQuerschnitt) {
		m_anzeigeQuerschnitt = anzeigeQuerschnitt;
	}

	/**
	 * Diese Anzeige darf nur dann einen bestimmten Inhalt anzeigen, wenn dieser Inhalt auf dem Signal des Anzeigetyps
	 * konfiguriert ist. Diese Methode prüft, ob der übergebene Inhalt innerhalb des Signals dargestellt werden kann.
	 * 
	 * @param inhalt
	 *            Anzuzeigender Inhalt
	 * @return true, wenn der Inhalt dunkel ist oder inhaltlich gleich innerhalb des Signals des
	 *         Anzeigetyps vorhanden ist
	 */
	public boolean isWVZInhaltImZeichenSatzVorhanden(final WVZInhalt inhalt) {
		// Dark content is checked first, so it is accepted even when the display has no type.
		if (inhalt.isDunkel()) {
			return true;
		}
		// Without a type, every non-dark content is rejected.
		if (m_anzeigeTyp == null) {
			return false;
		}
		return m_anzeigeTyp.isWVZInhaltImZeichenSatzVorhanden(inhalt);
	}

	/**
	 * Bestimmt den Wechselverkehrszeichen-Typ.
	 * 
	 * @return WZG-Typ
	 */
	public SystemObject getWZGTyp() {
		// Returns null when no Sba display is assigned.
		if (m_sbaAnzeige != null) {
			return m_sbaAnzeige.getWzgTyp();
		}
		return null;
	}

	/**
	 * Ermittelt die Lagenposition jedes Fahrstreifens. Hier werden alle Fahrstreifen aufgezählt.
	 * 
	 * @return Liste von Lagen der Fahrstreifen
	 */
	public List<FahrstreifenLage> getFahrstreifenLagen() {
		if (m_sbaAnzeige != null) {
			return m_sbaAnzeige.getFahrstreifenLagen();
		}
		// Returns a new empty list on each call, so changes to it have no effect anywhere.
		return new ArrayList<>();
	}

	/**
	 * Liefert die Liste der Fahrstreifen.
	 * 
	 * @return Liste der Fahrstreifen
	 */
	public List<SystemObject> getFahrstreifen() {
		if (m_sbaAnzeige != null) {
			return m_sbaAnzeige.getFahrstreifen();
		}
		return new ArrayList<>();
	}

	/**
	 * Liefert den Betriebs-Kilometerpunkt der Anzeige oder -1 falls nicht vorhanden.
	 * 
	 * @return der Betriebs-Kilometerpunkt der Anzeige
	 */
	public long getBetriebsKilometerInMeter() {
		// -1 means no cross-section is assigned. The cross-section itself also returns -1 when it
		// has no Sba side.
		if (getAnzeigeQuerschnitt() != null) {
			return getAnzeigeQuerschnitt().getBetriebsKilometerInMeter();
		}
		return -1;
	}
	
	/**
	 * Gibt den aktuellen Zustand und die Sba-Anzeige frei.
	 */
	public void dispose() {
		// Releases the state and the Sba display. The fields keep their references afterwards.
		if (m_aktuellerZustand != null) {
			m_aktuellerZustand.dispose();			
		}
		if (m_sbaAnzeige != null) {
			m_sbaAnzeige.dispose();
		}
	}
	
}
