package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.EinzelMassnahmeAlternative;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Repräsentation einer Anfrage an den Steuerungskern.
 * 
 *
 */
public class AnfrageSteuerungskern extends DaVKommunikation {

	/**
	 * Verbindung zum Datenverteiler
	 */
	private ClientDavConnection m_connection;

	/**
	 * PID der Attributgruppe der Anfrage
	 */
	private String m_pidAtg = "atg.sswSbaAnfrageSteuerungskernAnfrage";

	/**
	 * PID des Aspektes der Anfrage
	 */
	private String m_pidAspekt = "asp.anfrage";

	/**
	 * PID des Anlagenobjektes
	 */
	private String m_pidAnlage;

	/**
	 * Funktion dessen Daten betrachtet werden
	 */
	private String m_funktion;

	/**
	 * ID des Programmes, von dem die Anfrage stammt
	 */
	private long m_absenderId;

	/**
	 * Zeichen des Programms, von dem die Anfrage stammt
	 */
	private String m_absenderZeichen;

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die
	 * Priorisierung berücksichtigt werden soll
	 */
	private boolean m_mitPriorisierung;

	/**
	 * <code>true</code> gibt an, ob die relative Verträglichkeit berücksichtigt
	 * werden soll
	 */
	private boolean m_mitQuerLaengsAbgleich;

	/**
	 * <code>true</code> gibt an, ob die Verriegelung berücksichtigt werden soll
	 */
	private boolean m_mitVerriegelung;

	/**
	 * <code>true</code> gibt an, ob die Ausfallbehandlung berücksichtigt werden
	 * soll
	 */
	private boolean m_mitAusfallBehandlung;

	/**
	 * <code>true</code> gibt an, ob die Verschiebung berücksichtigt werden soll
	 */
	private boolean m_mitVerschiebung;

	/**
	 * <code>true</code> gibt an, ob notwendige Schaltungen berücksichtigt werden
	 * sollen
	 */
	private boolean m_mitNotwendigeSchaltung;

	/**
	 * <code>true</code> gibt an, ob die Aufhebung berücksichtigt werden soll
	 */
	private boolean m_mitAufhebung;

	/**
	 * Alternativen für die Einzelmaßnahmen, für die eine Optimierung
	 * vorgenommen werden soll
	 */
	private Vector<EinzelMassnahmeAlternative> m_einzelMassnahmeAlternativen;

	/**
	 * Klasse für den Abgleich der Benachrichtigungen über die Aktualisierung der
	 * Anfrage
	 */
	private PropertyChangeSupport m_pcs;

	/**
	 * Konstruktor, meldet die Anfrage am Datenverteiler an
	 */
	public AnfrageSteuerungskern(ClientDavConnection connection, String pidAnlage, String funktion) {
		// The superclass gets the connection, but this class also keeps its own reference in
		// m_connection. getConnection returns that reference and publiziereErgebnis uses it.
		super(connection);
		m_einzelMassnahmeAlternativen = new Vector<EinzelMassnahmeAlternative>();

		// Klasse für AddPropertyChangeListener und RemovePropertyChangeListener
		m_pcs = new PropertyChangeSupport(this);
		this.m_connection = connection;
		this.m_pidAnlage = pidAnlage;
		m_funktion = funktion;

		// Every field, including m_pidAnlage and m_funktion, must be set before this call. The
		// receiving thread may start evaluating data as soon as reading is registered.
		anmeldeDaV();
	}

	/**
	 * Anmeldung am Datenverteier<br>
	 * Es wird gelesen.
	 */
	public void anmeldeDaV() {
		// Anmeldung am Dateiverteiler als Drain
		Thread t = new Thread(this);
		// The thread is named after the runtime class.
		t.setName(this.getClass().getName());
		// The thread starts before reading is registered, so it is already running when the first
		// data arrive. Calling anmeldeDaV again starts a second thread and registers again.
		t.start();

		// This object registers as drain for the request attribute group on the object
		// m_pidAnlage.
		anmeldeLeseDaV(m_pidAnlage, m_pidAtg, m_pidAspekt, ReceiverRole.drain());
	}

