package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

/**
 * Klasse zur Zusammenfassung der Parameter eines Sba-Objekts
 * mit dem Zweck der Verknüpfung mit dem Anzeigequerschnitt,
 * zu dem es gehört.
 */
public class SbaAnzeigeQuerschnitt
{
	private SystemObject m_systemObjekt;
	private SystemObject m_anzeigeQuerschnitt;
	private ClientDavConnection m_connection;
	private long m_betriebsKilometerInMeter;
	private int m_richtung;

	/**
	 * Standardkonstruktor
	 */
	public SbaAnzeigeQuerschnitt(ClientDavConnection connection, SystemObject sbaObject)
	{
		// Must be assigned before the read below, which uses both.
		m_connection = connection;
		m_systemObjekt = sbaObject;
		
		bestimmeKonfigurierendeEigenschaften();
	}

	/**
	 * Liest Anzeigequerschnitt, Betriebskilometer und Richtung aus den Konfigurationsdaten
	 */
	private void bestimmeKonfigurierendeEigenschaften()
	{
		// Without a connection all values keep their defaults: a null reference, 0 metres and
		// direction 0.
		if(m_connection == null) return;
		
		DataModel model = m_connection.getDataModel();
		
		final AttributeGroup atgSbaAnzeigeQuerschnitt = model.getAttributeGroup("atg.sswSbaAnzeigeQuerschnitt"); //$NON-NLS-1$
		if(atgSbaAnzeigeQuerschnitt != null)
		{
			final Data configData = m_systemObjekt.getConfigurationData(atgSbaAnzeigeQuerschnitt);
			if(configData != null)
			{
				m_anzeigeQuerschnitt = configData.getReferenceValue("AnzeigeQuerschnitt").getSystemObject(); //$NON-NLS-1$
			}
		}
		
		// Read independently of the group above. If only one group is configured, the other values
		// keep their defaults, so 0 cannot be told apart from "not configured".
		final AttributeGroup atgSbaBetriebsKilometer = model.getAttributeGroup("atg.sswSbaBetriebsKilometer"); //$NON-NLS-1$
		if(atgSbaBetriebsKilometer != null)
		{
			final Data configData = m_systemObjekt.getConfigurationData(atgSbaBetriebsKilometer);
			if(configData != null)
			{
				// Betriebskilometer wird direkt in Meter zurückgegeben
				m_betriebsKilometerInMeter = configData.getUnscaledValue("Wert").longValue(); //$NON-NLS-1$
				// The unscaled code is stored as it is, without any mapping.
				m_richtung = configData.getUnscaledValue("Richtung").intValue(); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return SystemObjekt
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
		this.m_systemObjekt = systemObjekt;
	}

	/**
	 * @return Anzeigequerschnitt
	 */
	public SystemObject getAnzeigeQuerschnitt()
	{
		return m_anzeigeQuerschnitt;
	}

	/**
	 * @param querschnitt Anzeigequerschnitt
	 */
	public void setAnzeigeQuerschnitt(SystemObject querschnitt)
	{
		this.m_anzeigeQuerschnitt = querschnitt;
	}

	public void dispose()
	{
		
	}

	/**
	 * @return the betriebsKilometerInMeter
	 */
	public long getBetriebsKilometerInMeter()
	{
		return m_betriebsKilometerInMeter;
	}

	/**
	 * @param betriebsKilometerInMeter the betriebsKilometerInMeter to set
	 */
	public void setBetriebsKilometerInMeter(long betriebsKilometerInMeter)
	{
		this.m_betriebsKilometerInMeter = betriebsKilometerInMeter;
	}

	/**
	 * @return the richtung
	 */
	public int getRichtung()
	{
		return m_richtung;
	}

	/**
	 * @param richtung the richtung to set
	 */
	public void setRichtung(int richtung)
	{
		this.m_richtung = richtung;
	}
}
