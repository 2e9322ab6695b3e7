package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.DynamicObject;

/**
 * Objekt, zu dem Maßnahmenanforderungen gehören: eine Anlage oder die Ursacheneinheit einer
 * Anforderung.
 */
public class ObjektMitMassnahmenanforderung {

	/** Verbindung zum Datenverteiler */
	protected ClientDavConnection m_connection;

	/** Objekt, für das diese Instanz steht */
	private ObjektMitMassnahmenanforderung m_objekt;

	/** Ursacheneinheit (dynamisches Objekt) */
	private DynamicObject m_ursachenEinheit;

	/**
	 * Konstruktor
	 * @param connection Verbindung zum Datenverteiler
	 */
	public ObjektMitMassnahmenanforderung(ClientDavConnection connection) {
		m_connection = connection;
		m_objekt = this;
	}

	/**
	 * Konstruktor für die Ursacheneinheit einer Anforderung
	 * @param connection Verbindung zum Datenverteiler
	 * @param ursachenEinheit Ursacheneinheit
	 */
	public ObjektMitMassnahmenanforderung(ClientDavConnection connection, DynamicObject ursachenEinheit) {
		this(connection);
		m_ursachenEinheit = ursachenEinheit;
	}

	/**
	 * @param objekt Objekt, für das diese Instanz steht
	 */
	public void setObjekt(ObjektMitMassnahmenanforderung objekt) {
		m_objekt = objekt;
	}

	/**
	 * Gibt die Verweise dieses Objekts frei.
	 */
	public void dispose() {
		m_objekt = null;
		m_ursachenEinheit = null;
	}

	/**
	 * @return Ursacheneinheit, <code>null</code> wenn keine gesetzt ist
	 */
	public DynamicObject getUrsachenEinheit() {
		return m_ursachenEinheit;
	}

	/**
	 * @return Pid der Ursacheneinheit, "null" wenn keine gesetzt ist
	 */
	public String getPid() {
		return m_ursachenEinheit != null ? m_ursachenEinheit.getPid() : "null";
	}

	@Override
	public String toString() {
		return m_objekt == this ? getPid() : String.valueOf(m_objekt);
	}
}
