package de.aldenor.ste.steuerungskern.regelklassen.aufhebungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Parameter fuer die Durchschaltung der Anzeigen
 */
public class ParaAufhebung extends DaVKommunikation
{

	/**
	 * Debugausgabe
	 */
	private boolean					_debug					= false;

	/**
	 * Pid der Attributgruppe
	 */
	private String					_pidAtg					= "atg.sswSbaAufhebung";

	/**
	 * Normale Defaultssteuerung fuer alle WVZ-Typen wenn keine programmierten Regeln zur Durchschaltung zutreffen
	 * (bsp. : Anzeige aus)
	 */
	private Aspect					m_schaltgrundAllgemein;

	/**
	 * Bundelt alle Parameter zur Durchschaltung
	 */
	public class RegelAufhebung
	{

		/**
		 * Schaltgrund wenn Bedingungen der Regeln erfuellt, aber Bedingungen der allgemeinen Regeln nicht erfuellt
		 */
		private Aspect				m_schaltgrundRegel;

		/**
		 * Bildinhalte, die geprueft werden sollen
		 */
		private Vector<WVZInhalt>	m_zuPruefendeInhalte	= new Vector<WVZInhalt>();

		/**
		 * Bildinhalte, die angefragt werden sollen, wennn die Pruefferinhalte in der Anzeige gesetzt sind
		 */
		private WVZInhalt			m_angefordeterInhalt	= new WVZInhalt();

		/**
		 * Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens eingeschaltet
		 * sein muss, bevor die Bedinungen als erfuellt gelten.
		 */
		private long				m_t1;

		/**
		 * Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp eingeschaltet sein darf.
		 */
		private long				m_t2;

		/**
		 * Auswerten der entsprechenden Attributgruppe aus der Konfiguration
		 */
		public void auswerteAttributgruppe(Data dat)
		{

			m_schaltgrundRegel = (Aspect)dat.getReferenceValue("SchaltgrundRegel").getSystemObject();

			if(m_schaltgrundRegel == null)
			{
				// The fallback is copied when parsing. A later setSchaltgrundAllgemein does not
				// reach rules already parsed. erzeugeRegeln writes this copied value back as the
				// rule's own SchaltgrundRegel, so an empty reference does not stay empty on
				// export.
				m_schaltgrundRegel = m_schaltgrundAllgemein;
			}

			// Anfordern ab
			m_t1 = 0;
			// Zero or negative values are stored as 0; for example, AnfordernAb = -5 gives m_t1 =
			// 0. The value is kept unscaled.
			if(dat.getUnscaledValue("AnfordernAb").longValue() > 0)
			{
				m_t1 = dat.getUnscaledValue("AnfordernAb").longValue();
			}

			// Anfordern bis
			m_t2 = 0;
			// Same clamping as for m_t1; AnfordernBis = 0 or below gives m_t2 = 0.
			if(dat.getUnscaledValue("AnfordernBis").longValue() > 0)
			{
				m_t2 = dat.getUnscaledValue("AnfordernBis").longValue();
			}

			Data.Array zuPruefendeInhalte = dat.getArray("AnzeigeInhalt");
			// Cleared first so a repeated parse replaces the contents instead of appending to
			// them.
			m_zuPruefendeInhalte.clear();
			int anzahl = zuPruefendeInhalte.getLength();
			for(int i = 0; i < anzahl; i++)
			{
				Data elem = zuPruefendeInhalte.getItem(i);
				WVZInhalt inhalt = new WVZInhalt();
				inhalt.auswerteAttributgruppe(elem);
				m_zuPruefendeInhalte.add(inhalt);
			}

			Data daten = dat.getItem("Aufhebung");
			// The existing WVZInhalt object is passed in again rather than a new one.
			m_angefordeterInhalt.auswerteAttributgruppe(daten);
		}

		/**
		 * Liefert den Schaltgrund wenn Bedingungen der Regeln erfuellt, aber Bedingungen der allgemeinen Regeln nicht
		 * erfuellt
		 * 
		 * @return Schaltgrund wenn Bedingungen der Regeln erfuellt, aber Bedingungen der allgemeinen Regeln nicht
		 *         erfuellt
		 */
		public Aspect getSchaltgrundRegel()
		{
			return m_schaltgrundRegel;
		}

