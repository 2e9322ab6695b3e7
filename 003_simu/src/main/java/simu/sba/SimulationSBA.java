/*
 * Simulates an SBA subsystem as a data-distributor application. The runner passes arguments to
 * parseArguments, which only sets up the shared logger, and then calls initialize with the
 * connection. initialize keeps the connection and data model in static fields and uses
 * objektListeErstellen to collect every object of the types typ.uz, typ.anzeigeQuerschnitt and
 * typ.anzeige from all configuration areas. It then builds one simulation object per collected
 * object: Unterzentrale entries are keyed by the SystemObject, and the other two kinds by pid.
 * objektListeErstellen logs through m_debug, so parseArguments must run before initialize.
 */
package simu.sba;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.dav.daf.main.config.SystemObjectType;
import de.aldenor.sys.funclib.application.StandardApplication;
import de.aldenor.sys.funclib.application.StandardApplicationRunner;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;
import de.aldenor.sys.funclib.debug.Debug;
import de.aldenor.sys.funclib.operatingMessage.MessageSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import simu.sba.lib.Anzeige;
import simu.sba.lib.AnzeigenQuerschnitt;
import simu.sba.lib.Unterzentrale;

/**
 * Simulation der SBA-Subsystems
 */

public class SimulationSBA implements StandardApplication
{
	/**
	 * Set in parseArguments; objektListeErstellen logs through it, so calling that method before
	 * parseArguments would dereference null.
	 */
	private static Debug m_debug;
	private static ClientDavConnection m_connection;
	private static DataModel m_dataModel;

	/**
	 * Filled by objektListeErstellen in initialize; it never holds the same object twice.
	 */
	private List<SystemObject> m_objekteUz = new ArrayList<SystemObject>();
	/**
	 * Static, so all instances share these maps; initialize adds to them without clearing, and a
	 * repeated run replaces entries that have the same key.
	 */
	private static HashMap<SystemObject, Unterzentrale> m_mapUnterzentralen = new HashMap<SystemObject, Unterzentrale>();

	private List<SystemObject> m_objekteAnzeige = new ArrayList<SystemObject>();
	private static HashMap<String, Anzeige> m_mapAnzeigen = new HashMap<String, Anzeige>();

	private List<SystemObject> m_objekteAnzeigeQuerschnitt = new ArrayList<SystemObject>();
	private static HashMap<String, AnzeigenQuerschnitt> m_mapAnzeigenQuerschnitt = new HashMap<String, AnzeigenQuerschnitt>();

	public void parseArguments(ArgumentList argumentList) throws Exception
	{
		m_debug = Debug.getLogger();
		m_debug.fine("argumentList = " + argumentList);
		// The returned leftover arguments are not used.
		argumentList.fetchUnusedArguments();
	}

	public void initialize(ClientDavInterface connection) throws Exception
	{
		m_connection = (ClientDavConnection) connection;
		m_dataModel = m_connection.getDataModel();
		MessageSender.getInstance().setApplicationLabel("SimulationZsWzg");

		// An empty argument makes objektListeErstellen search every configuration area. A missing
		// type throws ConfigurationException and aborts initialize. Because all three lists are
		// built before any simulation object is created, a failure on a later type leaves all maps
		// empty.
		objektListeErstellen(m_dataModel, "typ.uz", "", m_objekteUz);
		objektListeErstellen(m_dataModel, "typ.anzeigeQuerschnitt", "", m_objekteAnzeigeQuerschnitt);
		objektListeErstellen(m_dataModel, "typ.anzeige", "", m_objekteAnzeige);

		if(m_objekteUz != null)
		{
			for(int i = 0; i < m_objekteUz.size(); i++)
			{
				SystemObject obj = m_objekteUz.get(i);
				if(obj != null)
				{
					Unterzentrale uz = new Unterzentrale(m_connection, obj);
					m_mapUnterzentralen.put(obj, uz);
				}
			}
		}

		if(m_objekteAnzeigeQuerschnitt != null)
		{
			for(int i = 0; i < m_objekteAnzeigeQuerschnitt.size(); i++)
			{
				SystemObject anzeigeQuerschnitt = m_objekteAnzeigeQuerschnitt.get(i);
				// Keyed by pid; since the list holds each object once, one AnzeigenQuerschnitt is
				// built per pid.
				m_mapAnzeigenQuerschnitt.put(anzeigeQuerschnitt.getPid(), new AnzeigenQuerschnitt(m_connection, anzeigeQuerschnitt.getPid()));
			}
		}

		for(SystemObject anzeige : m_objekteAnzeige)
		{
			m_mapAnzeigen.put(anzeige.getPid(), new Anzeige(m_connection, anzeige.getPid()));
		}

	}

	/**
	 * Hauptfunktion
	 *
	 * @param args Kommandozeilenargumente
	 */
	public static void main(String[] args)
	{
		// The runner owns the connection setup and calls parseArguments and then initialize on
		// this instance.
		StandardApplicationRunner.run(new SimulationSBA(), args);
	}

