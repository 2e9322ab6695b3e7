/*
 * Applies a merge rule to the displays in m_anzeigen. For each display's highest-priority content,
 * every configured rule whose condition matches is checked against the same-type neighbours in
 * cross direction, predecessors first and then successors. If a neighbour satisfies the rule's
 * neighbour condition, the requested content is set on the display and both datasets are recorded.
 * After all displays are checked, each recorded dataset is marked ENTFERNT. The displays and the
 * neighbour parameters must be set before fuehreRegelnDurch runs. The rule parameters can be set
 * directly or are created from the connection and the plant.
 */
package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.konfig.SpezialWVZInhalte;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementierung der Regel Zusammenfassen
 */
public class Zusammenfassen implements IRegelklassen {

    /**
     * Stays null until set directly or created on the first run that has both a connection and a
     * plant; after that it is reused for later runs.
     */
    private ParaZusammenfassen m_para;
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
     * \Liste der zusammengefassten Datensaetze
     */
    private List<AnzeigenDatensatz> m_zusammengefassteDatensaetze = new ArrayList<AnzeigenDatensatz>();
    /**
     * \ Parameter fuer die Vorgaenger-Naschfolger Zuordnung
     */
    private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;

    /**
     * ueberprueft die Anzeigen auf Zusammenfassung und traegt ggf. in #m_zusammengefassteDatensaetze ein
     **/
    public void fuehreRegelnDurch() {
        // Both are reset on each run, so isAenderung and the recorded datasets describe only the
        // latest run.
        m_aenderung = false;
        m_zusammengefassteDatensaetze.clear();
        // Lazy creation needs both the connection and the plant, and the connection must actually
        // be a ClientDavConnection or the cast fails.
        if ((m_para == null) && (m_connection != null) && (m_anlage != null)) {
            m_para = new ParaZusammenfassen((ClientDavConnection) m_connection, m_anlage);
        }
        // Without parameters the run ends early with no change reported.
        if (m_para == null) {
            return;
        }
        for (Anzeigen anzeige : m_anzeigen) {
            SystemObject anzeigeObj = anzeige.getAnzeige();
            WVZInhalt wvzAktuell = anzeige.getInhaltMitHoechsterPrioritaet();
            // Displays that currently show no content cannot be merged and are skipped.
            if (wvzAktuell == null) {
                continue;
            }

            // The dataset of the display's current content is the one marked as removed if this
            // display gets merged.
            AnzeigenDatensatz datensatzA = anzeige.getDatensatz(wvzAktuell);

            for (ParaZusammenfassen.RegelZusammenfassen regel : m_para.getParameter(anzeigeObj).getParameter()) {
                // Only rules whose display condition matches the current content are applied.
                if (!wvzAktuell.isVergleichErfuellt(regel.getAnzeigenInhalt())) {
                    continue;
                }
                // Ermittelte quer-Anzeigen werden in anzeigeListe gespeichert
                SystemObject[] anzeigeQuerArrayVorgaenger = m_paraVorgaengerNachfolger
                        .bestimmeVorgaengerNachfolgerInQuerRichtung(anzeigeObj, Richtung.ArbeitsRichtungVN.VORGAENGER,
                                VorgaengerNachfolgerArt.GLEICHERTYP);
                SystemObject[] anzeigeQuerArrayNachfolger = m_paraVorgaengerNachfolger
                        .bestimmeVorgaengerNachfolgerInQuerRichtung(anzeigeObj, Richtung.ArbeitsRichtungVN.NACHFOLGER,
                                VorgaengerNachfolgerArt.GLEICHERTYP);
                // A neighbour listed as both predecessor and successor is visited twice.
                List<SystemObject> anzeigeListe = new ArrayList<SystemObject>();
                for (SystemObject b : anzeigeQuerArrayVorgaenger) {
                    anzeigeListe.add(b);
                }
                for (SystemObject b : anzeigeQuerArrayNachfolger) {
                    anzeigeListe.add(b);
                }

                for (SystemObject anzeigeQuer : anzeigeListe) {
                    WVZInhalt wvzAktuellB = null;
                    Anzeigen modelAnzeigeB = Tools.bestimmeAnzeige(m_anzeigen, anzeigeQuer);
                    // A neighbour that is not in the model, or has no displayed content, is
                    // compared as if it were dark.
                    if ((modelAnzeigeB != null) && (modelAnzeigeB.getInhaltMitHoechsterPrioritaet() != null)
                            && (modelAnzeigeB.getInhaltMitHoechsterPrioritaet().getAnzeigenInhalt() != null)) {
                        wvzAktuellB = modelAnzeigeB.getInhaltMitHoechsterPrioritaet();
                    }
                    else {
                        wvzAktuellB = new WVZInhalt((ClientDavConnection) m_connection, SpezialWVZInhalte._pidDunkel);
                    }
                    if (wvzAktuellB == null) {
                        continue;
                    }
                    // Unbekannte Nachbaranzeigen gelten als dunkel und haben keinen Datensatz
                    AnzeigenDatensatz datensatzB = (modelAnzeigeB != null) ? modelAnzeigeB.getDatensatz(wvzAktuellB)
                            : null;
                    // The second check stops the rule from requesting content the display already
                    // shows. For example, if the requested content is X and the display already
                    // shows X, nothing is requested and m_aenderung stays unchanged.
                    if (wvzAktuellB
                            .isVergleichErfuellt(regel.getAnzeigenInhaltVorgaengerNachfolger())
                            && !wvzAktuell.isInhaltlichGleich(regel.getAngeforderterAnzeigenInhalt())) {
                        Tools.anfordereInhalt(m_anzeigen, anzeigeObj, regel.getAngeforderterAnzeigenInhalt(),
                                regel.getSchaltgrundRegel());
                        Tools.setBezeichnungRegelklasse(m_anzeigen, anzeigeObj, getBezeichnungRegelklasse());
                        // The same dataset can be added more than once when several neighbours or
                        // rules match, and datensatzB is null for an unknown neighbour.
                        m_zusammengefassteDatensaetze.add(datensatzA);
                        m_zusammengefassteDatensaetze.add(datensatzB);
                        m_aenderung = true;
                    }
                }
            }
        }
        // Alle Anzeigen die nun mit einer anderen Anzeigen zusammengefasst wurden, werden entfernt
        for (AnzeigenDatensatz datensatz : m_zusammengefassteDatensaetze) {
            // Skips the null datasets of unknown neighbours.
            if (datensatz != null) {
                datensatz.setStatus(AnzeigenDatensatz.Status.ENTFERNT);
            }
        }
    }

