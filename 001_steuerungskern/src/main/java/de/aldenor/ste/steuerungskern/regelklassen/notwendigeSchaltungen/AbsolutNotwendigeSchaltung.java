/*
 * Runs the "absolutely necessary switching" rule. It switches a measure request to its next
 * alternative when that alternative has a record for a display marked absolutely necessary and the
 * record's content differs from the display's highest-priority content. Callers set the
 * connection, the plant and the display list before calling fuehreRegelnDurch. On the first run,
 * parameters are built from the connection unless they were injected beforehand. isAenderung then
 * reports whether that run switched anything.
 */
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
 * Pr&uuml;fung der absolut notwendigen Schaltungen
 * 
 * 
 */
public class AbsolutNotwendigeSchaltung implements IRegelklassen
{

    // Parameter
    private ParaAbsolutNotwendigeSchaltung m_para;

    // aktuelles Zwischenergebnis
    private List<Anzeigen> m_anzeigen;

    // aktuelle bearbeitete Anlage
    private String m_anlage;

    // Verbindung zum Datenverteiler
    private ClientDavInterface m_connection;

    // wurde eine Änderung an der Schaltabsicht vorgenommen?
    private boolean m_aenderung;

    /**
     * Conflicting requests are only collected during the scan and switched afterwards. This way
     * every request is judged against the alternative it had when the run started, and each one is
     * switched at most once per run.
     */
    public void fuehreRegelnDurch()
    {
        // Reset on every run so that isAenderung describes only the latest run.
        m_aenderung = false;

        // Parameter im ersten Durchgang erzeugen
        if(m_para == null && m_connection != null && m_anlage != null)
            m_para = new ParaAbsolutNotwendigeSchaltung((ClientDavConnection)m_connection, m_anlage);

        // setzeAnzeigen must have been called first; with a null display list the loop below
        // throws a NullPointerException.
        List<Massnahmenanforderung> ungueltigeMassnahmenanforderungen = new Vector<Massnahmenanforderung>();
        // alle Anzeigen durchsuchen
        for(Anzeigen anzeigen : m_anzeigen)
        {
            // The rule is skipped for a display that has no highest-priority content, when no
            // parameters exist, or when the parameters say not to apply it. If m_para stays null,
            // no request is ever switched.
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
                            // Null entries in the record list are ignored rather than
                            // dereferenced.
                            if(anzeigenDatensatz == null)
                                continue;

                            // absolut notwendig ?
                            if(anzeigenDatensatz.isAbsolutNotwendig())
                            {
                                // Alternative nicht wechseln, wenn der darzustellende Inhalt mit dem
                                // Wunschinhalt der
                                // Anforderung übereinstimmt
                                WVZInhalt darzustellenderInhalt = anzeigenDatensatz.getWvzInhalt();
                                // Example: a display shows content A at highest priority. An
                                // absolutely necessary record asking for B marks the request,
                                // while one asking for A leaves it untouched. The contains check
                                // keeps a request flagged by several records or displays in the
                                // list only once.
                                if(!anzeigen.getInhaltMitHoechsterPrioritaet().isInhaltlichGleich(darzustellenderInhalt) && !ungueltigeMassnahmenanforderungen.contains(massnahmenanforderung))
                                {
                                    ungueltigeMassnahmenanforderungen.add(massnahmenanforderung);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Alternativen in den gefundenen Massnahmennanforderungen wechseln
        for(Massnahmenanforderung massnahmenanforderung : ungueltigeMassnahmenanforderungen)
        {
            // The flag is set only when at least one request is actually switched, so an empty
            // list leaves it false.
            m_aenderung = true;
            massnahmenanforderung.wechsleZurNaechstenAlternative();
        }
    }

    /**
     * The connection must be a ClientDavConnection, because it is cast to that type when the
     * parameters are created.
     */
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

    /**
     * Ignored, since this rule takes no call arguments.
     */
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
     * Parameters injected before the first run stop the lazy creation from the connection in
     * fuehreRegelnDurch.
     */
    public void setParameterAbsolutNotwendigeSchaltungen(ParaAbsolutNotwendigeSchaltung para)
    {
        m_para = para;
    }

    public String getBezeichnungRegelklasse()
    {
        return "Absolut notwendige Schaltung";
    }

	public void setErgebnisVorintervall(List<Anzeigen> vorIntervallAnz) {

	}

	@Override
	public String getBetriebsmeldung() {
		// This rule produces no operating message.
		return null;
	}

}
