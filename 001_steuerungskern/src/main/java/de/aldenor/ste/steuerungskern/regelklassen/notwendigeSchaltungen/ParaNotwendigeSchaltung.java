package de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Liest die Parameter für die Regelklasse RegelNotwendigeSchaltung in Form der
 * Attributgruppe atg.sswSbaNotwendigeSchaltung ein und ermöglicht den Zugriff auf
 * die ausgelesenen Daten.
 * <p>
 * Die Klasse ParaNotwendigeSchaltung läuft als eigener Thread. Zunächst wird die
 * Anmeldung bei der Attributgruppe "atg.sswSbaNotwendigeSchaltung" durchgeführt,
 * dann wartet der Thread auf empfangene Datenupdates der Attributgruppe.
 * <p>
 * Beim Empfangen von Daten wird der Aspekt bezüglich der Regelanwendung
 * (SchaltgrundRegel) sowie das Flag RegelAnwenden ermittelt. Jeder nicht gesetzte
 * Aspekt wird auf den in atg.sswSbaNotwendigeSchaltung/SchaltgrundAllgemein
 * definierten Grund gesetzt. Zuletzt werden über den PropertyChangeSupport die
 * Listener über die Veränderung der Daten informiert.
 */
public class ParaNotwendigeSchaltung extends DaVKommunikation {
	// Über dieses Flag kann die Debug-Ausgabe ein- und ausgeschaltet werden!
	private boolean _debug = false;

	/**
	 * Pid der gewünschten Attributgruppe.
	 */
	private String _pidAtg = "atg.sswSbaNotwendigeSchaltung";

	/**
	 * Aspekt "SchaltgrundAllgemein" (Defaultwert für nicht gesetzte Schaltgründe).
	 */
	private Aspect m_schaltgrundAllgemein;

	/**
	 * Datenstruktur, welche die Parameter zur Regel RegelNotwendigeSchaltung für
	 * die ganze Anlage enthält. Die Debug-Ausgabe der Daten erfolgt per
	 * toString().
	 */
	private RegelNotwendigeSchaltung m_parameterAnlage = new RegelNotwendigeSchaltung();

	/**
	 * Hashtabelle, welche die Parameter zur Regel RegelNotwendigeSchaltung für
	 * bestimmte Anzeigequerschnitte enthält.
	 * Schlüssel: Anzeigequerschnitt, Wert:
	 * RegelNotwendigeSchaltung -> Datenstruktur, die alle Parameter für einen
	 * bestimmten Anzeigequerschnitt enthält.
	 */
	private HashMap<SystemObject, RegelNotwendigeSchaltung> m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelNotwendigeSchaltung>();

	/**
	 * Hashtabelle, welche die Parameter zur Regel RegelNotwendigeSchaltung für
	 * bestimmte Anzeigen enthält.
	 * Schlüssel: Anzeige, Wert:
	 * RegelNotwendigeSchaltung -> Datenstruktur, die alle Parameter für eine
	 * bestimmte Anzeige enthält.
	 */
	private HashMap<SystemObject, RegelNotwendigeSchaltung> m_parameterProAnzeige = new HashMap<SystemObject, RegelNotwendigeSchaltung>();

	/**
	 * Member, über den PropertyChangeEvents verschickt werden.
	 */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	/**
	 * Mutex, genutzt zum synchronisierten Zugriff auf die Member
	 * m_schaltgrundAllgemein, m_parameterAnlage, m_parameterProAnzeigeQuerschnitt
	 * und m_parameterProAnzeige.
	 */
	private Object m_mutex = new Object();

	/**
	 * Name der Anlage.
	 */
	private String m_anlage;

	/**
	 * Initialisiert die Connection und meldet die Daten bei der Attributgruppe an.
	 * @param con ClientDavConnection
	 * @param anlage String
	 */
	public ParaNotwendigeSchaltung(ClientDavConnection con, String anlage) {
		// The connection is also kept in m_connection; erzeugeAttributgruppe checks it for null.
		super(con);
		m_connection = con;
		m_anlage = anlage;

		// An DAV anmelden.
		if(con != null && anlage != null) {
			// Subscribes only when both connection and plant name are present. Otherwise the
			// object is only a local parameter container: there is no reader thread and no update,
			// and erzeugeAttributgruppe returns null without a connection.
			anmeldeDav();
		}
	}

