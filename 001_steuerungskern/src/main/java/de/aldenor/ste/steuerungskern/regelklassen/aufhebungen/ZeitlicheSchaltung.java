package de.aldenor.ste.steuerungskern.regelklassen.aufhebungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.Steuerungskern;
import de.aldenor.sys.funclib.debug.Debug;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**	
 * Klasse dient der Verwaltung von zeitlich befristeten Schaltungen
 * Schaltet bsp. Freigabe zeitl. befristet
 */

public class ZeitlicheSchaltung implements Runnable{
    
    /**	
     * Debug-Logger
     */
    private static final Debug m_debug = Debug.getLogger();

    /**
     * Instanz
     */
    private static volatile ZeitlicheSchaltung _instanz = null;

    /**
     * Liste der anzufordernden Befehle
     */
    private HashMap<SystemObject, Befehl> m_befehle = new HashMap<SystemObject, Befehl>();


    /**
     * Verbindung
     */
    private static ClientDavConnection m_connection;
    
    
    private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);
    
    /**	
     * privater Konstruktor
     */	
    private ZeitlicheSchaltung(){

        // The connection is static and is read here only once, on first construction. getTime uses
        // it from then on.
        m_connection = Steuerungskern.getConnection();
        
        // The worker starts as soon as the single instance exists. It loops forever and inherits
        // the daemon status of the thread that first called getInstanz.
        Thread worker = new Thread(this);
        worker.setName(getClass().getName());
        worker.start();
    }
    
    
    /**	
     * Gib Instanz der Klasse zurück
     */	
    public static ZeitlicheSchaltung getInstanz(){
        // The first call creates the instance and so also starts the polling thread. Later calls
        // return the same object.
        if (_instanz==null){
            synchronized (ZeitlicheSchaltung.class) {
                if (_instanz==null){
                    _instanz = new ZeitlicheSchaltung();
                }
            }
        }
        return _instanz;
    }
    
    /**
     * Gib Liste an zu schaltenden Befehlen zurück
     * @return
     */
    public List<Befehl> getBefehle() {
        // Keys to drop are collected first and removed after the loop. Removing while iterating
        // the entry set would throw ConcurrentModificationException.
        List<Befehl> ret = new ArrayList<Befehl>();
        List<SystemObject> objekteToRemove = new ArrayList<SystemObject>();
        
        synchronized (m_befehle) {
            
            for (Map.Entry<SystemObject, Befehl> eintrag : m_befehle.entrySet()) {
                Befehl befehl = eintrag.getValue();
                
                // Wenn Startzeit überschritten und Endzeitpunkt noch nicht erreicht ist, wird der Befehl zurückgegeben
                // nach Ende der Zeitspanne wird der Befehl aus der Liste entfernt.
                if (befehl.isStartZeitPunktUeberschritten() && !befehl.isEndZeitPunktUeberschritten()) {
                    ret.add(befehl);
                }
                
                // A Befehl whose end is still -1 never expires here. Only the run loop setting an
                // end, or loescheAnforderungen, ends it.
                if (befehl.isEndZeitPunktUeberschritten())
                    objekteToRemove.add(eintrag.getKey());
            }
            
            
            for (SystemObject objekt:objekteToRemove) {
                m_befehle.remove(objekt);
            }
        }
        return ret;
    }
    
    
    
    /**
     * Neue zeitliche Grenze in Liste hinzunehmen 
     */
    public void addSchaltung(ObjektMitInhalt angeforderterAnzeigenInhalt, ObjektMitInhalt objektMitInhalt, long startZeitzpunktInMillis, Aspect schaltgrund, long zeitdauerInSekunden) {
        
        synchronized (m_befehle) {
            SystemObject anzeige = objektMitInhalt.getSystemObject();
            WVZInhalt wvzInhalt = objektMitInhalt.getWvzInhalt();   
            
            // Der Inhalt wird inhaltlich verglichen, der Schaltgrund als Objekt.
            if (m_befehle.containsKey(anzeige)) {
                // Setting the end back to -1 keeps the Befehl active until the run loop again
                // finds its trigger gone. A replacement starts with angefordert false, so
                // listeners are notified again once its start has passed.
                Befehl befehl = m_befehle.get(anzeige);             // Bisher in Liste befindliche Befehl
                
                // Wenn der Eintrag denselben Inhalt und denselben Schaltgrund hat, bleibt er erhalten,
                // sonst wird er durch einen neuen Befehl ersetzt
                if (befehl.getWvzInhalt().isInhaltlichGleich(wvzInhalt) && befehl.getSchaltgrund() == schaltgrund) {
                    // Einfach nur Eintrag in Liste so lassen
                    befehl.setEndZeitPunkt(-1);          // Endzeitpunkt wieder auf undefiniert (-1) setzen
                }
                else {
                    m_befehle.put(anzeige, new Befehl(angeforderterAnzeigenInhalt, objektMitInhalt,startZeitzpunktInMillis, schaltgrund, zeitdauerInSekunden));
                }
            }
            else
                m_befehle.put(anzeige, new Befehl(angeforderterAnzeigenInhalt, objektMitInhalt,startZeitzpunktInMillis, schaltgrund, zeitdauerInSekunden));          // Neuen Befehl in Liste hinzufügen

        }
    }

    /**
     * Neue zeitliche Grenze in Liste hinzunehmen 
     * Schaltet bsp. Freigabe zeitl. befristet
     */
    public void addSchaltung(ObjektMitInhalt objektMitInhalt, long startZeitzpunktInMillis, long endZeitzpunktInMillis, Aspect schaltgrund) {
        
        synchronized (m_befehle) {
            SystemObject anzeige = objektMitInhalt.getSystemObject();
            WVZInhalt wvzInhalt = objektMitInhalt.getWvzInhalt();

            // Derselbe Vergleich wie in der anderen Variante. Ein erhaltener Befehl bleibt
            // unverändert, ein neuer Start oder ein neues Ende wird nicht übernommen.
            if (m_befehle.containsKey(anzeige)) {
                Befehl befehl = m_befehle.get(anzeige);             // Bisher in Liste befindliche Befehl
                
                // Ein Befehl der an selber Anzeige, für selben Inhalt, selben Schaltgrund / nur andere Anzeigezeitlänge,  wird bereits in Liste geführt, brauch nicht noch einmal hinzugefügt werden
                if (befehl.getWvzInhalt().isInhaltlichGleich(wvzInhalt) && befehl.getSchaltgrund() == schaltgrund) {
                    /* Einfach nur Eintrag in Liste so lassen */
                }
                else {
                    m_befehle.put(anzeige, new Befehl(objektMitInhalt,startZeitzpunktInMillis,endZeitzpunktInMillis, schaltgrund));
                }
            }
            else
                m_befehle.put(anzeige, new Befehl(objektMitInhalt,startZeitzpunktInMillis,endZeitzpunktInMillis, schaltgrund));          // Neuen Befehl in Liste hinzufügen
        }
    }
    
    
    /**
     * Unterobjekt Befehl. Enthält alle notwendigen Informationen für eine zeitpunktgebundene Schaltung 
     */
    public class Befehl {
        /**
         * Anzeige an die diese Schaltung gehen soll
         */
        SystemObject m_anzeige;
        
        
        /**
         * Schaltbefehl der gesendet werden soll
         */
        WVZInhalt m_wvzInhalt;

        /**
         * Startzeit zu der das Zeichen angefordert werden soll
         */
        long m_startZeitPunkt;

        /**
         * Endzeit bis zu der das Zeichen angefordert werden soll
         */
        long m_endZeitPunkt;

        /**
         * Schaltgrund für den Befehl
         */
        private Aspect m_schaltgrund;
        
        /**
         * Flag entschiedet wann START bzw END mal verwendet wird um Anforderung zu machen bzw zu Quittieren
         */
        private boolean m_angefordert = false;
        
        /*
         * Zwischengespeichter Auslöser => Adresse zum Quitieren der Schaltung
         */
        private ObjektMitInhalt m_ausloeser;
        
        private long m_parameterT2;

        /**
         * The end stays -1 (undefined) until the run loop sets it. parameterT2 is in seconds and
         * is applied only then.
         */
        public Befehl(ObjektMitInhalt ausloeser, ObjektMitInhalt objektMitInhalt, long startZeitPunkt, Aspect schaltgrund, long parameterT2) {
            super();
            m_ausloeser=ausloeser;
            m_anzeige = objektMitInhalt.getSystemObject();
            m_wvzInhalt = objektMitInhalt.getWvzInhalt();
            m_startZeitPunkt = startZeitPunkt;
            m_endZeitPunkt = -1;
            m_schaltgrund = schaltgrund;
            m_parameterT2=parameterT2;
            m_angefordert = false;
        }
        
        
        
        /**
         * This variant sets no trigger and leaves parameterT2 at 0. Its end is fixed by the
         * caller.
         */
        public Befehl(ObjektMitInhalt objektMitInhalt, long startZeitPunkt, long endZeitPunkt, Aspect schaltgrund) {
            super();
            m_anzeige = objektMitInhalt.getSystemObject();
            m_wvzInhalt = objektMitInhalt.getWvzInhalt();
            m_startZeitPunkt = startZeitPunkt;
            m_endZeitPunkt = endZeitPunkt;
            m_schaltgrund = schaltgrund;
            m_angefordert = false;
        }



        /**
         * @return the wvzInhalt
         */
        public WVZInhalt getWvzInhalt() {
            return m_wvzInhalt;
        }

        /**
         * @param wvzInhalt the wvzInhalt to set
         */
        public void setWvzInhalt(WVZInhalt wvzInhalt) {
            m_wvzInhalt = wvzInhalt;
        }

        /**
         * @return the startZeitPunkt
         */
        public long getStartZeitPunkt() {
            return m_startZeitPunkt;
        }

        /**
         * @param startZeitPunkt the startZeitPunkt to set
         */
        public void setStartZeitPunkt(long startZeitPunkt) {
            m_startZeitPunkt = startZeitPunkt;
        }

        /**
         * @return the endZeitPunkt
         */
        public long getEndZeitPunkt() {
            return m_endZeitPunkt;
        }

        /**
         * @param endZeitPunkt the endZeitPunkt to set
         */
        public void setEndZeitPunkt(long endZeitPunkt) {
            m_endZeitPunkt = endZeitPunkt;
        }

        /**
         * @return the schaltgrund
         */
        public Aspect getSchaltgrund() {
            return m_schaltgrund;
        }

        /**
         * @param schaltgrund the schaltgrund to set
         */
        public void setSchaltgrund(Aspect schaltgrund) {
            m_schaltgrund = schaltgrund;
        }

        /**
         * @return the anzeige
         */
        public SystemObject getAnzeige() {
            return m_anzeige;
        }

        /**
         * @param anzeige the anzeige to set
         */
        public void setAnzeige(SystemObject anzeige) {
            m_anzeige = anzeige;
        }
        
        @Override
        public String toString() {
            String sReturn="";
            
            sReturn+=Tools.getObjektName(m_anzeige)+": ";
            sReturn+=Tools.timeToString(m_startZeitPunkt)+" - ";
                       
            if (m_endZeitPunkt==-1)
                sReturn+="Undefiniert ";
            else
                sReturn+=Tools.timeToString(m_endZeitPunkt);

            sReturn+= " -> ";
            sReturn+=Tools.getWVZInhalt(m_wvzInhalt);

            return sReturn;
        }



        /**
         * @return the angefordert
         */
        public boolean isAngefordert() {
            return m_angefordert;
        }



        /**
         * @param angefordert the angefordert to set
         */
        public void setAngefordert(boolean angefordert) {
            m_angefordert = angefordert;
        }
        
        public boolean isStartZeitPunktUeberschritten() {
            return getTime() >=  m_startZeitPunkt;
        }
        
        public boolean isEndZeitPunktUeberschritten() {
            
            // -1 means an undefined end, so such a Befehl never counts as expired.
            if (m_endZeitPunkt==-1)
                return false;
            else
                return getTime() >= m_endZeitPunkt;
        }



        public ObjektMitInhalt getAusloeser() {
            return m_ausloeser;
        }



        public void setAusloeser(ObjektMitInhalt m_ausloeser) {
            this.m_ausloeser = m_ausloeser;
        }



        public long getParameterT2() {
            return m_parameterT2;
        }



        public void setParameterT2(long m_parameterT2) {
            this.m_parameterT2 = m_parameterT2;
        }
 
    }
    
    
    /**	
     * Aktuelle Zeit bestimmen
     * Wenn keine Verbindung besteht: Normale Uhrzeit, sonst die Zeit des Datenverteilers
     */		
    private static long getTime(){
        
        // The Datenverteiler time is used when a connection exists, otherwise the local clock.
        if (m_connection!=null)
            return m_connection.getTime();        
        else
            return new Date().getTime();
    }
    
    
    /**
     * Lösche alle Anforderungen
     */
    public void loescheAnforderungen() {
       synchronized (m_befehle) {
           // No listener is notified of this removal.
           m_befehle.clear();
       }
    }
    
    
    /**
     * Worker-Thread. Sucht die Liste periodisch ab
     * -> Wird gefunden, das Start-Zeitpunkt überschritten ist:   Event auslösen => STE-Kern soll Objekt wieder nehmen und schalten
     * -> Wird gefunden, das End-Zeitpunkt überschritten ist: Event auslösen
     */
    public void run() {
       
        while (true) {
            
            boolean aenderung = false;
            
            synchronized (m_befehle) {
                
                for (Befehl befehl:m_befehle.values()) {
                    // The angefordert flag makes the start notification fire once per Befehl
                    // rather than on every pass.
                    if (befehl.isStartZeitPunktUeberschritten() && !befehl.isAngefordert()) {
                        aenderung = true;
                        befehl.setAngefordert(true);
                    }

                    // An expired Befehl stays in the map until getBefehle removes it, so this
                    // notifies again every second until then.
                    if (befehl.isEndZeitPunktUeberschritten()) {
                        aenderung = true;
                    }
                    
                    // Wenn Startzeitpunkt überschritten ist, Endzeitpunkt aber noch unbestimmt ist, wird festgestellt ob Inhalt Quittiert werden kann 
                    if ( befehl.isAngefordert() && befehl.getEndZeitPunkt()==-1) {
                        
                        // Only the constructor with a trigger leaves the end at -1 and sets the
                        // trigger. The trigger is what is looked up in the current result.
                        SystemObject anzeige=befehl.getAusloeser().getSystemObject();
                        WVZInhalt inhalt=befehl.getAusloeser().getWvzInhalt();
                        
                        boolean schaltungVorhanden=false;
                        
                        // Prüfen, ob der Inhalt des Auslösers noch im Ergebnis des Steuerungskerns vorhanden ist
                        for (Anzeigen anzeigen : Steuerungskern.getErgebnisSteuerungsKern()) {
                            // Displays are matched by reference.
                            if (anzeigen.getAnzeige()==anzeige) {
                                if (anzeigen.getInhaltMitHoechsterPrioritaet().isInhaltlichGleich(inhalt)) 
                                    schaltungVorhanden=true;
                            }
                        }

                        // The end is set once, because the branch stops once the end is no longer
                        // -1. Example: T2 = 30 gives an end 30000 ms after the trigger content
                        // disappears.
                        if (!schaltungVorhanden) {
                            befehl.setEndZeitPunkt(getTime()+befehl.getParameterT2()*1000);

                        }
                    }
                }
                
            }
            
            // Listeners are called after the lock on m_befehle has been released, so their work
            // does not block addSchaltung or getBefehle on other threads.
            if (aenderung)
                benachrichtigeListener();
            try {
                // Polling once per second means start and end are detected up to about a second
                // late.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Property-Change-Listener am Objekt registrieren
     * @param listener Listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_pcs.addPropertyChangeListener(listener);
    }

    /**
     * Property-Change-Listener entfernen
     * @param listener Listener
     */
    @SuppressWarnings("unused")
    public void removePropertyChangeListener(PropertyChangeListener listener) {
       m_pcs.removePropertyChangeListener(listener);
    }

    private void benachrichtigeListener(){
        // Old and new values are both null, so PropertyChangeSupport always fires this event.
        m_pcs.firePropertyChange("Aktualisierung", null, null);
    }
    
    
    
}
