package de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * &Uuml;berwacht die Parameter (Regelkonfiguration der Anlage, der
 * Anzeigequerschnitte und der Anzeigen) f&uuml;r
 * die absolut notwendige Schaltung im DaV-Kontext
 * 
 * 
 */
public class ParaAbsolutNotwendigeSchaltung
    extends DaVKommunikation
{
	/** Debugausgaben? */
	private boolean _debug = false;

    /** PID der Attributgruppe */
    private String _pidAtg = "atg.sswSbaAbsolutNotwendigeSchaltung";

    /** Der zum Bedienvorgang geh&ouml;rende Schaltgrund */
    private Aspect m_schaltgrundAllgemein;

    /**
     * Die speziellen Parameter f&uuml;r die Anlage.
     */
    private RegelAbsolutNotwendigeSchaltung m_parameterAnlage = new RegelAbsolutNotwendigeSchaltung();

    /**
     * Die speziellen Parameter f&uuml;r die einzelnen AnzeigeQuerschnitte. Der
     * Suchschl&uuml;ssel ist dabei das SystemObject des AnzeigeQuerschnitte.
     */
    private HashMap<SystemObject, RegelAbsolutNotwendigeSchaltung> m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelAbsolutNotwendigeSchaltung>();

    /**
     * Die speziellen Parameter f&uuml;r die einzelnen Anzeigen. Der Suchschl&uuml;ssel
     * ist dabei das SystemObject der Anzeigen.
     */
    private HashMap<SystemObject, RegelAbsolutNotwendigeSchaltung> m_parameterProAnzeige = new HashMap<SystemObject, RegelAbsolutNotwendigeSchaltung>();

    /**
     * Objekt, welches Listener f&uuml;r &Auml;nderungen der Parameter verwaltet bzw.
     * Methoden zur Benachrichtigung von Listenern zur Verf&uuml;gung stellt.
     */
    private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

    /**
     * Stellt sicher, dass die Objekte atomar gelesen bzw. ge&auml;ndert werden.
     */
    private Object m_mutex = new Object();

    /**
     * PID dieser Anlage. Die Daten gelten nur f&uuml;r Objekte dieser Anlagen.
     */
    private String m_anlage;

    // Konstruktor
    public ParaAbsolutNotwendigeSchaltung(ClientDavConnection connection, String anlage)
    {
        super(connection);
        m_connection = connection;
        m_anlage = anlage;

        // Without a connection or Anlage, no thread starts and nothing subscribes. getParameter
        // then falls back to the Anlage defaults, where the rule flag starts as false.
        if(m_connection != null && m_anlage != null)
        {
            this.anmeldeDav();
        }
    }

    /**
     * Meldet sich auf das Datenverteiler zum Empfang von Parametereinstellungen
     * an. Erzeugt einen Thread zum Bearbeiten von anstehenden Aufgaben.
     */
    public void anmeldeDav()
    {
        // Thread erzeugen
        Thread thread = new Thread(this);
        thread.setName(this.getClass().getName());
        thread.start();

        // Incoming sets are handled in auswerteAttributgruppen, which ignores every attribute
        // group except _pidAtg.
        this.leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
    }


    /**
     * Gibt zur&uuml;ck, ob die Regel f&uuml;r eine Anzeige angewendet werden soll.
     * 
     * @param anzeige
     *            die Anzeige f&uuml;r welche die Parameter zur&uuml;ckgegeben werden
     *            sollen
     * @return true, wenn die Regel f&uuml;r diese Anzeige angewendet werden soll
     */
    public boolean getParameter(SystemObject anzeige)
    {
        // Looks up the parameters in the order display, then display cross-section, then Anlage,
        // and the first level with an entry decides. Example: a display has no entry, its
        // cross-section has RegelAnwenden "Nein" and the Anlage has "Ja"; the result is false,
        // because the cross-section wins. Before any data has arrived, the result is false.
        boolean parameterAnzeige = false;
        RegelAbsolutNotwendigeSchaltung para = null;
        synchronized(m_mutex)
        {
            // Spezielle Parameter f&uuml;r diese Anzeige vorhanden ?
            if(m_parameterProAnzeige.containsKey(anzeige))
            // ja, hole diese
            {
                para = m_parameterProAnzeige.get(anzeige);
            }
            // keine speziellen Parameter, also welchen AnzeigeQuerschnitt
            // geh&ouml;rt die Anzeige an ?
            if(para == null)
            {
                // The configuration may return no cross-section; the cross-section level is then
                // skipped and the Anlage defaults apply.
                SystemObject anzeigeQuerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);
                if(anzeigeQuerschnitt != null)
                {
                    // Anzeige gefunden, d.h. es sind Parameter pro
                    // AnzeigeQuerschnitt vorhanden dann hole diese
                    if(m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt))
                    {
                        para = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
                    }
                }
            }
            if(para == null)
            {
                // Anzeige bzw. entsprechender AnzeigeQuerschnitt nicht gefunden,
                // also wird auf
                // allgemeine Parameter für Anlage zur&uuml;ckgesprungen
                para = m_parameterAnlage;
            }

            if(para != null)
                parameterAnzeige = para.isRegelAnwenden();

        }
        return parameterAnzeige;
    }

    /**
     * @return Returns the m_schaltgrundAllgemein.
     */
    public Aspect getSchaltgrundAllgemein()
    {
        return m_schaltgrundAllgemein;
    }

    /**
     * @param allgemein
     *            the m_schaltgrundAllgemein to set.
     */
    public void setSchaltgrundAllgemein(Aspect allgemein)
    {
        m_schaltgrundAllgemein = allgemein;
    }

    /**
     * F&uumlgt ein Objekt als Listener f&uuml;r &Auml;nderungen hinzu.
     * 
     * @param listener
     *            das neue Listener Objekt
     * @see::java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_pcs.addPropertyChangeListener(listener);

    }

    /**
     * Entfernt ein Objekt als Listener f&uuml;r &Auml;nderungen aus der Liste.
     * 
     * @param listener
     *            das zu entfernende Listener Objekt
     * @see::java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_pcs.removePropertyChangeListener(listener);

    }

    /**
     * Benachrichtigt alle Listener &uuml;ber die Aktualisierung der Parameter.
     */
    private void benachrichtigeListener()
    {
        // With old and new value both null, PropertyChangeSupport always fires, even for identical
        // data. Listeners get no payload and must read the current values through the getters.
        m_pcs.firePropertyChange("Aktualisierung", null, null);

        /*
         * Listener bekommen keine Daten, sondern nutzen die Getter
         * Methoden.
         */
        if(_debug == true)
        {
            System.out.println(this.toString());
        }
    }

    /**
     * Klasse die f&uuml;r die Speicherung der Regelkonfiguration dient.
     * 
     *
     */
    public class RegelAbsolutNotwendigeSchaltung
    {
        /**
         * Der zu diesem Bedienvorgang geh&ouml;rende Schaltgrund. Kann NULL
         * sein.
         */
        private Aspect m_schaltgrundRegel;

        /**
         * Soll die Regel angewendet werden?
         */
        private boolean m_regelAnwenden;


        /**
         * Wertet die Eingangsdaten aus.
         * 
         * @param data
         *            Eingangsdaten aus dem Datenverteiler
         */
        public void auswerteAttributgruppe(Data data)
        {
            // An empty SchaltgrundRegel reference inherits the general Schaltgrund that is current
            // at the time of parsing.
            m_schaltgrundRegel = (Aspect) data.getReferenceValue("SchaltgrundRegel").getSystemObject();
            if(m_schaltgrundRegel == null)
            {
                m_schaltgrundRegel = m_schaltgrundAllgemein;
            }
            // Only the text "Ja", in any letter case, enables the rule; any other text disables
            // it. This matches what erzeugeRegeln writes.
            m_regelAnwenden = data.getItem("RegelAnwenden").asTextValue().getText().equalsIgnoreCase("Ja");

        }


        public String toString()
        {
            String result = "";
            // Shows only the rule flag, not the Schaltgrund.
            result += "Anwenden = " + m_regelAnwenden + "\n";
            return result;
        }


        /**
         * @return Returns the m_schaltgrundRegel.
         */
        public Aspect getSchaltgrundRegel()
        {
            return m_schaltgrundRegel;
        }


        /**
         * @param regel
         *            the m_schaltgrundRegel to set.
         */
        public void setSchaltgrundRegel(Aspect regel)
        {
            m_schaltgrundRegel = regel;
        }


        /**
         * @return Returns the m_regelAnwenden.
         */
        public boolean isRegelAnwenden()
        {
            return m_regelAnwenden;
        }


        /**
         * @param anwenden
         *            the m_regelAnwenden to set.
         */
        public void setRegelAnwenden(boolean anwenden)
        {
            m_regelAnwenden = anwenden;
        }
    }

    /**
     * Benachrichtigt alle angemeldeten Listener &uuml;ber neue Parameter.
     * 
     * @param results
     *            Die Ergebnisse
     */
    @Override
    public void auswerteAttributgruppen(ResultData[] results)
    {
        // Listeners are notified once for each matching result, so a batch holding several sets of
        // this group fires several times.
        for(ResultData result : results)
        {
            String pidReceived = result.getDataDescription().getAttributeGroup().getPid();
            if(pidReceived.equals(_pidAtg))
            {
                // Atg auswerten
                auswerteAttributgruppe(result);
                benachrichtigeListener();
            }
        }
    }


    /**
     * Wertet die Eingangsdaten aus. Enth&auml;lt der Datensatz keine Daten,
     * werden die Parameter zur&uuml;ckgesetzt.
     * 
     * @param parameter
     *            Eingangsdaten aus dem Datenverteiler
     */
    private void auswerteAttributgruppe(ResultData parameter)
    {
        synchronized(m_mutex)
        {
            // A set without data resets the Anlage rule to off and clears both maps, so
            // getParameter returns false for every display. The Anlage-level SchaltgrundRegel is
            // kept.
            if(!parameter.hasData())
            {
                m_schaltgrundAllgemein = null;
                m_parameterAnlage.setRegelAnwenden(false);
                m_parameterProAnzeigeQuerschnitt.clear();
                m_parameterProAnzeige.clear();
            }
            else
            {
                // Die zu erwartende Struktur ist:
                // Atg: atg.sswSbaAbsolutNotwendigeSchaltung
                // {
                // SchaltgrundAllgemein
                // AnlageRegeln
                // {
                // SchaltgrundRegel
                // RegelAnwenden
                // }
                // AnzeigeQuerschnitt
                // {
                // AnzeigeQuerschnitt
                // AnzeigeQuerschnittRegeln
                // {
                // SchaltgrundRegel
                // RegelAnwenden
                // }
                // }
                // Anzeige
                // {
                // Anzeige
                // AnzeigeRegeln
                // {
                // SchaltgrundRegel
                // RegelAnwenden
                // }
                // }
                // }
                Data data = parameter.getData();

                // Must be read before the sub-structures are parsed, because rules with an empty
                // SchaltgrundRegel copy this value while they are parsed.
                m_schaltgrundAllgemein = (Aspect) data.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

                // Unterstruktur Anlagedaten auswerten.
                auswerteAttributgruppeAnlage(data.getItem("AnlageRegeln"));

                // Unterstruktur Querschnitt auswerten.
                auswerteAttributgruppeQuerschnitt(data.getArray("AnzeigeQuerschnitt"));

                // Unterstruktur Anzeige auswerten.
                auswerteAttributgruppeAnzeige(data.getArray("Anzeige"));
            }

        }
    }


    /**
     * Wertet die Parameter der Anlage aus.
     * 
     * @param data
     *            Eingangsdaten aus dem Datenverteiler
     */
    private void auswerteAttributgruppeAnlage(Data data)
    {
        m_parameterAnlage.auswerteAttributgruppe(data);
    }


    /**
     * Wertet die Parameter der Anzeigequerschnitte aus.
     * 
     * @param data
     *            Eingangsdaten aus dem Datenverteiler
     */
    private void auswerteAttributgruppeQuerschnitt(Data.Array data)
    {

        // Anzahl der Einträge in dieser Attributgruppe.
        int laengeArray = data.getLength();
        // synchronized, damit nicht parallel ausgelesen werden kann!

        synchronized(m_parameterProAnzeigeQuerschnitt)
        {
            // The map is cleared first, so a new set replaces the old cross-section entries
            // instead of merging with them. If a cross-section occurs twice, its later array entry
            // wins.
            m_parameterProAnzeigeQuerschnitt.clear();
            // Jeden Eintrag abarbeiten.
            for(int i = 0; i < laengeArray; i++)
            {
                // Daten der Regeln des aktuellen Querschnitts auswerten.
                Data arrayItem = data.getItem(i);
                SystemObject querschnitt = arrayItem.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();
                Data querschnittData = arrayItem.getItem("AnzeigeQuerschnittRegeln");
                RegelAbsolutNotwendigeSchaltung parameter = new RegelAbsolutNotwendigeSchaltung();
                parameter.auswerteAttributgruppe(querschnittData);
                m_parameterProAnzeigeQuerschnitt.put(querschnitt, parameter);
            }
        }
    }


    /**
     * Wertet die Parameter der Anzeigen aus.
     * 
     * @param data
     *            Eingangsdaten aus dem Datenverteiler
     */
    private void auswerteAttributgruppeAnzeige(Data.Array data)
    {
        // Anzahl der Einträge in dieser Attributgruppe.
        int laengeArray = data.getLength();
        // synchronized, damit nicht parallel ausgelesen werden kann!
        synchronized(m_parameterProAnzeige)
        {
            // The map is cleared first, so a new set replaces the old display entries instead of
            // merging with them. If a display occurs twice, its later array entry wins.
            m_parameterProAnzeige.clear();
            // Jeden Eintrag abarbeiten.
            for(int i = 0; i < laengeArray; i++)
            {
                // Daten der Regeln der aktuellen Anzeige auswerten.
                Data arrayItem = data.getItem(i);
                SystemObject anzeige = arrayItem.getReferenceValue("Anzeige").getSystemObject();
                Data anzeigeData = arrayItem.getItem("AnzeigeRegeln");
                RegelAbsolutNotwendigeSchaltung parameter = new RegelAbsolutNotwendigeSchaltung();
                parameter.auswerteAttributgruppe(anzeigeData);
                m_parameterProAnzeige.put(anzeige, parameter);
            }
        }

    }

    /**
     * F&uuml;gt eine Regel f&uuml;r die gesamte lokale Anlage hinzu.
     * 
     * @param regelAnwenden
     *            Soll diese Regel angewendet werden?
     * @param regelSchaltgrund
     *            Der Schaltgrund dieser Regel
     */
    public void addRegelAllgemein(boolean regelAnwenden, Aspect regelSchaltgrund)
    {
        // Changes only the Anlage-level rule flag; the per-display and per-cross-section entries
        // are left as they are, and no listener is notified.
        m_parameterAnlage.setRegelAnwenden(regelAnwenden);
    }


    @Override
    public String toString()
    {
        String result = "";
        result += "Parameter Absolut Notwendige Schaltung\n";
        result += "======================================\n";
        result += "Parameter Anlage:\n";
        result += "=================\n";
        result += m_parameterAnlage.toString();
        result += "Parameter pro Anzeigequerschnitt:\n";
        result += "=================================\n";
        for(Map.Entry<SystemObject, RegelAbsolutNotwendigeSchaltung> currentEntry : m_parameterProAnzeigeQuerschnitt.entrySet())
        {
            SystemObject key = currentEntry.getKey();
            RegelAbsolutNotwendigeSchaltung currentValue = currentEntry.getValue();
            result += Tools.getObjektName(key) + "\n";
            result += currentValue.toString();
        }
        result += "Parameter pro Anzeige:\n";
        result += "======================\n";
        for(Map.Entry<SystemObject, RegelAbsolutNotwendigeSchaltung> currentEntry : m_parameterProAnzeige.entrySet())
        {
            SystemObject key = currentEntry.getKey();
            RegelAbsolutNotwendigeSchaltung currentValue = currentEntry.getValue();
            result += Tools.getObjektName(key) + "\n";
            result += currentValue.toString();
        }

        return result;
    }

    /**
     * Erzeugt eine Data Objekt f&uuml;r den Datenverteiler.
     * 
     * @return Eine Data-Objekt
     */
    public Data erzeugeAttributgruppe()
    {
        Data data;
        // Without a connection there is no data model to build from, so null is returned.
        if(this.m_connection == null)
        {
            return null;
        }
        // hole Attributgruppe, in der meine Daten liegen
        synchronized(m_mutex)
        {
            AttributeGroup atg = this.m_connection.getDataModel().getAttributeGroup(_pidAtg);
            data = this.m_connection.createData(atg);

            // Writes the general Schaltgrund back unchanged, including null.
            data.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());

            // Unterstruktur für Anlagedaten.
            erzeugeAnlageRegeln(data.getItem("AnlageRegeln"));

            // Unterstruktur für Querschnitt.
            erzeugeAnzeigeQuerschnittRegeln(data.getArray("AnzeigeQuerschnitt"));

            // Unterstruktur Anzeige.
            erzeugeAnzeigeRegeln(data.getArray("Anzeige"));

            return data;
        }
    }


    /**
     * Erzeugt eine Data-Struktur f&uuml;r die Regelndaten der Anlage.
     * 
     * @param anlageDatensatz
     *            in dem Datensatz, in den die Daten der Anlage geschrieben
     *            werden sollen
     */
    private void erzeugeAnlageRegeln(Data anlageDatensatz)
    {
        erzeugeRegeln(anlageDatensatz, m_parameterAnlage);
    }


    /**
     * Erzeugt eine Data-Struktur f&uuml;r die Regeldaten der
     * Anzeigequerschnitte.
     * 
     * @param querschnitteDatensatz
     *            in dem die Daten der einzelnen Anzeigequerschnitte
     *            nebeneinander eingetragen werden.
     */
    private void erzeugeAnzeigeQuerschnittRegeln(Data.Array querschnitteDatensatz)
    {
        // The array length is set to the map size before filling, so every slot gets exactly one
        // entry. Entries appear in HashMap iteration order, not in the order they were received.
        HashMap<SystemObject, RegelAbsolutNotwendigeSchaltung> parameterProAnzeigeQuerschnitt = m_parameterProAnzeigeQuerschnitt;
        // Array anpassen auf die richtige Groesse.
        querschnitteDatensatz.setLength(parameterProAnzeigeQuerschnitt.size());
        int index = 0;
        for(Map.Entry<SystemObject, RegelAbsolutNotwendigeSchaltung> entry : parameterProAnzeigeQuerschnitt.entrySet())
        {
            SystemObject key = entry.getKey();
            RegelAbsolutNotwendigeSchaltung parameterQuerschnitt = entry.getValue();
            // Holt Teil des Arrays.
            Data querschnittRegelnDatensatz = querschnitteDatensatz.getItem(index++);

            // Setzt den Objektverweis auf den Querschnitt.
            querschnittRegelnDatensatz.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(key);

            // Holt den Unterteil, in dem die Regeln eines Querschnitts
            // eingetragen werden.
            querschnittRegelnDatensatz = querschnittRegelnDatensatz.getItem("AnzeigeQuerschnittRegeln");

            // Erzeugt für diesen Querschnitt eine RegelFeld.
            erzeugeRegeln(querschnittRegelnDatensatz, parameterQuerschnitt);

        }

    }


    /**
     * Erzeugt eine Data-Struktur f&uuml;r die Regeldaten der Anzeigen.
     * 
     * @param anzeigenDatensatz
     *            in dem die Daten der einzelnen Anzeigen nebeneinander
     *            eingetragen werden.
     */
    private void erzeugeAnzeigeRegeln(Data.Array anzeigenDatensatz)
    {
        // The array length is set to the map size before filling, so every slot gets exactly one
        // entry. Entries appear in HashMap iteration order, not in the order they were received.
        HashMap<SystemObject, RegelAbsolutNotwendigeSchaltung> parameterProAnzeige = m_parameterProAnzeige;
        // Array anpassen auf die richtige Groesse.
        anzeigenDatensatz.setLength(parameterProAnzeige.size());
        int index = 0;
        for(Map.Entry<SystemObject, RegelAbsolutNotwendigeSchaltung> entry : parameterProAnzeige.entrySet())
        {
            SystemObject anzeige = entry.getKey();
            RegelAbsolutNotwendigeSchaltung parameterAnzeige = entry.getValue();
            // Holt Teil des Arrays.
            Data anzeigeRegelnDatensatz = anzeigenDatensatz.getItem(index++);

            // Setzt den Objektverweis auf die Anzeige.
            anzeigeRegelnDatensatz.getReferenceValue("Anzeige").setSystemObject(anzeige);

            // Holt den Unterteil, in dem die Regeln einer Anzeige
            // eingetragen
            // werden.
            anzeigeRegelnDatensatz = anzeigeRegelnDatensatz.getItem("AnzeigeRegeln");

            // Erzeugt für diese Anzeige eine RegelFeld.
            erzeugeRegeln(anzeigeRegelnDatensatz, parameterAnzeige);

        }
    }


    /**
     * Erzeugt eine DAV-Daten-Struktur f&uuml;r die Regeln.
     * 
     * @param regelnDatensatz
     *            Datensatz-Objekt, in den die Daten kommen sollen
     * @param regeln
     *            Regelnobjekt
     */
    private void erzeugeRegeln(Data regelnDatensatz, RegelAbsolutNotwendigeSchaltung regeln)
    {
        // The flag is written as "Ja" or "Nein", so reading the result back through
        // auswerteAttributgruppe gives the same flag.
        regelnDatensatz.getReferenceValue("SchaltgrundRegel").setSystemObject(regeln.getSchaltgrundRegel());
        regelnDatensatz.getTextValue("RegelAnwenden").setText(regeln.isRegelAnwenden() ? "Ja" : "Nein");
    }
}