	/**
	 * Startet den Thread und meldet sich auf die Daten an.
	 */
	public void anmeldeDav() {
		// Thread initialisieren und aufrufen.
		Thread parameterleser = new Thread(this);
		// Each call starts another reader thread and subscribes again, so this must run once. The
		// constructor already calls it when a connection and a plant are given. The thread carries
		// the class name so it can be recognised among running threads.
		parameterleser.setName(this.getClass().getName());
		parameterleser.start();

		// An Attributgruppe anmelden.
		leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
	}

	/**
	 * Ermittelt den Wert des (feinst definierten) Parameters, ob die Regel
	 * RegelNotwendigeSchaltung auf eine bestimmte Anzeige anzuwenden ist.
	 * @param anzeige Zu untersuchende Anzeige (Typ: Anzeige)
	 * @return boolean true = Regel ist auf die übergebene Anzeige anzuwenden
	 */
	public boolean getParameter(SystemObject anzeige) {

		// Parameter, die in dieser Methode benötigt werden.
		boolean anwenden = false;

		// Lookup order is display, then its display cross-section, then the plant. The first level
		// with an entry wins, even if its flag is false. Example: a display without its own entry
		// whose cross-section has RegelAnwenden = Ja, with the plant at Nein, gives true.
		synchronized(m_mutex) {

			// Parameter nach Anzeige suchen.
			// Anzeige(m_parameterProAnzeige) -> AnzeigeQuerschnitt(m_parameterProAnzeigeQuerschnitt) -> Anlage(m_parameterAnlage)
			RegelNotwendigeSchaltung para = null;

			// Zunächst den Anzeige-eigenen Parameter suchen.
			if(m_parameterProAnzeige.containsKey(anzeige)) {
				para = m_parameterProAnzeige.get(anzeige);
			}

			// Wenn kein Anzeige-eigener Parameter gefunden wurde, den Parameter
			// des AnzeigeQuerschnitts verwenden.
			if(para == null) {
				// A display with no known cross-section, or a cross-section without an entry,
				// falls through to the plant parameters.
				SystemObject anzeigeQuerschnitt = Konfiguration.getInstanz().
						getAnzeigeQuerschnittVonAnzeige(anzeige);
				if(anzeigeQuerschnitt != null && m_parameterProAnzeigeQuerschnitt.
				   containsKey(anzeigeQuerschnitt)) {
					para = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
				}
			}

			// Wenn kein AnzeigeQuerschnitts-Parameter gefunden wurde, den Parameter
			// der Anlage zuweisen.
			if(para == null) {
				// m_parameterAnlage is created with the object and never replaced, so this
				// fallback always yields a value. Before any data has arrived, its flag is false.
				para = m_parameterAnlage;
			}

			// Wert auslesen.
			if(para != null) {
				anwenden = para.isRegelAnwenden();
			}
		} // Ende: synchronisierter Bereich

		return anwenden;
	}

	/**
	 * Erfragt den generellen, per atg.sswSbaNotwendigeSchaltung/SchaltgrundAllgemein
	 * festgelegten Grund bzw. Aspekt.
	 * @return Aspekt Generelle "SchaltgrundAllgemein"
	 */
	public Aspect getSchaltgrundAllgemein() {
		return m_schaltgrundAllgemein;
	}

	/**
	 * Setzt den generellen Grund bzw. Aspekt für die Regelklasse
	 * RegelNotwendigeSchaltung.
	 *
	 * Wichtig: Dies setzt nur den lokalen Wert. Auf DAV wird er erst mit dem
	 * Parameter übertragen.
	 *
	 * @param schaltgrund Allgemeingültiger Grund für die Regel
	 */
	public void setSchaltgrundAllgemein(Aspect schaltgrund) {
		m_schaltgrundAllgemein = schaltgrund;
	}

	/**
	 * Meldet die als Argument übergebenen PropertyChangeListener für dieses Objekt
	 * an. Registrierte Listener werden über Veränderungen der wichtigen Daten
	 * benachrichtigt.
	 * @param listener PropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Meldet die als Argument übergebenen PropertyChangeListener für dieses Objekt
	 * ab.
	 * @param listener PropertyChangeListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Benachrichtigt die angemeldeten Listener über eine Veränderung der
	 * Informationen.
	 */
	private void benachrichtigeListener() {
		// Allgemeine Benachrichtigung verschicken.
		// Propertyname = "Aktualisierung", da sich wahrscheinlich alle Daten
		// verändert haben.
		m_pcs.firePropertyChange("Aktualisierung", null, null);

		// Im Debug-Modus die Daten ausgeben.
		if(_debug) {
			System.out.println(this.toString());
		}
	}

