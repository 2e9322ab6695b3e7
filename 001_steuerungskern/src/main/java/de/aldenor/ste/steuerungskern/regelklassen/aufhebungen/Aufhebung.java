package de.aldenor.ste.steuerungskern.regelklassen.aufhebungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.Date;
import java.util.List;

/**
 * <code>Regelklasse = "Aufhebungen"</code>
 * 
 * Regeln, welche eine Anzeige zeitlich begrenzt limitieren. Es wird also ein bestimmter
 * WVZ-Inhalt zeitlich begrenzt angezeigt. Nach dieser Zeit laeuft aber die Anzeige normal weiter.
 * 
 */
public class Aufhebung implements IRegelklassen
{
	/**
	 * Created lazily in fuehreRegelnDurch unless set beforehand through setParameterAufhebung.
	 */
	private ParaAufhebung m_para;						//Parameter der Regel
	private List<Anzeigen> m_anzeigen;						//Die im aktuellen Intervall zu schaltenden Anzeigen
	private String m_anlage;							//Der Name der Anlage, 
														//fuer die diese Instanz laeuft (z.B. "S1")
	private ClientDavInterface m_connection;				//Damit kann man Parameterdaten holen
	private boolean m_aenderung; //Haelt fest, ob eine Veraengerung mit Aufhebung durchgefuehrt wurde
	private long m_testZeit;		//Gibt ein, um welche Uhrzeit die Schaltungen vorgenommen werden sollen
	private ParaPriorisierung m_paraPriorisierung;
	private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;
	
	/**
	 * Standardkonstruktor
	 */
	public Aufhebung()
	{
	}
	
	/**
	 * (IRegelklassen)
	 */
	public void fuehreRegelnDurch()
	{
		// Reset on every call, so isAenderung reports only changes made in the latest run.
		m_aenderung = false;
		
		// Parameters are built once, and only when both connection and plant name are set. Until
		// then every display is skipped in the loop below.
		if(m_para == null)
		{
			if(m_connection != null && m_anlage != null)
			{
				m_para = new ParaAufhebung((ClientDavConnection)m_connection, m_anlage);
			}
		}
		
		// One time value is used for every start time of this run. setzeAnzeigen must have been
		// called first, because the loop below reads m_anzeigen directly.
		long aktuellePlanzeit = getTime();
		
		//Gehe alle als zu schaltend  uebergebenen Anzeigen durch,
		//Prüfe ob der WVZ Inhalt mit dem eines der zu pruefenden Inhalt zusammenpasst.
		//Fordere den angeforderten Inhalt an
		for(Anzeigen anz : m_anzeigen) 
		{
			//Es soll der WVZ-Inhalt, der bisher bestimmt wurde dargestellt werden.
			//Die volle ANzeige wird an die Verrechnungs oder Steuerung uebergeben.
			//Da dann Schaltung noch durch Regeln veraendert werden koennen.
			SystemObject objAnzeige = anz.getAnzeige();
			// A display with no content is not checked against any rule.
			WVZInhalt inhalt = anz.getInhaltMitHoechsterPrioritaet();
			if(inhalt == null) continue;
			if(m_para == null) continue;
			ObjektMitInhalt objektMitInhalt = new ObjektMitInhalt(objAnzeige, inhalt);
			
			for(ParaAufhebung.RegelAufhebung regel : m_para.getParameter(objAnzeige).getParameter())
			{
				// A rule applies if any one of its contents to check matches. With an empty list
				// it never applies.
				boolean zutreffend = false;
				for(WVZInhalt zuPruefenderInhalt : regel.getZuPruefendeInhalte())
				{
					if(zuPruefenderInhalt.isInhaltlichGleich(inhalt))
						zutreffend = true;
				}
				
				if(zutreffend)
				{
					// setParaVorgaengerNachfolger must have been called before any rule applies.
					// The requested content goes to the neighbours of the same type in direction
					// NACHFOLGER, not to the display itself.
					List <SystemObject> vorgaenger = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInLaengsRichtung(
							objAnzeige, Richtung.ArbeitsRichtungVN.NACHFOLGER, 1, null, VorgaengerNachfolgerArt.GLEICHERTYP);
					for(SystemObject objVorgaenger : vorgaenger)
					{
						ObjektMitInhalt omi = new ObjektMitInhalt(objVorgaenger, regel.getAngefordeterInhalt());
						// T1 is in seconds. Example: T1 = 5 gives a start 5000 ms after the
						// planning time.
						long aktuelleSchaltzeit = aktuellePlanzeit + regel.getT1() * 1000L;
						// T2 is passed on unchanged, together with the matched display and its
						// current content.
						ZeitlicheSchaltung.getInstanz().addSchaltung(objektMitInhalt, omi, 
								aktuelleSchaltzeit, regel.getSchaltgrundRegel(), regel.getT2() );
					}
				}
			}
		}
		
		//Wende die Befehle der zeitlichen Schaltung auf die Anzeigen an
		for(ZeitlicheSchaltung.Befehl befehl : ZeitlicheSchaltung.getInstanz().getBefehle())
		{
			// Commands are taken from the shared ZeitlicheSchaltung instance, not from the loop
			// above.
			final SystemObject befehlAnzeige = befehl.getAnzeige();
			
			Anzeigen anzeige = Tools.bestimmeAnzeige(m_anzeigen, befehlAnzeige);
			if(anzeige != null)
			{
				// Es gibt schon einen Befehl fuer diese Anzeige => Priorität bestimmen
				SystemObject querschnitt = anzeige.getAnzeigeQuerschnitt();
				int prioritaetBisherig = anzeige.getPrioritaet();
				// Without priorisation parameters the new priority is -1. An existing request is
				// then replaced only if its priority is below -1.
				int prioritaetNeu = -1;
				if(m_paraPriorisierung != null)
				{
					prioritaetNeu = m_paraPriorisierung.getPrio(befehlAnzeige, querschnitt, befehl.getWvzInhalt(), befehl.getSchaltgrund());
				}
				// The comparison is strict, so on equal priority the existing request stays.
				if(prioritaetNeu > prioritaetBisherig)
				{
					Tools.anfordereInhalt(m_anzeigen, befehl.getAnzeige(), befehl.getWvzInhalt(), befehl.getSchaltgrund());
					Tools.setBezeichnungRegelklasse(m_anzeigen, befehl.getAnzeige(), getBezeichnungRegelklasse());
					m_aenderung = true;
				}
			}
			else
			{
				// A display not yet in the list gets the content without any priority check.
				Tools.anfordereInhalt(m_anzeigen, befehl.getAnzeige(), befehl.getWvzInhalt(), befehl.getSchaltgrund());
				Tools.setBezeichnungRegelklasse(m_anzeigen, befehl.getAnzeige(), getBezeichnungRegelklasse());
				m_aenderung = true;
			}
		}
	}