		/**
		 * Setzt den Schaltgrund wenn Bedingungen der Regeln erfuellt, aber Bedingungen der allgemeinen Regeln nicht
		 * erfuellt
		 * 
		 * @param schaltgrundRegel
		 *            Schaltgrund wenn Bedingungen der Regeln erfuellt, aber Bedingungen der allgemeinen Regeln nicht
		 *            erfuellt
		 */
		public void setSchaltgrundRegel(Aspect schaltgrundRegel)
		{
			m_schaltgrundRegel = schaltgrundRegel;
		}

		@Override
		public String toString()
		{
			String ret = "";
			ret += "Zu pr\u00fcfende Bildinhalte:" + "\n";

			for(WVZInhalt inhalt : m_zuPruefendeInhalte)
			{
				ret += Tools.getWVZInhalt(inhalt) + "\n";
			}

			ret += "A = " + Tools.getWVZInhalt(m_angefordeterInhalt) + "\n";
			ret += "Von: " + getT1() + " Sekunden " + "\n";
			ret += "Bis: " + getT2() + " Sekunden " + "\n";

			return ret;
		}

		/**
		 * Liefert die Bildinhalte, die geprueft werden sollen
		 * 
		 * @return Bildinhalte, die geprueft werden sollen
		 */
		public Vector<WVZInhalt> getZuPruefendeInhalte()
		{
			return m_zuPruefendeInhalte;
		}

		/**
		 * setzt die Bildinhalte, die geprueft werden sollen
		 * 
		 * @param zuPruefendeInhalte
		 *            Bildinhalte, die geprueft werden sollen
		 */
		public void setZuPruefendeInhalte(Vector<WVZInhalt> zuPruefendeInhalte)
		{
			m_zuPruefendeInhalte = zuPruefendeInhalte;
		}

		/**
		 * Liefert die anzufordernden WVZ-Inhalte
		 * 
		 * @return die anzufordernden WVZ-Inhalte
		 */
		public WVZInhalt getAngefordeterInhalt()
		{
			return m_angefordeterInhalt;
		}

		/**
		 * Setzt die anzufordernden WVZ-Inhalte
		 * 
		 * @param inhalt anzufordernde WVZ-Inhalte
		 */
		public void setAngefordeterInhalt(WVZInhalt inhalt)
		{
			m_angefordeterInhalt = inhalt;
		}

		/**
		 * Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens eingeschaltet
		 * sein muss, bevor die Bedinungen als erfuellt gelten.
		 * 
		 * @return Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens
		 *         eingeschaltet
		 * sein muss, bevor die Bedinungen als erfuellt gelten
		 */
		public long getT1()
		{
			return m_t1;
		}

		/**
		 * Setzt die Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens
		 * eingeschaltet sein muss, bevor die Bedinungen als erfuellt gelten.
		 * 
		 * @param t1
		 *            Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens
		 *            eingeschaltet sein muss, bevor die Bedinungen als erfuellt gelten
		 */
		public void setT1(long t1)
		{
			m_t1 = t1;
		}

		/**
		 * Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp eingeschaltet sein darf.
		 * 
		 * @return Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp eingeschaltet
		 *         sein darf
		 */
		public long getT2()
		{
			return m_t2;
		}

		/**
		 * Setzt die Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp eingeschaltet
		 * sein darf.
		 * 
		 * @param t2
		 *            Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp
		 *            eingeschaltet sein darf
		 */
		public void setT2(long t2)
		{
			m_t2 = t2;
		}

	}

	/**
	 * Stellt alle Regeln dar nach denen eine Applikation Anzeigen von WVZ-Typen ausprogrammiert hat
	 */
	public class ListeMitRegeln
	{
		/**
		 * Bildet alle Regeln ab
		 */
		private Vector<RegelAufhebung> m_parameter = new Vector<RegelAufhebung>();

		/**
		 * Fuegt dieser Liste eine neue Regel hinzu
		 */
		public void addRegel(RegelAufhebung regel)
		{
			synchronized(m_parameter)
			{
				m_parameter.add(regel);
			}
		}

