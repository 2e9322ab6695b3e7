package de.aldenor.ste.steuerungskern.diagnose;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVSender;

import java.util.Vector;

/**
 * Klasse für die Diagnose-Daten, die für jede Steuerfunktion spezifisch sind
 * und innerhalb des Steuerungskern (Steuerfunktionsverarbeitung) erhoben werden.
 */
public class DiagnoseDaten extends DaVSender {
	

	/** Steuerfunktion, die diese Daten erhoben hat */
	private String m_funktion = "";
	
	/** PID für die Attributgruppe */
	private String m_pidAtg = "atg.sswSbaDiagnoseDaten";
	
	/** ZuVieleIterationen, wird als "Ja" (true) oder "Nein" (false) publiziert */
	private boolean m_zuVieleIterationen;
		
	/** Verriegelungsfehler, wird als "Ja" (true) oder "Nein" (false) publiziert */
	private boolean m_verriegelungsFehler;
	
	/** Anzahl der Iterationen durch den SCK-Aufruf */
	private int m_anzahlIterationen;
		
	/** Benötigte Rechenzeit für die komplette Funktion */
	private long m_benoetigteZeit;
	
	/** Betriebsmeldung, die vor Erhebung der Daten aktiv war */
	private String m_betriebsmeldung;
		
	/** Liste von Daten pro Umlauf  */
	private Vector<DiagnoseDatenProUmlauf> m_diagnoseDatenProUmlauf;
	
	/**
	 * Konstruktor, bekommt die aktive Verbindung zum Datenverteiler und
	 * initialisiert alle nötigen Strukturen.
	 * 
	 * @param connection : SDRC Verbindung
	 * @param funktion : Steuerfunktion, die die Daten skizziert
	 */
	public DiagnoseDaten(final ClientDavConnection connection, String funktion) {
		// The base constructor only stores the connection. A sender subscription is made lazily on
		// the first publish.
		super(connection);
		m_diagnoseDatenProUmlauf = new Vector<DiagnoseDatenProUmlauf>();
		m_funktion = funktion;
	}

	/**
	 * Hinzufügen von {@link DiagnoseDatenProUmlauf}en 
	 * 
	 * @param daten : hinzufügende Diagnose-Daten
	 */
	public void addDiagnoseDaten (DiagnoseDatenProUmlauf daten) {
		// The lock is this object, so it stays the same when setDiagnoseDatenProUmlauf replaces
		// the vector.
		synchronized (this) {
			m_diagnoseDatenProUmlauf.add(daten);
		}
	}
	
	/**
	 * @return Returns the funktion.
	 */
	public String getFunktion() {
		return m_funktion;
	}

	/**
	 * @param funktion The funktion to set.
	 */
	public void setFunktion(String funktion) {
		m_funktion = funktion;
	}

	/**
	 * @return Returns the anzahlIterationen.
	 */
	public int getAnzahlIterationen() {
		return m_anzahlIterationen;
	}

	/**
	 * @param anzahlIterationen The anzahlIterationen to set.
	 */
	public void setAnzahlIterationen(int anzahlIterationen) {
		m_anzahlIterationen = anzahlIterationen;
	}

	/**
	 * @return Returns the benoetigteZeit.
	 */
	public long getBenoetigteZeit() {
		return m_benoetigteZeit;
	}

	/**
	 * @param benoetigteZeit The benoetigteZeit to set.
	 */
	public void setBenoetigteZeit(long benoetigteZeit) {
		m_benoetigteZeit = benoetigteZeit;
	}

	/**
	 * @return Returns the diagnoseDatenProUmlauf.
	 */
	public Vector<DiagnoseDatenProUmlauf> getDiagnoseDatenProUmlauf() {
		synchronized (this) {
			// Returns the live vector, not a copy, so callers see later additions. The lock covers
			// only the read of the field.
			return m_diagnoseDatenProUmlauf;
		}
	}

	/**
	 * Zum Setzen des Vector, enthaltend die Daten pro Umlauf.
	 * 
	 * @param diagnoseDatenProUmlauf The diagnoseDatenProUmlauf to set.
	 */
	public void setDiagnoseDatenProUmlauf(Vector<DiagnoseDatenProUmlauf> diagnoseDatenProUmlauf) {
		synchronized (this) {
			m_diagnoseDatenProUmlauf = diagnoseDatenProUmlauf;
		}		
	}

	/**
	 * @return Returns the zuVieleIterationen.
	 */
	public boolean isZuVieleIterationen() {
		return m_zuVieleIterationen;
	}

	/**
	 * 
	 * @param zuVieleIterationen The zuVieleIterationen to set.
	 */
	public void setZuVieleIterationen(boolean zuVieleIterationen) {
		m_zuVieleIterationen = zuVieleIterationen;
	}

	/**
	 * @return Returns the verriegelungsFehler.
	 */
	public boolean isVerriegelungsFehler() {
		return m_verriegelungsFehler;
	}

