package simu.sba.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.ClientSenderInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.sys.funclib.debug.Debug;

/**
 * Simulierte Anzeige: empfängt die Anweisungen (atg.anzeigeEigenschaftSoll, asp.anweisung) und
 * publiziert den Istzustand (atg.anzeigeEigenschaftIst, asp.aqZustand).
 */
public class Anzeige implements ClientReceiverInterface, ClientSenderInterface
{
	private static Debug m_debug = Debug.getLogger();

	protected ClientDavConnection m_connection;
	private SystemObject m_objekt;
	private DataDescription m_ddIst;
	/** Istzustand der Anzeige */
	private AnzeigeEigenschaftIst m_ist = new AnzeigeEigenschaftIst();

	/**
	 * Konstruktor
	 *
	 * @param connection Verbindung zum Datenverteiler
	 * @param pid        Pid der Anzeige
	 */
	public Anzeige(ClientDavConnection connection, String pid)
	{
		this(connection, pid, "atg.anzeigeEigenschaftSoll", "atg.anzeigeEigenschaftIst");
	}

	/**
	 * Meldet sich als Senke der Anweisungen (asp.anweisung) und als Quelle des Istzustands
	 * (asp.aqZustand) an.
	 *
	 * @param connection Verbindung zum Datenverteiler
	 * @param pid        Pid des Objekts
	 * @param atgSoll    Attributgruppe der Anweisungen
	 * @param atgIst     Attributgruppe des Istzustands
	 */
	protected Anzeige(ClientDavConnection connection, String pid, String atgSoll, String atgIst)
	{
		m_connection = connection;
		DataModel dm = connection.getDataModel();
		m_objekt = dm.getObject(pid);
		m_ddIst = new DataDescription(dm.getAttributeGroup(atgIst), dm.getAspect("asp.aqZustand"));
		try
		{
			connection.subscribeSender(this, m_objekt, m_ddIst, SenderRole.source());
		}
		catch(Exception e)
		{
			m_debug.error("Anmeldung als Quelle fehlgeschlagen " + pid + " " + e);
		}
		connection.subscribeReceiver(this, m_objekt, new DataDescription(dm.getAttributeGroup(atgSoll), dm.getAspect("asp.anweisung")),
				ReceiveOptions.normal(), ReceiverRole.drain());
	}

	/**
	 * Übernimmt jede Anweisung in den Istzustand und publiziert ihn.
	 */
	public void update(ResultData[] results)
	{
		for(ResultData resultData : results)
		{
			Data data = erzeugeIst(resultData);
			if(data != null)
			{
				try
				{
					m_connection.sendData(new ResultData(m_objekt, m_ddIst, m_connection.getTime(), data));
				}
				catch(Exception e)
				{
					m_debug.error("Istzustand nicht gesendet " + m_objekt + " " + e);
				}
			}
		}
	}

	/**
	 * Übernimmt eine Anweisung in den Istzustand.
	 *
	 * @param anweisung empfangene Anweisung
	 * @return Datensatz des Istzustands oder null, falls nichts zu senden ist
	 */
	protected Data erzeugeIst(ResultData anweisung)
	{
		m_ist.setData(anweisung);
		return m_ist.erzeugeDatensatz(m_connection);
	}

	public void dataRequest(SystemObject object, DataDescription dataDescription, byte state)
	{
	}

	public boolean isRequestSupported(SystemObject object, DataDescription dataDescription)
	{
		return false;
	}
}
