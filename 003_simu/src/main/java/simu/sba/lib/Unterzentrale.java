package simu.sba.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

import simu.lib.Steuermodul;

/**
 * Simulierte Unterzentrale: erzeugt je Element ihrer Konfigurationsmenge "Steuermodul" ein
 * {@link Steuermodul}.
 */
public class Unterzentrale
{
	/** Steuermodule der Unterzentrale */
	private List<Steuermodul> m_steuermodule = new ArrayList<Steuermodul>();

	/**
	 * Konstruktor
	 *
	 * @param connection Verbindung zum Datenverteiler
	 * @param uz         Objekt der Unterzentrale
	 */
	public Unterzentrale(ClientDavConnection connection, SystemObject uz)
	{
		for(SystemObject sm : ((ConfigurationObject) uz).getNonMutableSet("Steuermodul").getElements())
		{
			m_steuermodule.add(new Steuermodul(connection, sm));
		}
	}
}
