package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeigeQuerschnitt;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Enthält die Regeln für die Priorisierung der WVZ-Inhalte pro Anzeigetyp der entsprechenden Anlage.
 */
public class ParaPriorisierung extends DaVKommunikation
{

	/**
	 * Priorität, die an eine WVZ-Anforderung vergeben wird, für die keine andere Vorgabe existiert.
	 */
	private int m_defaultPrioritaet = 0;

	/**
	 * Allgemeine Regeln für die Priorisierung der WVZ-Inhalte der Anlage.
	 */
	private RegelnProAnzeigeTyp m_parameterAnlage = new RegelnProAnzeigeTyp();

	/**
	 * Regeln der einzelnden WVZ-Anzeigequerschnitte.
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	/**
	 * Regeln der einzelnen WVZ-Anzeigen.
	 */
	private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeige = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

	/**
	 * Wird benutzt, um Änderungen der Parameter anderen Objekten mitzuteilen.
	 */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	/**
	 * Über diese Verbindung wird die Kommunikation mit dem DaV abgewickelt.
	 */
	private ClientDavConnection m_connection;

	/**
	 * Pid der Anlage, deren Objekte diese Kommunikationsinstanz beobachtet.
	 */
	private String m_anlage;

	/**
	 * Guards m_defaultPrioritaet and the three rule levels as one unit for reading and replacing.
	 */
	private Object m_mutex = new Object();

	/**
	 * Erzeugt eine Instanz, die bei Datenänderung Events wirft.
	 * 
	 * @param connection
	 *            Verbindung über die die Daten von der Datenverteilung geholt werden sollen.
	 * @param anlage
	 *            diese Instanz bezieht sich auf diese Anlage
	 */
	public ParaPriorisierung(ClientDavConnection connection, String anlage)
	{
		super(connection);
		m_connection = connection;
		m_anlage = anlage;

		if(m_connection != null)
		{
			Thread thread = new Thread(this);
			thread.setName(this.getClass().getName());
			thread.start();

			// The subscription is made only with a connection. Without one no record ever arrives,
			// so getPrio always uses default 0 and empty rules.
			leseDatenDirektUndBeiUpdate(m_anlage, "atg.sswSbaPriorisierung", "asp.parameterSoll", ReceiverRole.receiver());
		}

	}

    
    /**
     * Liefert die Priorität für einen WVZInhalt für eine bestimmte Anzeige.
     * 
     * @param anzeige Die Anzeige. Wenn null übergeben wird, wird -1 zurückgegeben.
     * @param anzeigeQuerschnitt Anzeigequerschnitt, zu dem die Anzeige gehört.
     * @param inhalt
     *            Inhalt, zu dem die Priorität gehört.
     * @param aspekt Wird kein gültiger Aspekt übergeben, so wird ein Wert für beliebige Aspekte zurückgegeben.
     * @return Die Priorität oder die Defaultpriorität, falls diesem Inhalt bzw. dieser Anzeige keine Priorität zugeordnet werden kann.
     */
    public int getPrio(SystemObject anzeige, GlobalAnzeigeQuerschnitt anzeigeQuerschnitt, WVZInhalt inhalt, Aspect aspekt)
    {
    	// Only anzeige may be null. anzeigeQuerschnitt is dereferenced here, so a null
    	// GlobalAnzeigeQuerschnitt throws before the null check in the delegate.
    	return getPrio(anzeige, anzeigeQuerschnitt.getSystemObjekt(), inhalt, aspekt);
    }
	
