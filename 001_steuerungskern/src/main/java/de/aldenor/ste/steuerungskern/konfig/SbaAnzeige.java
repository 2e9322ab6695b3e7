package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.FahrstreifenLage;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasse zur Zusammenfassung der Parameter eines sba-Objekts
 * vom Typ "typ.sswSbaAnzeige"
 *
 */
public class SbaAnzeige
{
	/**
	 * Das SbaObjekt, das hier zusammengefasst wird
	 */
	private SystemObject m_systemObjekt;
	/**
	 * Die Anzeige, auf die sich der M-Wert des Objekts bezieht
	 */
	private SystemObject m_anzeige;
	/**
	 * Der WVZ-Typ der Signalzeichen der Anzeige
	 */
	private SystemObject m_wzgTyp;
	/**
	 * Die Lagen der Fahrstreifen, an denen die Anzeigen des m-Wereinsatzes montiert sind
	 */
	private List<FahrstreifenLage> m_fahrstreifenLagen = new ArrayList<FahrstreifenLage>();
	/** 
	 * Die Fahrstreifen, an denen die Anzeigen des m-Wereinsatzes montiert sind
	 */
	private List<SystemObject> m_fahrstreifen = new ArrayList<SystemObject>();
	/**
	 * Verbindung zum DAV
	 */
	private ClientDavConnection m_connection;

	/**
	 * Standardkonstruktor
	 * @param connection
	 * @param sbaObject
	 */
	public SbaAnzeige(ClientDavConnection connection, SystemObject sbaObject)
	{
		// Both fields must be assigned before the read below, because it uses the connection and
		// the object.
		m_connection = connection;
		m_systemObjekt = sbaObject;
		
		bestimmeKonfigurierendeEigenschaften();
	}

	/**
	 * Liest Anzeige, Typ, Fahrstreifenlagen und Fahrstreifen aus den Konfigurationsdaten
	 */
	private void bestimmeKonfigurierendeEigenschaften()
	{
		// Without a connection nothing is read: the references stay null and both lists stay
		// empty. The same holds if the attribute group or the configuration data is missing.
		if(m_connection == null) return;
		
		final AttributeGroup atgSbaAnzeige = m_connection.getDataModel().getAttributeGroup("atg.sswSbaAnzeige"); //$NON-NLS-1$
		if(atgSbaAnzeige != null)
		{
			final Data configData = m_systemObjekt.getConfigurationData(atgSbaAnzeige);
			if(configData != null)
			{
				m_anzeige = configData.getReferenceValue("Anzeige").getSystemObject(); //$NON-NLS-1$
				m_wzgTyp = configData.getReferenceValue("Typ").getSystemObject(); //$NON-NLS-1$
				
				// Cleared first so that a repeated read does not append to earlier entries.
				m_fahrstreifenLagen.clear();
				final Data.Array lagenArray = configData.getArray("Lage"); //$NON-NLS-1$
				for(int i = 0; i < lagenArray.getLength(); i++)
				{
					// The value is read unscaled and mapped through FahrstreifenLage.getValue. The
					// list order follows the array index.
					int lageInt = lagenArray.getUnscaledValue(i).intValue();
					m_fahrstreifenLagen.add(FahrstreifenLage.getValue(lageInt));
				}
				
				// Read separately from "Lage". Nothing here checks that both lists have the same
				// length or that index i refers to the same lane.
				m_fahrstreifen.clear();
				final Data.ReferenceArray fstArray = configData.getReferenceArray("Fahrstreifen"); //$NON-NLS-1$
				for(int i = 0; i < fstArray.getLength(); i++)
				{
					m_fahrstreifen.add(fstArray.getSystemObject(i));
				}
			}
		}
	}
	
	/**
	 * @return Das SbaObjekt, das hier zusammengefasst wird
	 */
	public SystemObject getSystemObjekt()
	{
		return m_systemObjekt;
	}
	/**
	 * @param systemObjekt das Systemobjekt
	 */
	public void setSystemObjekt(SystemObject systemObjekt)
	{
		m_systemObjekt = systemObjekt;
	}
	/**
	 * @return Die Anzeige, auf die sich der M-Wert des Objekts bezieht
	 */
	public SystemObject getAnzeige()
	{
		return m_anzeige;
	}
	/**
	 * @param anzeige die Anzeige
	 */
	public void setAnzeige(SystemObject anzeige)
	{
		m_anzeige = anzeige;
	}
	/**
	 * @return Der WVZ-Typ der Signalzeichen der Anzeige
	 */
	public SystemObject getWzgTyp()
	{
		return m_wzgTyp;
	}
	/**
	 * @param wzgTyp the wzgTyp to set
	 */
	public void setWzgTyp(SystemObject wzgTyp)
	{
		this.m_wzgTyp = wzgTyp;
	}
	/**
	 * @return Die Lagen der Fahrstreifen, an denen die Anzeigen des m-Wereinsatzes montiert sind
	 */
	public List<FahrstreifenLage> getFahrstreifenLagen()
	{
		// Returns the live list, so changes made by the caller affect this object.
		return m_fahrstreifenLagen;
	}
	/**
	 * @param fahrstreifenLagen the fahrstreifenLagen to set
	 */
	public void setFahrstreifenLagen(List<FahrstreifenLage> fahrstreifenLagen)
	{
		// Replaces the reference, and the list read from configuration is dropped.
		this.m_fahrstreifenLagen = fahrstreifenLagen;
	}

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	public void dispose()
	{
		
	}

	/**
	 * Gibt die an der Aktion beteiligten Fahrstreifen zurück
	 * @return The fahrstreifen.
	 */
	public List<SystemObject> getFahrstreifen()
	{
		return m_fahrstreifen;
	}

	/**
	 * Setzt die Fahrstreifen, die an den an der Aktion beteiligten Anzeigen montiert sind
	 * @param fahrstreifen The fahrstreifen to set.
	 */
	public void setFahrstreifen(List<SystemObject> fahrstreifen)
	{
		m_fahrstreifen = fahrstreifen;
	}
}