	/**
	 * Weist den regulären Daten passende Attributgruppen zu. Diese Methode wird in
	 * einem automatisch eingerichteten eigenen Datenempfangs-Thread aufgerufen und
	 * muss überschrieben werden!
	 * 
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] empfangeneDaten) {
		// Datasets of any other attribute group in the same delivery are ignored.
		for (ResultData r : empfangeneDaten) {
			String pidAtg = r.getDataDescription().getAttributeGroup().getPid();

			if (pidAtg.equals(m_pidAtg)) {
				auswerteAttributgruppe(r);
			}
		}
	}

	/**
	 * Bewertet eine Attributgruppe<br>
	 * Nach dem Auswerten werden die angemeldeten Listener benachrichtigt
	 * 
	 * @param empfangeneDaten
	 *            empfangene Daten
	 */
	private void auswerteAttributgruppe(ResultData empfangeneDaten) {
		// Es liegt ein Datum vor?
		if (empfangeneDaten.hasData()) {
			// Daten sind vorhanden
			Data daten = empfangeneDaten.getData();
			String funktion = daten.getTextValue("FunktionDerInstanz").getText();
			// A request with an empty FunktionDerInstanz is accepted by every instance; otherwise
			// only an instance with the same funktion accepts it. If m_funktion is null, only
			// requests with an empty funktion are accepted.
			if(funktion.equals(m_funktion) || funktion.equals("")) {
				// Daten auswerten
				m_absenderId = Long.parseLong(daten.getTextValue("absenderId").getValueText());
				m_absenderZeichen = daten.getTextValue("absenderZeichen").getText();

				Data regeln = daten.getItem("Regeln");
				// Only the exact text "Ja" yields true. Any other text, including "ja", yields
				// false. The same rule applies to all seven rule flags.
				m_mitPriorisierung 			= regeln.getTextValue("Priorisierung").getText().equals("Ja");
				m_mitQuerLaengsAbgleich 	= regeln.getTextValue("QuerLängsabgleich").getText().equals("Ja");
				m_mitVerriegelung 			= regeln.getTextValue("Verriegelung").getText().equals("Ja");
				m_mitAusfallBehandlung 		= regeln.getTextValue("Ausfallbehandlung").getText().equals("Ja");
				m_mitVerschiebung 			= regeln.getTextValue("Verschiebung").getText().equals("Ja");
				m_mitNotwendigeSchaltung 	= regeln.getTextValue("NotwendigeSchaltung").getText().equals("Ja");
				m_mitAufhebung 				= regeln.getTextValue("Aufhebung").getText().equals("Ja");

				Data.Array einzelmassnahmealternativen = daten.getArray("EinzelMassnahmeAlternative");
				// The list is cleared and refilled under its own lock, so getAnforderungen never
				// sees a half-built list. Listeners are notified only after the lock is released.
				synchronized (m_einzelMassnahmeAlternativen) {
					m_einzelMassnahmeAlternativen.clear();

					// An empty array leaves no alternatives, but listeners are still notified.
					for (int i = 0, len = einzelmassnahmealternativen.getLength(); i < len; i++) {
						Data d = einzelmassnahmealternativen.getItem(i);
						EinzelMassnahmeAlternative alternative = new EinzelMassnahmeAlternative();
						alternative.auswerteAttributGruppe(d);
						m_einzelMassnahmeAlternativen.add(alternative);
					}
				}
				// Listener informieren
				benachrichtigeListener();
			}
		}
	}

	/**
	 * Liefert den Datenverteiser
	 * 
	 * @return Datenverteiser
	 */
	@Override
	public ClientDavConnection getConnection() {
		return m_connection;
	}

	/**
	 * Setzt den Datenverteiser der Anfrage
	 * 
	 * @param connection
	 */
	@Override
	public void setConnection(ClientDavConnection connection) {
		this.m_connection = connection;
	}

