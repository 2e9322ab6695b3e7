package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.DynamicObject;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.AnzeigeEigenschaftIst;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVSender;
import de.aldenor.ste.steuerungskern.diagnose.DiagnoseDaten;
import de.aldenor.ste.steuerungskern.diagnose.DiagnoseDatenProUmlauf;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.aufhebungen.ZeitlicheSchaltung;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.sys.funclib.debug.Debug;
import de.aldenor.sys.funclib.operatingMessage.MessageCauser;
import de.aldenor.sys.funclib.operatingMessage.MessageGrade;
import de.aldenor.sys.funclib.operatingMessage.MessageSender;
import de.aldenor.sys.funclib.operatingMessage.MessageState;
import de.aldenor.sys.funclib.operatingMessage.MessageType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Ablauf des Steuerungskerns (Priorisierung und Aufruf der Regelklassen)
 */

public class SteuerungskernBearbeitung extends DaVSender implements Runnable {

	/** Objekt für das Loggen von Nachrichten */
	private static final Debug m_debug = Debug.getLogger();

	/** Parameter für das Aktivieren des Monitorings */
	private boolean _debug = false;

	/** für Testzwecke Parameter für das Aktivieren des Monitoring für Priorisierung */
	private boolean _debugPriorisierung = false;

	/** für Testzwecke Parameter für das Aktivieren des Monitorings für Anforderungen */
	private boolean _debugAnforderungen = false;

	/** Datenverteier */
	private static ClientDavConnection m_connection = null;

	/** aktuelle Anlage */
	private String m_anlage;

	/** aktuelle Funktion */
	private String m_funktion;

	/** Lage alle Objekte welche publiziert werden müssen bei Neuberechnung */
	private ParaAnzeigen m_paraAnzeigen;

	/** Parameterverwaltung für die Vorgänger und Nachfolgerbeziehungen */
	private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;

	/** für Testzwecke. Parameter für die Priorisierung */
	private ParaPriorisierung m_testParaPriorisierung;

	/** Verwaltung für Massahmenanforderungen (in der SWE Anforderungen) */
	private VerwaltungMassnahmenAnforderungen m_verwaltung;

	/** Betriebsmeldung */
	private String m_betriebsmeldung = null;

	/** Priorisierung */
	private Priorisierung m_priorisierung;

	/** Parameter für die Zuordnung von WVZ Inhalten */
	private ParaZuordnungWVZInhalt m_paraZuordnungWVZInhalt;

	/** alle Regelklasse-Objekte MAP: Klassenname, Klassenobjekt */
	private HashMap<String, IRegelklassen> m_regelKlassen = new HashMap<String, IRegelklassen>();

	/** aktueller Zustand alle Anzeigen */
	private HashMap<SystemObject, AnzeigeEigenschaftIst> m_aktuellerZustand = new HashMap<>();

	/** von Regelklassen gesetzte gestörte WVZ-Inhalte (Key: Anzeige); wird verwendet in der Priorisierung */
	private HashMap<SystemObject, List<WVZInhalt>> m_gestoerteInhalte = new HashMap<SystemObject, List<WVZInhalt>>();

	/** Parameter für die maximalen Anzahl der Intrationen */
	private ParaIterationen m_paraIterationen;

	/** Bearbeitung Zeitgesteuerte Verfahren */
	private ZyklischeBearbeitung m_zeitraster;

	/** zur Synchronisation um die Neuberechnung zu starten */
	public Object m_berechnungStarten = new Object();

	/** Mutex für die einzelnen Threads */
	private Object m_mutex = new Object();

	/** Zähler für die Anzahl der Anforderungen für die Durchführung des Steurungskern */
	private Integer m_counter = 0;

	/** Ergebnis der Steurungsberechnung */
	private List<Anzeigen> m_ergebnisSteuerungskern = new ArrayList<Anzeigen>();

	/** Ergebnis der vorherigen Steuerungsberechnung (wird den Regelklassen übergeben) */
	private List<Anzeigen> m_ergebnisVorIntervall = new ArrayList<Anzeigen>();

	/** Anzahl der Iterationen bei der letzten Berechnung */
	private long m_anzahlIterationen;

	/** Parameter für die Bestimmung des ein und Ausgangstopics */
	private ParaAspekte m_paraAspekte;

	/** gesetzt bei der Verwendung der direkten Stuerungskernanfrage */
	private boolean m_anfrageDirekt;

	/** Objekt bei der direkten Stuerungskernanfrage */
	private AnfrageSteuerungskern m_anfrageSteuerungskern;

	/**
	 * Parameter für die Bestimmung der Inhalte welche die Anzeigen darstellen können, um diese zu einem bestimmten
	 * Anzeigetyp ableiten zu können.
	 */
	private ParaAnzeigeTypMitWVZInhalt m_paraAnzeigeTypMitWVZInhalt;


	/**
	 * Konstruktor 
	 * @param connection
	 */
	public SteuerungskernBearbeitung(ClientDavConnection connection, String anlage, String funktion) {
		super(connection);

		// m_connection is static, so constructing another instance replaces the connection used by
		// all instances of this class.
		m_connection = connection;
		m_anlage = anlage;
		m_funktion = funktion;

		initialisiere();
	}

	/**
	 * Konstruktor für Testzwecke
	 */
	public SteuerungskernBearbeitung() {
		super(null);
	}

