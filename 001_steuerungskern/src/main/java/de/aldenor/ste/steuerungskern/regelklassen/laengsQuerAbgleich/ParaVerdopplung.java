package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameter des Moduls "Verdopplung".
 */
public class ParaVerdopplung extends DaVKommunikation {

    private boolean _debug = false;

    /** Pid des Attributes unter denen die Parameter des Moduls abgelegt sind */
    private String _pidAtg = "atg.sswSbaVerdopplung";

    /** Schaltgrund welcher der Regelimplementation zugewiesen wird (wird ggf. vergeben, falls nicht explizit angegeben)*/
    private Aspect m_schaltgrundAllgemein;

    /** Regeln pro Anlage (gleiche Anlage wie Schaltkontext)*/
    private RegelnProAnzeigeTyp m_parameterAnlage = new RegelnProAnzeigeTyp();

    /** Regeln pro Anzeigequerschnitt*/
    private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeigeQuerschnitt =
                                                                                        new HashMap<SystemObject, RegelnProAnzeigeTyp>();

    /** Regeln pro Anzeige */
    private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeige = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

    /** Zum informieren der an diesen Parametern interessierten Objekte */
    private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

    /** Synchronisationsobjekt */
    private Object m_mutex = new Object();

    /**
     *  Anlage, fuer die die Parameter des Moduls gelten
     */
    private String m_anlage;

