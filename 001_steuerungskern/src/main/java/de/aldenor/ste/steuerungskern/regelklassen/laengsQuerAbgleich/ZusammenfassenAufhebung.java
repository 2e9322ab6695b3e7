package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anforderung;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeige;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeigeQuerschnitt;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementierung der Regel Zusammenfassen Aufhebung
 */
public class ZusammenfassenAufhebung implements IRegelklassen {

    /**
     * Liste der zu bearbeitenden Anzeigen
     */
    private List<Anzeigen> m_anzeigen;
    /**
     * Anlagenguelitg
     */
    private String m_anlage;
    /**
     * Verbindung zum Datenverteiler
     */
    private ClientDavInterface m_connection;
    /**
     * \True wenn eine Aenderung durchgefuehrt wurde
     */
    private boolean m_aenderung;
    /**
     * Parameter fuer die Zusammenfassen Aufhebung Regel
     */
    private ParaZusammenfassenAufhebung m_para;
    /**
     * \ Parameter fuer die Priorisierung der angeforderten Inhalte
     */
    private ParaPriorisierung m_paraPriorisierung;

    /**
     * Requests of the current run, filled by erzeugeAnforderung and cleared at the start of each
     * run.
     */
    private List<Anforderung> anforderungen = new ArrayList<Anforderung>();

    /**
     * Hierzu wird die Liste aller Zusammenfassen-Aufhebung Parameter durchsucht.
     * Fuer jeden Parameter wird ermittelt, welche Anzeigen eines Querschnitts vom Anzeigetyp A oder B sind
     * und einen der unter A bzw. B im Parametersatz hinterlegten Inhalte angefordert haben.\n
     * Gibt es sowohl A- als auch B-Anzeigen, wird mit der gesetzten "angeforderter Inhalt"/PrioritaetA bzw. B
     * eine Anforderung erzeugt.
     */
    public void fuehreRegelnDurch() {
        // Cleared first so that requests from an earlier run are never applied again.
        anforderungen.clear();
        m_aenderung = false;
        if ((m_para == null) && (m_connection != null) && (m_anlage != null)) {
            m_para = new ParaZusammenfassenAufhebung((ClientDavConnection) m_connection, m_anlage);
        }
        if (m_para == null) {
            return;
        }
        // If the parameter switches the rule off, no requests are made and isAenderung stays
        // false.
        if (!m_para.isRegelAnwenden()) {
            return;
        }

        for (SystemObject querschnittanzeige : Konfiguration.getInstanz().getAnzeigeQuerschnitte()) {
            GlobalAnzeigeQuerschnitt globalQuerschnittanzeige = Konfiguration.getInstanz().getGlobalAnzeigeQuerschnitt(
                    querschnittanzeige);
            if (globalQuerschnittanzeige.getAnzeigen().isEmpty()) {
                continue;
            }

            // Diese Parameter gelten nur fuer bestimmte Anzeige-Querschnittstypen; sie werden
            // ueber eine Anzeige des Querschnitts ermittelt
            for (ParaZusammenfassenAufhebung.RegelZusammenfassenAufhebung regel : m_para
                    .getParameter(globalQuerschnittanzeige.getAnzeigen().get(0).getSystemObjekt()).getParameter()) {
                // Die Listen der A- und B-Anzeigen gelten je Regel
                List<SystemObject> zusammenfassenA = new ArrayList<SystemObject>();
                List<SystemObject> zusammenfassenB = new ArrayList<SystemObject>();
                SystemObject anzeigeTypA = regel.getAnzeigeTypA();
                SystemObject anzeigeTypB = regel.getAnzeigeTypB();

                for (GlobalAnzeige globalAnzeige : globalQuerschnittanzeige.getAnzeigen()) {
                    SystemObject anzeige = globalAnzeige.getSystemObjekt();
                    // Type der Anzeige bestimmen
                    SystemObject wzgType = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
                    // Displays with no requested content never enter A or B.
                    WVZInhalt wvz = Tools.bestimmeAngefordertenInhalt(m_anzeigen, anzeige);
                    if (wvz == null) {
                        continue;
                    }

                    // Pro Anzeigen-Type koennen mehere Typen von Anzeigen existieren die
                    // jeweils fuer A oder B zuzuordnen sind. Z.B. Leiste und Richtungsanzeige
                    // Deshalb wird hier noch ein check auf den Anzeigen-Inhalt durchgefuehrt.
                    if ((wzgType == anzeigeTypA)
                            && Tools.isWVZInhaltInListe(regel.getAnzeigenInhaltA(), wvz)) {
                        zusammenfassenA.add(anzeige);
                    }
                    if ((wzgType == anzeigeTypB)
                            && Tools.isWVZInhaltInListe(regel.getAnzeigenInhaltB(), wvz)) {
                        zusammenfassenB.add(anzeige);
                    }

                }
                // Requests are made only when the cross-section has at least one A and at least
                // one B display.
                if ((zusammenfassenA.size() == 0) || (zusammenfassenB.size() == 0)) {
                    continue;
                }

                for (SystemObject anzeige : zusammenfassenA) {
                    erzeugeAnforderung(anzeige, querschnittanzeige, regel.getAngeforderterInhaltA(),
                            regel.getSchaltgrundRegel(), regel.getPrioritaetA());
                }
                for (SystemObject anzeige : zusammenfassenB) {
                    erzeugeAnforderung(anzeige, querschnittanzeige, regel.getAngeforderterInhaltB(),
                            regel.getSchaltgrundRegel(), regel.getPrioritaetB());
                }
            }
        }

        // Requests are collected first and applied only here. Requested contents read at 267 for
        // later cross-sections are therefore not changed by this rule's own requests.
        m_aenderung = anforderungen.size() > 0;
        for (Anforderung anforderung : anforderungen) {
            Tools.ersetzeAnforderung(m_anzeigen, anforderung.getAnzeige(), anforderung.getWvzInhalt(), anforderung
                    .getPrio(), anforderung.getSchaltGrund());
            Tools.setBezeichnungRegelklasse(m_anzeigen, anforderung.getAnzeige(), getBezeichnungRegelklasse());
        }
    }