	/**
	 *  Initialisierung
	 */
	private void initialisiere() {

		m_anfrageDirekt = Steuerungskern.isAnfrageDirekt();

		if (!m_anfrageDirekt) {				

			m_paraAspekte = new ParaAspekte(m_connection, m_anlage, m_funktion);
			m_paraAspekte.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The listener can fire before m_verwaltung is created further below, hence
					// the null check.
					if (m_verwaltung != null)
						m_verwaltung.setParaAspekte(m_paraAspekte);				
				}
			});
		}

		m_paraIterationen = new ParaIterationen(m_connection, m_anlage, m_funktion);

		m_paraAnzeigen = new ParaAnzeigen(m_connection, m_anlage, m_funktion);
		m_paraAnzeigen.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {				
				// Changed display parameters are passed on to the global configuration, so users
				// of Konfiguration see the new values.
				Konfiguration.getInstanz().setParaAnzeigen(m_paraAnzeigen);				
			}
		});
		// Parameter, die schon vor dem Anmelden des Listeners empfangen wurden, übernehmen
		if (!m_paraAnzeigen.getZuErmittelndeAnzeigen().isEmpty())
			Konfiguration.getInstanz().setParaAnzeigen(m_paraAnzeigen);

		m_paraVorgaengerNachfolger = new ParameterVorgaengerNachfolger(m_connection, m_anlage);

		m_paraZuordnungWVZInhalt = new ParaZuordnungWVZInhalt(m_connection, m_anlage);

		m_paraAnzeigeTypMitWVZInhalt = new ParaAnzeigeTypMitWVZInhalt(m_connection, m_anlage);
		m_paraAnzeigeTypMitWVZInhalt.addPropertyChangeListener(new PropertyChangeListener() {			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Konfiguration.getInstanz().setParaAnzeigeTypMitWVZInhalt(m_paraAnzeigeTypMitWVZInhalt);
			}
		});		

		// Thread zum Durchführen der Steuerungskern Berechnung gestartet
		Thread thread = new Thread(this);
		thread.setName(getClass().getName());
		thread.start();

		if (!m_anfrageDirekt) {

			// Zyklische Bearbeitung
			m_zeitraster = new ZyklischeBearbeitung(m_connection, m_anlage, m_funktion);
			m_zeitraster.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {

					// bei zykl. Verfahren wird bei jedem Callback
					// des Zeitrasters die Neuberechnung gestartet
					synchronized (m_berechnungStarten) {

						synchronized (m_counter) {
							m_counter = m_counter + 1;
						}

						m_berechnungStarten.notifyAll();
					}					
				}
			});
		}

		if (!m_anfrageDirekt) {

			// Verwaltung für Massahmenanforderungen
			m_verwaltung = new VerwaltungMassnahmenAnforderungen(m_connection, m_anlage, m_funktion);			
			m_verwaltung.setParaAspekte(m_paraAspekte);
			m_verwaltung.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {

					// Only spontaneous changes start a calculation. Other change events from the
					// request management are ignored here.
					if (evt.getPropertyName().equals(VerwaltungMassnahmenAnforderungen.Aenderung.SPONTAN.toString())) {

						// bei einem Spontanen Verfahren wird
						// die Neuberechnung gestartet
						synchronized (m_berechnungStarten) {

							synchronized (m_counter) {
								m_counter = m_counter + 1;
							}

							m_berechnungStarten.notifyAll();
						}	
					}
				}
			});
		}

		// Direct mode has only this trigger source. Cyclic, spontaneous and time-controlled
		// triggers are registered only in the other mode.
		if (m_anfrageDirekt) {

			// direkte Steuerungskernanfrage
			m_anfrageSteuerungskern = new AnfrageSteuerungskern(m_connection, m_anlage, m_funktion);
			m_anfrageSteuerungskern.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {

					// bei einer Anfrage wird
					// die Neuberechnung gestartet
					synchronized (m_berechnungStarten) {

						synchronized (m_counter) {
							m_counter = m_counter + 1;
						}

						m_berechnungStarten.notifyAll();
					}	
				}
			});
		}

		if (!m_anfrageDirekt) {

			// zeitlich gesteuerte Schaltungen
			ZeitlicheSchaltung.getInstanz().addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {

					// bei einer zeitlichen Schaltung wird
					// die Neuberechnung gestartet
					synchronized (m_berechnungStarten) {

						synchronized (m_counter) {
							m_counter = m_counter + 1;
						}

						m_berechnungStarten.notifyAll();
					}	
				}
			});
		}

	}

	/**
	 * Überschriebene run-Methode des Threads
	 */
	public void run() {

		int anzahlAnforderungen = 0;

		while (true) {

			// The waiting and the reading of the counter happen under the same monitor that the
			// trigger listeners use for incrementing and notifyAll.
			synchronized (m_berechnungStarten) {

				try {

					if (m_counter == 0) {

						// warten, bis eine Anforderung vorliegt
						m_berechnungStarten.wait();
					}

					synchronized (m_counter) {
						anzahlAnforderungen = m_counter;
					}

				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			ablaufSteuerungsKern();

			// The pause limits the calculation to at most one start about every five seconds plus
			// its runtime; triggers in between only raise the counter.
			try {
				// nach der Berechnung wird bis zur nächsten Berechnung 
				// 5 Sekunden gewartet
				Thread.sleep(5000);
			} catch (InterruptedException e) {}

			// Only the requests counted before this run are subtracted, so triggers that arrived
			// during the calculation or the pause stay counted and start another run at once
			// without waiting. Example: the counter is 3 when read and 2 more triggers arrive;
			// after subtracting 3 the counter is 2, and the next loop skips the wait. Many
			// triggers are thus merged into one calculation.
			synchronized (m_berechnungStarten) {
				// Anfragen dekremntieren
				m_counter = m_counter - anzahlAnforderungen;
			}
		}

	}

	/**
	 * Steuerungskern
	 */
	@SuppressWarnings("unchecked")
	public void ablaufSteuerungsKern() {

		// bis zum Abschluss der Konfiguration wird gewartet bis mit der
		// Verarbeitung begonnen werden darf
		while (Konfiguration.getInstanz().isInitialisiert() == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}

		if (m_debug != null)
			m_debug.info("--------------> ablaufSteuerungsKern gestartet");		

		DiagnoseDaten daten = new DiagnoseDaten(m_connection, m_funktion);

		long anzahlDurchlaeufe = 0;
		// The default limit of 100 passes applies when no iteration parameter exists, as with the
		// test constructor.
		long maxIterationen = 100;

		if (m_paraIterationen != null)
			maxIterationen = m_paraIterationen.getIterationen();

		List<Massnahmenanforderung> massnahmenanforderungen = new ArrayList<Massnahmenanforderung>();
		boolean querLaengsAbgleichAktiv = true;
		boolean ausfallBehandlungAktiv = true;
		boolean notwendigeSchaltungAktiv = true;
		boolean verschiebungAktiv = true;
		boolean aufhebungAktiv = true;
		boolean verriegelungAktiv = true;
		
		List<Massnahmenanforderung> angeforderteAnforderungen = new ArrayList<Massnahmenanforderung>();

		if (!m_anfrageDirekt) {
			
			if (m_verwaltung != null)
				angeforderteAnforderungen = m_verwaltung.getAnforderungen();

		}else {			
			angeforderteAnforderungen = m_anfrageSteuerungskern.getAnforderungen();
			// Prioritisation always runs, whatever the request says in mitPriorisierung.
			querLaengsAbgleichAktiv = m_anfrageSteuerungskern.isMitQuerLaengsAbgleich();
			ausfallBehandlungAktiv = m_anfrageSteuerungskern.isMitAusfallBehandlung();
			notwendigeSchaltungAktiv = m_anfrageSteuerungskern.isMitNotwendigeSchaltung();
			verschiebungAktiv = m_anfrageSteuerungskern.isMitVerschiebung();
			aufhebungAktiv = m_anfrageSteuerungskern.isMitAufhebung();
			verriegelungAktiv = m_anfrageSteuerungskern.isMitVerriegelung();
			
			// die zeitlichen Schaltungen wurden bereits zur Bereitstellung der Anfragen abgehandelt
			// diese werden jetzt gelöscht
			ZeitlicheSchaltung.getInstanz().loescheAnforderungen();
			
		}

		// The loop works on copies from getKopie and later on lists derived from the displays. The
		// lists held by the request management or the direct request are never modified here.
		for (Massnahmenanforderung anf : angeforderteAnforderungen) {
			massnahmenanforderungen.add(anf.getKopie());
		}

		List<Anzeigen> ergebnisPriorisierung  = new ArrayList<Anzeigen>();

		boolean verriegelungsFehler = false;
		boolean zuVieleIterationen = false;

		m_betriebsmeldung = null;

		long startZeit = getTime();
		long umlaufStartZeit = getTime();
		DiagnoseDatenProUmlauf diagUmlauf = null;

		ErgebnisAufrufRegelKlasse ergebnisAufrufRegelKlasse = null;

		// Steuerungskern-Algorithmus
		while (true) {

			long zeitpunkt = getTime();

			// A pass left through continue never stores its own diagnostics, so they are stored
			// here at the start of the following pass.
			if (diagUmlauf != null) { // Speichern der Diagnosedaten des letzten Umlaufes
				diagUmlauf.setBenoetigteZeit(zeitpunkt - umlaufStartZeit);
				diagUmlauf.setErgebnisAufrufRegelKlasse(ergebnisAufrufRegelKlasse);
				diagUmlauf.speichereDiagnosedaten(ergebnisPriorisierung);
				umlaufStartZeit = zeitpunkt;
			}

			diagUmlauf = new DiagnoseDatenProUmlauf();
			daten.addDiagnoseDaten(diagUmlauf);

			// Zähler hochzählen
			anzahlDurchlaeufe++;

			// bei zu vielen Durchläufen Algorithmus abbrechen
			if (anzahlDurchlaeufe > maxIterationen) {				
				zuVieleIterationen = true;
				sendeBetriebsmeldung("Steuerungskern SBA (" + m_funktion + ") benötigt mehr wie " + maxIterationen + " Iterationen");
				break;
			}

			// Anforderungen publizieren
			String anforderungenString = "";
			anforderungenString += "********************** Durchlauf " + anzahlDurchlaeufe + " ********************************\n";
			for (Massnahmenanforderung massnahmenAnforderung: massnahmenanforderungen)
				anforderungenString += massnahmenAnforderung.toString();

			// publizieren der Daten für das Debug-Fenster (Logger)
			m_debug.fine(anforderungenString);

			// Monitoring für Anforderungen
			if (_debugAnforderungen)
				System.out.println(anforderungenString);	

			// Priorisierung durchführen
			ergebnisPriorisierung = priorisierung(massnahmenanforderungen);

			// Monitoring für Priorisierung
			if (_debugPriorisierung)
				ausgabeErgebnissePriorisierung(ergebnisPriorisierung);			

			// Anzeigen aus dem letzten Durchlauf auffüllen
			for (Anzeigen anzeigen : ergebnisPriorisierung) {
				SystemObject anzeige = anzeigen.getAnzeige();
				if (!m_aktuellerZustand.containsKey(anzeige)) {
					AnzeigeEigenschaftIst anzeigeEigenschaftIst = new AnzeigeEigenschaftIst(m_connection, anzeige);
					m_aktuellerZustand.put(anzeige, anzeigeEigenschaftIst);
				}

				// gestörte Inhalte an den aktuellen Zustand der Anzeige übergeben
				if (m_gestoerteInhalte.containsKey(anzeige)) {
					AnzeigeEigenschaftIst anzeigeEigenschaftIst = anzeigen.getAktuellerZustand();
					anzeigeEigenschaftIst.setGestoerteInhalte(m_gestoerteInhalte.get(anzeige));
				}

			}			

			// Ausführung der Regelklasse Querlaengsabgleich
			if ((querLaengsAbgleichAktiv) && (!Steuerungskern.getRegelKlassen1().isEmpty())) {
				ergebnisAufrufRegelKlasse = querLaengsAbgleich(Steuerungskern.getRegelKlassen1(), ergebnisPriorisierung); 
				if (ergebnisAufrufRegelKlasse.isAenderung()) {
					massnahmenanforderungen = bestimmeMassnahmenAnforderungen(ergebnisPriorisierung);
					continue;
				}
			}

			// Ausführung der Regelklasse Ausfallbehandlung
			if ((ausfallBehandlungAktiv) && (!Steuerungskern.getRegelKlassen2().isEmpty())) {
				ergebnisAufrufRegelKlasse = ausfallBehandlung(Steuerungskern.getRegelKlassen2(), ergebnisPriorisierung);
				if (ergebnisAufrufRegelKlasse.isAenderung()) {
					massnahmenanforderungen = bestimmeMassnahmenAnforderungen(ergebnisPriorisierung);
					continue;
				}
			}

			// Regelklasse den Notwendige Schaltungen durchführen
			if ((notwendigeSchaltungAktiv) && (!Steuerungskern.getRegelKlassen3().isEmpty())) {
				ergebnisAufrufRegelKlasse = notwendigeSchaltungen(Steuerungskern.getRegelKlassen3(), ergebnisPriorisierung);
				if (ergebnisAufrufRegelKlasse.isAenderung()) {
					massnahmenanforderungen = bestimmeMassnahmenAnforderungen(ergebnisPriorisierung);
					continue;
				}
			}

			// Regelklasse Verschiebung durchführen
			if  ((verschiebungAktiv) && (!Steuerungskern.getRegelKlassen4().isEmpty())) {
				ergebnisAufrufRegelKlasse = verschiebungen(Steuerungskern.getRegelKlassen4(), ergebnisPriorisierung); 
				if (ergebnisAufrufRegelKlasse.isAenderung()) {
					massnahmenanforderungen = bestimmeMassnahmenAnforderungen(ergebnisPriorisierung);
					continue;
				}
			}			

			// Aufhebungen durchführen
			if ((aufhebungAktiv) && (!Steuerungskern.getRegelKlassen5().isEmpty())) {
				ergebnisAufrufRegelKlasse = aufhebungen(Steuerungskern.getRegelKlassen5(), ergebnisPriorisierung);
				if (ergebnisAufrufRegelKlasse.isAenderung()) {
					massnahmenanforderungen = bestimmeMassnahmenAnforderungen(ergebnisPriorisierung);
					continue;
				}
			}			

			// Prüfung der Verriegelungsmatrix
			if ((verriegelungAktiv) && (!Steuerungskern.getRegelKlassen6().isEmpty())) {
				ergebnisAufrufRegelKlasse = verriegelungsMatrix(Steuerungskern.getRegelKlassen6(), ergebnisPriorisierung);
				if (ergebnisAufrufRegelKlasse.isAenderung()) {					
					// Flag, dass ein Verriegelungsfehler aufgetreten ist
					verriegelungsFehler = true;
					massnahmenanforderungen = bestimmeMassnahmenAnforderungen(ergebnisPriorisierung);
					continue;
				}
			}

			// The final pass ends with break and has no following pass, so its diagnostics are
			// stored here.
			diagUmlauf.setBenoetigteZeit(getTime() - umlaufStartZeit);
			diagUmlauf.setErgebnisAufrufRegelKlasse(ergebnisAufrufRegelKlasse);
			diagUmlauf.speichereDiagnosedaten(ergebnisPriorisierung);

			break;

		} /* while (true) */

		daten.setBenoetigteZeit (getTime() - startZeit);
		daten.setAnzahlIterationen((int) anzahlDurchlaeufe);
		daten.setVerriegelungsFehler(verriegelungsFehler);
		daten.setZuVieleIterationen(zuVieleIterationen);
		daten.setBetriebsmeldung(m_betriebsmeldung);

		m_anzahlIterationen = anzahlDurchlaeufe;

		// Publikationen der Ergebnisse des Steuerungskerns
		if (m_anfrageDirekt) {
		
			// bei der direkten Steuerungskernanfrage wird das Ergebnis den wartenden Anfragern
			// mitgeteilt 	
			synchronized (m_mutex) {

				// In direct mode the previous-interval list is only cleared. Rule classes
				// therefore see an empty previous result after a direct request.
				m_ergebnisVorIntervall.clear();
				m_ergebnisSteuerungskern.clear();

				for (Anzeigen anzeigen : ergebnisPriorisierung) {
					m_ergebnisSteuerungskern.add(anzeigen);
				}

				m_anfrageSteuerungskern.publiziereErgebnis(m_ergebnisSteuerungskern, zuVieleIterationen, verriegelungsFehler, m_betriebsmeldung);
			}		
			
		}else {
		
			// bei der nicht direkten Steuerungskernanfrage, wird das Ergebnis publiziert
			boolean pubErgebnis = true;
			// After an aborted calculation, the result and the diagnostics are published only if
			// the configuration asks for it. The displays then show the state of the last pass.
			if (zuVieleIterationen) {
				// nicht publizieren, wenn zu viele Iterationen und dieses nicht in der Konfiguration hinterlegt wurde
				pubErgebnis = Steuerungskern.isPubliziereBeiZuvielenIterationen();
			}

			if (pubErgebnis) {
				// Ergebnis der Steuerungslogik publizieren
				synchronized (m_mutex) {				
					// Both lists are refilled inside the mutex, so readers of
					// getErgebnisSteuerungskern never see a half-filled list.
					m_ergebnisSteuerungskern.clear();
					m_ergebnisVorIntervall.clear();
					for (Anzeigen anzeigen : ergebnisPriorisierung) {
						m_ergebnisSteuerungskern.add(anzeigen);
						m_ergebnisVorIntervall.add(anzeigen);
					}

					publiziereErgebnis(m_ergebnisSteuerungskern);				
				}

				if (m_paraAspekte != null) {					
					daten.publiziereDignosedaten(m_anlage, m_funktion, m_paraAspekte.getAspektDiagnosedaten());
				}
			}
		
		}
			
	}	

	/**
	 * Publizieren des Ergebnisses der Priorisierung
	 * @param list    
	 */
	private void publiziereErgebnis(List<Anzeigen> list) {

		// Without a connection, as in tests, nothing is built or sent.
		if (m_connection == null)
			return;

		// zu Verschickende Daten bestimmen
		List<Anzeigen> verschickendAnzeigen = new ArrayList<Anzeigen>();
		for (Anzeigen anzeigen : list) {

			SystemObject anzeigeObj = anzeigen.getAnzeige();

			// Anzeige wird nur verschickt, wenn diese in der Konfiguration hinterlegt wurde
			if (m_paraAnzeigen.isAnzeigeZuVersenden(anzeigeObj))
				verschickendAnzeigen.add(anzeigen);
		}


		String attributgruppenName = "atg.sswSbaSchaltbildAnzeige";
		AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(attributgruppenName);

		Data daten = m_connection.createData(atg);

		int anzahlAnzeigen = verschickendAnzeigen.size();	
		Data.Array arrayAnzeigen = daten.getArray("Anzeigen");
		arrayAnzeigen.setLength(anzahlAnzeigen);		
		for (int i = 0; i < anzahlAnzeigen; i++) {

			Data anzeigeDaten = arrayAnzeigen.getItem(i);

			Anzeigen anzeigen = verschickendAnzeigen.get(i);
			anzeigeDaten.getReferenceValue("Anzeige").setSystemObject(anzeigen.getAnzeige());
			anzeigeDaten.getUnscaledValue("Priorität").set(anzeigen.getPrioritaet());

			int progammStatus = -1;

			// Programmstatus 0 = Frei
			// Programmstatus 1 = Sonderprogramm
			// Programmstatus 2 = Hand
			// Programmstatus 3 = autark oder extern
			if((anzeigen.isAutark()) || (anzeigen.isExtern())) {
				progammStatus = 3;
			}else {
				if (anzeigen.isHandProgramm())				
					progammStatus = 2;				
				else if (anzeigen.isSonderProgramm())				
					progammStatus = 1;
				else
					progammStatus = 0;
			}

			anzeigeDaten.getUnscaledValue("Programmstatus").set(progammStatus);

			if (anzeigen.getAusloeser() != null) {

				if (anzeigen.getAusloeser().getUrsachenEinheit() != null) {
					// aenderungsverursachende Quelle
					if (anzeigen.getAusloeser().getUrsachenEinheit().getUrsachenEinheit() != null) {
						DynamicObject dynObj = anzeigen.getAusloeser().getUrsachenEinheit().getUrsachenEinheit();						
						anzeigeDaten.getReferenceValue("Quelle").setSystemObject(dynObj);
					}

				}

				if (anzeigen.getAusloeser().getAspekt() != null) {
					// Schaltgrund
					Aspect aspekt = anzeigen.getAusloeser().getAspekt();					
					anzeigeDaten.getReferenceValue("Schaltgrund").setSystemObject(aspekt);

				}
			}

			Data schaltbildDaten = anzeigeDaten.getItem("Schaltbild");
			// Every sent display needs a highest-priority content and a dynamic change text,
			// because neither is checked for null before use.
			WVZInhalt wvzInhalt = anzeigen.getInhaltMitHoechsterPrioritaet();
			schaltbildDaten.getReferenceValue("AnzeigeInhalt").setSystemObject(wvzInhalt.getAnzeigenInhalt());		


			if (wvzInhalt.isBlinken()) {
				schaltbildDaten.getUnscaledValue("Blinken").set(1);
			}else {
				schaltbildDaten.getUnscaledValue("Blinken").set(0);
			}

			schaltbildDaten.getUnscaledValue("Blinktakt").set(wvzInhalt.getBlinkTakt());

			Data.ReferenceArray refGrafikDarstellungen = schaltbildDaten.getReferenceArray("GrafikDarstellungen");
			int anzahl = wvzInhalt.getGrafikDarstellungen().size();			
			refGrafikDarstellungen.setLength(anzahl);

			for (int j = 0; j < anzahl; j++) {
				refGrafikDarstellungen.getReferenceValue(j).setSystemObject(wvzInhalt.getGrafikDarstellungen().get(j));
			}

			schaltbildDaten.getReferenceValue("Wechseltext").setSystemObject(wvzInhalt.getWechselText());


			Data dynamischerWechseltext = schaltbildDaten.getItem("DynamischerWechseltext");
			dynamischerWechseltext.getReferenceValue("Font").setSystemObject(wvzInhalt.getDynamischerWechselText().getFont());
			dynamischerWechseltext.getUnscaledValue("TextAusrichtung").set(wvzInhalt.getDynamischerWechselText().getTextAusrichtung().getKodierung());

			Data.ReferenceArray refDynWechseltxtDefinition = dynamischerWechseltext.getReferenceArray("Textdefinition");
			int anzahl2 = wvzInhalt.getDynamischerWechselText().getTextDefinition().size();			
			refDynWechseltxtDefinition.setLength(anzahl2);

			for (int k = 0; k < anzahl2; k++) {
				refDynWechseltxtDefinition.getReferenceValue(k).setSystemObject(wvzInhalt.getDynamischerWechselText().getTextDefinition().get(k));
			}		

		}		

		// Data is sent only if an output aspect is configured. Without one the record is built but
		// not sent.
		if (m_paraAspekte != null) {

			if (m_paraAspekte.getAspektAusgang() != null) {				
				sendData(daten, m_anlage, attributgruppenName, m_paraAspekte.getAspektAusgang().getPid(), SenderRole.source());				
			}
		}
	}

	/**
	 * Ausgabe der Ergebnisse der Priorisierung über den Logger bzw. System.out
	 * @param ausgabeList - Ergebnis der Priorisierung
	 */
	private void ausgabeErgebnissePriorisierung(List<Anzeigen> ausgabeList) {

		String s = "\n" + "Ergebnis Priorisierung:\n";
		s += "=======================\n";

		for (Anzeigen anzeige : ausgabeList) {
			s += "Anzeige: " + Tools.getObjektName(anzeige.getAnzeige()) + "\n";

			s += "Auslösende Ursacheneinheit: ";
			if (anzeige.getAusloeser() != null && anzeige.getAusloeser().getUrsachenEinheit() != null)
				s += anzeige.getAusloeser().getUrsachenEinheit().getPid() + "\n";
			else 
				s += "null\n";

			if (anzeige.getInhaltMitHoechsterPrioritaet() != null)
				s += anzeige.getInhaltMitHoechsterPrioritaet().toString() + "\n";
			else 
				s += "null";
		}


		// Without a connection the output goes to standard output instead of the logger.
		if (m_debug != null && m_connection != null)
			m_debug.info(s);
		else
			System.out.println(s); 

	}


	/**
	 * Bestimmen vorgegebene Anforderungen (der vorhergehenden Iteration) anhand der Priorisierungsdaten 
	 * der aktuellen Iteration 
	 * @param list - Liste der Anzeigen
	 * @return Liste der Massnahmen
	 */
	private List<Massnahmenanforderung> bestimmeMassnahmenAnforderungen(List<Anzeigen> list) {

		List<Massnahmenanforderung> rc = new ArrayList<Massnahmenanforderung>();

		// Requests are merged without duplicates, compared by equals, in the order of their first
		// appearance over all displays.
		for (Anzeigen anzeigen : list)					
			for (Massnahmenanforderung anforderung : anzeigen.getAngeforderteInhalte()) {
				if (!rc.contains(anforderung))
					rc.add(anforderung);
			}

		return rc;
	}

	/**
	 * Priorisierung
	 * @param list - Liste der Anlagen
	 * @return Resultat (Liste der Anzeigen) mit Inhalt der höchsten Priorität
	 */
	private List<Anzeigen> priorisierung(List<Massnahmenanforderung> list) {	

		// The priorisation object is created lazily on first use. A test parameter set, if given,
		// is applied once at that point.
		if (m_priorisierung == null) {
			m_priorisierung = new Priorisierung(m_connection, m_anlage);

			if (m_testParaPriorisierung != null) // für Testzwecke
				m_priorisierung.setParaPriorisierung(m_testParaPriorisierung);
		}

		return m_priorisierung.fuehrePriorisierungDurch(list);
	}

	/**
	 * Regelklasse Querlaengsabgleich aufrufen (mehrer Regelklassen werden durch Trennzeichen getrennt)
	 * @param regelklassenName - Regelklassenname
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse querLaengsAbgleich(String regelklassenName, List<Anzeigen> list) {
		return aufrufRegelKlassen(regelklassenName, list);		
	}

	/**
	 *  Regelklasse Ausfallbehandlung aufrufen 
	 * @param regelklassenName - Regelklassenname
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse ausfallBehandlung(String regelklassenName, List<Anzeigen> list) {
		return aufrufRegelKlassen(regelklassenName, list);		
	}

	/**
	 *  Regelklasse Notwendige Schaltungen aufrufen 
	 * @param regelklassenName - Regelklassenname
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse notwendigeSchaltungen(String regelklassenName, List<Anzeigen> list) {
		return aufrufRegelKlassen(regelklassenName, list);		
	}

	/**
	 *  Regelklasse Verschiebungen aufrufen 
	 * @param regelklassenName - Regelklassenname
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse verschiebungen(String regelklassenName, List<Anzeigen> list) {		
		return aufrufRegelKlassen(regelklassenName, list);		
	}

	/**
	 *  Regelklasse Aufhebungen aufrufen 
	 * @param regelklassenName - Regelklassenname
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse aufhebungen(String regelklassenName, List<Anzeigen> list) {
		return aufrufRegelKlassen(regelklassenName, list);		
	}

	/**
	 *  Regelklasse Verriegelungsmatrix aufrufen 
	 * @param regelklassenName - Regelklassenname
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse verriegelungsMatrix(String regelklassenName, List<Anzeigen> list) {
		return aufrufRegelKlassen(regelklassenName, list);		
	}

	/**
	 *  Regelklassen aufrufen
	 *  mehrer Regelklassen werden durch Trennzeichen ( , ) voneinander getrennt;
	 *  nach der ersten Regelklasse mit Änderung werden keine weiteren aufgerufen
	 * @param regelklassenName
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @return Ergebnis des Aufrufs der Regelklasse(n)
	 */
	private ErgebnisAufrufRegelKlasse aufrufRegelKlassen(String regelklassenName, List<Anzeigen> list) {
		
		ErgebnisAufrufRegelKlasse ergebnisAufrufRegelKlasse = new ErgebnisAufrufRegelKlasse();

		// A null or empty name yields a result without change, so the calling group does not
		// restart the pass.
		if (regelklassenName == null || regelklassenName.equals("")) {	
			return ergebnisAufrufRegelKlasse;
		}

		// Names are split only at commas and not trimmed, so spaces around a comma become part of
		// the class name. Empty entries such as in "A,,B" are skipped.
		String[] parameter = regelklassenName.split(",");
		for (int i = 0; i < parameter.length; i++) {

			// After the first class reports a change, the remaining names are skipped. The
			// returned result belongs to that class.
			if (!parameter[i].isEmpty() && !ergebnisAufrufRegelKlasse.isAenderung()) {

				try {					
					// If a class throws, the exception is printed and the result of the previous
					// class, or the empty initial one, is kept.
					ergebnisAufrufRegelKlasse = aufrufAllgemein(parameter[i], list);										

				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
		
		return ergebnisAufrufRegelKlasse;
	}

	/**
	 * Aufruf der entsprechenden Regelkklasse
	 * @param regelklassenName
	 * @param list - Liste der vorpriorisierten Anzeigen
	 * @throws Exception
	 * @return Ergebnis des Aufrufs der Regelklasse
	 */
	@SuppressWarnings("unchecked")
	private ErgebnisAufrufRegelKlasse aufrufAllgemein(String regelklassenName, List<Anzeigen> list) throws Exception {

		// Ergebnis der Regelklassen(n)
		ErgebnisAufrufRegelKlasse ergebnisAufrufRegelKlasse = new ErgebnisAufrufRegelKlasse();
		ergebnisAufrufRegelKlasse.setKlasse(regelklassenName);
		
		IRegelklassen regelklassen = null;


		// Rule-class instances are created once per class name through the public no-argument
		// constructor and then reused. The setup below, including the reference to the previous
		// result, is therefore done only on first use.
		if (m_regelKlassen.containsKey(regelklassenName)) {
			regelklassen = m_regelKlassen.get(regelklassenName);			

		}else {

			// neue Instanz der Regelklasse bilden
			regelklassen = (IRegelklassen)Class.forName(regelklassenName).getConstructor().newInstance();

			// neues Objekt anlegen			
			m_regelKlassen.put(regelklassenName, regelklassen);

			if (regelklassen != null) {

				regelklassen.setConnection(m_connection);
				regelklassen.setzeAnlage(m_anlage);

				// die Klassen selber nutzen dieselben Parameter nur eben unter Beruecksichtigung
				// der Regelklasseninhalte!
				regelklassen.setParaPriorisierung(m_priorisierung.getParaPriorisierung());
				regelklassen.setParaAbhaengigkeiten(m_priorisierung.getParaAbhaengigkeiten());

				regelklassen.setParaVorgaengerNachfolger(m_paraVorgaengerNachfolger);

				synchronized (m_mutex) {
					// The rule class receives the list object itself. Later results are cleared
					// and refilled into this same instance, never replaced.
					regelklassen.setErgebnisVorintervall(m_ergebnisVorIntervall);
				}

			}
		}


		if (regelklassen != null) {

			if (_debug) {
				String s = "Klasse " + regelklassenName + " führe Regeln durch";

				if (m_debug != null && m_connection != null)
					m_debug.fine(s);
				else
					System.out.println(s); 

			}

			regelklassen.setzeAnzeigen(list);							
			regelklassen.fuehreRegelnDurch();

			ergebnisAufrufRegelKlasse.setAenderung(regelklassen.isAenderung());
			ergebnisAufrufRegelKlasse.setBezeichnung(regelklassen.getBezeichnungRegelklasse());

			ergebnisAufrufRegelKlasse.setBetriebsMeldung(regelklassen.getBetriebsmeldung());

			
			String betriebsmeldung = regelklassen.getBetriebsmeldung();

			if (betriebsmeldung != null) {
				if (!betriebsmeldung.equals("")) {

					sendeBetriebsmeldung(betriebsmeldung);

				}
			}

		}

		return ergebnisAufrufRegelKlasse;
	}	

	/**
	 * getVerwaltung
	 * @return m_verwaltung
	 */
	public VerwaltungMassnahmenAnforderungen getVerwaltung() {
		return m_verwaltung;
	}

	/**
	 * setVerwaltung
	 * @param m_verwaltung
	 */
	public void setVerwaltung(VerwaltungMassnahmenAnforderungen m_verwaltung) {
		this.m_verwaltung = m_verwaltung;
	}

	/**
	 * getParaAnzeigen
	 * @return m_paraAnzeigen
	 */
	public ParaAnzeigen getParaAnzeigen() {
		return m_paraAnzeigen;
	}

	/**
	 * setParaAnzeigen
	 * @param m_paraAnzeigen
	 */
	public void setParaAnzeigen(ParaAnzeigen m_paraAnzeigen) {
		this.m_paraAnzeigen = m_paraAnzeigen;
	}

	/**
	 * getParaVorgaengeNachfolger
	 * @return m_paraVorgaengerNachfolger
	 */
	public ParameterVorgaengerNachfolger getParaVorgaengeNachfolger() {
		return m_paraVorgaengerNachfolger;
	}

	/**
	 * setParaVorgaengeNachfolger
	 * @param m_paraVorgaengerNachfolger
	 */
	public void setParaVorgaengeNachfolger(ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger) {
		this.m_paraVorgaengerNachfolger = m_paraVorgaengerNachfolger;
	}

	/**
	 * für Testzwecke
	 * setParaPriorisierung
	 * @param m_paraPriorisierung
	 */
	public void setParaPriorisierung(ParaPriorisierung m_paraPriorisierung) {
		this.m_testParaPriorisierung = m_paraPriorisierung;
	}
	
	/**
	 * getParaIterationen
	 * @return m_paraIterationen
	 */
	public ParaIterationen getParaIterationen() {
		return m_paraIterationen;
	}


	/**
	 * setParaIterationen
	 * @param m_paraIterationen
	 */
	public void setParaIterationen(ParaIterationen m_paraIterationen) {
		this.m_paraIterationen = m_paraIterationen;
	}

	/**
	 * Gibt das Ergebnis aus dem Steuerungskern aus.
	 * @return Kopie der Liste der Anzeigen
	 */
	public List<Anzeigen> getErgebnisSteuerungskern(){

		// This returns a new list with the same display objects, so callers can change the list
		// without affecting the stored result.
		List<Anzeigen> tmpList = new ArrayList<Anzeigen>();
		synchronized (m_mutex) {
			for (Anzeigen anz : m_ergebnisSteuerungskern) 
				tmpList.add(anz);
		}

		return tmpList;
	}

	/**
	 * Setzt das Ergebnis des Steuerungskerns
	 * @param ergebnissteuerungskern
	 */
	public void setErgebnisSteuerungskern(List<Anzeigen> ergebnissteuerungskern) {
		synchronized (m_mutex) {
			m_ergebnisSteuerungskern.clear();
			for (Anzeigen anz : ergebnissteuerungskern) 
				m_ergebnisSteuerungskern.add(anz);

		}

	}

	/**
	 * bei der direkten Steuerungskernabfrage wird zusammen mit dem Ergebnis die Anzahl der Iterationen 
	 * übermittelt
	 * @return Anzahl der Iterationen
	 */
	public long getAnzahlIterationen() {
		
		// der Wert darf nicht größer sein wie die Anzahl der maximalen Iterationen
		// ansonsten wurde der Wert auf die maximale Anzahl der Iterationen, gesetzt
		if (m_anzahlIterationen > m_paraIterationen.getIterationen())
			return m_paraIterationen.getIterationen();
		
		return m_anzahlIterationen;
	}

	/**
	 * Setzen der gestörten Inhalte für die Priorisierung
	 * @param anzeige
	 * @param inhalt
	 */
	public void setGestoerteInhalte(SystemObject anzeige, WVZInhalt inhalt) {

		// Contents are collected per display without duplicates, compared by equals.
		if (!m_gestoerteInhalte.containsKey(anzeige)) {
			List<WVZInhalt> inhalte = new ArrayList<WVZInhalt>();
			m_gestoerteInhalte.put(anzeige, inhalte);
		}

		List<WVZInhalt> inhalte = m_gestoerteInhalte.get(anzeige);
		if  (!inhalte.contains(inhalt))
			inhalte.add(inhalt);	

	}

	/**
	 * Senden einer Meldung 
	 * @param betriebsmeldung
	 */
	public void sendeBetriebsmeldung(String betriebsmeldung) {
		
		// Messages accumulate line by line for the current calculation. ablaufSteuerungsKern
		// resets them at its start, and the direct request receives them with the result.
		if (m_betriebsmeldung == null) {
			m_betriebsmeldung = betriebsmeldung;
		}else {
			m_betriebsmeldung += "\n" + betriebsmeldung;
		}
			
		
		// In direct mode the message is only collected for the reply and not sent as an operating
		// message.
		if (m_anfrageDirekt) // bei der direkten Anfrage wird die Meldung nicht publiziert
			return;
		
		if (m_connection == null) {
			System.out.println("Sende Betriebsmeldung: " + betriebsmeldung);
			return;
		}
		
		m_debug.info("Sende Betriebsmeldung: " + betriebsmeldung);

		try {

			MessageType typ = MessageType.APPLICATION_DOMAIN;
			String kategorie = "Zustand";
			MessageGrade grade = MessageGrade.INFORMATION;
			String meldungsText = betriebsmeldung;

			sendMessage(typ, kategorie, grade, meldungsText);

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Senden einer Meldung
	 * @param domain
	 * @param category
	 * @param grade
	 * @param messageBody
	 */
	private void sendMessage(MessageType domain, String category, MessageGrade grade, String messageBody) {

		// MessageSender als Singleton holen
		MessageSender sender = MessageSender.getInstance();
		if (sender == null) {	
			m_debug.info("MessageSender = null");
			return;
		}
		sender.setApplicationLabel(m_anlage);

		// The sender identifier is the numeric id of the local application object as text.
		String senderKz =  m_connection.getLocalApplicationObject().getId() + "";

		SystemObject objekt = null;
		MessageState status = MessageState.CHANGE_MESSAGE;
		MessageCauser causer = new MessageCauser(null, "", "");

		if (senderKz == null)
			senderKz = "Steuerungskern SBA (" + m_funktion + ")";		

		sender.sendMessage(senderKz, domain, category, grade, objekt, status, causer, messageBody);

	}

	/**
	 * Zeitstempel für Debugzwecke insb. Laufzeitmessung
	 * @return aktuelle Zeit in Millisekunden
	 */
	private long getTime() {

		return new Date().getTime();		 
	}

	/**
	 * getParaAnzeigeTypMitWVZInhalt
	 * @return m_paraAnzeigeTypMitWVZInhalt
	 */
	public ParaAnzeigeTypMitWVZInhalt getParaAnzeigeTypMitWVZInhalt() {
		return m_paraAnzeigeTypMitWVZInhalt;
	}

	/**
	 * setParaAnzeigeTypMitWVZInhalt
	 * @param m_paraAnzeigeTypMitWVZInhalt
	 */
	public void setParaAnzeigeTypMitWVZInhalt(ParaAnzeigeTypMitWVZInhalt m_paraAnzeigeTypMitWVZInhalt) {
		this.m_paraAnzeigeTypMitWVZInhalt = m_paraAnzeigeTypMitWVZInhalt;
	}

}
