/*
 * Holds the actual display properties of one display as plain fields and converts them to and from
 * records of the attribute group "atg.anzeigeEigenschaftIst". setData copies a received ResultData
 * into the fields, or resets them to defaults when the record carries no data. erzeugeDatensatz
 * builds a new Data record from whatever the fields hold at that moment. Because the setters can
 * change fields between these two calls, state read from one record can be altered before it is
 * written into a new one.
 */
package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

public class AnzeigeEigenschaftIst {
	private SystemObject m_anzeigeInhalt;
	private boolean m_blinken;
	private float m_blinktakt;
	private boolean m_passiviert;
	private String m_status;
	private SystemObject m_font;
	private String m_textAusrichtung;
	/**
	 * Keeps the references in the record's array order; setData empties it before refilling, so
	 * entries from two records never mix.
	 */
	private List<SystemObject> m_textDefinition = new ArrayList<>();
	
	public AnzeigeEigenschaftIst() {
	}
	public AnzeigeEigenschaftIst(ResultData rdata) {
		setData(rdata);
	}
	
	/**
	 * A null rdata leaves every field as it was. A record without data resets all fields and sets
	 * m_status to "Undefiniert". A record with data does not touch m_status.
	 */
	public void setData(ResultData rdata) {
		if(rdata != null) {
			if(rdata.hasData()) {
				Data data = rdata.getData();
				m_anzeigeInhalt = data.getItem("Eigenschaft").getReferenceValue("AnzeigeInhalt").getSystemObject();
				// Only the exact state text "Ja" gives true; any other text, such as "Nein", gives
				// false.
				m_blinken = data.getItem("Eigenschaft").getScaledValue("Blinken").getValueText().equals("Ja");
				// -1 marks an undefined blink rate. It stays when the scaled value is a state text
				// rather than a number, and erzeugeDatensatz writes it back as "Undefiniert".
				m_blinktakt = -1;
				if(data.getItem("Eigenschaft").getScaledValue("Blinktakt").isNumber())
					m_blinktakt = data.getItem("Eigenschaft").getScaledValue("Blinktakt").floatValue();
				m_passiviert = data.getItem("Eigenschaft").getScaledValue("Passiviert").getValueText().equals("Ja");
				m_font = data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceValue("Font").getSystemObject();
				m_textAusrichtung = data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getScaledValue("TextAusrichtung").getValueText();
				m_textDefinition.clear();
				for(int i = 0; i < data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").getLength(); i++) {
					m_textDefinition.add(data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").getReferenceValue(i).getSystemObject());
				}
			}
			else {
				m_anzeigeInhalt = null;
				m_blinken = false;
				m_blinktakt = -1;
				m_passiviert = false;
				m_status = "Undefiniert";
				m_font = null;
				m_textAusrichtung = null;
				m_textDefinition.clear();
			}
		}
	}
	
	/**
	 * Returns null when the connection yields no Data for the attribute group. The record's Status
	 * is always "OK", whatever m_status holds.
	 */
	public Data erzeugeDatensatz(ClientDavConnection connection) {
		DataModel dm = connection.getDataModel();
		Data data = connection.createData(dm.getAttributeGroup("atg.anzeigeEigenschaftIst"));
		if(data != null) {
			data.getItem("Eigenschaft").getReferenceValue("AnzeigeInhalt").setSystemObject(m_anzeigeInhalt);
			data.getItem("Eigenschaft").getScaledValue("Blinken").setText(m_blinken ? "Ja" : "Nein");
			if(m_blinktakt != -1) {
				data.getItem("Eigenschaft").getScaledValue("Blinktakt").set(m_blinktakt);
			}
			else {
				data.getItem("Eigenschaft").getScaledValue("Blinktakt").setText("Undefiniert");
			}
			data.getItem("Eigenschaft").getScaledValue("Passiviert").setText(m_passiviert ? "Ja" : "Nein");
			// GrafikDarstellungen is always written as an empty array; this class keeps no field
			// for it.
			data.getItem("Eigenschaft").getArray("GrafikDarstellungen").setLength(0);
			data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceValue("Font").setSystemObject(m_font);
			// A null or empty alignment is written as "Undefiniert", and that text is also stored
			// back into the field, so building a record changes this object.
			if(m_textAusrichtung == null || m_textAusrichtung.isEmpty())
				m_textAusrichtung = "Undefiniert";
			data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getScaledValue("TextAusrichtung").setText(m_textAusrichtung);
			data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").setLength(0);
			for(int i = 0; i < m_textDefinition.size(); i++) {
				// The reference array grows by one slot before slot i is set; three entries take
				// it through lengths 1, 2 and 3.
				data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").setLength(i + 1);
				data.getItem("Eigenschaft").getItem("DynamischerWechseltext").getReferenceArray("Textdefinition").getReferenceValue(i).setSystemObject(m_textDefinition.get(i));
			}
			data.getScaledValue("Status").setText("OK");
			return data;
		}
		else {
			return null;
		}
		
	}
	
	public SystemObject getAnzeigeInhalt() {
		return m_anzeigeInhalt;
	}
	public void setAnzeigeInhalt(SystemObject anzeigeInhalt) {
		this.m_anzeigeInhalt = anzeigeInhalt;
	}
	public boolean isBlinken() {
		return m_blinken;
	}
	public void setBlinken(boolean blinken) {
		this.m_blinken = blinken;
	}
	public float getBlinktakt() {
		return m_blinktakt;
	}
	public void setBlinktakt(float blinktakt) {
		this.m_blinktakt = blinktakt;
	}
	public boolean isPassiviert() {
		return m_passiviert;
	}
	public void setPassiviert(boolean passiviert) {
		this.m_passiviert = passiviert;
	}
	public String getStatus() {
		return m_status;
	}
	public void setStatus(String status) {
		this.m_status = status;
	}
	
}
