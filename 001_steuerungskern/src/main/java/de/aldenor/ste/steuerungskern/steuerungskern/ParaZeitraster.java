package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.sys.funclib.debug.Debug;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Wertet den Aspekt "asp.parameterSoll" der Anlage aus. Innerhalb dieses Aspekts wird die Attributgruppe "atg.sswSbaZeitRaster" nach der Pid der Funktion ausgewertet, die von dieser Instanz anvisiert wird.
 * <p>
 * Daten werden im DaV selbst angefordert und Änderungen werden selbst angemeldet. Die Daten werden in Feldern in der Klasse gespeichert.
 */
public class ParaZeitraster extends DaVKommunikation
{
	private static final Debug m_debug = Debug.getLogger();

	/**
	 * Pid der Attributgruppe, deren Daten ausgewertet werden.
	 */
	private String m_pidAttributGruppe = "atg.sswSbaZeitRaster";

	private String m_pidAspekt = "asp.parameterSoll";

	/**
	 * Das Zeitraster, mit dem die Anforderungen dieses RegelLaufzeit-Objekts übertragen werden.
	 */
	private long m_zeitraster;

	/**
	 * Der Offset für diese Regelinstanz
	 */
	private long m_offset;

	/**
	 * Wird benutzt, um Änderungen der Daten zu veröffentlichen.
	 */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	/**
	 * Pid der Anlage, deren Laufzeitparameter ausgewertet werden.
	 */
	private String m_pidAnlage;

	/**
	 * Pid der Funktion, für die die Laufzeitparameter gelten.
	 */
	private String m_pidFunktion;

	/**
	 * Erzeugt eine Instanz der Parameter-Zeitraster-Auswertung.
	 * <p>
	 * Sie holt sich die Daten aus dem DaV und sorgt für alles weitere.
	 * 
	 * @param connection
	 *            Verbindung über die die Daten von der Datenverteilung geholt werden sollen
	 * @param anlage
	 *            Repräsentiert die Anlage, deren Parameter überwacht werden sollen.
	 * @param funktion
	 *            Repräsentiert die WZG-Funktion, für die die überwachten Parameter gelten.
	 */
	public ParaZeitraster(ClientDavConnection connection, String anlage, String funktion)
	{
		super(connection);
		m_pidAnlage = anlage;
		m_pidFunktion = funktion;
		// Subscribes on construction. Values stay 0 until the first record arrives.
		anmeldeDav();
	}
	
	public void anmeldeDav()
	{
		Thread thread = new Thread(this);
		thread.setName(this.getClass().getName());
		thread.start();
		leseDatenDirektUndBeiUpdate(m_pidAnlage, m_pidAttributGruppe, m_pidAspekt, ReceiverRole.receiver());
	}

	/**
	 * Hinzufügen eines PropertyListeners zu dieser Klasse.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Entfernen des PropertyListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Wird nach Datenänderung gerufen, benachrichigt die registrierten Listener.
	 */
	private void benachrichtigeListener()
	{
		// Both values are null, so the event is always delivered.
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}

	/**
	 * Liefert das Updateintervall zurück
	 */
	public long getZeitraster()
	{
		return m_zeitraster;
	}

	public void setZeitraster(long zeitraster)
	{
		m_zeitraster = zeitraster;
	}

	/**
	 * Liefert den Offset für diese Regelinstanz.
	 */
	public long getOffset()
	{
		return m_offset;
	}

	public void setOffset(long offset)
	{
		m_offset = offset;
	}

	/**
	 * Wertet die empfangenen Datensätze der Zeitraster-Attributgruppe aus.
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate)
	{
		for(ResultData result : resultate)
		{
			// Results of any other attribute group are ignored and trigger no notification.
			if(result.getDataDescription().getAttributeGroup().getPid().equals(m_pidAttributGruppe))
			{
				auswerteAttributgruppe(result);
			}
		}
	}

	/**
	 * Wertet eine Attributgruppe aus. Dabei werden Zeitraster und Offset der eigenen Funktion in die Member dieser Klasse geschrieben und anschließend die Listener benachrichtigt.
	 */
	public void auswerteAttributgruppe(ResultData datenA)
	{
		if(datenA.hasData())
		{
			Data daten = datenA.getData();
			// Array, in dem alle Zuordnungen der Anlage drinstehen
			Data.Array anlagen = daten.getArray("Zuordnungen");

			// Suchen wir mal den richtigen Eintrag im Array
			if(anlagen != null && anlagen.getLength() > 0)
			{
				for(int i = 0; i < anlagen.getLength(); i++)
				{
					Data zuordnungsSet = anlagen.getItem(i);
					
					// Geht durch alle Funktionen, ob auf eine Funktion davon unsere Funktion zutrifft
					Data.Array funktionen = zuordnungsSet.getArray("Funktionen");
					for(int j = 0; j < funktionen.getLength(); j++)
					{
						Data funktion = funktionen.getItem(j);
						// A function matches when its text equals m_pidFunktion exactly. Every
						// matching assignment overwrites the values, so the last match in array
						// order wins.
						if(funktion.asTextValue().getText().equals(m_pidFunktion))
						{
							// Gefunden
							// Zeitraster extrahieren
							setZeitraster(zuordnungsSet.getItem("ZeitRaster").asTimeValue().getMillis());
							// Offset auslesen
							long offset = zuordnungsSet.getItem("Offset").asUnscaledValue().longValue();
							// A negative offset is clamped, e.g. -200 → 0. The Zeitraster is taken
							// as read, without a lower bound.
							if(offset < 0)
							{
								offset = 0;
							}
							setOffset(offset);
							
							String ausgabe = "Zeitraster:\n";
							ausgabe += "Zeitraster: " + getZeitraster() + " ms\n";
							ausgabe += "Offset:     " + getOffset() + " ms\n";
							
							m_debug.info(ausgabe);
						}
					}
				}
			}
		}
		// Listeners are notified even when the record has no data or no assignment matches.
		// Zeitraster and offset then keep their previous values, initially 0.
		benachrichtigeListener();
	}
}
