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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Klasse zur Speicherung der Parameter der Regelklasse Monotonie. Beinhaltet
 * den Allgemeinen Schaltgrund und die Regeln fuer die Anlage.
 *
 *
 */
public class ParaMonotonie extends DaVKommunikation{

	/**
	 * When set, the complete rule set is printed after every update.
	 */
	private boolean _debug = false;
	
	/**
	 * The same attribute group identifier is used for the subscription, for filtering incoming
	 * results and for building outgoing data.
	 */
	private String _pidAtg = "atg.sswSbaMonotonie";
	
	/**
	 * Der allgemeine Schaltgrund fuer alle Regeln.
	 */
	private Aspect m_schaltgrundAllgemein;
	
	/**
	 * Regeln die fuer alle Anzeigen bzw. Anzeigequerschnitte gelten.
	 */
	private RegelnProAnzeigeTyp m_parameterAnlage = new RegelnProAnzeigeTyp();
	
	/**
	 * Speichert die Regeln die nach AnzeigeQuerschnitt sortiert sind. Die Regeln sind aber nachwievor nach AnzeigeTyp
	 * gespeichert.
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelnProAnzeigeTyp>();	
	
	/**
	 * Speichert die Regeln die fuer einzelne Anzeigetypen gelten nach Anzeigen sortiert.
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeige = new HashMap<SystemObject, RegelnProAnzeigeTyp>();
	
	/**
	 * Property Change Support
	 */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);
	
	private Object m_mutex = new Object();
	
	/**
	 * die Anlage
	 */
	private String m_anlage;

	/**
	 * Regeln einer Anlage, eines Anzeigequerschnitts oder einer Anzeige,
	 * aufgeteilt nach Anzeigetyp.
	 */
	private class RegelnProAnzeigeTyp {
		
		/**
		 * Parameter sortiert nach AnzeigeTyp. Ein Anzeigetyp kann mehrere Regeln haben.
		 */
		private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();

		
		public ListeMitRegeln getParameter(SystemObject anzeigeTyp){
			synchronized (m_parameter) {
				// The list is created on first access, so this never returns null for a given
				// type. The side effect is a new, empty entry in the map.
				if (!m_parameter.containsKey(anzeigeTyp)){
					// Anzeigetyp nicht vorhanden, neuen Anlegen
					ListeMitRegeln neuerParameter = new ListeMitRegeln();
					m_parameter.put(anzeigeTyp, neuerParameter);
				}
				return m_parameter.get(anzeigeTyp);
			}
		}
		
		public void setParameter(HashMap<SystemObject, ListeMitRegeln> neuerParameter){
			synchronized (m_parameter) {
				m_parameter = neuerParameter;
			}
		}
		
		public void auswerteAttributgruppe(Data.Array daten) {
			int anzahl = daten.getLength();

			synchronized (m_parameter) {
				// The previous rules are discarded before the array is read. If the array lists
				// the same display type twice, the later entry replaces the earlier one.
				m_parameter.clear();
				
				for (int i = 0; i < anzahl; ++i) {
					Data einzelDaten = daten.getItem(i);
	
					SystemObject anzeigeTyp = einzelDaten.getReferenceValue("AnzeigeTyp").getSystemObject();
					ListeMitRegeln liste = new ListeMitRegeln();
					liste.auswerteAttributgruppe(einzelDaten);
					m_parameter.put(anzeigeTyp, liste);
				}
			}
		}		
		
		/**
		 * Reinitialisiert den Parameter
		 */
		public void clear(){
			synchronized (m_parameter) {
				m_parameter.clear();				
			}
		}

		public String toString() {
			String ausgabe = "";
			synchronized (m_parameter) {
				Iterator<Entry<SystemObject, ListeMitRegeln>> iter = m_parameter.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<SystemObject, ListeMitRegeln> e = iter.next();
					SystemObject anzeigeTyp = e.getKey();
					ListeMitRegeln listeMitRegeln = e.getValue();
	
					ausgabe = ausgabe + "WVZTyp: " + Tools.getObjektName(anzeigeTyp) + "\n";
					ausgabe = ausgabe + listeMitRegeln.toString() + "\n"; 
				}
			}
			return ausgabe;
		}
		
		/**
		 * @return the m_parameter
		 */
		public HashMap<SystemObject, ListeMitRegeln> getParameter() {
			// This returns the live map, not a copy. Changes made through it affect the stored
			// rules.
			return m_parameter;
		}

	}
	
	/**
	 * Liste mit Regeln fuer jeden Anzeigetypen in ParaMonotonie
	 *
	 */
	public class ListeMitRegeln {
		
		/**
		 * Die Regeln fuer einen Anzeigetyp
		 */
		private Vector<RegelMonotonie> m_parameter = new Vector<RegelMonotonie>(); 

		/**
		 * Fuegt eine Regel zur Liste hinzu.
		 * @param regel Regel, die hinzugefuegt wird.
		 */
		public void addRegel(RegelMonotonie regel){
			synchronized (m_parameter) {
				m_parameter.add(regel);
			}
		}
		
		/**
		 * @return Gibt eine Liste mit Regeln zurueck.
		 */
		public Vector<RegelMonotonie> getParameter(){
			// The copy lets callers iterate without holding the lock. The RegelMonotonie objects
			// themselves are shared with the stored list.
			Vector<RegelMonotonie> neuerVector = new Vector<RegelMonotonie>();
			
			synchronized (m_parameter) {
				Iterator<RegelMonotonie> iter = m_parameter.iterator();
				while (iter.hasNext()){
					RegelMonotonie tmp = iter.next();
					neuerVector.add(tmp);				
				}
			}
			return neuerVector;
		}
		
		public void auswerteAttributgruppe(Data daten) {
			Data.Array array = daten.getArray("Regeln");
			
			int laenge = array.getLength();
			synchronized (m_parameter) {
				m_parameter.clear();
				for (int i = 0; i < laenge; i++) {
					RegelMonotonie regel = new RegelMonotonie();
					regel.auswerteAttributgruppe(array.getItem(i));
					m_parameter.add(regel);
				}
			}

		}
		
		/**
		 * Fuegt eine neue Regel fuer einen Anzeigetypen hinzu.
		 *
		 * @param x Anzeigeninhalt X
		 * @param y Anzeigeninhalt Y der Vorgaenger- bzw. Nachfolger-Anzeige
		 * @param anforderung Angeforderter Inhalt für die Anzeige Z 
		 * @param richtung Vorgaenger- oder Nachfolger-Anzeige
		 * @param schaltgrundRegel Schaltgrund der Regel
		 */
		public void addRegel(WVZInhalt x, WVZInhalt y, WVZInhalt anforderung, Richtung.ArbeitsRichtungVN richtung, Aspect schaltgrundRegel){
			synchronized (m_parameter) {
				// Eine neue Regel anlegen und dem Vector hizufuegen
				RegelMonotonie regel = new RegelMonotonie();
				regel.setSchaltgrundRegel(schaltgrundRegel);
				regel.setAnzeigenInhalt(x);
				regel.setAnzeigenInhaltVorgaengerNachfolger(y);
				regel.setAngeforderterAnzeigenInhalt(anforderung);
				regel.setRichtung(richtung);				
				m_parameter.add(regel);
			}
		}

		public String toString(){
			String ausgabe = "";
			synchronized (m_parameter) {
				ausgabe = ausgabe + "Regeln:\n";
				Iterator<RegelMonotonie> iter  = m_parameter.iterator();
				while (iter.hasNext()){
					ausgabe = ausgabe + iter.next().toString() + "\n";
				}
			}
			return ausgabe;
		}
	}

	/**
	 * Eine Regel für die Monotonie:
	 * Klasse mit allen relevanten Daten für die Monotonie
	 */
	public class RegelMonotonie {

		/**
		 * Gibt an, ob sich die Regel auf die Vorgaenger- oder die Nachfolger-Anzeige bezieht
		 */
		private Richtung.ArbeitsRichtungVN m_richtung = Richtung.ArbeitsRichtungVN.VORGAENGER;		
		
		/**
		 * 	Anzeigeninhalt der Anzeige X
		 */
		private WVZInhalt m_anzeigenInhalt = new WVZInhalt();
		
		/**
		 * Anzeigeninhalt der Anzeige X in Abhängigkeit von 
		 * den WVZ-Inhalt der Vorgänger/Nachfolger-Anzeige
		 */		
		private WVZInhalt m_anzeigenInhaltVorgaengerNachfolger = new WVZInhalt();
		
		/**
		 * Angeforderter Inhalt für die Anzeige Z
		 */		
		private WVZInhalt m_angeforderterAnzeigenInhalt = new WVZInhalt();		
		
		/**
		 * A new rule counts as predecessor until a direction is set, because that is the field's
		 * initial value.
		 */
		public boolean isRichtungVorgaenger(){
			return (this.m_richtung == Richtung.ArbeitsRichtungVN.VORGAENGER);
		}
		
		/**
		 * @param richtung the m_richtung to set
		 */
		public void setRichtung(Richtung.ArbeitsRichtungVN richtung) {
			this.m_richtung = richtung;
		}

		/**
		 * @return the m_anzeigenInhalt
		 */
		public WVZInhalt getAnzeigenInhalt() {
			return m_anzeigenInhalt;
		}

		/**
		 * @param anzeigenInhalt the m_anzeigenInhalt to set
		 */
		public void setAnzeigenInhalt(WVZInhalt anzeigenInhalt) {
			this.m_anzeigenInhalt = anzeigenInhalt;
		}

		/**
		 * @return the m_anzeigenInhaltVorgaengerNachfolger
		 */
		public WVZInhalt getAnzeigenInhaltVorgaengerNachfolger() {
			return m_anzeigenInhaltVorgaengerNachfolger;
		}

		/**
		 * @param anzeigenInhaltVorgaengerNachfolger the m_anzeigenInhaltVorgaengerNachfolger to set
		 */
		public void setAnzeigenInhaltVorgaengerNachfolger(WVZInhalt anzeigenInhaltVorgaengerNachfolger) {
			this.m_anzeigenInhaltVorgaengerNachfolger = anzeigenInhaltVorgaengerNachfolger;
		}

		/**
		 * @return the m_angeforderterAnzeigenInhalt
		 */
		public WVZInhalt getAngeforderterAnzeigenInhalt() {
			return m_angeforderterAnzeigenInhalt;
		}

		/**
		 * @param angeforderterAnzeigenInhalt the m_angeforderterAnzeigenInhalt to set
		 */
		public void setAngeforderterAnzeigenInhalt(WVZInhalt angeforderterAnzeigenInhalt) {
			this.m_angeforderterAnzeigenInhalt = angeforderterAnzeigenInhalt;
		}
		
		public void auswerteAttributgruppe(Data daten) {
			
			// A rule without its own switching reason takes the general reason current at parse
			// time. Changing the general reason later does not update rules that were already
			// read.
			this.m_schaltgrundRegel = 
				(Aspect)daten.getReferenceValue("SchaltgrundRegel").getSystemObject();
			
			// Wenn kein Schaltgrund fuer die Regel angegeben ist, so ist der Schaltgrund
			// der allgemeine Schaltgrund
			if (m_schaltgrundRegel == null) {
				m_schaltgrundRegel = m_schaltgrundAllgemein;
			}
			
				// Richtung einlesen
				Data.TextValue richtungText = daten.getItem("VorgängerNachfolger").asTextValue();
				
				// Only the exact text "Vorgänger" selects the predecessor direction. Any other
				// text, including an unexpected one, is read as NACHFOLGER.
				if (richtungText.getText().equals("Vorgänger")) {
					setRichtung(Richtung.ArbeitsRichtungVN.VORGAENGER);
				} else {
					setRichtung(Richtung.ArbeitsRichtungVN.NACHFOLGER);
				}
			

				// Anzeigen-Inhalt X einlesen
				Data einzelDaten = daten.getItem("Anzeigeinhalt");
				// The three display contents are filled in place into the WVZInhalt objects this
				// rule already holds. With the setters, the rule instead keeps the caller's
				// objects as passed.
				m_anzeigenInhalt.auswerteAttributgruppe(einzelDaten);
			
				// Anzeigen-Inhalt X abhängig von
				// Anzeigeninhalt der Vorgänger-/Nachfolger-Anzeige
				Data einzelDaten_VorgaengerNachfolger = daten.getItem("AnzeigeinhaltVorgängerNachfolger");
				m_anzeigenInhaltVorgaengerNachfolger.auswerteAttributgruppe(einzelDaten_VorgaengerNachfolger);
			
				// Angeforderter Anzeigen-Inhalt Z
				Data einzelDaten_Angefordert = daten.getItem("AngeforderterAnzeigeInhalt");
				m_angeforderterAnzeigenInhalt.auswerteAttributgruppe(einzelDaten_Angefordert);
			
			}

		/**
		 * @return the m_schaltgrundRegel
		 */
		public Aspect getSchaltgrundRegel() {
			return m_schaltgrundRegel;
		}

		/**
		 * @param schaltgrundRegel the m_schaltgrundRegel to set
		 */
		public void setSchaltgrundRegel(Aspect schaltgrundRegel) {
			this.m_schaltgrundRegel = schaltgrundRegel;
		}

		private Aspect m_schaltgrundRegel;
		
		public String toString(){
		String ausgabe = "";
		
		ausgabe = ausgabe + "Richtung: " + m_richtung + "\n";
		ausgabe = ausgabe + "X = " + Tools.getWVZInhalt(m_anzeigenInhalt) + "\n";
		ausgabe = ausgabe + "Y = " + Tools.getWVZInhalt(m_anzeigenInhaltVorgaengerNachfolger) + "\n";
		ausgabe = ausgabe + "Z = " + Tools.getWVZInhalt(m_angeforderterAnzeigenInhalt) + "\n";
		return ausgabe;
		}

		/**
		 * @return the m_richtung
		 */
		public Richtung.ArbeitsRichtungVN getRichtung() {
			return m_richtung;
		}		
	}
	
	
	/**
	 * Der Konstruktor
	 * @param connection Datenverteiler Verbindung
	 * @param anlage Die Anlage
	 */
	public ParaMonotonie(ClientDavConnection connection, String anlage) {
		// Registration with the data distributor happens only if both the connection and the
		// installation are non-null. Otherwise the object holds rules only, for example those
		// added through addRegelAllgemein.
		super(connection);  
		m_connection = connection;
		m_anlage = anlage;
		if (connection != null) {
			if (anlage != null) {
				anmeldeDav();
			}
		}
		
	}

	  /**
	   * Startet einen Thread und meldet sich auf der Attributgruppe an
	   */
	  public void anmeldeDav() {
		  // The object itself is the Runnable for this thread. The thread is started before the
		  // subscription for the set-point parameters is made.
		  Thread t = new Thread(this);
		  t.setName(this.getClass().getName());
		  t.start();
		  leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
	  }

	/**
	 * Liefert alle Regeln fuer eine gegebene Anzeige
	 * @param anzeige Anzeige fuer die die Regeln gesucht werden.
	 * @return Liste mit aktuell gueltigen Regeln fuer eine Anzeige.
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige){
		// Lookup order is display, then display cross-section, then the whole installation. A
		// fallback happens only when no entry exists at a level. If a display has its own entry
		// but no rules for its display type, the result is an empty list, and the cross-section
		// and installation rules are not consulted.
		ListeMitRegeln regeln = new ListeMitRegeln();

		RegelnProAnzeigeTyp regelnProAnzeigeTyp = null;
		
		synchronized (m_mutex) {
			
			if (m_parameterProAnzeige.containsKey(anzeige)){
				// Hole die Regeln fuer die Anzeige mit Regeln
				regelnProAnzeigeTyp = m_parameterProAnzeige.get(anzeige);				
			}
			
			
			if (regelnProAnzeigeTyp == null){
				// Wenn keine Regeln fuer die Anzeige gefunden wurden, so
				// suche nach den Regeln fuer den Anzeigequerschnitt
				SystemObject anzeigeQuerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);
				// A display without a cross-section goes straight to the installation rules.
				if (anzeigeQuerschnitt != null) {
					if (m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt)){
						regelnProAnzeigeTyp = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
					}
				}
			}

			if (regelnProAnzeigeTyp == null){
				// Wenn keine regeln fuer den gefunden wurden, dann nimm die
				// allgemeinen Regeln
				regelnProAnzeigeTyp = m_parameterAnlage;
			}
	
	
			// The regelnProAnzeigeTyp reached here is never null, because m_parameterAnlage is
			// initialised at construction and never reassigned.
			if (regelnProAnzeigeTyp != null) {
				// Ermittele den Anzeigentyp zu der Anzeige
				SystemObject anzeigeTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
		
				// If the configuration gives no display type for the display, an empty rule list
				// is returned.
				if (anzeigeTyp != null) {
					// Hole die Regeln fuer diesen Anzeigentyp
					ListeMitRegeln regelnFuerAnzeigenTyp = regelnProAnzeigeTyp.getParameter(anzeigeTyp);
			
					// Uebertrage die Regeln in das Rueckgabeobjekt
					Iterator<RegelMonotonie> i = regelnFuerAnzeigenTyp.getParameter().iterator();
					while (i.hasNext()){
						RegelMonotonie tmp = i.next();
						regeln.addRegel(tmp);				
					}
				}
			}
		}
		return regeln;
	}	
	
	/**
	 * Liefert den allgemeinen Schaltgrund
	 * @return the m_schaltgrundAllgemein
	 */
	public Aspect getSchaltgrundAllgemein() {
		return m_schaltgrundAllgemein;
	}


	/**
	 * Setzt den allgemeinen Schaltgrund
	 * @param schaltgrundAllgemein the m_schaltgrundAllgemein to set
	 */
	public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
		this.m_schaltgrundAllgemein = schaltgrundAllgemein;
	}


	/**
	 * Fuegt einen PropertyChangeListener hinzu.
	 * @param listener Der zu benachrichtigende Listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}
	
	/**
	 * Meldet einen PropertyChangeListener ab.
	 * @param listener Der Listener,der nicht mehr benachrichtigt werden soll.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}
	
	/**
	 * Benachrichtigt alle angemeldeten PropertyChaneListener das neue Parameter verfuegbar 
	 * sind.
	 */
	private void benachrichtigeListener() {
		// Old and new values are both null, so PropertyChangeSupport always fires this event. It
		// does not suppress null/null the way it suppresses equal non-null values.
		m_pcs.firePropertyChange("Aktualisierung", null, null);
		
		if (_debug) {
			System.out.println(this.toString());
		}
	}	
	
	// ================================================================================
	// DaVKommunikation

	/**
	 * @see DaVKommunikation
	 */
	public void auswerteAttributgruppen(ResultData results[]) {
		// Only results of the monotony attribute group are processed. Listeners are notified once
		// per matching result, after the update has finished and m_mutex is released.
		for (ResultData result : results) {
			if (result.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg)) {
				auswerteAttributgruppe(result);
				benachrichtigeListener();
			}
		}
	}


	/**
	 * Wertet das uebergebene ResultData aus und speichert den Inhalt in den Member-Variable
	 * @param daten Parameterdaten der Monotonie
	 */
	private void auswerteAttributgruppe(ResultData daten){
		// The same lock guards getParameter, so a lookup sees either the old or the fully parsed
		// new set of rules.
		synchronized (m_mutex) {
			// A result without data resets everything: the general reason becomes null and all
			// three rule levels are emptied. Lookups then return empty lists.
			if (!daten.hasData()){				
				// Alle Datenstrukturen leeren wenn keine Daten vorhenden sind.
				m_schaltgrundAllgemein = null;
				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();
			}
			else {
				Data datenInhalt = daten.getData();
			
				
				// Allgemeinen Schaltgrund fuer die Anzeige auswerten
				this.m_schaltgrundAllgemein = (Aspect)datenInhalt.getReferenceValue("SchaltgrundAllgemein").getSystemObject();
							
				// Die Regel der Anlage auswerten:
				auswerteAttributgruppeAnlage(datenInhalt.getArray("AnlageRegeln"));
			
				// Regeln pro Querschnitt:
				auswerteAttributgruppeQuerschnitt(datenInhalt.getArray("AnzeigeQuerschnitt"));
				
				// Regeln pro Anzeige
				auswerteAttributgruppeAnzeige(datenInhalt.getArray("Anzeige"));
			}
		}
	}


	/**
	 * Wertet die Attributgruppe fuer die Anlagenparameter Monotonie aus.
	 * @param daten
	 */
	private void auswerteAttributgruppeAnlage(Data.Array daten) {
		m_parameterAnlage.auswerteAttributgruppe(daten);
	}


	/**
	 * Wertet die Attributgruppe fuer die Anzeigequerschnitt Monotonie aus.
	 * @param daten
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array daten) {
		int laenge = daten.getLength();
		// This runs inside m_mutex, called from auswerteAttributgruppe. The lock on the map is
		// taken in addition to it.
		synchronized (m_parameterProAnzeigeQuerschnitt) {
			m_parameterProAnzeigeQuerschnitt.clear();
			
			for (int i = 0; i < laenge; ++i){
				Data elem = daten.getItem(i);
				
				SystemObject anzeigeQuerschnitt =
					elem.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();
				
				Data.Array regeln = elem.getArray("AnzeigeQuerschnittRegeln");
				
				RegelnProAnzeigeTyp regel = new RegelnProAnzeigeTyp();
				regel.auswerteAttributgruppe(regeln);
				
				// A cross-section listed twice keeps only its last entry.
				m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, regel);
			}
		}
	}


	/**
	 * Wertet die Attributgruppe fuer die Anzeige Monotonie aus.
	 * 
	 * @param daten
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array daten) {
		int laenge = daten.getLength();
		synchronized (m_parameterProAnzeige) {
			m_parameterProAnzeige.clear();

			for (int i = 0; i < laenge; ++i) {
				Data elem = daten.getItem(i);

				SystemObject anzeige = elem.getReferenceValue("Anzeige").getSystemObject();

				Data.Array regeln = elem.getArray("AnzeigeRegeln");

				RegelnProAnzeigeTyp regel = new RegelnProAnzeigeTyp();
				regel.auswerteAttributgruppe(regeln);

				// A display listed twice keeps only its last entry.
				m_parameterProAnzeige.put(anzeige, regel);
			}
		}
	}


	/**
	 * Erzeugt eine neue Regel für die Attributgruppe zur Anlage
	 * und fuegt diese ein.
	 * @param anzeigeTyp Anzeigentyp für den die Regel gelten soll.
	 * @param wvzInhaltX Anzeigen-Inhalt X
	 * @param wvzInhaltY Anzeigen-Inhalt X in Abhängigkeit vom Anzeigen-Inhalt Y der Vorgänger- bzw Nachfolger-Anzeige
	 * @param wvzInhaltNeu Angeforderter Anzeigen-Inhalt Z
	 * @param richtung Vorgänger- oder Nachfolger-Anzeige
	 * @param schaltgrund Schaltgrund fuer die Regel
	 */
	public void addRegelAllgemein(SystemObject anzeigeTyp, WVZInhalt wvzInhaltX, WVZInhalt wvzInhaltY, WVZInhalt wvzInhaltNeu, Richtung.ArbeitsRichtungVN richtung, Aspect schaltgrund) {
		// Adds to the installation rules, creating the display type's list if it does not exist.
		m_parameterAnlage.getParameter(anzeigeTyp).addRegel(wvzInhaltX, wvzInhaltY, wvzInhaltNeu, richtung, schaltgrund);
	}

	/**
	 * Erzeugt eine neue Regel für die Attributgruppe zum Anzeigequerschnitt
	 * und fuegt diese hinzu.
	 * @param anzeigeQuerschnitt Anzeigequerschnitt in dem die Anzeige liegt
	 * @param anzeigeTyp Anzeigentyp für den die Regel gelten soll.
	 * @param wvzInhaltX Anzeigen-Inhalt X
	 * @param wvzInhaltY Anzeigen-Inhalt X in Abhängigkeit vom Anzeigen-Inhalt Y der Vorgänger- bzw Nachfolger-Anzeige
	 * @param wvzInhaltNeu Angeforderter Anzeigen-Inhalt Z
	 * @param richtung Vorgänger- oder Nachfolger-Anzeige
	 * @param schaltgrund Schaltgrund fuer die Regel
	 */
	public void addRegelAnzeigeQuerschnitt(SystemObject anzeigeQuerschnitt, SystemObject anzeigeTyp, WVZInhalt wvzInhaltX, WVZInhalt wvzInhaltY, WVZInhalt wvzInhaltNeu, Richtung.ArbeitsRichtungVN richtung, Aspect schaltgrund) {
		
		// Creating an empty entry here makes this cross-section take part in getParameter. From
		// then on, displays in it no longer fall back to the installation rules, even for display
		// types without cross-section rules.
		if (!m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt)){
			// Parameter fuer den AnzeigeQuerschnitt muessen neu angelegt werden
			RegelnProAnzeigeTyp neuerParameter = new RegelnProAnzeigeTyp();
			m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, neuerParameter);
		}
		
		// Hole Regeln fuer den Anzeigequerschnitt
		RegelnProAnzeigeTyp regelnAnzeigeQuerschnitt = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt); 
		
		if (regelnAnzeigeQuerschnitt != null){
			// Hole die Regeln fuer den Anzeigetyp
			ListeMitRegeln regelnFuerAnzeigeTyp = regelnAnzeigeQuerschnitt.getParameter(anzeigeTyp);
			// Fuege die neue Regel hinzu
			regelnFuerAnzeigeTyp.addRegel(wvzInhaltX, wvzInhaltY, wvzInhaltNeu, richtung, schaltgrund);				
		}
	}

	/**
	 * Output order of cross-sections and displays follows HashMap iteration order.
	 */
	public String toString(){
		String ausgabe = "";


		ausgabe = ausgabe + "Parameter Monotonie\n";
		ausgabe = ausgabe + "===================\n";

		// Parameter der Anlage:
		ausgabe = ausgabe + "Parameter Anlage:\n";
		ausgabe = ausgabe + "=================\n";
		ausgabe = ausgabe + m_parameterAnlage.toString();
		
		// Parameter pro Anzeigequerschnitt
		ausgabe = ausgabe + "Parameter pro Anzeigequerschnitt:\n";
		ausgabe = ausgabe + "=================================\n"; 
		Iterator<Entry<SystemObject, RegelnProAnzeigeTyp>> iter = m_parameterProAnzeigeQuerschnitt.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<SystemObject, RegelnProAnzeigeTyp> e = iter.next();
			SystemObject anzeigeQuerschnitt = e.getKey();
			RegelnProAnzeigeTyp regelnProAnzeigeTyp = e.getValue();
			
			ausgabe = ausgabe + Tools.getObjektName(anzeigeQuerschnitt) + "\n";
			ausgabe = ausgabe + regelnProAnzeigeTyp.toString();
		}
		
		// Parameter pro Anzeige
		ausgabe = ausgabe + "Parameter pro Anzeige:\n";
		ausgabe = ausgabe + "======================\n"; 
		iter = m_parameterProAnzeige.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<SystemObject, RegelnProAnzeigeTyp> e = iter.next();
			SystemObject anzeige = e.getKey();
			RegelnProAnzeigeTyp regelnProAnzeigeTyp = e.getValue();
			
			ausgabe = ausgabe + Tools.getObjektName(anzeige) + "\n";
			ausgabe = ausgabe + regelnProAnzeigeTyp.toString();
		}		
		
		return ausgabe;
	}
	
	  /**
	   * Erzeugt die Attributgruppe mit den generischen Parametern
	   * @return Die Daten fuer die Attributgruppe
	   */
	  public Data erzeugeAttributgruppe() {
		  // Without a connection no data record can be created, and null is returned.
		  if (m_connection == null) return null;
	  
		  synchronized (m_mutex) {
			  AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);
			  Data datensatz = m_connection.createData(atg);
		  
			  // Schaltgrund Allgemein
			  datensatz.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());
		  
			  // Regeln der Anlage:
			  Data.Array array = datensatz.getArray("AnlageRegeln");		  
			  erzeugeAnlageRegeln(array);
		  
			  // Regeln pro AnzeigeQuerschnitt
			  array = datensatz.getArray("AnzeigeQuerschnitt");
			  erzeugeAnzeigeQuerschnittRegeln(array);
		  
			  // Regeln pro Anzeige
			  array = datensatz.getArray("Anzeige");
			  erzeugeAnzeigeRegeln(array);
		  
			  return datensatz;
		  }

	}

	/**
	 * Erzeugt den Array fuer die Regeln der Anlage.
	 * @param array
	 */
	  private void erzeugeAnlageRegeln(Data.Array array) {
		  RegelnProAnzeigeTyp parameter = getParameterAnlage();
		  erzeugeRegeln(array, parameter);
	}

	/**
	 * Erzeugt den Array fuer die Regeln pro Anzeigequerschnitt
	 * @param array
	 */
	  private void erzeugeAnzeigeQuerschnittRegeln(Data.Array array) {
		  HashMap<SystemObject, ParaMonotonie.RegelnProAnzeigeTyp> regeln = getParameterProAnzeigeQuerschnitt();
		  
		  // The array length is set from the map size before the loop, so every index filled below
		  // exists. Elements appear in HashMap iteration order, which can differ from the order in
		  // which they were received.
		  array.setLength(regeln.size());
		  
		  int i = 0;		  
		  for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> e : regeln.entrySet()){
			  SystemObject anzeigeQuerschnitt = e.getKey();
			  RegelnProAnzeigeTyp regel = e.getValue();
			  
			  Data elem = array.getItem(i++);
			  elem.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(anzeigeQuerschnitt);
			  erzeugeRegeln(elem.getArray("AnzeigeQuerschnittRegeln"), regel);
		  }
	}
	  
	/**
	 * Erzeugt den Array fuer die Regeln pro Anzeige
	 * @param array
	 */
	  private void erzeugeAnzeigeRegeln(Data.Array array) {
		  HashMap<SystemObject, ParaMonotonie.RegelnProAnzeigeTyp> regeln = getParameterProAnzeige();
		  
		  array.setLength(regeln.size());
		  
		  int i = 0;		  
		  for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> e : regeln.entrySet()){
			  SystemObject anzeige = e.getKey();
			  RegelnProAnzeigeTyp regel = e.getValue();
			  
			  Data elem = array.getItem(i++);
			  elem.getReferenceValue("Anzeige").setSystemObject(anzeige);
			  erzeugeRegeln(elem.getArray("AnzeigeRegeln"), regel);
		  }
	}

	/**
	 * Erzeugt den Data Array fuer die Monotonie-Regeln
	 * @param array
	 * @param parameter
	 */
	private void erzeugeRegeln(Data.Array array, RegelnProAnzeigeTyp parameter) {
		HashMap<SystemObject, ListeMitRegeln> regeln = parameter.getParameter();
		
		// There is one array element per display type, each with its own nested rule array sized
		// from a copy of the rule list.
		array.setLength(regeln.size());
		  
		int i = 0;		  
		for (Map.Entry<SystemObject, ListeMitRegeln> e : regeln.entrySet()){
			  SystemObject anzeigeTyp = e.getKey();
			  ListeMitRegeln regel = e.getValue();
			  
			  Data elem = array.getItem(i++);
			  elem.getReferenceValue("AnzeigeTyp").setSystemObject(anzeigeTyp);
			  
			  // Alle Regeln fuer einen Anzeigentyp
			  Data.Array array2 = elem.getArray("Regeln");
			  Vector<RegelMonotonie> liste = regel.getParameter();			  
			  array2.setLength(liste.size());
			  for (int j = 0; j < liste.size(); j++){
				  Data elem2 = array2.getItem(j);
				  
				  RegelMonotonie monoRegel = liste.get(j);
				  
				  // Eigentliche Regel
				  elem2.getReferenceValue("SchaltgrundRegel").setSystemObject(monoRegel.getSchaltgrundRegel());
				  // Direction is written as the unscaled coding of the enum. When reading, the
				  // code compares against the state text.
				  elem2.getUnscaledValue("VorgängerNachfolger").set(monoRegel.getRichtung().getKodierung());
				  monoRegel.getAnzeigenInhalt().erzeugeAttributgruppe(elem2.getItem("Anzeigeinhalt"));
				  monoRegel.getAnzeigenInhaltVorgaengerNachfolger().erzeugeAttributgruppe(elem2.getItem("AnzeigeinhaltVorgängerNachfolger"));
				  monoRegel.getAngeforderterAnzeigenInhalt().erzeugeAttributgruppe(elem2.getItem("AngeforderterAnzeigeInhalt"));
			  }
		}
	}

	/**
	 * Liefert die Regeln fuer die Anlage
	 * @return the m_parameterAnlage
	 */
	public RegelnProAnzeigeTyp getParameterAnlage() {
		return m_parameterAnlage;
	}

	/**
	 * Liefert die Regeln pro Anzeigequerschnitt
	 * @return the m_parameterProAnzeigeQuerschnitt
	 */
	public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeigeQuerschnitt() {
		return m_parameterProAnzeigeQuerschnitt;
	}

	/**
	 * Liefert die Regeln pro Anzeige
	 * @return the m_parameterProAnzeige
	 */
	public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeige() {
		return m_parameterProAnzeige;
	}
	
}