	/**
	 * Liefert die Funktion der Anfrage.<br>
	 * Diese beschreibt, welche Maßnahmen der Steuerungskern zurückliefern soll.
	 * 
	 * @return Funktion
	 */
	public String getFunktion() {
		return m_funktion;
	}

	/**
	 * Setzt die zu übermittelnden Maßnahmen der Anfrage.<br>
	 * Diese beschreibt, welche Maßnahmen der Steuerungskern zurückliefern soll.
	 * 
	 * @param funktion
	 *            - die zu übermittelnden Maßnahmen
	 */
	public void setFunktion(String funktion) {
		this.m_funktion = funktion;
	}

	/**
	 * Liefert die ID des Absenders, des Programmes, von dem die Anfrage stammt
	 * 
	 * @return ID des Absenders
	 */
	public long getAbsenderId() {
		return m_absenderId;
	}

	/**
	 * Setzt die ID des Absenders, des Programmes, von dem die Anfrage stammt
	 * 
	 * @param absenderId
	 *            ID des Absenders
	 */
	public void setAbsenderId(long absenderId) {
		this.m_absenderId = absenderId;
	}

	/**
	 * Liefert das Absenderzeichen, des Programmes, von dem die Anfrage stammt
	 * 
	 * @return Absenderzeichen
	 */
	public String getAbsenderZeichen() {
		return m_absenderZeichen;
	}

