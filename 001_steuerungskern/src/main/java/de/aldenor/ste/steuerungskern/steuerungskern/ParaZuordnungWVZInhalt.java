package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.SpezialWVZInhalte;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Parameter, die die Zuordnung der speziellen WVZ-Inhalte bestimmen. 
 *
 */
public class ParaZuordnungWVZInhalt extends DaVKommunikation
{
	/** WVZ-Inhalt einer dunkel geschalteten Anzeige */
	private SystemObject m_wvzInhaltDunkel;
	
	/** WVZ-Inhalt einer beliebig angeforderten Anzeige */
	private SystemObject m_wvzInhaltBeliebig;
	
	/** PID der Zuordnungs-Atg */
	private String m_pidAtg;
	
	/** Objekt, über das die Listener informiert werden können. */
	private PropertyChangeSupport m_pcs;
	
	/** Typ des WVZ-Inhaltes das eingestellt werden soll, wenn der Zustand 
	 * beibehalten werden soll.
	 */
	private SystemObject m_wvzInhaltBeibehalten;
	
	/**
	 * Standardkonstruktor.
	 * @param connection Verbindung zum Datenverteiler
	 * @param anlage Anlage die angemeldet werden soll.
	 */
	public ParaZuordnungWVZInhalt(ClientDavConnection connection, String anlage)
	{
		super(connection);
		m_pidAtg = "atg.sswSbaSpezialWVZInhalte";
		m_pcs = new PropertyChangeSupport(this);

		// The subscription and the reading thread start only when both connection and anlage are
		// given. Otherwise the values come only from the setters.
		if((connection != null) && (anlage != null))
		{
			anmeldeLeseDaV(anlage,
					m_pidAtg,
					"asp.parameterSoll",
					ReceiverRole.receiver());
			
			// The thread runs this object's own run method. It is named after the class so it can
			// be recognised among running threads.
			Thread thread = new Thread(this);
			thread.setName(this.getClass().getName());
			thread.start();
		}
	}
	
	/** 
	 * Fügt ein Objekt hinzu, das über Aktualisierungen der Zuordnung informiert wird.
	 * @param listener Objekt das Listener implementiert.
	 */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_pcs.addPropertyChangeListener(listener);
    }

    /** 
     * Entfernt einen Listener.
     * @param listener Listener, der entfernt werden soll.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_pcs.removePropertyChangeListener(listener);
    }
    
    /**
     * Informiert alle angemeldeten Listener über die Aktualisierung.
     */
    private void benachrichtigeListener()
    {
    	// Old and new value are both null. PropertyChangeSupport suppresses an event only when
    	// both values are equal and non-null, so this call always reaches the listeners.
    	m_pcs.firePropertyChange("Aktualisierung", null, null);
    }
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] result)
	{
		for(ResultData resultat : result)
		{
			if(resultat.getDataDescription().getAttributeGroup().getPid().equals(m_pidAtg))
			{
				auswerteAttributgruppe(resultat);
				// Listeners are notified for every matching result, even when it carried no data
				// and nothing changed.
				benachrichtigeListener();
			}
		}
	}
	
	/**
	 * Auswerten eines Resultates.
	 * @param resultat Resultat
	 */
	private void auswerteAttributgruppe(ResultData resultat)
	{
		// A result without data leaves all three fields and the static PIDs at their previous
		// values.
		if(resultat.hasData())
		{
			m_wvzInhaltDunkel = resultat.getData().getReferenceValue("Dunkel").getSystemObject();
			if(m_wvzInhaltDunkel != null)
			{
				// The static PID is overwritten only when the reference is set. A cleared
				// reference therefore leaves the previous PID in SpezialWVZInhalte while the field
				// itself becomes null. Beliebig and Beibehalten below follow the same rule.
				SpezialWVZInhalte._pidDunkel = m_wvzInhaltDunkel.getPid();
			}
			m_wvzInhaltBeliebig = resultat.getData().getReferenceValue("Beliebig").getSystemObject();
			if(m_wvzInhaltBeliebig != null)
			{
				SpezialWVZInhalte._pidBeliebig = m_wvzInhaltBeliebig.getPid();
			}
			m_wvzInhaltBeibehalten = resultat.getData().getReferenceValue("Beibehalten").getSystemObject();
			if(m_wvzInhaltBeibehalten != null)
			{
				SpezialWVZInhalte._pidBeibehalten = m_wvzInhaltBeibehalten.getPid();
			}
		}
	}

	/**
	 * Getter.
	 * @return m_wvzInhaltDunkel
	 */
	public SystemObject getWvzInhaltDunkel()
	{
		return m_wvzInhaltDunkel;
	}

	/**
	 * Setter.
	 * @param wvzInhaltDunkel zu setzender Wert
	 */
	public void setWvzInhaltDunkel(SystemObject wvzInhaltDunkel)
	{
		m_wvzInhaltDunkel = wvzInhaltDunkel;
	}

	/**
	 * Getter.
	 * @return m_wvzInhaltBeliebig
	 */
	public SystemObject getWvzInhaltBeliebig()
	{
		return m_wvzInhaltBeliebig;
	}

	/**
	 * Setter.
	 * @param wvzInhaltBeliebig zu setzender Wert
	 */
	public void setWvzInhaltBeliebig(SystemObject wvzInhaltBeliebig)
	{
		m_wvzInhaltBeliebig = wvzInhaltBeliebig;
	}

	/**
	 * Getter.
	 * @return m_wvzInhaltBeibehalten
	 */
	public SystemObject getWvzInhaltBeibehalten()
	{
		return m_wvzInhaltBeibehalten;
	}

	/**
	 * Setter.
	 * @param wvzInhaltBeibehalten zu setzender Wert
	 */
	public void setWvzInhaltBeibehalten(SystemObject wvzInhaltBeibehalten)
	{
		m_wvzInhaltBeibehalten = wvzInhaltBeibehalten;
	}

	/**
	 * Erzeugt eine Data-Instanz für die Parameter.
	 * @return Data-Instanz
	 */
	public Data erzeugeAttributgruppe()
	{
		if(m_connection == null)
		{
			// Without a connection there is no data model to build the attribute group from.
			return null;
		}
		AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(m_pidAtg);
		Data data = m_connection.createData(atg);
		data.getReferenceValue("Dunkel").setSystemObject(m_wvzInhaltDunkel); 
		data.getReferenceValue("Beliebig").setSystemObject(m_wvzInhaltBeliebig); 
		data.getReferenceValue("Beibehalten").setSystemObject(m_wvzInhaltBeibehalten);
		// DontCare is always written as an empty reference. The other three are null if no value
		// was received or set.
		data.getReferenceValue("DontCare").setSystemObject(null);
		return data;
	}
}