	/**
	 * Bekommt die Connection uebergeben.
	 * 
	 */
	public void setConnection(ClientDavInterface connection)
	{
		m_connection = connection;
	}
	
	/**
	 * (IRegelklassenParameter)
	 */
	public void setzeAnlage(String anlage)
	{
		m_anlage = anlage;
	}
	
	/**
	 * (IRegelklassen)
	 */
	public void setzeAnzeigen(List<Anzeigen> anzeigen)
	{
		m_anzeigen = anzeigen;
	}

	/**
	 * (IRegelKlassen) Rein lesende Bezeichnung fuer die Regelklasse
	 */
	public String getBezeichnungRegelklasse()
	{
		return "Aufhebung";
	}

	/**
	 * (IRegelklassen)
	 */
	public void setzeAufrufparameter(String[] strings)
	{
	}
	/**
	 * (IRegelklassen)
	 */
	public boolean isAenderung()
	{
		return m_aenderung;
	}

	/**
	 * (IRegelklassen)
	 */
	public String getBetriebsmeldung()
	{
		return null;
	}

	/**
	 * Nur Test
	 * @param para
	 */
	public void setParameterAufhebung(ParaAufhebung para)
	{
		m_para = para;
	}
	

	/**
	 * @return aktuelle Zeit in Millisekunden seit 1970. Wenn Test, dann
	 * 		die vorgegebene TestZeit
	 */
	private long getTime()
	{
		// A test time of 0 counts as unset. The DAV time is used next, and the local clock only
		// when there is no connection.
		if(m_testZeit != 0)
			return m_testZeit;
		if(m_connection != null)
			return m_connection.getTime();
		return new Date().getTime();
	}
	
	/**
	 * Test
	 * @param testZeit
	 */
	public void setTestZeit(long testZeit)
	{
		m_testZeit = testZeit;
	}
	
	/**
	 * (IRegelklasseParameter)
	 */
	public void setParaAbhaengigkeiten(ParaAbhaengigkeiten relationenAbh)
	{
		
	}
	
	/**
	 * (IRegelklasseParameter)
	 */
	public void setParaPriorisierung(ParaPriorisierung paraPriorisierung)
	{
		m_paraPriorisierung = paraPriorisierung;
	}
	
	/**
	 * (IRegelklasseParameter)
	 */
	public void setParaVorgaengerNachfolger(ParameterVorgaengerNachfolger para)
	{
		m_paraVorgaengerNachfolger = para;
	}
	
	/**
	 * (IRegelklasseParameter)
	 */
	public void setErgebnisVorintervall(List<Anzeigen> ergebnisIntervallFrueher)
	{
		
	}	
}
