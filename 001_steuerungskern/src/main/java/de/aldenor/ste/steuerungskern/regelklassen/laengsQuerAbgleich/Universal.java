package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anforderung;
import de.aldenor.ste.steuerungskern.daten.AnzeigeEigenschaftIst;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.FahrstreifenLage;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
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
import java.util.Vector;

public class Universal implements IRegelklassen {

    /**
     * Never assigned in this class, so the console output below stays off.
     */
    private boolean _debugEigenschaften = false;
    private ParaUniversal m_para;
    private List<Anzeigen> m_anzeigen;
    private String m_anlage;
    private ClientDavInterface m_connection;
    private boolean m_aenderung;
    private ParaPriorisierung m_paraPriorisierung;
    private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;
    /**
     * Starts empty so that property 2 can run before setErgebnisVorintervall is called.
     */
    private List<Anzeigen> m_ergebnisVorintervall = new ArrayList<Anzeigen>();

    /**
     * Regeln gemäß Pflichtenheft durchführen
     */
    public void fuehreRegelnDurch() {

        // Zurücksetzen Aenderungskennung (wird gesetzt, wenn irgendein Inhalt
        // angefordert wird)
        m_aenderung = false;

        // Parameter einlesen
        if (m_para == null) {
            // Parameter-Objekt Universal konnte noch nicht besorgt werden ?
            if ((m_connection != null) && (m_anlage != null)) {
                // Created on the first run that has both connection and plant set, unless
                // setParameterUniversal supplied one earlier. The cast needs a
                // ClientDavConnection; any other ClientDavInterface makes it throw
                // ClassCastException.
                m_para = new ParaUniversal((ClientDavConnection) m_connection, m_anlage);
            }
        }

        // Parameter-Objekt immer noch nicht vorhanden ?
        if (m_para == null) {
            // nun geht es einfach nicht mehr weiter
            return;
        }

        // Parameter einlesen
        Vector<ParaUniversal.RegelUniversal> pUniversal = m_para.getParameterAnlage().getRegeln();

        // Art der Vorgänger/Nachfolger: immer direkt
        VorgaengerNachfolgerArt vorgaengerNachfolgerArt = VorgaengerNachfolgerArt.DIREKT;

        // Liste aller Anforderungen
        List<Anforderung> alleAnforderungen = new ArrayList<Anforderung>();

        // für jede zu überprüfende Regel
        for (ParaUniversal.RegelUniversal regel : pUniversal) {

            // Richtungen rauslesen
            Richtung.ArbeitsRichtungQL arbeitsRichtungQL = regel.getRichtungQL();
            Richtung.ArbeitsRichtungVN arbeitsRichtungVN = regel.getRichtungVN();

            // keine Eigenschaften -> Regel ignorieren
            int anzahlEigenschaften = regel.getEigenschaften().size();
            // Skipping a rule without properties also keeps the property checks from calling
            // get(0) on an empty list.
            if (anzahlEigenschaften == 0) {
                continue;
            }

            // für alle Anzeigen prüfen ob sie der Regel genügen
            for (Anzeigen cAnzeige : m_anzeigen) {

                // alle Objekte (die o.g. Menge), die geprüft werden müssen
                Vector<SystemObject> zuPruefendeAnzeigen = new Vector<SystemObject>();

                // Objekt anhängen, das erfragte wird anhand dieses Objektes
                // geprüft
                SystemObject anzeigeGeprueft = cAnzeige.getAnzeige();
                // The checked display is position 0, so the first property and the first requested
                // content of the rule refer to it.
                zuPruefendeAnzeigen.add(anzeigeGeprueft);

                // zusätzliche Objekte rausbekommen -> Beachtet auch soviele wie
                // nötig
                // um die Anzahl der Regeln zu erreichen
                zuPruefendeAnzeigen.addAll(bestimmeZuPruefendeAnzeigen(anzeigeGeprueft, arbeitsRichtungQL,
                        arbeitsRichtungVN, vorgaengerNachfolgerArt, anzahlEigenschaften - 1));

                // nicht genug prüfbare Objekte gefunden -> nächstes
                // Prüfobjekt versuchen
                if (zuPruefendeAnzeigen.size() != anzahlEigenschaften) {
                    // The chain is shorter than the rule whenever a neighbour is missing, and such
                    // a display cannot be checked. For example, a rule with 3 properties asks for
                    // 2 further displays; if only one exists, the list holds 2 entries and this
                    // display is skipped.
                    continue;
                }

                if (_debugEigenschaften) {
                    System.out.println("Universal.fuehreRegelnDurch() Prüfe " + anzeigeGeprueft.getName());
                    for (SystemObject name : zuPruefendeAnzeigen) {
                        System.out.println("-" + name.getName());
                    }
                }

                // Liste der Eigenschaften der Regel
                Vector<UniversalEigenschaften> pEigenschaften = regel.getEigenschaften();

                // Once one property fails, the remaining checks are not evaluated for this
                // display.
                boolean regelnErfuellt = true;

                // Regeln prüfen !!
                if (regelnErfuellt && !isEigenschaft1Erfuellt(zuPruefendeAnzeigen, pEigenschaften)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 1 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt && !isEigenschaft2Erfuellt(zuPruefendeAnzeigen, pEigenschaften)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 2 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft3Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 3 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft4Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 4 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft5Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 5 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft6Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 6 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft7Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 7 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft8Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 8 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft9Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 9 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft10Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 10 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                if (regelnErfuellt
                        && !isEigenschaft11Erfuellt(zuPruefendeAnzeigen, pEigenschaften, arbeitsRichtungQL)) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel 11 nicht erfüllt !");
                    }
                    regelnErfuellt = false;
                }

                // nicht alle Regeln erfüllt
                if (!regelnErfuellt) {
                    if (_debugEigenschaften) {
                        System.out.println("Regel für " + anzeigeGeprueft.getName() + " nicht erfüllt !");
                    }
                    continue;
                }

                if (_debugEigenschaften) {
                    System.out.println("Regel für " + anzeigeGeprueft.getName() + " erfüllt !");
                }

                // wird ein kompletter Wechsel zum alternativem Inhalt
                // beantragt ?
                boolean anzAlternativ = false;
                // A non-null alternative content switches the rule into the alternative branch.
                // The rule's per-display requested contents are then not used at all.
                if (regel.getAlternativerAnzeigenInhalt().getAnzeigenInhalt() != null) {
                    anzAlternativ = true;
                }

                // In the normal branch, contents are matched by position to the chain, and when
                // their count differs from the number of displays nothing is requested. Entries
                // marked beibehalten produce no request. For example, chain [A, B, C] with
                // contents [X, beibehalten, Y] requests X on A and Y on C.
                if (!anzAlternativ) {

                    if (_debugEigenschaften) {
                        System.out.println("Schalte normal");
                    }

                    // Anzeigeninhalte (Regel !) rausbekommen
                    Vector<WVZInhalt> anzeigenInhalte = regel.getAngeforderteInhalte();

                    // gleiche Anzahl von Inhalten wie Anzeigen ?
                    if (anzeigenInhalte.size() == zuPruefendeAnzeigen.size()) {

                        // für jede Anzeige
                        for (int indexAnz = 0; indexAnz < zuPruefendeAnzeigen.size(); indexAnz++) {

                            // Inhalt NICHT beibehalten ?
                            if (!anzeigenInhalte.get(indexAnz).isBeibehalten()) {

                                // ...dann Anforderung generieren
                                alleAnforderungen.add(new Anforderung(zuPruefendeAnzeigen.get(indexAnz),
                                        anzeigenInhalte.get(indexAnz), regel.getSchaltgrundRegel(), false));
                            }
                        }
                    }
                } else {

                    if (_debugEigenschaften) {
                        System.out.println("Schalte Alternative");
                    }

                    // den alternativen Inhalt an alle Anzeigen der selben
                    // Anzeigenquerschnitte anfordern

                    // Querschnitte besorgen
                    List<GlobalAnzeigeQuerschnitt> anzeigenquerschnitteMinusGenannte = new ArrayList<GlobalAnzeigeQuerschnitt>();

                    // Every display of the chain contributes its cross-section once. All displays of
                    // the alternative type in those cross-sections get the request, not only the
                    // chain's own displays.
                    for (SystemObject cZuPruefende : zuPruefendeAnzeigen) {
                        Anzeigen cAnz = Tools.bestimmeAnzeige(m_anzeigen, cZuPruefende);
                        GlobalAnzeigeQuerschnitt cQuer = cAnz.getAnzeigeQuerschnittGlobal();
                        if (!anzeigenquerschnitteMinusGenannte.contains(cQuer)) {
                            anzeigenquerschnitteMinusGenannte.add(cQuer);
                        }
                    }

                    // alle Anzeigen des alternativen Typs in diesen Querschnitten anfordern
                    for (GlobalAnzeigeQuerschnitt cQuer : anzeigenquerschnitteMinusGenannte) {
                        for (GlobalAnzeige cGA : cQuer.getAnzeigen()) {
                            // The display type is compared by reference.
                            if (cGA.getWZGTyp() == regel.getAlternativerAnzeigenTyp()) {
                                // Only these alternative requests carry true for the priority
                                // flag, so only they can be refused by the priority check in
                                // schalteAnzeige. Normal requests are written whenever their
                                // content differs.
                                alleAnforderungen.add(new Anforderung(cGA.getSystemObjekt(), regel
                                        .getAlternativerAnzeigenInhalt(), regel.getSchaltgrundRegel(), true));
                            }
                        }
                    }
                }
            }
        }
        // alle Anforderungen schreiben
        for (Anforderung cAnforderung : alleAnforderungen) {
            // Requests are only collected during the checks and written here, after every rule and
            // display has been evaluated. So nothing schalteAnzeige changes in this pass can feed
            // back into the checks of the same pass.
            schalteAnzeige(cAnforderung.getAnzeige(), cAnforderung.getWvzInhalt(), cAnforderung.getSchaltGrund(),
                    cAnforderung.isBeruecksichtigePrio());
        }
    }

    /**
     * Bestimmt alle weiteren Anzeigen, also außer der Anzeige, deren Parameter
     * gebraucht wird. Fall es weniger Anzeigen gibt als benötigt, wird die
     * maximal mögliche Anzahl zurückgeliefert.
     */
    private Vector<SystemObject> bestimmeZuPruefendeAnzeigen(SystemObject anzeigeGeprueft, Richtung.ArbeitsRichtungQL pQuerLaengs,
                                                             Richtung.ArbeitsRichtungVN pVorgaenger, VorgaengerNachfolgerArt pArt, int pAnzahlBenoetigteAnzeigen) {
        Vector<SystemObject> rAnzeigen = new Vector<SystemObject>();

        SystemObject currentAnzeigen = anzeigeGeprueft;

        // Querrichtung ?
        if (pQuerLaengs == Richtung.ArbeitsRichtungQL.QUERRICHTUNG) {

            // Walks a chain: each step starts from the display found in the step before. The
            // returned order therefore matches the rule's property order, with the checked display
            // itself at position 0 in the caller. For example, starting at A with two displays
            // needed, the result is [neighbour of A, neighbour of that neighbour].
            for (int index = 0; index < pAnzahlBenoetigteAnzeigen; index++) {
                SystemObject cNaechsteAnzeige = null;

                // Vorgänger oder Nachfolger prüfen ?
                if (pVorgaenger == Richtung.ArbeitsRichtungVN.VORGAENGER) {
                    cNaechsteAnzeige = m_paraVorgaengerNachfolger.getVorgaengerInQuerRichtung(currentAnzeigen,
                            pArt);
                } else {
                    // With several successors, only the first returned one continues the chain. A
                    // null or empty array ends the chain like a missing predecessor.
                    SystemObject[] CNachfolger = m_paraVorgaengerNachfolger.getNachfolgerInQuerRichtung(currentAnzeigen, pArt);
                    if ((CNachfolger != null) && (CNachfolger.length > 0)) {
                        cNaechsteAnzeige = CNachfolger[0];
                    }
                }

                // nichts gefunden ? Ergebnis zurückliefern
                if (cNaechsteAnzeige == null) {
                    // Returns the partial chain. The result never holds more than
                    // pAnzahlBenoetigteAnzeigen entries, and for 0 the loop does not run and the
                    // result is empty.
                    return rAnzeigen;
                }

                // ansonsten Objekt an Liste anhängen und als nächstes
                // bearbeiten
                rAnzeigen.add(cNaechsteAnzeige);
                currentAnzeigen = cNaechsteAnzeige;
            }
        } else {

            // Längsrichtung

            // Vorgänger oder Nachfolger prüfen ?
            for (int index = 0; index < pAnzahlBenoetigteAnzeigen; index++) {
                SystemObject cNaechsteAnzeige = null;

                if (pVorgaenger == Richtung.ArbeitsRichtungVN.VORGAENGER) {
                    cNaechsteAnzeige = m_paraVorgaengerNachfolger.getVorgaengerInLaengsRichtung(currentAnzeigen,
                            pArt);
                } else {
                    SystemObject[] CNachfolger = m_paraVorgaengerNachfolger.getNachfolgerInLaengsRichtung(currentAnzeigen, pArt);
                    if ((CNachfolger != null) && (CNachfolger.length > 0)) {
                        cNaechsteAnzeige = CNachfolger[0];
                    }
                }

                // nichts gefunden ? Ergebnis zurückliefern
                if (cNaechsteAnzeige == null) {
                    return rAnzeigen;
                }

                // ansonsten Objekt an Liste anhängen und als nächstes
                // bearbeiten
                rAnzeigen.add(cNaechsteAnzeige);
                currentAnzeigen = cNaechsteAnzeige;
            }
        }
        return rAnzeigen;
    }

    /**
     * Schaltet die Inhalte für eine globale Anzeige. Es wird nur eine
     * Anforderungen verschickt, wenn die Anzeige stimmt. Ansonsten keine
     * Anforderung.
     * <p/>
     * Es muß garantiert sein, dass beim Anfordern kein Pragmatik-Fehler bei der
     * übergebenen Anzeige entsteht.
     */
    private void _schalteAnzeige(SystemObject pAnzeige, WVZInhalt pInhalt, Aspect pSchaltGrund) {

        // angeforderten Inhalt bestimmen
        Anzeigen anzeigen = Tools.bestimmeAnzeige(m_anzeigen, pAnzeige);

        WVZInhalt aktuellerInhalt = null;

        if (anzeigen != null) {
            aktuellerInhalt = anzeigen.getInhaltMitHoechsterPrioritaet();
        }

        // ist angeforderter Inhalt gleich mit aktuellem Inhalt ?
        boolean istGleich = false;
        if (aktuellerInhalt != null) {
            istGleich = aktuellerInhalt.isInhaltlichGleich(pInhalt);
        }

        // Inhalte identisch ? Dann ignorieren wir den Inhaltwechsel der
        // Anzeige
        if (!istGleich) {

            Tools.anfordereInhalt(m_anzeigen, pAnzeige, pInhalt, pSchaltGrund);

            Tools.setBezeichnungRegelklasse(m_anzeigen, pAnzeige, getBezeichnungRegelklasse());
            m_aenderung = true;

            // angeforderter Inhalt != null aber aktueller Inhalt schon
            // (=zugelassen) -> löschen
            if (aktuellerInhalt != null) {
                anzeigen.loescheAnforderung(aktuellerInhalt);

            }
        }
    }

    /**
     * Schaltet die Inhalte für eine globale Anzeige. Es wird nur eine
     * Anforderungen verschickt, wenn die Anzeige stimmt. Ansonsten keine
     * Anforderung.
     * <p/>
     * Es muß garantiert sein, dass beim Anfordern kein Pragmatik-Fehler bei der
     * übergebenen Anzeige entsteht.
     */
    private void schalteAnzeige(SystemObject pAnzeige, WVZInhalt pInhalt, Aspect pSchaltGrund,
                                boolean pBeruecksichtigePrio) {

        // angeforderten Inhalt bestimmen
        Anzeigen anzeigen = Tools.bestimmeAnzeige(m_anzeigen, pAnzeige);

        WVZInhalt aktuellerInhalt = null;

        if (anzeigen != null) {
            aktuellerInhalt = anzeigen.getInhaltMitHoechsterPrioritaet();
        }

        // ist angeforderter Inhalt gleich mit aktuellem Inhalt ?
        boolean istGleich = false;
        if (aktuellerInhalt != null) {
            istGleich = aktuellerInhalt.isInhaltlichGleich(pInhalt);
        }

        // Inhalte identisch ? Dann ignorieren wir den Inhaltwechsel der
        // Anzeige
        if (!istGleich) {

            // Equal content leaves m_aenderung unchanged, so runs with unchanged conditions report
            // no change.
            boolean schaltenErlaubt = true;

            // Prios prüfen ? Wenn Kennzeichen gesetzt und eine Anforderung
            // auf der Anzeige
            if (pBeruecksichtigePrio && (aktuellerInhalt != null)) {
                // Priority is only consulted when requested and the display already has a content.
                // Without m_paraPriorisierung, switching is always allowed.
                int aktuellePrio = 0;

                // Priosystem vorgegeben ? Sonst wird IMMER geschaltet
                int prioritaetAnzeige = anzeigen.getPrioritaet();
                if (m_paraPriorisierung != null) {

                    // Querschnitt der Anzeige bestimmen
                    GlobalAnzeigeQuerschnitt endanzeigequerschnitt = anzeigen.getAnzeigeQuerschnittGlobal();

                    // Pragmatik sichern und aktuelle Prio ermitteln
                    aktuellePrio = m_paraPriorisierung.getPrio(pAnzeige, endanzeigequerschnitt, pInhalt, pSchaltGrund);

                    // bei einer neuen Priorität unter der aktuellen Prio
                    // werden KEINE Schaltbefehle erzeugt
                    if (prioritaetAnzeige > aktuellePrio) {
                        // Switching is refused only when the display's current priority value is
                        // greater than the value getPrio computes for the new request. With equal
                        // values the request still goes through. For example, current 4 and new 2
                        // gives no request, while current 2 and new 4 switches.
                        schaltenErlaubt = false;
                    }

                }
            }

            if (schaltenErlaubt) {

                Tools.anfordereInhalt(m_anzeigen, pAnzeige, pInhalt, pSchaltGrund);

                Tools.setBezeichnungRegelklasse(m_anzeigen, pAnzeige, getBezeichnungRegelklasse());
                m_aenderung = true;

                // angeforderter Inhalt != null aber aktueller Inhalt schon
                // (=zugelassen) -> löschen
                if (aktuellerInhalt != null) {
                    // The previously top content is handed to loescheAnforderung only after the
                    // new request and the rule-class name have been set, and only on a display
                    // that already had content.
                    anzeigen.loescheAnforderung(aktuellerInhalt);

                }
            }
        }
    }

    private boolean isEigenschaft1Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften) {
        // Paramter Eigenschaft Nr 1 bestimmem
        UniversalEigenschaft1 eigenschaft1 = pEigenschaften.get(0).getEigenschaftAnzeigenInhalt();

        // alwayszTrue !
        ParaUniversal.JaNeinBeliebig jaNeinBeliebig = eigenschaft1.getVergleich();
        // The JA/NEIN/BELIEBIG mode of the first property entry decides for all displays. Only the
        // contents of the other entries are read here, not their modes.
        if (jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.BELIEBIG) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            SystemObject cAnzeige = zuPruefendeAnzeigen.get(i);
            UniversalEigenschaft1 cEigenschaft1 = pEigenschaften.get(i).getEigenschaftAnzeigenInhalt();

            // bei ungleich Beliebig Bedingungen prüfen
            if (!cEigenschaft1.getAnzeigenInhalt().isBeliebig()) {

                // Reads the currently requested content from m_anzeigen, whereas property 2 reads
                // the previous interval's result.
                WVZInhalt cWvzInhalt = Tools.bestimmeAngefordertenInhalt(m_anzeigen, cAnzeige);

                // WVZ Inhalt gefunden ?
                // ACHTUNG: Das ist richtig ! bei findet kein Inhalt statt wird
                // aber TRUE geliefert -> also rein normale Logik und nicht
                // doppelt genäht sein ;-) (Situation : a=beliebig & b!
                // beliebig)
                if (cWvzInhalt != null) {

                    // beide Inhalte (Parameter & angefordert) vergleichen
                    if (!cWvzInhalt.isVergleichErfuellt(cEigenschaft1.getAnzeigenInhalt())) {
                        // A single mismatch makes the combined result false, and with NEIN the
                        // final inversion turns that into true. So NEIN means that not every
                        // checked display matches. With NEIN and only beliebig contents, the
                        // result is false.
                        rErgebnis = false;
                    }
                }
            }
        }

        // mögliches "nicht" beachten
        return jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA ? rErgebnis : !rErgebnis;
    }

    /**
     * As in property 1, the mode of the first entry applies to all displays, and the other entries
     * only supply their contents.
     */
    private boolean isEigenschaft2Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften) {
        // Paramter Eigenschaft Nr 2 bestimmem
        UniversalEigenschaft2 eigenschaft2 = pEigenschaften.get(0).getEigenschaftAnzeigenInhaltVorIntervall();

        // alwayszTrue !
        ParaUniversal.JaNeinBeliebig jaNeinBeliebig = eigenschaft2.getVergleich();
        if (jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.BELIEBIG) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            SystemObject cAnzeige = zuPruefendeAnzeigen.get(i);
            WVZInhalt eigenschaft2Inhalt = pEigenschaften.get(i).getEigenschaftAnzeigenInhaltVorIntervall()
                    .getAnzeigenInhalt();

            // bei ungleich Beliebig Bedingungen prüfen
            if (!eigenschaft2Inhalt.isBeliebig()) {

                // Unlike property 1, a display without a content in the previous interval's result
                // makes the property fail at once. This false is returned before the JA/NEIN
                // inversion at the end, so NEIN cannot turn it into true.
                WVZInhalt cWvzInhalt = Tools.bestimmeAngefordertenInhalt(m_ergebnisVorintervall, cAnzeige);

                // WVZ Inhalt nicht gefunden ?
                if (cWvzInhalt == null) {
                    return false;
                }

                // WVZ Inhalt gefunden ?
                if (cWvzInhalt != null) {

                    if (!cWvzInhalt.isVergleichErfuellt(eigenschaft2Inhalt)) {
                        rErgebnis = false;
                    }
                }
            } else {
                // kein Check bei Beliebig -> weiterschalten
                continue;
            }

        }

        // mögliches "nicht" beachten
        return jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA ? rErgebnis : !rErgebnis;
    }

    private boolean isEigenschaft3Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {

        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        // Unlike properties 1 and 2, properties 3 to 11 take the mode from each display's own
        // entry. This pre-scan only returns early when every entry is BELIEBIG, which the loop
        // below would also yield.
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftVorgaenger().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            SystemObject cAnzeige = zuPruefendeAnzeigen.get(i);
            // get(i) stays in range because the caller only checks chains with exactly one display
            // per property.
            UniversalEigenschaft3 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftVorgaenger();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();
            if (jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                continue;
            }

            // Vorgänger-Liste besorgen
            Vector<SystemObject> vorgaengerNachfolgerListe = new Vector<SystemObject>();

            if (querOderLaengsRichtung == Richtung.ArbeitsRichtungQL.QUERRICHTUNG) {
                vorgaengerNachfolgerListe = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInQuerRichtung(cAnzeige,
                        Richtung.ArbeitsRichtungVN.VORGAENGER, null, cParameterEigenschaft.getArt());

            } else {
                vorgaengerNachfolgerListe = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInLaengsRichtung(cAnzeige,
                        Richtung.ArbeitsRichtungVN.VORGAENGER, null, cParameterEigenschaft.getArt());
            }

            // JA is met only when the display has no predecessor of the configured kind, and NEIN
            // only when it has at least one. Any failing display makes the whole property false.
            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA) && (vorgaengerNachfolgerListe.size() != 0)) {
                rErgebnis = false;
            }

            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN) && (vorgaengerNachfolgerListe.size() == 0)) {
                rErgebnis = false;
            }
        }
        return rErgebnis;
    }

    private boolean isEigenschaft4Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftNachfolger().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            SystemObject cAnzeige = zuPruefendeAnzeigen.get(i);
            UniversalEigenschaft4 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftNachfolger();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();
            if (jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                continue;
            }

            // Nachfolger-Liste besorgen
            Vector<SystemObject> vorgaengerNachfolgerListe = new Vector<SystemObject>();

            if (querOderLaengsRichtung == Richtung.ArbeitsRichtungQL.QUERRICHTUNG) {
                vorgaengerNachfolgerListe = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInQuerRichtung(cAnzeige,
                        Richtung.ArbeitsRichtungVN.NACHFOLGER, null, cParameterEigenschaft.getArt());

            } else {
                vorgaengerNachfolgerListe = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInLaengsRichtung(cAnzeige,
                        Richtung.ArbeitsRichtungVN.NACHFOLGER, null, cParameterEigenschaft.getArt());
            }

            // Same rule for successors: JA needs an empty list, NEIN a non-empty one.
            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA) && (vorgaengerNachfolgerListe.size() != 0)) {
                rErgebnis = false;
            }

            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN) && (vorgaengerNachfolgerListe.size() == 0)) {
                rErgebnis = false;
            }
        }
        return rErgebnis;
    }

    private boolean isEigenschaft5Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftWzgTyp().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            SystemObject cAnzeige = zuPruefendeAnzeigen.get(i);
            UniversalEigenschaft5 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftWzgTyp();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();
            if (jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                continue;
            }

            SystemObject geprueftWzgTyp = Konfiguration.getInstanz().getGlobalAnzeige(cAnzeige).getWZGTyp();

            // The signal type is compared by reference, so the configured type and the display's
            // type must be the same object.
            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA)
                    && (cParameterEigenschaft.getWzgTyp() != geprueftWzgTyp)) {
                rErgebnis = false;
            }

            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN)
                    && (cParameterEigenschaft.getWzgTyp() == geprueftWzgTyp)) {
                rErgebnis = false;
            }
        }
        return rErgebnis;
    }

    private boolean isEigenschaft6Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftAnzeige().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            SystemObject cAnzeige = zuPruefendeAnzeigen.get(i);
            UniversalEigenschaft6 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftAnzeige();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();
            if (jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                continue;
            }

            // A JA or NEIN entry without a configured display is ignored, which counts as met for
            // that position.
            if (cParameterEigenschaft.getAnzeige() == null) {
                continue;
            }

            // JA demands that the display at this position is the configured one, also compared by
            // reference.
            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA)
                    && (cParameterEigenschaft.getAnzeige() != cAnzeige)) {
                rErgebnis = false;
            }

            if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN)
                    && (cParameterEigenschaft.getAnzeige() == cAnzeige)) {
                rErgebnis = false;
            }
        }
        return rErgebnis;
    }

    private boolean isEigenschaft7Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftFahrstreifenTyp().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            UniversalEigenschaft7 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftFahrstreifenTyp();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();

            if (jaNeinBeliebig != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                List<FahrstreifenLage> fahrstreifenLagen = Tools
                        .bestimmeAnzeige(m_anzeigen, zuPruefendeAnzeigen.get(i)).getAnzeigeGlobal()
                        .getFahrstreifenLagen();

                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA)
                        && (!(fahrstreifenLagen.contains(cParameterEigenschaft.getFahrstreifenLage())))) {
                    rErgebnis = false;
                }

                // JA needs the configured lane position among the display's positions, and NEIN
                // needs its absence.
                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN)
                        && (fahrstreifenLagen.contains(cParameterEigenschaft.getFahrstreifenLage()))) {
                    rErgebnis = false;
                }
            } else {
                continue;
            }

        }
        return rErgebnis;
    }

    private boolean isEigenschaft8Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftFahrstreifen().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            UniversalEigenschaft8 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftFahrstreifen();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();

            if (jaNeinBeliebig != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                // A JA or NEIN entry without a configured lane is ignored in the same way.
                if (cParameterEigenschaft.getFahrstreifen() == null) {
                    continue;
                }

                List<SystemObject> fahrstreifen = Tools.bestimmeAnzeige(m_anzeigen, zuPruefendeAnzeigen.get(i))
                        .getAnzeigeGlobal().getFahrstreifen();

                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA)
                        && (!(fahrstreifen.contains(cParameterEigenschaft.getFahrstreifen())))) {
                    rErgebnis = false;
                }

                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN)
                        && (fahrstreifen.contains(cParameterEigenschaft.getFahrstreifen()))) {
                    rErgebnis = false;
                }
            } else {
                continue;
            }

        }
        return rErgebnis;
    }

    private boolean isEigenschaft9Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                           Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftAnzeigeAusgefallen().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            UniversalEigenschaft9 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftAnzeigeAusgefallen();

            // Paramter Eigenschaft Nr bestimmen
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();

            if (jaNeinBeliebig != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                AnzeigeEigenschaftIst zustand = Tools.bestimmeAnzeige(m_anzeigen, zuPruefendeAnzeigen.get(i))
                                                .getAnzeigeGlobal().getAktuellerZustand();

                // JA is met only when the display's current status is GESTOERT, and NEIN only when
                // it is not.
                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA)
                        && (zustand.getStatus() != AnzeigeEigenschaftIst.Status.GESTOERT)) {
                    rErgebnis = false;
                }

                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN)
                        && (zustand.getStatus() == AnzeigeEigenschaftIst.Status.GESTOERT)) {
                    rErgebnis = false;
                }
            } else {
                continue;
            }
        }
        return rErgebnis;
    }

    private boolean isEigenschaft10Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                            Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftInhaltAusgefallen().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            UniversalEigenschaft10 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftInhaltAusgefallen();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();
            if (jaNeinBeliebig != ParaUniversal.JaNeinBeliebig.BELIEBIG) {

                AnzeigeEigenschaftIst zustand = Tools.bestimmeAnzeige(m_anzeigen, zuPruefendeAnzeigen.get(i)).
                        getAnzeigeGlobal().getAktuellerZustand();

                // ausgefallen nur, wenn keiner der Inhalte darstellbar ist
                boolean besteht = true;
                // besteht stays true only when none of the configured contents can be shown. An
                // empty content list therefore leaves besteht true, so JA is met and NEIN fails.
                for (WVZInhalt inhalt : cParameterEigenschaft.getInhalte()) {
                    if (zustand.isInhaltDarstellbar(inhalt)) besteht = false;
                }

                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA) && !(besteht)) {
                    rErgebnis = false;
                }

                if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN) && (besteht)) {
                    rErgebnis = false;
                }
            } else {
                continue;
            }
        }
        return rErgebnis;
    }

    private boolean isEigenschaft11Erfuellt(Vector<SystemObject> zuPruefendeAnzeigen,
                                            Vector<UniversalEigenschaften> pEigenschaften, Richtung.ArbeitsRichtungQL querOderLaengsRichtung) {
        // wenn alle Parameter beliebig sind -> immer erfüllt
        boolean alleBeliebig = true;
        for (UniversalEigenschaften cParaEigenschaften : pEigenschaften) {
            if (cParaEigenschaften.getEigenschaftAnzahlFahrstreifen().getVergleich() != ParaUniversal.JaNeinBeliebig.BELIEBIG) {
                alleBeliebig = false;
            }
        }
        if (alleBeliebig) {
            return true;
        }

        // sonst in eine Schleife eintauchen die wahr ist wenn alle gecheckten
        // Anzeigen erfüllen müssen
        boolean rErgebnis = true;

        // Liste durchwandern
        for (int i = 0; i < zuPruefendeAnzeigen.size(); ++i) {

            // cAnzeige ist nempl. bei beliebig uninteressant !

            UniversalEigenschaft11 cParameterEigenschaft = pEigenschaften.get(i).getEigenschaftAnzahlFahrstreifen();

            // Paramter Eigenschaft Nr bestimmem
            ParaUniversal.JaNeinBeliebig jaNeinBeliebig = cParameterEigenschaft.getVergleich();

            if (jaNeinBeliebig != ParaUniversal.JaNeinBeliebig.BELIEBIG) {

                Anzeigen cAnzeige = Tools.bestimmeAnzeige(m_anzeigen, zuPruefendeAnzeigen.get(i));
                cAnzeige.getAnzeigeGlobal();
                GlobalAnzeigeQuerschnitt qs = cAnzeige.getAnzeigeQuerschnittGlobal();
                // Without a cross-section the lane count is not compared, and the display counts
                // as meeting the property.
                if (qs != null) {
                    int cAnzahl = qs.getAnzahlFahrspuren();
                    int akzeptiereAnzahl = cParameterEigenschaft.getAnzahlFahrstreifen();

                    // JA needs exactly the configured number of lanes in the cross-section, and
                    // NEIN needs any other number.
                    if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.JA)
                            && (cAnzahl != akzeptiereAnzahl)) {
                        rErgebnis = false;
                    }

                    if ((jaNeinBeliebig == ParaUniversal.JaNeinBeliebig.NEIN)
                            && (cAnzahl == akzeptiereAnzahl)) {
                        rErgebnis = false;
                    }
                }
            } else {
                continue;
            }

        }
        return rErgebnis;
    }

    public void setConnection(ClientDavInterface pConnection) {
        m_connection = pConnection;
    }

    public void setzeAnlage(String pAnlagenPid) {
        m_anlage = pAnlagenPid;
    }

    public void setzeAnzeigen(List<Anzeigen> pAnzeigen) {

        // keine Kopie gewünscht !
        m_anzeigen = pAnzeigen;
    }

    public void setzeAufrufparameter(String[] pParameter) {
        // Diese Regelklasse will keine Aufrufparameter...
    }

    /**
     * True only if the last fuehreRegelnDurch wrote at least one request. It is reset at the start
     * of every run, also when the parameters are missing.
     */
    public boolean isAenderung() {
        return m_aenderung;
    }

    public void setParameterUniversal(ParaUniversal pUniversal) {
        m_para = pUniversal;
    }

    public void setParaPriorisierung(ParaPriorisierung pParaPriorisierung) {
        m_paraPriorisierung = pParaPriorisierung;
    }

    public void setParaVorgaengerNachfolger(ParameterVorgaengerNachfolger pParaVorgaengerNachfolger) {
        m_paraVorgaengerNachfolger = pParaVorgaengerNachfolger;
    }

    public String getBetriebsmeldung() {
        return null;
    }

    public void setParaAbhaengigkeiten(ParaAbhaengigkeiten pParaAbhaengigkeiten) {
    }

    /**
     * The list is replaced, not merged. Until this is called, every property 2 check with a
     * content other than beliebig fails on the empty default.
     */
    public void setErgebnisVorintervall(List<Anzeigen> pMergeErgebnisseVorintervall) {
        m_ergebnisVorintervall = pMergeErgebnisseVorintervall;
    }

    public String getBezeichnungRegelklasse() {
        return "Universal";
    }
}