		/**
		 * Liefert alle Regeln
		 */
		public Vector<RegelAufhebung> getParameter()
		{
			// Returns a copy so callers can iterate without holding the lock; the rule objects
			// themselves are shared.
			Vector<RegelAufhebung> parameter = new Vector<RegelAufhebung>();
			synchronized(m_parameter)
			{
				for(RegelAufhebung regel : m_parameter)
				{
					parameter.add(regel);
				}
			}
			return parameter;
		}

		/**
		 * Setzt die Regeln
		 */
		public void setParameter(Vector<RegelAufhebung> parameter)
		{
			synchronized(m_parameter)
			{
				// Rules added afterwards go into the passed vector itself.
				this.m_parameter = parameter;
			}
		}

		/**
		 * Auswerten der entsprechenden Attributgruppe aus der Konfiguration
		 * 
		 * @param dat Attributgruppe zu einem WVZ-Typ
		 */
		public void auswerteAttributgruppe(Data dat)
		{
			Data.Array regeln = dat.getArray("Regeln");
			int anzahl = regeln.getLength();
			synchronized(m_parameter)
			{
				// Cleared under the lock so readers never see old and new rules mixed.
				m_parameter.clear();
				for(int i = 0; i < anzahl; i++)
				{
					Data elem = regeln.getItem(i);
					RegelAufhebung regelAufhebung = new RegelAufhebung();
					regelAufhebung.auswerteAttributgruppe(elem);
					m_parameter.add(regelAufhebung);
				}
			}
		}

		/**
		 * Erzeugt aus den uebergebenen Werten eine neue Regel
		 * 
		 * @param zuPrufendeInhalte
		 *            Liste alle WVZ-Type, die in Abhaengigkeit von den uebergebenen Bidinhalten ueberprueft werden sollen
		 * @param inhalt
		 *            Angeforderte Bildinhalte
		 * @param t1 Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens
		 *         eingeschaltet
		 * sein muss, bevor die Bedinungen als erfuellt gelten.
		 * @param t2 Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp
		 *            eingeschaltet sein darf
		 * @param schaltgrundRegel
		 *            Schaltgrund, wenn die Regel erfuellt ist
		 */
		public void addRegel(Vector<WVZInhalt> zuPrufendeInhalte, WVZInhalt inhalt, long t1, long t2,
				Aspect schaltgrundRegel)
		{
			synchronized(m_parameter)
			{
				RegelAufhebung paraAufhebung = new RegelAufhebung();
				paraAufhebung.setAngefordeterInhalt(inhalt);
				// The passed vector is stored itself, not copied, so changes the caller makes
				// afterwards show in the rule.
				paraAufhebung.setZuPruefendeInhalte(zuPrufendeInhalte);
				paraAufhebung.setT1(t1);
				paraAufhebung.setT2(t2);
				paraAufhebung.setSchaltgrundRegel(schaltgrundRegel);

				m_parameter.add(paraAufhebung);
			}
		}

		@Override
		public String toString()
		{
			String ret = "";
			synchronized(m_parameter)
			{

				ret += "Regeln:" + "\n";
				for(RegelAufhebung paraAufhebung : m_parameter)
				{
					ret += paraAufhebung.toString() + "\n";
				}
			}
			return ret;
		}

	}

	/**
	 * Bildet alle Anzeigen ab zu einem WVZ-Typ stellt Methoden zur Verfuegung um diese zu verwalten
	 */
	private class RegelnProAnzeigeTyp
	{
		/**
		 * Verwaltet alle Durchschalteregeln zu allen WVZ-Typen dieses Anzeigetyps
		 */
		private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();

		/**
		 * Konstruktor. Erzeugt ein leerest Objekt
		 */
		public RegelnProAnzeigeTyp()
		{
		}

		/**
		 * Uebergibt ein ListeMit Regeln fuer diesen Anzeigequerschnitt und diesen Anzeigetyp
		 * 
		 * @param wvzTyp
		 *            WVZ-Typ um den es geht
		 * @return Regeln zu diesem WVZ-Typ
		 */
		public ListeMitRegeln getParameter(SystemObject wvzTyp)
		{
			// Values stored here are never null, so a call always yields a list. Asking for an
			// unknown WVZ type stores a new empty one.
			synchronized(m_parameter)
			{
				if(m_parameter.containsKey(wvzTyp) == false)
				{
					ListeMitRegeln wert = new ListeMitRegeln();
					m_parameter.put(wvzTyp, wert);
				}
				if(m_parameter.get(wvzTyp) != null)
				{
					return m_parameter.get(wvzTyp);
				}
			}
			return null;
		}

