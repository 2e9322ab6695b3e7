package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Zyklische Bearbeitung: benachrichtigt die Listener zu jedem Zeitpunkt k * Zeitraster + Offset
 * (Uhr der Verbindung) nach den Parametern {@link ParaZeitraster} der Funktion. Bei einem
 * Zeitraster kleiner oder gleich 0 gibt es keine Benachrichtigung.
 */
public class ZyklischeBearbeitung implements Runnable {

	/** Verbindung zum Datenverteiler */
	private ClientDavConnection m_connection;

	/** Zeitraster und Offset der Funktion */
	private ParaZeitraster m_paraZeitraster;

	/** Zum Informieren der Listener */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	/** Monitor, an dem der Worker-Thread bis zum nächsten Zeitpunkt wartet */
	private Object m_mutex = new Object();

	/**
	 * Konstruktor: meldet die Parameter an und startet den Worker-Thread.
	 *
	 * @param connection Verbindung zum Datenverteiler
	 * @param anlage     Anlage
	 * @param funktion   Funktion
	 */
	public ZyklischeBearbeitung(ClientDavConnection connection, String anlage, String funktion) {
		m_connection = connection;
		m_paraZeitraster = new ParaZeitraster(connection, anlage, funktion);
		// Eine Änderung des Zeitrasters weckt den Worker, der den nächsten Zeitpunkt neu bestimmt.
		m_paraZeitraster.addPropertyChangeListener(evt -> {
			synchronized (m_mutex) {
				m_mutex.notifyAll();
			}
		});
		Thread worker = new Thread(this);
		worker.setName(getClass().getName());
		worker.start();
	}

	/**
	 * Worker-Thread: wartet bis zum nächsten Zeitpunkt des Rasters und benachrichtigt dann die
	 * Listener.
	 */
	public void run() {
		while (true) {
			boolean zeitpunktErreicht = false;
			synchronized (m_mutex) {
				long zeitraster = m_paraZeitraster.getZeitraster();
				long offset = m_paraZeitraster.getOffset();
				try {
					if (zeitraster <= 0) {
						m_mutex.wait();
					} else {
						long jetzt = m_connection.getTime();
						long naechsterZeitpunkt = Math.floorDiv(jetzt - offset, zeitraster) * zeitraster + zeitraster + offset;
						m_mutex.wait(naechsterZeitpunkt - jetzt);
						zeitpunktErreicht = m_connection.getTime() >= naechsterZeitpunkt;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (zeitpunktErreicht) {
				m_pcs.firePropertyChange("Zeitraster", null, null);
			}
		}
	}

	/**
	 * Property-Change-Listener registrieren
	 * @param listener Listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}
}