	/**
	 * Diese Klasse dient als Container für die Parameter zur Regelklasse
	 * RegelNotwendigeSchaltung. Die Parameter stehen in Form einer
	 * verschachtelten Attributgruppe mit folgendem Datenmodell (Hierarchie):
	 *
	 * - atg.sswSbaNotwendigeSchaltung                      Ebene 1: Hauptattributgruppe
	 *   - SchaltgrundAllgemein                             Ebene 1: Hauptparameter
	 *   - AnlageRegeln                                     Ebene 1: Parameter für die Anlage
	 *     - RegelAnwenden
	 *     - SchaltgrundRegel
	 *   - AnzeigeQuerschnitt (array)                       Ebene 2: Parameter für ausgewählte Anzeigequerschnitte
	 *     - AnzeigeQuerschnitt                             Ebene 2: Anzeigequerschnitt
	 *     - AnzeigeQuerschnittRegeln                       Ebene 2: Parameter für diesen Anzeigequerschnitt
	 *       - RegelAnwenden
	 *       - SchaltgrundRegel
	 *   - Anzeige (array)                                  Ebene 2: Parameter für ausgewählte Anzeigen
	 *     - Anzeige                                        Ebene 2: Anzeige
	 *     - AnzeigeRegeln                                  Ebene 2: Parameter für diese Anzeige
	 *       - RegelAnwenden
	 *       - SchaltgrundRegel
	 */
	public class RegelNotwendigeSchaltung {

		/** Aspekt für Anwendung der Regelklasse */
		private Aspect m_schaltgrundRegel;

		/** Flag bezüglich der Anwendung der Regelklasse */
		private boolean m_regelAnwenden;

		/**
		 * Liest die verschachtelte Attributgruppen-Repräsentation aus und ordnet
		 * die Werte den Membern zu.
		 * @param regeln Die Attributgruppe mit Parametern bezüglich der
		 *               Regelklasse.
		 */
		public void auswerteAttributgruppe(Data regeln) {
			// Aspekt für Regelanwendung lesen.
			m_schaltgrundRegel = (Aspect) regeln.getReferenceValue("SchaltgrundRegel").getSystemObject();
			// Relies on the outer m_schaltgrundAllgemein already holding the value of the current
			// dataset. The outer evaluation reads SchaltgrundAllgemein before any rule list. Rules
			// filled earlier keep their copied default if it changes later.
			if(m_schaltgrundRegel == null) {
				// Wenn kein eigener Grund gesetzt ist, den
				// allgemeingültigen Grund annehmen.
				m_schaltgrundRegel = m_schaltgrundAllgemein;
			}

			// Flag für die Anwendung der Regel auslesen.
			String anwenden = regeln.getItem("RegelAnwenden").
					              asTextValue().getText();
			// Only the text Ja, in any letter case, enables the rule; Nein and any other text give
			// false. erzeugeRegeln writes Ja or Nein, so the value survives a round trip.
			m_regelAnwenden = anwenden.equalsIgnoreCase("Ja");
		}

		/**
		 * Gibt die aktuelle Datenstruktur (Daten in den Membervariablen) aus.
		 * @return Die Datenstruktur als String
		 */
		public String toString() {
			// Prints only the flag, not the aspect.
			String text = "";
			text += "Anwenden = " + m_regelAnwenden + "\n";
			return text;
		}

		/**
		 * Gibt den Aspekt für die Regelanwendung zurück.
		 * @return m_schaltgrundRegel: Aspekt, mit dem die Regel angewendet wird
		 */
		public Aspect getSchaltgrundRegel()
		{
			return m_schaltgrundRegel;
		}

		/**
		 * Setzt den Aspekt für die Regelanwendung.
		 * Wichtig: Dies setzt nur den lokalen Wert! Der
		 * Datenwert muss in der Attributgruppe übertragen werden.
		 *
		 * @param m_schaltgrundRegel Aspekt für die Regelanwendung
		 */
		public void setSchaltgrundRegel(Aspect m_schaltgrundRegel)
		{
			this.m_schaltgrundRegel = m_schaltgrundRegel;
		}