		/**
		 * Auswerten der entsprechenden Attributgruppe aus der Konfiguration
		 * 
		 * @param dat Attributgruppe zu einem WVZ-Typ
		 */
		public void auswerteAttributgruppe(Data.Array dat)
		{
			int anzahl = dat.getLength();
			synchronized(m_parameter)
			{
				// Cleared first; WVZ types missing from the new data disappear.
				m_parameter.clear();
				for(int i = 0; i < anzahl; i++)
				{
					Data elem = dat.getItem(i);
					SystemObject wvzTyp = elem.getReferenceValue("AnzeigeTyp").getSystemObject();

					ListeMitRegeln regeln = new ListeMitRegeln();
					regeln.auswerteAttributgruppe(elem);

					// A WVZ type listed twice keeps only the rules of its last entry.
					m_parameter.put(wvzTyp, regeln);
				}
			}
		}

		/**
		 * Loescht alle Daten
		 */
		public void clear()
		{
			synchronized(m_parameter)
			{
				m_parameter.clear();
			}
		}

		@Override
		public String toString()
		{
			String ret = "";
			synchronized(m_parameter)
			{
				for(Map.Entry<SystemObject, ListeMitRegeln> eintrag : m_parameter.entrySet())
				{
					SystemObject wvzTyp = eintrag.getKey();
					ListeMitRegeln parameter = eintrag.getValue();
					ret += "WVZTyp: " + Tools.getObjektName(wvzTyp) + "\n";
					ret += parameter.toString() + "\n";
				}
			}
			return ret;
		}

		/**
		 * Liefert alle Parameter
		 * 
		 * @return alle Parameter
		 */
		public HashMap<SystemObject, ListeMitRegeln> getParameter()
		{
			// Returns the live map, not a copy. erzeugeRegeln iterates it under m_mutex.
			return m_parameter;
		}
	}

	/**
	 * Parameter pro Anlage (Sie gelten pro Anlage fuer jede Anzeige des Typs uebergreifend)
	 */
	private RegelnProAnzeigeTyp							m_parameterAnlage						= new RegelnProAnzeigeTyp();

	/**
	 * Parameter pro Anzeigequerschnitt (gelten uer dem Querschnitt)
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp>	m_parameterProAnzeigeQuerschnitt		= new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	/**
	 * Parameter pro Anzeige
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp>	m_parameterProAnzeige					= new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	/**
	 * Alle Listener bekommen Nachricht dass sich Parameter geaendert haben
	 */
	private PropertyChangeSupport						m_pcs					= new PropertyChangeSupport(this);

	/**
	 * Verhindert konkurrierende Zugriffe auf Attribute der Klasse
	 */
	private Object										m_mutex					= new Object();

	/**
	 * Anlage fuer die die Daten sind
	 */
	private String										m_anlage;

	/**
	 * Initialisiert das Objekte
	 * 
	 * @param connection
	 *            Verbindung zum Datenverteiler
	 * @param anlage
	 *            Anlage fuer die Objekt die Daten verwalten soll
	 */
	public ParaAufhebung(ClientDavConnection connection, String anlage)
	{
		super(connection);
		m_connection = connection;
		m_anlage = anlage;
		// Registration only happens when both connection and plant are given. Otherwise the object
		// holds only rules added through the methods, until anmeldeDav is called.
		if(m_connection != null)
		{
			if(m_anlage != null)
			{
				// Alles initialisiert, kann sich anmelden
				anmeldeDav();
			}
		}
	}

	/**
	 * Meldet sich am Datenverteiler an
	 */
	public void anmeldeDav()
	{
		// The thread runs this object's run method and is named after the class.
		Thread thread = new Thread(this);

		// benennt Thread
		thread.setName(getClass().getName());
		thread.start();

		// Subscribes as receiver to this attribute group with aspect asp.parameterSoll for the
		// plant.
		leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
	}

