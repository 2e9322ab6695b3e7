package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Modelliert die Abhängigkeiten von Anzeigen
 * 
 *
 */
public class ParaAbhaengigkeiten extends DaVKommunikation {

	/**
	 * The list also serves as its own lock. Every read and write synchronizes on it.
	 */
	private List<Abhaengigkeiten> m_abhaenigkeiten;
	
	/**
	 * Klasse für den Abgleich der Benachrichtigungen über die Aktualisierung der
	 * Abhängigkeiten
	 */
	private PropertyChangeSupport m_pcs;
	
	
	public ParaAbhaengigkeiten(ClientDavConnection connection, String pidAnlage) {
		super(connection);
		m_abhaenigkeiten = new ArrayList<Abhaengigkeiten>();

		// Klasse für AddPropertyChangeListener und RemovePropertyChangeListener
		m_pcs = new PropertyChangeSupport(this);	
		
		// Without a connection nothing is registered and no thread starts. The list then changes
		// only through addAbhaengigkeit. Reading is registered here before the thread starts.
		if(connection != null) {
			anmeldeLeseDaV(pidAnlage, "atg.sswSbaAbhängigkeiten", "asp.parameterSoll", ReceiverRole.receiver());
			Thread t = new Thread(this);
			t.setName(this.getClass().getName());
			t.start();
		}
	}
	
	/**
	 * Hinzufügen eines Listeners, der bei Änderung der Abhängigkeiten benachrichtigt wird.
	 * 
	 * @param listener
	 *            Listener, der benachrichtigt werden will
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Entfernen des Listeners, der über eine Änderung der Abhängigkeiten benachrichtigt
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
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}
	
	/**
	 * Liefert alle definierten von einem ParameterSOll definierten Abhängigkeiten
	 * 
	 * @return alle definierten Abhängigkeiten
	 */
	public List<Abhaengigkeiten> getAbhaengigkeiten() {
		// Returns a copy of the list, so callers may change it freely. The Abhaengigkeiten objects
		// inside are shared with this class, not copied.
		List<Abhaengigkeiten> abhListe = new ArrayList<Abhaengigkeiten>();
		synchronized (m_abhaenigkeiten) {
			for (Abhaengigkeiten itAbhaengigkeiten : m_abhaenigkeiten) {
				abhListe.add(itAbhaengigkeiten);
			}
		}
		return abhListe;
	}

	
	/**
	 * Liefert alle von der Parameterspezifikation definierten abhängigen Anzeigen bzw. Anzeigen, die folgen<br>
	 * Das bedeutet, dass Anzeigen der Parameterspezifikation, wenn ihr Inhalt und Daten gesetzt werden,
	 * der Hauptanzeige zu setzen sind
	 * 
	 * @return Abhängige Anzeige
	 */
	public Vector<SystemObject> getAbhaenigeAnzeigen(SystemObject hauptAnzeige) {
		Vector<SystemObject> vec = new Vector<SystemObject>();
		synchronized(m_abhaenigkeiten) {
			for(Abhaengigkeiten itAbh : m_abhaenigkeiten) {
				// An entry with a null Hauptanzeige throws NullPointerException here. Duplicate
				// pairs give duplicate entries in the result.
				if(itAbh.getHauptAnzeige().equals(hauptAnzeige)) {
					vec.add(itAbh.getAbhaengigeAnzeige());
				}
			}
		}
		return vec;
	}

	/**
	 * Liefert alle von der Parameterspezifikation definierten Hauptanzeigen bzw. Anzeigen, denen zu Folgen ist<br>
	 * Das bedeutet, dass Anzeigen der Parameterspezifikation, wenn ihr Inhalt und Daten gesetzt werden,
	 * der Hauptanzeige zu setzen sind
	 * 
	 * @return Hauptanzeige
	 */
	public Vector<SystemObject> getHauptAnzeigen(SystemObject abhaengigeAnzeige) {
		Vector<SystemObject> vec = new Vector<SystemObject>();
		synchronized(m_abhaenigkeiten) {
			for(Abhaengigkeiten itAbh : m_abhaenigkeiten) {
				if(itAbh.getAbhaengigeAnzeige().equals(abhaengigeAnzeige)) {
					vec.add(itAbh.getHauptAnzeige());
				}
			}
		}
		return vec;
	}
	
	/**
	 * Überprüft, ob die übergebene Anzeige einer Hauptanzeige folgt
	 * @param anzeige
	 * @return true, falls eine Hauptanzeige existiert	 
	 */
	public boolean isAbhaengigeAnzeige(SystemObject anzeige) {
		// True as soon as at least one entry names this display as its abhängige Anzeige.
		return getHauptAnzeigen(anzeige).size() > 0;		
	}
	
	
	/**
	 * Überprüft, ob zu der übergebenen Anzeige abhängige Anzeigen existieren
	 * @param anzeige
	 * @return true, falls eine abhängige Anzeige existiert	 
	 */
	public boolean isHauptAnzeige(SystemObject anzeige) {
		return getAbhaenigeAnzeigen(anzeige).size() > 0;		
	}
	
	
	/**
	 * Weist den regulären Daten passende Attributgruppen zu. Diese Methode wird in
	 * einem automatisch eingerichteten eigenen Datenempfangs-Thread aufgerufen und
	 * muss überschrieben werden!
	 * 
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] empfangeneDaten) {
		for (ResultData r : empfangeneDaten) {
			String pidAtg = r.getDataDescription().getAttributeGroup().getPid();

			if (pidAtg.equals("atg.sswSbaAbhängigkeiten")) {
				auswerteAttributgruppe(r);
				// Listeners are notified once per matching dataset, after the list lock is
				// released.
				benachrichtigeListener();
			}
		}
	}
	
	/**
	 * Ersetzt die Abhängigkeiten durch die aus den empfangenen Daten
	 */
	private void auswerteAttributgruppe(ResultData daten) {
		synchronized (m_abhaenigkeiten) {
			// The list is cleared before hasData is checked. A dataset without data therefore
			// leaves the list empty and also drops entries added through addAbhaengigkeit.
			m_abhaenigkeiten.clear();
			if (daten.hasData()) {
				Data.Array abhaengigkeitenArray = daten.getData().getArray("Abhängigkeiten");
				int anzahlAbhaengigkeiten = abhaengigkeitenArray.getLength();
				for (int i = 0; i < anzahlAbhaengigkeiten; i++) {
					Abhaengigkeiten abh = new Abhaengigkeiten();
					abh.auswerteAttributGruppe(abhaengigkeitenArray.getItem(i));
					m_abhaenigkeiten.add(abh);
				}
			}
		}
	}
	
	/**
	 * Erzeugt eine neue Abhängigkeiten mit der Hauptanzeige und der daran hängenden Anzeige
	 * 
	 * @param hauptAnzeige
	 * @param abhaengigeAnzeige
	 */
	public void addAbhaengigkeit(SystemObject hauptAnzeige, SystemObject abhaengigeAnzeige) {
		Abhaengigkeiten abh = new Abhaengigkeiten();
		abh.setHauptAnzeige(hauptAnzeige);
		abh.setAbhaengigeAnzeige(abhaengigeAnzeige);
		synchronized (m_abhaenigkeiten) {
			// An entry added here lasts only until the next dataset is received, because that
			// replaces the whole list.
			m_abhaenigkeiten.add(abh);
		}
	}
}
