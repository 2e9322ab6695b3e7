package de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.EinzelMassnahmeAlternative;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.List;
import java.util.Vector;

/**
 * Pr&uuml;fung der notwendigen Schaltungen
 * 
 * 
 */
public class NotwendigeSchaltung implements IRegelklassen
{

    // Parameter
    private ParaNotwendigeSchaltung m_para;

    // aktuelles Zwischenergebnis
    private List<Anzeigen> m_anzeigen;

    // aktuelle bearbeitete Anlage
    private String m_anlage;

    private ClientDavInterface m_connection;

    // wurde eine Änderung an der Schaltabsicht vorgenommen?
    private boolean m_aenderung;

    /**
     * Runs one pass of the rule. A request is collected when the rule is enabled for a display,
     * the display has a highest-priority content, and the current alternative holds a necessary
     * dataset for that display whose content the display's current state cannot show.
     * setzeAnzeigen must have been called before the first pass.
     */
    public void fuehreRegelnDurch()
    {
        // Reset on every pass, so isAenderung reports only the most recent pass.
        m_aenderung = false;

        // Parameter im ersten Durchgang erzeugen
        if(m_para == null && m_connection != null && m_anlage != null)
            m_para = new ParaNotwendigeSchaltung((ClientDavConnection)m_connection, m_anlage);

        // Requests are switched only after all displays are checked, so every display in this pass
        // is judged against the alternatives as they stood at its start. The contains check below
        // makes a request switch at most once per pass.
        List<Massnahmenanforderung> ungueltigeMassnahmenanforderungen = new Vector<Massnahmenanforderung>();

        // alle Anzeigen durchsuchen
        for(Anzeigen anzeigen : m_anzeigen)
        {
            SystemObject anzeige = anzeigen.getAnzeige();
            // Parameter vorhanden und Regel anwenden ?
            if(anzeigen.getInhaltMitHoechsterPrioritaet() != null && m_para != null && m_para.getParameter(anzeige))
            {
                // alle Massnahmenanforderungen durchsuchen
                for(Massnahmenanforderung massnahmenanforderung : anzeigen.getAngeforderteInhalte())
                {

                    EinzelMassnahmeAlternative einzelAlternative = massnahmenanforderung.getEinzelMassnahmeAlternative();

                    if(einzelAlternative != null)
                    {
                        // alle Anzeigedatensätze für die aktuelle Anzeige dieser Alternative finden
                        Vector<AnzeigenDatensatz> anzeigenDatensatze = einzelAlternative.getDatensaetze(anzeigen.getAnzeige());

                        // alle Anzeigedatensätze durchsuchen
                        for(AnzeigenDatensatz anzeigenDatensatz : anzeigenDatensatze)
                        {
                            // notwendig ?
                            if(anzeigenDatensatz.isNotwendig())
                            {
                                // Alternative nur dann verwerfen, wenn der Zeichenvorrat (nicht) um das
                                // benötigte Zeichen erweitert
                                // werden kann
                                if(!isZeichenDarstellbar(anzeige, anzeigenDatensatz.getWvzInhalt()) && !ungueltigeMassnahmenanforderungen.contains(massnahmenanforderung))
                                
                                    ungueltigeMassnahmenanforderungen.add(massnahmenanforderung);
                            }
                        }
                    }
                }
            }
        }

        // Alternativen in den gefundenen Massnahmennanforderungen wechseln
        for(Massnahmenanforderung massnahmenanforderung : ungueltigeMassnahmenanforderungen)
        {
            // Set only if at least one request switches; an empty result leaves the flag false.
            m_aenderung = true;
            massnahmenanforderung.wechsleZurNaechstenAlternative();
        }
    }

    /**
     * Bestimme ob der angefordert Inhalt durch Erweitern des WVZ einer Anzeige
     * dargestellt werden kann
     * 
     * @param anzeige
     *            Anzeige
     * @param inhalt
     *            darzustellender Inhalt
     * @return true, wenn der Inhalt dargestellt werden kann
     */
    private boolean isZeichenDarstellbar(SystemObject anzeige, WVZInhalt inhalt)
    {
        // Defaults to true, so a display with no entry in m_anzeigen or no current state never
        // forces a switch.
        boolean ergebnis = true;

        // The whole list is scanned without stopping. If a display appears more than once, the
        // last matching entry with a state decides.
        for(Anzeigen erfasseAnzeigen : m_anzeigen)
        {
            if(erfasseAnzeigen.getAnzeige().equals(anzeige) && erfasseAnzeigen.getAktuellerZustand() != null)
            {
                ergebnis = erfasseAnzeigen.getAktuellerZustand().isInhaltDarstellbar(inhalt);
            }
        }

        return ergebnis;
    }

    public void setConnection(ClientDavInterface connection)
    {
        m_connection = connection;
    }

    public void setzeAnlage(String anlage)
    {
        m_anlage = anlage;
    }

    public void setzeAnzeigen(List<Anzeigen> anzeigen)
    {
        m_anzeigen = anzeigen;
    }

    public void setzeAufrufparameter(String[] args)
    {
    }

    public boolean isAenderung()
    {
        return m_aenderung;
    }

    // Sollten die Parameter nicht per DAV übergeben werden, sind diese Methoden
    // sinnvoll
    public void setParaPriorisierung(ParaPriorisierung priorisierung)
    {
    }

    public void setParaAbhaengigkeiten(ParaAbhaengigkeiten abhaengigkeiten)
    {
    }

    public void setParaVorgaengerNachfolger(ParameterVorgaengerNachfolger parameterVorgaengerNachfolger)
    {
    }

    /**
     * Once a parameter object is set here, the first pass no longer creates one from the data
     * distributor connection.
     */
    public void setParameterNotwendigeSchaltungen(ParaNotwendigeSchaltung para)
    {
        m_para = para;
    }

    public String getBezeichnungRegelklasse()
    {
        return "Notwendige Schaltung";
    }

	/**
	 * Ignored; this rule does not look at the previous interval.
	 */
	public void setErgebnisVorintervall(List<Anzeigen> vorIntervallAnz) {

	}

	@Override
	public String getBetriebsmeldung() {
		return null;
	}
}