	/**
	 * Vermittelt einer Anwendung die Durchschalteregeln zu einer Anzeige
	 * 
	 * @param anzeige
	 *            Anzeige, deren Regeln gefragt werden
	 * @return Durchschalteregeln zur Anzeige
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige)
	{
		// The levels are never merged. The first level holding an entry for the display, or for
		// its cross-section, is used alone, even when it has no rules for the display's WVZ type.
		// In that case the result is empty and the plant rules are not consulted. The returned
		// list is new, but the rules inside it are the stored objects themselves.
		ListeMitRegeln paraAufhebung = new ListeMitRegeln();
		RegelnProAnzeigeTyp regelnProAnzeigeTyp = null;
		synchronized(m_mutex)
		{
			// Gibt es Parameter fuer die einzelne Anzeige?
			if(m_parameterProAnzeige.containsKey(anzeige) == true)
			{
				regelnProAnzeigeTyp = m_parameterProAnzeige.get(anzeige);
			}

			// Gibt es Parameter fuer den Querschnittstyp indem sich die Anzeige befindet?
			if(regelnProAnzeigeTyp == null)
			{
				// A display without a cross-section, or whose cross-section has no entry, falls
				// through to the plant rules.
				SystemObject anzeigeQuerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);

				if(anzeigeQuerschnitt != null)
				{
					if(m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt) == true)
					{
						regelnProAnzeigeTyp = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
					}
				}
			}

			// Gib Parameter pro Anlage
			if(regelnProAnzeigeTyp == null)
			{
				regelnProAnzeigeTyp = m_parameterAnlage;
			}

			if(regelnProAnzeigeTyp != null)
			{
				// Bildet alle Parameter zum WVZ-Typ der uebergebenen Anzeige in einem ListeMitRegeln ab
				SystemObject wvzTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
				// A display without a WVZ type gets an empty list.
				if(wvzTyp != null)
				{
					// getParameter stores an empty list for a WVZ type it has not seen. So this
					// lookup can add an entry to the chosen level, and erzeugeAttributgruppe then
					// writes that type out with zero rules.
					ListeMitRegeln parameterFusion = regelnProAnzeigeTyp.getParameter(wvzTyp);
					for(RegelAufhebung paraAufhebung2 : parameterFusion.getParameter())
					{
						paraAufhebung.addRegel(paraAufhebung2);
					}
				}
			}

		}

		return paraAufhebung;
	}

	/**
	 * liefert die normale Defaultssteuerung fuer alle WVZ-Typen wenn keine programmierten Regeln zur Durchschaltung
	 * zutreffen (bsp. : Anzeige aus)
	 * 
	 * @return die normale Defaultssteuerung fuer alle WVZ-Typen wenn keine programmierten Regeln zur Durchschaltung
	 *         zutreffen (bsp. : Anzeige aus)
	 */
	public Aspect getSchaltgrundAllgemein()
	{
		return m_schaltgrundAllgemein;
	}

