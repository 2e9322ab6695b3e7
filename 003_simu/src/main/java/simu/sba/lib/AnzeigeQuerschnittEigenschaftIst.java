/*
 * Holds the actual state of one display cross section. setData reads it from a ResultData, and a
 * flag decides whether erzeugeDatensatz builds an atg.anzeigeQuerschnittEigenschaftIst record or
 * returns null. Helligkeit -3 and Betriebszustand "Undefiniert" mark unknown values. A received
 * value overwrites them only when it is known, so the last known value is kept across records.
 */
package simu.sba.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * IstWert-Klasse für den Anzeigenquerschnitt
 */
public class AnzeigeQuerschnittEigenschaftIst
{
	private int m_helligkeit;
	private String m_betriebszustand;
	private boolean m_passiviert;
	private String m_status;
	private List<SystemObject> m_anzeigen = new ArrayList<SystemObject>();
	/**
	 * True after setData sees a Helligkeit of at least 0 or a defined Betriebszustand, or after
	 * setDatenSenden(true); while false, erzeugeDatensatz returns null.
	 */
	private boolean m_datenSenden;

	public AnzeigeQuerschnittEigenschaftIst()
	{
		m_helligkeit = -3;
		m_betriebszustand = "Undefiniert";
		m_datenSenden = false;
	}

	public AnzeigeQuerschnittEigenschaftIst(ResultData rdata)
	{
		m_helligkeit = -3;
		m_betriebszustand = "Undefiniert";
		m_datenSenden = false;
		setData(rdata);
	}

	public void setData(ResultData rdata)
	{
		// Reset on every call, so each record decides anew; a null or empty record leaves nothing
		// to send.
		m_datenSenden = false;
		if(rdata != null)
		{
			if(rdata.hasData())
			{
				Data data = rdata.getData();
				// Negative brightness is ignored and the previous value kept. For example, 50
				// followed by -1 keeps 50, and unless Betriebszustand is defined, that second
				// record is not sent.
				if(data.getItem("Eigenschaft").getUnscaledValue("Helligkeit").intValue() >= 0)
				{
					m_datenSenden = true;
					m_helligkeit = data.getItem("Eigenschaft").getUnscaledValue("Helligkeit").intValue();
				}

				if(!data.getItem("Eigenschaft").getScaledValue("Betriebszustand").getValueText().equals("Undefiniert"))
				{
					m_datenSenden = true;
					m_betriebszustand = data.getItem("Eigenschaft").getScaledValue("Betriebszustand").getValueText();
				}

				// Unlike the two values above, Passiviert is always taken from the record.
				m_passiviert = (data.getItem("Eigenschaft").getScaledValue("Passiviert").getValueText().equals("Ja"));

				// The Anzeigen references are kept here, but erzeugeDatensatz sends an empty
				// array.
				m_anzeigen.clear();
				for(int i = 0; i < data.getReferenceArray("Anzeigen").getLength(); i++)
				{
					m_anzeigen.add(data.getReferenceArray("Anzeigen").getSystemObject(i));
				}
			}
			else
			{
				// An empty record resets the values to unknown and leaves m_datenSenden false.
				m_helligkeit = -3;
				m_betriebszustand = "Undefiniert";
				m_passiviert = false;
				m_status = "Undefiniert";
				m_anzeigen.clear();
			}
		}
	}

	/**
	 * Ermittelt den Datensatz der zuvor über setData() gespeicherten Werte
	 *
	 * @param connection Datenverteier-Verbindung
	 * @return Einen Datensatz oder null, falls keine Daten zu senden sind oder der Datensatz nicht erzeugt werden konnte
	 */
	public Data erzeugeDatensatz(ClientDavConnection connection)
	{
		if(m_datenSenden)
		{
			DataModel dm = connection.getDataModel();
			Data data = connection.createData(dm.getAttributeGroup("atg.anzeigeQuerschnittEigenschaftIst"));
			if(data != null)
			{
				// Written unscaled, matching how setData reads it.
				data.getItem("Eigenschaft").getUnscaledValue("Helligkeit").set(m_helligkeit);
				data.getItem("Eigenschaft").getScaledValue("Betriebszustand").setText(m_betriebszustand);
				data.getItem("Eigenschaft").getScaledValue("Passiviert").setText(m_passiviert ? "Ja" : "Nein");
				data.getReferenceArray("Anzeigen").setLength(0);
				// Status is always "OK", whatever m_status holds.
				data.getScaledValue("Status").setText("OK");
				return data;
			}
		}
		return null;
	}

	public int getHelligkeit()
	{
		return m_helligkeit;
	}

	public void setHelligkeit(final int helligkeit)
	{
		m_helligkeit = helligkeit;
	}

	public String getBetriebszustand()
	{
		return m_betriebszustand;
	}

	public void setBetriebszustand(final String betriebszustand)
	{
		m_betriebszustand = betriebszustand;
	}

	public boolean isPassiviert()
	{
		return m_passiviert;
	}

	public void setPassiviert(final boolean passiviert)
	{
		m_passiviert = passiviert;
	}

	public String getStatus()
	{
		return m_status;
	}

	public void setStatus(final String status)
	{
		m_status = status;
	}

	/**
	 * Lets a caller force or suppress sending without calling setData; the next setData resets it.
	 */
	public void setDatenSenden(final boolean datenSenden)
	{
		m_datenSenden = datenSenden;
	}
}