		/**
		 * Gibt zurück, ob die Regel angewandt werden soll.
		 * @return true, wenn die Regel angewandt wird
		 */
		public boolean isRegelAnwenden()
		{
			return m_regelAnwenden;
		}

		/**
		 * Setzt, ob die Regel angewandt wird.
		 * Wichtig: Dies setzt nur den lokalen Wert! Der
		 * Datenwert muss in der Attributgruppe übertragen werden.
		 *
		 * @param anwenden true, wenn die Regel angewandt wird
		 */
		public void setRegelAnwenden(boolean anwenden)
		{
			m_regelAnwenden = anwenden;
		}
	}

	/**
	 * Wertet die empfangenen Daten der Attributgruppe atg.sswSbaNotwendigeSchaltung
	 * aus und benachrichtigt Listener über eine Veränderung der Daten.
	 * @param resultate Aktualisierte DAV-Daten
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate) {
		// Results of other attribute groups are ignored. Listeners are notified once per matching
		// result, after auswerteAttributgruppe has released m_mutex.
		for(ResultData resultat : resultate) {
			// Attributgruppe nur auswerten, wenn ein Resultat mit der
			// richtigen Pid ankommt.
			if(resultat.getDataDescription().getAttributeGroup().
			   getPid().equals(_pidAtg)) {
				auswerteAttributgruppe(resultat);
				benachrichtigeListener();
			}
		}
	}

	/**
	 * Liest beim Empfang der Daten der Attributgruppe
	 * atg.sswSbaNotwendigeSchaltung die Daten in die Parameterstruktur.
	 * @param resultat Die Daten zur Attributgruppe mit allen benötigten Werten.
	 */
	private void auswerteAttributgruppe(ResultData resultat) {

		synchronized(m_mutex) {
			// Bei Null-Datensatz werden die Parameter zurückgesetzt.
			if(!resultat.hasData()) {
				// An empty dataset resets the parameters. The plant keeps its last
				// SchaltgrundRegel and only its flag is cleared, so getParameter then returns
				// false for every display.
				m_schaltgrundAllgemein = null;
				m_parameterAnlage.setRegelAnwenden(false);
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();
			}
			// Bei Nicht-Null-Datensatz werden alle Daten neu gelesen.
			else {
				// Order matters: SchaltgrundAllgemein is read before the rule lists, because each
				// rule without its own reason copies it.
				Data data = resultat.getData();

				// Parameter 1. Ebene
				m_schaltgrundAllgemein = (Aspect) data.
						getReferenceValue("SchaltgrundAllgemein").
						getSystemObject();

				// Parameter für die Anlage
				auswerteAttributgruppeAnlage(data.getItem("AnlageRegeln"));

				// Parameter pro Anzeigequerschnitt
				auswerteAttributgruppeQuerschnitt(data.getArray("AnzeigeQuerschnitt"));

				// Parameter pro Anzeige
				auswerteAttributgruppeAnzeige(data.getArray("Anzeige"));
			}
		}
	}

	/**
	 * Liest die empfangenen Daten aus dem Datensatz "AnlageRegeln" in der
	 * Attributgruppe atg.sswSbaNotwendigeSchaltung aus.
	 * @param anlageRegeln Die Daten der Anlage (ohne weitere verschachtelte
	 *                                           Unterobjekte)
	 */
	private void auswerteAttributgruppeAnlage(Data anlageRegeln) {
		m_parameterAnlage.auswerteAttributgruppe(anlageRegeln);
	}

