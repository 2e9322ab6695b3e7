package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Richtung;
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
 * Parameter für das Zusammenfassen im Verfahren LängsQuerAbgleich.
 * <p>
 * Die Parameter können für die gesamte Anlage, für einzelne Anzeigequerschnitte oder für einzelne Anzeigen abgelegt werden.
 * Werden Parameter für bestimmte Anzeigen festgelegt, gelten diese vorrangig gegenüber den pro Querschnitt gesetzten.
 * Hat ein Anzeigenquerschnitt keine Parameter, sind automatisch die allgemeinen Parameter gültig.
 */
public class ParaZusammenfassen extends DaVKommunikation
{
	/**
	 * Debugschalter.
	 */
	private boolean _debug = false;
	
	/**
	 * Attributgruppennamen.
	 */
	private String	_pidAtg = "atg.sswSbaZusammenfassen";

	/**
	 * Allgemeiner Schaltgrund. Gilt für Regeln, die keinen eigenen Schaltgrund haben.
	 */
	private Aspect				m_schaltgrundAllgemein;
	/**
	 * Alle allgemeinen Regeln (für gesamte Anlage). Nur pro Anzeigetyp.
	 */
	private RegelnProAnzeigeTyp	m_parameterAnlage = new RegelnProAnzeigeTyp();

	/**
	 * Alle Regeln pro Anzeigequerschnitt. Nur pro Anzeigetyp.
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp>	m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	/**
	 * Alle Regeln pro Anzeige. Nur pro Anzeigetyp.
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp>	m_parameterProAnzeige = new HashMap<SystemObject, RegelnProAnzeigeTyp>();
	
	/**
	 * Das Beobachter-Muster in seiner bekanntesten Form: Observable, hier als Zusatzfunktion den Klassen hinzugefügt.
	 */
	private PropertyChangeSupport	m_pcs = new PropertyChangeSupport(this);
	
	/**
	 * Mutex. Um zu gewährleisten, dass nicht während des Auswertens von DAV-Daten auf Parameter zugegriffen wird.
	 */
	private Object					m_mutex = new Object();
	
	/**
	 * Die Anlage, auf die sich die Parameter beziehen.
	 */
	private String					m_anlage; 
	
	/**
	 * Konstruktor.
	 * 
	 * @param con
	 *            ClientDavConnection
	 * @param nameAnlage
	 * 			die Anlage, auf die sich dieses Parameterobjekt bezieht
	 */
	public ParaZusammenfassen(ClientDavConnection con, String nameAnlage)
	{
		super(con);
		m_connection = con;
		m_anlage = nameAnlage;
		// Without a connection or plant name nothing is registered. The object then only serves as
		// a local container, and erzeugeAttributgruppe returns null.
		if (m_connection != null && nameAnlage != null) {
			anmeldeDav();
		}
	}
	
	/**
	 * Startet den Empfangsthread und meldet das Empfangen der Parameter an.
	 */
	public void anmeldeDav() {
		// Every call starts another receiving thread and registers again. The thread is started
		// before the registration so that it is already running when the first data set arrives
		// directly on registration.
		Thread reaktion = new Thread(this);
		reaktion.setName(getClass().getName());
		reaktion.start();
		
		// Melde nun das Empfangen der Daten an.
		leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
	}
	
	/**
	 * Diese Methode gibt die Parameter zurück, die für die übergebene Anzeige gelten.
	 * 
	 * @param anzeige
	 *            Anzeige, für die die Parameter gelesen werden sollen
	 * @return ListeMitRegeln für die übergebene Anzeige
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige)
	{
		ListeMitRegeln ermittelteParameter = new ListeMitRegeln(); 
		RegelnProAnzeigeTyp anzeigeParameter = null; 
		
		synchronized(m_mutex) {
			// Parameter ermitteln.
			if (m_parameterProAnzeige.containsKey(anzeige)) {
				anzeigeParameter = m_parameterProAnzeige.get(anzeige);
			}
			if (anzeigeParameter == null) {
				// Only reached when the display has no entry of its own. A display without a known
				// cross-section goes straight to the plant rules.
				SystemObject anzeigeQuerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);
				if (anzeigeQuerschnitt != null && m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt)) {
					anzeigeParameter = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
				}
			}
			if (anzeigeParameter == null) {
				anzeigeParameter = m_parameterAnlage;
			}
			
			// Den zur Anzeige dazu gehörenden Anzeigetyp ermitteln.
			if (anzeigeParameter != null) {
				// A display whose type cannot be determined gets an empty list at every level.
				SystemObject wvzTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
				if (wvzTyp != null) {
					// A display entry shadows its cross-section and the plant entirely, even when
					// it holds no rules for this display type. Example: display A has rules only
					// for type T1, and its cross-section has rules for T2. For A of type T2 the
					// result is empty, not the cross-section's T2 rules. The lookup also stores an
					// empty T2 list under A, which erzeugeAttributgruppe later writes as a T2
					// entry with zero rules.
					ListeMitRegeln parameterAnzeige = anzeigeParameter.getParameter(wvzTyp);
					for (RegelZusammenfassen regel: parameterAnzeige.getParameter()) {
						ermittelteParameter.addRegel(regel);
					}
				}
			}
		}
		
		// Always a new list, never null. It may be empty.
		return ermittelteParameter;
	}
	
	/**
	 * Gibt den Schaltgrund der Allgemeinen Regeln zurück.
	 * 
	 * @return Schaltgrund für allgemeine Regeln
	 */
	public Aspect getSchaltgrundAllgemein()
	{
		return m_schaltgrundAllgemein;
	}