	/**
	 * Liefert die Priorität für einen WVZInhalt für eine bestimmte Anzeige.
	 * 
	 * @param anzeige Die Anzeige. Wenn null übergeben wird, wird -1 zurückgegeben.
	 * @param anzeigeQuerschnitt Anzeigequerschnitt, zu dem die Anzeige gehört.
	 * @param inhalt
	 *            Inhalt, zu dem die Priorität gehört.
	 * @param aspekt Wird kein gültiger Aspekt übergeben, so wird ein Wert für beliebige Aspekte zurückgegeben.
	 * @return Die Priorität oder die Defaultpriorität, falls diesem Inhalt bzw. dieser Anzeige keine Priorität zugeordnet werden kann.
	 */
	public int getPrio(SystemObject anzeige, SystemObject anzeigeQuerschnitt, WVZInhalt inhalt, Aspect aspekt)
	{
		// A null display returns -1 directly and bypasses m_defaultPrioritaet, unlike the no-rule
		// case.
		int ergebnis = -1;
		if(anzeige == null)
			return ergebnis;
		
		synchronized(m_mutex)
		{
			RegelnProAnzeigeTyp parameter = null;

			if(parameter == null)
			{
				if(m_parameterProAnzeige.containsKey(anzeige))
					parameter = m_parameterProAnzeige.get(anzeige);
			}

			if(parameter == null)
			{
				if(m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt))
					parameter = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
			}

			if(parameter == null)
				parameter = m_parameterAnlage;

			if(parameter != null)
			{
				SystemObject wzgTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
				ListeMitRegeln regeln = parameter.getParameter(wzgTyp);
				// getParameter adds an empty rule list for an unknown display type as a side
				// effect. That empty list then yields -1 and so the default priority.
				ergebnis = regeln.getPrio(inhalt, aspekt);
			}

			// -1 means "no rule matched". A configured priority of -1 therefore also ends up as
			// m_defaultPrioritaet. Example: default 3, no matching rule → 3.
			if(ergebnis == -1)
				ergebnis = m_defaultPrioritaet;
		}
		return ergebnis;
	}

	/**
	 * Durch das Hinzufügen eines Listeners wird man über Änderungen der Priorisierungsparameter benachrichtigt.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Entfernt den Listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Benachrichtigt die Listener über eine Veränderung der Daten.
	 */
	private void benachrichtigeListener()
	{
		// PropertyChangeSupport only suppresses an event when old and new are equal and non-null.
		// With both null every call reaches the listeners.
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}

	/**
	 * Hält die Listen mit Regeln pro Anzeigetyp.
	 */
	private class RegelnProAnzeigeTyp
	{

		/**
		 * Enthält die Parameter der verschiednen Anzeigetypen.
		 */
		private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();

		public RegelnProAnzeigeTyp()
		{
		}

		/**
		 * Liefert die Liste an Regeln zurück, welche gelten, wenn WZG-Inhalte auf einer Anzeige des übergebenen Typs dargestellt werden sollen.
		 * 
		 * @param anzeigeTyp
		 *            Typ (WZG-Typ), dessen Regeln gesucht werden sollen.
		 * @return Liste der Regeln für Inhalte auf dem übergebenen Anzeigetyp.
		 */
		public ListeMitRegeln getParameter(SystemObject anzeigeTyp)
		{
			ListeMitRegeln ergebnis;
			
			synchronized(m_parameter)
			{
				if(!m_parameter.containsKey(anzeigeTyp))
				{
					ListeMitRegeln listeMitRegeln = new ListeMitRegeln();
					m_parameter.put(anzeigeTyp, listeMitRegeln);
				}
				ergebnis =  m_parameter.get(anzeigeTyp);
			}
			return ergebnis;
		}
		
		public void setParameter(HashMap<SystemObject, ListeMitRegeln> neueParameter)
		{
			synchronized(m_parameter)
			{
				m_parameter = neueParameter;
			}
		}


		/**
		 * Wertet ein Array aus, welches Regeln für die Priorisierung von Inhalten pro Anzeigetyp enthält.
		 * 
		 * @param anlageParameter
		 *            Array mit Regeln pro Anzeigetyp, keine Überprüfungen auf Richtigkeit.
		 */
		public void auswerteAttributgruppe(Data.Array anlageParameter)
		{
			int anzahlRegeln = anlageParameter.getLength();
			synchronized(m_parameter)
			{
				// Rebuilt from scratch on each record. If the array names the same AnzeigeTyp
				// twice, the later entry replaces the earlier one.
				m_parameter.clear();
				for(int i = 0; i < anzahlRegeln; i++)
				{
					Data regelSet = anlageParameter.getItem(i);
					SystemObject anzeigeTyp = regelSet.getReferenceValue("AnzeigeTyp").getSystemObject();

					ListeMitRegeln listeMitRegeln = new ListeMitRegeln();
					listeMitRegeln.auswerteAttributgruppe(regelSet);

					m_parameter.put(anzeigeTyp, listeMitRegeln);
				}
			}
		}

		/**
		 * Löscht alle Regeln aus der Liste.
		 */
		public void clear()
		{
			synchronized(m_parameter)
			{
				m_parameter.clear();
			}
		}

		/**
		 * Liefert die Regeln als String zurück.
		 */
		@Override
		public String toString()
		{
			String ausgabe = "";
			synchronized(m_parameter)
			{
				for(Map.Entry<SystemObject, ListeMitRegeln> paraEintrag : m_parameter.entrySet())
				{
					SystemObject anzeigetyp = paraEintrag.getKey();
					ListeMitRegeln regelProAnzeigeTyp = paraEintrag.getValue();
					ausgabe += "WVZTyp: " + Tools.getObjektName(anzeigetyp) + "\n";
					ausgabe += regelProAnzeigeTyp.toString() + "\n";
				}
			}
			return ausgabe;
		}

		public HashMap<SystemObject, ListeMitRegeln> getParameter()
		{
			return m_parameter;
		}
	}

	/**
	 * Besitzt alle Parameter, die eine Anzeige in bezug auf die Priorisierung von WVZ-Inhalten aufweisen kann.
	 * <p>
	 * Verwaltet intern selbst in thread-safe Weise.
	 */
	private class ListeMitRegeln
	{
		/**
		 * Enthält alle Regeln, mit denen WZG-Inhalten dieser Anzeige eine Priorität zugewiesen werden kann.
		 */
		private HashMap<WVZInhalt, RegelPriorisierung> m_regeln = new HashMap<WVZInhalt, RegelPriorisierung>();

		/**
		 * Wertet einen Datensatz aus, dessen Array "Prioritäten" Regeln für die Priorisierung von Inhalten enthält.
		 * 
		 * @param wvzInhalte
		 *            Datensatz mit dem Array "Prioritäten", keine Überprüfungen auf Richtigkeit.
		 */
		public void auswerteAttributgruppe(Data wvzInhalte)
		{
			Data.Array wvzRegelsaetze = wvzInhalte.getArray("Prioritäten");
			int anzahlRegeln = wvzRegelsaetze.getLength();

			synchronized(m_regeln)
			{
				m_regeln.clear();
				for(int i = 0; i < anzahlRegeln; i++)
				{
					Data wvzRegelSet = wvzRegelsaetze.getItem(i);

					// Erzeugt anhand des Werts im Array "Zeichenfolge" einen WZGInhalt.
					// Dieser dient als Schlussel für die Maps zum Speichern der Regeln.
					Data wvzZeichenfolge = wvzRegelSet.getItem("Zeichenfolge");
					WVZInhalt inhalt = new WVZInhalt();
					inhalt.auswerteAttributgruppe(wvzZeichenfolge);

					RegelPriorisierung regel = new RegelPriorisierung();
					regel.auswerteAttributGruppe(wvzRegelSet.getItem("Prioritäten"));

					// Whether two array entries collapse into one rule depends on WVZInhalt's
					// equals and hashCode. If they collapse, the later entry wins.
					m_regeln.put(inhalt, regel);
				}
			}
		}

		/**
		 * Liefert alle Parameter der WVZ-Anzeige als String zurück.
		 */
		@Override
		public String toString()
		{
			String ausgabe = "Parameter Anlage:\n";
			ausgabe += "=================\n";
			synchronized(m_regeln)
			{
				for(Map.Entry<WVZInhalt, RegelPriorisierung> regelEintrag : m_regeln.entrySet())
				{
					WVZInhalt regelKey = regelEintrag.getKey();
					RegelPriorisierung regel = regelEintrag.getValue();
	
					ausgabe += "Regel:\n";
					ausgabe += regelKey.toString() + "\n";
					ausgabe += regel.toString() + "\n";
				}
			}
			return ausgabe;
		}

		/**
		 * Liefert die Priorität eines Inhalts
		 * 
		 * @param inhalt
		 *            Der Inhalt, für den die Priorität gesucht wird.
		 * @param schaltgrund
		 *            Der Schaltgrund, der diesen Inhalt zur Darstellung gebracht hat.
		 * @return Die Priorität dieses Inhalts oder -1, falls keine Regel passt.
		 */
		public int getPrio(WVZInhalt inhalt, Aspect schaltgrund)
		{
			int ergebnis = -1;
			if(inhalt == null)
				return ergebnis;
			
			synchronized(m_regeln)
			{
				for(Map.Entry<WVZInhalt, RegelPriorisierung> regelEintrag : m_regeln.entrySet())
				{
					WVZInhalt inhaltLokal = regelEintrag.getKey();
					RegelPriorisierung regel = regelEintrag.getValue();
	
					if(inhalt.isInhaltlichGleich(inhaltLokal))
					{
						// Every matching key overwrites ergebnis. With several contents that
						// isInhaltlichGleich accepts, the result depends on HashMap iteration
						// order.
						ergebnis = regel.getPrio(schaltgrund);
					}
				}
			}
			return ergebnis;
		}

		/**
		 * Fügt eine Regel zur Priorisierung von Inhalten hinzu. Sollte bereits eine für den übergebenen Inhalt vorhanden sein, so wird die Priorität dieser überschrieben. Wird ein Objekt der Klasse{@link Aspect}
		 * übergeben, so wird nur die Vorgabe für den Wert des Schaltgrunds gesetzt, ansonsten wird die allgemeine Vorgabe für alle Schaltgründe gesetzt.
		 * 
		 * @param inhalt
		 *            Der Inhalt, für den die neue Priorität verwendet werden soll.
		 * @param prioritaet
		 *            Diese Priorität wird beim übergebenen Schaltgrund verwendet. Wenn null als Schaltgrund übergeben wird, dann gilt die neue Priorität für alle Schaltgründe, die nicht explizit in den Daten existieren.
		 */
		public void addRegel(WVZInhalt inhalt, int prioritaet, Aspect schaltgrund)
		{
			// Vorhandene Regel anhand der Pid des Inhalts suchen
			RegelPriorisierung regel = null;
			// Existing rules are found by Pid, not by isInhaltlichGleich or equals. The stored key
			// stays the first WVZInhalt put for that Pid. If several keys share the Pid, the last
			// one iterated is updated.
			for(WVZInhalt inhaltSchluessel : m_regeln.keySet())
			{
				if(inhaltSchluessel.getPid().equals(inhalt.getPid()))
				{
					regel = m_regeln.get(inhaltSchluessel);
				}
			}

			if(regel == null)
			{
				regel = new RegelPriorisierung();
				m_regeln.put(inhalt, regel);
			}

			// Default-Priorität setzen
			if(schaltgrund == null)
			{
				// A new RegelPriorisierung starts with m_prioritaet -1. Example: addRegel(inhalt,
				// 5, aspektA) on a new content gives 5 for aspektA but -1 for any other aspect,
				// which getPrio turns into the default priority.
				regel.m_prioritaet = prioritaet;
			}
			else
			{
				regel.m_prioritaetAspekte.put(schaltgrund, prioritaet);
			}
		}

		public HashMap<WVZInhalt, RegelPriorisierung> getRegeln()
		{
			return m_regeln;
		}

		public void setRegeln(HashMap<WVZInhalt, RegelPriorisierung> regeln)
		{
			m_regeln = regeln;
		}
	}

	/**
	 * Enthält alle Parameter, die für einen bestimmten WZG-Inhalt auf einer Anzeige relevant sind.
	 * <p>
	 * Verwaltet intern selbst in thread-safe Weise.
	 */
	private class RegelPriorisierung
	{
		/**
		 * Die Priorität (Wert), bekommt ein WZG-Inhalt mit dieser Priorität zugeordnet, wenn kein spezifischer Eintrag der Schaltgründe für eine andere Priorität sorgt.
		 */
		private int m_prioritaet = -1;

		/**
		 * Enthält eine Priorität für gewisse Aspekte eines Untersystems.
		 * <p>
		 * Es ist nicht unbedingt jedem Aspekt eine Priorität zugeordnet, dann wird die externe Maximalpriorität benutzt, die in {@link #m_prioritaet} eingetragen ist.
		 */
		private HashMap<Aspect, Integer> m_prioritaetAspekte = new HashMap<Aspect, Integer>();

		/**
		 * Liefert die Priorität bezüglich eines Aspekts dieser Objektregel zurück, oder bei Nichtvorhandensein dieses Eintrags die Maximalpriorität.
		 * 
		 * @param schaltgrund
		 *            Schaltgrund, dessen Priorität zurückgegeben werden soll.
		 * @return Die Priorität, die diesem Schaltgrund dieses Objekts zugeordnet ist.
		 */
		public int getPrio(Aspect schaltgrund)
		{
			int ergebnis;
			synchronized(m_prioritaetAspekte)
			{
				// A null or unlisted aspect falls through to m_prioritaet. This is how "any
				// aspect" is answered.
				if(m_prioritaetAspekte.containsKey(schaltgrund))
				{
					ergebnis = m_prioritaetAspekte.get(schaltgrund);
				}
				else
				{
					ergebnis = m_prioritaet;
				}
			}
			return ergebnis;
		}

		/**
		 * Wertet eine Attributgruppe aus, die die Werte zur Priorisierung von Inhalten an den dargestellten Schaltgründen der Objekte enthält.
		 * 
		 * @param priorisierungDaten
		 *            Attributgruppe, enthält keine Überprüfungen
		 */
		public void auswerteAttributGruppe(Data priorisierungDaten)
		{
			// The general priority is the fallback for every aspect not listed in "Schaltgründe".
			m_prioritaet = priorisierungDaten.getItem("Priorität").asUnscaledValue().intValue();

			synchronized(m_prioritaetAspekte)
			{
				m_prioritaetAspekte.clear();

				// Auslesen des Arrays, das die Prioritäten der Schaltgründe beinhaltet
				Data.Array prioritaetSchaltgrundArray = priorisierungDaten.getArray("Schaltgründe");
				int anzahlSchaltgruende = prioritaetSchaltgrundArray.getLength();
				for(int i = 0; i < anzahlSchaltgruende; i++)
				{
					Data schaltgrundUndPrio = prioritaetSchaltgrundArray.getItem(i);

					// The "Schaltgrund" reference must point to an Aspect, otherwise this cast
					// throws.
					Aspect schaltgrund = (Aspect)schaltgrundUndPrio.getReferenceValue("Schaltgrund").getSystemObject();
					int schaltgrundPrio = schaltgrundUndPrio.getItem("Priorität").asUnscaledValue().intValue();

					m_prioritaetAspekte.put(schaltgrund, schaltgrundPrio);
				}
			}
		}

		/**
		 * Liefert alle Parameter dieser Klasse als String zurück.
		 */
		@Override
		public String toString()
		{
			String ausgabe = "";
			ausgabe += "RegelPriorisierung:\n";
			ausgabe += "Priorität: " + m_prioritaet + "\n";
			ausgabe += "Priorität pro Aspekt:\n";
			synchronized(m_prioritaetAspekte)
			{
				for(Map.Entry<Aspect, Integer> prioEintrag : m_prioritaetAspekte.entrySet())
				{
					Aspect schaltgrund = prioEintrag.getKey();
					Integer prio = prioEintrag.getValue();
					if(schaltgrund == null)
					{
						ausgabe += "-null: " + prio + "\n";
					}
					else
					{
						ausgabe += "-" + schaltgrund.getPid() + ": " + prio + "\n";
					}
				}
			}
			return ausgabe;
		}

		public int getPrioritaet()
		{
			return m_prioritaet;
		}

		public void setPrioritaet(int prioritaet)
		{
			m_prioritaet = prioritaet;
		}

		public HashMap<Aspect, Integer> getPrioritaetAspekte()
		{
			return m_prioritaetAspekte;
		}

		public void setPrioritaetAspekte(HashMap<Aspect, Integer> prioritaetAspekte)
		{
			m_prioritaetAspekte = prioritaetAspekte;
		}
	}

	/**
	 * Liefert alle Parameter der Priorisierung als String zurück.
	 */
	@Override
	public String toString()
	{
		String ausgabe = "";

		synchronized(m_mutex)
		{
			ausgabe += "Defaultpriorität: " + m_defaultPrioritaet + "\n";
			ausgabe += m_parameterAnlage.toString() + "\n";
			ausgabe += m_parameterProAnzeigeQuerschnitt.toString() + "\n";
			ausgabe += m_parameterProAnzeige.toString() + "\n";
		}
		return ausgabe;
	}

	/**
	 * Wertet die empfangenen Datensätze der Priorisierungs-Attributgruppe aus und benachrichtigt die Listener.
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate)
	{
		for(ResultData result : resultate)
		{
			if (result.getDataDescription().getAttributeGroup().getPid().equals("atg.sswSbaPriorisierung"))
			{
				auswerteAttributgruppe(result);

				// dann Listener benachrichtigen
				benachrichtigeListener();
			}
		}

	}

	/**
	 * Wertet ein Resultat unserer Attributgruppe aus.
	 */
	private void auswerteAttributgruppe(ResultData result)
	{
		// The whole record is applied under m_mutex, so getPrio never sees a mix of old and new
		// levels or default.
		synchronized(m_mutex)
		{
			if(!result.hasData())
			{
				// A record without data resets everything: default 0 and all three levels empty.
				// getPrio then returns 0 for every non-null display.
				m_defaultPrioritaet = 0;
				m_parameterAnlage.clear();
				m_parameterProAnzeigeQuerschnitt.clear();
				m_parameterProAnzeige.clear();
			}
			else
			{
				// Daten, die ganze Parameter enthalten
				Data daten = result.getData();
	
				// Auswerten des Default-Prioritäts-Attributs
				Data defaultAnteil = daten.getItem("Defaultpriorität");
				m_defaultPrioritaet = defaultAnteil.asScaledValue().intValue();
	
				// Array, in das alle Regeln mit eingetragen sind, die für die Priorisierung
				// der Anzeigenliste dieser Anlage zuständig sind
				auswerteAttributgruppeAnlage(daten.getArray("AnlageRegeln"));
	
				// Auswerten der Parameter für einige Anzeigequerschnitte
				auswerteAttributgruppeQuerschnitt(daten.getArray("AnzeigeQuerschnitt"));
	
				// Auswerten der Parameter für einige Anzeigen
				auswerteAttributgruppeAnzeige(daten.getArray("Anzeige"));
			}
		}
	}

	/**
	 * Wertet den Teil der Attributgruppe aus, welcher die allgemeinen Vorgaben der Anlage enthält.
	 * 
	 * @param anlage
	 *            Array "AnlageRegeln", wird nicht geprüft.
	 */
	private void auswerteAttributgruppeAnlage(Data.Array anlage)
	{
		m_parameterAnlage.auswerteAttributgruppe(anlage);
	}

	/**
	 * Wertet den Teil der Attributgruppe aus, welcher die Vorgaben von Anzeigequerschnitten enthält.
	 * 
	 * @param anzeigenQuerschnitte
	 *            Array "AnzeigeQuerschnitt", wird nicht geprüft.
	 */
	private void auswerteAttributgruppeQuerschnitt(Data.Array anzeigenQuerschnitte)
	{
		int anzahlQuerschnitte = anzeigenQuerschnitte.getLength();
		synchronized(m_parameterProAnzeigeQuerschnitt)
		{
			m_parameterProAnzeigeQuerschnitt.clear();
			for(int i = 0; i < anzahlQuerschnitte; i++)
			{
				Data anzeigeQuerschnitt = anzeigenQuerschnitte.getItem(i);

				SystemObject anzeigeQuerschnittObj = anzeigeQuerschnitt.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();
				Data.Array anzeigeQuerschnittParameter = anzeigeQuerschnitt.getArray("Parameter");
				RegelnProAnzeigeTyp parameter = new RegelnProAnzeigeTyp();
				parameter.auswerteAttributgruppe(anzeigeQuerschnittParameter);
				// A cross-section listed twice keeps only its later parameter set.
				m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnittObj, parameter);
			}
		}
	}

	/**
	 * Wertet den Teil der Attributgruppe aus, welcher die Vorgaben von Einzelanzeigen enthält.
	 * 
	 * @param anzeigen
	 *            Array "Anzeige", wird nicht geprüft.
	 */
	private void auswerteAttributgruppeAnzeige(Data.Array anzeigen)
	{
		int anzahlAnzeigen = anzeigen.getLength();
		synchronized(m_parameterProAnzeige)
		{
			m_parameterProAnzeige.clear();
			for(int i = 0; i < anzahlAnzeigen; i++)
			{
				Data anzeige = anzeigen.getItem(i);

				SystemObject anzeigeObj = anzeige.getReferenceValue("Anzeige").getSystemObject();
				Data.Array anzeigeParameter = anzeige.getArray("Parameter");
				RegelnProAnzeigeTyp parameter = new RegelnProAnzeigeTyp();
				parameter.auswerteAttributgruppe(anzeigeParameter);
				// A display listed twice keeps only its later parameter set.
				m_parameterProAnzeige.put(anzeigeObj, parameter);
			}
		}
	}

	/**
	 * Fügt eine allgemeine Regel zur Priorisierung von Inhalten zu den Daten hinzu. Sollte bereits solch eine Regel vorhanden sein, so wird die Priorität dieser überschrieben.
	 * 
	 * @param anzeigeTyp
	 *            Regel gilt für Anzeigen dieses Typs.
	 * @param inhalt
	 *            Der Inhalt, für den die neue Priorität verwendet werden soll.
	 * @param prioritaet
	 *            Diese Priorität wird beim übergebenen Schaltgrund verwendet. Wenn null als Schaltgrund übergeben wird, dann gilt die neue Priorität für alle Schaltgründe, die nicht explizit in den Daten existieren.
	 * @param schaltgrund
	 *            Objekt, das einen Schaltgrund einer Anlage repräsentieren soll, für den die Vorgabe gelten soll. Wenn null übergeben wird, dann wird die Defaultpriorisierung geändert.
	 */
	public void addRegelAllgemein(SystemObject anzeigeTyp, WVZInhalt inhalt, int prioritaet, Aspect schaltgrund)
	{
		synchronized(m_mutex)
		{
			m_parameterAnlage.getParameter(anzeigeTyp).addRegel(inhalt, prioritaet, schaltgrund);
		}
	}

	/**
	 * Fügt eine spezielle Regel zur Priorisierung von Inhalten zu den Daten hinzu. Sollte bereits solch eine Regel vorhanden sein, so wird die Priorität dieser überschrieben.
	 * 
	 * @param anzeige
	 *            Regel gilt für diese Anzeige.
	 * @param inhalt
	 *            Der Inhalt, für den die neue Priorität verwendet werden soll.
	 * @param prioritaet
	 *            Diese Priorität wird beim übergebenen Schaltgrund verwendet. Wenn null als Schaltgrund übergeben wird, dann gilt die neue Priorität für alle Schaltgründe, die nicht explizit in den Daten existieren.
	 * @param schaltgrund
	 *            Objekt, das einen Schaltgrund einer Anlage repräsentieren soll, für den die Vorgabe gelten soll. Wenn null übergeben wird, dann wird die Defaultpriorisierung geändert.
	 */
	public void addRegelAnzeige(SystemObject anzeige, WVZInhalt inhalt, int prioritaet, Aspect schaltgrund)
	{
		// Feststellen des Anzeigetyps zur Anzeige
		SystemObject anzeigeTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);

		synchronized(m_mutex)
		{
			if(!m_parameterProAnzeige.containsKey(anzeige))
			{
				RegelnProAnzeigeTyp anzeigeParameter = new RegelnProAnzeigeTyp();
				m_parameterProAnzeige.put(anzeige, anzeigeParameter);
			}

			m_parameterProAnzeige.get(anzeige).getParameter(anzeigeTyp).addRegel(inhalt, prioritaet, schaltgrund);
		}
	}

	/**
	 * Gibt die Datenverteiler-Verbindung zurück, über die die Datenübertragungen erfolgen.
	 */
	@Override
	public ClientDavConnection getConnection()
	{
		return m_connection;
	}

	@Override
	public void setConnection(ClientDavConnection connection)
	{
		m_connection = connection;
		// Keeps the local field and the base class on the same connection. getConnection answers
		// from the local field.
		super.setConnection(m_connection);
	}

	/**
	 * Gibt die Pid der Anlage zurück, zu der diese Instanz gehört.
	 */
	public String getAnlage()
	{
		return m_anlage;
	}

	public void setAnlage(String anlage)
	{
		// Only the send target in speichereParameterInDaV uses the new Pid. The subscription made
		// in the constructor stays on the previous Anlage.
		m_anlage = anlage;
	}

	/**
	 * Sorgt dafür, dass die momentanen Daten dieser Klasse an den DaV gesendet werden.
	 * <p>
	 * Hat keine Auswirkungen, wenn keine Verbindung zum Datenverteiler besteht.
	 */
	public void speichereParameterInDaV()
	{
		// Ohne Verbindung zum Datenverteiler wird nicht geschrieben
		if(m_connection == null) return;

		AttributeGroup atg = m_connection.getDataModel().getAttributeGroup("atg.sswSbaPriorisierung");
		Data daten = m_connection.createData(atg);

		synchronized(m_mutex)
		{
			// Default-Priorisierung rausschreiben
			daten.getUnscaledValue("Defaultpriorität").set(m_defaultPrioritaet);

			// Anlagenregeln rausschreiben
			Data.Array anlageData = daten.getArray("AnlageRegeln");
			speichereParaAnlage(anlageData);

			// Anzeigequerschnittregeln rausschreiben
			Data.Array anzeigeQuerschnittData = daten.getArray("AnzeigeQuerschnitt");
			speichereParaAnzeigeQuerschnitt(anzeigeQuerschnittData);

			// Anzeigeregeln rausschreiben
			Data.Array anzeigeData = daten.getArray("Anzeige");
			speichereParaAnzeige(anzeigeData);
		}

		// Daten an Datenverteiler senden
		sendData(daten, m_anlage, "atg.sswSbaPriorisierung", "asp.parameterVorgabe", SenderRole.sender());
	}

	/**
	 * Speichert die Parameter dieser Anlagenregeln in das Objekt.
	 * 
	 * @param anlageData
	 *            Ziel der Speicherung
	 */
	private void speichereParaAnlage(Data.Array anlageData)
	{
		speichereParaProAnzeigeTyp(anlageData, m_parameterAnlage);
	}

	/**
	 * Speichert die Parameter dieser Anzeigequerschnittregeln in das Objekt.
	 * 
	 * @param anzeigeQuerschnittData
	 *            Ziel der Speicherung
	 */
	private void speichereParaAnzeigeQuerschnitt(Data.Array anzeigeQuerschnittData)
	{
		// Vorläufig arbeiten wir nur mit globalen Regeln
		anzeigeQuerschnittData.setLength(0);
	}

	/**
	 * Speichert die Parameter dieser Anzeigeregeln in das Objekt.
	 * 
	 * @param anzeigeData
	 *            Ziel der Speicherung
	 */
	private void speichereParaAnzeige(Data.Array anzeigeData)
	{
		// Vorläufig arbeiten wir nur mit globalen Regeln
		anzeigeData.setLength(0);
	}

	/**
	 * Schreibt alle Daten in ein Array zusammen.
	 * 
	 * @param parameterArray
	 *            Ziel der Speicherung
	 * @param speicherung
	 *            Quelle der Daten
	 */
	private void speichereParaProAnzeigeTyp(Data.Array parameterArray, RegelnProAnzeigeTyp speicherung)
	{
		// Mapping der AnzeigeTyp-Objekte auf die Parameter der Anzeige
		HashMap<SystemObject, ListeMitRegeln> parameter = speicherung.getParameter();

		// Die Anzahl der Parametersätze im Parameterarray bestimmen, da nur Objekte, die auch im
		// Datenmodell vorkommen, eine Entsprechung im Array finden sollen.
		int zuKopierendeParameter = 0;
		// Both passes must apply the same Pid filter. The array length set here must equal the
		// number of items filled below, or trailing items stay unset.
		for(Map.Entry<SystemObject, ListeMitRegeln> parameterEintrag : parameter.entrySet())
		{
			SystemObject anzeigeTyp = parameterEintrag.getKey();
			// Resolved by Pid against the current data model, so the written reference is the
			// model's own object. The object must be a ConfigurationObject or the cast throws.
			ConfigurationObject anzeigeTypImDAV = (ConfigurationObject)m_connection.getDataModel().getObject(anzeigeTyp.getPid());

			if(anzeigeTypImDAV != null)
			{
				// Dieser Anzeigetyp kommt auch im Datenmodell des DaV vor
				zuKopierendeParameter++;
			}
		}
		// Example: three display types in the map, one unknown to the data model → length 2,
		// filled at indices 0 and 1.
		parameterArray.setLength(zuKopierendeParameter);

		// Alle Parameterssätze schreiben
		int parameterIndex = 0;
		for(Map.Entry<SystemObject, ListeMitRegeln> parameterEintrag : parameter.entrySet())
		{
			SystemObject anzeigeTyp = parameterEintrag.getKey();
			ListeMitRegeln listeMitRegeln = parameterEintrag.getValue();

			// Objekt, das wir wirklich drin haben im DaV
			ConfigurationObject anzeigeTypImDAV = (ConfigurationObject)m_connection.getDataModel().getObject(anzeigeTyp.getPid());

			// Wenn nicht im DaV, dann auch nicht im Array speichern
			if(anzeigeTypImDAV == null) continue;

			// Passenden Index im Array auswählen
			Data arrayEintrag = parameterArray.getItem(parameterIndex++);

			// Anzeigetyp eintragen
			arrayEintrag.getReferenceValue("AnzeigeTyp").setSystemObject(anzeigeTypImDAV);
			// Regeln eintragen
			Data.Array prioritaeten = arrayEintrag.getArray("Prioritäten");
			speichereParaListeMitregeln(listeMitRegeln, prioritaeten);
		}
	}

	/**
	 * Schreibt alle Daten in ein Array zusammen.
	 * 
	 * @param quelle
	 *            Quelle der Daten
	 * @param regelArray
	 *            Ziel der Speicherung
	 */
	private void speichereParaListeMitregeln(ListeMitRegeln quelle, Data.Array regelArray)
	{
		// Alle Regeln der Anzeige lesen
		HashMap<WVZInhalt, RegelPriorisierung> regeln = quelle.getRegeln();

		// Die Anzahl der Regeln im Array bestimmen, da nur Objekte, die auch im
		// Datenmodell vorkommen, eine Entsprechung im Array finden sollen.
		int zuKopierendeRegeln = 0;
		for(Map.Entry<WVZInhalt, RegelPriorisierung> regelEintrag : regeln.entrySet())
		{
			WVZInhalt inhalt = regelEintrag.getKey();
			ConfigurationObject inhaltIm = (ConfigurationObject)m_connection.getDataModel().getObject(inhalt.getPid());
			if(inhaltIm != null)
			{
				// Dieses Objekt kommt auch im Datenmodell des DaV vor
				zuKopierendeRegeln++;
			}
		}
		// Same two-pass rule as for display types. Contents whose Pid the data model does not know
		// are dropped from the record.
		regelArray.setLength(zuKopierendeRegeln);

		// Alle Regeln schreiben
		int parameterIndex = 0;
		for(Map.Entry<WVZInhalt, RegelPriorisierung> regelEintrag : regeln.entrySet())
		{
			WVZInhalt inhalt = regelEintrag.getKey();
			RegelPriorisierung regelPriorisierung = regelEintrag.getValue();

			// Objekt, das wir wirklich drin haben im DaV
			ConfigurationObject inhaltIm = (ConfigurationObject)m_connection.getDataModel().getObject(inhalt.getPid());

			// Wenn nicht im DaV, dann auch nicht im Array speichern
			if(inhaltIm == null) continue;

			// Passenden Index im Array auswählen
			Data regelArrayEintrag = regelArray.getItem(parameterIndex++);

			// Zeichenfolge schreiben
			inhalt.erzeugeAttributgruppe(m_connection, regelArrayEintrag.getItem("Zeichenfolge"));

			// Prioritäten schreiben
			Data prioritaeten = regelArrayEintrag.getItem("Prioritäten");
			speichereParaRegelPriorisierung(regelPriorisierung, prioritaeten);
		}
	}

	/**
	 * Schreibt alle Daten in einen Datensatz zusammen.
	 * 
	 * @param quelle
	 *            Quelle der Daten
	 * @param priorisierungData
	 *            Ziel der Speicherung
	 */
	private void speichereParaRegelPriorisierung(RegelPriorisierung quelle, Data priorisierungData)
	{
		// Regelpriorität setzen
		priorisierungData.getUnscaledValue("Priorität").set(quelle.getPrioritaet());

		// Alle Aspektprioritäten lesen
		HashMap<Aspect, Integer> prioritaetAspekte = quelle.getPrioritaetAspekte();

		// Die Anzahl der Einträge im Array bestimmen, da nur Objekte, die auch im
		// Datenmodell vorkommen, eine Entsprechung im Array finden sollen.
		int zuKopierendeRegeln = 0;
		for(Map.Entry<Aspect, Integer> apProEintrag : prioritaetAspekte.entrySet())
		{
			Aspect aspekt = apProEintrag.getKey();
			ConfigurationObject aspektIm = (ConfigurationObject)m_connection.getDataModel().getObject(aspekt.getPid());
			if(aspektIm != null)
			{
				// Dieses Objekt kommt auch im Datenmodell des DaV vor
				zuKopierendeRegeln++;
			}
		}

		// Array auf die korrekte Größe bringen und Elemente reinschreiben
		Data.Array schaltgruendeArray = priorisierungData.getArray("Schaltgründe");
		// Example: aspects A, B, C with B unknown to the data model → length 2, filled with A and
		// C in map order.
		schaltgruendeArray.setLength(zuKopierendeRegeln);

		int parameterIndex = 0;
		for(Map.Entry<Aspect, Integer> apProEintrag : prioritaetAspekte.entrySet())
		{
			Aspect aspekt = apProEintrag.getKey();
			Integer aspPrio = apProEintrag.getValue();

			// Objekt, das wir wirklich drin haben im DaV
			ConfigurationObject aspektIm = (ConfigurationObject)m_connection.getDataModel().getObject(aspekt.getPid());

			// Wenn nicht im DaV, dann auch nicht im Array speichern
			if(aspektIm == null) continue;

			// Passenden Index im Array auswählen
			Data arrayEintrag = schaltgruendeArray.getItem(parameterIndex++);

			// Aspekt eintragen
			arrayEintrag.getReferenceValue("Schaltgrund").setSystemObject(aspektIm);
			// Prio setzen
			arrayEintrag.getUnscaledValue("Priorität").set(aspPrio.intValue());
		}
	}
}
