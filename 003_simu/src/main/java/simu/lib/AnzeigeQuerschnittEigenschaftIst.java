/*
 * Holds the actual state of a display cross-section (brightness, operating state, passivation flag
 * and the list of its displays) and converts it to and from "atg.anzeigeQuerschnittEigenschaftIst"
 * records. setData fills the fields from a received record or sets defaults, and erzeugeDatensatz
 * builds a new Data record from the current fields.
 */
package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

public class AnzeigeQuerschnittEigenschaftIst {
	private int m_helligkeit;
	private String m_betriebszustand;
	private boolean m_passiviert;
	private String m_status;
	/**
	 * Display references in record order; cleared before each refill.
	 */
	private List<SystemObject> m_anzeigen = new ArrayList<>();
	
	public AnzeigeQuerschnittEigenschaftIst() {
	}
	public AnzeigeQuerschnittEigenschaftIst(ResultData rdata) {
		setData(rdata);
	}
	
	/**
	 * A null rdata changes nothing. A record without data gives brightness 40, "AQNormalbetrieb",
	 * not passivated, no displays and m_status "Undefiniert".
	 */
	public void setData(ResultData rdata) {
		if(rdata != null) {
			if(rdata.hasData()) {
				Data data = rdata.getData();
				// Read as the raw unscaled integer and written back unscaled in erzeugeDatensatz,
				// so no scaling applies in either direction.
				m_helligkeit = data.getItem("Eigenschaft").getUnscaledValue("Helligkeit").intValue();
				m_betriebszustand = data.getItem("Eigenschaft").getScaledValue("Betriebszustand").getValueText();
				m_passiviert = data.getItem("Eigenschaft").getScaledValue("Passiviert").getValueText().equals("Ja");
				m_anzeigen.clear();
				// Anzeigen lies at the top level of the record, not under Eigenschaft.
				for(int i = 0; i < data.getReferenceArray("Anzeigen").getLength(); i++) {
					m_anzeigen.add(data.getReferenceArray("Anzeigen").getSystemObject(i));
				}
			}
			else {
				m_helligkeit = 40;
				m_betriebszustand = "AQNormalbetrieb";
				m_passiviert = false;
				m_status = "Undefiniert";
				m_anzeigen.clear();
			}
		}
	}
	
	/**
	 * Returns null when no Data can be created; otherwise Status is always set to "OK",
	 * independent of m_status.
	 */
	public Data erzeugeDatensatz(ClientDavConnection connection) {
		DataModel dm = connection.getDataModel();
		Data data = connection.createData(dm.getAttributeGroup("atg.anzeigeQuerschnittEigenschaftIst"));
		if(data != null) {
			data.getItem("Eigenschaft").getUnscaledValue("Helligkeit").set(m_helligkeit);
			data.getItem("Eigenschaft").getScaledValue("Betriebszustand").setText(m_betriebszustand);
			data.getItem("Eigenschaft").getScaledValue("Passiviert").setText(m_passiviert ? "Ja" : "Nein");
			data.getReferenceArray("Anzeigen").setLength(0);
			for(int i = 0; i < m_anzeigen.size(); i++) {
				// The array is lengthened one element at a time before slot i is filled.
				data.getReferenceArray("Anzeigen").setLength(i + 1);
				data.getReferenceArray("Anzeigen").getReferenceValue(i).setSystemObject(m_anzeigen.get(i));
			}
			data.getScaledValue("Status").setText("OK");
			return data;
		}
		else {
			return null;
		}
		
	}
	
	public int getHelligkeit() {
		return m_helligkeit;
	}
	public void setHelligkeit(int helligkeit) {
		this.m_helligkeit = helligkeit;
	}
	public String getBetriebszustand() {
		return m_betriebszustand;
	}
	public void setBetriebszustand(String betriebszustand) {
		this.m_betriebszustand = betriebszustand;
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
