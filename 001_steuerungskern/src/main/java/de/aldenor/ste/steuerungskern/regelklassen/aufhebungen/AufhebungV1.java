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
public class AufhebungV1 implements IRegelklassen
{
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
	public AufhebungV1()
	{
	}

	/**
	 * (IRegelklassen)
	 */
	public void fuehreRegelnDurch()
	{
		// Reset on every call, so isAenderung reflects only the latest run.
		m_aenderung = false;

		// Built once and lazily, only when connection and plant name are set. Without them no
		// display is checked.
		if(m_para == null)
		{
			if(m_connection != null && m_anlage != null)
			{
				m_para = new ParaAufhebung((ClientDavConnection)m_connection, m_anlage);
			}
		}

		// The base for all start and end times of this run. m_anzeigen must have been set through
		// setzeAnzeigen before this call.
		long aktuelleSchaltZeit = getTime();

		//Gehe alle als zu schaltend  uebergebenen Anzeigen durch,
		//Prüfe ob der WVZ Inhalt mit dem eines der zu pruefenden Inhalt zusammenpasst.
		//Fordere den angeforderten Inhalt an

		//Es soll der WVZ-Inhalt, der bisher bestimmt wurde dargestellt werden.
		//Die volle ANzeige wird an die Verrechnungs oder Steuerung uebergeben.
		//Da dann Schaltung noch durch Regeln veraendert werden koennen.
		for(Anzeigen anz : m_anzeigen) 
		{			
			SystemObject objAnzeige = anz.getAnzeige();
			WVZInhalt inhalt = anz.getInhaltMitHoechsterPrioritaet();
			// Displays without a content take part in no rule.
			if(inhalt == null) continue;
			if(m_para == null) continue;

			for(ParaAufhebung.RegelAufhebung regel : m_para.getParameter(objAnzeige).getParameter())
			{
				// Any single matching content makes the rule apply. An empty list of contents to
				// check means it never applies.
				boolean zutreffend = false;
				for(WVZInhalt zuPruefenderInhalt : regel.getZuPruefendeInhalte())
				{
					if(zuPruefenderInhalt.isInhaltlichGleich(inhalt))
						zutreffend = true;
				}

				if(zutreffend)
				{
					// Requires setParaVorgaengerNachfolger beforehand. The target is the neighbour
					// of the same type in direction NACHFOLGER, not the matched display.
					List <SystemObject> vorgaenger = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInLaengsRichtung(
							objAnzeige, Richtung.ArbeitsRichtungVN.NACHFOLGER, 1, null, VorgaengerNachfolgerArt.GLEICHERTYP);
					for(SystemObject objVorgaenger : vorgaenger)
					{
						// Merke als Schaltanforderung an die "nachfolgende" Anzeige die Schaltung vor
						long startZeit = aktuelleSchaltZeit + regel.getT1() * 1000L;
						// T1 and T2 are in seconds, and the end gets 3000 ms extra. Example: T1 =
						// 5 and T2 = 60 give a start after 5000 ms and an end after 63000 ms.
						long endZeit = aktuelleSchaltZeit + regel.getT2() * 1000L + 3000L;
						ObjektMitInhalt omi = new ObjektMitInhalt(objVorgaenger, regel.getAngefordeterInhalt());
						ZeitlicheSchaltung.getInstanz().addSchaltung(omi, startZeit, endZeit, regel.getSchaltgrundRegel());
					}
				}
			}
		}

		//Wende die Befehle der zeitlichen Schaltung auf die Anzeigen an
		for(ZeitlicheSchaltung.Befehl befehl : ZeitlicheSchaltung.getInstanz().getBefehle())
		{
			// Commands come from the shared ZeitlicheSchaltung instance rather than from the loop
			// above.
			final SystemObject befehlAnzeige = befehl.getAnzeige();
			
			Anzeigen anzeige = Tools.bestimmeAnzeige(m_anzeigen, befehlAnzeige);
			if(anzeige != null)
			{
				// Es gibt schon einen Befehl fuer diese Anzeige => Priorität bestimmen
				SystemObject querschnitt = anzeige.getAnzeigeQuerschnitt();
				int prioritaetBisherig = anzeige.getPrioritaet();
				// Without priorisation parameters this stays -1, so only a request with priority
				// below -1 is replaced.
				int prioritaetNeu = -1;
				if(m_paraPriorisierung != null)
				{
					prioritaetNeu = m_paraPriorisierung.getPrio(befehlAnzeige, querschnitt, befehl.getWvzInhalt(), befehl.getSchaltgrund());
				}
				// Strictly greater, so a request of equal priority is kept.
				if(prioritaetNeu > prioritaetBisherig)
				{
					Tools.anfordereInhalt(m_anzeigen, befehl.getAnzeige(), befehl.getWvzInhalt(), befehl.getSchaltgrund());
					Tools.setBezeichnungRegelklasse(m_anzeigen, befehl.getAnzeige(), getBezeichnungRegelklasse());
					m_aenderung = true;
				}
			}
			else
			{
				// If the display is not yet in the list, the command is applied without comparing
				// priorities.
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
	 * (IRegelKlassen)
	 */
	public void setzeAufrufparameter(String[] strings)
	{
	}
	/**
	 * (IRegelKlassen)
	 */
	public boolean isAenderung()
	{
		return m_aenderung;
	}

	/**
	 * (IRegelKlassen)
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
		// Zero means no test time. Next comes the DAV time, and the system clock only without a
		// connection.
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
	 * Bezeichnung (admin-lesbar) der Regelklasse
	 */
	public String getBezeichnungRegelklasse()
	{
		return "Aufhebung";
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