	/**
	 * Setzt den Schaltgrund der Allgemeinen Regeln auf den übergebenen Wert.
	 * 
	 * @param schaltgrundAllgemein
	 *            der Wert, auf den der Schaltgrund gesetzt werden soll
	 */
	public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein)
	{
		m_schaltgrundAllgemein = schaltgrundAllgemein;
	}
	
	/**
	 * Fügt einen Listener, der über Änderungen informiert werden will, der Liste hinzu.
	 * 
	 * @param listener Der hinzuzufügende Listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Entfernt einen Listener von der Liste der Listener, die über Änderungen informiert werden wollen.
	 * 
	 * @param listener Der zu entfernende Listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Informiert die Listener über eine Änderung der Parameter.
	 */
	private void benachrichtigeListener() {
		// PropertyChangeSupport suppresses an event only when old and new values are equal and
		// non-null. Passing null for both therefore fires on every call.
		m_pcs.firePropertyChange("Aktualisierung", null, null);
		
		// Debug output builds the full text form of all levels on every notification.
		if (_debug) {
			System.out.println(toString());
		}
	}

	/**
	 * Speichert die Parameter, die für eine Anzeige, einen Anzeigequerschnitt oder die gesamte Anlage gelten.
	 */
	private class RegelnProAnzeigeTyp
	{
		/**
		 * Alle Parameter auf dieser Ebene, je Anzeigetyp.
		 */
		private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();
		
		/**
		 * Default-Konstruktor.
		 */
		public RegelnProAnzeigeTyp() {
			super();
		}

		/**
		 * Gibt den Parameter zurück, der für den übergebenen Anzeigetyp gilt.
		 * 
		 * @param anzeigetyp
		 * 			  der Anzeigetyp, für den der Parameter gilt
		 * @return der für den Anzeigetyp gültige Parameter
		 */
		public ListeMitRegeln getParameter(SystemObject anzeigetyp) {
			synchronized(m_parameter) {
				// Wenn es noch gar keine Parameter für diesen Anzeigetypen gibt, erzeuge eine leere Liste mit Regeln. 
				if (!m_parameter.containsKey(anzeigetyp)) {
					ListeMitRegeln regeln = new ListeMitRegeln();
					m_parameter.put(anzeigetyp, regeln);
				}
				return m_parameter.get(anzeigetyp); 
			}
		}
		
		/**
		 * Setzt den Parameter für diese Klasse.
		 * 
		 * @param parameter Der zu setzende Paramater pro Anzeigetyp.
		 */
		public void setParameter(HashMap<SystemObject, ListeMitRegeln> parameter) {
			synchronized(m_parameter) {
				// Replaces the map instead of copying it. Later changes to the passed map show up
				// here.
				m_parameter = parameter;
			}
		}
		
		/**
		 * Wertet den übergebenen Datensatz aus.
		 * 
		 * @param data
		 *            die Daten, die ausgewertet werden sollen
		 */
		public void auswerteAttributgruppe(Data.Array data)
		{
			int anzahlRegeln = data.getLength();
			
			// Nicht unterbrechbar.
			synchronized (m_parameter) {
				// Lösche alte Parameter.
				m_parameter.clear();
				
				// In das Array werden die einzelnen Anzeigetypen mit ihren Parametern gespeichert. 
				for (int regel = 0; regel < anzahlRegeln; regel++) {
					Data regelnDieserAnzeige = data.getItem(regel);
					
					// Der dazu gehörende Anzeigetyp.
					SystemObject anzeigetyp = regelnDieserAnzeige.getReferenceValue("AnzeigeTyp").getSystemObject();
					
					// Wertet nun die Regeln aus. Die Parameter für jede Regel sind in einem Eintrag des Arrays gespeichert.
					ListeMitRegeln regel_werte = new ListeMitRegeln();
					regel_werte.auswerteAttributgruppe(regelnDieserAnzeige);
					
					m_parameter.put(anzeigetyp, regel_werte);
				}
			}
		}
		
		/**
		 * Löscht die gespeicherten Parameter.
		 */
		public void clear() {
			synchronized(m_parameter) {
				m_parameter.clear();
			}
		}

		/**
		 * Erstellt eine umfassende textliche Darstellung dieses Objekts.
		 * 
		 * @return Eine textliche Darstellung des Objekts.
		 */
		@Override
		public String toString()
		{
			String s = "";
			synchronized(m_parameter) {
				for (Map.Entry<SystemObject, ListeMitRegeln> regel: m_parameter.entrySet()) {
					SystemObject anzeigetyp = regel.getKey();
					ListeMitRegeln regelDieserAnzeige = regel.getValue();
					s += "WVZTyp: " + Tools.getObjektName(anzeigetyp) + "\n";
					s += regelDieserAnzeige.toString() + "\n";
				}
			}
			
			return s;
		}

		/**
		 * Gibt den Parameter zurück.
		 * 
		 * @return Der gespeicherte Parameter.
		 */
		public HashMap<SystemObject, ListeMitRegeln> getParameter() {
			return m_parameter;
		}
	}
	
	/**
	 * Eine Liste von RegelZusammenfassen.
	 */
	public class ListeMitRegeln {
		/**
		 * Parameter in Form einer Liste von Regeln.
		 */
		private Vector<RegelZusammenfassen> m_parameter = new Vector<RegelZusammenfassen>();

		/**
		 * Fügt eine Regel zu diesen Parametern hinzu.
		 * 
		 * @param regel Parameter, die im Einzelnen zu beachten sind.
		 */
		public void addRegel(RegelZusammenfassen regel)
		{
			synchronized(m_parameter) {
				m_parameter.add(regel);
			}
		}
		
		/**
		 * Gibt eine Kopie der Regeln zurück.
		 * 
		 * @return Parameter, die im Einzelnen zu beachten sind.
		 */
		public Vector<RegelZusammenfassen> getParameter()
		{
			Vector<RegelZusammenfassen> zuUeberlassendeRegeln = new Vector<RegelZusammenfassen>();
			
			// Die Regeln werden kopiert.
			synchronized (m_parameter) {
				for (RegelZusammenfassen regel : m_parameter) {
					zuUeberlassendeRegeln.add(regel);
				}
			}

			return zuUeberlassendeRegeln;
		}
		
		/**
		 * Wertet die übergebenen Daten aus.
		 * 
		 * @param regelnTypDaten Daten, die ausgewertet werden sollen
		 */
		public void auswerteAttributgruppe(Data regelnTypDaten)
		{
			// The array length is read before the lock, and the list is then cleared and refilled
			// in array order. Rule order is therefore the received order.
			Data.Array regelnDaten = regelnTypDaten.getArray("Regeln");
			int anzahlRegeln = regelnDaten.getLength();
			
			synchronized(m_parameter) {
				m_parameter.clear();
				
				for (int index=0; index<anzahlRegeln; ++index) {
					Data daten = regelnDaten.getItem(index);
					
					RegelZusammenfassen regel = new RegelZusammenfassen();
					regel.auswerteAttributgruppe(daten);
					
					m_parameter.add(regel);
				}
			}
		}
		
		/**
		 * Fügt einen Parameter der Liste der Regeln hinzu.
		 * 
		 * @param anzeigenInhaltAnzeige
		 *            Anzeigeninhalt der zu testenden Anzeige
		 * @param anzeigenInhaltVorgaengerNachfolger
		 *            Anzeigeninhalt des Vorgängers/Nachfolgers
		 * @param angeforderterAnzeigenInhalt
		 *            angeforderter Anzeigeninhalt
		 * @param schaltgrund
		 * 	          Schaltgrund, der bei Zutreffen dieser Regel angewandt werden soll
		 */
		public void addRegel(WVZInhalt anzeigenInhaltAnzeige, WVZInhalt anzeigenInhaltVorgaengerNachfolger, 
				WVZInhalt angeforderterAnzeigenInhalt, Aspect schaltgrund)
		{
			// Creates a new rule instead of sharing the passed contents object by object. The
			// three WVZInhalt references themselves are stored as given.
			synchronized (m_parameter) {
				RegelZusammenfassen regel = new RegelZusammenfassen();
				regel.setSchaltgrundRegel(schaltgrund);
				regel.setAnzeigenInhalt(anzeigenInhaltAnzeige);
				regel.setAnzeigenInhaltVorgaengerNachfolger(anzeigenInhaltVorgaengerNachfolger);
				regel.setAngeforderterAnzeigenInhalt(angeforderterAnzeigenInhalt);
				m_parameter.add(regel);
			}
		}
		
		/**
		 * Erzeugt textliche Darstellung für diese Regeln.
		 * 
		 * @return Dieses Objekt als String.
		 */
		@Override
		public String toString() {
			String s = "";
			
			synchronized(m_parameter) {
				s += "Regeln:\n";
				for (RegelZusammenfassen regel: m_parameter) {
					s += regel.toString() + "\n";
				}
			}
			
			return s;
		}
	}
	
	/**
	 * Regelsätze der Parameter für das Zusammenfassen der Steuerungsaussage.
	 */
	public class RegelZusammenfassen {
		/**
		 * Schaltgrund der Regel.
		 */
		private Aspect m_schaltgrundRegel;
		
		/**
		 * Der Anzeigeninhalt der Anzeige.
		 */
		private WVZInhalt m_anzeigenInhalt = new WVZInhalt();
		/**
		 * Der Anzeigeninhalt des Vorgängers oder des Nachfolgers der Anzeige.
		 */
		private WVZInhalt m_anzeigenInhaltVorgaengerNachfolger = new WVZInhalt();
		/**
		 * Der Anzeigeninhalt, der für die Anzeige angefordert wird.
		 */
		private WVZInhalt m_angeforderterAnzeigenInhalt = new WVZInhalt();


		/**
		 * Der Anzeigeninhalt der Anzeige.
		 * 
		 * @return der Anzeigeninhalt der Anzeige.
		 */
		public WVZInhalt getAnzeigenInhalt() {
			return m_anzeigenInhalt;
		}

		/**
		 * Setzt den Anzeigeninhalt der Anzeige.
		 * 
		 * @param anzeigenInhalt
		 *            der Anzeigeninhalt der Anzeige
		 */
		public void setAnzeigenInhalt(WVZInhalt anzeigenInhalt) {
			m_anzeigenInhalt = anzeigenInhalt;
		}

		/**
		 * Der Anzeigeninhalt des Vorgängers oder des Nachfolgers.
		 * 
		 * @return der Anzeigeninhalt des Vorgängers/Nachfolgers
		 */
		public WVZInhalt getAnzeigenInhaltVorgaengerNachfolger() {
			return m_anzeigenInhaltVorgaengerNachfolger;
		}

		/**
		 * Setzt den Anzeigeninhalt des Vorgängers/Nachfolgers.
		 * 
		 * @param anzeigenInhaltVorgaengerNachfolger
		 *            der Anzeigeninhalt des Vorgängers/Nachfolgers
		 */
		public void setAnzeigenInhaltVorgaengerNachfolger(WVZInhalt anzeigenInhaltVorgaengerNachfolger) {
			m_anzeigenInhaltVorgaengerNachfolger = anzeigenInhaltVorgaengerNachfolger;
		}

		/**
		 * Der Anzeigeninhalt, der für die Anzeige angefordert wird.
		 * 
		 * @return der Anzeigeninhalt, der für die Anzeige angefordert wird.
		 */
		public WVZInhalt getAngeforderterAnzeigenInhalt() {
			return m_angeforderterAnzeigenInhalt;
		}

		/**
		 * Setzt den Anzeigeninhalt, der für die Anzeige angefordert wird.
		 * 
		 * @param angeforderterAnzeigenInhalt
		 *            der Anzeigeninhalt, der für die Anzeige angefordert wird
		 */
		public void setAngeforderterAnzeigenInhalt(WVZInhalt angeforderterAnzeigenInhalt) {
			m_angeforderterAnzeigenInhalt = angeforderterAnzeigenInhalt;
		}
		
		/** 
		 * Wertet die übergebenen Daten aus.
		 * 
		 * @param regelZusammenfassen Daten, die ausgewertet werden sollen
		 */
		public void auswerteAttributgruppe(Data regelZusammenfassen) {
			// A missing reference yields no system object, and the null test below relies on that.
			m_schaltgrundRegel = (Aspect)regelZusammenfassen.getReferenceValue("SchaltgrundRegel").getSystemObject();
			
			// Wenn kein Schaltgrund übertragen wurde, gilt der allgemeine Schaltgrund. 
			if (m_schaltgrundRegel == null) {
				m_schaltgrundRegel = ParaZusammenfassen.this.m_schaltgrundAllgemein;
			}
			
			Data wvzInhaltDaten = regelZusammenfassen.getItem("Anzeigeinhalt");
			m_anzeigenInhalt.auswerteAttributgruppe(wvzInhaltDaten);
			
			wvzInhaltDaten = regelZusammenfassen.getItem("AnzeigeinhaltVorgängerNachfolger");
			m_anzeigenInhaltVorgaengerNachfolger.auswerteAttributgruppe(wvzInhaltDaten);
			
			wvzInhaltDaten = regelZusammenfassen.getItem("AngeforderterAnzeigeInhalt");
			m_angeforderterAnzeigenInhalt.auswerteAttributgruppe(wvzInhaltDaten);
		}

		/**
		 * Gibt den Schaltgrund der Regel zurück.
		 * 
		 * @return der Schaltgrund der Regel
		 */
		public Aspect getSchaltgrundRegel() {
			return m_schaltgrundRegel;
		}

		/**
		 * Setzt den Schaltgrund für die Regel.
		 * 
		 * @param schaltgrund
		 *            der Grund, für den der Parameter gelten soll
		 */
		public void setSchaltgrundRegel(Aspect schaltgrund) {
			m_schaltgrundRegel = schaltgrund;
		}
		
		/**
		 * Erzeugt textliche Darstellung für die Regelparameter der Parameter.
		 * 
		 * @return Dieses Objekt als String.
		 */
		@Override
		public String toString() {
			// The switching reason is not part of this text form.
			String s = "";
			
			s += "X = " + Tools.getWVZInhalt(m_anzeigenInhalt) + "\n";
			s += "Y = " + Tools.getWVZInhalt(m_anzeigenInhaltVorgaengerNachfolger) + "\n";
			s += "Z = " + Tools.getWVZInhalt(m_angeforderterAnzeigenInhalt) + "\n";
			
			return s;
		}
	}
		
	/**
	 * Diese Methode wird aufgerufen, wenn Daten empfangen wurden.
	 * 
	 * @param resultate
	 *            Enthält die empfangenen Daten
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate) {
		for (ResultData resultat : resultate) {
			String pid = resultat.getDataDescription().getAttributeGroup().getPid();
			// Wenn Daten von dieser Attributgruppe. 
			if (pid.equals(_pidAtg)) {
				auswerteAttributgruppe(resultat);
				// Listeners are told only after auswerteAttributgruppe has returned and released
				// m_mutex, so a listener may call getParameter without blocking. This runs once
				// for every matching result in the array.
				benachrichtigeListener();
			}
		}
	}
	
	/**
	 * Wertet die übergebenen Daten aus.
	 * 
	 * @param resultat
	 *            Enthält die empfangenen Daten
	 */
	private void auswerteAttributgruppe(ResultData resultat) {		
		synchronized (m_mutex) {
			// Wenn keine Daten vorhanden sind, werden alle Regeln gelöscht. 
			if (!resultat.hasData()) {
				m_schaltgrundAllgemein = null;
				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();
			} else {
				// The general switching reason must be read before the rule arrays are parsed.
				// Each rule without its own reason copies m_schaltgrundAllgemein while it is being
				// parsed, so reading it later would give those rules the previous data set's
				// reason. A later setSchaltgrundAllgemein does not reach rules that are already
				// parsed.
				Data data = resultat.getData();
	
				// Wertet zunächst den allgemeinen Schaltgrund aus.
				m_schaltgrundAllgemein = (Aspect)data.getReferenceValue("SchaltgrundAllgemein").getSystemObject();
				
				// Wertet jetzt die einzelnen Elemente der Attributgruppe aus.
				auswerteAttributgruppeAnlage(data.getArray("AnlageRegeln"));
				// The levels are parsed in a fixed order, and each parse replaces its level
				// completely.
				auswerteAttributgruppeQuerschnitt(data.getArray("AnzeigeQuerschnitt"));
				auswerteAttributgruppeAnzeige(data.getArray("Anzeige"));
			}
		}
	}
	
	/**
	 * Wertet den Datensatz für AnlageRegeln aus.
	 * 
	 * @param anlageRegeln
	 *            die Daten, die ausgewertet werden sollen
	 */
	private void auswerteAttributgruppeAnlage(Data.Array anlageRegeln)
	{
		m_parameterAnlage.auswerteAttributgruppe(anlageRegeln);
	}
	
	/**
	 * Wertet den übergebenen Datensatz für anzeigeQuerschnitte aus.
	 * 
	 * @param anzeigeQuerschnittDaten
	 *            die Daten, die ausgewertet werden sollen
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array anzeigeQuerschnittDaten)
	{
		int anzahlAnzeigeQuerschnitte = anzeigeQuerschnittDaten.getLength();
		
		synchronized (m_parameterProAnzeigeQuerschnitt) {
			// Lösche alte Parameter.
			m_parameterProAnzeigeQuerschnitt.clear();
			
			// In das Array werden die Parameter pro Anzeigequerschnitt gespeichert. 
			for (int querschnitt = 0; querschnitt < anzahlAnzeigeQuerschnitte; querschnitt++) {
				// Hole den Datensatz dieses Anzeigequerschnitts.
				Data querschnittDaten = anzeigeQuerschnittDaten.getItem(querschnitt);
				
				// Wertet nun erst den Anzeigequerschnitt aus.
				SystemObject anzeigeQuerschnitt = querschnittDaten.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();
				
				// Dann die Regeln, die für diesen Anzeigequerschnitt gelten. Die Parameter für jede Regel sind in einem Eintrag des Arrays gespeichert.
				Data.Array regelnArray = querschnittDaten.getArray("AnzeigeQuerschnittRegeln");
				RegelnProAnzeigeTyp regelnProAnzeigetyp = new RegelnProAnzeigeTyp();
				regelnProAnzeigetyp.auswerteAttributgruppe(regelnArray);
				
				// A cross-section listed twice keeps only its last entry. Rules added earlier, for
				// example through addRegelAllgemein, are dropped by a new data set because every
				// level is cleared first.
				m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, regelnProAnzeigetyp);
			}
		}
	}
	
	/**
	 * Wertet den übergebenen Datensatz für eine Anzeige aus.
	 * 
	 * @param anzeigeDaten
	 *            die Daten, die ausgewertet werden sollen
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array anzeigeDaten)
	{
		int anzahlAnzeigen = anzeigeDaten.getLength();
		
		synchronized (m_parameterProAnzeige) {
			// Lösche alte Parameter.
			m_parameterProAnzeige.clear();
			
			// In das Array werden die Parameter pro Anzeige gespeichert. 
			for (int anzeigeIndex = 0; anzeigeIndex < anzahlAnzeigen; anzeigeIndex++) {
				// Hole den Datensatz dieser Anzeige.
				Data anzeigeMitAttributen = anzeigeDaten.getItem(anzeigeIndex);
				
				// Wertet nun erst die Anzeige aus.
				SystemObject anzeige = anzeigeMitAttributen.getReferenceValue("Anzeige").getSystemObject();
				
				// Dann die Regeln, die für diese Anzeige gelten. Die Parameter für jede Regel sind in einem Eintrag des Arrays gespeichert.
				Data.Array regelnArray = anzeigeMitAttributen.getArray("AnzeigeRegeln");
				RegelnProAnzeigeTyp regelnProAnzeige = new RegelnProAnzeigeTyp();
				regelnProAnzeige.auswerteAttributgruppe(regelnArray);
				
				// A display listed twice keeps only its last entry.
				m_parameterProAnzeige.put(anzeige, regelnProAnzeige);
			}
		}
	}

	/**
	 * Fügt eine Regel zu den allgemeinen Regeln hinzu.
	 * 
	 * @param anzeige
	 *            Anzeigetyp, für den diese Regel gelten soll
	 * @param anzeigenInhaltAnzeige
	 *            Anzeigeninhalt der zu testenden Anzeige
	 * @param anzeigenInhaltVorgaengerNachfolger
	 *            Anzeigeninhalt des Vorgängers/Nachfolgers
	 * @param angeforderterAnzeigenInhalt
	 *            angeforderter Anzeigeninhalt
	 * @param schaltgrund
	 * 	          Schaltgrund, der bei Zutreffen dieser Regel angewandt werden soll
	 */
	public void addRegelAllgemein(SystemObject anzeige, WVZInhalt anzeigenInhaltAnzeige, WVZInhalt anzeigenInhaltVorgaengerNachfolger,
			WVZInhalt angeforderterAnzeigenInhalt, Aspect schaltgrund)
	{
		// Goes through getParameter, so a display type without rules gets its list first. These
		// rules last only until the next received data set replaces the plant rules.
		m_parameterAnlage.getParameter(anzeige).addRegel(anzeigenInhaltAnzeige, anzeigenInhaltVorgaengerNachfolger,
				angeforderterAnzeigenInhalt, schaltgrund);
	}
	
	/**
	 * Erzeugt eine textliche Darstellung für die Parameter des Verfahrens LängsQuerAbgleich Zusammenfassen.
	 * 
	 * @return Dieses Objekt als String.
	 */
	@Override
	public String toString() {
		String s = "";
		
		s += "Parameter Zusammenfassen\n";
		s += "========================\n";

		s += "Parameter Anlage:\n";
		s += "=================\n";
		s += m_parameterAnlage.toString();
		
		s += "Parameter pro Anzeigequerschnitt:\n";
		s += "=================================\n";
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> anzeigeQuerschnittParameter: m_parameterProAnzeigeQuerschnitt.entrySet()) {
			SystemObject anzeigeQuerschnitt = anzeigeQuerschnittParameter.getKey();
			RegelnProAnzeigeTyp parameter = anzeigeQuerschnittParameter.getValue();
			s += Tools.getObjektName(anzeigeQuerschnitt) + "\n";
			s += parameter.toString();
		}
		
		s += "Parameter pro Anzeige:\n";
		s += "======================\n";
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> anzeigeParameter: m_parameterProAnzeige.entrySet()) {
			SystemObject anzeige = anzeigeParameter.getKey();
			RegelnProAnzeigeTyp parameter = anzeigeParameter.getValue();
			s += Tools.getObjektName(anzeige) + "\n";
			s += parameter.toString();
		}
		
		return s;
	}

	/**
	 * Erzeugt einen Datensatz der Attributgruppe aus den aktuellen Parametern.
	 * 
	 * @return Attributgruppenwert, oder null ohne Verbindung
	 */
	public Data erzeugeAttributgruppe()
	{
		// Without a connection no data model is available to build the attribute group from.
		if (m_connection == null) {
			return null;
		}

		synchronized (m_mutex) {
			// Erhalte ein Objekt für die Attributgruppe.
			AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);
			Data atgDaten = m_connection.createData(atg);

			// Setze die Werte der Parameter.

			atgDaten.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());
		
			// Trage die Allgemeinen Regeln ein.
			Data.Array anlageRegeln = atgDaten.getArray("AnlageRegeln");
			erzeugeAnlageRegeln(anlageRegeln);
		
			// Trage die Regeln pro Anzeigequerschnitt ein.
			Data.Array anzeigeQuerschnitt = atgDaten.getArray("AnzeigeQuerschnitt");
			erzeugeAnzeigeQuerschnittRegeln(anzeigeQuerschnitt);

			// Trage die Regeln pro Anzeige ein.
			Data.Array anzeige = atgDaten.getArray("Anzeige");
			erzeugeAnzeigeRegeln(anzeige);

			return atgDaten;
		}
	}
	
	/**
	 * Trägt die Regeln der Anlage in den übergebenen Datensatz ein.
	 * 
	 * @param array
	 *            Datensatz, in den die Daten übertragen werden sollen.
	 */
	private void erzeugeAnlageRegeln(Data.Array array) {
		erzeugeRegeln(array, m_parameterAnlage);
	}
	
	/**
	 * Trägt die Regeln pro Anzeigequerschnitt in den übergebenen Datensatz ein.
	 * 
	 * @param array
	 *            Datensatz, in den die Daten übertragen werden sollen.
	 */
	private void erzeugeAnzeigeQuerschnittRegeln(Data.Array array) {
		// Speichere die Parameter pro Anzeigequerschnitt ab.
		HashMap<SystemObject, RegelnProAnzeigeTyp> parameterProAnzeigeQuerschnitt = m_parameterProAnzeigeQuerschnitt;
		// Array length and number of entries come from the same map, so every item filled below
		// belongs to exactly one cross-section. The order follows HashMap iteration and carries no
		// meaning, because parsing keys the entries by reference again.
		int anzahlEintraege = parameterProAnzeigeQuerschnitt.size();
		array.setLength(anzahlEintraege);
		
		int index = 0;
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> regelnProQuerschnitt: parameterProAnzeigeQuerschnitt.entrySet()) {
			SystemObject anzeigeQuerschnitt = regelnProQuerschnitt.getKey();
			RegelnProAnzeigeTyp parameter = regelnProQuerschnitt.getValue();
			
			Data datenProQuerschnitt = array.getItem(index++);

			// Trag den Anzeigequerschnitt ein.
			datenProQuerschnitt.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(anzeigeQuerschnitt);
		
			// Trag die Parameter für diesen Anzeigequerschnitt ein.
			Data.Array regelnArray = datenProQuerschnitt.getArray("AnzeigeQuerschnittRegeln");
			erzeugeRegeln(regelnArray, parameter);
		}
	}

	/**
	 * Trägt die Regeln pro Anzeige in den übergebenen Datensatz ein.
	 * 
	 * @param array
	 *            Datensatz, in den die Daten übertragen werden sollen.
	 */
	private void erzeugeAnzeigeRegeln(Data.Array array) {
		// Speichere die Parameter pro Anzeige ab.
		HashMap<SystemObject, RegelnProAnzeigeTyp> parameterProAnzeige = this.m_parameterProAnzeige;
		// Same scheme as for cross-sections. One item per display, in HashMap iteration order.
		int anzahlEintraege = parameterProAnzeige.size();
		array.setLength(anzahlEintraege);
		
		int index = 0;
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> regelnProAnzeige: parameterProAnzeige.entrySet()) {
			SystemObject anzeige = regelnProAnzeige.getKey();
			RegelnProAnzeigeTyp parameter = regelnProAnzeige.getValue();
			
			Data datenProAnzeige = array.getItem(index++);

			// Trag die Anzeige ein.
			datenProAnzeige.getReferenceValue("Anzeige").setSystemObject(anzeige);
		
			// Trag die Parameter für diese Anzeige ein.
			Data.Array regelnArray = datenProAnzeige.getArray("AnzeigeRegeln");
			erzeugeRegeln(regelnArray, parameter);
		}
	}
	
	/**
	 * Fügt in den Datensatz die Regeln pro Anzeigetyp ein.
	 * 
	 * @param arrayRegeln
	 *            das Array, das den Datensatz enthält, in den die Daten eingetragen werden sollen
	 * @param regelnProAnzeigeTyp
	 *            Regeln, für die eine Einstellung gelten soll
	 */
	private void erzeugeRegeln(Data.Array arrayRegeln, RegelnProAnzeigeTyp regelnProAnzeigeTyp) {
		// Für jeden Anzeigetyp ist ein Wert vorgesehen.
		HashMap<SystemObject, ListeMitRegeln> parameter = regelnProAnzeigeTyp.getParameter();
		// Example: two display types with 3 and 0 rules give an outer array of length 2 with inner
		// "Regeln" arrays of length 3 and 0. Types that only received an empty list through a
		// lookup are written as well.
		int anzahlEintraege = parameter.size();
		arrayRegeln.setLength(anzahlEintraege);
		
		int indexRegeln = 0; 
		for (Map.Entry<SystemObject, ListeMitRegeln> regelnParameter: parameter.entrySet()) {
			SystemObject anzeigetyp = regelnParameter.getKey();
			ListeMitRegeln regelnDieserAnzeigetyp = regelnParameter.getValue();
			
			Data datenTypDieserAnzeige = arrayRegeln.getItem(indexRegeln++);

			// Trag den Anzeigetyp ein.
			datenTypDieserAnzeige.getReferenceValue("AnzeigeTyp").setSystemObject(anzeigetyp);

			// Trag die Regeln für diesen Anzeigetyp ein.
			Data.Array arrayEinzelneRegeln = datenTypDieserAnzeige.getArray("Regeln");
			// Works on a copy, so indexing with get(i) stays consistent even if the stored list
			// changes while it is being written.
			Vector<RegelZusammenfassen> einzelneRegelDieserAnzeigetyps = regelnDieserAnzeigetyp.getParameter();
			int anzahlRegelnDieserAnzeigetyp = einzelneRegelDieserAnzeigetyps.size();
			arrayEinzelneRegeln.setLength(anzahlRegelnDieserAnzeigetyp);
			
			for (int indexEinzelneRegeln = 0; indexEinzelneRegeln < anzahlRegelnDieserAnzeigetyp; indexEinzelneRegeln++) {
				Data datenEinzelneRegeln = arrayEinzelneRegeln.getItem(indexEinzelneRegeln);
				RegelZusammenfassen einzelneRegelDieserAnzeigetyp = einzelneRegelDieserAnzeigetyps.get(indexEinzelneRegeln);

				// A rule that inherited the general reason holds that same object, so it is
				// written back as an explicit per-rule reason. The direction written next is not
				// read by auswerteAttributgruppe, so a received direction is never kept, and every
				// written rule carries VORGAENGER.
				datenEinzelneRegeln.getReferenceValue("SchaltgrundRegel").setSystemObject(einzelneRegelDieserAnzeigetyp.getSchaltgrundRegel());
				// Die Richtung wird fest auf Vorgänger gesetzt.
				datenEinzelneRegeln.getUnscaledValue("VorgängerNachfolger").set(Richtung.ArbeitsRichtungVN.VORGAENGER.getKodierung());
				// Übergib die Werte für diese eine Regel.
				einzelneRegelDieserAnzeigetyp.getAnzeigenInhalt().erzeugeAttributgruppe(datenEinzelneRegeln.getItem("Anzeigeinhalt"));
				einzelneRegelDieserAnzeigetyp.getAnzeigenInhaltVorgaengerNachfolger().erzeugeAttributgruppe(datenEinzelneRegeln.getItem("AnzeigeinhaltVorgängerNachfolger"));
				einzelneRegelDieserAnzeigetyp.getAngeforderterAnzeigenInhalt().erzeugeAttributgruppe(datenEinzelneRegeln.getItem("AngeforderterAnzeigeInhalt"));
			}
		}
	}
}