	/**
	 * Diese Methode füllt die Liste mit allen Systemobjekten des gesuchten Typs, die entweder direkt in der Liste der übergebenen Argumente stehen
	 * oder indirekt über die Konfigurationsbereiche, welche in der Liste der Argumente stehen,
	 * dynamisch ermittelt werden.
	 *
	 * @param dataModel      Datenmodell des Datenverteilers
	 * @param pidObjektTyp   ein String, der den Typ (z.B. typ.messQuerschnitt) der
	 *                       Systemobjekte enthaelt, nach dem gesucht bzw. der erkannt werden soll
	 * @param argument       ein String, der aus einer Liste von pids von Systemobjekten
	 *                       bzw. Konfigurationsbereichen besteht
	 * @param objekte        Liste, die nach dem Aufruf alle in den Argumenten angegebenen Systeobjekte
	 *                       bzw. direkt und indirekt geeerbten Systemobjekte enthaelt
	 * @throws ConfigurationException eine Exception falls Probleme bei den Konfigurationsaufrufen auftreten
	 */
	public void objektListeErstellen(final DataModel dataModel, final String pidObjektTyp, final String argument, final List<SystemObject> objekte)
			throws ConfigurationException
	{
		// The two branches below test opposite conditions, so exactly one of them assigns
		// argumente.
		String[] argumente = null;
		List<SystemObject> alleObjekteTyp = null;

		// Failing here guarantees that the later getType(pidObjektTyp).getElements() call is made
		// on a non-null type.
		if(dataModel.getType(pidObjektTyp) == null)
		{
			throw new ConfigurationException("Gesuchter Objekttyp nicht vorhanden " + pidObjektTyp);
		}

		// With no argument, every configuration area's pid becomes an entry. For example, areas
		// kb.a and kb.b give {kb.a, kb.b}, and each is then handled as an area below.
		if(argument.length() == 0)
		{
			m_debug.config("Kein Argument übergeben, alle Konfigurationsbereiche werden verwendet.");
			SystemObjectType sotKonfigurationsbereiche = dataModel.getType("typ.konfigurationsBereich");
			List<SystemObject> listKonfigurationsbereiche = sotKonfigurationsbereiche.getElements();
			argumente = new String[listKonfigurationsbereiche.size()];
			for(int i = 0; i < listKonfigurationsbereiche.size(); i++)
			{
				ConfigurationObject konfigurationsbereich = (ConfigurationObject) listKonfigurationsbereiche.get(i);
				argumente[i] = konfigurationsbereich.getPid();
			}
		}

		if(argument.length() != 0)
		{
			m_debug.config("Argument '" + argument + " wird verwendet.");
			// Entries are pids separated by colons, e.g. "kb.a:obj.x" gives {kb.a, obj.x}; each
			// may be an object or an area.
			argumente = argument.split(":");
		}

		// Argumente verarbeiten
		for(int i = 0; i < argumente.length; i++)
		{
			SystemObject so = dataModel.getObject(argumente[i]);
			if(so != null)
			{
				// The type test comes first, so an object of the searched type is taken as a
				// single object even if it could also match as an area.
				if(so.isOfType(pidObjektTyp))
				{
					m_debug.finer("Einzelobjekt gefunden " + so.getPid());
					// The linear contains check keeps the caller's list duplicate-free, including
					// objects it held before the call.
					if(!objekte.contains(so))
					{
						objekte.add(so);
						m_debug.finest("MessQuerschnitt in Liste eingefügt " + so.getPid());
					}
					else
					{
						m_debug.finest("MessQuerschnitt schon in Liste vorhanden " + so.getPid());
					}
				}
				else if(so.isOfType("typ.konfigurationsBereich"))
				{
					m_debug.finer("Konfigurationsbereich gefunden " + so.getPid());

					// Fetched lazily once and reused for every area entry; the element list is
					// only needed when at least one area is named.
					if(alleObjekteTyp == null)
					{
						alleObjekteTyp = dataModel.getType(pidObjektTyp).getElements();
					}
					for(int j = 0; j < alleObjekteTyp.size(); j++)
					{
						SystemObject so1 = alleObjekteTyp.get(j);
						// Only objects whose own configuration area is this entry are added;
						// objects of other areas are left for their own entries.
						if(so1.getConfigurationArea().equals(so))
						{
							if(!objekte.contains(so1))
							{
								objekte.add(so1);
								m_debug.finest("MessQuerschnitt in Liste eingefügt " + so1.getPid() + " " + so1.getConfigurationArea().getPid());
							}
							else
							{
								m_debug.finest("MessQuerschnitt schon in Liste vorhanden " + so1.getPid());
							}
						}
					}
				}
				else
				{
					// A wrong type is only logged, and processing goes on with the next entry.
					m_debug.error("Falscher Typ gefunden " + so.getPid() + " " + so.getType().getPid());
				}
			}
			else
			{
				// An unknown pid is only logged, so a typo in the argument silently yields fewer
				// objects.
				m_debug.config("Objekt nicht in Konfiguration " + argumente[i]);
			}
		}
	}

}
