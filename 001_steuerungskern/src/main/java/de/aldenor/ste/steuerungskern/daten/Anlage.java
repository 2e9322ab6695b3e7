package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.ConfigurationObject;

/**
 * Diese Klasse ist für die Verwaltung der Anlagenobjekte zuständig.
 */
public class Anlage extends ObjektMitMassnahmenanforderung{

	/** Anlage Objekt */
	private ConfigurationObject m_anlage;

	/**
	 * Konstruktor
	 * @param connection
	 * @param anlage
	 */
	public Anlage(ClientDavConnection connection, ConfigurationObject anlage){
		super(connection);
		// Hands this instance to the base class as its object, right after the base is built with
		// the connection.
		super.setObjekt(this);
		m_anlage = anlage;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * @return the m_anlage
	 */
	public ConfigurationObject getAnlage() {
		return m_anlage;
	}

	/**
	 * @param anlage the m_anlage to set
	 */
	public void setAnlage(ConfigurationObject anlage) {
		m_anlage = anlage;
	}

	public String getPid(){
		if(getAnlage()!=null){
			return getAnlage().getPid();
		}else{
			// Returns the text "null" instead of null, so the PID can be logged or concatenated
			// without a check.
			return "null";
		}
	}

}