	/**
	 * Liest die empfangenen Daten aus dem Datensatz "AnzeigeQuerschnitt" in der
	 * Attributgruppe atg.sswSbaNotwendigeSchaltung aus.
	 * @param querschnitt Die Daten der Anzeigequerschnitte
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array querschnitt) {
		int arrayAnzahl = querschnitt.getLength();

		// Locks the map itself while m_mutex is already held. Code taking both locks must take
		// m_mutex first to keep this lock order.
		synchronized(m_parameterProAnzeigeQuerschnitt) {
			// Each update replaces the whole table, so cross-sections missing from the new dataset
			// lose their parameters. If the same cross-section appears twice, the later array
			// element wins.
			m_parameterProAnzeigeQuerschnitt.clear();

			for(int i = 0; i < arrayAnzahl; ++i) {
				Data arrayElement = querschnitt.getItem(i);

				// Anzeigequerschnitt lesen.
				SystemObject anzeigequerschnitt = arrayElement.getReferenceValue("AnzeigeQuerschnitt").
						getSystemObject();

				// Parameter für Anzeigequerschnitt lesen.
				Data para = arrayElement.getItem("AnzeigeQuerschnittRegeln");

				RegelNotwendigeSchaltung parameter = new RegelNotwendigeSchaltung();
				parameter.auswerteAttributgruppe(para);

				m_parameterProAnzeigeQuerschnitt.put(anzeigequerschnitt, parameter);
			}
		}
	}

	/**
	 * Liest die empfangenen Daten aus dem Datensatz "Anzeige" in der
	 * Attributgruppe atg.sswSbaNotwendigeSchaltung aus.
	 * @param anzeigen Die Daten der Anzeigen
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array anzeigen) {
		int arrayAnzahl = anzeigen.getLength();

		synchronized(m_parameterProAnzeige) {
			// Works as for cross-sections: the table is fully replaced, and later duplicates
			// overwrite earlier ones.
			m_parameterProAnzeige.clear();

			for(int i = 0; i < arrayAnzahl; ++i) {
				Data arrayElement = anzeigen.getItem(i);

				// Anzeige lesen.
				SystemObject anzeige = arrayElement.getReferenceValue("Anzeige").
						getSystemObject();

				// Parameter für Anzeige lesen.
				Data para = arrayElement.getItem("AnzeigeRegeln");

				RegelNotwendigeSchaltung parameter = new RegelNotwendigeSchaltung();
				parameter.auswerteAttributgruppe(para);

				m_parameterProAnzeige.put(anzeige, parameter);
			}
		}
	}

	/**
	 * Setzt, ob die Regelklasse RegelNotwendigeSchaltung für die ganze Anlage
	 * angewandt wird.
	 *
	 * Diese Methode ändert nur den lokalen Parameter in der Steuerung.
	 *
	 * @param parameterNotwendigeSchaltung true, wenn die Regel angewandt wird
	 * @param schaltgrundAllgemein Schaltgrund (wird nicht ausgewertet)
	 */
	public void addRegelAllgemein(boolean parameterNotwendigeSchaltung,
	                              Aspect schaltgrundAllgemein) {
		m_parameterAnlage.setRegelAnwenden(parameterNotwendigeSchaltung);
	}

	/**
	 * Erstellt die Parameterausgabe und gibt sie zurück.
	 */
	public String toString() {
		// Debug output used by benachrichtigeListener. Both tables appear in HashMap order, each
		// entry as its object name followed by its flag. Missing objects print as "null" via
		// Tools.getObjektName.
		String text = "";
		String textTrenner = "";

		// Überschrift Parameter Notwendige Schaltung
		text += "Parameter Notwendige Schaltung\n";
		textTrenner += "==============================\n";
		text = text + textTrenner;

		// Parameter Anlage
		text += "Parameter Anlage:\n";
		textTrenner = "=================\n";
		text = text + textTrenner + m_parameterAnlage.toString();

		// Parameter pro Anzeigequerschnitt
		text += "Parameter pro Anzeigequerschnitt:\n";
		textTrenner = "=================================\n";
		text = text + textTrenner;

		// Durch alle Anzeigequerschnitt/Parameter-Paare iterieren.
		for(Map.Entry<SystemObject, RegelNotwendigeSchaltung> paarung :
		    m_parameterProAnzeigeQuerschnitt.entrySet()) {
			// Anzeigequerschnitt, seine Parameter lesen.
			SystemObject querschnitt = paarung.getKey();
			RegelNotwendigeSchaltung para = paarung.getValue();

			// Ausgeben.
			text += Tools.getObjektName(querschnitt) + "\n";
			text += para.toString();
		} // Ende: Anzeigequerschnitt-Durchlauf

		// Parameter pro Anzeige
		text += "Parameter pro Anzeige:\n";
		textTrenner = "======================\n";
		text = text + textTrenner;

		// Durch alle Anzeige/Parameter-Paare iterieren.
		for(Map.Entry<SystemObject, RegelNotwendigeSchaltung> paarung :
		    m_parameterProAnzeige.entrySet()) {
			// Anzeige, seine Parameter lesen.
			SystemObject anzeige = paarung.getKey();
			RegelNotwendigeSchaltung para = paarung.getValue();

			// Ausgeben.
			text += Tools.getObjektName(anzeige) + "\n";
			text += para.toString();
		} // Ende: Anzeige-Durchlauf

		return text;
	}

