/*
 * Holds the gap-filling rules of one installation object at three levels: for the whole
 * installation, per display cross-section and per single display, each level keyed further by
 * display type. Parameter updates arrive in auswerteAttributgruppen, which rebuilds all three
 * levels under m_mutex and then fires a change event to the registered listeners. getParameter
 * walks from the most specific level to the installation level and returns the rules for the
 * display's type. erzeugeAttributgruppe writes the same nested structure back into a Data object.
 * Rules without their own Schaltgrund fall back to the general Schaltgrund, so the general one
 * must be read before the rule arrays.
 */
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Parameter fuer die Lueckenfuellungsregel
 */
public class ParaLueckenFuellen extends DaVKommunikation {

	/**
	 * When true, benachrichtigeListener prints the full toString dump after each processed update.
	 */
	private boolean _debug = false;
	/**
	 * The attribute group PID is used three ways: to subscribe, to pick matching results in
	 * auswerteAttributgruppen, and to create the Data object in erzeugeAttributgruppe.
	 */
	private String _pidAtg = "atg.sswSbaLückenFüllen";

	/**
	 * General Schaltgrund read from "SchaltgrundAllgemein". Each rule without its own Schaltgrund
	 * takes this one while it is parsed. A result without data resets it to null.
	 */
	private Aspect m_schaltgrundAllgemein;

    /**
     * Installation-level rules are the last fallback in getParameter. The object is created here
     * and is only cleared or refilled, never replaced.
     */
    private RegelnProAnzeigeTyp m_parameterAnlage = new RegelnProAnzeigeTyp();           //Regeln fuer die gesamte Anlage
	/**
	 * Cross-section level, the second lookup in getParameter; a display reaches it through
	 * Konfiguration.getAnzeigeQuerschnittVonAnzeige.
	 */
	private HashMap<SystemObject,RegelnProAnzeigeTyp>
			m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject,RegelnProAnzeigeTyp>();    //Key: AnzeigeQuerschnitt, Value: regeln pro Anzeigetyp
	/**
	 * Display level; an entry here takes priority over the other two levels for that display.
	 */
	private HashMap<SystemObject,RegelnProAnzeigeTyp>
			m_parameterProAnzeige = new HashMap<SystemObject,RegelnProAnzeigeTyp>();               //Key: Anzeige, Value: Regeln pro Anzeigetyp

