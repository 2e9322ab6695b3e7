package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Klasse enthaelt die Parameter fuer Aufhebung der Zusammen eines
 * SWW-Schaltbereichs mit den Spuren eines anderen SWW-Schaltbereichs. Die
 * Parameter der Anlage gelten fuer alle Anzeigequerschnitte, fuer die keine
 * eigenen Parameter festgelegt sind. Die Parameter fuer bestimmte
 * Anzeigequerschnitte werden in derselben Attributgruppe pro
 * Anzeigequerschnitt gefuehrt.
 */
public class ParaZusammenfassenAufhebung extends DaVKommunikation {

	private boolean _debug = false;
	
	/**
	 * Pid der Attributgruppe für Parameter, welche Parametrierregeln
	 * für die Zusammenlegung und Aufhebung in der Längs- mit der 
	 * Querrichtung enthält
	 */
	public static String _pidAtg = "atg.sswSbaZusammenfassungAufhebung";
	
	/**
	 * Standardschaltgrund, der zum Schalten der Anzeigen herangezogen wird.
	 * Ist in Parameter eine bestimmte Zusammenfassung mit einem
	 * speziellen Schaltgrund erzeugt worden (durch Parameter), so ist diser
	 * Parameter unwirksam.
	 */
	private Aspect m_schaltgrundAllgemein;
		
	/**
	 * Flag, ob eine Zusammenfassung zweier SWW-SBA in Laengs- und Querrichtung
	 * vorgenommen werden soll
	 */
	private boolean m_regelAnwenden = false;

	/**
	 * Liste mit Parameter, die fuer alle Anzeigequerschnitte in der Anlage
	 * gelten
	 */
	private ListeMitRegeln m_parameterAnlage = new ListeMitRegeln();

	/**
	 * Liste mit Parameter, die fuer speziell festgelegte Anzeigequerschnitte
	 * in der Anlage gelten gelten.
	 */
	private HashMap<SystemObject, ListeMitRegeln> m_parameterProAnzeigeQuerschnitt = 
														new HashMap<SystemObject, ListeMitRegeln>();

	/** 
	 * Atributlisteenaenderungslistenerliste 
	 */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	/** 
	 * Mutex-Objekt 
	 */
	private Object m_mutex = new Object();

	/** 
	 * Systemobjekt Anlage 
	 */
	private String m_anlage;

	/** 
	 * Flag, ob fuer JUnitTests parametriert wird 
	 */
	public static boolean m_junitTest = false;

	/**
	 * Konstruktor, uebernimmt die Verbindung zum Datenverteiler und 
	 * das Systemobjekt der Anlage, fuer die die Parameter
	 * gelten sollen
	 * 
	 * @param connection Verbindung zum Datenverteiler.
	 * @param anlage Anlage, fuer die die Parametrierung gilt
	 */
	public ParaZusammenfassenAufhebung(ClientDavConnection connection, String anlage) {
		super(connection);
		this.m_connection = connection;
		this.m_anlage = anlage;
		// Without a connection or a plant, nothing is subscribed and the object keeps its empty
		// defaults. Such an instance can still be filled through the add methods.
		if (connection != null && anlage != null) {
			anmeldeDav();
		}
	}