	/**
	 * 
	 * Setzt das Absenderzeichen, des Programmes, von dem die Anfrage stammt
	 * 
	 * @param absenderZeichen
	 *            Absenderzeichen
	 */
	public void setAbsenderZeichen(String absenderZeichen) {
		this.m_absenderZeichen = absenderZeichen;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die
	 * Priorisierung berücksichtigt werden soll
	 * 
	 * @return <code>true</code>, falls Priorisierung berücksichtigt werden soll
	 */
	public boolean isMitPriorisierung() {
		return m_mitPriorisierung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die
	 * Priorisierung berücksichtigt werden soll
	 * 
	 * @param mitPriorisierung
	 *            <code>true</code>, falls Priorisierung berücksichtigt werden soll
	 */
	public void setMitPriorisierung(boolean mitPriorisierung) {
		this.m_mitPriorisierung = mitPriorisierung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die Verriegelung beachtet
	 * werden soll
	 * 
	 * @return <code>true</code>, falls Verriegelung berücksichtigt werden soll
	 */
	public boolean isMitVerriegelung() {
		return m_mitVerriegelung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die Verriegelung beachtet
	 * werden soll
	 * 
	 * @param mitVerriegelung
	 *            <code>true</code>, falls Verriegelung berücksichtigt werden soll
	 */
	public void setMitVerriegelung(boolean mitVerriegelung) {
		this.m_mitVerriegelung = mitVerriegelung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die
	 * Ausfallbehandlung beachtet werden soll
	 * 
	 * @return <code>true</code>, falls die Ausfallbehandlung berücksichtigt werden
	 *         soll.
	 */
	public boolean isMitAusfallBehandlung() {
		return m_mitAusfallBehandlung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die
	 * Ausfallbehandlung beachtet werden soll
	 * 
	 * @param mitAusfallBehandlung
	 *            <code>true</code>, falls die Ausfallbehandlung berücksichtigt
	 *            werden soll.
	 */
	public void setMitAusfallBehandlung(boolean mitAusfallBehandlung) {
		this.m_mitAusfallBehandlung = mitAusfallBehandlung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die Verschiebung beachtet
	 * werden soll
	 * 
	 * @return <code>true</code>, falls die Verschiebung berücksichtigt werden soll.
	 */
	public boolean isMitVerschiebung() {
		return m_mitVerschiebung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die Verschiebung beachtet
	 * werden soll
	 * 
	 * @param mitVerschiebung
	 *            <code>true</code>, falls die Verschiebung berücksichtigt werden
	 *            soll.
	 */
	public void setMitVerschiebung(boolean mitVerschiebung) {
		this.m_mitVerschiebung = mitVerschiebung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung auch notwendige Schaltungen
	 * beachtet werden sollen
	 * 
	 * @return <code>true</code>, falls sie berücksichtigt werden sollen.
	 */
	public boolean isMitNotwendigeSchaltung() {
		return m_mitNotwendigeSchaltung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung auch notwendige Schaltungen
	 * beachtet werden sollen
	 * 
	 * @param mitNotwendigeSchaltung
	 *            <code>true</code>, falls Sie berücksichtigt werden sollen
	 */
	public void setMitNotwendigeSchaltung(boolean mitNotwendigeSchaltung) {
		this.m_mitNotwendigeSchaltung = mitNotwendigeSchaltung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die Aufhebungen beachtet
	 * werden sollen
	 * 
	 * @return <code>true</code>, falls die Aufhebung berücksichtigt werden soll
	 */
	public boolean isMitAufhebung() {
		return m_mitAufhebung;
	}

	/**
	 * <code>true</code> gibt an, ob bei der Optimierung die Aufhebungen beachtet
	 * werden sollen
	 * 
	 * @param mitAufhebung
	 *            <code>true</code>, falls die Aufhebung berücksichtigt werden
	 *            soll
	 */
	public void setMitAufhebung(boolean mitAufhebung) {
		this.m_mitAufhebung = mitAufhebung;
	}

	/**
	 * Hinzufügen eines Listeners, der bei Änderung der Anfrage benachrichtigt wird.
	 * 
	 * @param listener
	 *            Listener, der benachrichtigt werden will
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Entfernen des Listeners, der über eine Änderung der Anfrage benachrichtigt
	 * werden wollte.
	 * 
	 * @param listener
	 *            Listener, der nicht mehr benachrichtigt werden will
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Abgleich der angemeldeten Beobachter benachrichtigen
	 */
	private void benachrichtigeListener() {
		// With null as both old and new value, PropertyChangeSupport fires on every call.
		// Listeners must read the current state through the getters.
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}

	/**
	 * <code>true</code> gibt an, ob es für die Optimierung wichtig ist, dass
	 * Signalprogramme oder Signalprogrammwechsel als abhängig oder gegenseitig
	 * sperrend parametriert sind
	 * 
	 * @return <code>true</code>, falls die relative Verträglichkeit berücksichtigt
	 *         werden soll
	 */
	public boolean isMitQuerLaengsAbgleich() {
		return m_mitQuerLaengsAbgleich;
	}

	/**
	 * <code>true</code> gibt an, ob es für die Optimierung wichtig ist, dass
	 * Signalprogramme oder Signalprogrammwechsel als abhängig oder gegenseitig
	 * sperrend parametriert sind
	 * 
	 * @param mitQuerLaengsAbgleich
	 *            <code>true</code> gibt an, ob die relative Verträglichkeit
	 *            berücksichtigt werden soll
	 */
	public void setMitQuerLaengsAbgleich(boolean mitQuerLaengsAbgleich) {
		this.m_mitQuerLaengsAbgleich = mitQuerLaengsAbgleich;
	}

	/**
	 * Erstellt eine neue Liste mit einer Massnahmenanforderung, der die
	 * Einzelmaßnahmenalternativen dieser Anfrage zugewiesen sind.
	 * 
	 * @return neue Liste der Massnahmenanforderung dieser Anfrage
	 */
	public List<Massnahmenanforderung> getAnforderungen() {
		List<Massnahmenanforderung> ma = new ArrayList<Massnahmenanforderung>();
		synchronized (m_einzelMassnahmeAlternativen) {
			// Each call yields a list with exactly one Massnahmenanforderung, which carries all
			// alternatives of the latest accepted request.
			Massnahmenanforderung mAnforderung = new Massnahmenanforderung();
			mAnforderung.setEinzelMassnahmeAlternative(m_einzelMassnahmeAlternativen);
			ma.add(mAnforderung);
		}
		return ma;
	}

	/**
	 * Publiziert das Ergebnis der Anfrage auf dem Datenverteiler
	 * 
	 * @param alleAnzeigen
	 *            Anzeigen die an der Ansteuerung beteiligt waren, darunter auch die
	 *            Anzeigen, die gewählt wurden, aber nicht angesteuert werden
	 * @param anzahlIterationenErreicht
	 *            <code>true</code>, gibt an, ob die Anzahl an Iterationen
	 *            erreicht wurde
	 * @param verriegelungsfehler
	 *            <code>true</code>, gibt an, ob bei der Optimierung ein
	 *            Verriegelungsfehler aufgetreten ist
	 * @param fehlerText
	 *            Fehlertext, <code>null</code> wird als leerer Text übertragen
	 */
	public void publiziereErgebnis(List<Anzeigen> alleAnzeigen, boolean anzahlIterationenErreicht,
			boolean verriegelungsfehler, String fehlerText) {
		String pidAtgAntwort = "atg.sswSbaAnfrageSteuerungskernAntwort";
		AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(pidAtgAntwort);
		Data daten = m_connection.createData(atg);

		// The absenderZeichen of the request is returned so the sender can match the answer to its
		// request. It is null if no request has been accepted yet.
		daten.getTextValue("absenderZeichen").setText(getAbsenderZeichen());

		Data status = daten.getItem("Status");
		if (anzahlIterationenErreicht) {
			status.getTextValue("AnzahlIterationenErreicht").setText("Ja");
		} else {
			status.getTextValue("AnzahlIterationenErreicht").setText("Nein");
		}

		if (verriegelungsfehler) {
			status.getTextValue("Verriegelungsfehler").setText("Ja");
		} else {
			status.getTextValue("Verriegelungsfehler").setText("Nein");
		}
		
		// null is sent as an empty text because the attribute needs a text value.
		if(fehlerText == null) {
			status.getTextValue("Fehlertext").setText("");			
		} else {
			status.getTextValue("Fehlertext").setText(fehlerText);			
		}

		// alleAnzeigen must not be null. An empty list sends an array of length 0.
		int anzahlAnzeigen = alleAnzeigen.size();
		Data.Array anzeigenDaten = daten.getArray("AnzeigenDatensätze");
		// The array length must be set before getItem(i) can reach index i.
		anzeigenDaten.setLength(anzahlAnzeigen);
		for (int i = 0; i < anzahlAnzeigen; i++) {
			Anzeigen anzeigen = alleAnzeigen.get(i);

			Data anzeigeDatenSatz = anzeigenDaten.getItem(i);
			anzeigeDatenSatz.getReferenceValue("Anzeige").setSystemObject(anzeigen.getAnzeige());
			Data datensatz = anzeigeDatenSatz.getItem("AnzeigenDatensatz");

			// These values are fixed for every entry and do not depend on the Anzeigen object:
			// notwendig and absolutNotwendig are "Nein", Priorität is -1 and both verschiebbar
			// values are 0.
			datensatz.getTextValue("notwendig").setText("Nein");
			datensatz.getTextValue("absolutNotwendig").setText("Nein");
			datensatz.getUnscaledValue("Priorität").set(-1);
			datensatz.getUnscaledValue("verschiebbarVorgänger").set(0); 
			datensatz.getUnscaledValue("verschiebbarNachfolger").set(0);
			
			Data wvzInhalt = anzeigeDatenSatz.getItem("WVZInhalt");
			// Only the content with the highest priority is written into WVZInhalt.
			anzeigen.getInhaltMitHoechsterPrioritaet().erzeugeAttributgruppe(m_connection, wvzInhalt);
		}
		// The answer goes to the object with the id taken from the request, under aspect
		// asp.antwort. Before any request has been accepted, that id is 0, the default value of a
		// long.
		sendData(daten, m_absenderId, pidAtgAntwort, "asp.antwort", SenderRole.sender());
	}

}
