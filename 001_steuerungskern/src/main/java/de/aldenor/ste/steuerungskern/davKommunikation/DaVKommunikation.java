package de.aldenor.ste.steuerungskern.davKommunikation;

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
import de.aldenor.dav.daf.main.config.ConfigurationObjectType;
import de.aldenor.dav.daf.main.config.DynamicObjectType;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.dav.daf.main.config.SystemObjectType;
import de.aldenor.sys.funclib.debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Abstrakte Basisklasse für die Kommunikationsklassen eines SBA. Es werden
 * folgende Methoden bereitgestellt: - anmeldeLeseDaV() - für die Anmeldung als
 * Empfänger von Daten - anmeldeSendeDaV() - für die Anmeldung als Sender von
 * Daten - sendResultData() - für das Verschicken von Daten über den DaV -
 * abmeldeLeseDaV() - für die Abmeldung als Empfänger von Daten -
 * leseDatenDirektVonDaV() - für das direkte Anfordern von Daten vom Dav -
 * abstrakte Methode auswerteAttributgruppen() - für die Auswertung der
 * empfangenen Daten. Diese Klasse implementiert die Interface
 * ClientReceiverInterface, Runnable, ClientSenderInterface
 */
public abstract class DaVKommunikation implements ClientReceiverInterface,
		Runnable, ClientSenderInterface {
	/** Systemdebugger */
	private final static Debug m_debug = Debug.getLogger();

	/** SDRC Verbindung */
	protected ClientDavConnection m_connection;

	/** Vector für Eingangsdaten */
	private Vector<ResultData> m_resultInput = new Vector<ResultData>();

	/**
	 * Konstruktor mit aktiver Verbindung zum Datenverteiler
	 * 
	 * @param connection
	 *            Verbindung
	 */
	public DaVKommunikation(final ClientDavConnection connection) {
		// Only stores the connection. No subscriptions exist until one of the anmelde methods is
		// called, and received data is processed only once run() is running in its own thread.
		super();
		m_connection = connection;
	}

	/**
	 * Meldet sich beim DaV an, um Daten mit einem bestimmten Aspekt als
	 * Empfänger zu bekommen
	 * 
	 * 
	 * @param objectPid
	 *            Objekt, dessen Daten angemeldet werden sollen (PID)
	 * @param attributeGroupPid
	 *            Attributgruppe, deren Daten angemeldet werden sollen (PID)
	 * @param aspectPid
	 *            Aspekt, unter dem die Daten angemeldet werden sollen (PID)
	 * @param receiverRole
	 *            Rolle des Empfängers
	 * 
	 */
	public void anmeldeLeseDaV(String objectPid, final String attributeGroupPid,
			final String aspectPid, final ReceiverRole receiverRole) {
		String m = "Anmelden am DaV (Lesen): " + objectPid + " "
				+ attributeGroupPid + "  " + aspectPid;
		m_debug.fine(m);
		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(
				attributeGroupPid);
		Aspect asp = con.getDataModel().getAspect(aspectPid);
		DataDescription dd = new DataDescription(atg, asp);
		SystemObject dataModelObject = con.getDataModel().getObject(objectPid);
		// The receiver is this object. Incoming data therefore arrives in update() and is queued,
		// and it is evaluated only by the thread executing run().
		con.subscribeReceiver(this, dataModelObject, dd, ReceiveOptions
				.normal(), receiverRole);
	}

	/**
	 * Meldet sich beim DaV an, um Daten mit einem bestimmten Aspekt als
	 * Empfänger zu bekommen. Vorher wird eine aktuelle Version der Daten
	 * direkt vom Dav abgefragt
	 * 
	 * @param objectPid
	 *            Objekt, dessen Daten angemeldet werden sollen (PID)
	 * @param attributeGroupPid
	 *            Attributgruppe, deren Daten angemeldet werden sollen (PID)
	 * @param aspectPid
	 *            Aspekt, unter dem die Daten angemeldet werden sollen (PID)
	 * @param receiverRole
	 *            Rolle des Empfängers
	 * 
	 */
	public void leseDatenDirektUndBeiUpdate(String objectPid,
			final String attributeGroupPid, final String aspectPid, final ReceiverRole receiverRole) {
		// Daten einmal direkt beim DaV anfragen
		leseDatenDirektVonDaV(objectPid, attributeGroupPid, aspectPid);

		// Auf Updates anmelden
		String m = "Anmelden am DaV (Lesen direkt + Update): " + objectPid + " "
				+ attributeGroupPid + "  " + aspectPid;
		m_debug.fine(m);
		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(
				attributeGroupPid);
		Aspect asp = con.getDataModel().getAspect(aspectPid);
		DataDescription dd = new DataDescription(atg, asp);
		SystemObject dataModelObject = con.getDataModel().getObject(objectPid);
		// The direct read above is evaluated right away in the calling thread. Values arriving
		// through this subscription are evaluated later by the run() thread, so
		// auswerteAttributgruppen can be called from both threads.
		con.subscribeReceiver(this, dataModelObject, dd, ReceiveOptions
				.normal(), receiverRole);
	}

	/**
	 * Meldet sich beim DaV ab
	 * 
	 * @param objekt
	 *            Objekt, für das die Anmeldung aufgehoben wird (PID)
	 * @param attributgruppe
	 *            Attributgruppe, für die die Anmeldung aufgehoben wird (PID)
	 * @param aspekt
	 *            Aspekt, für den die Anmeldung aufgehoben wird (PID)
	 */
	public void abmeldeLeseDaV(final String objekt, final String attributgruppe, final String aspekt) {
		String m = "Abmelden am DaV (Lesen): " + objekt + " " + attributgruppe
				+ "  " + aspekt;
		m_debug.fine(m);
		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(attributgruppe);
		Aspect asp = con.getDataModel().getAspect(aspekt);
		DataDescription dd = new DataDescription(atg, asp);
		SystemObject dataModelObject = con.getDataModel().getObject(objekt);
		// Unsubscribing only matches a subscription made with the same object, attribute group and
		// aspect. The three PIDs must therefore be the ones used when subscribing.
		con.unsubscribeReceiver(this, dataModelObject, dd);
	}

	/**
	 * Meldet sich beim DaV an, um Daten für einen bestimmten Aspekt zu schreiben
	 * 
	 * @param objekt
	 *            an den die Attributgruppe gekoppelt ist (PID)
	 * @param attributgruppe
	 *            Attributgruppe, deren Daten geschrieben werden (PID)
	 * @param aspekt
	 *            Aspekt, für den die Anmeldung gültig sein soll (PID)
	 * @param senderRole
	 *            Rolle des Senders      
	 * @return DataDescription Zurückgegeben wird die erzeugte Datenbeschreibung
	 */
	public DataDescription anmeldeSendeDaV(String objekt, String attributgruppe, String aspekt, SenderRole senderRole) {
		
		m_debug.fine(
				"Anmelden am DaV (Senden): " 
				+ objekt + " "
				+ attributgruppe + "  " 
				+ aspekt + " "
				+ senderRole.toString());
		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(attributgruppe);
		Aspect asp = con.getDataModel().getAspect(aspekt);
		DataDescription dd = new DataDescription(atg, asp);
		
		SystemObject dataModelObject = con.getDataModel().getObject(objekt);
		
		try {
			// If a sender subscription already exists for this data, the exception is only
			// printed. The description is returned either way, so callers get it even when this
			// subscription did not succeed.
			con.subscribeSender(this, dataModelObject, dd, senderRole);
		} catch (OneSubscriptionPerSendData e) {
			e.printStackTrace();
		}
		
		return dd;
		
	}
	
	/**
	 * Meldet sich beim DaV an, um Daten für einen bestimmten Aspekt zu schreiben
	 * 
	 * @param objekt
	 *            an den die Attributgruppe gekoppelt ist (Id)
	 * @param attributgruppe
	 *            Attributgruppe, deren Daten geschrieben werden (PID)
	 * @param aspekt
	 *            Aspekt, für den die Anmeldung gültig sein soll (PID)
	 * @param senderRole
	 *            Rolle des Senders      
	 * @return DataDescription Zurückgegeben wird die erzeugte Datenbeschreibung
	 */
	public DataDescription anmeldeSendeDaV(long objekt, String attributgruppe, String aspekt, SenderRole senderRole) {
		
		m_debug.fine(
				"Anmelden am DaV (Senden): " 
				+ objekt + " "
				+ attributgruppe + "  " 
				+ aspekt + " "
				+ senderRole.toString());
		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(attributgruppe);
		Aspect asp = con.getDataModel().getAspect(aspekt);
		DataDescription dataDescription = new DataDescription(atg, asp);
		
		// Here the object is looked up by its numeric id rather than by PID.
		SystemObject dataModelObject = con.getDataModel().getObject(objekt);
		
		try {
			con.subscribeSender(this, dataModelObject, dataDescription, senderRole);
		} catch (OneSubscriptionPerSendData e) {
			e.printStackTrace();
		}
		
		return dataDescription;
		
	}
	
	/**
	 * Sendet ein ResultData-Objekt an den Datenverteiler
	 * 
	 * @param resultData
	 *            die zu versendenden Daten
	 * @param aspekt
	 *            Aspekt, für den die Anmeldung gültig sein soll (PID)
	 * @param senderRole
	 *            Rolle des Senders      
	 */
	public void sendResultData(ResultData resultData, String aspekt, SenderRole senderRole) {
		// Only the object and attribute group are taken from resultData. The aspect comes from the
		// parameter, and sendData stamps the data with the current time instead of the original
		// one.
		AttributeGroup attributeGroup = resultData.getDataDescription().getAttributeGroup();
		SystemObject object = resultData.getObject();
		this.sendData(resultData.getData(), object.getPid(), attributeGroup.getPid(), aspekt, senderRole);
	}

	/**
	 * Sendet ein Data-Objekt an den Datenverteiler.
	 * 
	 * @param data
	 *            zu sendende Daten
	 * @param objekt
	 *            an den die Daten gesendet werden, als PID
	 * @param attributgruppe
	 *            Attributgruppe, deren Daten geschrieben werden (PID)
	 * @param aspekt
	 *            Aspekt unter dem die Daten gesendet werden (PID)
	 * @param senderRole
	 *            Sender, der das Senden durchführt
	 */
	public void sendData(Data data, String objekt, String attributgruppe, String aspekt, SenderRole senderRole) {
		// Null data is ignored silently, and no sender subscription is made.
		if (data == null)
			return;

		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(attributgruppe);

		// Aspekt erzeugen
		Aspect asp = con.getDataModel().getAspect(aspekt);
		// An unknown aspect is logged and nothing is sent.
		if (asp == null) {
			m_debug.error("Fehler beim Aspekt zum Versenden: " + aspekt, getClass());
			return;
		}

		DataDescription dd = new DataDescription(atg, asp);

		// Zielobjekt
		SystemObject dataModelObject = con.getDataModel().getObject(objekt);

		// The timestamp is the current wall-clock time in milliseconds at the moment of sending.
		ResultData resultData = new ResultData(dataModelObject, dd,
				new java.util.Date().getTime(), data);

		try {
			// The first attempt sends without checking for a subscription. A missing subscription
			// is made only when the send fails, and the data is then sent once more.
			con.sendData(resultData);
		} catch (DataNotSubscribedException e) {
			this.anmeldeSendeDaV(dataModelObject.getPid(), atg.getPid(), asp
					.getPid(), senderRole);
			// The second attempt is the last one. A further failure is only printed, and the data
			// is not queued again.
			try {
				con.sendData(resultData);
			} catch (DataNotSubscribedException ex) {
				ex.printStackTrace();
				System.out.println(ex.toString());
			} catch (SendSubscriptionNotConfirmed ex) {
				ex.printStackTrace();
				System.out.println(ex.toString());
			}
		} catch (SendSubscriptionNotConfirmed ex) {
			ex.printStackTrace();
			System.out.println(ex.toString());
		}
	}
	
	/**
	 * Erfragt die Daten beim DaV. Im Gegensatz zum Anmelden
	 * als Empfänger für bestimmte Daten werden diese Daten
	 * aktiv und nur einmal erfragt.
	 * 
	 * 
	 * @param objekt
	 *            Objekt, dessen Daten erfragt werden (PID)
	 * @param attributgruppe
	 *            Attributgruppe, deren Daten erfragt werden (PID)
	 * @param aspekt
	 *            Aspekt, unter dem die Daten erfragt werden (PID)
	 */
	public void leseDatenDirektVonDaV(String objekt, String attributgruppe, String aspekt) {
		ClientDavInterface con = m_connection;
		AttributeGroup atg = con.getDataModel().getAttributeGroup(attributgruppe);
		Aspect asp = con.getDataModel().getAspect(aspekt);
		DataDescription dd = new DataDescription(atg, asp);
		SystemObject dataModelObject = con.getDataModel().getObject(objekt);

		try {
			// The result is evaluated synchronously as a one-element array, bypassing the queue
			// used by update(). Any exception, including one thrown by auswerteAttributgruppen, is
			// printed and not passed on.
			ResultData resultData = con.getData(dataModelObject, dd, 1000);
			auswerteAttributgruppen(new ResultData[] { resultData });
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Methode, über die empfangene akuelle Daten übergeben werden.
	 */
	public void update(ResultData[] results) {
		// Called by the data distributor library. It only enqueues, so the library's thread is not
		// held up while data is being evaluated.
		try {
			for (int i = 0; i < results.length; i++) {
				ResultData resultData = results[i];
				// Daten für verarbeiten() merken
				synchronized (m_resultInput) {
					m_resultInput.add(resultData);
					// Wakes the run() thread waiting on the same queue object.
					m_resultInput.notifyAll();
				}
			}
		} catch (Exception ex) {
			m_debug.error("" + ex);
		}
	}

	/**
	 * Warten auf Daten und Aufruf der Verarbeitungsmethode verarbeiten (dann,
	 * wenn Daten da sind)
	 * 
	 */
	public void run() {
		// Runs forever and must be started in its own thread. Checking the size and waiting happen
		// under the same lock, so data added before wait() is not missed.
		while (true) {
			boolean dataIsThere = false;
			synchronized (m_resultInput) {
				if (m_resultInput.size() < 1) {
					try {
						m_resultInput.wait();
						dataIsThere = true;
					} catch (InterruptedException ie) {
						m_debug.error("" + ie);
					}
				} else {
					dataIsThere = true;
				}
			}
			if (dataIsThere) {
				// Called outside the lock, so update() can keep adding data during evaluation.
				// After a wakeup with an empty queue, verarbeiten() just returns.
				verarbeiten();
			}
		}
	}

	/**
	 * Wertet empfangene Daten aus. Solange noch Daten anstehen, werden diese
	 * abgearbeitet
	 */
	public void verarbeiten() {
		// Drains the queue in batches. Each pass takes everything queued so far, in arrival order,
		// and evaluates it outside the lock. Example: with 3 results queued, the first pass gets
		// an array of 3; if 2 more arrive meanwhile, the next pass gets an array of 2. The method
		// ends when a pass finds the queue empty.
		boolean fertig = false;
		ResultData abholVector[] = null;
		while (!fertig) {
			// hier: Daten auslesen
			int count = 0;
			synchronized (m_resultInput) {
				count = m_resultInput.size();
				if (count > 0) {
					abholVector = new ResultData[count];
					for (int i = 0; i < count; i++) {
						// remove(0) keeps first-in, first-out order within the batch.
						abholVector[i] = m_resultInput.remove(0);
					}
				}
			}
			if (count == 0)
				fertig = true;
			else {
				try {
					// A failing batch is printed and skipped rather than retried, so later data is
					// still processed.
					auswerteAttributgruppen(abholVector);
				} catch (Exception ee) {
					System.err.println("***** Abgefangen: *****");
					ee.printStackTrace();
				}
			}
		}
	}

	/**
	 * Nimmt eine Datenverarbeitung entsprechend des Datentyps vor.
	 * (wird beim Empfang von Daten vom Datenverteiler ausgef. )
	 * 
	 * @param resultate
	 *            Die gelesenen Datenobjekte
	 */
	public abstract void auswerteAttributgruppen(ResultData[] resultate); 

	/**
	 * Bestimmt das konfigurationsObjekt zu einem SystemObject
	 * 
	 * @param connection
	 *            Verbindung zum DaV
	 * @param dynObject
	 *            Objekt, dessen PID zur Suche des ConfigurationObject
	 *            verwendet wird
	 * @return ConfigurationObject zum Objekt
	 */
	public static ConfigurationObject bestimmeKonfigurationsObjekt(
			ClientDavConnection connection, SystemObject dynObject) {
		// With no connection the result is null. The lookup uses the PID of dynObject.
		if (connection == null) {
			return null;
		}
		String pid = dynObject.getPid();
		// The cast throws ClassCastException if the object with this PID is not a
		// ConfigurationObject.
		return (ConfigurationObject) connection.getDataModel().getObject(pid);

	}

	/**
	 * Bestimmt das konfigurationsObjekt zu einer PID
	 * 
	 * @param connection
	 *            Verbindung zum DaV
	 * @param pid
	 *            PID des Objektes, fuer das das ConfigurationObject gesucht wird
	 * @return ConfigurationObject zur PID
	 */
	public static ConfigurationObject bestimmeKonfigurationsObjekt(
			ClientDavConnection connection, String pid) {
		if (connection == null) {
			return null;
		}
		return (ConfigurationObject) connection.getDataModel().getObject(pid);

	}

	/**
	 * Bestimmt SystemObjekte eines bestimmten Typs
	 * 
	 * @param typePid
	 *            : PID des Types der SystemObjekte
	 * @return Liste mit allen SystemObjekten vom bestimmten Typ
	 */
	public List<SystemObject> bestimmeObjekte(String typePid) {
		List<SystemObject> objects = new ArrayList<SystemObject>();

		SystemObjectType type = 
			m_connection.getDataModel().getType(typePid);
		// An unknown type PID gives an empty list, never null.
		if (type == null) {
			return objects;
		}
		
		SystemObjectType type2 = null;
		// The cast follows isConfigurating(), so it always matches the kind of type actually
		// returned.
		if (type.isConfigurating()) {
			type2 = (ConfigurationObjectType) type;
		} else {
			type2 = (DynamicObjectType) type;
		}
		
		// alle Objekte sammeln
		for (Iterator<SystemObject> iterator = type2.getElements().iterator(); iterator
				.hasNext();) {
			SystemObject obj = iterator.next();
			objects.add(obj);
		}
		return objects;

	}

	/**
	 * @return Returns the connection.
	 */
	public ClientDavConnection getConnection() {
		return m_connection;
	}

	/**
	 * @param connection
	 *            The connection to set.
	 */
	public void setConnection(ClientDavConnection connection) {
		// This only replaces the reference. Subscriptions made through the previous connection are
		// not moved by this method.
		m_connection = connection;
	}


	/**
	 * Sendet ein Data-Objekt an den Datenverteiler.
	 * 
	 * @param data
	 *            zu sendende Daten
	 * @param objekt
	 *            an den die Daten gesendet werden, als long
	 * @param attributgruppe
	 *            Attributgruppe, deren Daten geschrieben werden (Pid)
	 * @param aspekt
	 *            Aspekt unter dem die Daten gesendet werden (Pid)
	 * @param senderRole
	 *            Rolle des Senders   
	 */
	public void sendData(Data data, long objekt, String attributgruppe, String aspekt, SenderRole senderRole) {
		if (data == null)
			return;

		ClientDavInterface con = m_connection;
		
		// Attributgruppe haben
		AttributeGroup atg = con.getDataModel().getAttributeGroup(attributgruppe);

		// Aspekt erzeugen
		Aspect asp = con.getDataModel().getAspect(aspekt);
		DataDescription dd = new DataDescription(atg, asp);

		// Zielobjekt
		SystemObject dataModelObject = con.getDataModel().getObject(objekt);

		ResultData resultData = new ResultData(dataModelObject, dd,
				new java.util.Date().getTime(), data);

		try {
			con.sendData(resultData);
		} catch (DataNotSubscribedException e) {
			// Unlike the PID variant, the subscription here uses the numeric id passed in.
			this.anmeldeSendeDaV(objekt, atg.getPid(), asp
					.getPid(), senderRole);
			try {
				con.sendData(resultData);
			} catch (DataNotSubscribedException ex) {
				ex.printStackTrace();
				System.out.println(ex.toString());
			} catch (SendSubscriptionNotConfirmed ex) {
				ex.printStackTrace();
				System.out.println(ex.toString());
			}
		} catch (SendSubscriptionNotConfirmed ex) {
			ex.printStackTrace();
			System.out.println(ex.toString());
		}
	}
	
	
	
	/**
	 * leere Implementierung der entsprechenden Methode
	 * aus dem ClientSenderInterface. Wird in diesem Fall also nicht benötigt.
	 */
    public void dataRequest(SystemObject object, DataDescription dataDescription, byte state) {
        // leer, wird nicht genutzt
    	
    }

    /**
     * Sendesteuerung wird nicht unterstützt.
     */
    public boolean isRequestSupported(SystemObject object, DataDescription dataDescription) {
        // Returning false means this sender takes no part in send control, which is why
        // dataRequest can stay empty.
        return false;
    }
}