	/**
	 * Setzt die normale Defaultssteuerung fuer alle WVZ-Typen wenn keine programmierten Regeln zur Durchschaltung
	 * zutreffen (bsp. : Anzeige aus)
	 * 
	 * @param schaltgrundAllgemein
	 *            normale Defaultssteuerung fuer alle WVZ-Typen wenn keine programmierten Regeln zur Durchschaltung
	 *            zutreffen (bsp. : Anzeige aus)
	 */
	public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein)
	{
		// Only rules parsed after this call take the new value as their fallback.
		m_schaltgrundAllgemein = schaltgrundAllgemein;
	}

	/**
	 * Fuegt einen Beobachter hinzu
	 * 
	 * @param pcl
	 *            Beobachter
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		m_pcs.addPropertyChangeListener(pcl);
	}

	/**
	 * Entfernt einen Beobachter
	 * 
	 * @param pcl
	 *            Beobachter
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
		m_pcs.removePropertyChangeListener(pcl);
	}

	/**
	 * Benachrichtigt alle Beobachter, dass sich die eingelesenen Parameter geaendert haben
	 */
	private void benachrichtigeListener()
	{
		// With null as both old and new value, PropertyChangeSupport always fires, so every
		// listener is told on each update. The event carries no details, and listeners must fetch
		// the rules again.
		m_pcs.firePropertyChange("Aktualisierung", null, null);

		if(_debug == true)
		{
			System.out.println(toString());
		}
	}

	@Override
	public void auswerteAttributgruppen(ResultData[] result)
	{
		for(ResultData resData : result)
		{
			// Only results of this class's own attribute group are parsed. Listeners are notified
			// after each such result, once m_mutex has been released.
			if(resData.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg))
			{
				auswerteAttributgruppe(resData);
				benachrichtigeListener();
			}
		}
	}

	/**
	 * Auswerten der entsprechenden Attributgruppe aus der Konfiguration
	 * 
	 * @param resultData Ergebnisobjekt der Anmeldung
	 */
	private void auswerteAttributgruppe(ResultData resultData)
	{
		synchronized(m_mutex)
		{
			// A result without data removes the general reason and every rule on all three levels.
			// getParameter then returns empty lists.
			if(resultData.hasData() == false)
			{
				// Keine Daten vorhanden
				m_schaltgrundAllgemein = null;
				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();
			}
			else
			{
				Data dat = resultData.getData();

				// This must be read before the rule arrays below. Each rule without its own
				// SchaltgrundRegel takes this value as it stands at parse time.
				m_schaltgrundAllgemein = (Aspect)dat.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

				Data.Array anlageRegeln = dat.getArray("AnlageRegeln");
				auswerteAttributgruppeAnlage(anlageRegeln);

				// Werte pro Anzeigequerschnitt ein(alle Parameter die nicht unter dem DB Element Anzeige stehen
				Data.Array anzeigeQuerschnitte = dat.getArray("AnzeigeQuerschnitt");
				auswerteAttributgruppeQuerschnitt(anzeigeQuerschnitte);

				// Werte pro Anzeige ein
				Data.Array anzeige = dat.getArray("Anzeige");
				auswerteAttributgruppeAnzeige(anzeige);
			}

		}
	}

	/**
	 * Wertet die Daten der Anlageregeln aus
	 * 
	 * @param anlageRegeln Daten der Anlageregeln
	 */
	private void auswerteAttributgruppeAnlage(Data.Array anlageRegeln)
	{
		m_parameterAnlage.auswerteAttributgruppe(anlageRegeln);
	}

	/**
	 * Wertet die Daten der Querschnittregeln aus
	 * 
	 * @param anzeigeQuerschnitte Daten der Querschnittregeln
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array anzeigeQuerschnitte)
	{
		int anzahl = anzeigeQuerschnitte.getLength();

		// Runs while m_mutex is already held by auswerteAttributgruppe; the map lock is taken in
		// addition.
		synchronized(m_parameterProAnzeigeQuerschnitt)
		{
			m_parameterProAnzeigeQuerschnitt.clear();
			for(int i = 0; i < anzahl; i++)
			{
				Data elem = anzeigeQuerschnitte.getItem(i);

				SystemObject anzeigeQuerschnitt = elem.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();
				Data.Array regeln = elem.getArray("AnzeigeQuerschnittRegeln");

				RegelnProAnzeigeTyp regelnProAnzeigeTyp = new RegelnProAnzeigeTyp();
				regelnProAnzeigeTyp.auswerteAttributgruppe(regeln);
				// A cross-section listed twice keeps only its last entry.
				m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, regelnProAnzeigeTyp);
			}
		}
	}

	/**
	 * Wertet die anzeigenspezifischen Daten aus
	 * 
	 * @param anzeigeDaten Daten der Anzeigeregeln
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array anzeigeDaten)
	{
		int anzahl = anzeigeDaten.getLength();

		synchronized(m_parameterProAnzeige)
		{
			m_parameterProAnzeige.clear();
			for(int i = 0; i < anzahl; i++)
			{
				Data elem = anzeigeDaten.getItem(i);

				SystemObject anzeige = elem.getReferenceValue("Anzeige").getSystemObject();
				Data.Array regeln = elem.getArray("AnzeigeRegeln");

				RegelnProAnzeigeTyp regelnProAnzeigeTyp = new RegelnProAnzeigeTyp();
				regelnProAnzeigeTyp.auswerteAttributgruppe(regeln);
				// A display listed twice keeps only its last entry.
				m_parameterProAnzeige.put(anzeige, regelnProAnzeigeTyp);
			}
		}
	}

	/**
	 * Fuegt eine allgemeine Regel zu einem bestimmten WVZ-Typ hinzu
	 * 
	 * @param wvzTyp
	 *            WVZ-Typ Nr. x
	 * @param zuPruefendeInhalte
	 *            Liste alle WVZ-Type, die in Abhaengigkeit von den uebergebenen Bidinhalten ueberprueft werden sollen
	 * @param inhalt
	 *            Angeforderte Bildinhalte
	 * @param t1
	 *            Minmalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp mindestens
	 *            eingeschaltet
	 * sein muss, bevor die Bedinungen als erfuellt gelten.
	 * @param t2
	 *            Maximalzeit, die der zu pruefende Inhalt der Anzeige dieses Type bei diesem Anzeigetyp eingeschaltet sein
	 *            darf
	 * @param schaltgrundRegel
	 *            Schaltgrund, wenn die Regel erfuellt ist
	 */
	public void addRegelAllgemein(SystemObject wvzTyp, Vector<WVZInhalt> zuPruefendeInhalte, WVZInhalt inhalt, long t1,
			long t2, Aspect schaltgrundRegel)
	{
		// Adds only to the plant level and creates the WVZ type entry if it is missing. Displays
		// whose own or cross-section level has an entry do not see this rule. m_mutex is not taken
		// here.
		ListeMitRegeln regeln = m_parameterAnlage.getParameter(wvzTyp);

		regeln.addRegel(zuPruefendeInhalte, inhalt, t1, t2, schaltgrundRegel);
	}

	@Override
	public String toString()
	{
		String ret = "";
		ret += "Parameter Aufhebung" + "\n";
		ret += "===================" + "\n";

		ret += "Parameter Anlage:" + "\n";
		ret += "=================" + "\n";

		ret += m_parameterAnlage.toString();

		ret += "Parameter pro Anzeigequerschnitt:" + "\n";
		ret += "=================================" + "\n";
		for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeigeQuerschnitt.entrySet())
		{
			SystemObject wvzTyp = eintrag.getKey();
			RegelnProAnzeigeTyp parameter = eintrag.getValue();
			ret += Tools.getObjektName(wvzTyp) + "\n";
			ret += parameter.toString();
		}

		ret += "Parameter pro Anzeige:" + "\n";
		ret += "======================" + "\n";
		for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeige.entrySet())
		{
			SystemObject wvzTyp = eintrag.getKey();
			RegelnProAnzeigeTyp parameter = eintrag.getValue();
			ret += Tools.getObjektName(wvzTyp) + "\n";
			ret += parameter.toString();
		}

		return ret;
	}

	/**
	 * Erzeugt die Daten der Attributgruppe
	 * 
	 * @return die Daten der Attributgruppe
	 */
	public Data erzeugeAttributgruppe()
	{
		// Without a connection there is no data model to build the attribute group from, so null
		// is returned.
		if(m_connection == null)
		{
			return null;
		}

		synchronized(m_mutex)
		{
			AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);
			Data daten = m_connection.createData(atg);

			// After a result without data this is null, and the reference is written empty.
			daten.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());
			Data.Array anlageRegeln = daten.getArray("AnlageRegeln");
			erzeugeAnlageRegeln(anlageRegeln);

			Data.Array anzeigeQuerschnittRegeln = daten.getArray("AnzeigeQuerschnitt");
			erzeugeAnzeigeQuerschnittRegeln(anzeigeQuerschnittRegeln);

			Data.Array anzeigeRegeln = daten.getArray("Anzeige");
			erzeugeAnzeigeRegeln(anzeigeRegeln);

			return daten;
		}
	}

	/**
	 * Erzeuge die Daten fur die Anlagenregeln
	 * 
	 * @param anlageRegeln Anlagenregeln
	 */
	private void erzeugeAnlageRegeln(Data.Array anlageRegeln)
	{
		erzeugeRegeln(anlageRegeln, m_parameterAnlage);
	}

	/**
	 * Erzeuge die Daten fur die Querschnittregeln
	 * 
	 * @param anzeigeQuerschnittRegeln Querschnittregeln
	 */
	private void erzeugeAnzeigeQuerschnittRegeln(Data.Array anzeigeQuerschnittRegeln)
	{
		HashMap<SystemObject, RegelnProAnzeigeTyp> parameter = m_parameterProAnzeigeQuerschnitt;

		int anzahl = parameter.size();
		// The length is set to the map size first. idx then places one item per entry in the map's
		// iteration order. HashMap does not fix that order, so items may come out in a different
		// order between calls.
		anzeigeQuerschnittRegeln.setLength(anzahl);

		int idx = 0;
		for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : parameter.entrySet())
		{
			SystemObject anzeigeQuerschnitt = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			Data daten = anzeigeQuerschnittRegeln.getItem(idx++);

			daten.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(anzeigeQuerschnitt);

			Data.Array anzeigeQuerschnittRegelnDaten = daten.getArray("AnzeigeQuerschnittRegeln");

			erzeugeRegeln(anzeigeQuerschnittRegelnDaten, regeln);
		}
	}

	/**
	 * Erzeuge die Daten fur die Anzeigeregeln
	 * 
	 * @param anzeigeRegeln Anzeigeregeln
	 */
	private void erzeugeAnzeigeRegeln(Data.Array anzeigeRegeln)
	{
		HashMap<SystemObject, RegelnProAnzeigeTyp> parameter = m_parameterProAnzeige;

		int anzahl = parameter.size();
		anzeigeRegeln.setLength(anzahl);

		int idx = 0;
		for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : parameter.entrySet())
		{
			SystemObject anzeigeTyp = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			Data daten = anzeigeRegeln.getItem(idx++);

			daten.getReferenceValue("Anzeige").setSystemObject(anzeigeTyp);
			Data.Array anzeigeRegelnDaten = daten.getArray("AnzeigeRegeln");

			erzeugeRegeln(anzeigeRegelnDaten, regeln);
		}
	}

	/**
	 * Kapselt die allgemeinen Daten fuer Regeln
	 * 
	 * @param dat DAV-Daten fuer Regeln <-
	 * @param regelProAnzeigeTyp Daten fuer die Regeln ->
	 */
	private void erzeugeRegeln(Data.Array dat, RegelnProAnzeigeTyp regelProAnzeigeTyp)
	{
		HashMap<SystemObject, ListeMitRegeln> parameter = regelProAnzeigeTyp.getParameter();

		int anzahl = parameter.size();
		// Same pattern, one item per WVZ type, each holding all its rules.
		dat.setLength(anzahl);

		int idx = 0;
		for(Map.Entry<SystemObject, ListeMitRegeln> eintrag : parameter.entrySet())
		{
			SystemObject anzeigeTyp = eintrag.getKey();
			ListeMitRegeln regeln = eintrag.getValue();

			Data daten = dat.getItem(idx++);

			daten.getReferenceValue("AnzeigeTyp").setSystemObject(anzeigeTyp);
			Data.Array regelnDaten = daten.getArray("Regeln");

			Vector<RegelAufhebung> regelnData = regeln.getParameter();

			regelnDaten.setLength(regelnData.size());

			for(int i = 0; i < regelnData.size(); i++)
			{
				Data regelDaten = regelnDaten.getItem(i);

				RegelAufhebung regel = regelnData.get(i);

				regelDaten.getReferenceValue("SchaltgrundRegel").setSystemObject(regel.getSchaltgrundRegel());

				Vector<WVZInhalt> zuPruefendeInhalte = regel.getZuPruefendeInhalte();
				Data.Array inhalteDaten = regelDaten.getArray("AnzeigeInhalt");
				inhalteDaten.setLength(zuPruefendeInhalte.size());
				for(int z = 0; z < zuPruefendeInhalte.size(); z++)
				{
					WVZInhalt inhalt = zuPruefendeInhalte.get(z);
					inhalt.erzeugeAttributgruppe(inhalteDaten.getItem(z));
				}

				WVZInhalt inhalt = regel.getAngefordeterInhalt();
				// This mirrors the read in RegelAufhebung.auswerteAttributgruppe: "Aufhebung"
				// holds the requested content, "AnzeigeInhalt" the contents to check.
				inhalt.erzeugeAttributgruppe(regelDaten.getItem("Aufhebung"));

				// Values are written unscaled as held. A negative value set through setT1 or setT2
				// is written as is, but reads back as 0 on the next parse.
				regelDaten.getUnscaledValue("AnfordernAb").set(regel.getT1());
				regelDaten.getUnscaledValue("AnfordernBis").set(regel.getT2());
			}
		}
	}
}
