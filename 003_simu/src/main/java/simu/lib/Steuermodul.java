package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.sys.funclib.debug.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import simu.sba.interfaces.IDe;
import simu.sba.interfaces.ISteuermodul;

/**
 * Builds the data element objects of one steering module from the configuration, registers itself
 * as their listener, and evaluates incoming data on its own thread through the m_datenDeNeu queue.
 */
public class Steuermodul 
implements ISteuermodul
{
	/**  Debug-Logger */
	private static Debug m_debug = Debug.getLogger();		
		
	/** Verbindung zum Datenverteiler */
	private ClientDavConnection m_connection;
	/** Referenz auf das Datenmodell */
	private DataModel m_dataModel;		
	
	/** Das Objekt vom Typ bzgMis-Steuermodul */	
	private SystemObject m_sm;
		
	/** Liste der Datenelemente des Steuermoduls */	
	private List<SystemObject> m_des = new ArrayList<SystemObject>();
	
	/** Liste der Datenelemente vom Typ LVE des Steuermoduls */	
	private List<SystemObject> m_desLve = new ArrayList<SystemObject>();
	
	/** Liste der Datenelemente vom Typ UFD des Steuermoduls */
	private List<SystemObject> m_desUfd = new ArrayList<SystemObject>();
	
	/** Liste der Datenelemente vom Typ WZG des Steuermoduls */
	private List<SystemObject> m_desWzg = new ArrayList<SystemObject>();
	
	/** Liste der Datenelemente vom Typ VLT des Steuermoduls */
	private List<SystemObject> m_desVlt = new ArrayList<SystemObject>();
	
	/** Liste der Datenelemente vom Typ Systemdaten des Steuermoduls */
	private List<SystemObject> m_desSys = new ArrayList<SystemObject>();

	/** Liste der Abfragedatenelemente des Steuermoduls */	
	private List<SystemObject> m_desAbfrage = new ArrayList<SystemObject>();
	
	/** Hash-Map mit dem passenden Datenelement als Schlüssel */
	private HashMap<SystemObject, De> m_mapDes = new HashMap<SystemObject, De>();
	
	/** Liste der Instanzen der Klasse De */
	private List<De> m_listeDes = new ArrayList<De>();
	
	/** Liste mit den empfangenen Daten der Datenelemente */
	private Vector<ResultData> m_datenDeNeu = new Vector<ResultData>();
	private Vector<ResultData> m_datenDe = new Vector<ResultData>();
	  
	
	
	/** Konstruktor */
	public Steuermodul(ClientDavInterface connection, SystemObject sm) {
		// The connection must be a ClientDavConnection, or this cast throws ClassCastException.
		m_connection = (ClientDavConnection) connection;
		m_dataModel = m_connection.getDataModel();
		m_sm = sm;
				
		bestimmeDes();
		System.out.println("Steuermodul : " + m_sm.getPid());
		System.out.println("Anzahl DE LVE : " + m_desLve.size());
		System.out.println("Anzahl DE UFD : " + m_desUfd.size());
		System.out.println("Anzahl DE WZG : " + m_desWzg.size());
		System.out.println("Anzahl DE VLT : " + m_desVlt.size());
		System.out.println("Anzahl DE SYS : " + m_desSys.size());
				
		// The processing thread is started before the listeners and subscriptions are registered,
		// so a consumer already waits when the first data arrive.
		Thread _thread = new Thread(new DatenVerarbeitenThread());
		_thread.setName(this.getClass().getName() + " " + m_sm.getName());
		_thread.start();	
		
		listenerAnmelden();
		datenDeAnmelden();
	}
	
	
	/**
	 * Bestimmt die Konfigurationsdaten des Steurmoduls 
	 */
	private void bestimmeDes() {
		ConfigurationObject co = (ConfigurationObject) m_sm;
		if (co != null) {
			// Data elements are collected over two levels: the Eak set of the module, then the De
			// set of each Eak.
			List<SystemObject> _eak = co.getNonMutableSet("Eak").getElements();
			if (_eak != null) {
				for (int i = 0; i < _eak.size(); i++) {
					ConfigurationObject coEak = (ConfigurationObject) _eak.get(i);
					if (coEak != null) {
						List<SystemObject> _des = coEak.getNonMutableSet("De").getElements();
						if (_des != null) {
							for (int j = 0; j < _des.size(); j++) {
								// Datenelement De						
								SystemObject de = _des.get(j);
								// Typ des Datenelements 
								String objTyp = de.getType().getPid();	
								// Konfigurationsdaten des Datenelements								
								Data data = de.getConfigurationData(m_dataModel.getAttributeGroup("atg.de"));									
								if (data != null) {									
									// Datenelementkanal							
									int deKanal = data.getUnscaledValue("DEKanal").intValue();									
									// Datenelemente für Abfrage (deKanal == 255)
									// nicht in den Vector m_des schreiben								
									if (deKanal == 255) {										
										m_desAbfrage.add(de);
										
									} else {
										// An element reached through several Eak is listed and
										// gets its instance only once.
										if (m_des.contains(de)) {
											continue;
										}
										m_des.add(de);
										
										// An element of any other type is listed in m_des but gets
										// no instance.
										if (objTyp.equals("typ.deLve")) {
											// Instanz von LVE						
											DeLve deLve = new DeLve(m_connection, de.getPid());
											m_mapDes.put(de, deLve);
											m_listeDes.add(deLve);
											if (!m_desLve.contains(de)) {
												m_desLve.add(de);
											}
										}
										
										if (objTyp.equals("typ.deUfd")) {
											// Instanz von UFD						
											DeUfd deUfd = new DeUfd(m_connection, de.getPid());
											m_mapDes.put(de, deUfd);
											m_listeDes.add(deUfd);
											if (!m_desUfd.contains(de)) {
												m_desUfd.add(de);
											}
										}
																			
										if (objTyp.equals("typ.deWzg")) {
											// Instanz von WZG						
											DeWzg deWzg = new DeWzg(m_connection, de.getPid());
											m_mapDes.put(de, deWzg);
											m_listeDes.add(deWzg);
											if (!m_desWzg.contains(de)) {
												m_desWzg.add(de);
											}
										}
																			
										if (objTyp.equals("typ.deVlt")) {
											// Instanz von VLT						
											DeVlt deVlt = new DeVlt(m_connection, de.getPid());
											m_mapDes.put(de, deVlt);
											m_listeDes.add(deVlt);
											if (!m_desVlt.contains(de)) {
												m_desVlt.add(de);
											}
										}
																			
										if (objTyp.equals("typ.deSys")) {
											// Instanz von SYS						
											DeSys deSys = new DeSys(m_connection, de.getPid());
											m_mapDes.put(de, deSys);
											m_listeDes.add(deSys);
											if (!m_desSys.contains(de)) {
												m_desSys.add(de);
											}
										}
									}									
								}								
							}
						}
					}					
				}
			}
		}										
	}			
	
	/** Rückgabe der PID des Steurmoduls */
	public String getPid() {
		if (m_sm != null) {
			return m_sm.getPid();
		}
		return null;
	}

	
	/** Rückgabe des Objektes bzgMis-Steuermodul */
	public SystemObject getSm() {
		return m_sm;
	}

	/** Rückgabe der Liste mit den Datenelementen des  bzgMis-Steuermodul */ 	
	public List<SystemObject> getDes() {
		// Returns the internal list itself, unlike getListeDes, which returns a copy.
		return m_des;
	}
	
	/** Rückgabe der Liste mit den Instanzen der Klasse De */
	public List<De> getListeDes() {
		List<De> _liste = new ArrayList<De>();			
		_liste.addAll(m_listeDes);
		return _liste;
	}

	
	/** Anmelden der Listener */
	private void listenerAnmelden() {
		if (m_listeDes != null) {
			for (int i = 0; i < m_listeDes.size(); i++) {
				De de = m_listeDes.get(i);
				de.addListener(this);										
			}
		}
	}
	
		
	/** Anmelden der Daten für die Instanzen der Klasse De */
	public void datenDeAnmelden() {
		if (m_listeDes != null) {
			for (int i = 0; i < m_listeDes.size(); i++) {
				IDe de = m_listeDes.get(i);
				de.datenAnmelden();				
			}
		}
	}
	
	/**
	 * Es sind neue Daten empfangen worden. Die Daten werden in eine Liste geschrieben
	 * und ein Thread wird informiert welcher die Daten auwertet.
	 * @see simu.sba.interfaces.ISteuermodul#neueDaten(SystemObject, ResultData)
	 */
	public void neueDaten(SystemObject obj, ResultData resultData) {
		System.out.println("Steuermodul.neueDaten() " + obj + " " + resultData);
		
		synchronized (m_datenDeNeu) {
			boolean vorhanden = false;
			for (ResultData datenDe : m_datenDe) {
				if (datenDe.getObject().equals(obj)) {
					vorhanden = true;
				}
			}
			if (!vorhanden) {
				m_datenDe.add(resultData);
			}			
			m_datenDeNeu.add(resultData);
			// Wakes the processing thread that waits on the same monitor.
			m_datenDeNeu.notifyAll();			
		}
	}
	
	public void neueDaten(SystemObject obj, long zeitpunkt, int betriebsmeldung) {
	}
	

	/**
	 * Interner Thread zum Verarbeiten der Daten die vom Steuermodul empfangen werden.
	 * 
	 */
	private final class DatenVerarbeitenThread implements Runnable {
		/**
		 * Konstruktor
		 *
		 */
		public DatenVerarbeitenThread() {			
		}
		
		/**
		 * Run Methode des Threads
		 */
		public void run() {
			while (true) {	
				boolean flagDaten = false;									
				synchronized (m_datenDeNeu) {													
					if (m_datenDeNeu.size() < 1) {						
						try {
							// After waking, processing is attempted even if the queue is still
							// empty; datenVerarbeiten then returns at once. An interrupt leaves
							// the flag false and the loop waits again.
							m_datenDeNeu.wait();
							flagDaten = true;
						} catch (InterruptedException e) {
							m_debug.error(e + "");
						}							
					} else {
						flagDaten = true;
					}
				}										
				
				if (flagDaten) {				
					datenVerarbeiten();
				}
				try {
					// Records that arrive during this pause are handled together in the next pass.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}					
			}							
		}		
	}				
	
	/** Daten der Datenelemente verarbeiten */
	private void datenVerarbeiten() {		
		ResultData daten;
		while (true) {				
			daten = null;
			
			synchronized(m_datenDeNeu) {								
				if (m_datenDeNeu.size() > 0) {
					daten = m_datenDeNeu.remove(0);
				}
					
				// Evaluation runs while the queue monitor is held, so neueDaten blocks until the
				// current record is done.
				if (daten != null) {
					// Daten LVE auswerten
					pruefeDesDatenempfang(m_desLve, daten);																					
				} else {
					break;
				}
			}	
		}
	}
	
	/** Verarbeitet empfangene Daten eines LVE-Datenelements */
	private void pruefeDesDatenempfang(List<SystemObject> listeDes, ResultData resultData) {
		// Only records of the listed LVE elements are evaluated, so the cast below always matches.
		if (resultData != null && listeDes.contains(resultData.getObject())) {			
			SystemObject obj = resultData.getObject();
			DeLve deLve = (DeLve) m_mapDes.get(obj);					
			// Records without data change nothing.
			if (resultData.hasData()) {							
				if (resultData.getDataDescription().getAttributeGroup().equals(
						m_dataModel.getAttributeGroup(
								"atg.tlsLveNegativeQuittung"))) {
						deLve.setTlsLveNegativeQuittungCode(
								resultData.getData().getUnscaledValue("Code").intValue());	
				}
				
				if (resultData.getDataDescription().getAttributeGroup().equals(
						m_dataModel.getAttributeGroup(
								"atg.tlsLveErgebnisMeldungVersion10Bis23"))) {
					// A result message stores its data time and resets the negative
					// acknowledgement code to -1.
					deLve.setZeitpunktLetzterDatensatz(resultData.getDataTime());
					deLve.setTlsLveNegativeQuittungCode(-1);
					System.out.println(obj.getName() + " "+ new Date(resultData.getDataTime()) + " Langzeitdaten empfangen");										
				}				
			}
			
		}
	}		
}
