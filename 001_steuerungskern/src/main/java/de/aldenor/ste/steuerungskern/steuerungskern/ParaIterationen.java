package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Klasse zum Einlesen und Bereitstellen des Parameters der Iterationen für die aktuelle Funktion.
 */
public class ParaIterationen extends DaVKommunikation{

	private String m_pidAnlage;
	private String m_pidFunktion;
	private String m_pidAttributGruppe = "atg.sswSbaIterationen";
	private String m_pidAspekt = "asp.parameterSoll";
	private long m_iterationen;
	
	// Standardobjekte
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);
	
	
	/** Standardkonstruktor
	 * @param verbindung Verbindung zum DaV
	 * @param pidAnlage Prozessanlage, die betrachtet werden soll
	 * @param pidFunktion Funktion, welche betrachtet werden soll
	 */
	public ParaIterationen(ClientDavConnection verbindung, String pidAnlage, String pidFunktion) {
		super(verbindung);
		this.m_pidAnlage = pidAnlage;
		this.m_pidFunktion = pidFunktion;
		// Without a connection nothing is subscribed, and the count stays at the long default of
		// 0.
		if (verbindung != null){
			anmeldeDav();
		}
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
	 * Methode zur Rückgabe der Anzahl der Iterationen.
	 * @return Iterationen.
	 */
	public long getIterationen() {
		return m_iterationen;
	}


	/**
	 * Methode zum setzen der Iterationen.
	 * @param iterationen Iterationen.
	 */
	public void setIterationen(long iterationen) {
		this.m_iterationen = iterationen;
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
		
		// Nothing is reset before evaluation. A result without data or without a matching
		// Zuordnung keeps the previous iteration count.
		if (resultat.hasData()){
			// Ermittle die Zuordnungsliste
			Data.Array dZuordnungsListe = resultat.getData().getArray("Zuordnungen");
			if (dZuordnungsListe != null && dZuordnungsListe.getLength() > 0){
				for (int i=0; i<dZuordnungsListe.getLength(); i++){
					Data dZuordnung = dZuordnungsListe.getItem(i);
					// Ist auch die ermittelte Steuerung in dieser Zuordnung aufgeführt?
					Data.Array dFunktionsListe = dZuordnung.getArray("Funktionen");
					// Each Funktionen entry is compared with the function pid. Every match
					// overwrites the count, so the last matching Zuordnung wins.
					for (int f=0; f<dFunktionsListe.getLength(); f++){
						Data dFunktion = dFunktionsListe.getItem(f);
						// Ist dies die gesuchte Funktion?
						if (dFunktion.asTextValue().getText().equals(m_pidFunktion)){
							// The unscaled value is taken, i.e. the raw stored number without any
							// scaling factor.
							setIterationen(dZuordnung.getItem("Iterationen").asUnscaledValue().longValue());
						}
					}
				}
			}
		}
		
		// Listeners are notified even when the count did not change. With old and new value both
		// null, PropertyChangeSupport always fires.
		benachrichtigeListener();
	}
	
}
