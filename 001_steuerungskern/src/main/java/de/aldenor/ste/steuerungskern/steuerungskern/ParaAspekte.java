package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.sys.funclib.debug.Debug;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Klasse zum Einlesen und Bereitstellen von Parametern, welche zur Berechnung der Reihenfolge der 
 * Programmimplementationen, welche Daten auf DAV als Eingang erwarten, sowie der Programmimplementationen,
 * welche Daten des Datenverteilers als Ausgang erzeugen nötig sind.
 */
public class ParaAspekte extends DaVKommunikation{

	/**
	 * With this flag set, every evaluation logs the input aspects.
	 */
	private boolean m_debug = true;
	private String m_pidAnlage;
	private String m_pidFunktion;
	private String m_pidAttributGruppe = "atg.sswSbaZuBearbeitendeAspekte";
	private String m_pidAspekt = "asp.parameterSoll";
	private Vector<Aspect> m_aspekteEingang = new Vector<Aspect>();
	private Aspect m_aspektAusgang;
	private Aspect m_aspektDiagnosedaten;
	
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);
	
	/** Standardkonstruktor
	 * @param verbindung Verbindung zum DaV
	 * @param pidAnlage Prozessanlage, die betrachtet werden soll
	 * @param pidFunktion Funktion, welche betrachtet werden soll
	 */
	public ParaAspekte(ClientDavConnection verbindung, String pidAnlage, String pidFunktion) {
		super(verbindung);
		this.m_pidAnlage = pidAnlage;
		this.m_pidFunktion = pidFunktion;
		// Unlike the other parameter classes, this one registers even when the connection is null.
		anmeldeDav();
	}

	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#anmeldeDav()
	 */
	public void anmeldeDav(){
		Thread t = new Thread(this);
		t.setName(getClass().getName());
		t.start();

		// Anmelden
		leseDatenDirektUndBeiUpdate(m_pidAnlage, m_pidAttributGruppe, m_pidAspekt, ReceiverRole.receiver());
	}
	
	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}

	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#benachrichtigeListener()
	 */
	private void benachrichtigeListener(){
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}
	
	
	/**
	 * @return Vektor der Eingangs-Aspekte. Hat der Vektor keine Einträge (=== null), dann sollen keine 
	 * Eingänge bearbeitet werden. Es soll also nur das Programm laufen.
	 */
	public Vector<Aspect> getAspekteEingang() {
		// The caller gets a copy taken under the lock. An empty vector, not null, means no input
		// aspects.
		Vector<Aspect> aspekteEingang = new Vector<Aspect>();
		synchronized (m_aspekteEingang) {
			for (Aspect aspektEingang : m_aspekteEingang){
				aspekteEingang.add(aspektEingang);
			}
		}
		return aspekteEingang;
	}

	
	/**
	 * Methode zum setzen der Einganszuordnung.
	 * @param aspekteEingang Vektor der Eingangs-Aspekte.
	 */
	public void setAspekteEingang(Vector<Aspect> aspekteEingang) {
		synchronized (m_aspekteEingang) {
			m_aspekteEingang.clear();
			m_aspekteEingang.addAll(aspekteEingang);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#auswerteAttributgruppen(de.aldenor.dav.daf.main.ResultData[])
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate){
		for (ResultData resultat : resultate){
			if (resultat.getDataDescription().getAttributeGroup().getPid().equals(m_pidAttributGruppe)){
				auswerteAttributgruppe(resultat);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#auswerteAttributgruppe(de.aldenor.dav.daf.main.ResultData)
	 */
	public void auswerteAttributgruppe(ResultData resultat){
		
		synchronized (m_aspekteEingang) {
			// Input aspects and the output aspect are reset before every evaluation. The
			// diagnostic aspect is not reset, so it keeps its last value when no Zuordnung
			// matches.
			m_aspekteEingang.clear();
			m_aspektAusgang = null;
			if (resultat.hasData()){
				// Ermittle die Zuordnungsliste
				Data.Array dZuordnungsListe = resultat.getData().getArray("Zuordnungen");
				if (dZuordnungsListe != null && dZuordnungsListe.getLength() > 0){
					for (int i=0; i<dZuordnungsListe.getLength(); i++){
						Data dZuordnung = dZuordnungsListe.getItem(i);
						// Ist auch die ermittelte Steuerung in dieser Zuordnung aufgeführt?
						Data.Array dFunktionsListe = dZuordnung.getArray("Funktionen");
						for (int f=0; f<dFunktionsListe.getLength(); f++){
							Data dFunktion = dFunktionsListe.getItem(f);
							// Ist dies die gesuchte Funktion?
							if (dFunktion.asTextValue().getText().equals(m_pidFunktion)){
								// Ermittle alle Eingangsaspekte
								Data.ReferenceArray dAspekteEingangListe = dZuordnung.getReferenceArray("AspekteEingang");
								if (dAspekteEingangListe != null && dAspekteEingangListe.getLength() > 0){
									for (int e=0; e<dAspekteEingangListe.getLength(); e++){
										Data.ReferenceValue dAspektEingang = dAspekteEingangListe.getReferenceValue(e);
										if (dAspektEingang != null){
											SystemObject aspekt = dAspektEingang.getSystemObject();
											// Referenced objects are cast to Aspect. A reference
											// to any other kind of object throws
											// ClassCastException.
											m_aspekteEingang.add((Aspect)aspekt);
										}
									}
								}
								// Bestimme den Ausgangsaspekt
								m_aspektAusgang = (Aspect)dZuordnung.getReferenceValue("AspektAusgang").getSystemObject();
								// Bestimme den Diagnoseaspekt
								m_aspektDiagnosedaten = (Aspect)dZuordnung.getReferenceValue("AspektDiagnosedaten").getSystemObject();
							}
						}
					}
				}
			}
		}
		// The log text is built from a fresh copy after the lock is released. Nothing is logged
		// when Steuerungskern.getDebug() returns null.
		if (m_debug){
			String text = "";
			text += "Zu bearbeitende Aspekte:\n";
			for (Aspect aspekt : getAspekteEingang()){
				text += "-" + aspekt.getPid() + "\n";
			}
			Debug debug = Steuerungskern.getDebug();
			if (debug!=null){
				debug.info(text);
			}
		}
		// Fires on every evaluation. With both values null, PropertyChangeSupport never suppresses
		// the event.
		benachrichtigeListener();
	}

	
	/**
	 * Methode zur Rückgabe des Ausgangsaspekts
	 * @return Ausgangsaspekt
	 */
	public Aspect getAspektAusgang() {
		// Null before the first evaluation and after one without data or without a matching
		// Zuordnung.
		return m_aspektAusgang;
	}


	/**
	 * Methode zum setzen des Ausgangaspekts
	 * @param aspektAusgang Ausgangsaspekt
	 */
	public void setAspektAusgang(Aspect aspektAusgang) {
		this.m_aspektAusgang = aspektAusgang;
	}


	/**
	 * @return the diagnoseaspekt
	 */
	public Aspect getAspektDiagnosedaten() {
		return m_aspektDiagnosedaten;
	}


	/**
	 * @param diagnoseaspekt the diagnoseaspekt to set
	 */
	public void setAspektDiagnosedaten(Aspect diagnoseaspekt) {
		this.m_aspektDiagnosedaten = diagnoseaspekt;
	}
	
}