    private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);
	/**
	 * Lock shared by getParameter, auswerteAttributgruppe and erzeugeAttributgruppe, so a lookup
	 * or export never sees a half-rebuilt set of maps.
	 */
	private Object m_mutex = new Object();

    private String m_anlage;

    /**
     * The subscription runs only when both connection and installation are given; otherwise the
     * object is just a local container that addRegelAllgemein can fill.
     */
    public ParaLueckenFuellen(ClientDavConnection connection, String anlage)
	{
		super(connection);

        // Sets the connection field inherited from DaVKommunikation, which erzeugeAttributgruppe
        // checks and uses.
        m_connection = connection;
        m_anlage = anlage;
        if (m_connection != null && m_anlage != null) anmeldeDav();
    }

    public void anmeldeDav() {
        // Starts a thread running this object's run method before subscribing.
        Thread thread = new Thread(this);
		thread.setName(this.getClass().getName());
        thread.start();

        // Subscribes as receiver to the parameter aspect of the attribute group for the
        // installation object named by m_anlage.
        leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
	}

	/**
	 * fuer eine bestimmte WVZTyp werden die entsprechenden Regeln ermittelt. Dabei wird eine ListeMitRegeln zurueckgeliefert, die nur noch Regeln erhalt,
	 * die auch fuer den Anzeigetyp relevant sind.
	 * @param anzeige Anzeige, fuer dessen Anzeigentyp Regeln gesucht werden
	 * @return Liste mit den Regeln fuer den Anzeigetyp der Anzeige
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige)
	{
		// A fresh list is filled and returned, so callers may change it without touching the
		// stored lists; the rule objects inside are still shared.
		ListeMitRegeln anzeigeRegeln = new ListeMitRegeln();

		//Anzeige-Regeln ermitteln
		RegelnProAnzeigeTyp regeln = null;
		synchronized (m_mutex) {
			//Regeln fuer die Anzeige suchen
			if (m_parameterProAnzeige.containsKey(anzeige)) {
				regeln = m_parameterProAnzeige.get(anzeige);
			}

			//Regeln fuer den Anzeigequerschnitt
			if (regeln == null)
			{
				SystemObject anzeigeQuerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);
				if (anzeigeQuerschnitt != null && m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt)) {
					regeln = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
				}
			}

			//Anlage-Regeln
			if (regeln == null){
				regeln = m_parameterAnlage;
			}

			//Regeln fuer den Anzeigetyp heraussuchen
			if (regeln != null) {
				//Anzeigetyp ermitteln
				SystemObject anzeigetyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);

				// If the configuration knows no display type for the display, the result stays
				// empty.
				if (anzeigetyp != null) {
					// Besides looking up, this call stores an empty list for a type seen for the
					// first time, and that empty entry later shows up in erzeugeAttributgruppe.
					ListeMitRegeln regelnAnzeigetyp = regeln.getParameter(anzeigetyp);
					for (RegelLueckenFuellen regel : regelnAnzeigetyp.getParameter()) {
						anzeigeRegeln.addRegel(regel);
					}
				}
			}
		}

		return anzeigeRegeln;
	}

	public Aspect getSchaltgrundAllgemein() {
		return m_schaltgrundAllgemein;
	}

	public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
		m_schaltgrundAllgemein = schaltgrundAllgemein;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}

	private void benachrichtigeListener() {
		// With both old and new value null, PropertyChangeSupport fires every time. Listeners get
		// no data in the event and must call getParameter again.
		m_pcs.firePropertyChange("Aktualisierung", null, null);

		if (_debug) {
			System.out.println(toString());
		}
	}

	/**
	 * Maps display type to its rule list; one instance per installation, per cross-section entry
	 * and per display entry.
	 */
	private class RegelnProAnzeigeTyp
    {
        private HashMap<SystemObject,ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();     //Key: Anzeigetyp, Value: Regeln fuer den Anzeigetyp

        public RegelnProAnzeigeTyp() {

        }

        /**
         * Creates and stores an empty list for an unknown type, so repeated calls return the same
         * list; addRegelAllgemein relies on this to collect several rules per type.
         */
        public ListeMitRegeln getParameter(SystemObject anzeigetyp) {
			synchronized (m_parameter) {
				if (!m_parameter.containsKey(anzeigetyp)) {
					m_parameter.put(anzeigetyp, new ListeMitRegeln());
				}
				return m_parameter.get(anzeigetyp);
			}
        }

        /**
         * Replaces the whole map; later operations lock on the new map object.
         */
        public void setParameter(HashMap<SystemObject, ListeMitRegeln> parameter) {
			synchronized (m_parameter) {
				m_parameter = parameter;
			}
        }

		/**
		 * Each array element holds an "AnzeigeTyp" reference and a "Regeln" array. If a display
		 * type appears twice, put keeps the later element and the earlier rules are lost.
		 */
		public void auswerteAttributgruppe(Data.Array dataArray) {
			int anzahl = dataArray.getLength();

			synchronized (m_parameter) {
				// Clearing first drops types that are no longer in the new data.
				m_parameter.clear();
				for (int i = 0; i < anzahl; i++) {
					Data data = dataArray.getItem(i);
					SystemObject anzeigetyp = data.getReferenceValue("AnzeigeTyp").getSystemObject();

					ListeMitRegeln regeln = new ListeMitRegeln();
					regeln.auswerteAttributgruppe(data);

					m_parameter.put(anzeigetyp, regeln);
				}
			}
		}

		public void clear() {
			synchronized (m_parameter) {
				m_parameter.clear();
			}
		}

		@Override
		public String toString() {
			String text = "";

			synchronized (m_parameter) {
				for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : m_parameter.entrySet()) {
					SystemObject anzeigeTyp = eintrag.getKey();
					ListeMitRegeln regeln = eintrag.getValue();

					text += "WVZTyp: " + Tools.getObjektName(anzeigeTyp) + "\n";
					text += regeln.toString() + "\n";
				}
			}

			return text;
		}

		/**
		 * Returns the live map, not a copy; erzeugeRegeln iterates it directly.
		 */
		public HashMap<SystemObject, ListeMitRegeln> getParameter() {
			return m_parameter;
		}
	}

	/**
	 * Liste mit zusammengeasuchten Regeln
	 */
	public class ListeMitRegeln
    {
        /**
         * Rules keep the order of the data array, and erzeugeRegeln writes them back in the same
         * order.
         */
        private Vector<RegelLueckenFuellen> m_parameter = new Vector<RegelLueckenFuellen>();

        public void addRegel(RegelLueckenFuellen regel) {
			synchronized (m_parameter) {
				m_parameter.add(regel);
			}
        }

		public Vector<RegelLueckenFuellen> getParameter() {
			// Copies under the lock, so callers get a snapshot they can iterate while other
			// threads add rules.
			Vector<RegelLueckenFuellen> regeln = new Vector<RegelLueckenFuellen>();
			synchronized (m_parameter) {
				for (RegelLueckenFuellen r : m_parameter) {
					regeln.add(r);
				}
			}

			return regeln;
		}

		/**
		 * Replaces the whole list with one new rule per element of the "Regeln" array. An empty
		 * array leaves the list empty.
		 */
		public void auswerteAttributgruppe(Data data) {
			Data.Array regelArray = data.getArray("Regeln");
			int anzahl = regelArray.getLength();

			synchronized (m_parameter) {
				m_parameter.clear();
				for (int i = 0; i < anzahl; i++) {
					RegelLueckenFuellen regel = new RegelLueckenFuellen();
					regel.auswerteAttributgruppe(regelArray.getItem(i));

					m_parameter.add(regel);
				}
			}
		}

		/**
		 * Builds a rule from the given values and stores the passed lists themselves, because the
		 * rule's setters keep the references as given.
		 */
		public void addRegel(WVZInhalt anzeigeninhaltX, List<WVZInhalt> anzeigeninhaltXYZ,
				List<WVZInhalt> anzeigeninhaltUVW, WVZInhalt anzeigeninhaltA, Richtung.ArbeitsRichtungVN regelRichtung,
				Aspect schaltgrundRegel) {

			synchronized (m_parameter) {
				RegelLueckenFuellen regel = new RegelLueckenFuellen();

				regel.setSchaltgrundRegel(schaltgrundRegel);

				regel.setAnzeigenInhalt(anzeigeninhaltX);
				regel.setAnzeigenInhaltVorgaengerNachfolger(anzeigeninhaltXYZ);
				regel.setAnzeigenInhaltVorVorgaengerNachNachfolger(anzeigeninhaltUVW);
				regel.setAngeforderterAnzeigenInhalt(anzeigeninhaltA);
				regel.setRichtung(regelRichtung);

				m_parameter.add(regel);
			}
		}

		@Override
		public String toString() {
			String text = "";

			synchronized (m_parameter) {
				text += "Regeln:\n";
				for (RegelLueckenFuellen regel : m_parameter) {
					text += regel.toString() + "\n";
				}
			}

			return text;
		}
	}

	/**
	 * Regel fuer die Luckenfuellung
	 */
	public class RegelLueckenFuellen
    {
        /**
         * Schaltgrund for which the rule applies; after parsing it is never the rule's own empty
         * reference but the general Schaltgrund, which may itself be null.
         */
        private Aspect m_schaltgrundRegel;

        /** Richtung, in der nach angeforderten Anzeigeninhalten gesucht wird */
		private Richtung.ArbeitsRichtungVN m_richtung = Richtung.ArbeitsRichtungVN.VORGAENGER;

        /** Anzeigeninhalt der zu schreobenden Anzeige*/
        private WVZInhalt m_anzeigenInhalt  = new WVZInhalt();

        /** Anzeigeninhalt der Anzeigen VORGAENGER - NACHFOLGER */
		private List<WVZInhalt> m_anzeigenInhaltVorgaengerNachfolger = new ArrayList<WVZInhalt>();

        /** Anzeigeninhalt der Anzeigen VORVORGAENGER - NACHNACHFOLGER */
		private List<WVZInhalt> m_anzeigenInhaltVorVorgaengerNachNachfolger = new ArrayList<WVZInhalt>();

        /** Anzeigeninhalt nach dem die Anzeige sucht */
        private WVZInhalt m_angeforderterAnzeigenInhalt = new WVZInhalt();

        public RegelLueckenFuellen() {

        }

		/**
		 * True only for VORGAENGER, the default until set or parsed.
		 */
		public boolean isRichtungVorgaenger() {
			return m_richtung == Richtung.ArbeitsRichtungVN.VORGAENGER;
		}

		public void setRichtung(Richtung.ArbeitsRichtungVN richtung) {
			m_richtung = richtung;
		}

		public WVZInhalt getAnzeigenInhalt() {
			return m_anzeigenInhalt;
		}

		public void setAnzeigenInhalt(WVZInhalt anzeigenInhalt) {
			m_anzeigenInhalt = anzeigenInhalt;
		}

		public List<WVZInhalt> getAnzeigenInhaltVorgaengerNachfolger() {
			return m_anzeigenInhaltVorgaengerNachfolger;
		}

		public void setAnzeigenInhaltVorgaengerNachfolger(List<WVZInhalt> anzeigenInhaltVorgaengerNachfolger) {
			m_anzeigenInhaltVorgaengerNachfolger = anzeigenInhaltVorgaengerNachfolger;
		}

		public WVZInhalt getAngeforderterAnzeigenInhalt() {
			return m_angeforderterAnzeigenInhalt;
		}

		public void setAngeforderterAnzeigenInhalt(WVZInhalt angeforderterAnzeigenInhalt) {
			m_angeforderterAnzeigenInhalt = angeforderterAnzeigenInhalt;
		}

		/**
		 * Fills the rule from one element of a "Regeln" array. Contents and lists are refilled in
		 * place, so parsing the same rule twice does not accumulate entries.
		 */
		public void auswerteAttributgruppe(Data data) {
			// The fallback reads the outer class's current general Schaltgrund, so it must already
			// be set from the same data record.
			m_schaltgrundRegel = (Aspect) data.getReferenceValue("SchaltgrundRegel").getSystemObject();
			if (m_schaltgrundRegel == null){
				m_schaltgrundRegel = m_schaltgrundAllgemein;
			}

			String richtung = data.getItem("VorgängerNachfolger").asTextValue().getText();
			// Only the exact text "Vorgänger" selects VORGAENGER; any other text, including an
			// unknown state, gives NACHFOLGER.
			if (richtung.equals("Vorgänger")) {
				setRichtung(Richtung.ArbeitsRichtungVN.VORGAENGER);
			} else {
				setRichtung(Richtung.ArbeitsRichtungVN.NACHFOLGER);
			}

			Data anzeigenInhaltData = data.getItem("Anzeigeinhalt");
			// Overwrites the existing content object in place instead of creating a new one.
			m_anzeigenInhalt.auswerteAttributgruppe(anzeigenInhaltData);

			// Cleared before refilling so that contents from an earlier parse are not kept.
			m_anzeigenInhaltVorgaengerNachfolger.clear();
			Data.Array inhaltVNArray = data.getArray("AnzeigeinhaltVorgängerNachfolger");
			int anzahlVN = inhaltVNArray.getLength();
			for (int i = 0; i < anzahlVN; i++) {
				Data inhaltData = inhaltVNArray.getItem(i);

				WVZInhalt inhalt = new WVZInhalt();
				inhalt.auswerteAttributgruppe(inhaltData);

				m_anzeigenInhaltVorgaengerNachfolger.add(inhalt);
			}

			// Same refill pattern as the neighbour list, for the second neighbour level.
			m_anzeigenInhaltVorVorgaengerNachNachfolger.clear();
			Data.Array inhaltVVNArray = data.getArray("AnzeigeinhaltVorVorgängerNachNachfolger");
			int anzahlVVN = inhaltVVNArray.getLength();
			for (int i = 0; i < anzahlVVN; i++) {
				Data inhaltData = inhaltVVNArray.getItem(i);

				WVZInhalt inhalt = new WVZInhalt();
				inhalt.auswerteAttributgruppe(inhaltData);

				m_anzeigenInhaltVorVorgaengerNachNachfolger.add(inhalt);
			}

			Data inhaltAData = data.getItem("AngeforderterAnzeigeInhalt");
			// The requested content is parsed into the existing object, like the display content
			// above.
			m_angeforderterAnzeigenInhalt.auswerteAttributgruppe(inhaltAData);
		}

		public Aspect getSchaltgrundRegel() {
			return m_schaltgrundRegel;
		}

		public void setSchaltgrundRegel(Aspect schaltgrundRegel) {
			m_schaltgrundRegel = schaltgrundRegel;
		}

		@Override
		public String toString() {
			// The labels X, XYZ, UVW and A match the parameter names of addRegelAllgemein.
			String text = "";

			text += "Richtung: " + m_richtung + "\n";
			text += "X = " + Tools.getWVZInhalt(m_anzeigenInhalt) + "\n";

			text += "XYZ = \n";
			for (WVZInhalt inhalt : m_anzeigenInhaltVorgaengerNachfolger) {
				text += "-" + Tools.getWVZInhalt(inhalt) + "\n";
			}

			text += "UVW = \n";
			for (WVZInhalt inhalt : m_anzeigenInhaltVorVorgaengerNachNachfolger) {
				text += "-" + Tools.getWVZInhalt(inhalt) + "\n";
			}

			text += "A = " + Tools.getWVZInhalt(m_angeforderterAnzeigenInhalt) + "\n";

			return text;
		}

		public Richtung.ArbeitsRichtungVN getRichtung() {
			return m_richtung;
		}

		public List<WVZInhalt> getAnzeigenInhaltVorVorgaengerNachNachfolger() {
			return m_anzeigenInhaltVorVorgaengerNachNachfolger;
		}

		public void setAnzeigenInhaltVorVorgaengerNachNachfolger(
				List<WVZInhalt> anzeigenInhaltVorVorgaengerNachNachfolger) {
			m_anzeigenInhaltVorVorgaengerNachNachfolger = anzeigenInhaltVorVorgaengerNachNachfolger;
		}
	}

	@Override
	public void auswerteAttributgruppen(ResultData[] resultate)
	{
		// Results of other attribute groups are skipped. Each matching result triggers one
		// notification, after the lock in auswerteAttributgruppe is released, so listeners see the
		// finished state.
		for (ResultData resultat : resultate) {
			String pid = resultat.getDataDescription().getAttributeGroup().getPid();

			if (pid.equals(_pidAtg)) {
				auswerteAttributgruppe(resultat);

				benachrichtigeListener();
			}
		}
	}

	private void auswerteAttributgruppe(ResultData resultat) {
		synchronized (m_mutex) {
			// A result without data empties all three levels and the general Schaltgrund;
			// getParameter then returns empty lists.
			if (!resultat.hasData()) {
				m_schaltgrundAllgemein = null;

				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();
			} else {
				Data data = resultat.getData();

				// Set before the rule arrays are parsed, because rules without their own
				// Schaltgrund copy this value while being parsed.
				m_schaltgrundAllgemein = (Aspect) data.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

				auswerteAttributgruppeAnlage(data.getArray("AnlageRegeln"));
				auswerteAttributgruppeQuerschnitt(data.getArray("AnzeigeQuerschnitt"));
				auswerteAttributgruppeAnzeige(data.getArray("Anzeige"));
			}
		}
	}

	private void auswerteAttributgruppeAnlage(Data.Array dataArray) {
		m_parameterAnlage.auswerteAttributgruppe(dataArray);
	}

	/**
	 * Each element carries an "AnzeigeQuerschnitt" reference and its own rules per display type. A
	 * repeated cross-section keeps only the later element.
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array dataArray) {
		int anzahl = dataArray.getLength();

		synchronized (m_parameterProAnzeigeQuerschnitt) {
			// Cleared first so cross-sections missing from the new data lose their rules and fall
			// back to the installation level.
			m_parameterProAnzeigeQuerschnitt.clear();
			for (int i = 0; i < anzahl; i++) {
				Data data = dataArray.getItem(i);

				SystemObject querschnitt = data.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();

				Data.Array regelnArray = data.getArray("AnzeigeQuerschnittRegeln");

				RegelnProAnzeigeTyp regeln = new RegelnProAnzeigeTyp();
				regeln.auswerteAttributgruppe(regelnArray);

				m_parameterProAnzeigeQuerschnitt.put(querschnitt, regeln);
			}
		}
	}

	/**
	 * Same pattern as the cross-section level, keyed by the "Anzeige" reference with rules from
	 * "AnzeigeRegeln".
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array dataArray) {
		int anzahl = dataArray.getLength();

		synchronized (m_parameterProAnzeige) {
			m_parameterProAnzeige.clear();
			for (int i = 0; i < anzahl; i++) {
				Data data = dataArray.getItem(i);
				SystemObject anzeige = data.getReferenceValue("Anzeige").getSystemObject();

				Data.Array regelnArray = data.getArray("AnzeigeRegeln");

				RegelnProAnzeigeTyp regeln = new RegelnProAnzeigeTyp();
				regeln.auswerteAttributgruppe(regelnArray);

				m_parameterProAnzeige.put(anzeige, regeln);
			}
		}
	}

    /**
     * Fuegt der Anlage eine Regel hinzu
     * @param  wzgTyp - Anzeigetyp, fuer den die Regel gilt
     * @param  anzeigeninhaltX - Anzeigeninhalt X, nach dem gesucht wird und der geschrieben werden soll
     * @param  anzeigeninhaltXYZ - Anzeigeninhalt der Nachbaranzeigen (Die entsprechende Nachbaranzeige, hat diesen Inhalt; XYZ Anzeigeninhalt fuer Nachbarn)
     * @param  anzeigeninhaltUVW - AWZeigeninhalt, der in die Nachbaranzeige geschrieben wird (UVW Anzeigeninhalt, der in die Nachbaranzeige geschrieben wird) auf den sich die Regel bei der Luckenfuellung bezieht
     * @param  anzeigeninhaltA An Luckenanzeige anliegende Anzeige, dass Anzeige nach vorn oder nach hinten
     * @param  regelRichtung  Richtung, in der gesucht wird
     * @param  schaltgrundRegel Schaltgrund, fuer den die Regel gilt
     */
    public void addRegelAllgemein(SystemObject wzgTyp, WVZInhalt anzeigeninhaltX, List<WVZInhalt> anzeigeninhaltXYZ, List<WVZInhalt> anzeigeninhaltUVW,
								  WVZInhalt anzeigeninhaltA, Richtung.ArbeitsRichtungVN regelRichtung, Aspect schaltgrundRegel) {
		// Adds only to the installation level; a rule added this way is dropped by the next
		// parameter update, which clears and refills that level.
		m_parameterAnlage.getParameter(wzgTyp).addRegel(anzeigeninhaltX, anzeigeninhaltXYZ, anzeigeninhaltUVW, anzeigeninhaltA, regelRichtung, schaltgrundRegel);
	}

	@Override
	public String toString() {
		// The dump reads the maps without taking m_mutex.
		String text = "";
		text += "Prameter Lücken Füllen\n";
		text += "======================\n";

		text += "Parameter Anlage:\n";
		text += "=================\n";
		text += m_parameterAnlage.toString();

		text += "Parameter pro Anzeigequerschnitt:\n";
		text += "=================================\n";
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeigeQuerschnitt.entrySet()) {
			SystemObject querschnitt = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			text += Tools.getObjektName(querschnitt) + "\n";
			text += regeln.toString();
		}

		text += "Parameter pro Anzeige:\n";
		text += "======================\n";
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeige.entrySet()) {
			SystemObject anzeige = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			text += Tools.getObjektName(anzeige) + "\n";
			text += regeln.toString();
		}

		return text;
	}

	public Data erzeugeAttributgruppe() {
		// Without a connection there is no data model, so null is returned.
		if (m_connection == null) return null;

		// Holding the lock keeps an update from changing the maps while they are written out.
		synchronized (m_mutex) {
			AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);

			Data data = m_connection.createData(atg);

			// The fields are written in the same layout that auswerteAttributgruppe reads, so a
			// written record can be parsed back into the same levels.
			data.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());
			erzeugeAnlageRegeln(data.getArray("AnlageRegeln"));
			erzeugeAnzeigeQuerschnittRegeln(data.getArray("AnzeigeQuerschnitt"));
			erzeugeAnzeigeRegeln(data.getArray("Anzeige"));

			return data;
		}
	}

	private void erzeugeAnlageRegeln(Data.Array dataArray) {
		erzeugeRegeln(dataArray, getParameterAnlage());
	}

	private void erzeugeAnzeigeQuerschnittRegeln(Data.Array dataArray) {
		HashMap<SystemObject,RegelnProAnzeigeTyp> parameterProAnzeigeQuerschnitt = getParameterProAnzeigeQuerschnitt();

		// The length must be set before getItem(i) can be used. Elements follow HashMap iteration
		// order, not the order in which entries were read.
		dataArray.setLength(parameterProAnzeigeQuerschnitt.size());

		int i = 0;
		for (Map.Entry<SystemObject,RegelnProAnzeigeTyp> eintrag : parameterProAnzeigeQuerschnitt.entrySet()) {
			SystemObject querschnitt = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			Data data = dataArray.getItem(i++);
			data.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(querschnitt);
			erzeugeRegeln(data.getArray("AnzeigeQuerschnittRegeln"), regeln);
		}
	}

	private void erzeugeAnzeigeRegeln(Data.Array dataArray) {
		HashMap<SystemObject,RegelnProAnzeigeTyp> parameterProAnzeige = getParameterProAnzeige();

		// Same sizing and ordering as for cross-sections, one element per display.
		dataArray.setLength(parameterProAnzeige.size());

		int i = 0;
		for (Map.Entry<SystemObject,RegelnProAnzeigeTyp> eintrag : parameterProAnzeige.entrySet()) {
			SystemObject anzeige = eintrag.getKey();
			RegelnProAnzeigeTyp regelnProAnzeigetyp = eintrag.getValue();

			Data data = dataArray.getItem(i++);
			data.getReferenceValue("Anzeige").setSystemObject(anzeige);
			erzeugeRegeln(data.getArray("AnzeigeRegeln"), regelnProAnzeigetyp);
		}
	}

	/**
	 * Writes one element per display type, with its "Regeln" array inside. Types with empty lists,
	 * including those added by a lookup in getParameter, become elements with an empty rule array.
	 */
	private void erzeugeRegeln(Data.Array dataArray, RegelnProAnzeigeTyp regelnProAnzeigetyp) {
		HashMap<SystemObject, ListeMitRegeln> parameter = regelnProAnzeigetyp.getParameter();

		dataArray.setLength(parameter.size());
		int i = 0;
		for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : parameter.entrySet()) {
			SystemObject anzeigetyp = eintrag.getKey();
			ListeMitRegeln listeMitRegeln = eintrag.getValue();

			Data data = dataArray.getItem(i++);
			data.getReferenceValue("AnzeigeTyp").setSystemObject(anzeigetyp);

			Data.Array regelArray = data.getArray("Regeln");

			// Works on a snapshot copy of the rule list.
			Vector<RegelLueckenFuellen> regeln = listeMitRegeln.getParameter();
			regelArray.setLength(regeln.size());

			for (int j = 0; j < regeln.size(); j++) {
				Data regelData = regelArray.getItem(j);

				RegelLueckenFuellen regel = regeln.get(j);

				// Writes the rule's stored Schaltgrund. Example: a rule read without its own
				// Schaltgrund while the general one was S is written back with S as its own
				// reference.
				regelData.getReferenceValue("SchaltgrundRegel").setSystemObject(regel.getSchaltgrundRegel());

				// The direction is written as its numeric coding, while parsing reads the state's
				// text.
				regelData.getUnscaledValue("VorgängerNachfolger").set(regel.getRichtung().getKodierung());

				regel.getAnzeigenInhalt().erzeugeAttributgruppe(regelData.getItem("Anzeigeinhalt"));

				List<WVZInhalt> anzeigenInhaltVorgaengerNachfolger = regel.getAnzeigenInhaltVorgaengerNachfolger();
				int anzahlVN = anzeigenInhaltVorgaengerNachfolger.size();
				Data.Array inhaltVNArray = regelData.getArray("AnzeigeinhaltVorgängerNachfolger");
				// Each neighbour list is sized to its current length and written in list order.
				inhaltVNArray.setLength(anzahlVN);
				for (int k = 0; k < anzahlVN; k++) {
					WVZInhalt inhalt = anzeigenInhaltVorgaengerNachfolger.get(k);
					Data inhaltData = inhaltVNArray.getItem(k);

					inhalt.erzeugeAttributgruppe(inhaltData);
				}

				List<WVZInhalt> anzeigenInhaltVorVorgaengerNachNachfolger = regel.getAnzeigenInhaltVorVorgaengerNachNachfolger();
				int anzahlVVN = anzeigenInhaltVorVorgaengerNachNachfolger.size();
				Data.Array inhaltVVNArray = regelData.getArray("AnzeigeinhaltVorVorgängerNachNachfolger");
				inhaltVVNArray.setLength(anzahlVVN);
				for (int k = 0; k < anzahlVVN; k++) {
					WVZInhalt inhalt = anzeigenInhaltVorVorgaengerNachNachfolger.get(k);
					Data inhaltData = inhaltVVNArray.getItem(k);

					inhalt.erzeugeAttributgruppe(inhaltData);
				}

				regel.getAngeforderterAnzeigenInhalt().erzeugeAttributgruppe(regelData.getItem("AngeforderterAnzeigeInhalt"));
			}
		}
	}

	/**
	 * Returns the live installation-level object, not a copy.
	 */
	public RegelnProAnzeigeTyp getParameterAnlage() {
		return m_parameterAnlage;
	}

	/**
	 * Returns the live map; erzeugeAnzeigeQuerschnittRegeln iterates it directly.
	 */
	public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeigeQuerschnitt() {
		return m_parameterProAnzeigeQuerschnitt;
	}

	/**
	 * Returns the live map; erzeugeAnzeigeRegeln iterates it directly.
	 */
	public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeige() {
		return m_parameterProAnzeige;
	}
}