    /**
     * Erzeugt an der Zielanzeige eine Anforderung mit entsprechendem Inhalt.
     * Anforderung wird nur dann erzeugt wenn der Wert nicht niedriger priorisiert ist,
     * als der bereits an der Anzeige vorhandene.
     *
     * @param anzeige     Zielanzeige
     * @param querschnitt Querschnitt der Zielanzeige
     */
    private void erzeugeAnforderung(SystemObject anzeige, SystemObject querschnitt, WVZInhalt inhalt,
                                    Aspect schaltgrund, int prio) {
        int prioritaet = prio;
        // A rule priority of -1 means none is set, so the priority parameter is asked. Without
        // that parameter it stays -1.
        if ((prioritaet == -1) && (m_paraPriorisierung != null)) {
            prioritaet = m_paraPriorisierung.getPrio(anzeige, querschnitt, inhalt, schaltgrund);
        }
        int prioritaetAktuell = -1;
        Anzeigen aktAnzeige = Tools.bestimmeAnzeige(m_anzeigen, anzeige);
        if (aktAnzeige != null) {
            prioritaetAktuell = aktAnzeige.getPrioritaet();
        }
        // Equal priority still produces a request. A display missing from the list counts as
        // priority -1, so any priority of -1 or more is accepted there.
        if (prioritaet >= prioritaetAktuell) {
            anforderungen.add(new Anforderung(anzeige, inhalt, prioritaet, schaltgrund));
        }
    }

    public void setConnection(ClientDavInterface m_connection) {
        this.m_connection = m_connection;
    }

    public void setzeAnlage(String m_anlage) {
        this.m_anlage = m_anlage;
    }

    public void setzeAnzeigen(List<Anzeigen> m_anzeigen) {
        this.m_anzeigen = m_anzeigen;
    }

    public void setzeAufrufparameter(String[] aufrufParameter) {
    }

    public boolean isAenderung() {
        return m_aenderung;
    }

    public void setParaPriorisierung(ParaPriorisierung paraPriorisierung) {
        this.m_paraPriorisierung = paraPriorisierung;
    }

    public void setParaVorgaengerNachfolger(ParameterVorgaengerNachfolger paraVorgaengerNachfolger) {
    }

    public String getBetriebsmeldung() {
        return null;
    }

    public void setErgebnisVorintervall(List<Anzeigen> ergebnisse) {
    }

    public String getBezeichnungRegelklasse() {
        return "Zusammenfassung Ende";
    }

    public void setParaAbhaengigkeiten(ParaAbhaengigkeiten abhaengigkeiten) {
    }

}