	/**
	 * 
	 * @param verriegelungsFehler The verriegelungsFehler to set.
	 */
	public void setVerriegelungsFehler(boolean verriegelungsFehler) {
		m_verriegelungsFehler = verriegelungsFehler;
	}

	/**
	 * @return Returns the betriebsmeldung.
	 */
	public String getBetriebsmeldung() {
		// Null is mapped to an empty string so that toString and erzeugeAttributgruppe never
		// receive null text.
		if (m_betriebsmeldung == null) {
			return "";
		}
		return m_betriebsmeldung;
	}

	/**
	 * @param betriebsmeldung The betriebsmeldung to set.
	 */
	public void setBetriebsmeldung(String betriebsmeldung) {
		m_betriebsmeldung = betriebsmeldung;
	}

	/**
	 * @return Alle relevanten Daten als String
	 */
	public String toString() {
		String s = "";
		s += "DiagnoseDaten:\n";
		s += "Funktion:            " + getFunktion() + "\n";
		s += "ZuVielIterationen:   " + isZuVieleIterationen() + "\n";
		s += "Verriegelungsfehler: " + isVerriegelungsFehler() + "\n";
		s += "AnzahlInterationen:  " + getAnzahlIterationen() + "\n";
		s += "BenötigteZeit:       " + getBenoetigteZeit() + "ms\n";
		s += "Betriebsmeldung:     " + getBetriebsmeldung() + "\n";
		s += "Umläufe:\n";
		s += "========\n";
		int i = 1;
		// Rounds are numbered from 1 in the order they were added. A copy is iterated, so rounds
		// added meanwhile do not break the loop.
		for (DiagnoseDatenProUmlauf daten : new Vector<DiagnoseDatenProUmlauf>(getDiagnoseDatenProUmlauf())) {
			s += "Umlauf " + i + ":\n";
			s += daten.toString();
			i++;
		}
		s += "\n";
		return s;
	}
	
	/**
	 * Publiziert die Daten als Attribtgruppe auf dem DaV
	 */
	public void publiziereDignosedaten(String anlage, String funktion, Aspect aspekt) {
		// Verbindung und Aspekte gegeben???
		if (m_connection == null || funktion == null || aspekt == null) {
			// Nothing is published without a connection, a function and an aspect. anlage is the
			// PID of the target object.
			return;
		}
		
		// Attributgruppe als Data-Objekt
		try {
			Data data = erzeugeAttributgruppe(m_connection);
			// This uses the source role. sendData subscribes as sender on the first failed send
			// and then retries once.
			sendData(data, anlage, m_pidAtg, aspekt.getPid(), SenderRole.source());
		} catch (Exception ex) {
			// Publishing failures are printed only, so they never reach the caller.
			System.err.println("=== Abgefangen: ===");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Erzeugt die Attributgruppe fuer den DAV
	 * @return Data
	 */
	private Data erzeugeAttributgruppe (ClientDavConnection verbindung) {
		// The attribute names used below must match the attribute group m_pidAtg in the data model
		// exactly, including "AnzahlInterationen" and the umlauts.
		Data d = verbindung.createData(verbindung.getDataModel().getAttributeGroup(m_pidAtg));
		
		// Steuerfunktion, die die Daten skizziert
		d.getTextValue("Funktion").setText(m_funktion);
		
		// ZuVieleIterationen als "Ja"/"Nein"
		if (isZuVieleIterationen()) {
			d.getTextValue("ZuVieleIterationen").setText("Ja");
		} else {
			d.getTextValue("ZuVieleIterationen").setText("Nein");
		}

		// Verriegelungsfehler als "Ja"/"Nein"
		if (isVerriegelungsFehler()) {
			d.getTextValue("Verriegelungsfehler").setText("Ja");
		} else {
			d.getTextValue("Verriegelungsfehler").setText("Nein");
		}

		// Anzahl der Iterationen
		d.getUnscaledValue("AnzahlInterationen").set(getAnzahlIterationen());
		
		// Rechenzeit
		d.getTimeValue("BenötigteZeit").setMillis(getBenoetigteZeit());

		// Gemeldete Betriebsmeldung
		d.getTextValue("Betriebsmeldung").setText(getBetriebsmeldung());
				
		// Array-Eintrag für jeden Umlauf
		synchronized (this) {
			// Size and entries are read under one lock, so the array length always equals the
			// number of rounds written. Example: 3 rounds give "Umläufe" length 3 with items 0 to
			// 2.
			int anzahl = m_diagnoseDatenProUmlauf.size();
			Data.Array a = d
					.getArray("Umläufe");
			a.setLength(anzahl);
			for (int i = 0; i < anzahl; i++) {
				m_diagnoseDatenProUmlauf.get(i).erzeugeAttributgruppe(
						verbindung, a.getItem(i));
			}
		}
		
		return d;
	}
}
