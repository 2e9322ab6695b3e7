package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse ist für die Speicherung und Verwaltung der AnzeigeEigenschaftIst
 * Daten zuständig.
 */
public class AnzeigeEigenschaftIst {

	/**
	 * UNDFINIERT is the start value and also the fallback for a missing data set or an unknown
	 * status text.
	 */
	public enum Status{
		UNDFINIERT,
		OK,
		GESTOERT,
		TEILSTOERUNG,
		STROMAUSFALL,
		KOMMUNIKATIONSAUSFALL,
		TUERKONTAKT
	}

	/** Debug Flag */
	private boolean _debug = false;

	/** Anzeige */
	private SystemObject m_anzeige;
	
	/** Anzeigeninhalt */
	private WVZInhalt m_anzeigeInhalt = new WVZInhalt();

	/** Status */
	private Status m_status = Status.UNDFINIERT;

	/** Gestoerte WVZ Inhalte */
	private List<WVZInhalt> m_gestoerteInhalte = new ArrayList<WVZInhalt>();

	/** Monitor zum blockieren */
	private Object m_mutex = new Object();
	
	/** Absender */
	private SystemObject m_absender;

	/**
	 * Konstruktor
	 * @param connection
	 * @param anzeige
	 */
	public AnzeigeEigenschaftIst(
			ClientDavConnection connection, SystemObject anzeige) {
		m_anzeige = anzeige;
	}

	/**
	 * Liefert eine Liste mit den gestörten WVZ Inhalten.
	 * 
	 * @return
	 */
	public List<WVZInhalt> getGestoerteInhalte(){
		// Es werden die Datensätze kopiert
		List<WVZInhalt> ds = new ArrayList<WVZInhalt>();
		// The copy is made under the mutex, so callers can iterate it while auswerteAttributgruppe
		// clears and refills the list.
		synchronized (m_mutex) {
			for(WVZInhalt i: m_gestoerteInhalte){
				ds.add(i);
			}
		}
		return ds;
	}

	/**
	 * Liefert true, wenn der Inhalt darstellbar ist.
	 * 
	 * @param wvzInhalt
	 * @return true, wenn der Inhalt dargestellt werden kann.
	 */
	public boolean isInhaltDarstellbar(WVZInhalt wvzInhalt) {
		synchronized (m_mutex) {
			// A fully disturbed display refuses every content. Otherwise only contents matching an
			// entry of the disturbed list are refused, so an empty list means everything is
			// displayable.
			if (m_status == Status.GESTOERT) {
				return false;
			}
			for (WVZInhalt temp : m_gestoerteInhalte) {
				if (temp.isVergleichErfuellt(wvzInhalt)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Wertet die Daten aus.
	 * 
	 * @param daten
	 */
	public void auswerteAttributgruppe(ResultData daten) {
		synchronized (m_mutex) {
			// Cleared first, also when the result has no data, so no disturbed contents from an
			// earlier data set remain.
			m_gestoerteInhalte.clear();
			if(!daten.hasData()){
				m_status = Status.UNDFINIERT;
			}else{
				m_absender = daten.getObject();
				Data eigenschaft = daten.getData();
				Data eigenschaftDatensatz = eigenschaft.getItem("Eigenschaft");
				// The existing content object is updated in place, not replaced.
				m_anzeigeInhalt.auswerteAttributgruppe(eigenschaftDatensatz);
				String s = eigenschaft.getItem("Status").asTextValue().getText();
				// Case is ignored when comparing. Any text not listed below ends as UNDFINIERT.
				if(s.equalsIgnoreCase("Undefiniert")){
					m_status = Status.UNDFINIERT;
				}else if(s.equalsIgnoreCase("OK")){
					m_status = Status.OK;
				}else if(s.equalsIgnoreCase("Gestört")){
					m_status = Status.GESTOERT;
				}else if(s.equalsIgnoreCase("Teilstörung")){
					m_status = Status.TEILSTOERUNG;
				}else if(s.equalsIgnoreCase("Stromausfall")){
					m_status = Status.STROMAUSFALL;
				}else if(s.equalsIgnoreCase("Kommunikationsausfall")){
					m_status = Status.KOMMUNIKATIONSAUSFALL;
				}else if(s.equalsIgnoreCase("Türkontakt")){
					m_status = Status.TUERKONTAKT;
				}else{
					m_status = Status.UNDFINIERT;
				}
				Data.ReferenceArray gestoerteInhalteArray = eigenschaft.getReferenceArray("GestörteInhalte");
				int num = gestoerteInhalteArray.getLength();
				for(int i = 0;i<num;++i){
					SystemObject o = gestoerteInhalteArray.getSystemObject(i);
					WVZInhalt inhalt = new WVZInhalt();
					inhalt.setAnzeigenInhalt(o);
					m_gestoerteInhalte.add(inhalt);
				}
			}
		}
		// Printed after the lock is released. toString takes the mutex again through
		// getGestoerteInhalte.
		if(_debug){
			System.out.println("AnzeigeEigenschaftIst.auswerteAttributgruppe()\n" + toString());
		}
	}

	/**
	 * @return the m_status
	 */
	public Status getStatus() {
		return m_status;
	}

	/**
	 * @param status the m_status to set
	 */
	public void setStatus(Status status) {
		m_status = status;
	}

	/**
	 * @param gestoerteInhalte the m_gestoerteInhalte to set
	 */
	public void setGestoerteInhalte(List<WVZInhalt> gestoerteInhalte) {
		m_gestoerteInhalte = gestoerteInhalte;
	}

	/**
	 * Liefert ein String des Objekts.
	 * 
	 * @return ein String des Objekts.
	 */
	public String toString() {
		String s = "";
		if(m_absender==null){
			s +="Absender: null\n";
		}else{
			s += "Absender: " + m_absender.getName() + "\n";
		}
		s += "Anzeige: " + Tools.getObjektName(m_anzeige) + "\n";
		s += "Anzeigeninhalt: " + Tools.getWVZInhalt(getAnzeigeInhalt())
				+ "\n";
		s += "Status:  " + getStatus() + "\n";
		s += "Gestörte WVZ Inhalte:\n";
		for (WVZInhalt inhalt : getGestoerteInhalte()) {
			s += Tools.getWVZInhalt(inhalt) + "\n";
		}
		return s;	
	}

	public void dispose() {
	}

	/**
	 * @return the m_anzeigeInhalt
	 */
	public WVZInhalt getAnzeigeInhalt() {
		return m_anzeigeInhalt;
	}

	/**
	 * @param anzeigeInhalt the m_anzeigeInhalt to set
	 */
	public void setAnzeigeInhalt(WVZInhalt anzeigeInhalt) {
		m_anzeigeInhalt = anzeigeInhalt;
	}

}
