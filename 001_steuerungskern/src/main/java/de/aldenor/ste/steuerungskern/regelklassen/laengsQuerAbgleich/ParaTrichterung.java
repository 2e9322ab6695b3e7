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
 * Holds the funnelling rules of one plant at three levels: plant, display cross-section and single
 * display. Each level maps sign types to rule lists and is refilled from the parameter attribute
 * group.
 */
public class ParaTrichterung extends DaVKommunikation {

	private boolean _debug = false;
	private String _pidAtg = "atg.sswSbaTrichterung";

	/**
	 * Schaltgrund, der für Regeln ohne eigenen Schaltgrund verwendet wird
	 */
	private Aspect m_schaltgrundAllgemein;

	private RegelnProAnzeigeTyp m_parameterAnlage = new RegelnProAnzeigeTyp();

	private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeige = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	private Object m_mutex = new Object();

	private String m_anlage;

	public ParaTrichterung(ClientDavConnection connection, String anlage) {
		super(connection);
		m_connection = connection;
		m_anlage = anlage;

		// Without a connection or a plant, nothing is subscribed and the object only holds rules
		// that are added by hand.
		if (m_connection != null && m_anlage != null) {
			anmeldeDav();
		}
	}

	public void anmeldeDav() {
		// Each call starts another thread on this object and subscribes again, so calling it twice
		// gives two threads and two subscriptions.
		Thread thread = new Thread(this);
		thread.setName(this.getClass().getName());
		thread.start();

		leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg,
				"asp.parameterSoll", ReceiverRole.receiver());
	}

	/**
	 * Gibt die Liste mit Regeln pro Anzeigetyp der übergebenen Anzeige zurück
	 * 
	 * @param anzeige
	 *            Die Anzeige
	 * @return Eine Liste mit Regeln für den entsprechenden Anzeigentyp
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige) {
		// The list is built fresh under the mutex, so later updates do not change which rules it
		// contains. The rules in it are still the stored objects.
		ListeMitRegeln regeln = new ListeMitRegeln();
		RegelnProAnzeigeTyp regelnProAnzeigeTyp = null;
		synchronized (m_mutex) {
			// Existiert die Anzeige?
			if (m_parameterProAnzeige.containsKey(anzeige)) {
				regelnProAnzeigeTyp = m_parameterProAnzeige.get(anzeige);
			}

			// Lookup order is display, then display cross-section, then plant. The first level
			// that has an entry at all wins, even if that entry holds no rules for the sign type,
			// so an empty list there is not filled from the next level.
			if (regelnProAnzeigeTyp == null) {
				SystemObject anzeigequerschnitt = Konfiguration.getInstanz()
						.getAnzeigeQuerschnittVonAnzeige(anzeige);

				if (anzeigequerschnitt != null) {
					// Existiert der Querschnitt?
					if (m_parameterProAnzeigeQuerschnitt
							.containsKey(anzeigequerschnitt)) {
						regelnProAnzeigeTyp = m_parameterProAnzeigeQuerschnitt
								.get(anzeigequerschnitt);
					}
				}
			}
			if (regelnProAnzeigeTyp == null) {
				regelnProAnzeigeTyp = m_parameterAnlage;
			}

			if (regelnProAnzeigeTyp != null) {
				// Without a sign type for the display, the list stays empty.
				SystemObject wzgTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
				if (wzgTyp != null) {
					// Looking up a sign type that has no entry inserts an empty list for it into
					// the chosen level. That list then shows up in toString and as an item with
					// zero rules when the record is built.
					for (RegelTrichterung parameterEintrag : regelnProAnzeigeTyp.getParameter(wzgTyp).getParameter()) {
						regeln.addRegel(parameterEintrag);
					}
				}
			}
		}
		return regeln;

	}
	

	/**
	 * @return the schaltgrundAllgemein
	 */
	public Aspect getSchaltgrundAllgemein() {
		return m_schaltgrundAllgemein;
	}

	/**
	 * @param schaltgrundAllgemein
	 *            the schaltgrundAllgemein to set
	 */
	public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
		// This value is overwritten by every received parameter set, so it only lasts until the
		// next update.
		m_schaltgrundAllgemein = schaltgrundAllgemein;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		m_pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		m_pcs.removePropertyChangeListener(l);
	}

	/**
	 * The property name is "Aktualisierung". The whole state is printed only when _debug is set.
	 */
	private void benachrichtigeListener() {
		m_pcs.firePropertyChange("Aktualisierung", null, null);
		if (_debug) {
			System.out.println(toString());
		}
	}

	/**
	 * One level of rules, keyed by sign type object. Every access to the map is synchronized on
	 * the map itself.
	 */
	private class RegelnProAnzeigeTyp {
		/**
		 * Liste mit Paramtern
		 */
		private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();

		/**
		 * Konstruktor
		 */
		public RegelnProAnzeigeTyp() {
		}

		/**
		 * Liefert den Parameter für einen Anzeigetyp
		 * 
		 * @param anzeigetyp
		 *            Der Anzeigetyp
		 * @return Der Parametersatz mit den Regeln
		 */
		public ListeMitRegeln getParameter(SystemObject anzeigetyp) {
			// A missing type is created on demand, so callers can add rules to the result
			// directly.
			synchronized (m_parameter) {
				// Existiert der Anzeigetyp?
				if (!m_parameter.containsKey(anzeigetyp)) {
					// Neuen Anzeigetyp mit neuem Parametersatz anlegen
					ListeMitRegeln regelnProAnzeigeTyp = new ListeMitRegeln();
					m_parameter.put(anzeigetyp, regelnProAnzeigeTyp);
				}
				if (m_parameter.get(anzeigetyp) != null) {
					return m_parameter.get(anzeigetyp);
				}
			}
			return null;
		}

		/**
		 * Befüttert diesen RegelnProAnzeigeTyp anhand der ResultData Array
		 * 
		 * @param regeln
		 */
		public void auswerteAttributgruppe(Data.Array regeln) {
			int anzahl = regeln.getLength();
			synchronized (m_parameter) {
				// The previous content is dropped before parsing. If the array names a sign type
				// twice, the later entry replaces the earlier one.
				m_parameter.clear();
				for (int regel = 0; regel < anzahl; regel++) {
					Data regelDaten = regeln.getItem(regel);

					// 1. S.Obj Wechselverkehrszeichentyp
					SystemObject anzeigetyp = regelDaten.getReferenceValue(
							"AnzeigeTyp")
							.getSystemObject();

					// 2. Parameter
					ListeMitRegeln regelnProAnzeigeTyp = new ListeMitRegeln();
					regelnProAnzeigeTyp.auswerteAttributgruppe(regelDaten);

					m_parameter.put(anzeigetyp, regelnProAnzeigeTyp);
				}
			}

		}

		/**
		 * Entfernt alle Inhalte
		 */
		public void clear() {
			synchronized (m_parameter) {
				m_parameter.clear();
			}
		}

		@Override
		public String toString() {
			String ausgabe = "";
			synchronized (m_parameter) {
				for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : m_parameter
						.entrySet()) {
					SystemObject anzeigetyp = eintrag.getKey();
					ListeMitRegeln regeln = eintrag.getValue();

					ausgabe += "WVZTyp: "
							+ Tools.getObjektName(anzeigetyp) + "\n";
					ausgabe += regeln.toString() + "\n";

				}
			}
			return ausgabe;
		}

		/**
		 * @return Gibt die Parameter zurück
		 */
		public HashMap<SystemObject, ListeMitRegeln> getParameter() {
			return m_parameter;
		}
	}

	/**
	 * Datenobjekte stellen Parameterdaten dar.
	 */
	public class ListeMitRegeln {

		/**
		 * Liste mit Regeln pro Anlage, Querschnitt bzw. Anzeigetyp
		 */
		private Vector<RegelTrichterung> m_parameter = new Vector<RegelTrichterung>();

		/**
		 * Konstruktor
		 */
		public ListeMitRegeln() {
		}

		public void addRegel(RegelTrichterung regel) {
			synchronized (m_parameter) {
				m_parameter.add(regel);
			}
		}

		/**
		 * Parameter herausgeben
		 */
		public Vector<RegelTrichterung> getParameter() {
			// Only the vector is copied. The rule objects are shared, so changing a returned rule
			// also changes the stored one.
			Vector<RegelTrichterung> kopie = new Vector<RegelTrichterung>();
			synchronized (m_parameter) {
				for (RegelTrichterung regel : m_parameter) {
					kopie.add(regel);
				}
			}
			return kopie;
		}

		/**
		 * Parameter setzen
		 * 
		 * @param parameter
		 */
		public void setParameter(Vector<RegelTrichterung> parameter) {
			synchronized (m_parameter) {
				m_parameter = parameter;
			}
		}

		/**
		 * Befüttert das Datenobjekt mit einem Datensatz der ATG
		 */
		public void auswerteAttributgruppe(Data regelnProAnzeigeTyp) {
			// Reads the "Regeln" array of one sign type item and replaces the previous rules in
			// the same order.
			Data.Array regeln = regelnProAnzeigeTyp.getArray("Regeln");
			int anzahl = regeln.getLength();
			synchronized (m_parameter) {
				m_parameter.clear();
				for (int regel = 0; regel < anzahl; regel++) {
					RegelTrichterung reg = new RegelTrichterung();
					reg.auswerteAttributgruppe(regeln.getItem(regel));
					m_parameter.add(reg);
				}
			}
		}

		/**
		 * Fügt eine neue Regel zur intern gehaltenen Liste hinzu
		 * 
		 * @param anzeigenInhalt
		 * @param anzeigenInhaltVorgaengerNachfolger
		 * @param angeforderterAnzeigenInhalt
		 * @param richtung
		 * @param schaltgrund
		 */
		public void addRegel(WVZInhalt anzeigenInhalt,
				WVZInhalt anzeigenInhaltVorgaengerNachfolger,
				WVZInhalt angeforderterAnzeigenInhalt,
				Richtung.ArbeitsRichtungVN richtung, Aspect schaltgrund) {
			// The new rule starts with the default direction and is then given every passed value,
			// including null ones.
			synchronized (m_parameter) {
				RegelTrichterung regel = new RegelTrichterung();

				// schaltgrundRegel
				regel.setSchaltgrundRegel(schaltgrund);
				regel.setAnzeigenInhalt(anzeigenInhalt);
				regel.setAnzeigenInhaltVorgaengerNachfolger(anzeigenInhaltVorgaengerNachfolger);
				regel
						.setAngeforderterAnzeigenInhalt(angeforderterAnzeigenInhalt);
				regel.setRichtung(richtung);
				m_parameter.add(regel);
			}
		}

		@Override
		public String toString() {
			String ausgabe = "";
			synchronized (m_parameter) {
				ausgabe += "Regeln:\n";
				for (RegelTrichterung regel : m_parameter) {
					ausgabe += regel.toString() + "\n";
				}
			}
			return ausgabe;
		}
	}

	/**
	 * Datenobjekte stellen Parameterdaten dar.
	 */
	public class RegelTrichterung {

		/**
		 * Der Schaltgrund dieser Regel
		 */
		private Aspect m_schaltgrundRegel;

		/**
		 * Die Richtung, in der ggf. trichtert wird
		 */
		private Richtung.ArbeitsRichtungVN m_richtung = Richtung.ArbeitsRichtungVN.VORGAENGER;

		/**
		 * Der Anzeigeninhalt
		 */
		private WVZInhalt m_anzeigenInhalt = new WVZInhalt();

		/**
		 * Der Anzeigeninhalt des Vorgaengers/Nachfolges
		 */
		private WVZInhalt m_anzeigenInhaltVorgaengerNachfolger = new WVZInhalt();

		/**
		 * Der angeforderte Anzeigeninhalt
		 */
		private WVZInhalt m_angeforderterAnzeigenInhalt = new WVZInhalt();

		/**
		 * Konstruktor
		 */
		public RegelTrichterung() {
		}

		/**
		 * @return true, wenn die Richtung Vorgänger ist
		 */
		public boolean isRichtungVorgaenger() {
			return m_richtung == Richtung.ArbeitsRichtungVN.VORGAENGER;
		}

		/**
		 * @param richtung
		 *            the richtung to set
		 */
		public void setRichtung(Richtung.ArbeitsRichtungVN richtung) {
			m_richtung = richtung;
		}

		/**
		 * @return the m_anzeigenInhalt
		 */
		public WVZInhalt getAnzeigenInhalt() {
			return m_anzeigenInhalt;
		}

		/**
		 * @param inhalt
		 *            the inhalt to set
		 */
		public void setAnzeigenInhalt(WVZInhalt inhalt) {
			m_anzeigenInhalt = inhalt;
		}

		/**
		 * @return the m_anzeigenInhaltVorgaengerNachfolger
		 */
		public WVZInhalt getAnzeigenInhaltVorgaengerNachfolger() {
			return m_anzeigenInhaltVorgaengerNachfolger;
		}

		/**
		 * @param inhaltVorgaengerNachfolger
		 *            the inhaltVorgaengerNachfolger to set
		 */
		public void setAnzeigenInhaltVorgaengerNachfolger(
				WVZInhalt inhaltVorgaengerNachfolger) {
			m_anzeigenInhaltVorgaengerNachfolger = inhaltVorgaengerNachfolger;
		}

		/**
		 * @return the m_angeforderterAnzeigenInhalt
		 */
		public WVZInhalt getAngeforderterAnzeigenInhalt() {
			return m_angeforderterAnzeigenInhalt;
		}

		/**
		 * @param angeforderterAnzeigenInhalt
		 *            the angeforderterAnzeigenInhalt to set
		 */
		public void setAngeforderterAnzeigenInhalt(
				WVZInhalt angeforderterAnzeigenInhalt) {
			m_angeforderterAnzeigenInhalt = angeforderterAnzeigenInhalt;
		}

		/**
		 * Befüttert das Datenobjekt mit einem Datensatz der ATG
		 */
		public void auswerteAttributgruppe(Data regel) {

			// schaltgrundRegel
			m_schaltgrundRegel = (Aspect) regel.getReferenceValue("SchaltgrundRegel")
					.getSystemObject();
			// An unset rule reason falls back to the general reason of the enclosing object as it
			// stands at this moment, so the result depends on m_schaltgrundAllgemein having been
			// updated first.
			if (m_schaltgrundRegel == null) {
				m_schaltgrundRegel = m_schaltgrundAllgemein;
			}

			// Richtung
			String richtung = regel.getItem(
					"VorgängerNachfolger")
					.asTextValue().getText();

			// Only the exact text "Vorgänger" selects the predecessor direction; any other text is
			// read as successor.
			if (richtung.equals("Vorgänger")) {
				setRichtung(Richtung.ArbeitsRichtungVN.VORGAENGER);
			}
			else {
				setRichtung(Richtung.ArbeitsRichtungVN.NACHFOLGER);
			}

			// Der Anzeigeinhalt der Anzeige
			Data inhaltFahrverkehr = regel.getItem(
					"Anzeigeinhalt");
			m_anzeigenInhalt.auswerteAttributgruppe(inhaltFahrverkehr);

			// Der Anzeigeinhalt des Vorgängers/Nachfolgers
			Data inhaltFahrverkehrVN = regel.getItem(
					"AnzeigeinhaltVorgängerNachfolger");
			m_anzeigenInhaltVorgaengerNachfolger.auswerteAttributgruppe(inhaltFahrverkehrVN);

			// Der angeforderte Anzeigeinhalt
			Data inhaltFahrverkehrAngef = regel.getItem(
					"AngeforderterAnzeigeInhalt");
			m_angeforderterAnzeigenInhalt.auswerteAttributgruppe(inhaltFahrverkehrAngef);

		}

		/**
		 * Liefert den Schaltgrund der Regel zurück
		 * 
		 * @return Der Schaltgrund
		 */
		public Aspect getSchaltgrundRegel() {
			return m_schaltgrundRegel;
		}

		/**
		 * Setzt den Schaltgrund der Regel
		 * 
		 * @param schaltgrundRegel
		 *            Der Schaltgrund
		 */
		public void setSchaltgrundRegel(Aspect schaltgrundRegel) {
			m_schaltgrundRegel = schaltgrundRegel;
		}

		@Override
		public String toString() {
			String ausgabe = "";
			ausgabe += "Richtung: " + m_richtung + "\n";
			ausgabe += "X = " + Tools.getWVZInhalt(m_anzeigenInhalt) + "\n";
			ausgabe += "Y = "
					+ Tools.getWVZInhalt(m_anzeigenInhaltVorgaengerNachfolger)
					+ "\n";
			ausgabe += "Z = "
					+ Tools.getWVZInhalt(m_angeforderterAnzeigenInhalt) + "\n";

			return ausgabe;
		}

		/**
		 * @return Die Richtung der Regel
		 */
		public Richtung.ArbeitsRichtungVN getRichtung() {
			return m_richtung;
		}
	}

	@Override
	public void auswerteAttributgruppen(ResultData[] results) {

		for (ResultData result : results) {
			if (result.getDataDescription().getAttributeGroup().getPid().equals(
					_pidAtg)) {
				auswerteAttributgruppe(result);
				// Listeners are notified once per matching result, after the mutex has been
				// released. Old and new value are both null, and PropertyChangeSupport still fires
				// in that case, so every update reaches them.
				benachrichtigeListener();
			}

		}
	}

	private void auswerteAttributgruppe(ResultData result) {
		synchronized (m_mutex) {
			if (!result.hasData()) {
				// Without data all three levels are emptied and the general reason is cleared, so
				// getParameter returns empty lists until new parameters arrive.
				m_schaltgrundAllgemein = null;
				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();

			}
			else {
				Data daten = result.getData();
				// The general reason must be set before the rule arrays are parsed, because each
				// rule without its own reason copies this value at parse time. A later change to
				// the general reason does not reach rules that were already parsed.
				m_schaltgrundAllgemein = (Aspect) daten.getReferenceValue("SchaltgrundAllgemein")
						.getSystemObject();

				// Anlagenparameter
				Data.Array regeln = daten.getArray("AnlageRegeln");
				auswerteAttributgruppeAnlage(regeln);

				// Parameter pro Querschnitt
				Data.Array regelnProQuerschnitt = daten.getArray("AnzeigeQuerschnitt");
				auswerteAttributgruppeQuerschnitt(regelnProQuerschnitt);

				// Parameter pro Anzeige
				Data.Array regelnProAnzeige = daten.getArray("Anzeige");
				auswerteAttributgruppeAnzeige(regelnProAnzeige);
			}
		}
	}

	/**
	 * Befüllt dieses Konfigurationsobjekt mit Daten aus der übergebenen ATG
	 * 
	 * @param regelnProAnlage
	 *            Das Array "AnlageRegeln" der Attributgruppe
	 */
	private void auswerteAttributgruppeAnlage(Data.Array regelnProAnlage) {
		m_parameterAnlage.auswerteAttributgruppe(regelnProAnlage);
	}

	/**
	 * Befüllt dieses Konfigurationsobjekt mit Daten aus der übergebenen ATG
	 * 
	 * @param regelnProQuerschnitt
	 *            Das Array "AnzeigeQuerschnitt" der Attributgruppe
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array regelnProQuerschnitt) {
		int anzahl = regelnProQuerschnitt.getLength();
		synchronized (m_parameterProAnzeigeQuerschnitt) {
			// Existing cross-sections are dropped first, and a cross-section listed twice keeps
			// only its last rule set.
			m_parameterProAnzeigeQuerschnitt.clear();
			for (int eintrag = 0; eintrag < anzahl; eintrag++) {
				Data item = regelnProQuerschnitt.getItem(eintrag);
				SystemObject anzeigeQuerschnitt = item.getReferenceValue(
						"AnzeigeQuerschnitt").getSystemObject();
				Data.Array regeln = item.getArray("AnzeigeQuerschnittRegeln");
				RegelnProAnzeigeTyp reg = new RegelnProAnzeigeTyp();
				reg.auswerteAttributgruppe(regeln);
				m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, reg);
			}
		}
	}

	/**
	 * Befüllt dieses Konfigurationsobjekt mit Daten aus der übergebenen ATG
	 * 
	 * @param regelnProAnzeige
	 *            Das Array "Anzeige" der Attributgruppe
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array regelnProAnzeige) {
		int anzahl = regelnProAnzeige.getLength();
		synchronized (m_parameterProAnzeige) {
			// Existing displays are dropped first, and a display listed twice keeps only its last
			// rule set.
			m_parameterProAnzeige.clear();
			for (int eintrag = 0; eintrag < anzahl; eintrag++) {
				/*
				 * 1. Anzeige 2. Anzeigeregeln
				 */
				Data item = regelnProAnzeige.getItem(eintrag);
				SystemObject anzeige = item.getReferenceValue(
						"Anzeige").getSystemObject();
				Data.Array regeln = item.getArray("AnzeigeRegeln");

				// Regel setzen
				RegelnProAnzeigeTyp reg = new RegelnProAnzeigeTyp();

				reg.auswerteAttributgruppe(regeln);

				m_parameterProAnzeige.put(anzeige, reg);
			}
		}
	}

	/**
	 * Fügt eine Regel zu den Anlagenparametern hinzu
	 * 
	 * @param anzeigetyp
	 *            der Anzeigetyp, auf den sich diese Regel bezieht
	 * @param anzeigenInhalt
	 * @param anzeigenInhaltVorgaengerNachfolger
	 * @param angeforderterAnzeigenInhalt
	 * @param richtung
	 * @param schaltgrund
	 */
	public void addRegelAllgemein(SystemObject anzeigetyp,
			WVZInhalt anzeigenInhalt,
			WVZInhalt anzeigenInhaltVorgaengerNachfolger,
			WVZInhalt angeforderterAnzeigenInhalt, Richtung.ArbeitsRichtungVN richtung,
			Aspect schaltgrund) {
		// The rule is added to the plant level only. The next received parameter set replaces it,
		// because parsing clears that level.
		m_parameterAnlage.getParameter(anzeigetyp).
				addRegel(anzeigenInhalt, anzeigenInhaltVorgaengerNachfolger,
						angeforderterAnzeigenInhalt, richtung, schaltgrund);
	}

	@Override
	public String toString() {
		// Readable listing of all three levels, printed by benachrichtigeListener in debug mode.
		String ausgabe = "";
		ausgabe += "Parameter Trichterung:\n";
		ausgabe += "======================\n";
		ausgabe += "Parameter Anlage:\n";
		ausgabe += "=================\n";
		ausgabe += m_parameterAnlage.toString();

		ausgabe += "Parameter pro Anzeigequerschnitt:\n";
		ausgabe += "=================================\n";
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeigeQuerschnitt
				.entrySet()) {
			SystemObject querschnitt = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			ausgabe += Tools.getObjektName(querschnitt) + "\n";
			ausgabe += regeln.toString();
		}
		ausgabe += "Parameter pro Anzeige:\n";
		ausgabe += "======================\n";
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeige
				.entrySet()) {
			SystemObject anzeige = eintrag.getKey();
			RegelnProAnzeigeTyp regeln = eintrag.getValue();

			ausgabe += Tools.getObjektName(anzeige) + "\n";
			ausgabe += regeln.toString();
		}
		return ausgabe;
	}

	/**
	 * Erzeugt einen Datensatz der Attributgruppe anhand dieses Objekts
	 * 
	 * @return Der Datensatz oder null ohne Verbindung
	 */
	public Data erzeugeAttributgruppe() {
		// Without a connection there is no data model to build the record from, so null is
		// returned.
		if (m_connection == null) {
			return null;
		} else {
			synchronized (m_mutex) {
				AttributeGroup attributgruppe = m_connection.getDataModel().getAttributeGroup(_pidAtg);

				Data datensatz = m_connection.createData(attributgruppe);

				// Schaltgrundallgemein bestimmen und setzen
				Aspect schaltgrundAllgemein = getSchaltgrundAllgemein();
				datensatz.getReferenceValue("SchaltgrundAllgemein").setSystemObject(
						schaltgrundAllgemein);

				// Regeln für die Anlage
				Data.Array anlageRegeln = datensatz.getArray("AnlageRegeln");
				erzeugeAnlageRegeln(anlageRegeln);

				// Regeln pro Anzeigequerschnitt
				Data.Array qs = datensatz.getArray("AnzeigeQuerschnitt");
				erzeugeAnzeigeQuerschnittRegeln(qs);

				// Parameter pro Anzeige
				Data.Array regelnProAnzeige = datensatz.getArray("Anzeige");
				erzeugeAnzeigeRegeln(regelnProAnzeige);

				return datensatz;
			}
		}
	}

	/**
	 * Befüllt die Parameter für die Anlage
	 * 
	 * @param regelnProAnlage
	 */
	private void erzeugeAnlageRegeln(Data.Array regelnProAnlage) {
		RegelnProAnzeigeTyp anlageParameter = getParameterAnlage();
		// Parameter pro Anlage befüllen
		erzeugeRegeln(regelnProAnlage, anlageParameter);
	}

	/**
	 * Befüllt die Parameter für alle Anzeigequerschnitte
	 * 
	 * @param regelnProQuerschnitt
	 */
	private void erzeugeAnzeigeQuerschnittRegeln(Data.Array regelnProQuerschnitt) {
		// Parameter pro Querschnitt befüllen
		HashMap<SystemObject, RegelnProAnzeigeTyp> querschnittParameter = getParameterProAnzeigeQuerschnitt();
		int anzahlQuerschnitte = querschnittParameter.size();
		// The length is set first, and items are then filled by a running index. The item order
		// follows HashMap iteration and is not fixed between calls.
		regelnProQuerschnitt.setLength(anzahlQuerschnitte);
		int index = 0;
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : querschnittParameter
				.entrySet()) {
			SystemObject querschnitt = eintrag.getKey();
			RegelnProAnzeigeTyp regelnProQs = eintrag.getValue();

			Data item = regelnProQuerschnitt.getItem(index++);
			item.getReferenceValue("AnzeigeQuerschnitt")
					.setSystemObject(querschnitt);

			Data.Array regel = item.getArray("AnzeigeQuerschnittRegeln");
			erzeugeRegeln(regel, regelnProQs);
		}
	}

	/**
	 * Befüllt die Parameter für alle Anzeigen
	 * 
	 * @param regelnProAnzeige
	 */
	private void erzeugeAnzeigeRegeln(Data.Array regelnProAnzeige) {
		// Parameter pro Anzeige befüllen
		HashMap<SystemObject, RegelnProAnzeigeTyp> anzeigenParameter = getParameterProAnzeige();
		int anzahlAnzeigen = anzeigenParameter.size();
		// As with the cross-sections, the length is set first and the item order follows HashMap
		// iteration.
		regelnProAnzeige.setLength(anzahlAnzeigen);
		int index = 0;
		for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : anzeigenParameter
				.entrySet()) {
			SystemObject anzeige = eintrag.getKey();
			RegelnProAnzeigeTyp regelnProAnzeigetyp = eintrag.getValue();

			Data item = regelnProAnzeige.getItem(index++);
			item.getReferenceValue("Anzeige").
					setSystemObject(anzeige);

			Data.Array regel = item.getArray("AnzeigeRegeln");
			erzeugeRegeln(regel, regelnProAnzeigetyp);
		}
	}

	/**
	 * Befüllt die Regeln für alle Anzeigetypen
	 * 
	 * @param regeln
	 *            das zu befüllende Array
	 * @param anzeigetyp
	 *            die Regeln pro Anzeigetyp
	 */
	private void erzeugeRegeln(Data.Array regeln, RegelnProAnzeigeTyp anzeigetyp) {
		HashMap<SystemObject, ListeMitRegeln> wvzParameter = anzeigetyp.getParameter();
		// Each sign type entry becomes one array item, including types with an empty list. For
		// example, two types with three and zero rules give an outer length of 2 and inner lengths
		// of 3 and 0.
		regeln.setLength(wvzParameter.size());
		int i = 0;
		for (Map.Entry<SystemObject, ListeMitRegeln> eintragRegelnProAnzeigeTyp : wvzParameter
				.entrySet()) {
			SystemObject anzeigetypObj = eintragRegelnProAnzeigeTyp.getKey();
			ListeMitRegeln listeMitRegeln = eintragRegelnProAnzeigeTyp.getValue();

			// 1. Der Anzeigetyp
			Data anzeigetypDatensatz = regeln.getItem(i++);
			anzeigetypDatensatz.getReferenceValue("AnzeigeTyp")
					.setSystemObject(anzeigetypObj);

			// 2. Parameter des Anzeigetyps
			Data.Array regelFuerAnzeigetyp = anzeigetypDatensatz.getArray("Regeln");
			Vector<RegelTrichterung> regelnVector = listeMitRegeln.getParameter();

			regelFuerAnzeigetyp.setLength(regelnVector.size());
			for (int j = 0; j < regelnVector.size(); j++) {
				Data regel = regelFuerAnzeigetyp.getItem(j);
				// After parsing, a rule that had no reason holds the general reason, so it is
				// written here with that reason set explicitly. The record no longer shows which
				// rules lacked their own reason.
				RegelTrichterung regeldaten = regelnVector.get(j);

				// schaltgrundRegel
				regel.getReferenceValue("SchaltgrundRegel").setSystemObject(
						regeldaten.getSchaltgrundRegel());

				// Richtung
				regel.getUnscaledValue("VorgängerNachfolger").set(
						regeldaten.getRichtung().getKodierung());

				// anzeigenInhalt
				WVZInhalt anzeigenInhalt = regeldaten.getAnzeigenInhalt();
				anzeigenInhalt.erzeugeAttributgruppe(regel.getItem("Anzeigeinhalt"));

				// anzeigenInhaltVorgaengerNachfolger
				WVZInhalt anzeigenInhaltVorgaengerNachfolger = regeldaten.getAnzeigenInhaltVorgaengerNachfolger();
				anzeigenInhaltVorgaengerNachfolger.erzeugeAttributgruppe(regel.getItem(
						"AnzeigeinhaltVorgängerNachfolger"));

				// angeforderterAnzeigenInhalt
				WVZInhalt angeforderterAnzeigenInhalt = regeldaten.getAngeforderterAnzeigenInhalt();
				angeforderterAnzeigenInhalt.erzeugeAttributgruppe(regel.getItem(
						"AngeforderterAnzeigeInhalt"));
			}
		}
	}

	/**
	 * Gibt die Parameter für die gesamte Anlage zurück
	 * 
	 * @return Die Regeln pro Anzeigetyp der Anlage
	 */
	public RegelnProAnzeigeTyp getParameterAnlage() {
		// The live plant level is returned, so rules added to it are seen by getParameter.
		return m_parameterAnlage;
	}

	/**
	 * Gibt die Parameter für die Anzeigequerschnitte zurück
	 * 
	 * @return Die Regeln pro Anzeigequerschnitt
	 */
	public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeigeQuerschnitt() {
		// The live map is returned, not a copy, so changes to it affect getParameter directly.
		return m_parameterProAnzeigeQuerschnitt;
	}

	/**
	 * Gibt die Parameter für die Anzeigen zurück
	 * 
	 * @return Die Regeln pro Anzeige
	 */
	public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeige() {
		// The live map is returned, not a copy, so changes to it affect getParameter directly.
		return m_parameterProAnzeige;
	}
}
