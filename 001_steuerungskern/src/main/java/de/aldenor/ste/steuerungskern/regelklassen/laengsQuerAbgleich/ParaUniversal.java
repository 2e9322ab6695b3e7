/*
 * Keeps a local copy of one plant's universal rule parameters, read from the data distributor, and
 * can turn that copy back into a new data record of the same attribute group. When built with a
 * connection and a plant, it starts its own thread and subscribes to the parameter aspect. Each
 * matching result is parsed under a mutex into the general switching reason and a ListeMitRegeln
 * of RegelUniversal entries, and then property-change listeners get an "Aktualisierung" event.
 * Rules can also be added by hand through addRegel. erzeugeAttributgruppe walks the same structure
 * the other way, writing the general reason, every rule and every rule's properties into fresh
 * Data.
 */
package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.Data.Array;
import de.aldenor.dav.daf.main.Data.ReferenceArray;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Richtung.ArbeitsRichtungQL;
import de.aldenor.ste.steuerungskern.daten.Richtung.ArbeitsRichtungVN;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class ParaUniversal extends DaVKommunikation
{
    public enum JaNeinBeliebig
    {
        JA("Ja"),
        NEIN("Nein"),
        BELIEBIG("Beliebig");

        /**
         * Enum constants are single shared instances, so setKennung changes this text for every
         * holder of the constant throughout the program, not just for one value.
         */
        String m_kennung = "";

        JaNeinBeliebig(final String kennung)
        {
            m_kennung = kennung;
        }

        public String getKennung()
        {
            return m_kennung;
        }

        public void setKennung(final String kennung)
        {
            m_kennung = kennung;
        }
    };

    /**
     * When true, every listener notification also prints the full parameter dump produced by
     * toString to standard output.
     */
    private boolean _debug = false;

    // Parameter Attributgruppe
    private String _pidAtg = "atg.sswSbaUniversal";

    /**
     * General switching reason from the last record, or null after a record without data. A rule
     * whose own SchaltgrundRegel reference is empty takes this value while it is parsed, so it
     * must be assigned before the rule array is read.
     */
    private Aspect m_schaltgrundAllgemein;

    // Liste mit den Parametern
    private ListeMitRegeln m_parameterAnlage = new ListeMitRegeln();

    /**
     * Plant object used as the subscription target; if it or the connection is null, the
     * constructor does not subscribe.
     */
    private String m_anlage;

    /**
     * Source of the "Aktualisierung" events; listeners are registered through the add/remove
     * methods below.
     */
    private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

    /**
     * Only the record parsing in auswerteAttributgruppe locks on this object, so two incoming
     * records are parsed one after the other.
     */
    private Object m_mutex = new Object();

    /**
     * With a null connection or plant the object stays offline: rules can still be added, but
     * erzeugeAttributgruppe then returns null.
     */
    public ParaUniversal(final ClientDavConnection connection, final String anlage)
    {
        super(connection);
        m_connection = connection;
        m_anlage = anlage;
        if(m_connection != null && m_anlage != null)
        {
            anmeldeDav();
        }
    }

    /**
     * Runs this object on a thread named after its runtime class, then registers for the parameter
     * data of the plant.
     */
    public void anmeldeDav()
    {
        Thread thread = new Thread(this);
        thread.setName(this.getClass().getName());
        thread.start();

        // Subscribes as receiver to the "asp.parameterSoll" aspect of the attribute group in
        // _pidAtg on the plant, so results for that group reach auswerteAttributgruppen.
        leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
    }
    
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        m_pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        m_pcs.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport suppresses an event only when old and new values are both non-null and
     * equal, so passing null for both makes every call reach all listeners.
     */
    private void benachrichtigeListener()
    {
        m_pcs.firePropertyChange("Aktualisierung", null, null);
        if (_debug)
        {
            System.out.println(this.toString());
        }
    }

    /**
     * Holds the parsed or hand-added rules of the plant; the vector of rules is also the lock for
     * copying, rebuilding and printing.
     */
    public class ListeMitRegeln
    {
        private Vector<RegelUniversal> m_parameter = new Vector<RegelUniversal>();

        /**
         * Returns a new vector filled under the lock, so callers can iterate while a rebuild runs;
         * the RegelUniversal objects themselves are shared, not copied.
         */
        public Vector<RegelUniversal> getRegeln()
        {
            Vector<RegelUniversal> regeln = new Vector<RegelUniversal>();
            synchronized (m_parameter)
            {
                for (RegelUniversal regel: m_parameter)
                {
                    regeln.add(regel);
                }
            }
            return regeln;
        }

        /**
         * Replaces the whole rule set with one new RegelUniversal per array element, in array
         * order; an array of length 3 gives exactly three rules, and length 0 leaves the list
         * empty.
         */
        public void auswerteAttributgruppe(final Array dataParameter)
        {
            int längeArray = dataParameter.getLength();

            synchronized (m_parameter)
            {
                // Clearing and refilling inside one synchronized block means a concurrent
                // getRegeln sees either the old list or the complete new one.
                m_parameter.clear();

                // Durchlaufe alle Regeln der Liste
                for (int nr = 0; nr < längeArray; nr++)
                {
                    RegelUniversal regel = new RegelUniversal();

                    regel.auswerteAttributgruppe(dataParameter.getItem(nr));

                    m_parameter.add(regel);
                }
            }
        }

        /**
         * Builds one rule from the given values and appends it after the existing rules; the next
         * parsed record replaces it through the clear in auswerteAttributgruppe.
         */
        public void addRegel(final ArbeitsRichtungVN richtungVN, final ArbeitsRichtungQL richtungQL,
                             final Vector<SystemObject> anzeigen,
                             final Vector<UniversalEigenschaften> eigenschaften,
                             final Vector<WVZInhalt> angeforderteInhalte,
                             final SystemObject alternativerAnzeigenTyp,
                             final WVZInhalt alternativerAnzeigenInhalt, final Aspect schaltgrundRegel)
        {
            RegelUniversal neueRegel = new RegelUniversal();
            neueRegel.setRichtungVN(richtungVN);
            neueRegel.setRichtungQL(richtungQL);
            neueRegel.setAnzeigen(anzeigen);
            neueRegel.setEigenschaften(eigenschaften);
            neueRegel.setAngeforderteInhalte(angeforderteInhalte);
            neueRegel.setAlternativerAnzeigenTyp(alternativerAnzeigenTyp);
            neueRegel.setAlternativerAnzeigenInhalt(alternativerAnzeigenInhalt);
            neueRegel.setSchaltgrundRegel(schaltgrundRegel);
            m_parameter.add(neueRegel);
        }

        @Override
        public String toString()
        {
            String str = "";

            synchronized (m_parameter)
            {
                str = str + "Regeln:\n";
                for (RegelUniversal regel : m_parameter)
                {
                    str += regel.toString() + "\n";
                }
            }
            return str;
        }
    }

    /**
     * One rule: a working direction (predecessor/successor and cross/longitudinal), the displays
     * it concerns, its property criteria, the requested contents, an alternative display type and
     * content, and its switching reason.
     */
    public class RegelUniversal
    {
        private Aspect m_schaltgrundRegel;
        /**
         * Defaults apply to a new rule until auswerteAttributgruppe or the setters overwrite them.
         */
        private ArbeitsRichtungVN m_richtungVN = ArbeitsRichtungVN.VORGAENGER;
        private ArbeitsRichtungQL m_richtungQL = ArbeitsRichtungQL.LAENGSRICHTUNG;
        private Vector<SystemObject> m_anzeigen = new Vector<SystemObject>();
        private Vector<UniversalEigenschaften> m_eigenschaften = new Vector<UniversalEigenschaften>();
        private Vector<WVZInhalt> m_angeforderteInhalte = new Vector<WVZInhalt>();
        private SystemObject m_alternativerAnzeigenTyp;
        private WVZInhalt m_alternativerAnzeigenInhalt = new WVZInhalt();

        public boolean isRichtungVorgaenger()
        {
            return m_richtungVN == ArbeitsRichtungVN.VORGAENGER;
        }

        public void setRichtungVN(final ArbeitsRichtungVN richtungVN)
        {
            m_richtungVN = richtungVN;
        }

        public boolean isRichtungQuerrichtung()
        {
            return m_richtungQL == ArbeitsRichtungQL.QUERRICHTUNG;
        }

        public void setRichtungQL(final ArbeitsRichtungQL richtungQL)
        {
            m_richtungQL = richtungQL;
        }

        /**
         * Reads one element of the "AnlageRegeln" array. It needs the outer m_schaltgrundAllgemein
         * already set for the fallback below.
         */
        public void auswerteAttributgruppe(final Data data)
        {
            m_schaltgrundRegel = (Aspect) data.getReferenceValue("SchaltgrundRegel").getSystemObject();
            // An empty rule reference falls back to the general switching reason. Writing the rule
            // back then stores that general aspect explicitly in the rule.
            if( m_schaltgrundRegel == null )
            {
                m_schaltgrundRegel = ParaUniversal.this.m_schaltgrundAllgemein;
            }
            // Only the exact text "Vorgänger" selects predecessor; any other text, such as
            // "Nachfolger", selects successor.
            if (data.getItem("VorgängerNachfolger").asTextValue().getText().equals("Vorgänger"))
            {
                setRichtungVN(ArbeitsRichtungVN.VORGAENGER);
            }
            else
            {
                setRichtungVN(ArbeitsRichtungVN.NACHFOLGER);
            }

            // Likewise only the exact text "Querrichtung" selects cross direction; every other
            // text gives longitudinal direction.
            if (data.getItem("QuerLängsRichtung").asTextValue().getText().equals("Querrichtung"))
            {
                setRichtungQL(ArbeitsRichtungQL.QUERRICHTUNG);
            }
            else
            {
                setRichtungQL(ArbeitsRichtungQL.LAENGSRICHTUNG);
            }

            // Clears in place, so a vector handed over earlier through setAnzeigen is emptied and
            // refilled as well.
            m_anzeigen.clear();
            // Allgemeine Anzeigen auswerten
            ReferenceArray dataAnzeigen = data.getReferenceArray("Anzeigen");
            int anzahlAnzeigen = dataAnzeigen.getLength();
            for (int nr = 0; nr < anzahlAnzeigen; nr++)
            {
                m_anzeigen.add(dataAnzeigen.getSystemObject(nr));
            }

            // Eigenschaften auswerten
            Array dataEigenschaften = data.getArray("Eigenschaften");
            // Each array element is parsed by its own new UniversalEigenschaften object.
            int laengeFeld = dataEigenschaften.getLength();
            for (int nr = 0; nr < laengeFeld; nr++)
            {
                UniversalEigenschaften eigenschaft = new UniversalEigenschaften();
                m_eigenschaften.add(eigenschaft);
                eigenschaft.auswerteAttributgruppe(dataEigenschaften.getItem(nr));
            }

            // The requested contents are rebuilt from scratch, one WVZInhalt per array element, in
            // array order.
            m_angeforderteInhalte.clear();
            // Angeforderte Inhalte
            Array dataAngeforderteInhalte = data.getArray("AngeforderteInhalte");
            laengeFeld = dataAngeforderteInhalte.getLength();
            for (int nr = 0; nr < laengeFeld; nr++)
            {
                WVZInhalt wvzInhalt = new WVZInhalt();
                wvzInhalt.auswerteAttributgruppe(dataAngeforderteInhalte.getItem(nr));
                m_angeforderteInhalte.add(wvzInhalt);
            }

            // Alternativer Anzeigetyp
            m_alternativerAnzeigenTyp = data.getReferenceValue("AlternativerAnzeigeTyp").getSystemObject();

            // Alternative Anzeige Inhalt
            m_alternativerAnzeigenInhalt = new WVZInhalt();
            // A new WVZInhalt replaces the previous one, so a reference obtained earlier from
            // getAlternativerAnzeigenInhalt keeps the old content.
            m_alternativerAnzeigenInhalt.auswerteAttributgruppe(data.getItem("AlternativerAnzeigenInhalt"));
        }

        /**
         * Returns the live vector, not a copy, unlike getEigenschaften.
         */
        public Vector<SystemObject> getAnzeigen()
        {
            return m_anzeigen;
        }

        /**
         * Stores the caller's vector itself, so later changes on either side are shared.
         */
        public void setAnzeigen(final Vector<SystemObject> anzeigen)
        {
            m_anzeigen = anzeigen;
        }

        public Vector<WVZInhalt> getAngeforderteInhalte()
        {
            return m_angeforderteInhalte;
        }

        public void setAngeforderteInhalte(final Vector<WVZInhalt> angeforderteInhalte)
        {
            m_angeforderteInhalte = angeforderteInhalte;
        }

        public SystemObject getAlternativerAnzeigenTyp()
        {
            return m_alternativerAnzeigenTyp;
        }

        public void setAlternativerAnzeigenTyp(final SystemObject alternativerAnzeigenTyp)
        {
            m_alternativerAnzeigenTyp = alternativerAnzeigenTyp;
        }

        public WVZInhalt getAlternativerAnzeigenInhalt()
        {
            return m_alternativerAnzeigenInhalt;
        }

        public void setAlternativerAnzeigenInhalt(final WVZInhalt alternativerAnzeigenInhalt)
        {
            m_alternativerAnzeigenInhalt = alternativerAnzeigenInhalt;
        }

        public Aspect getSchaltgrundRegel()
        {
            return m_schaltgrundRegel;
        }

        public void setSchaltgrundRegel(Aspect schaltgrundRegel)
        {
            m_schaltgrundRegel = schaltgrundRegel;
        }

        /**
         * Returns a snapshot taken under the vector's lock; the property objects themselves are
         * shared.
         */
        public Vector<UniversalEigenschaften> getEigenschaften()
        {
            Vector<UniversalEigenschaften> eigenschaften = new Vector<UniversalEigenschaften>();

            synchronized (m_eigenschaften)
            {
                for (UniversalEigenschaften eigenschaft : m_eigenschaften)
                {
                    eigenschaften.add(eigenschaft);
                }
            }
            return eigenschaften;
        }

        /**
         * Copies the elements into the rule's own vector rather than keeping the caller's vector.
         */
        public void setEigenschaften(final Vector<UniversalEigenschaften> eigenschaften)
        {
            synchronized (m_eigenschaften)
            {
                m_eigenschaften.clear();
                for (UniversalEigenschaften eigenschaft: eigenschaften)
                {
                    m_eigenschaften.add(eigenschaft);
                }
            }
        }

        /**
         * Builds the text without taking any lock, listing directions, display names, properties,
         * requested contents and the alternative type and content.
         */
        @Override
        public String toString()
        {
            String str = "";
            {
                str += "Richtung V/N:" + m_richtungVN + "\n";
                str += "Richtung Q/L:" + m_richtungQL + "\n";


                str += "Anzeigen:\n";
                for (SystemObject anzeige: m_anzeigen)
                {
                    str += Tools.getObjektName(anzeige) + "\n";
                }

                str += "Eigenschaften:\n";
                for (UniversalEigenschaften eigenschaft: m_eigenschaften)
                {
                    str += eigenschaft.toString();
                }

                str += "Angeforderte Inhalte:\n";

                for (WVZInhalt angeforderterInhalt: m_angeforderteInhalte)
                {
                    str += "-" + Tools.getWVZInhalt(angeforderterInhalt) + "\n";
                }

                str += "Alternativer Anzeigetyp: " + Tools.getObjektName(m_alternativerAnzeigenTyp) + "\n";

                str += "Alternativer Anzeigeinghalt: " + Tools.getWVZInhalt(m_alternativerAnzeigenInhalt) + "\n";
            }
            return str;
        }

        public ArbeitsRichtungVN getRichtungVN()
        {
            return m_richtungVN;
        }

        public ArbeitsRichtungQL getRichtungQL()
        {
            return m_richtungQL;
        }
    }

    /**
     * Each result whose attribute group pid equals _pidAtg is parsed and then reported to
     * listeners; results of other groups are ignored.
     */
    @Override
    public void auswerteAttributgruppen(final ResultData[] resultate)
    {

        for (ResultData resultat: resultate)
        {
            String pid = resultat.getDataDescription().getAttributeGroup().getPid();

            if (pid.equals(_pidAtg))
            {
                auswerteAttributgruppe(resultat);

                // Listeners are notified once per matching result, after parsing, even when the
                // result carried no data.
                benachrichtigeListener();
            }
        }
    }

    /**
     * Parses one result under m_mutex, so records arriving close together cannot interleave.
     */
    private void auswerteAttributgruppe(final ResultData resultat)
    {
        synchronized (m_mutex)
        {

            // A result without data resets only the general reason; the current rule list stays as
            // it was.
            if (!resultat.hasData())
            {
                m_schaltgrundAllgemein = null;

            }
            else
            {
                Data data = resultat.getData();
                // Read before the rules on purpose, because the rule parsing uses this value as
                // its fallback.
                m_schaltgrundAllgemein = (Aspect) data.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

                auswerteAttributgruppeAnlage(data.getArray("AnlageRegeln"));

            }
        }
    }

    /**
     * Goes through the current field, so after setParameterAnlage new records fill the replacement
     * list.
     */
    private void auswerteAttributgruppeAnlage(final Array dataParameter)
    {
        m_parameterAnlage.auswerteAttributgruppe(dataParameter);
    }

    /**
     * Adds a hand-built rule to the plant list; it is sent only when erzeugeAttributgruppe is
     * called.
     */
    public void addRegel(final ArbeitsRichtungVN richtungVN, final ArbeitsRichtungQL richtungQL,
                         final Vector<SystemObject> anzeigen,
                         final Vector<UniversalEigenschaften> eigenschaften,
                         final Vector<WVZInhalt> angeforderteInhalte,
                         final SystemObject alternativerAnzeigenTyp, final WVZInhalt alternativerAnzeigenInhalt,
                         final Aspect schaltgrundAnlage)
    {
        m_parameterAnlage.addRegel(richtungVN, richtungQL, anzeigen, eigenschaften, angeforderteInhalte, alternativerAnzeigenTyp,
                                   alternativerAnzeigenInhalt, schaltgrundAnlage);
    }

    @Override
    public String toString()
    {
        String str = "";
        {
            str += "Parameter Universal\n";
            str += "===================\n";
            str += "Parameter Anlage:\n";
            str += "=================\n";
            str += m_parameterAnlage.toString();
        }
        return str;
    }


    /**
     * Returns the live list object, not a copy.
     */
    public ListeMitRegeln getParameterAnlage()
    {
        return m_parameterAnlage;
    }

    public void setParameterAnlage(final ListeMitRegeln parameterAnlage)
    {
        m_parameterAnlage = parameterAnlage;
    }

    /**
     * Builds a new record for the parameter attribute group from the current state, or returns
     * null when there is no connection.
     */
    public Data erzeugeAttributgruppe()
    {
        if (m_connection != null)
        {
            AttributeGroup atgAttributgruppe = m_connection.getDataModel().getAttributeGroup(_pidAtg);
            Data dataAktuell = m_connection.createData(atgAttributgruppe);

            // May write null when the last record had no data, because the reset above clears this
            // field.
            dataAktuell.getReferenceValue("SchaltgrundAllgemein").setSystemObject(m_schaltgrundAllgemein);

            // Erzeuge Anlagen Parameter
            Array dataAnlageRegeln = dataAktuell.getArray("AnlageRegeln");
            erzeugeAnlageRegeln(dataAnlageRegeln);

            return dataAktuell;
        }
        else
        {
            return null;
        }
    }

    /**
     * Works on a snapshot of the rules, so the array length set here always matches the number of
     * items filled.
     */
    private void erzeugeAnlageRegeln(final Array dataParameter)
    {
        Vector<RegelUniversal> regelnAnlage = getParameterAnlage().getRegeln();

        dataParameter.setLength(regelnAnlage.size());

        // Füllen der Regeln Liste
        for (int nr = 0; nr < regelnAnlage.size(); nr++)
        {
            erzeugeRegeln(dataParameter.getItem(nr), regelnAnlage.get(nr));
        }
    }

    /**
     * Mirrors RegelUniversal.auswerteAttributgruppe field by field, in the same order of
     * attributes.
     */
    private void erzeugeRegeln(final Data dataRegeln, final RegelUniversal regel)
    {
        // Schaltgrund Regel definieren
        dataRegeln.getReferenceValue("SchaltgrundRegel").setSystemObject(regel.getSchaltgrundRegel());

        // Written as the numeric coding of the enum, while reading compares the state's text. Both
        // must describe the same states.
        dataRegeln.getUnscaledValue("VorgängerNachfolger").set(regel.getRichtungVN().getKodierung());
        dataRegeln.getUnscaledValue("QuerLängsRichtung").set(regel.getRichtungQL().getKodierung());

        // Sets the reference array length first, so the indices 0 to anzahlAnzeigen-1 exist before
        // they are filled.
        int anzahlAnzeigen = regel.getAnzeigen().size();

        // Anzeigen definieren
        ReferenceArray anzeigen = dataRegeln.getReferenceArray("Anzeigen");
        anzeigen.setLength(anzahlAnzeigen);
        for (int nr = 0; nr < anzahlAnzeigen; nr++)
        {
            anzeigen.getReferenceValue(nr).setSystemObject(regel.getAnzeigen().get(nr));
        }

        // Erzeuge Eigenschaften
        {
            // The size is taken from one snapshot, and each get(nr) takes a fresh snapshot of the
            // same property list.
            int anzahlEigenschaften = regel.getEigenschaften().size();
            Array eigenschaftenArray = dataRegeln.getArray("Eigenschaften");
            eigenschaftenArray.setLength(anzahlEigenschaften);
            for (int nr = 0; nr < anzahlEigenschaften; nr++)
            {
                erzeugeEigenschaften(eigenschaftenArray.getItem(nr), regel.getEigenschaften().get(nr));
            }
        }

        // Erzeuge Angeforderte Inhalte
        {
            // Each requested content writes itself into its own array element through
            // WVZInhalt.erzeugeAttributgruppe.
            int anzahlInhalte = regel.getAngeforderteInhalte().size();
            Array dataAngeforderteInhalte = dataRegeln.getArray("AngeforderteInhalte");
            dataAngeforderteInhalte.setLength(anzahlInhalte);

            for (int nr = 0; nr < anzahlInhalte; nr++)
            {
                WVZInhalt wvzInhalt = regel.getAngeforderteInhalte().get(nr);
                wvzInhalt.erzeugeAttributgruppe(dataAngeforderteInhalte.getItem(nr));
            }
        }
        // Definiere Alternativen Anzeigentyp
        dataRegeln.getReferenceValue("AlternativerAnzeigeTyp").setSystemObject(regel.getAlternativerAnzeigenTyp());

        // Definiere Alternativen Anzeigeninhalt
        regel.getAlternativerAnzeigenInhalt().erzeugeAttributgruppe(dataRegeln.getItem("AlternativerAnzeigenInhalt"));
    }

    /**
     * Writes all eleven sub-items of one property record. Each sub-item gets its "Kriterium" text
     * from the comparison's getKennung, and most also get a value.
     */
    private void erzeugeEigenschaften(final Data dataEigenschaften, final UniversalEigenschaften eigenschaft)
    {
        // Anzeigeinhalt Eigenschaft definieren
        Data dataAnzeigenInhalt = dataEigenschaften.getItem("AnzeigeInhalt");
        UniversalEigenschaft1 eigenschaftAnzeigeninhalt = eigenschaft.getEigenschaftAnzeigenInhalt();
        eigenschaftAnzeigeninhalt.getAnzeigenInhalt().erzeugeAttributgruppe(dataAnzeigenInhalt.getItem("Anzeigeinhalt"));
        // The criterion is stored as text, so the label returned by getKennung is what ends up in
        // the record.
        dataAnzeigenInhalt.getTextValue("Kriterium").setText(eigenschaftAnzeigeninhalt.getVergleich().getKennung());


        // Anzeigeinhalt vor Intervall Eigenschaft definieren
        Data dataAnzeigenInhaltVorIntervall = dataEigenschaften.getItem("AnzeigeInhaltVorIntervall");
        UniversalEigenschaft2 eigenschaftAnzeigeninhaltVorXIntervalle = eigenschaft.getEigenschaftAnzeigenInhaltVorIntervall();
        eigenschaftAnzeigeninhaltVorXIntervalle.getAnzeigenInhalt().
            erzeugeAttributgruppe(dataAnzeigenInhaltVorIntervall.getItem("Anzeigeinhalt"));
        dataAnzeigenInhaltVorIntervall.getTextValue("Kriterium").setText(eigenschaftAnzeigeninhaltVorXIntervalle.getVergleich().getKennung());

        // Vorgänger definieren
        Data dataVorgaenger = dataEigenschaften.getItem("Vorgänger");
        UniversalEigenschaft3 eigenschaftVorgaenger = eigenschaft.getEigenschaftVorgaenger();
        // Predecessor and successor kinds are stored as numeric codings from getKodierung, not as
        // text.
        dataVorgaenger.getUnscaledValue("Art").set(eigenschaftVorgaenger.getArt().getKodierung());
        dataVorgaenger.getTextValue("Kriterium").setText(eigenschaftVorgaenger.getVergleich().getKennung());

        // Nachfolger definieren
        Data dataNachfolger = dataEigenschaften.getItem("Nachfolger");
        UniversalEigenschaft4 eigenschaftNachfolger = eigenschaft.getEigenschaftNachfolger();
        dataNachfolger.getUnscaledValue("Art").set(eigenschaftNachfolger.getArt().getKodierung());
        dataNachfolger.getTextValue("Kriterium").setText(eigenschaftNachfolger.getVergleich().getKennung());

        // WZG Typ definieren
        Data dataWZGTyp = dataEigenschaften.getItem("WZGTyp");
        UniversalEigenschaft5 eigenschaftWzgTyp = eigenschaft.getEigenschaftWzgTyp();
        dataWZGTyp.getReferenceValue("WZGTyp").setSystemObject(eigenschaftWzgTyp.getWzgTyp());
        dataWZGTyp.getTextValue("Kriterium").setText(eigenschaftWzgTyp.getVergleich().getKennung());

        // Anzeige definieren
        Data dataAnzeige = dataEigenschaften.getItem("Anzeige");
        UniversalEigenschaft6 eigenschaftAnzeige = eigenschaft.getEigenschaftAnzeige();
        dataAnzeige.getReferenceValue("Anzeige").setSystemObject(eigenschaftAnzeige.getAnzeige());
        dataAnzeige.getTextValue("Kriterium").setText(eigenschaftAnzeige.getVergleich().getKennung());

        // FahrstreifenTyp definieren
        Data dataFahrstreifenTyp = dataEigenschaften.getItem("FahrstreifenTyp");
        UniversalEigenschaft7 eigenschaftFahrstreifenTyp = eigenschaft.getEigenschaftFahrstreifenTyp();
        // The lane type comes from getFahrstreifenLage and is stored as its numeric coding.
        dataFahrstreifenTyp.getUnscaledValue("FahrstreifenTyp").set(eigenschaftFahrstreifenTyp.getFahrstreifenLage().getKodierung());
        dataFahrstreifenTyp.getTextValue("Kriterium").setText(eigenschaftFahrstreifenTyp.getVergleich().getKennung());

        // Fahrstreifen definieren
        Data dataFahrstreifen = dataEigenschaften.getItem("Fahrstreifen");
        UniversalEigenschaft8 eigenschaftFahrstreifen = eigenschaft.getEigenschaftFahrstreifen();
        dataFahrstreifen.getReferenceValue("Fahrstreifen").setSystemObject(eigenschaftFahrstreifen.getFahrstreifen());
        dataFahrstreifen.getTextValue("Kriterium").setText(eigenschaftFahrstreifen.getVergleich().getKennung());

        // Anzeige ausgefallen definieren
        Data dataAnzeigeAusgefallen = dataEigenschaften.getItem("AusfallAnzeige");
        UniversalEigenschaft9 eigenschaftAnzeigeAusgefallen = eigenschaft.getEigenschaftAnzeigeAusgefallen();
        // The failed-display property carries only its criterion text and no value.
        dataAnzeigeAusgefallen.getTextValue("Kriterium").setText(eigenschaftAnzeigeAusgefallen.getVergleich().getKennung());

        // Inhalt ausgefallen definieren
        Data dataInhaltAusgefallen = dataEigenschaften.getItem("AusfallWVZInhalt");
        UniversalEigenschaft10 eigenschaftInhaltAusgefallen = eigenschaft.getEigenschaftInhaltAusgefallen();
        
        // The content list is sized first, then each failed content writes itself into its
        // element; an empty list leaves the array with length 0.
        int anzahlInhalte = eigenschaftInhaltAusgefallen.getInhalte().size();
        Array wvzInhalte = dataInhaltAusgefallen.getArray("WVZInhalt");
        wvzInhalte.setLength(anzahlInhalte);
        for (int nr = 0; nr < anzahlInhalte; nr++)
        {
            eigenschaftInhaltAusgefallen.getInhalte().get(nr).erzeugeAttributgruppe(wvzInhalte.getItem(nr));
        }
        
        dataInhaltAusgefallen.getTextValue("Kriterium").setText(eigenschaftInhaltAusgefallen.getVergleich().getKennung());

        // Anzahl Fahrstreifen definieren
        Data dataAnzahlFahrstreifen = dataEigenschaften.getItem("AnzahlFahrstreifen");
        UniversalEigenschaft11 eigenschaftAnzahlFahrstreifen = eigenschaft.getEigenschaftAnzahlFahrstreifen();
        // The lane count is set as a raw unscaled value, with no scaling applied.
        dataAnzahlFahrstreifen.getUnscaledValue("Anzahl").set(eigenschaftAnzahlFahrstreifen.getAnzahlFahrstreifen());
        dataAnzahlFahrstreifen.getTextValue("Kriterium").setText(eigenschaftAnzahlFahrstreifen.getVergleich().getKennung());
    }
}
