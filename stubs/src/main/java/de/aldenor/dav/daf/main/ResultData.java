// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.SystemObject;

/** Ein Datensatz: Objekt, Datenbeschreibung, Datenzeit und Daten (null = ohne Daten). */
public class ResultData {

	private final SystemObject m_objekt;
	private final DataDescription m_dd;
	private final long m_zeit;
	private final Data m_daten;

	public ResultData(SystemObject objekt, DataDescription dd, long zeit, Data daten) {
		m_objekt = objekt;
		m_dd = dd;
		m_zeit = zeit;
		m_daten = daten;
	}

	public SystemObject getObject() {
		return m_objekt;
	}

	public DataDescription getDataDescription() {
		return m_dd;
	}

	public long getDataTime() {
		return m_zeit;
	}

	public Data getData() {
		return m_daten;
	}

	public boolean hasData() {
		return m_daten != null;
	}

	@Override
	public String toString() {
		return (m_objekt == null ? null : m_objekt.getPid()) + " " + m_dd + " " + m_zeit + " " + m_daten;
	}
}
