package simu.lib;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Klasse KfzEinzelDatenFs hält die Kfz-Einzelfahrzeugdaten eines Fahrstreifens
 */
public class KfzEinzelDatenFs {	
	/**
	 * Fahrzeugstatus
	 */
	private int m_status;
	
	/**
	 * Fahrzeugklasse
	 */
	private String m_fzKlasse;
		
	/**
	 * Fahrzeuggeschwindigkeit
	 */
	private int m_vKfz;	
	
	/**
	 * Fahrtrichtung
	 */
	private String m_fahrtrichtung;
		
	/**
	 * Belegzeit des Fahrzeugs 
	 */
	private float m_belegzeit;
	
	/**
	 * Abgangslücke 
	 */
	private int m_tNetto;
	
	/**
	 * Fahrzeuglänge 
	 */
	private int m_fzLaenge;
	
	/**
	 * 	Objekt für die PropertyChange Unterstützung 
	 */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);
	
	/**
	 * auswerteAttributgruppe and hasDatenErhalten lock this, so a record is never seen half
	 * evaluated; init and the getters read and write without it.
	 */
	private Object m_mutex = new Object();
	
	/**
	 * Konstruktor, die Attribute erhalten die Werte von {@link #init()}.
	 */
	public KfzEinzelDatenFs() {
		init();
	}
	
	/**
	 * Methode um Listener für PropertyChange Unterstützung hinzuzufügen.
	 * @param pcl PropertyChangeListener
	 */	
	public void addPropertyChangeListener(PropertyChangeListener pcl){
		m_pcs.addPropertyChangeListener(pcl);
	}
	
	/**
	 * Methode um eine registrierten Listener zu entfernen.
	 * @param pcl PropertyChangeListener
	 */	
	public void removePropertyChangeListener(PropertyChangeListener pcl){
		m_pcs.removePropertyChangeListener(pcl);
	}
	
	/**
	 * Methode um die Listener zu informieren das die Daten aktualisiert wurden.
	 */	
	public void benachrichtigeListener(){		
		// PropertyChangeSupport fires when old and new are both null, so every call reaches all
		// listeners.
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}
				
	
	/** Lese Attributgruppe ein und speichere die Werte.
	 * @param dat Kfz-Einzelfahrzeugdaten
	 */
	void auswerteAttributgruppe(ResultData dat) {		
		synchronized (m_mutex) {	
			// Attributausfall
			if (!dat.hasData()) {
				// A record without data gets the same values as init, so hasDatenErhalten returns
				// false for it.
				m_status = 1;
				m_fzKlasse = null;
				m_vKfz = -1;
				m_fahrtrichtung = null;
				m_belegzeit = -1;
				m_tNetto = -1;
				m_fzLaenge = -1;
			} else {
			// Kein Attributausfall				
				Data data = dat.getData();				
				m_status = data.getUnscaledValue("Status").intValue();		
				m_fzKlasse = data.getScaledValue("FZKlasse").getValueText();			
				m_vKfz = data.getUnscaledValue("vKfz").intValue();	
				m_fahrtrichtung = data.getScaledValue("Fahrtrichtung").getValueText();			
				// Belegzeit is read scaled as a float; all other numbers are read as unscaled
				// integers.
				m_belegzeit = data.getScaledValue("Belegzeit").floatValue();
				m_tNetto = data.getUnscaledValue("tNetto").intValue();
				m_fzLaenge = data.getUnscaledValue("FZLänge").intValue();			
			}	
		}				
	}	
	
	/**
	 * Initalisiere die Attribute.
	 */
	public void init() {
		m_status = 1;
		m_fzKlasse = null;
		m_vKfz = -1;
		m_fahrtrichtung = null;
		m_belegzeit = -1;
		m_tNetto = -1;
		m_fzLaenge = -1;			
	}	

	/**
	 * Returns true as soon as any field differs from the init values. A record whose values all
	 * equal those values counts as not received.
	 */
	public boolean hasDatenErhalten() {
		synchronized (m_mutex) {
			if (
					m_status == 1 && 
					m_fzKlasse == null &&
					m_vKfz == -1 &&
					m_fahrtrichtung == null &&
					m_belegzeit == -1 &&
					m_tNetto == -1 &&
					m_fzLaenge == -1) {
				return false;
			} else {
				return true;
			}		
		}
	}
	
	
	public String toString() {
		StringBuffer string = new StringBuffer();
			string.append(
				"\n Status        : " + m_status +
				"\n FZKlasse      : " + m_fzKlasse +
				"\n vKfz          : " + m_vKfz + " km/h " +									
				"\n Fahrtrichtung : " + m_fahrtrichtung +			
				"\n Belegzeit     : " + m_belegzeit + " s " +
				"\n tNetto        : " + m_tNetto + " ms " +
				"\n FZLänge       : " + m_fzLaenge + " m ");
		return string.toString();
	}  


	/**
	 * Rückgabe Fahrzeugstatus
	 */
	public int getStatus() {
		return m_status;
	}
	
	/**
	 * Rückgabe Fahrzeugklasse
	 */
	public String getFzKlasse(){
		return m_fzKlasse;
	}

	/**
	 * Rückgabe Fahrzeuggeschwindigkeit
	 */
	public int getvKfz(){
		return m_vKfz;
	}

	/**
	 * Rückgabe Fahrtrichtung
	 */
	public String getFahrtrichtung(){
		return m_fahrtrichtung;
	}
	
	/**
	 * Rückgabe der Belegzeit des Fahrzeugs 
	 */
	public float getBelegzeit(){
		return m_belegzeit;
	}

	/**Rückgabe der Abgangslücke (-1 bei Wert 65535)
	 * 
	*/
	public int gettNetto() {
		// Only the getter maps 65535 to -1; the field and toString keep the raw value.
		if (m_tNetto == 65535) {
			return -1;
		}else {
			return m_tNetto;
		}
	}

	/**Rückgabe der Fahrzeuglänge  
	 * 
	*/
	public int getFzLaenge(){
		return m_fzLaenge;
	}

}