    /**
     * Setting the parameters here skips the lazy creation from connection and plant.
     */
    public void setParameterZusammenfassen(ParaZusammenfassen m_para) {
        this.m_para = m_para;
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

    /**
     * Call parameters are accepted but not used by this rule.
     */
    public void setzeAufrufparameter(String[] aufrufParameter) {
    }

    /**
     * Reports whether the last run requested content at any display.
     */
    public boolean isAenderung() {
        return m_aenderung;
    }

    /**
     * Priorities are not used; requests are made through Tools.anfordereInhalt without one.
     */
    public void setParaPriorisierung(ParaPriorisierung priorisierung) {

    }

    /**
     * Needed before a run, because the cross-direction neighbours of every display are looked up
     * through it.
     */
    public void setParaVorgaengerNachfolger(ParameterVorgaengerNachfolger paraVorgaengerNachfolger) {
        this.m_paraVorgaengerNachfolger = paraVorgaengerNachfolger;
    }

    /**
     * This rule produces no operating message.
     */
    public String getBetriebsmeldung() {
        return null;
    }

    /**
     * The results of the previous interval are not considered.
     */
    public void setErgebnisVorintervall(List<Anzeigen> ergebnisse) {
    }

    /**
     * This name is attached to every display whose content the rule changes.
     */
    public String getBezeichnungRegelklasse() {
        return "Zusammenfassen";
    }

    /**
     * Dependency parameters are ignored by this rule.
     */
    public void setParaAbhaengigkeiten(ParaAbhaengigkeiten abhaengigkeiten) {
    }

}
