package de.aldenor.ste.steuerungskern.regelklassen.ausfallBehandlung;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anforderung;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Klasse für Regelalgorithmus: Ausfall anderer Zeichen
 */

public class AusfallAnderesZeichen implements IRegelklassen {
    
    /**
     * Parameter für die Regel
     */
    private ParaAusfallAnderesZeichen m_para;
    
    /**
     * Liste der Anzeigen
     */
    private List<Anzeigen> m_anzeigen;
    
    /**
     * Anlage
     */
    private String m_anlage;

    /**
     * Verbindung
     */
    private ClientDavInterface m_connection;
    
    /**
     * Ergebnis der Regelklasse.  TRUE: Es wurden Änderungen vorgenommen
     */
    private boolean m_aenderung;
    
    /**
     * Paramter für die Priorisierung
     */
    private ParaPriorisierung m_paraPriorisierung;

    /**
     * Parameter für Vorgänger/Nachfolger-Version
     */
    private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;
    
    /*
     * (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#fuehreRegelnDurch()
     */
    public void fuehreRegelnDurch() {
        
        m_aenderung = false;
        // The parameters are built lazily once both the connection and the Anlage are set. The
        // cast fails with ClassCastException for any other ClientDavInterface implementation.
        if (m_para == null && m_connection != null && m_anlage != null) {
            m_para = new ParaAusfallAnderesZeichen((ClientDavConnection) m_connection, m_anlage);
        }
        
        // Without parameters the rule does nothing and isAenderung reports false.
        if (m_para == null){
            return;
        }
        
        // Liste vorbereiten
        List<Anforderung> anforderungen = new ArrayList<Anforderung>();
        // Alle Anzeigen durchlaufen
        for (Anzeigen anzeigenElement : m_anzeigen) {
            SystemObject anzeige = anzeigenElement.getAnzeige();            
            
            // WVZ mit höchster Priorität abfragen
            WVZInhalt wvzInhalt = anzeigenElement.getInhaltMitHoechsterPrioritaet();
            
            // Displays with no content are skipped.
            if (wvzInhalt==null) {
                continue;
            }
                
            // Alle Regeln dieser Anzeige durchlaufen
            for (ParaAusfallAnderesZeichen.RegelAusfallAnderesZeichen regel : m_para.getParameter(anzeige).getParameter()) {
                
                // Am WVZ ist der zu überwachende Inhalt zu finden
                if (wvzInhalt.isVergleichErfuellt(regel.getAnzeigenInhalt()) &&
                    !isZeichenDarstellbar(anzeige, wvzInhalt)){
                    // Inhalt entfernen
                    Tools.entferneInhalt(m_anzeigen, anzeige, wvzInhalt);
                    m_aenderung = true;
                    
                    // The content has already been removed at this point, whether or not a
                    // replacement is requested below.
                    boolean anfordern=true;
                    
                    if (regel.isPruefeAndereZeichen()) {
                        // Gibt es andere Anzeigen, mit dem Schaltzeichen, die das Darstellen dürfen? Wenn ja, muss nichts geschaltet werden!
                        List<SystemObject> andereAnzeigen = anzeigenElement.getAndereAnzeigen();
                        for (SystemObject andereAnzeige : andereAnzeigen) {
                            // Zunächst feststelllen ob Anzeige den geforderten WVZ-Inhalt überhaupt hat
                            if (wvzInhalt.isInhaltlichGleich(Tools.bestimmeAngefordertenInhalt(m_anzeigen,andereAnzeige))) {
                                if (isZeichenDarstellbar(andereAnzeige, wvzInhalt)) {
                                    anfordern=false;
                                }
                            }
                        }
                    }
                    
                    if (anfordern) {
                        
                        // Bei KEINE wird keine Anforderung erzeugt
                        if (regel.getAuswahlAnzeige() == SelektionAnzeige.KEINE) {
                        }
                        
                        // KEINE requests nothing on the failed display, but the additional and
                        // shift steps below still run.
                        if (regel.getAuswahlAnzeige() == SelektionAnzeige.AKTUELLE) {
                            anforderungen.add(new Anforderung(anzeige, regel.getAngeforderterAnzeigenInhalt(), regel.getSchaltgrundRegel()));
                        }
                
                        // Every display of the same display type is requested, which can include
                        // the failed display itself.
                        if (regel.getAuswahlAnzeige() == SelektionAnzeige.ALLE) {
                            List<SystemObject> alleAnzeigen = anzeigenElement.getAlleAnzeigen();
                            SystemObject anzeigeTyp = anzeigenElement.getAnzeigeTypVonAnzeige();                            
                            
                            // zugehörige Anzeigen durchlaufen
                            for (SystemObject anzeigeSchalten : alleAnzeigen) {
                                // 1. Prüfen ob Anzeigentyp übereinstimmt
                                if (Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeigeSchalten).equals(anzeigeTyp)) {
                                    // Anforderung zusammenstellen
                                    anforderungen.add(new Anforderung(anzeigeSchalten, regel.getAngeforderterAnzeigenInhalt(), regel.getSchaltgrundRegel()));
                                }
                            }
    
                        }
                     
                        
                        // Additional displays and shifts are handled only when an additional
                        // display type is configured. This is independent of the selection above.
                        if (regel.getAnzeigeTypZusaetzlich()!=null) {
                            List<SystemObject> kandidatenZusaetzlich=new ArrayList<SystemObject>();
                            List<Anforderung> anfordnungenZusaetzlich;
                            
                            if (regel.getAuswahlAnzeigeQuerschnitt()==SelektionAnzeigeQuerschnitt.AKTUELL) {
                                kandidatenZusaetzlich.addAll(anzeigenElement.getAndereAnzeigen());
                            }
                            
                            // For LAENGSRICHTUNG the candidates are the predecessors or successors
                            // one step away in the rule direction.
                            if (regel.getAuswahlAnzeigeQuerschnitt()==SelektionAnzeigeQuerschnitt.LAENGSRICHTUNG) {
                                // Kandidaten ermitteln
                                kandidatenZusaetzlich = m_paraVorgaengerNachfolger.getAlleAnzeigenVorgaengerNachfolger(anzeigenElement.getAnzeige(), regel.getRichtung(), 1, null);
                            }
                            
                            
                            // Was muss geschaltet werden => Liste an Anzeigen/Zeichen
                            anfordnungenZusaetzlich = schalteZusaetzlicheAnzeigen(kandidatenZusaetzlich, regel);
                            
                            // Nur wenn keine zusätzlichen Anzeigen angefordert werden, wird eine Verschiebung in Längsrichtung geschaltet
                            boolean verschiebungSchalten=anfordnungenZusaetzlich.size()==0;
                            // A shift is requested only when no additional display was requested.
                            // This includes the case where the priority check rejected every
                            // candidate.
                            anforderungen.addAll(anfordnungenZusaetzlich);
                            
                           
                            if (verschiebungSchalten) {
                                // Anzeigen für Verschiebung bestimmen
                                // 1. Vorgaenger/Nachfolger in entsprechender Richtung bestimmen
                                List<SystemObject> vorgaenger = m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInLaengsRichtung(anzeige, regel.getRichtung(), regel.getEbene(), regel.getAnzeigeTypVerschiebung(), VorgaengerNachfolgerArt.GLEICHERTYP);
                                
                                // Zeichen schalten
                                anforderungen.addAll(schalteVerschiebung(vorgaenger, regel));
                            }
                            
                        }
                    }
                }
            }
        }
        