	/**
	 * Anmeldung beim Datenverteiler auf die Daten der Anlage
	 * mit Parameter, welche die Regeln fuer die Zusammenfassung und
	 * Aufhebung enthalten.
	 */
	public void anmeldeDav() {
		// Parameter als Empfaenger anmelden
		Thread t = new Thread(this);
		// The worker thread is named after the class so it can be told apart from other threads.
		t.setName(this.getClass().getName());
		t.start();
		leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg,"asp.parameterSoll",ReceiverRole.receiver());
	}

	/**
	 * Liefert die Regeln, welche fuer eine bestimmte Anzeige gelten.
	 * Ueber die Anzeige wird der Anzeigequerschnitt ermittelt. Sind fuer
	 * diesen Anzeigequerschnitt eigene Parameter tabelliert, werden diese
	 * geliefert, sonst die Parameter der gesamten Anlage.
	 * 
	 * @param anzeige Anzeige, fuer die die Parameter ermittelt werden sollen
	 * @return Liste mit Regeln fuer den Anzeigequerschnitt der Anzeige
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige) {
		// Holds the same lock as the parameter update, so a lookup never sees the
		// per-cross-section map while it is being cleared and rebuilt.
		synchronized (m_mutex) {
			SystemObject anzeigeQuerschnitt;

			// Anzeigequerschnitt ermitteln
			anzeigeQuerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);

			// wenn fuer den Anzeigequerschnitt eigene Parameter tabelliert sind
			// diese verwenden
			if (anzeigeQuerschnitt != null
					&& m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt)) {
				// The per-cross-section list returned here is replaced by a new object on every
				// reception, so a caller holding it keeps the old rules. The plant list is
				// refilled in place instead, so a held reference to it stays current.
				return m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
			}

			// sonst Parameter fuer die gesamte Anlage uebernehmen
			return m_parameterAnlage;
		}
	}

	/**
	 * Liefert den Aspekt mit dem Standardschaltgrund
	 * @return Schaltgrund SWW-SBA allgemein.
	 */
	public Aspect getSchaltgrundAllgemein() {
		return m_schaltgrundAllgemein;
	}

	/**
	 * Setzt den Aspekt mit dem Standardschaltgrund
	 * @param schaltgrundAllgemein Standardschaltgrund
	 */
	public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
		// Affects only rules parsed afterwards, and the value written back by
		// erzeugeAttributgruppe.
		this.m_schaltgrundAllgemein = schaltgrundAllgemein;
	}

	/**
	 * Fuegt einen Listener hinzu, der ueber Aenderungen der Parameter
	 * informiert wird
	 * @param pcl Listener
	 */
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		m_pcs.addPropertyChangeListener(pcl);
	}

	/**
	 * Nimmt einen Listener wieder aus der Beobachtungsliste heraus
	 * @param pcl Listener
	 */
	public void removePropertyChangeListener(final PropertyChangeListener pcl) {
		m_pcs.removePropertyChangeListener(pcl);
	}

	/**
	 * Benachrichtigt die Listener ueber Aenderungen an den Daten
	 */
	private void benachrichtigeListener() {
		// Listener per Event ueber die Aenderung informieren
		m_pcs.firePropertyChange("Aktualisierung", null, null);
		// When enabled, prints the whole parameter set after every update.
		if (_debug) {
			System.out.println(toString());
		}
	}

	/**
	 * Klasse kapselt die Listen mit Regeln fuer das Zusammenfassen und die
	 * Aufhebung von SWW-SBA mit Spuren eines anderen SWW-SBA
	 * 
	 */
	public class ListeMitRegeln {

		/** Liste mit den Daten fuer die Regeln */
		private Vector<RegelZusammenfassenAufhebung> m_parameter =
								new Vector<RegelZusammenfassenAufhebung>();

		/**
		 * Loescht die gesamte Liste mit Parametern
		 */
		public void clear() {
			m_parameter.clear();
		}

		/**
		 * Erzeugt Regeln und fuegt sie der Liste mit Regeln hinzu
		 *
		 * @param anzeigeTypA		Anzeigetyp des ersten Anzeigemotivs
		 * @param anzeigeTypB		Anzeigetyp des zweiten Anzeigemotivs
		 * @param anzeigeinhaltA	Liste mit den Schaltspuren, die in Signalbild durch 
		 *                          SWW-SBA(A) maximal geschaltet werden duerfen.
		 * @param anzeigeinhaltB	Liste mit den Schaltspuren, die in Signalbild durch 
		 *                          SWW-SBA(B) maximal geschaltet werden duerfen.
		 * @param angeforderterInhaltA	Spuren, die zumindest der SBA(A) schalten muss
		 * @param angeforderterInhaltB	Spuren, die zumindest der SBA(B) schalten muss
		 * @param prioritaetA		Prioritaet, die SBA(A) beim zusammeefuegen benutzen
		 * @param prioritaetB		Prioritaet, die SBA(B) beim zusammeefuegen benutzen	 
		 * @param schaltgrundRegel	Schaltgrund der Regeln
		 */
		public void addRegel(SystemObject anzeigeTypA, SystemObject anzeigeTypB,
				int prioritaetA, int prioritaetB,
				List<WVZInhalt> anzeigeinhaltA, List<WVZInhalt> anzeigeinhaltB,
				WVZInhalt angeforderterInhaltA, WVZInhalt angeforderterInhaltB, Aspect schaltgrundRegel) {

			// Note the argument order differs from addRegelAllgemein. Here the priorities come
			// before the display contents.
			RegelZusammenfassenAufhebung regel = new RegelZusammenfassenAufhebung();
			regel.setSchaltgrundRegel(schaltgrundRegel);
			regel.setAnzeigeTypA(anzeigeTypA);
			regel.setAnzeigeTypB(anzeigeTypB);
			regel.setPrioritaetA(prioritaetA);
			regel.setPrioritaetB(prioritaetB);
			regel.setAnzeigenInhaltA(anzeigeinhaltA);
			regel.setAnzeigenInhaltB(anzeigeinhaltB);
			regel.setAngeforderterInhaltA(angeforderterInhaltA);
			regel.setAngeforderterInhaltB(angeforderterInhaltB);

			addRegel(regel);
		}

		/**
		 * Fuegt eine Regel zur Liste mit Regeln hinzu
		 * 
		 * @param regel Aufhebungsregel
		 */
		public void addRegel(RegelZusammenfassenAufhebung regel) {
			synchronized (m_parameter) {
				m_parameter.add(regel);
			}		
		}

		/**
		 * Liefert die parametrierten Regeln
		 * @return Liste mit Objekten Regelzusammenfassenaufhebung
		 */
		public Vector<RegelZusammenfassenAufhebung> getParameter() {
			// Returns a snapshot. Callers may iterate or change the vector without locking, and it
			// does not affect the stored list. The rule objects themselves are shared, not copied.
			Vector<RegelZusammenfassenAufhebung> regeln = 
										new Vector<RegelZusammenfassenAufhebung>();
			synchronized (m_parameter) {
				// Copies the references, not the rule objects.
				for (RegelZusammenfassenAufhebung regel : m_parameter) {
					regeln.add(regel);
				}
			}
			return regeln;
		}

		/**
		 * Wertet eine Attributgruppe mit den Daten einer Liste con Reglen
		 * fuer die Zusammenfassung der SWW-SBA mit Spuren eines anderen
		 * SWW-SBA aus.
		 * @param daten Daten zum Auswerten
		 */
		public void auswerteAttributgruppe(final Data.Array daten) {

			int anzahl = daten.getLength();
			synchronized (m_parameter) {
				// Clearing and refilling happen under one lock. getParameter copies under the same
				// lock, so it sees either the old or the new complete list. An array of length 0
				// leaves the list empty.
				m_parameter.clear();

				for (int i = 0; i < anzahl; i++) {
					RegelZusammenfassenAufhebung regel = new RegelZusammenfassenAufhebung();
					regel.auswerteAttributgruppe(daten.getItem(i));
					m_parameter.add(regel);
				}
			}
		}
			
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			String s = "";
			synchronized (m_parameter) {
				s += "Regeln:\n";

				// für alle Regeln
				for (RegelZusammenfassenAufhebung parameter : m_parameter) {
					s += parameter.toString() + "\n";
				}
			}
			return s;
		}
	}

	/**
	 * Klasse kapselt die Parameter fuer eine einzelne Regel zur
	 * Aufhebung einer Zusammenfassung von SWW-SBA in Laengsrichtung
	 * mit SWW-SBA in Querrichtung.
	 * 
	 */
	public class RegelZusammenfassenAufhebung {


		/** Aspekt mit dem Schaltgrund der Regel */
		private Aspect m_schaltgrundRegel;

		/** 
		 * AnzeigeTypA an einem Anzeigequerschnitt, der als Absicherung fuer den
		 * SWW-SBA (A) angeboten wird
		 */
		private SystemObject m_anzeigeTypA;

		/** 
		 * AnzeigeTypB an einem Anzeigequerschnitt, der als Absicherung fuer den
		 * SWW-SBA (B) angeboten wird 
		 */
		private SystemObject m_anzeigeTypB;

		/** 
		 * Prioritaet, die beim zusammeefuegen von Spuren der SBA(A) benutzt werden darf
		 */
		private int m_prioritaetA;

		/** 
		 * Prioritaet, die beim zusammeefuegen von Spuren der SBA(B) benutzt werden darf
		 */
		private int m_prioritaetB;

		/**
		 * Liste mit den Schaltspuren, die in Signalbild durch SWW-SBA(A) maximal geschaltet werden duerfen.
		 */
		private List<WVZInhalt> m_anzeigenInhaltA = new ArrayList<WVZInhalt>(); 

		/**
		 * Liste mit den Schaltspuren, die in Signalbild durch SWW-SBA(B) maximal geschaltet werden duerfen.
		 */
		private List<WVZInhalt> m_anzeigenInhaltB = new ArrayList<WVZInhalt>();

		/**
		 * Liste mit den Spuren, die mindestens vom SBA(A) geschaltet werden muessen
		 * damit die Zusammenfassung angewendet wird
		 */
		private WVZInhalt m_angeforderterInhaltA;

		/**
		 * Liste mit den Spuren, die mindestens vom SBA(B) geschaltet werden muessen
		 * damit die Zusammenfassung angewendet wird
		 */
		private WVZInhalt m_angeforderterInhaltB;

		/**
		 * Wertet eine Attributgruppe aus, welche eine Regel fuer die Zusammenfassung
		 * oder die Aufhebung der Zusammenfassung von SWW-SBA in Laengs- und Querrichtung
		 * enthaelt
		 * @param daten Daten der Regel
		 */
		public void auswerteAttributgruppe(Data daten) {

			// If the rule names no switching reason of its own, it takes the general one. This is
			// copied when the rule is parsed, so a later setSchaltgrundAllgemein does not change
			// rules that already exist.
			m_schaltgrundRegel = (Aspect)daten.getReferenceValue("SchaltgrundRegel").getSystemObject();
			if (m_schaltgrundRegel == null) {
				m_schaltgrundRegel = m_schaltgrundAllgemein;
			}
			m_anzeigeTypA = daten.getReferenceValue("AnzeigeTypA").getSystemObject();
			m_anzeigeTypB = daten.getReferenceValue("AnzeigeTypB").getSystemObject();
			// The raw unscaled value is read. Writing at erzeugeRegeln also uses the unscaled
			// value, so a priority survives a read and write round trip unchanged.
			m_prioritaetA = daten.getUnscaledValue("PrioritätA").intValue();
			m_prioritaetB = daten.getUnscaledValue("PrioritätB").intValue();

			// Clearing first means that parsing into the same rule object again replaces the
			// contents instead of appending to them.
			m_anzeigenInhaltA.clear();
			Data.Array anzeigeInhalte = daten.getArray("AnzeigeinhaltTypA");
			for (int i = 0; i < anzeigeInhalte.getLength(); i++) {
				WVZInhalt anzeigeInhalt = new WVZInhalt();
				anzeigeInhalt.auswerteAttributgruppe(anzeigeInhalte.getItem(i));
				m_anzeigenInhaltA.add(anzeigeInhalt);
			}

			m_anzeigenInhaltB.clear();
			anzeigeInhalte = daten.getArray("AnzeigeinhaltTypB");
			for (int i = 0; i < anzeigeInhalte.getLength(); i++) {
				WVZInhalt anzeigeInhalt = new WVZInhalt();
				anzeigeInhalt.auswerteAttributgruppe(anzeigeInhalte.getItem(i));
				m_anzeigenInhaltB.add(anzeigeInhalt);
			}

			// After parsing, both requested contents are always new, non-null objects.
			m_angeforderterInhaltA = new WVZInhalt();
			m_angeforderterInhaltA.auswerteAttributgruppe(daten.getItem("AngeforderterAnzeigeInhaltA"));
			m_angeforderterInhaltB = new WVZInhalt();
			m_angeforderterInhaltB.auswerteAttributgruppe(daten.getItem("AngeforderterAnzeigeInhaltB"));
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			String s = "";
			s += "AnzeigeTypA: " + getAnzeigeTypA()+"\n";
			s += "AnzeigeTypB: " + getAnzeigeTypB()+"\n";
			// The parts concatenate to the same attribute name used when reading and writing the
			// priority.
			s += "PrioritätA:  " + getPrioritaetA()+"\n";
			s += "PrioritätB:  " + getPrioritaetB()+"\n";

			s += "AnzeigeinhaltA:"+"\n";
			for (WVZInhalt inhalt : m_anzeigenInhaltA) {
				s += "-" + Tools.getWVZInhalt(inhalt) +"\n";
			}
			s +="\n";

			s += "AnzeigeinhaltB:"+"\n";
			for (WVZInhalt inhalt : m_anzeigenInhaltB) {
				s += "-" + Tools.getWVZInhalt(inhalt) +"\n";
			}
			s +="\n";

			s += "AngefordertA:"+"\n";
			s += Tools.getWVZInhalt(getAngeforderterInhaltA())+ "\n";
			s += "AngefordertB:"+"\n";
			s += Tools.getWVZInhalt(getAngeforderterInhaltB())+ "\n";

			return s;
		}

		/**
		 * Liefert den Schaltgrund, der bei der Anwendung der Regel verwendet
		 * werden soll.
		 * @return Schaltgrund fuer die Regel
		 */
		public Aspect getSchaltgrundRegel() {
			return m_schaltgrundRegel;
		}

		/**
		 * Setzt den Schaltgrund, der bei der Anwendung der Regel verwendet
		 * werden soll.
		 * @param schaltgrundRegel Schaltgrund fuer die Regel
		 */
		public void setSchaltgrundRegel(Aspect schaltgrundRegel) {
			this.m_schaltgrundRegel = schaltgrundRegel;
		}

		/**
		 * Anzeigetyp an einem Anzeigequerschnitt mit einem Signalgeber A,
		 * der als Absicherung von einem anderen SWW-SBA in Laengsrichtung angeboten wird.
		 * @return Anzeigetyp des 1. Signalgebers
		 */
		public SystemObject getAnzeigeTypA() {
			return m_anzeigeTypA;
		}

		/**
		 * Anzeigetyp an einem Anzeigequerschnitt mit einem Signalgeber A,
		 * der als Absicherung von einem anderen SWW-SBA in Laengsrichtung angeboten wird.
		 * @param anzeigeTypA Anzeigetyp des 1. Signalgebers
		 */
		public void setAnzeigeTypA(SystemObject anzeigeTypA) {
			this.m_anzeigeTypA = anzeigeTypA;
		}

		/**
		 * Anzeigetyp an einem Anzeigequerschnitt mit einem Signalgeber B,
		 * der als Absicherung von einem anderen SWW-SBA in Laengsrichtung angeboten wird.
		 * @return Anzeigetyp des 2. Signalgebers
		 */
		public SystemObject getAnzeigeTypB() {
			return m_anzeigeTypB;
		}

		/**
		 * Anzeigetyp an einem Anzeigequerschnitt mit einem Signalgeber B,
		 * der als Absicherung von einem anderen SWW-SBA in Laengsrichtung angeboten wird.
		 * @param anzeigeTypB Anzeigetyp des 2. Signalgebers
		 */
		public void setAnzeigeTypB(SystemObject anzeigeTypB) {
			this.m_anzeigeTypB = anzeigeTypB;
		}

		/**
		 * Prioritaet, die von einem SWW-SBA(A) zum zusammeefuegen von Spuren benutzt
		 * werden darf
		 * @return Prioritaet
		 */
		public int getPrioritaetA() {
			return m_prioritaetA;
		}

		/**
		 * Prioritaet, die von einem SWW-SBA(A) zum zusammeefuegen von Spuren benutzt
		 * werden darf
		 * @param prioritaetA Prioritaet
		 */
		public void setPrioritaetA(int prioritaetA) {
			this.m_prioritaetA = prioritaetA;
		}

		/**
		 * Prioritaet, die von einem SWW-SBA(B) zum zusammeefuegen von Spuren benutzt
		 * werden darf
		 * @return Prioritaet
		 */
		public int getPrioritaetB() {
			return m_prioritaetB;
		}

		/**
		 * Prioritaet, die von einem SWW-SBA(B) zum zusammeefuegen von Spuren benutzt
		 * werden darf
		 * @param prioritaetB Prioritaet
		 */
		public void setPrioritaetB(int prioritaetB) {
			this.m_prioritaetB = prioritaetB;
		}

		/**
		 * Liste mit den Spuren, die bei einem Anzeigetyp (A) durch einen SWW-SBA(A)
		 * in einer Laengsrichtung geschaltet werden duerfen, damit andere SWW-SBA(B) in
		 * in Querrichtung zugesammegefasst werden duerfen. Allgemeiner als Assistent.
		 * Im Gegensatz zum Assistenten ist auch weniger erlaubt. 
		 * @return Liste mit Spuren
		 */
		public List<WVZInhalt> getAnzeigenInhaltA() {
			return m_anzeigenInhaltA;
		}

		/**
		 * Liste mit den Spuren, die bei einem Anzeigetyp (A) durch einen SWW-SBA(A)
		 * in einer Laengsrichtung geschaltet werden duerfen, damit andere SWW-SBA(B) in
		 * in Querrichtung zugesammegefasst werden duerfen. Allgemeiner als Assistent.
		 * Im Gegensatz zum Assistenten ist auch weniger erlaubt. 
		 * @param anzeigenInhalt Liste mit Spuren
		 */
		public void setAnzeigenInhaltA(List<WVZInhalt> anzeigenInhalt) {
			// Stores the caller's list itself. A later parse of this rule clears and refills that
			// same list.
			this.m_anzeigenInhaltA = anzeigenInhalt;
		}

		/**
		 * Liste mit den Spuren, die bei einem Anzeigetyp (B) durch einen SWW-SBA(B)
		 * in einer Laengsrichtung geschaltet werden duerfen, damit andere SWW-SBA(A) in
		 * in Querrichtung zugesammegefasst werden duerfen. Allgemeiner als Assistent.
		 * Im Gegensatz zum Assistenten ist auch weniger erlaubt. 
		 * @return Liste mit Spuren
		 */
		public List<WVZInhalt> getAnzeigenInhaltB() {
			return m_anzeigenInhaltB;
		}

		/**
		 * Liste mit den Spuren, die bei einem Anzeigetyp (B) durch einen SWW-SBA(B)
		 * in einer Laengsrichtung geschaltet werden duerfen, damit andere SWW-SBA(A) in
		 * in Querrichtung zugesammegefasst werden duerfen. Allgemeiner als Assistent.
		 * Im Gegensatz zum Assistenten ist auch weniger erlaubt. 
		 * @param anzeigenInhalt Liste mit Spuren
		 */
		public void setAnzeigenInhaltB(List<WVZInhalt> anzeigenInhalt) {
			this.m_anzeigenInhaltB = anzeigenInhalt;
		}

		/**
		 * Liefert die Schaltspuren, die mindestens vom SWW-SBA(A) geschaltet werden muessen,
		 * damit eine Zusammengfassung in Laengs- und Querrichtung angewendet werden darf.
		 * @return Liste mit den Spuren.
		 */
		public WVZInhalt getAngeforderterInhaltA() {
			return m_angeforderterInhaltA;
		}

		/**
		 * Setzt die Schaltspuren, die mindestens vom SWW-SBA(A) geschaltet werden muessen,
		 * damit eine Zusammengfassung in Laengs- und Querrichtung angewendet werden darf.
		 * @param angeforderterInhaltA Liste mit den Spuren.
		 */
		public void setAngeforderterInhaltA(WVZInhalt angeforderterInhaltA) {
			this.m_angeforderterInhaltA = angeforderterInhaltA;
		}

		/**
		 * Liefert die Schaltspuren, die mindestens vom SWW-SBA(B) geschaltet werden muessen,
		 * damit eine Zusammengfassung in Laengs- und Querrichtung angewendet werden darf.
		 * @return Liste mit den Spuren.
		 */
		public WVZInhalt getAngeforderterInhaltB() {
			return m_angeforderterInhaltB;
		}

		/**
		 * Setzt die Schaltspuren, die mindestens vom SWW-SBA(B) geschaltet werden muessen,
		 * damit eine Zusammengfassung in Laengs- und Querrichtung angewendet werden darf.
		 * @param angeforderterInhaltB Liste mit den Spuren.
		 */
		public void setAngeforderterInhaltB(WVZInhalt angeforderterInhaltB) {
			this.m_angeforderterInhaltB = angeforderterInhaltB;
		}
	}

	/**
	 * Die uebermittelten Parameter an die Regel auswerten. Es hat eine
	 * Reparametrierung stattgefunden.
	 * @param parameters Parameter, die geaendert wurden 
	 */
	public void auswerteAttributgruppen(final ResultData[] parameters) {

		for (ResultData data : parameters) {
			// The pid compared is that of the attribute group, not of the system object.
			String pidAtg = data.getDataDescription().getAttributeGroup().getPid();
			if (pidAtg.equals(_pidAtg)) {
				// Only results of this attribute group are evaluated. Listeners are notified once
				// per such result, including empty ones, and only after the mutex has been
				// released.
				auswerteAttributgruppe(data);
				benachrichtigeListener();
			}
		}
	}

	/**
	 * Wertet eine Attributgruppe fuer die Zusammenfassung der SWW-SBA in
	 * Laengs- und Querrichtung aus.
	 * @param empfangeneDaten Attributgruppe
	 */
	private void auswerteAttributgruppe(ResultData empfangeneDaten) {

		synchronized (m_mutex) {
			// An empty result resets everything: the rule is switched off, the general reason is
			// cleared and both rule sets are emptied.
			if (!empfangeneDaten.hasData()) {
				m_schaltgrundAllgemein = null;
				m_regelAnwenden = false;
				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();

			} else {
				Data daten = empfangeneDaten.getData();
				m_regelAnwenden = 
					daten.getItem("RegelAnwenden").asTextValue().getText().equalsIgnoreCase("Ja");
				m_schaltgrundAllgemein = 
					(Aspect)daten.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

				// Must stay after the general switching reason is set above. The rule parsing
				// falls back to that field, and in the other order rules would get the reason from
				// the previous reception.
				auswerteAttributgruppeAnlage(daten.getArray("AnlageRegeln"));
				auswerteAttributgruppeQuerschnitt(daten.getArray("AnzeigeQuerschnitt"));
			}
		}	
	}

	/**
	 * Wertet die Anlageparameter fuer die Aufhebungsregeln aus
	 * @param daten Attributgruppenbaustein Anlageparameter
	 */
	private void auswerteAttributgruppeAnlage(Data.Array daten) {
		// Refills the existing plant list rather than replacing it.
		m_parameterAnlage.auswerteAttributgruppe(daten);		
	}

	/**
	 * Wertet die Parameter fuer spezielle Anzeigequerschnitte aus
	 * @param daten Attributbaustein mit den Parametern pro Anzeigequerschnitt
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array daten) {

		int anzahl = daten.getLength();
		synchronized (m_parameterProAnzeigeQuerschnitt) {
			// The map is rebuilt from scratch. If a cross-section appears twice, the later entry
			// overwrites the earlier one. An entry with no cross-section reference is stored under
			// null, and getParameter never returns it.
			m_parameterProAnzeigeQuerschnitt.clear();

			for (int i = 0; i < anzahl; i++) {
				Data eintrag = daten.getItem(i);
				SystemObject anzeigeQuerschnitt = 
						eintrag.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();

				Data.Array regeln = eintrag.getArray("AnzeigeQuerschnittRegeln");
				ListeMitRegeln parameter = new ListeMitRegeln();
				parameter.auswerteAttributgruppe(regeln);

				m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, parameter);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String s = "";
		s += "Parameter Zusammenfassung Aufhebung\n";
		s += "===================================\n";
		s += "Parameter Anlage:\n";
		s += "=================\n";
		s += m_parameterAnlage.toString();
		s += "Parameter pro Anzeigequerschnitt:\n";
		s += "=================================\n";

		// für alle Anzeigequerschnitte, fuer die Parameter tabelliert sind
		for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : 
										m_parameterProAnzeigeQuerschnitt.entrySet()) {
			// Anzeigequerschnitt ermitteln und an den String haengen
			SystemObject anzeigeQuerschnitt = eintrag.getKey();
			s += Tools.getObjektName(anzeigeQuerschnitt) + "\n";

			// Regeln an den String haengen
			s += eintrag.getValue().toString();
		}
		return s;
	}

	/**
	 * Erzeugt Attributgruppe mit den aktuellen Daten und gibt sie zurueck
	 * @return	Attributgruppe
	 */
	public Data erzeugeAttributgruppe() {

		// Wenn noch keine Verbindung
		if (m_connection == null) {
			// Instances built without a connection cannot create attribute group data.
			return null;
		}

		synchronized (m_mutex) {
			AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);

			Data daten = m_connection.createData(atg);

			// RegelAnwenden
			daten.getTextValue("RegelAnwenden").setText((isRegelAnwenden())?"Ja":"Nein");
			// SchaltgrundAllgemein
			daten.getReferenceValue("SchaltgrundAllgemein").setSystemObject(
														getSchaltgrundAllgemein());
			// Parameter fuer die gesamte Anlage
			erzeugeAnlageRegeln(daten.getArray("AnlageRegeln"));

			// Parameter fuer speziellen Anzeigequerschnite
			erzeugeAnzeigeQuerschnittRegeln(daten.getArray("AnzeigeQuerschnitt"));

			// fertig
			return daten;
		}
	}

	/**
	 * Legt die Parameter fuer die Anlage in die Datenattributgruppe
	 * @param daten Liste fuer die Parameter
	 */
	private void erzeugeAnlageRegeln(Data.Array daten) {

		ListeMitRegeln parameter = getParameterAnlage();
		erzeugeRegeln(daten, parameter);				
	}

	/**
	 * Legt die Parameter fuer spezielle Anzeigequerschnitte in die
	 * Datenattributgruppe
	 * @param daten Liste fuer die Parameter
	 */
	private void erzeugeAnzeigeQuerschnittRegeln(Data.Array daten) {

		// The length must be set before items are fetched by index. The entries follow HashMap
		// iteration order, which need not match the order in which they were received.
		daten.setLength(m_parameterProAnzeigeQuerschnitt.size());
		// fuer alle Anzeigequerschnitte, fuer die Parameter tabelliert sind
		int index = 0;
		for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : 
										m_parameterProAnzeigeQuerschnitt.entrySet()) {
			// Anzeigequerschnitt und Liste auslesen
			SystemObject anzeigeQuerschnitt = eintrag.getKey();
			ListeMitRegeln liste = eintrag.getValue();

			// Baustein in Attributgruppe ermitteln
			Data eintragDaten = daten.getItem(index++);

			// Anzeigequerschnitt und Liste auf die Attributgruppe schreiben
			eintragDaten.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(
																anzeigeQuerschnitt);

			erzeugeRegeln(eintragDaten.getArray("AnzeigeQuerschnittRegeln"), liste);
		}
	}

	/**
	 * Baut aus der uebergebenen Parameterliste einen Eintrag in einem 
	 * Attributlistenelement
	 * @param daten Liste fuer die Daten, hier fuer die Regeln
	 * @param liste Liste mit Parameter, die in eine Attributgruppe
	 * geschrieben werden sollen
	 */
	private void erzeugeRegeln(Data.Array daten, ListeMitRegeln liste) {
		// n comes from the snapshot, so the array length and the loop stay consistent even if the
		// list changes meanwhile. For example, 3 rules give array length 3 and items 0 to 2.
		Vector<RegelZusammenfassenAufhebung> parameter = liste.getParameter();

		// Liste mit entsprechender Laenge fuellen
		int n = parameter.size();
		daten.setLength(n);

		// fuer alle Regeln
		for (int i = 0; i < n; i++) {

			// Listenelement auslesen
			Data daten2 = daten.getItem(i);
			RegelZusammenfassenAufhebung element = parameter.get(i);

			// Referenzen auf Objekt schreiben
			daten2.getReferenceValue("SchaltgrundRegel").setSystemObject(element.getSchaltgrundRegel());
			daten2.getReferenceValue("AnzeigeTypA").setSystemObject(element.getAnzeigeTypA());
			daten2.getReferenceValue("AnzeigeTypB").setSystemObject(element.getAnzeigeTypB());
			daten2.getUnscaledValue("PrioritätA").set(element.getPrioritaetA());
			daten2.getUnscaledValue("PrioritätB").set(element.getPrioritaetB());

			List<WVZInhalt> inhalt = element.getAnzeigenInhaltA();
			Data.Array inhaltDaten = daten2.getArray("AnzeigeinhaltTypA");
			// The nested array is sized to the list before filling it. An empty list writes an
			// array of length 0.
			inhaltDaten.setLength(inhalt.size());
			for (int j = 0; j < inhalt.size(); j++) {
				WVZInhalt anzeigeinhalt = inhalt.get(j);
				anzeigeinhalt.erzeugeAttributgruppe(inhaltDaten.getItem(j));
			}

			inhalt = element.getAnzeigenInhaltB();
			inhaltDaten = daten2.getArray("AnzeigeinhaltTypB");
			inhaltDaten.setLength(inhalt.size());
			for (int j = 0; j < inhalt.size(); j++) {
				WVZInhalt anzeigeinhalt = inhalt.get(j);
				anzeigeinhalt.erzeugeAttributgruppe(inhaltDaten.getItem(j));
			}

			// Needs both requested contents to be non-null. Parsed rules always have them, while
			// rules from the add methods carry whatever the caller passed.
			element.getAngeforderterInhaltA().erzeugeAttributgruppe(
											daten2.getItem("AngeforderterAnzeigeInhaltA"));
			element.getAngeforderterInhaltB().erzeugeAttributgruppe(
											daten2.getItem("AngeforderterAnzeigeInhaltB"));
		}

	}

	/**
	 * Liefert die Parameter, die fuer alle Anzeigequerscnitte (ausser denen,
	 * die in <i>m_parameterProAnzeigeQuerschnitt</i> verwaltet werden).
	 * @return Liste mit Regeln fuer die Parameteranlage
	 */
	public ListeMitRegeln getParameterAnlage() {
		return m_parameterAnlage;
	}

	/**
	 * Regeln pro Anzeigequerschnitt
	 * @return Liste mit Regeln fuer spezielle Anzeigequerschnitte
	 */
	public HashMap<SystemObject, ListeMitRegeln> getParameterProAnzeigeQuerschnitt() {
		return m_parameterProAnzeigeQuerschnitt;
	}

	/**
	 * Liefert das Flag, ob fuer ein JUnit-Test parametriet wird
	 * @return Flag
	 */
	public boolean isJunitTest() {
		return m_junitTest;
	}

	/**
	 * Setzt das Flag, ob fuer ein JUnit-Test parametriet wird
	 * @param junitTest Flag
	 */
	public void setJunitTest(boolean junitTest) {
		// The flag is static, so setting it on one instance changes it for all instances.
		m_junitTest = junitTest;
	}

	/**
	 * Stays false until a reception with "Ja" arrives or the setter is called.
	 */
	public boolean isRegelAnwenden() {
		return m_regelAnwenden;
	}

	public void setRegelAnwenden(boolean regelAnwenden) {
		this.m_regelAnwenden = regelAnwenden;
	}

	/**
	 * Erzeugt Regel fuer eine Allgemeingueltige Regel und fuegt sie
	 * der Liste hinzu
	 * @param anzeigeTypA	Anzeigetyp des ersten Anzeigemotivs
	 * @param anzeigeTypB	Anzeigetyp des zweiten Anzeigemotivs
	 * @param anzeigeinhaltA	Liste mit den Schaltspuren, die in Signalbild durch 
	 *                          SWW-SBA(A) maximal geschaltet werden duerfen.
	 * @param anzeigeinhaltB	Liste mit den Schaltspuren, die in Signalbild durch 
	 *                          SWW-SBA(B) maximal geschaltet werden duerfen.
	 * @param angeforderterInhaltA	Spuren, die zumindest der SBA(A) schalten muss
	 * @param angeforderterInhaltB	Spuren, die zumindest der SBA(B) schalten muss
	 * @param praeferenzA		Prioritaet, die SBA(A) beim zusammeefuegen benutzen
	 * @param praeferenzB		Prioritaet, die SBA(B) beim zusammeefuegen benutzen	 
	 * @param schaltgrundRegel	Schaltgrund der Regeln
	 */
	public void addRegelAllgemein(SystemObject anzeigeTypA, SystemObject anzeigeTypB,
			List<WVZInhalt> anzeigeinhaltA, List<WVZInhalt> anzeigeinhaltB,
			WVZInhalt angeforderterInhaltA, WVZInhalt angeforderterInhaltB, 
			int praeferenzA, int praeferenzB, Aspect schaltgrundRegel) {

		RegelZusammenfassenAufhebung regel = new RegelZusammenfassenAufhebung();
		regel.setSchaltgrundRegel(schaltgrundRegel);
		regel.setAnzeigeTypA(anzeigeTypA);
		regel.setAnzeigeTypB(anzeigeTypB);
		regel.setAnzeigenInhaltA(anzeigeinhaltA);
		regel.setAnzeigenInhaltB(anzeigeinhaltB);
		regel.setAngeforderterInhaltA(angeforderterInhaltA);
		regel.setAngeforderterInhaltB(angeforderterInhaltB);
		regel.setPrioritaetA(praeferenzA);
		regel.setPrioritaetB(praeferenzB);

		// Only the plant-wide list receives the rule. The next parameter reception clears that
		// list, so rules added here are lost then.
		m_parameterAnlage.addRegel(regel);
	}
}
