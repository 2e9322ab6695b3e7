package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.ClientSenderInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.DataNotSubscribedException;
import de.aldenor.dav.daf.main.OneSubscriptionPerSendData;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.SendSubscriptionNotConfirmed;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.sys.funclib.debug.Debug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Simulates one lane. It offers single-vehicle data as the source and sends a fixed record at
 * random intervals. Records that come back through update are kept as the current record and in a
 * list of at most 50, newest first.
 */
public class FahrStreifen 
implements ClientReceiverInterface, ClientSenderInterface
{		
	private Debug m_debug = Debug.getLogger();  	
	
	
	/** Verbindung zum Datenverteiler*/
	private ClientDavConnection m_connection;
	/** Referenz auf Datenmodell*/
	private DataModel m_dataModel;	
	 	
	/** Fahrstreifen als SystemObjekt */
	private SystemObject m_objekt;
	
	/** Fahrstreifenquelle als SystemObjekt */
	private SystemObject m_fahrStreifenQuelle;

	/** Fahrstreifenlage aus Konfigurationsdaten */	
	private String m_lage;
	/** Fahrstreifentyp aus Konfigurationsdaten */	
	private String m_typ;	

	/** Attributgruppe atg.kfzEinzelDatenFs */
	private AttributeGroup m_atgKfzEinzelDatenFs;	
	/** Aspekt asp.externeErfassung */
	private Aspect m_aspExterneErfassung;
	
	/** Instanz der Klasse KfzEinzelDatenFs zum Halten der aktuellen Kfz-Einzelfahrzeugdaten des Fahrstreifens*/
	private KfzEinzelDatenFs m_kfzEinzelDatenFs = new KfzEinzelDatenFs();
	
	/** Vector KfzEinzelDatenFs */
	private Vector<KfzEinzelDatenFs> m_kfzEinzelDatenFsV= new Vector<KfzEinzelDatenFs>();	
		
	/** Konstruktor	  */
	public FahrStreifen(ClientDavInterface connection, SystemObject objekt) 
	{	
		
		// The connection must be a ClientDavConnection, or this cast throws ClassCastException.
		m_connection = (ClientDavConnection) connection;
		m_dataModel = m_connection.getDataModel();	
		m_objekt = objekt;	
		
		m_atgKfzEinzelDatenFs = m_dataModel.getAttributeGroup("atg.kfzEinzelDatenFs");		
		m_aspExterneErfassung = m_dataModel.getAspect("asp.externeErfassung");		
		
		konfigurationsDatenBestimmen();
		// Configuration is read and the source subscription made before the send thread starts, so
		// the first send already has a subscription.
		datenDavAnmelden();
		
			
		// The thread loops forever and no reference to it is kept, so nothing here can stop it.
		Thread _thread = new Thread(new FahrStreifenThread());		
		_thread.start();
					
	}

	
	private class FahrStreifenThread implements Runnable {
	 /**
	  * The calendar starts at construction time, and each step adds to the previous target time
	  * rather than to "now", so delays in sending do not push later send times back.
	  */
	 GregorianCalendar gk = new GregorianCalendar();
		
		public void run() {
			do {			
				Random r = new Random();
				// The delay is raised to at least 10 s, giving 10 to 119 s. The values 0 to 9 all
				// become 10, so 10 s is ten times as likely as any other delay; nextInt returning
				// 4 waits 10 s.
				int second = r.nextInt(120);
				if (second < 10) {
					second = 10;
				}
				gk.add(Calendar.SECOND, second);			
				// This waits until an absolute time on the connection's clock, not for a duration.
				m_connection.sleepUntil(gk.getTimeInMillis());
				kfzEinzelDatenFsToDav(); 
				System.out.println(m_objekt.getName() +  " Daten versendet " + gk.getTime().toString());
			} while (true);
					
		}
			
	}
	
	
	
	/** Erstelle Kfz-Einzelfahrzeugdaten 
	 	und versendet Daten an Datenverteiler 
	 */
	private void kfzEinzelDatenFsToDav() {			
		DataDescription dd = new DataDescription(m_atgKfzEinzelDatenFs, m_aspExterneErfassung);
		// If createData returns null, null data is passed to ResultData unchanged.
		Data data = m_connection.createData(m_atgKfzEinzelDatenFs);
		if (data != null) {
			data.getScaledValue("Status").setText("ok");
			data.getScaledValue("FZKlasse").setText("Lkw");
			// vKfz, Belegzeit and FZLänge are set as raw unscaled values; Status, FZKlasse,
			// Fahrtrichtung and tNetto are set through their scaled values.
			data.getUnscaledValue("vKfz").set(33);
			data.getScaledValue("Fahrtrichtung").setText("Fahrtrichtung");
			data.getUnscaledValue("Belegzeit").set(0);
			data.getScaledValue("tNetto").set(0);
			data.getUnscaledValue("FZLänge").set(150);						
		}
		try {
			// The data time is the connection's current time, not the scheduled calendar time.
			m_connection.sendData(new ResultData(m_objekt, dd, m_connection.getTime(), data));			
		} catch (DataNotSubscribedException e) {
			// Send errors are only printed. The record is lost and the thread goes on with the
			// next interval.
			e.printStackTrace();
		} catch (SendSubscriptionNotConfirmed e) {
			e.printStackTrace();
		}		
	}	
	
	
	
	/**
	 * Bestimme notwendige Konfigurationsdaten und speichere diese in lokale Attribute.
	 */
	private void konfigurationsDatenBestimmen() {
		// If the object is null or has no atg.fahrStreifen data, source, Lage and Typ stay null.
		if (m_objekt != null) {
			// The lane object must be a ConfigurationObject, or this cast throws.
			ConfigurationObject co = (ConfigurationObject)m_objekt; 
			Data data = co.getConfigurationData(m_dataModel.getAttributeGroup("atg.fahrStreifen"));
			if (data != null) {
				m_fahrStreifenQuelle = data.getReferenceValue("FahrStreifenQuelle").getSystemObject();
				m_lage = data.getScaledValue("Lage").getValueText();
				m_typ = data.getScaledValue("Typ").getValueText();
			}			
		}
	} 		
		
		
	/**
	 * Anmelden von Datenverteiler Daten.
	 */
	public void datenDavAnmelden(){
		// Anmelden als Quelle an DAV		
		quelleAnmeldenObjekt(this, m_objekt, m_atgKfzEinzelDatenFs.getPid(), m_aspExterneErfassung.getPid());		
		// Anmelden als Empfänger, damit update die Daten erhält
		empfaengerAnmeldenObjekt(this, m_objekt, m_atgKfzEinzelDatenFs, m_aspExterneErfassung);
	}		
	
	/**
	 * Abmelden von Datenverteiler Daten.
	 */
	public void datenDavAbmelden(){		
		m_connection.unsubscribeSender(this, m_objekt, new DataDescription(m_atgKfzEinzelDatenFs, m_aspExterneErfassung));
		empfaengerAbmeldenObjekt(this, m_objekt, m_atgKfzEinzelDatenFs, m_aspExterneErfassung);
	}
		
	
	
	
	/**
	 * Anmelden von Daten als Quelle beim DAV
	 * @param instanz
	 * @param objekt
	 * @param atg
	 * @param asp
	 * @return true, wenn die Anmeldung erfolgreich war
	 */
	public boolean quelleAnmeldenObjekt(ClientSenderInterface instanz, SystemObject objekt, String atg, String asp) {
		// Returns true only if subscribeSender did not throw; every failure is logged or printed
		// and yields false.
		boolean ok = false;
		m_debug.fine("DatenAnmeldenObjekte " + atg + " " + asp + " fr " + objekt);
		try {
			AttributeGroup atgParameter = m_dataModel.getAttributeGroup(atg);
       		Aspect aspParameter = m_dataModel.getAspect(asp);
       		DataDescription dd = new DataDescription(atgParameter, aspParameter);
       		m_connection.subscribeSender(instanz, objekt, dd, SenderRole.source());
       		ok = true;
		} catch (OneSubscriptionPerSendData e) {
			m_debug.error("Fehler beim Anmelden der Daten als Quelle");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			// An IllegalStateException is taken to mean the data are already subscribed.
			m_debug.error(objekt + " Daten schon angemeldet " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} 		 		
		return ok;
	}
	
	/**
	 * Anmelden von Daten vom Empfänger beim DAV
	 * @param instanz
	 * @param objekt
	 * @param atg
	 * @param asp
	 * @return true, wenn die Anmeldung erfolgreich war
	 */
	private boolean empfaengerAnmeldenObjekt(ClientReceiverInterface instanz, SystemObject objekt, AttributeGroup atg, Aspect asp) {
		// Only DataNotSubscribedException is caught; other exceptions reach the caller.
		boolean ok = false;
		m_debug.fine("DatenAnmeldenObjekt " + atg.getPid() + " " + asp.getPid() + " für " + objekt);
		try {
			DataDescription dd = new DataDescription(atg, asp);
       		m_connection.subscribeReceiver(instanz, objekt, dd, ReceiveOptions.normal(), ReceiverRole.receiver());
       		ok = true;
		} catch (DataNotSubscribedException e) {
			m_debug.error("Daten nicht zum Empfangen angemeldet " + e.getMessage());	
		}	
		return ok;
	}	
	/**
	 * Abmelden von Daten vom Empfänger beim DAV
	 * @param instanz
	 * @param objekt
	 * @param atg
	 * @param asp
	 * @return true, wenn die Abmeldung erfolgreich war
	 */
	private boolean empfaengerAbmeldenObjekt(ClientReceiverInterface instanz, SystemObject objekt, AttributeGroup atg, Aspect asp) {
		// Any exception is caught and turned into false.
		boolean ok = false;
		m_debug.fine("DatenAbmeldenObjekt " + atg.getPid() + " " + asp.getPid() + " für " + objekt);
		System.out.println("DatenAbmeldenObjekt " + atg.getPid() + " " + asp.getPid() + " für " + objekt);
		try {
			DataDescription dd = new DataDescription(atg, asp);
       		m_connection.unsubscribeReceiver(instanz, objekt, dd);
       		ok = true;
		} catch (Exception e) {
			m_debug.error("Daten konnten nicht abgemeldet werden " + e.getMessage());	
		}	
		return ok;
	}	
	
	
	/**
	 * Aktualisiere empfangene Daten.
	 * @see ClientReceiverInterface#update(ResultData[])
	 */
	public void update(ResultData[] results) {
		
		ResultData resultData;							
		for (int i = 0; i < results.length; i++) {
			resultData = results[i];	
			
			// Only the attribute group is compared, so data of any aspect of atg.kfzEinzelDatenFs
			// are handled here.
			if (resultData.getDataDescription().getAttributeGroup().equals(m_atgKfzEinzelDatenFs)) {	
				System.out.println("Kfz Einzelfahrzeugdaten FS -> "  + resultData);
				// The current record is updated and the list extended before listeners are
				// notified, so listeners see both already updated.
				m_kfzEinzelDatenFs.auswerteAttributgruppe(resultData);
					
				// Liste verwalten (nur 50 lassen)
				this.listeKfzEinzelDatenVerwalten(resultData, 50);
					
				//Inform PropertyListener
				m_kfzEinzelDatenFs.benachrichtigeListener();						
			}			
		}
	}	
	
	
	/** Speichert empfangene Kfz-Einzeldaten in einer Liste ab und begrenzt die Liste auf maxEintraege Einträge
	 * 
	 * @param resultData						Dav-Daten Fahrstreifen-/fahrzeugdaten
	 * @param maxEintraege 						Maximale Größe der Liste
	 */
	private void listeKfzEinzelDatenVerwalten(ResultData resultData, int maxEintraege){
		// Each list entry gets its own instance, because m_kfzEinzelDatenFs is overwritten on
		// every update.
		KfzEinzelDatenFs _kfzEinzelDatenFs = new KfzEinzelDatenFs(); 	
		_kfzEinzelDatenFs.auswerteAttributgruppe(resultData);
		if (m_kfzEinzelDatenFsV != null) {
				// The newest entry goes to index 0, so setSize cuts off the oldest ones; the 51st
				// entry drops the oldest.
				m_kfzEinzelDatenFsV.add(0, _kfzEinzelDatenFs);
			//Begrenze Vektor auf maxEintraege Elemente
			if (m_kfzEinzelDatenFsV.size() > maxEintraege ) {
				m_kfzEinzelDatenFsV.setSize(maxEintraege);
			}
		}		
	}	
		
	
	
 	/**
 	 * 	Rückgabe Fahrstreifenquelle
 	 */
 	public SystemObject getFahrStreifenQuelle() {
 		return m_fahrStreifenQuelle; 	
 	}
 	
 	/**
 	 * Rückgabe Lage des Fahrstreifens 
 	 */
 	public String getLage() {
 		return m_lage;
 	}
 	
 	/**
 	 * Rückgabe Typ des Fahrstreifens
 	 */
 	public String getTyp() {
 		return m_typ;
 	}
 	 
 	/**
 	 * Rückgabe	Fahrstreifenobjekt 
 	 */
 	public SystemObject getObjekt() {
 		return m_objekt;
 	}
 	
 	/**
 	 * Rückgabe der PID des Fahrstreifenobjektes	 
 	 */
 	public String getPid() {
 		if (m_objekt != null) {
 			return m_objekt.getPid();
 		}
 		return null;
 	}
 	
 	/**
 	 * 	Rückgabe	Instanz der Klasse KfzEinzelDatenFs zum Halten der aktuellen Kfz-Einzelfahrzeugdaten des Fahrstreifens 
 	 */
 	public KfzEinzelDatenFs getKfzEinzelDatenFs() {
 		return m_kfzEinzelDatenFs;
 	}
 	
 	
 	
	/** Löscht sämtliche 	Kfz-Einzeldaten des Fahrtreifens
	 */
	public void loescheKfzEinzelDatenFs() {		
		// Only the current record is reset; the list keeps its entries.
		m_kfzEinzelDatenFs.init();
	}	
	
 	
 	/**
 	 * Rückgabe Liste der Instanzen der Klasse KfzEinzelDatenFs welche die Kfz-Einzelfahrzeugdaten des Fahrstreifens halten 
 	 */
 	public List<KfzEinzelDatenFs> getKfzEinzelDatenFsAll(){
 		// The list is copied, but the entries themselves are shared with the internal list.
 		List<KfzEinzelDatenFs> _liste = new ArrayList<KfzEinzelDatenFs>(); 			
 		_liste.addAll(m_kfzEinzelDatenFsV);
 		return _liste;
 		
 	}
 	
 	/** Rückgabe der beiden ältesten gespeicherten Kfz-Einzeldaten des Fahrstreifens; <br>
 	 * 	der älteste Eintrag wird dabei aus der Liste entfernt. 
 	 * @return	Liste der Objekte KfzEinzelDatenFs zum Vergleich zweier aufeinander folgender Nachrichten oder null 
 	 */
 	public List<KfzEinzelDatenFs> getZweiAufeinanderFolgendeKfzEinzelDatenFs(){
 		// Works from the end of the list, which holds the oldest entries. For a list [C, B, A]
 		// (newest first) it returns [A, B] and leaves [C, B], so B is compared again on the next
 		// call. With fewer than two entries it returns null.
 		if (m_kfzEinzelDatenFsV.size() >= 2){
 			List<KfzEinzelDatenFs> _liste = new ArrayList<KfzEinzelDatenFs>();
 			_liste.add(m_kfzEinzelDatenFsV.lastElement());
 			m_kfzEinzelDatenFsV.remove((m_kfzEinzelDatenFsV.size()-1));
 			_liste.add(m_kfzEinzelDatenFsV.lastElement());			
 			return _liste;
 		}
 		return null;
 	}
 	
 	
 	
 	/**
 	 * @see ClientSenderInterface#dataRequest(SystemObject, DataDescription, byte)
 	 */
 	 public void dataRequest(SystemObject object, DataDescription dataDescription, byte state) {
 		
 	}
 	
	/**
	 * @see ClientSenderInterface#isRequestSupported(SystemObject, DataDescription)
	 */
 	 public boolean isRequestSupported(SystemObject object, DataDescription dataDescription) {
 		 // Returning false means dataRequest is never relied on for send control, so it stays
 		 // empty.
 		 return false;
 	 }
 	
  	
	
	
}