    /**
     * Standardkonstruktor.
     * @param davConnection Verbindung zum Datenverteiler.
     * @param anlage Anlage des Schaltkontexts
     */
    public ParaVerdopplung(ClientDavConnection davConnection, String anlage) {
        super(davConnection);
        m_connection = davConnection;
        m_anlage = anlage;

        // Without a connection or plant nothing is subscribed. The object then only holds rules
        // added through addRegelAllgemein, and erzeugeAttributgruppe returns null.
        if (m_connection != null && m_anlage != null)
            anmeldeDav();
    }

    
    /**
     * Meldet sich auf die in diesem Objekt benoetigten Attributgruppen an
     */
    public void anmeldeDav() {
        // This object is the Runnable. Its thread is started before the subscription below, which
        // covers the object's own plant with aspect asp.parameterSoll in the receiver role.
        Thread t = new Thread(this);
        t.setName(this.getClass().getName());
        t.start();
        leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver()); // die Anlage ist hier die eigene
    }

    /**
     * Liefert eine Liste (evtl. leer) mit den Parametern, die fuer die uebergebene WVZ gelten.
     * @param wvz WVZ 
     * @return Liste mit den Parametern, nie <code>null</code>
     */
    public ListeMitRegeln getParameter(SystemObject wvz) {
        // Lookup order is per display, then per display cross-section, then plant-wide, and the
        // first level that has an entry wins. An entry for the display with no rules for its type
        // yields an empty list; it does not fall back to the cross-section or the plant.
        synchronized (m_mutex) {
            RegelnProAnzeigeTyp anz = null;

            // Prioritaet: Parameter pro Anzeige, pro Anzeigequerschnitt, allgemein
            if (m_parameterProAnzeige.containsKey(wvz))
                anz = m_parameterProAnzeige.get(wvz);

            // wenn WVZ nicht enthalten
            if (anz == null) {
                // Only reached when no per-display entry exists. A display without a cross-section
                // skips straight to the plant-wide rules.
                SystemObject anzeigeQuerschnitt =
                                   Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(wvz);
                if (anzeigeQuerschnitt != null && m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt))
                    anz = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
            }

            // immer noch nicht enthalten: gilt allgemein
            if (anz == null)
                anz = m_parameterAnlage;

            if (anz != null) {
                // A display without a type yields an empty list, not null.
                SystemObject wzg = Konfiguration.getInstanz().getWZGTypVonAnzeige(wvz);
                if (wzg != null) {
                    // The caller gets a new list, so adding to it leaves the stored rules
                    // unchanged. The RegelVerdopplung objects inside are the stored ones, not
                    // copies.
                    ListeMitRegeln tmp = new ListeMitRegeln();
                    // Looking up an unknown display type inserts an empty list under that type. It
                    // then shows up in toString and is written by erzeugeAttributgruppe as an
                    // entry with zero rules.
                    List<RegelVerdopplung> list = anz.getParameter(wzg).getParameter();
                    for (RegelVerdopplung regel : list)
                        tmp.addRegel(regel);
                    return tmp;
                }
            }
            return new ListeMitRegeln();
        }
    }

    /**
     * Getter fuer Schaltgrund allgemein (wird ggf. vergeben, falls nicht explizit angegeben)
     */
    public Aspect getSchaltgrundAllgemein() {
        // This can be null after a data-less result or a record without a general reason.
        return m_schaltgrundAllgemein;
    }

    /**
     * Setter fuer Schaltgrund allgemein (wird ggf. vergeben, falls nicht explizit angegeben)
     */
    public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
        m_schaltgrundAllgemein = schaltgrundAllgemein;
    }

    /**
     * Beim Objekt wird fuer das uebergebene Objekt eingetragen (d.h. das Objekt wird benachrichtigt, wenn sich
     * Parameter geaendert haben).
     * @param observingListener Objekt, das benachrichtigt werden soll
     */
    public void addPropertyChangeListener(PropertyChangeListener observingListener) {
        m_pcs.addPropertyChangeListener(observingListener);
    }

    /**
     * Beim Objekt wird das uebergebene Objekt ausgetragen (d.h. das Objekt wird nicht mehr benachrichtigt).
     * @param observingListener Objekt , das nicht mehr benachrichtigt werden soll
     */
    public void removePropertyChangeListener(PropertyChangeListener observingListener) {
        m_pcs.removePropertyChangeListener(observingListener);
    }

    /**
     * Benachrichtigt die eingetragenen Beobachter
     */
    private void benachrichtigeListener() {
        // PropertyChangeSupport fires even with null old and new values; only equal non-null
        // values suppress the event. So this notifies listeners on every call.
        m_pcs.firePropertyChange("Aktualisierung", null, null); //$NON-NLS-1$
        // With _debug set, the full parameter dump is printed after each notification.
        if (_debug)
            System.out.println(this.toString());
    }

    /**
     * Liste mit Regeln pro Anzeigetyp.
     */
    private class RegelnProAnzeigeTyp {
        /** Hashmap pro Anzeigetyp (bsp.widerstandszeitgruppe) mit zugehoeriger Liste mit Regeln*/
        private HashMap<SystemObject, ListeMitRegeln> m_parameter =
                                                                    new HashMap<SystemObject, ListeMitRegeln>();

        public RegelnProAnzeigeTyp() {
        }

        /**
         * Liefert die Regelliste fuer den uebergebenen Anzeigetyp (gewoehnlich die Widerstandszeitgruppe) .
         * Falls unbekannt, wird eine leere Regelliste angelegt.
         * @param anzeigeTyp Anzeigetyp zu dem die Regelliste gehoert
         * @return Regelliste fuer den uebergebenen Anzeigetyp
         */
        public ListeMitRegeln getParameter(SystemObject anzeigeTyp) {
            // Get-or-create happens under the map's lock, so two threads asking for the same new
            // type end up with one shared list.
            synchronized (m_parameter) {
                if (!m_parameter.containsKey(anzeigeTyp)) {
                    ListeMitRegeln neu = new ListeMitRegeln();
                    m_parameter.put(anzeigeTyp, neu);
                }
                return m_parameter.get(anzeigeTyp);
            }
        }

        /**
         * Getter fuer Hashmap pro Anzeigetyp (bsp.widerstandszeitgruppe) mit zugehoeriger Liste mit Regeln
         */
        public HashMap<SystemObject, ListeMitRegeln> getParameter() {
            // This returns the live map, not a copy. Changes made through it bypass both this
            // map's lock and m_mutex.
            return m_parameter;
        }

        /**
         * Setter fuer Hashmap pro Anzeigetyp (bsp.widerstandszeitgruppe) mit zugehoeriger Liste mit Regeln.
         * @param parameter Hashmap pro Anzeigetyp (bsp.widerstandszeitgruppe) mit zugehoeriger Liste mit Regeln
         */
        public void setParameter(HashMap<SystemObject, ListeMitRegeln> parameter) {
            m_parameter = parameter;
        }

        /**
         * Wertet die uebergebene Attributgruppe aus.
         * 
         * @param attRegelnProAnzeige Attributgruppe regelnProAnzeigeTyp (dieses Objekt wird auf die Parameter in dieser Attributgruppe ausgewertet)
         */
        public void auswerteAttributgruppe(Data.Array attRegelnProAnzeige) {

            int anzTabellenEintraege = attRegelnProAnzeige.getLength();
            synchronized (m_parameter) {
                // Array neu einlesen
                m_parameter.clear();
                for (int i = 0; i < anzTabellenEintraege; i++) {
                    Data item = attRegelnProAnzeige.getItem(i);
                    SystemObject anzeigeTyp =
                                              item.getReferenceValue("AnzeigeTyp").getSystemObject(); //$NON-NLS-1$
                    ListeMitRegeln regeln = new ListeMitRegeln();
                    regeln.auswerteAttributgruppe(item);
                    // If the same display type appears twice, the later array entry replaces the
                    // earlier one.
                    m_parameter.put(anzeigeTyp, regeln);
                }
            }
        }

        /**
         * Loescht alle Parameter fuer dieses Objekt.
         */
        public void clear() {
            synchronized (m_parameter) {
                m_parameter.clear();
            }
        }

        @Override
        public String toString() {
            String ret = ""; //$NON-NLS-1$
            synchronized (m_parameter) {
                // Regeln pro WVZ
                for (Map.Entry<SystemObject, ListeMitRegeln> entry : m_parameter.entrySet()) {
                    SystemObject anzeigeTyp = entry.getKey();
                    ListeMitRegeln liste = entry.getValue();
                    ret += "WVZTyp: " + Tools.getObjektName(anzeigeTyp) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
                    ret += liste.toString() + "\n"; //$NON-NLS-1$
                }
            }
            return ret;
        }
    }

    /**
     * Verwaltet Liste mit Regeln.
     */
    public class ListeMitRegeln {

        /** Liste mit Regeln */
        private List<RegelVerdopplung> m_parameter = new ArrayList<RegelVerdopplung>();

        public ListeMitRegeln() {
        }

        /**
         * Fuegt eine Regel der Liste hinzu.
         * @param parameter hinzuzufuegende Regel
         */
        public void addRegel(RegelVerdopplung parameter) {
            synchronized (m_parameter) {
                m_parameter.add(parameter);
            }
        }

        /**
         * Wertet die uebergebene Attributgruppe aus.
         * 
         * @param item Attributgruppe regelnProAnzeigeTyp (dieses Objekt wird auf die Parameter in dieser Attributgruppe ausgewertet)
         */
        public void auswerteAttributgruppe(Data item) {
            Data.Array attRegeln = item.getArray("Regeln"); //$NON-NLS-1$
            int anzTabellenEintraege = attRegeln.getLength();
            synchronized (m_parameter) {
                // Array neu einlesen
                m_parameter.clear();
                for (int i = 0; i < anzTabellenEintraege; i++) {
                    RegelVerdopplung regel = new RegelVerdopplung();
                    Data itemRegel = attRegeln.getItem(i);
                    regel.auswerteAttributgruppe(itemRegel);
                    m_parameter.add(regel);
                }
            }
        }

        /**
         * Getter fuer Liste mit Regeln
         */
        public List<RegelVerdopplung> getParameter() {
            // This returns the live list. getParameter iterates it under m_mutex but without this
            // list's own lock.
            return m_parameter;
        }

        /**
         * Fuegt eine Regel der Liste hinzu.
         */
        public void addRegel(WVZInhalt anzeigeninhalt, Richtung.ArbeitsRichtungVN arbeitsrichtung,
                             Aspect schaltgrundRegel) {

            // Rules built here get their reason as given; no fallback to the general reason is
            // applied.
            synchronized (m_parameter) {
                RegelVerdopplung regel = new RegelVerdopplung();
                regel.setSchaltgrundRegel(schaltgrundRegel);
                regel.setAnzeigenInhalt(anzeigeninhalt);
                regel.setRichtung(arbeitsrichtung);
                m_parameter.add(regel);
            }
        }

        @Override
        public String toString() {
            synchronized (m_parameter) {
                String ret = "Regeln:\n"; //$NON-NLS-1$
                for (RegelVerdopplung regel : m_parameter)
                    ret += regel.toString() + "\n";
                return ret;
            }
        }
    }

    /**
     * Parameter der Zuweisung eines Schaltgrundes bei Verdopplung. 
     */
    public class RegelVerdopplung {

        /** Schaltgrund des Telegramms bei Verdopplung Vorgaenger- bzw. Nachfolgerwert. Falls nicht vorgegeben
         *  wird der allgemeine Schaltgrund des Schaltmoduls gewaehlt
         */
        private Aspect m_schaltgrundRegel;

        /** Richtung, fuer die das Telegramm zur Verdopplung gesendet werden soll. */
        private Richtung.ArbeitsRichtungVN m_richtung = Richtung.ArbeitsRichtungVN.VORGAENGER;

        /** Inhalt der Anzeige (welcher Farbe, welche Geschwindigkeit, Mindestzeitlueckee usw.). */
        private WVZInhalt m_anzeigenInhalt = new WVZInhalt();

        /**
         * Wertet das uebergebene Objekt aus, das eine Regel zur Verdopplung enthaelt.
         * 
         * @param item Parameter der WVZ (dieses Objekt wird auf die Parameter der uebergebenen Attributgruppe)
         */
        public void auswerteAttributgruppe(Data item) {
            // An empty reason reference falls back to the general reason in force while parsing.
            // That value is stored in the rule, so erzeugeRegeln later writes it out explicitly
            // instead of an empty reference.
            m_schaltgrundRegel =
                                 (Aspect) item.getReferenceValue("SchaltgrundRegel").getSystemObject(); //$NON-NLS-1$
            if (m_schaltgrundRegel == null)
                m_schaltgrundRegel = m_schaltgrundAllgemein;
            // Only the exact text "Vorgänger" selects the predecessor. Any other text, including
            // unexpected ones, selects the successor.
            if (item.getItem("VorgängerNachfolger").asTextValue().getText().equals("Vorgänger")) //$NON-NLS-1$ //$NON-NLS-2$
                setRichtung(Richtung.ArbeitsRichtungVN.VORGAENGER);
            else
                setRichtung(Richtung.ArbeitsRichtungVN.NACHFOLGER);
            Data attWVZ = item.getItem("Anzeigeinhalt"); //$NON-NLS-1$
            // This fills the existing WVZInhalt in place. An object handed in earlier through
            // setAnzeigenInhalt is therefore changed as well.
            m_anzeigenInhalt.auswerteAttributgruppe(attWVZ);
        }

        /**
         * Getter fuer Anzeigeninhalt (welche Farbe, welche Geschwindigkeit, Mindestzeitlueckee usw.).
         */
        public WVZInhalt getAnzeigenInhalt() {
            return m_anzeigenInhalt;
        }

        /**
         * Setter fuer Anzeigeninhalt (welche Farbe, welche Geschwindigkeit, Mindestzeitlueckee usw.).
         * @param anzeigenInhalt fuer das Telegramm, das bei Verdopplung an den Vorgaenger 
         * oder Nachfolger gesendet wird
         */
        public void setAnzeigenInhalt(WVZInhalt anzeigenInhalt) {
            m_anzeigenInhalt = anzeigenInhalt;
        }

        /**
         * Getter fuer Richtung, fuer die das Telegramm zur Verdopplung gesendet werden soll.
         */
        public Richtung.ArbeitsRichtungVN getRichtung() {
            return m_richtung;
        }

        /**
         * Setter fuer Richtung, fuer die das Telegramm zur Verdopplung gesendet werden soll.
         */
        public void setRichtung(Richtung.ArbeitsRichtungVN richtung) {
            m_richtung = richtung;
        }

        /**
         * Getter fuer Schaltgrund des Telegramms bei Verdopplung Vorgaenger- bzw. Nachfolgerwert.
         */
        public Aspect getSchaltgrundRegel() {
            return m_schaltgrundRegel;
        }

        /**
         * Setter fuer Schaltgrund des Telegramms bei Verdopplung Vorgaenger- bzw. Nachfolgerwert.
         * 
         * @param schaltgrundTelegrammZumVorgaenger the schaltgrundTelegrammZumVorgaenger to set
         */
        public void setSchaltgrundRegel(Aspect schaltgrundTelegrammZumVorgaenger) {
            m_schaltgrundRegel = schaltgrundTelegrammZumVorgaenger;
        }

        @Override
        public String toString() {
            String ret = ""; //$NON-NLS-1$
            ret += "Richtung: " + m_richtung + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            ret += "X = " + Tools.getWVZInhalt(m_anzeigenInhalt) + "\n"; //$NON-NLS-1$//$NON-NLS-2$
            return ret;
        }
    }

    /**
     * Wertet die (Parameter-)Attributgruppen aus, die in diesem Objekt verwaltet werden und
     * benachrichtigt die im Framework angemeldeten Empfaenger, falls mindestens eines der uebergebenen Objekte aktualisiert wurde.
     * 
     * @param resultate Empfangene Objekte
     */
    @Override
    public void auswerteAttributgruppen(ResultData[] resultate) {
        for (ResultData resultat : resultate) {
            if (resultat.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg)) {
                auswerteAttributgruppe(resultat);
                // Listeners are told once for each matching result, after that result is fully
                // read. The mutex is already released at this point.
                benachrichtigeListener();
            }
        }
    }

    /**
     * Wertet die uebergebene Attributgruppe aus.
     * 
     * @param resultat Empfangene Objekte
     */
    private void auswerteAttributgruppe(ResultData resultat) {

        // The whole replacement runs under m_mutex, so getParameter never sees the plant rules
        // from a new record mixed with cross-section or display rules from the old one.
        synchronized (m_mutex) {
            // A result without data, such as a deleted parameter, drops every rule and the general
            // reason. getParameter then returns empty lists until new data arrives.
            if (!resultat.hasData()){
                // The general reason is cleared too, so rules parsed later cannot inherit a stale
                // value.
                m_schaltgrundAllgemein = null;
                m_parameterAnlage.clear();
                m_parameterProAnzeigeQuerschnitt.clear();
                m_parameterProAnzeige.clear();
            } else {
                Data data = resultat.getData();
                
                Aspect schaltgrundAllgemein =
                                              (Aspect) data.getReferenceValue("SchaltgrundAllgemein").getSystemObject(); //$NON-NLS-1$
                // This must be set before the rule arrays are read. Each RegelVerdopplung without
                // its own reason copies m_schaltgrundAllgemein while it is parsed, so moving this
                // below would give those rules the previous record's reason.
                m_schaltgrundAllgemein = schaltgrundAllgemein;
    
                Data.Array regelnAnlage = data.getArray("AnlageRegeln"); //$NON-NLS-1$
                auswerteAttributgruppeAnlage(regelnAnlage);
    
                // Parameter Anzeigequerschnitt in Liste der Parameter ablegen
                Data.Array attXFSRegeln = data.getArray("AnzeigeQuerschnitt"); //$NON-NLS-1$
                auswerteAttributgruppeQuerschnitt(attXFSRegeln);
    
                // Parameter Anzeige in Liste der Parameter ablegen
                Data.Array attAnzeigeRegeln = data.getArray("Anzeige"); //$NON-NLS-1$
                auswerteAttributgruppeAnzeige(attAnzeigeRegeln);
            }
        }
    }

    /**
     * Wertet die uebergebenen Regeln der Anlage aus.
     * 
     * @param attRegelnProAnzeigeAnlage Parameter der WVZ (dieses Objekt wird auf die Parameter der uebergebenen Attributgruppe)
     */
    private void auswerteAttributgruppeAnlage(Data.Array attRegelnProAnzeigeAnlage) {
        m_parameterAnlage.auswerteAttributgruppe(attRegelnProAnzeigeAnlage);
    }

    /**
     * Wertet die uebergebenen Regeln pro Anzeigequerschnitt aus.
     * 
     * @param attRegelnProAnzeigeQuerschnitt Parameter der WVZ (dieses Objekt wird auf die Parameter der uebergebenen Attributgruppe)
     */
    private void auswerteAttributgruppeQuerschnitt(Data.Array attRegelnProAnzeigeQuerschnitt) {
        int anzTabellenEintraege = attRegelnProAnzeigeQuerschnitt.getLength();
        synchronized (m_parameterProAnzeigeQuerschnitt) {
            // Array neu einlesen
            m_parameterProAnzeigeQuerschnitt.clear();
            for (int i = 0; i < anzTabellenEintraege; i++) {
                Data item = attRegelnProAnzeigeQuerschnitt.getItem(i);
                SystemObject anzeigeQuerschnitt =
                                                  item.getReferenceValue("AnzeigeQuerschnitt").getSystemObject(); //$NON-NLS-1$
                Data.Array attRegeln = item.getArray("AnzeigeQuerschnittRegeln"); //$NON-NLS-1$
                RegelnProAnzeigeTyp regeln = new RegelnProAnzeigeTyp();
                regeln.auswerteAttributgruppe(attRegeln);
                // If the same cross-section appears twice, the later entry wins.
                m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, regeln);
            }
        }
    }

    /**
     * Wertet die uebergebenen Regeln pro Anzeige aus.
     * 
     * @param attRegelnProAnzeige Parameter der WVZ (dieses Objekt wird auf die Parameter der uebergebenen Attributgruppe)
     */
    private void auswerteAttributgruppeAnzeige(Data.Array attRegelnProAnzeige) {
        int anzTabellenEintraege = attRegelnProAnzeige.getLength();
        synchronized (m_parameterProAnzeige) {
            // Array neu einlesen
            m_parameterProAnzeige.clear();
            for (int i = 0; i < anzTabellenEintraege; i++) {
                Data item = attRegelnProAnzeige.getItem(i);
                SystemObject anzeige = item.getReferenceValue("Anzeige").getSystemObject(); //$NON-NLS-1$
                Data.Array attRegeln = item.getArray("AnzeigeRegeln"); //$NON-NLS-1$
                RegelnProAnzeigeTyp regeln = new RegelnProAnzeigeTyp();
                regeln.auswerteAttributgruppe(attRegeln);
                // If the same display appears twice, the later entry wins.
                m_parameterProAnzeige.put(anzeige, regeln);
            }
        }
    }

    /**
     * Fuegt eine Regel zu den Parametern der Anlage hinzu.
     */
    public void addRegelAllgemein(SystemObject wzgTyp, WVZInhalt anzeigeninhalt,
                                  Richtung.ArbeitsRichtungVN arbeitsrichtung, Aspect schaltgrundRegel) {
        // Creates the list for wzgTyp on demand and appends, so the same rule can be added twice.
        // No listener is notified, and the next parameter update discards the rule.
        RegelnProAnzeigeTyp regelnProAnzeigeTyp = m_parameterAnlage;
        regelnProAnzeigeTyp.getParameter(wzgTyp).addRegel(anzeigeninhalt, arbeitsrichtung, 
                                                          schaltgrundRegel);
    }

    @Override
    public String toString() {
        String ret = ""; //$NON-NLS-1$
        ret += "Parameter Verdopplung\n"; //$NON-NLS-1$
        ret += "=====================\n"; //$NON-NLS-1$
        // Parameter Anlage ausgeben
        ret += "Parameter Anlage:\n"; //$NON-NLS-1$
        ret += "=================\n"; //$NON-NLS-1$
        ret += m_parameterAnlage.toString();

        // Parameter pro Anzeigequerschnitt ausgeben
        ret += "Parameter pro Anzeigequerschnitt:\n"; //$NON-NLS-1$
        ret += "=================================\n"; //$NON-NLS-1$
        // The outer maps are read here without m_mutex.
        for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> entry : m_parameterProAnzeigeQuerschnitt.entrySet()) {
            SystemObject anz = entry.getKey();
            RegelnProAnzeigeTyp list = entry.getValue();
            ret += Tools.getObjektName(anz) + "\n";
            ret += list.toString();
        }

        // Parameter pro Anzeige ausgeben
        ret += "Parameter pro Anzeige:\n"; //$NON-NLS-1$
        ret += "======================\n"; //$NON-NLS-1$
        for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> entry : m_parameterProAnzeige.entrySet()) {
            SystemObject anz = entry.getKey();
            RegelnProAnzeigeTyp list = entry.getValue();
            ret += Tools.getObjektName(anz) + "\n";
            ret += list.toString();
        }
        return ret;
    }

    /**
     * Erzeugt ein Datenobjekt von der Attributgruppe, die von diesem Objekt verwaltet wird.
     * 
     * @return Datenobjekt von der Attributgruppe, die von diesem Objekt verwaltet wird.
     */
    public Data erzeugeAttributgruppe() {
        // Without a connection no data model is available to build the record, so null is
        // returned.
        if (m_connection == null)
            return null;

        synchronized (m_mutex) {
            AttributeGroup attGruppe = m_connection.getDataModel().getAttributeGroup(_pidAtg);
            Data data = m_connection.createData(attGruppe);

            // Schaltgrund allgemein
            data.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein()); //$NON-NLS-1$

            Data.Array regelnAnlage = data.getArray("AnlageRegeln"); //$NON-NLS-1$
            erzeugeAnlageRegeln(regelnAnlage);

            // Auswerten Anzeigequerschnitt
            Data.Array attXFSRegeln = data.getArray("AnzeigeQuerschnitt"); //$NON-NLS-1$
            erzeugeAnzeigeQuerschnittRegeln(attXFSRegeln);

            // Anzeige
            Data.Array attAnzeigeRegeln = data.getArray("Anzeige"); //$NON-NLS-1$
            erzeugeAnzeigeRegeln(attAnzeigeRegeln);

            return data;
        }
    }

    /**
     * Traegt die Regeln der Anlage in das uebergebene Array ein.
     * 
     * @param arr Array, in das die Regeln eingetragen werden
     */
    private void erzeugeAnlageRegeln(Data.Array arr) {
        RegelnProAnzeigeTyp parameterTelegrammAnlage = getParameterAnlage();
        erzeugeRegeln(arr, parameterTelegrammAnlage);
    }

    /**
     * Traegt die Regeln pro Anzeigequerschnitt in das uebergebene Array ein.
     * 
     * @param arr Array, in das die Regeln eingetragen werden
     */
    private void erzeugeAnzeigeQuerschnittRegeln(Data.Array arr) {
        HashMap<SystemObject, RegelnProAnzeigeTyp> parameterTelegrammProAnzeigeQuerschnitt =
                                                                                             getParameterProAnzeigeQuerschnitt();
        // The length must be set before getItem(i). Entry order follows HashMap iteration, so the
        // array order can differ between calls and from the received record.
        arr.setLength(parameterTelegrammProAnzeigeQuerschnitt.size());
        int i = 0;
        for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> entry: parameterTelegrammProAnzeigeQuerschnitt.entrySet()) {
            SystemObject anzeigeQuerschnitt = entry.getKey();
            RegelnProAnzeigeTyp regeln = entry.getValue();
            Data item = arr.getItem(i++);
            item.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(anzeigeQuerschnitt); //$NON-NLS-1$
            erzeugeRegeln(item.getArray("AnzeigeQuerschnittRegeln"), regeln); //$NON-NLS-1$
        }
    }

    /**
     * Traegt die Regeln pro Anzeige in das uebergebene Array ein.
     * 
     * @param arr Array, in das die Regeln eingetragen werden
     */
    private void erzeugeAnzeigeRegeln(Data.Array arr) {
        HashMap<SystemObject, RegelnProAnzeigeTyp> parameterTelegrammProAnzeige = getParameterProAnzeige();
        // Same sizing and ordering rule as for the cross-sections: set the length first, and the
        // order follows the map.
        arr.setLength(parameterTelegrammProAnzeige.size());
        int i = 0;
        for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> entry: parameterTelegrammProAnzeige.entrySet()) {
            SystemObject anzeige = entry.getKey();
            RegelnProAnzeigeTyp regeln = entry.getValue();
            Data item = arr.getItem(i++);
            item.getReferenceValue("Anzeige").setSystemObject(anzeige); //$NON-NLS-1$
            erzeugeRegeln(item.getArray("AnzeigeRegeln"), regeln); //$NON-NLS-1$
        }
    }

    /**
     * Traegt die Regeln pro Anzeigetyp in das uebergebene Array ein.
     * 
     * @param arr Array, in das die Regeln eingetragen werden
     * @param regelnProAnzeigeTyp einzutragende Regeln
     */
    private void erzeugeRegeln(Data.Array arr, RegelnProAnzeigeTyp regelnProAnzeigeTyp) {
        HashMap<SystemObject, ListeMitRegeln> parameterTelegramm = regelnProAnzeigeTyp.getParameter();
        // Display types are written in HashMap iteration order. The rules inside one type keep
        // their list order through j.
        arr.setLength(parameterTelegramm.size());
        int i = 0;
        for (Map.Entry<SystemObject, ListeMitRegeln> entry: parameterTelegramm.entrySet()) {
            SystemObject anzeigeTyp = entry.getKey();
            ListeMitRegeln regeln = entry.getValue();
            Data item = arr.getItem(i++);
            item.getReferenceValue("AnzeigeTyp").setSystemObject(anzeigeTyp); //$NON-NLS-1$
            
            // Verdopplung
            Data.Array attRegeln = item.getArray("Regeln"); //$NON-NLS-1$
            List<RegelVerdopplung> listeRegeln = regeln.getParameter();
            attRegeln.setLength(listeRegeln.size());
            for (int j = 0; j < listeRegeln.size(); j++) {
                Data item2 = attRegeln.getItem(j);
                RegelVerdopplung regelVerdopplung = listeRegeln.get(j);
                // Schaltgrund Telegramm
                item2.getReferenceValue("SchaltgrundRegel").setSystemObject(regelVerdopplung.getSchaltgrundRegel()); //$NON-NLS-1$
                // Vorgänger / Nachfolger
                item2.getUnscaledValue("VorgängerNachfolger").set(regelVerdopplung.getRichtung().getKodierung()); //$NON-NLS-1$
                WVZInhalt anzeigenInhalt = regelVerdopplung.getAnzeigenInhalt();
                anzeigenInhalt.erzeugeAttributgruppe(item2.getItem("Anzeigeinhalt")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Getter fuer Regeln pro Anlage (gleiche Anlage wie Schaltkontext).
     */
    public RegelnProAnzeigeTyp getParameterAnlage() {
        // This returns the live plant-wide rules; erzeugeAnlageRegeln writes from it.
        return m_parameterAnlage;
    }

    /**
     * Getter fuer Regeln pro Anzeigequerschnitt.
     */
    public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeigeQuerschnitt() {
        // This returns the live map, which is read and cleared under m_mutex by the update path.
        return m_parameterProAnzeigeQuerschnitt;
    }

    /**
     * Getter fuer Regeln pro Anzeige.
     */
    public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeige() {
        // This returns the live map; see the getter for cross-sections.
        return m_parameterProAnzeige;
    }
}