        // Eine Änderung ist ein entfernter Inhalt oder eine gesammelte Anforderung
        m_aenderung=m_aenderung || anforderungen.size()>0;
        
        for (Anforderung a:anforderungen) {
            // Requests are applied only after all displays are checked. Checks in the loop
            // therefore see the requested contents from before this pass.
            Tools.anfordereInhalt(m_anzeigen, a.getAnzeige(), a.getWvzInhalt(), a.getPrio(), a.getSchaltGrund(), AnzeigenDatensatz.Status.BEARBEITEN).setAbsenderAlgorithmus(getBezeichnungRegelklasse());
        }
        
    }
    
    /**
     * Bestimme die zusätzlichen Anzeigen, die geschaltet werden sollen.
     * @param kandidaten
     * @param regel
     */
    private List<Anforderung> schalteZusaetzlicheAnzeigen(List<SystemObject> kandidaten, ParaAusfallAnderesZeichen.RegelAusfallAnderesZeichen regel) {
        List<Anforderung> ret=new ArrayList<Anforderung>();
        
        // Zu findener Anzeigentyp
        SystemObject anzeigeTyp=regel.getAnzeigeTypZusaetzlich();
        
        // Inhalt der geschaltet werden soll
        WVZInhalt inhaltZusaetzlich=null;
        
        // Liste aller Inhalte, die zusätzlich geschaltet werden können
        Vector<WVZInhalt> zusaetzlichAnzeigenInhalte=regel.getAngeforderterAnzeigenInhaltZusaetzlich();
 
        // Alle passenden Kandidaten bestimmen
        List<SystemObject> gueltigeKandidaten=new ArrayList<SystemObject>();
        // Candidates whose display type differs from the configured additional type are dropped.
        for (SystemObject kandidat: kandidaten) {
            
            // Kandidat passt nicht rein, bzw. Anzeigentyp stimmt nicht überein
            if (!Konfiguration.getInstanz().getWZGTypVonAnzeige(kandidat).equals(anzeigeTyp)) {
                continue;
            }
            gueltigeKandidaten.add(kandidat);
        }
        
        // Jeder Kandidat muss das Zeichen, das geschaltet werden soll, darstellen können
        for (WVZInhalt inhalt:zusaetzlichAnzeigenInhalte) {
            
            // Prüfen für jede(n) Anzeige/Schaltung ob darstellbar
            boolean darstellbar=true;
            // With no valid candidates every content counts as displayable. The first content is
            // then chosen, but no request results.
            for (SystemObject kandidat:gueltigeKandidaten) 
                    if (!isZeichenDarstellbar(kandidat, inhalt)) 
                        darstellbar=false;

            // The first content in list order that every valid candidate can show wins. Example:
            // contents [A, B]; if X shows A and B but Y only B, then B is chosen.
            if (darstellbar) {
                inhaltZusaetzlich=inhalt;
                break;
            }
        }
                
        // Wenn ein passendes Zeichen gefunden wurde, kann dieses gesendet werden
        if (inhaltZusaetzlich != null) {
            for (SystemObject kandidat: gueltigeKandidaten) {
                
                // Prüfen ob Priorität hoch genug ist
                if (isPrioHoeherAlsAkuellePrio(m_anzeigen, kandidat, inhaltZusaetzlich, regel.getSchaltgrundRegel())) {
                    
                    ret.add(new Anforderung(kandidat, inhaltZusaetzlich, regel.getSchaltgrundRegel()));
                }
            }
       
        }
        
    
        return ret;
    }

    /**
     * Bestimme Anzeigen für die Verschiebung
     * @param anzeigenVerschiebung
     * @param regel
     */
    private List<Anforderung> schalteVerschiebung(List<SystemObject> anzeigenVerschiebung, ParaAusfallAnderesZeichen.RegelAusfallAnderesZeichen regel) {
        List<Anforderung> ret=new ArrayList<Anforderung>();
        
        // Liste aller Inhalte, die für die Verschiebung geschaltet werden können
        Vector<WVZInhalt> zusaetzlichAnzeigenInhalte=regel.getAngeforderterAnzeigenInhaltVerschiebung();
        
        // Durchlaufen aller zu schaltenden Anzeigen
        for (SystemObject anzahlEintrag:anzeigenVerschiebung) {
            
            // Durchlaufen alle WVZ-Inhalte, der erste passende wird angefordert
            loop: for (WVZInhalt inhalt:zusaetzlichAnzeigenInhalte) {
            
                // Zeichen darstellbar an dieser Anzeige
                if (isZeichenDarstellbar(anzahlEintrag, inhalt)) {
                    // If a content is displayable but its priority is too low, the next content is
                    // tried for the same display. At most one content is requested per display.
                    if (isPrioHoeherAlsAkuellePrio(m_anzeigen, anzahlEintrag, inhalt, regel.getSchaltgrundRegel())) {
                        ret.add(new Anforderung(anzahlEintrag,inhalt,regel.getSchaltgrundRegel()));
                        break loop;
                    }
                }
            }
        }
    
        return ret;
        
    }

    /**
     * Prüfe ob priorität höher ist
     * @param anzeigen
     * @param anzeige
     * @param inhalt
     * @param schaltgrund 
     */
    private boolean isPrioHoeherAlsAkuellePrio(List<Anzeigen> anzeigen, SystemObject anzeige, WVZInhalt inhalt, Aspect schaltgrund) {
        // The display is assumed to be present in the list.
        Anzeigen anzeigenEintrag = Tools.bestimmeAnzeige(anzeigen, anzeige);
        int prioAktuell=anzeigenEintrag.getPrioritaet();
        int prioRegel=-1;
        
        
        if(m_paraPriorisierung!=null)
            prioRegel=m_paraPriorisierung.getPrio(anzeige, anzeigenEintrag.getAnzeigeQuerschnitt(), inhalt, schaltgrund);
        
        
        // -1 means no priority is configured, so nothing is requested. Without Priorisierung
        // parameters this is always false. The rule priority must be strictly higher, e.g. current
        // 5: rule 5 gives false, rule 6 gives true.
        if (prioRegel!=-1)
            return prioRegel>prioAktuell;
        return false;
    }

    /**
     * Frage ab, ob der Inhalt, unabhängig von der Priorität, dargestellt werden kann
     * Frage pro Anzeige/Inhalt muss beantwortet werden
     * @param anzeige
     * @param inhaltAnfordern
     */
    private boolean isZeichenDarstellbar(SystemObject anzeige, WVZInhalt inhaltAnfordern) {
        // Ohne Zustandsdaten gilt der Inhalt als darstellbar
        boolean darstellbarkeit = true;
       
        // Durchlaufe alle Anzeigen
        for (Anzeigen anzeigenElem : m_anzeigen) {
            // A display without state data counts as able to show anything. If several entries
            // match, the last one decides.
            if (anzeigenElem.getAnzeige().equals(anzeige) && anzeigenElem.getAktuellerZustand()!=null) {

                // Inhalte unabhängig von einer aktuellen Anforderung prüfen
                darstellbarkeit=anzeigenElem.getAktuellerZustand().isInhaltDarstellbar(inhaltAnfordern);
            }
        }
        
        return darstellbarkeit;
    }

    /*
     * (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#setConnection(de.aldenor.dav.daf.main.ClientDavInterface)
     */
    public void setConnection(ClientDavInterface connection) {
        m_connection = connection;        
    }

    /*
     * (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#setzeAnlage(java.lang.String)
     */
    public void setzeAnlage(String anlage) {
        m_anlage = anlage;  
    }

    /*
     * (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#setzeAnzeigen(java.util.List)
     */
    public void setzeAnzeigen(List<Anzeigen> liste) {
        m_anzeigen = liste;
    }

    /* (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#setzeAufrufparameter(java.lang.String[])
     */
    public void setzeAufrufparameter(String[] aufrufparameter) {
        // Diese Regelklasse benötigt keine Aufrufparameter.
    }

    /* 
     * (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#getBezeichnungRegelklasse()
     */
    public String getBezeichnungRegelklasse() {
        return "Ausfall anderes Zeichen";
    }
    
    /*
     * (non-Javadoc)
     * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#isAenderung()
     */
    public boolean isAenderung() {
        return m_aenderung;
    }

    /**
     * A set value is kept, and the lazy construction in fuehreRegelnDurch is then skipped.
     */
    public void setParameterAusfallAnderesZeichen(ParaAusfallAnderesZeichen paraAndereZeichen) {
        m_para = paraAndereZeichen;
    }

  public void setParaPriorisierung(ParaPriorisierung paraPrio) {
      m_paraPriorisierung=paraPrio;
  }

  /**
   * Setze die Parameter für die Abhängigkeit von Querschnitten
   */
  @SuppressWarnings("unused")
  public void setParaAbhaengigkeiten(ParaAbhaengigkeiten paraAbhaengigkeiten) {

      // Parameter nicht nötig
  }

  /**
   * Required whenever a rule has an additional display type configured; without it the lookups in
   * Längsrichtung and the shift step cannot run.
   */
  public void setParaVorgaengerNachfolger(ParameterVorgaengerNachfolger paraVorgaengerNachfolger) {
        m_paraVorgaengerNachfolger=paraVorgaengerNachfolger;   
  }

  /* 
   * (non-Javadoc)
   * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#getBetriebsmeldung()
   */
  public String getBetriebsmeldung() {
      
      // Diese Regelklasse besitzt keine vom Normal abweichende Betriebsmeldungen
      return null;
  }

  
  /* 
   * (non-Javadoc)
   * @see de.aldenor.ste.steuerungskern.interfaces.IRegelklassen#setErgebnisVorintervall(java.util.List)
   */
  public void setErgebnisVorintervall(List<Anzeigen> anzeigen) {
      
  }


}