	/**
	 * Erzeugt einen Datensatz der Attributgruppe, gefüllt mit den aktuellen
	 * Parametern. Ohne Verbindung wird null zurückgegeben.
	 */
	public Data erzeugeAttributgruppe()
	{
		if(m_connection == null) {
			return null;
		}

		// Attributgruppe-Objekt lesen.
		synchronized(m_mutex)
		{
			AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);

			// Data erzeugen.
			Data data = m_connection.createData(atg);

			// Hauptattribute füllen
			data.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());

			// Array mit den Daten füllen
			erzeugeAnlageRegeln(data.getItem("AnlageRegeln"));
			// Array lengths follow the map sizes. Element order follows HashMap iteration, not the
			// order of the received dataset.
			erzeugeAnzeigeQuerschnittRegeln(data.getArray("AnzeigeQuerschnitt"));
			erzeugeAnzeigeRegeln(data.getArray("Anzeige"));

			return data;
		}
	}

	/**
	 * Erzeugt den Datensatz für die Anlage
	 * @param data Zu füllender Datensatz "AnlageRegeln"
	 */
	private void erzeugeAnlageRegeln(Data data)
	{
		erzeugeRegeln(data, m_parameterAnlage);
	}

	/**
	 * Erzeugt das Unterarray mit den AnzeigeQuerschnitten
	 * @param querschnittArray Zu füllendes Array "AnzeigeQuerschnitt"
	 */
	private void erzeugeAnzeigeQuerschnittRegeln(Data.Array querschnittArray)
	{
		HashMap<SystemObject, RegelNotwendigeSchaltung> regeln = m_parameterProAnzeigeQuerschnitt;
		querschnittArray.setLength(regeln.size());

		int index = 0;
		for(Map.Entry<SystemObject, RegelNotwendigeSchaltung> paarung: regeln.entrySet())
		{
			SystemObject querschnitt = paarung.getKey();
			RegelNotwendigeSchaltung regel = paarung.getValue();
			Data element = querschnittArray.getItem(index++);
			element.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(querschnitt);
			erzeugeRegeln(element.getItem("AnzeigeQuerschnittRegeln"), regel);
		}
	}

	/**
	 * Erzeugt das Unterarray mit den Anzeigen
	 * @param anzeigeArray Zu füllendes Array "Anzeige"
	 */
	private void erzeugeAnzeigeRegeln(Data.Array anzeigeArray)
	{
		HashMap<SystemObject, RegelNotwendigeSchaltung> regeln = m_parameterProAnzeige;
		anzeigeArray.setLength(regeln.size());

		int index = 0;

		for(Map.Entry<SystemObject, RegelNotwendigeSchaltung> paarung: regeln.entrySet())
		{
			SystemObject anzeige = paarung.getKey();
			RegelNotwendigeSchaltung regel = paarung.getValue();
			Data element = anzeigeArray.getItem(index++);
			element.getReferenceValue("Anzeige").setSystemObject(anzeige);
			erzeugeRegeln(element.getItem("AnzeigeRegeln"), regel);
		}
	}

	/**
	 * Erzeugt die Regeln für ein bestimmtes Systemobjekt
	 * @param regeln Zu füllender Datensatz mit den Regeln
	 * @param regel Parameter, deren Werte eingetragen werden
	 */
	private void erzeugeRegeln(Data regeln, RegelNotwendigeSchaltung regel)
	{
		// Writes the stored aspect, which for rules without their own reason is the copied general
		// reason. A received rule with an empty SchaltgrundRegel is therefore written back with an
		// explicit one.
		regeln.getReferenceValue("SchaltgrundRegel").setSystemObject(regel.getSchaltgrundRegel());
		// Inverse of the parsing in auswerteAttributgruppe: true becomes Ja, false becomes Nein.
		regeln.getTextValue("RegelAnwenden").setText(regel.isRegelAnwenden()?"Ja":"Nein");
	}
}
