package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Vector;

/**
 * Klasse zum Einlesen und Bereitstellen der Parameter, welche Anzeigen für die aktuelle Funktion
 * zu ermitteln und welche zu versenden sind.
 */
public class ParaAnzeigen extends DaVKommunikation{

	private String m_pidAnlage;
	private String m_pidFunktion;
	private String m_pidAttributGruppe = "atg.sswSbaZuErmittelndeAnzeigen";
	private String m_pidAspekt = "asp.parameterSoll";
	private Vector<SystemObject> m_zuErmittelndeAnzeigen = new Vector<SystemObject>();
	private Vector<SystemObject> m_zuVersendendeAnzeigen = new Vector<SystemObject>();
	
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);


	/**
	 * Standardkonstruktor
	 * @param verbindung
	 * @param pidAnlage
	 * @param pidFunktion
	 */
	public ParaAnzeigen(ClientDavConnection verbindung, String pidAnlage, String pidFunktion) {
		super(verbindung);
		m_pidAnlage = pidAnlage;
		m_pidFunktion = pidFunktion;
		// Registration happens only with a connection. Without one the lists stay empty, so both
		// isAnzeige... checks return false and both getters return empty lists.
		if (verbindung != null){
			anmeldeDav();
		}
	}

	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#anmeldeDav()
	 */
	public void anmeldeDav(){
		// This object is the Runnable for its own worker thread. The thread is started before the
		// subscription to the parameter attribute group is placed.
		Thread t = new Thread(this);
		t.setName(getClass().getName());
		t.start();

		// Anmelden
		anmeldeLeseDaV(m_pidAnlage, m_pidAttributGruppe, m_pidAspekt, ReceiverRole.receiver());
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
	 * Prüft anhand der Parameter, ob eine Anzeige vom Steuerungskern abgefragt werden muss.
	 * @param anzeige Die Anzeige für die die Abfrage getätigt werden soll.
	 * @return <code>true</code> genau dann, wenn die Anzeige ermittelt werden soll, <code>false</code> sonst.
	 */
	public boolean isAnzeigeZuErmitteln(SystemObject anzeige){
		return m_zuErmittelndeAnzeigen.contains(anzeige);
	}
	
	
	/**
	 * Prüft anhand der Parameter, ob eine Anzeige vom Steuerungskern versendet werden muss.
	 * @param anzeige Die Anzeige für die das Versenden geprüft werden soll.
	 * @return <code>true</code> genau dann, wenn die Anzeige versendet werden soll, <code>false</code> sonst.
	 */
	public boolean isAnzeigeZuVersenden(SystemObject anzeige){
		return m_zuVersendendeAnzeigen.contains(anzeige);
	}
	
	
	/**
	 * Methode zur Rückgabe der zu ermittelnden Anzeigen.
	 * @return Liste der SystemObjects der zu ermittelnden Anzeigen.
	 */
	public List<SystemObject> getZuErmittelndeAnzeigen(){
		// The copy is built while holding the list's lock. Callers can then iterate it without
		// locking and never see a list that is half cleared or half refilled.
		List<SystemObject> anzeigen = new Vector<SystemObject>();
		synchronized (this.m_zuErmittelndeAnzeigen){
			for (SystemObject anzeige : this.m_zuErmittelndeAnzeigen){
				anzeigen.add(anzeige);
			}
		}
		return anzeigen;
	}
	
	
	/**
	 * Methode zur Rückgabe der zu versendenden Anzeigen.
	 * @return Liste der SystemObjects der zu versendenden Anzeigen.
	 */
	public List<SystemObject> getZuVersendendeAnzeigen(){
		List<SystemObject> anzeigen = new Vector<SystemObject>();
		synchronized (this.m_zuVersendendeAnzeigen){
			for (SystemObject anzeige : this.m_zuVersendendeAnzeigen){
				anzeigen.add(anzeige);
			}
		}
		return anzeigen;
	}
	
	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#auswerteAttributgruppen(de.aldenor.dav.daf.main.ResultData[])
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate){
		for (ResultData resultat : resultate){
			// Results of any other attribute group are ignored.
			if (resultat.getDataDescription().getAttributeGroup().getPid().equals(m_pidAttributGruppe)){
				auswerteAttributgruppe(resultat);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation#auswerteAttributgruppe(de.aldenor.dav.daf.main.ResultData)
	 */
	public void auswerteAttributgruppe(ResultData resultat){
		
		System.out.println("ParaAnzeigen.auswerteAttributgruppe()");
		
		// Both locks are always taken in this order, ermitteln before versenden. Both lists are
		// cleared first, so a result without data leaves no displays to determine or to send.
		synchronized (this.m_zuErmittelndeAnzeigen){
			synchronized (this.m_zuVersendendeAnzeigen){
				this.m_zuVersendendeAnzeigen.clear();
				this.m_zuErmittelndeAnzeigen.clear();
				if (resultat.hasData()){
					Data.Array dZuordnungsListe = resultat.getData().getArray("Zuordnungen");
					if (dZuordnungsListe != null && dZuordnungsListe.getLength() > 0){
						for (int i=0; i<dZuordnungsListe.getLength(); i++){
							Data dZuordnung = dZuordnungsListe.getItem(i);
							// Ist auch die aktuelle Steuerung in dieser Zuordnung aufgeführt?
							Data.Array dFunktionsListe = dZuordnung.getArray("Funktionen");
							for (int f=0; f<dFunktionsListe.getLength(); f++){
								Data dFunktion = dFunktionsListe.getItem(f);
								// A Zuordnung applies if any of its Funktionen equals the function
								// pid. If several Zuordnungen match, their entries add up in the
								// lists.
								if (dFunktion.asTextValue().getText().equals(m_pidFunktion)){
									// Zu ermittelnde und zu versendende Anzeigen
									Data.ReferenceArray dZuErmittelndeAnzeigen = dZuordnung.getReferenceArray("ErmittelnUndVersenden");
									if (dZuErmittelndeAnzeigen != null && dZuErmittelndeAnzeigen.getLength() > 0){
										for (int e=0; e<dZuErmittelndeAnzeigen.getLength(); e++){
											Data.ReferenceValue dAnzeige = dZuErmittelndeAnzeigen.getReferenceValue(e);
											if (dAnzeige != null){
												// ErmittelnUndVersenden entries go into both lists
												// without a duplicate check. A repeated reference is
												// therefore stored twice, which contains() does not
												// mind. This keeps every display to be sent also
												// among those to be determined.
												this.m_zuErmittelndeAnzeigen.add(dAnzeige.getSystemObject());
												this.m_zuVersendendeAnzeigen.add(dAnzeige.getSystemObject());
											}
										}
									}
									// nur ermittelnde Anzeigen
									Data.ReferenceArray dNurZuErmittelndeAnzeigen = dZuordnung.getReferenceArray("NurErmitteln");
									if (dNurZuErmittelndeAnzeigen != null && dNurZuErmittelndeAnzeigen.getLength() > 0){
										for (int e=0; e<dNurZuErmittelndeAnzeigen.getLength(); e++){
											Data.ReferenceValue dAnzeige = dNurZuErmittelndeAnzeigen.getReferenceValue(e);
											// NurErmitteln entries go only into the determine list
											// and are skipped if already present. Example:
											// ErmittelnUndVersenden {A}, NurErmitteln {A, B} gives
											// determine {A, B} and send {A}.
											if (dAnzeige != null && !this.m_zuErmittelndeAnzeigen.contains(dAnzeige.getSystemObject())){
												this.m_zuErmittelndeAnzeigen.add(dAnzeige.getSystemObject());
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Listeners are notified after both locks are released, so their handlers can call the
		// getters. Because old and new value are both null, PropertyChangeSupport fires on every
		// evaluation, including one that clears the lists.
		benachrichtigeListener();
	}

}
