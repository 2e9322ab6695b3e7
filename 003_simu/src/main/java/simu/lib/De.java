package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

import simu.sba.interfaces.IDe;
import simu.sba.interfaces.ISteuermodul;

/**
 * Datenelement (DE) eines Steuermoduls. Empfängt die TLS-Antworten des Datenelements, hält die
 * Zustände, die {@link IDe} abfragt, und gibt jeden Datensatz an seine Listener weiter.
 */
public abstract class De 
implements IDe, ClientReceiverInterface
{
	/** Verbindung zum Datenverteiler */
	protected ClientDavConnection m_connection;
	/** Referenz auf das Datenmodell */
	protected DataModel m_dataModel;
	/** Das Datenelement als Systemobjekt */
	protected SystemObject m_objekt;

	/** Listener, die neue Daten erhalten */
	private List<ISteuermodul> m_listener = new ArrayList<ISteuermodul>();

	/** Letzter Datensatz von atg.tlsGloDeFehler ohne Daten (keine Quelle) */
	private boolean m_keineQuelle;
	/** Wechsel von Daten auf keine Quelle bzw. keine Daten */
	private boolean m_wechselKeineQuelleKeineDaten;
	/** DE-Fehler gemeldet (DEFehlerStatus ungleich 0) */
	private boolean m_tlsGloDeFehler;

	/** Konstruktor */
	public De(ClientDavConnection connection, String pid) {
		m_connection = connection;
		m_dataModel = m_connection.getDataModel();
		m_objekt = m_dataModel.getObject(pid);
	}

	/** Fügt einen Listener hinzu, der jeden empfangenen Datensatz erhält. */
	public void addListener(ISteuermodul listener) {
		m_listener.add(listener);
	}

	/** Meldet den Empfang von atg.tlsGloDeFehler an. */
	public void datenAnmelden() {
		empfaengerAnmelden("atg.tlsGloDeFehler");
	}

	/** Meldet den Empfang der Attributgruppe unter asp.tlsAntwort an. */
	protected void empfaengerAnmelden(String atg) {
		DataDescription dd = new DataDescription(m_dataModel.getAttributeGroup(atg), m_dataModel.getAspect("asp.tlsAntwort"));
		m_connection.subscribeReceiver(this, m_objekt, dd, ReceiveOptions.normal(), ReceiverRole.receiver());
	}

	/**
	 * Aktualisiert die Zustände und gibt jeden Datensatz an die Listener weiter.
	 * @see ClientReceiverInterface#update(ResultData[])
	 */
	public void update(ResultData[] results) {
		for (ResultData resultData : results) {
			if (resultData.getDataDescription().getAttributeGroup().equals(m_dataModel.getAttributeGroup("atg.tlsGloDeFehler"))) {
				m_wechselKeineQuelleKeineDaten = !resultData.hasData() && !m_keineQuelle;
				m_keineQuelle = !resultData.hasData();
				m_tlsGloDeFehler = resultData.hasData() && resultData.getData().getUnscaledValue("DEFehlerStatus").intValue() != 0;
			}
			for (ISteuermodul listener : m_listener) {
				listener.neueDaten(resultData.getObject(), resultData);
			}
		}
	}

	public boolean isWechselKeineQuelleKeineDaten() {
		return m_wechselKeineQuelleKeineDaten;
	}

	public boolean isNegativeQuittungVorhanden() {
		return false;
	}

	public boolean isTlsGloDeFehlerVorhanden() {
		return m_tlsGloDeFehler;
	}

	public boolean isKeineQuelle() {
		return m_keineQuelle;
	}

	public String getPid() {
		return m_objekt.getPid();
	}
}
