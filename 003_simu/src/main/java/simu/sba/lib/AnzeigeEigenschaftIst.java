/*
 * Holds the actual state of one display. setData reads the state from a received ResultData,
 * setters change single values, and erzeugeDatensatz writes the state back as a new
 * atg.anzeigeEigenschaftIst record. A Blinktakt of -1 stands for "no number": it is produced when
 * the received value is not numeric and is written back as the text "Undefiniert".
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
 * Ist-Wert Klasse für eine Anzeige
 */
public class AnzeigeEigenschaftIst
{
	private SystemObject m_anzeigeInhalt;
	private boolean m_blinken;
	/**
	 * -1 means the received Blinktakt was not numeric. The no-argument constructor leaves it at 0,
	 * so a record built from that state carries 0 rather than "Undefiniert".
	 */
	private float m_blinktakt;
	private boolean m_passiviert;
	/**
	 * Only set on an empty record or through setStatus; erzeugeDatensatz does not read it.
	 */
	private String m_status;
	private SystemObject m_wechseltext;
	private SystemObject m_font;
	private String m_textAusrichtung;
	/**
	 * Replaced completely on each setData with data; only erzeugeDatensatz reads it.
	 */
	private List<SystemObject> m_textDefinition = new ArrayList<SystemObject>();

	public AnzeigeEigenschaftIst()
	{
	}

	public AnzeigeEigenschaftIst(ResultData rdata)
	{
		setData(rdata);
	}

	public void setData(ResultData rdata)
	{
		// A null rdata leaves every field unchanged.
		if(rdata != null)
		{
			if(rdata.hasData())
			{
				Data data = rdata.getData();
				m_anzeigeInhalt = data.getItem("Eigenschaft").getReferenceValue("AnzeigeInhalt").getSystemObject();
				// True only for the exact text "Ja"; any other state, including an undefined one,
				// gives false.
				m_blinken = (data.getItem("Eigenschaft").getScaledValue("Blinken").getValueText().equals("Ja"));
				m_blinktakt = -1;
				// A non-numeric state keeps the -1 set above, while a numeric 1.5 is stored as
				// 1.5.
				if(data.getItem("Eigenschaft").getScaledValue("Blinktakt").isNumber())
				{
					m_blinktakt = data.getItem("Eigenschaft").getScaledValue("Blinktakt").floatValue();
				}
				m_passiviert = (data.getItem("Eigenschaft").getScaledValue("Passiviert").getValueText().equals("Ja"));
				m_wechseltext = data.getItem("Eigenschaft").getReferenceValue("Wechseltext").getSystemObject();
				m_font = data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceValue("Font").getSystemObject();
				m_textAusrichtung = data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getScaledValue("TextAusrichtung").getValueText();

				// Cleared first so that entries from an earlier record do not remain after the
				// copy.
				m_textDefinition.clear();
				for(int i = 0; i < data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").getLength(); i++)
				{
					m_textDefinition.add(data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").getReferenceValue(i).getSystemObject());
				}

			}
			else
			{
				// An empty record resets every field to its unknown state and marks the status
				// "Undefiniert".
				m_anzeigeInhalt = null;
				m_blinken = false;
				m_blinktakt = -1;
				m_passiviert = false;
				m_status = "Undefiniert";
				m_wechseltext = null;
				m_font = null;
				m_textAusrichtung = null;
				m_textDefinition.clear();
			}
		}
	}

	public Data erzeugeDatensatz(ClientDavConnection connection)
	{
		DataModel dm = connection.getDataModel();
		// If createData yields null, the method returns null and nothing is written.
		Data data = connection.createData(dm.getAttributeGroup("atg.anzeigeEigenschaftIst"));

		if(data != null)
		{
			data.getItem("Eigenschaft").getReferenceValue("AnzeigeInhalt").setSystemObject(m_anzeigeInhalt);
			data.getItem("Eigenschaft").getScaledValue("Blinken").setText(m_blinken ? "Ja" : "Nein");
			// An exact compare against the -1 marker; any other value, including 0, is written as
			// a number.
			if(m_blinktakt != -1)
			{
				data.getItem("Eigenschaft").getScaledValue("Blinktakt").set(m_blinktakt);
			}
			else
			{
				data.getItem("Eigenschaft").getScaledValue("Blinktakt").setText("Undefiniert");
			}
			data.getItem("Eigenschaft").getScaledValue("Passiviert").setText(m_passiviert ? "Ja" : "Nein");
			// GrafikDarstellungen is not kept by this class and is always sent empty.
			data.getItem("Eigenschaft").getArray("GrafikDarstellungen").setLength(0);
			data.getItem("Eigenschaft").getReferenceValue("Wechseltext").setSystemObject(m_wechseltext);
			data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceValue("Font").setSystemObject(m_font);
			// The default is stored back into the field, so later calls send "Undefiniert" too.
			if(m_textAusrichtung == null || m_textAusrichtung.isEmpty())
			{
				m_textAusrichtung = "Undefiniert";
			}
			data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getScaledValue("TextAusrichtung").setText(m_textAusrichtung);
			data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").setLength(0);
			for(int i = 0; i < m_textDefinition.size(); i++)
			{
				// The array grows by one before each reference is set; three definitions pass
				// through lengths 1, 2 and 3.
				data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").setLength(i + 1);
				data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").getReferenceValue(i).setSystemObject(m_textDefinition.get(i));
			}
			// Status is always "OK", whatever m_status holds.
			data.getScaledValue("Status").setText("OK");

			return data;
		}

		return null;
	}

	public SystemObject getAnzeigeInhalt()
	{
		return m_anzeigeInhalt;
	}

	public void setAnzeigeInhalt(final SystemObject anzeigeInhalt)
	{
		m_anzeigeInhalt = anzeigeInhalt;
	}

	public boolean isBlinken()
	{
		return m_blinken;
	}

	public void setBlinken(final boolean blinken)
	{
		m_blinken = blinken;
	}

	public float getBlinktakt()
	{
		return m_blinktakt;
	}

	public void setBlinktakt(final float blinktakt)
	{
		m_blinktakt = blinktakt;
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

	public SystemObject getWechseltext()
	{
		return m_wechseltext;
	}

	public void setWechseltext(final SystemObject wechseltext)
	{
		m_wechseltext = wechseltext;
	}
}
