package de.aldenor.ste.steuerungskern.regelklassen.aufhebungen;

import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;

/**
 * 
 * Hilfsklasse
 * 
 * System-Objekt und ein dazugehoeriger WVZInhalt.
 * 
 */
public class ObjektMitInhalt
{
	/**
	 * A mutable holder. equals and hashCode are not overridden, so two instances with the same
	 * object and content are not equal.
	 */
	private SystemObject m_systemObject;
	private WVZInhalt m_wvzInhalt;
	
	/**
	 * Standardkonstruktor
	 * @param obj
	 * @param inhalt
	 */
	public ObjektMitInhalt(SystemObject obj, WVZInhalt inhalt)
	{
		m_systemObject = obj;
		m_wvzInhalt = inhalt;
	}
	/**
	 * @return systemObject
	 */
	public SystemObject getSystemObject()
	{
		return m_systemObject;
	}
	/**
	 * @param systemObject
	 */
	public void setSystemObject(SystemObject systemObject)
	{
		m_systemObject = systemObject;
	}
	/**
	 * @return inhalt
	 */
	public WVZInhalt getWvzInhalt()
	{
		return m_wvzInhalt;
	}
	/**
	 * @param wvzInhalt
	 */
	public void setWvzInhalt(WVZInhalt wvzInhalt)
	{
		m_wvzInhalt = wvzInhalt;
	}
	
	
}
