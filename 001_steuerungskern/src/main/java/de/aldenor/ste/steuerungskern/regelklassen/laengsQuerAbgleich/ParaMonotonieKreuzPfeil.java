package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Richtung.ArbeitsRichtungVN;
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
import java.util.Vector;

/**
 * Modell der Parameter für die Monotonieregel von Kreuz/Pfeil.
 */
public class ParaMonotonieKreuzPfeil extends DaVKommunikation {

  /** Aktiviert Debug-Ausgaben auf der Konsole. */
  private boolean _debug = false;

  /**
   * Attributgruppe der Monotonieparameter. Apsekt asp.parameterSoll
   */
  public static String _pidAtg = "atg.sswSbaMonotonieKreuzPfeil";

  /**
   * Zeigt an, ob die Regel überhaupt angewendet werden soll.
   */
  private boolean m_regelAnwenden = false;

  /**
   * Der Schaltgrund, der gesetzt wird, wenn keiner der anderen Gründe passt.
   */
  private Aspect m_schaltgrundAllgemein;

  /**
   * Parameter, die allgemein für alle Anzeigetypen einer Anlage gelten.
   */
  private RegelnProAnzeigeTyp m_parameterAnlage = new RegelnProAnzeigeTyp();

  /**
   * Regeln für die einzelnen Anzeigequerschnitte.
   */
  private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeigeQuerschnitt = new HashMap<SystemObject, RegelnProAnzeigeTyp>();


  /** Listener für Änderungen. */
  private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

  /** Schützt die Pufferdaten. */
  private Object m_mutex = new Object();

  /**
   * Pid für die Bezeichnung der Anlage, für deren Anzeigen die Regeln gelten.
   */
  private String m_anlage;


  /**
   * Konstruktor.
   *
   * @param connection
   *          die Verbindung zum DaV. Ist diese Null, wird die Klasse nur zu Hilfsmitteln verwendet, aber nicht aktiv
   *          angemeldet.
   * @param anlage
   *          die Pid der Anlage.
   */
  public ParaMonotonieKreuzPfeil(ClientDavConnection connection, String anlage) {
    super(connection);
    m_connection = connection;
    m_anlage = anlage;
    // Without a connection or a plant Pid nothing is subscribed. In that case anmeldeDav must be
    // called later, once both are set. Without a connection erzeugeAttributgruppe also returns
    // null.
    if ((m_connection == null) || (anlage == null)) {
      return; // Anmeldung findet später statt.
    }

    anmeldeDav();
  }

  /**
   * Meldet bei der DAV-Verbindung an, um Regeln zu erhalten.
   */
  public void anmeldeDav() {

    // Every call starts a further thread on this object, so calling anmeldeDav twice runs two
    // threads.
    Thread t = new Thread(this);
    t.setName(getClass().getName());
    t.start();

    // The subscription is for the plant object with aspect asp.parameterSoll. Only results of
    // _pidAtg are evaluated in auswerteAttributgruppen.
    leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
  }

  /**
   * Liest die Parameter für den globalen Parametersatz.
   *
   * @param anzeige
   *          Systemobject der Anzeige.
   * @return Liste mit Regeln.
   */
  public ListeMitRegeln getParameter(SystemObject anzeige) {

    // The result is a new list, so callers can add rules to it without touching the stored
    // parameters. The rule objects inside are the stored ones and are not copied.
    ListeMitRegeln parameter = new ListeMitRegeln();

    RegelnProAnzeigeTyp liste = null;

    synchronized (m_mutex) {

      // Ist überhaupt eine Regel für den Anzeigequerschnitt vorhanden?
      if (liste == null) {
        // A display-specific rule set is looked up through the display's cross section. When no
        // cross section is found, the plant rules are used.
        SystemObject querschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);
        if ((querschnitt != null) && m_parameterProAnzeigeQuerschnitt.containsKey(querschnitt)) {
          liste = m_parameterProAnzeigeQuerschnitt.get(querschnitt);
        }
      }

      // Wenn nicht, dann allgemeine Anlagenregel holen.
      if (liste == null) {
        // The plant rules are used only when the cross section has no rule set at all. If a
        // cross-section set exists but holds no rules for this display type, the result is an
        // empty list and the plant rules are not consulted.
        liste = m_parameterAnlage;
      }

      if (liste != null) {
        SystemObject wzgTyp = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
        if (wzgTyp != null) {
          // getParameter adds an empty list for an unknown type. Even this read can therefore add
          // an entry to the map, and erzeugeRegeln will later send that type with zero rules.
          Vector<RegelMonotonieKreuzPfeil> regeln = liste.getParameter(wzgTyp).getParameter();
          for (RegelMonotonieKreuzPfeil item : regeln) {
            parameter.addRegel(item);
          }
        }
      }
    }

    return parameter;
  }

  /**
   * Gibt den Aspekt zurück, der gesetzt wird, wenn keine andere Regel passt und der allgemeine Schaltgrund genommen werden
   * muss.
   *
   * @return Schaltgrund für Erklärung.
   */
  public Aspect getSchaltgrundAllgemein() {
    return m_schaltgrundAllgemein;
  }

  /**
   * Setzt den Schaltgrund, der gesetzt wird, wenn keine andere Regel passt und der allgemeine Schaltgrund genommen werden
   * muss.
   *
   * @param schaltgrundAllgemein
   *          Default-Schaltgrund.
   */
  public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
    m_schaltgrundAllgemein = schaltgrundAllgemein;
  }

  /**
   * Setzt einen Listener für Änderungen der Parameter.
   *
   * @param listener
   *          Listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    m_pcs.addPropertyChangeListener(listener);
  }

  /**
   * Entfernt einen Listener für Änderungen der Parameter.
   *
   * @param listener
   *          Listener.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    m_pcs.removePropertyChangeListener(listener);
  }

  /**
   * Benachrichtigt alle Listener über eine Parameteränderung.
   */
  private void benachrichtigeListener() {
    // Old and new value are both null. PropertyChangeSupport suppresses an event only when the two
    // values are equal and non-null, so this call always reaches every listener.
    m_pcs.firePropertyChange("Aktualisierung", null, null);

    if (_debug) {
      System.out.println(toString());
    }
  }


  /**
   * Container für alle Regeln für einen Anzeigetyp.
   */
  private class RegelnProAnzeigeTyp {

    /** Datenpuffer für Regeln. */
    private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();

    /**
     * Standardkonstruktor.
     */
    public RegelnProAnzeigeTyp() {
    }

    /**
     * Liefert einen Parametersatz, der den übergebenen WVZ-Typ enthält.
     *
     * @param wvzTyp
     *          WVZ-Typ.
     * @return Parametersatz mit Vorgaben. Dieser Parametersatz muss nicht gefüllt sein.
     */
    public ListeMitRegeln getParameter(SystemObject wvzTyp) {
      synchronized (m_parameter) {
        // A missing type gets an empty list, so callers never receive null. That list stays stored
        // in the map, so rules added to it through addRegel are kept.
        if (!m_parameter.containsKey(wvzTyp)) {
          ListeMitRegeln regeln = new ListeMitRegeln();
          m_parameter.put(wvzTyp, regeln);
        }

        return m_parameter.get(wvzTyp);

      }
    }

    /**
     * Setzt den Inhalt unter Verwendung des übergebenen Parameter-Maps.
     *
     * @param parameter
     *          Parameter-Map.
     */
    public void setParameter(HashMap<SystemObject, ListeMitRegeln> parameter) {
      synchronized (m_parameter) {
        m_parameter = parameter;
      }
    }

    /**
     * Wertet das vom DAV erhaltene Array aus.
     *
     * @param array
     *          Array mit Regeln für diesen Anzeigetyp.
     */
    public void auswerteAttributgruppe(Data.Array array) {
      int anzahlRegeln = array.getLength();
      synchronized (m_parameter) {
        // Each evaluation replaces the whole content and does not merge. Types missing from the
        // new array disappear.
        m_parameter.clear();

        for (int i = 0; i < anzahlRegeln; i++) {
          Data singleData = array.getItem(i);

          // Anzeigetyp
          SystemObject anzeigetyp = singleData.getReferenceValue("AnzeigeTyp").getSystemObject();

          ListeMitRegeln regeln = new ListeMitRegeln();

          regeln.auswerteAttributgruppe(singleData);

          // If a display type appears twice in the array, the later entry replaces the earlier
          // one.
          m_parameter.put(anzeigetyp, regeln);

        }
      }

    }

    /**
     * Löscht alle Daten.
     */
    public void clear() {
      synchronized (m_parameter) {
        m_parameter.clear();
      }
    }

    /**
     * Erzeugt eine textuelle Darstellung aller Regeln für diesen Anzeigetyp.
     *
     * @return Textuelle Darstellung.
     */
    @Override
    public String toString() {
      String s = "";
      String ausgabe = s;

      synchronized (m_parameter) {
        for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : m_parameter.entrySet()) {
          SystemObject wvzTyp = eintrag.getKey();
          ListeMitRegeln regeln = eintrag.getValue();

          ausgabe += "WVZTyp: " + Tools.getObjektName(wvzTyp) + "\n";
          ausgabe += regeln.toString() + "\n";
        }
      }

      return ausgabe;
    }

    /**
     * @return Parameter.
     */
    public HashMap<SystemObject, ListeMitRegeln> getParameter() {
      return m_parameter;
    }

  }

  /**
   * Container für alle Regeln für einen Anzeigetyp.
   */
  public class ListeMitRegeln {

    /** Datenpuffer für Regeln. */
    private Vector<RegelMonotonieKreuzPfeil> m_parameter = new Vector<RegelMonotonieKreuzPfeil>();


    /**
     * Fügt eine neue Regel hinzu.
     *
     * @param regel
     *          Regel.
     */
    public void addRegel(RegelMonotonieKreuzPfeil regel) {
      synchronized (m_parameter) {
        m_parameter.add(regel);
      }
    }

    /**
     * Kopie der Regeln zurückgeben. Die Regeln selbst werden nicht geklont!
     *
     * @return Kopie der Regeln.
     */
    public Vector<RegelMonotonieKreuzPfeil> getParameter() {
      // This is a snapshot taken under the lock, so callers can iterate it while other threads add
      // rules. Changes made to the returned rules still affect the stored ones.
      Vector<RegelMonotonieKreuzPfeil> klon = new Vector<RegelMonotonieKreuzPfeil>();
      synchronized (m_parameter) {
        for (RegelMonotonieKreuzPfeil item : m_parameter) {
          klon.add(item);
        }
      }

      return klon;
    }

    /**
     * Wertet das vom DAV erhaltene Array aus.
     *
     * @param data
     *          Datenobjekt, das das Array für alle Regeln dieses Anzeigetyp enthält.
     */
    public void auswerteAttributgruppe(Data data) {
      Data.Array array = data.getArray("Regeln");

      int anzahlRegeln = array.getLength();
      synchronized (m_parameter) {
        // The array fully replaces the existing rules of this type. Their order is kept as sent.
        m_parameter.clear();
        for (int i = 0; i < anzahlRegeln; i++) {
          Data singleData = array.getItem(i);

          RegelMonotonieKreuzPfeil regel = new RegelMonotonieKreuzPfeil();

          regel.auswerteAttributgruppe(singleData);

          m_parameter.add(regel);
        }
      }
    }

    /**
     * Fügt eine neue Regel hinzu.
     *
     * @param anzeigenInhalt
     *          der gewünschte Inhalt der Anzeige. Kann null sein.
     * @param vorgaenger
     *          Liste mit WVZ-Inhalten in Längsrichtung. Kann null sein,
     * @param nachfolger
     *          Liste mit WVZ-Inhalten in Querrichtung. Kann null sein,
     * @param richtungLaengs
     *          Richtung in Längsrichtung.
     * @param richtungQuer
     *          Richtung in Querrichtung.
     * @param schaltgrundRegel
     *          Schaltgrund, der gesetzt werden soll, wenn die Regel passt.
     */
    public void addRegel(List<WVZInhalt> anzeigenInhalt,
                         List<WVZInhalt> vorgaenger,
                         List<WVZInhalt> nachfolger,
                         ArbeitsRichtungVN richtungLaengs,
                         ArbeitsRichtungVN richtungQuer,
                         Aspect schaltgrundRegel) {
      synchronized (m_parameter) {
        RegelMonotonieKreuzPfeil regel = new RegelMonotonieKreuzPfeil();
        regel.setSchaltgrundRegel(schaltgrundRegel);
        regel.setAnzeigenInhalt(anzeigenInhalt);
        regel.setAnzeigenInhaltVorgaengerNachfolgerLaengs(vorgaenger);
        regel.setAnzeigenInhaltVorgaengerNachfolgerQuer(nachfolger);
        regel.setRichtungLaengs(richtungLaengs);
        regel.setRichtungQuer(richtungQuer);

        m_parameter.add(regel);
      }
    }

    /**
     * Textuelle Darstellung.
     *
     * @return Textuelle Darstellung.
     */
    @Override
    public String toString() {
      String s = "";

      synchronized (m_parameter) {
        s += "Regeln:\n";
        for (RegelMonotonieKreuzPfeil regel : m_parameter) {
          s += regel.toString() + "\n";
        }
      }
      return s;
    }
  }

  /**
   * Parameter für Monotonie bei Kreuz/Pfeil: Eine Regel besteht aus der Erklärung, warum die Anzeigen so angesteuert werden,
   * wie sie angesteuert werden.
   */
  public class RegelMonotonieKreuzPfeil {

    /**
     * Richtung in Längsrichtung. Es gibt Regeln, die für den Vorgänger eingesetzt werden müssen und welche für den
     * Nachfolger.
     */
    private ArbeitsRichtungVN m_richtungLaengs = ArbeitsRichtungVN.NACHFOLGER;

    /**
     * Richtung in Querrichtung. Es gibt Regeln, die für den Vorgänger eingesetzt werden müssen und welche für den
     * Nachfolger.
     */
    private ArbeitsRichtungVN m_richtungQuer = ArbeitsRichtungVN.NACHFOLGER;

    /** Anzeigeninhalt der Anzeige. */
    private List<WVZInhalt> m_anzeigenInhalt = new ArrayList<WVZInhalt>();


    /**
     * Inhalt der zu Längsrichtung. relevanten Anzeigen der benachbarten Querschnitte.
     */
    private List<WVZInhalt> m_anzeigenInhaltVorgaengerNachfolgerLaengs = new ArrayList<WVZInhalt>();

    /**
     * Inhalt der zu Querrichtung. relevanten Anzeigen der benachbarten Querschnitte.
     */
    private List<WVZInhalt> m_anzeigenInhaltVorgaengerNachfolgerQuer = new ArrayList<WVZInhalt>();

    /**
     * Zeigt an, ob es sich um eine Richtung Vorgänger handeln muss, damit die Regel gilt.
     *
     * @return <code>true</code>, wenn die Richtung Vorgänger sein muss.
     */
    public boolean isRichtungVorgaengerLaengs() {
      // Only VORGAENGER counts. A new rule defaults to NACHFOLGER in both directions, so this
      // returns false until a direction is set.
      return m_richtungLaengs == ArbeitsRichtungVN.VORGAENGER;
    }

    /**
     * Zeigt an, ob es sich um eine Richtung Vorgänger handeln muss, damit die Regel gilt.
     *
     * @return <code>true</code>, wenn die Richtung Vorgänger sein muss.
     */
    public boolean isRichtungVorgaengerQuer() {
      return m_richtungQuer == ArbeitsRichtungVN.VORGAENGER;
    }

    /**
     * Wertet das vom DAV erhaltene Datenobjekt aus.
     *
     * @param data
     *          Datenobjekt, das genau eine Regel enthält.
     */
    public void auswerteAttributgruppe(Data data) {
      // An empty reference yields null here.
      m_schaltgrundRegel = (Aspect)data.getReferenceValue("SchaltgrundRegel").getSystemObject();
      if (m_schaltgrundRegel == null) {
        // Rules without their own switching reason take the general reason of the enclosing
        // parameter object. That is why this class is not static. The value is copied now, so a
        // later setSchaltgrundAllgemein does not reach rules that were already read. erzeugeRegeln
        // then sends the copied reason, not an empty reference.
        m_schaltgrundRegel = m_schaltgrundAllgemein;
      }

      // Only the exact text "Vorgänger" selects VORGAENGER. Any other state text, including a
      // differently spelled one, becomes NACHFOLGER.
      if (data.getItem("VorgängerNachfolgerLängs").asTextValue().getText().equals("Vorgänger")) {
        setRichtungLaengs(ArbeitsRichtungVN.VORGAENGER);
      }
      else {
        setRichtungLaengs(ArbeitsRichtungVN.NACHFOLGER);

      }

      if (data.getItem("VorgängerNachfolgerQuer").asTextValue().getText().equals("Vorgänger")) {
        setRichtungQuer(ArbeitsRichtungVN.VORGAENGER);
      }
      else {
        setRichtungQuer(ArbeitsRichtungVN.NACHFOLGER);
      }

      // The existing lists are cleared in place. If a list was handed in through a setter, the
      // caller's list is emptied too.
      m_anzeigenInhalt.clear();
      Data.Array anzeigeninhaltArray = data.getArray("AnzeigeinhaltAktuell");
      for (int i = 0; i < anzeigeninhaltArray.getLength(); i++) {
        WVZInhalt inhalt = new WVZInhalt();
        inhalt.auswerteAttributgruppe(anzeigeninhaltArray.getItem(i));
        m_anzeigenInhalt.add(inhalt);
      }

      m_anzeigenInhaltVorgaengerNachfolgerLaengs.clear();
      Data.Array vorgaengerArray = data.getArray("AnzeigeinhaltLängs");
      for (int i = 0; i < vorgaengerArray.getLength(); i++) {
        WVZInhalt inhalt = new WVZInhalt();
        inhalt.auswerteAttributgruppe(vorgaengerArray.getItem(i));
        m_anzeigenInhaltVorgaengerNachfolgerLaengs.add(inhalt);
      }

      m_anzeigenInhaltVorgaengerNachfolgerQuer.clear();
      Data.Array nachfolgerArray = data.getArray("AnzeigeinhaltQuer");
      for (int i = 0; i < nachfolgerArray.getLength(); i++) {
        WVZInhalt inhalt = new WVZInhalt();
        inhalt.auswerteAttributgruppe(nachfolgerArray.getItem(i));
        m_anzeigenInhaltVorgaengerNachfolgerQuer.add(inhalt);
      }

    }

    /** Der Schaltgrund, der gesetzt wird, wenn die Regel zutrifft, d.h. die Pfeile ausgehen müssen. */
    private Aspect m_schaltgrundRegel;


    /**
     * Liefert den Schaltgrund, der gesetzt wird, wenn die Regel zutrifft, d.h. die Pfeile ausgehen müssen.
     *
     * @return Schaltgrund bei Zutreffen der Regel.
     */
    public Aspect getSchaltgrundRegel() {
      return m_schaltgrundRegel;
    }

    /**
     * Setzt den Schaltgrund, der gesetzt wird, wenn die Regel zutrifft, d.h. die Pfeile ausgehen müssen.
     *
     * @param schaltgrund
     *          Schaltgrund bei Zutreffen der Regel.
     */
    public void setSchaltgrundRegel(Aspect schaltgrund) {
      m_schaltgrundRegel = schaltgrund;
    }

    /**
     * Textuelle Darstellung.
     *
     * @return Textuelle Darstellung.
     */
    @Override
    public String toString() {
      String text = "";

      String sg = "";
      if (getSchaltgrundRegel() != null) {
        sg = getSchaltgrundRegel().toString();
      }
      text += "Schaltgrund:   " + sg + "\n";
      text += "Längsrichtung: " + m_richtungLaengs + "\n";
      text += "Querrichtung:  " + m_richtungQuer + "\n";
      // X is the current display content, Y the content relevant in longitudinal direction and Z
      // the content relevant in cross direction.
      text += "X = \n";

      for (WVZInhalt inhalt : m_anzeigenInhalt) {
        text += "-" + Tools.getWVZInhalt(inhalt) + "\n";
      }
      text += "\n";

      text += "Y = \n";
      for (WVZInhalt inhalt : m_anzeigenInhaltVorgaengerNachfolgerLaengs) {
        text += "-" + Tools.getWVZInhalt(inhalt) + "\n";
      }
      text += "\n";

      text += "Z = \n";
      for (WVZInhalt inhalt : m_anzeigenInhaltVorgaengerNachfolgerQuer) {
        text += "-" + Tools.getWVZInhalt(inhalt) + "\n";
      }
      text += "\n";

      return text;
    }

    public ArbeitsRichtungVN getRichtungLaengs() {
      return m_richtungLaengs;
    }

    public void setRichtungLaengs(ArbeitsRichtungVN richtungLaengs) {
      m_richtungLaengs = richtungLaengs;
    }

    public ArbeitsRichtungVN getRichtungQuer() {
      return m_richtungQuer;
    }

    public void setRichtungQuer(ArbeitsRichtungVN richtungQuer) {
      m_richtungQuer = richtungQuer;
    }

    public List<WVZInhalt> getAnzeigenInhalt() {
      return m_anzeigenInhalt;
    }

    public void setAnzeigenInhalt(List<WVZInhalt> anzeigenInhalt) {
      m_anzeigenInhalt = anzeigenInhalt;
    }

    public List<WVZInhalt> getAnzeigenInhaltVorgaengerNachfolgerLaengs() {
      return m_anzeigenInhaltVorgaengerNachfolgerLaengs;
    }

    public void setAnzeigenInhaltVorgaengerNachfolgerLaengs(List<WVZInhalt> anzeigenInhaltVorgaenger) {
      m_anzeigenInhaltVorgaengerNachfolgerLaengs = anzeigenInhaltVorgaenger;
    }

    public List<WVZInhalt> getAnzeigenInhaltVorgaengerNachfolgerQuer() {
      return m_anzeigenInhaltVorgaengerNachfolgerQuer;
    }

    public void setAnzeigenInhaltVorgaengerNachfolgerQuer(List<WVZInhalt> anzeigenInhaltNachfolger) {
      m_anzeigenInhaltVorgaengerNachfolgerQuer = anzeigenInhaltNachfolger;
    }
  }

  /**
   * Verarbeitet neue Parameter für die Monotonieregel.
   *
   * @param resultate
   *          Daten vom DAV.
   */
  @Override
  public void auswerteAttributgruppen(ResultData[] resultate) {
    for (ResultData result : resultate) {
      if (result.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg)) {
        auswerteAttributgruppe(result);
        // Listeners are notified once per matching result, and only after auswerteAttributgruppe
        // has released m_mutex. Results of other attribute groups are ignored without
        // notification.
        benachrichtigeListener();
      }
    }
  }

  /**
   * Verarbeitet neue Parameter für die Monotonieregel.
   *
   * @param resultat
   *          Daten vom DAV.
   */
  private void auswerteAttributgruppe(ResultData resultat) {
    synchronized (m_mutex) {
      // A result without data, for example when no parameter set exists, resets the rule to "not
      // applied". It also clears the general reason and all rules.
      if (!resultat.hasData()) {
        m_schaltgrundAllgemein = null;
        m_regelAnwenden = false;
        m_parameterAnlage.clear();
        m_parameterProAnzeigeQuerschnitt.clear();
      }
      else {
        Data data = resultat.getData();

        String regelAnwenden = data.getItem("RegelAnwenden").asTextValue().getText();
        // Any text other than "Ja", in any letter case, means the rule is not applied. When
        // sending, the text is written as exactly "Ja" or "Nein".
        m_regelAnwenden = regelAnwenden.equalsIgnoreCase("Ja");

        // This must be set before the rule arrays below are read. Each rule without its own reason
        // copies the general reason during parsing, and it has to get the new one, not the
        // previous one.
        m_schaltgrundAllgemein = (Aspect)data.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

        Data.Array anlageArray = data.getArray("AnlageRegeln");
        auswerteAttributgruppeAnlage(anlageArray);

        Data.Array querschnittArray = data.getArray("AnzeigeQuerschnitt");
        auswerteAttributgruppeQuerschnitt(querschnittArray);
      }
    }
  }

  /**
   * Wertet die Anlagenregel aus.
   *
   * @param anlage
   *          Array mit Sets.
   */
  private void auswerteAttributgruppeAnlage(Data.Array anlage) {
    m_parameterAnlage.auswerteAttributgruppe(anlage);
  }

  /**
   * Wertet die Regeln pro Anzeigequerschnitt aus.
   *
   * @param querschnitte
   *          Array mit Sets.
   */
  private void auswerteAttributgruppeQuerschnitt(Data.Array querschnitte) {
    int anzahlQuerschnitte = querschnitte.getLength();

    synchronized (m_parameterProAnzeigeQuerschnitt) {
      // The per-cross-section rules are replaced as a whole. Cross sections that are no longer
      // sent lose their rules.
      m_parameterProAnzeigeQuerschnitt.clear();

      for (int i = 0; i < anzahlQuerschnitte; i++) {
        Data singleData = querschnitte.getItem(i);

        // Anzeigequerschnitt
        SystemObject querschnitt = singleData.getReferenceValue("AnzeigeQuerschnitt").getSystemObject();
        Data.Array parameter = singleData.getArray("AnzeigeQuerschnittRegeln");
        RegelnProAnzeigeTyp regeln = new RegelnProAnzeigeTyp();
        regeln.auswerteAttributgruppe(parameter);

        // If a cross section appears twice, the later entry wins.
        m_parameterProAnzeigeQuerschnitt.put(querschnitt, regeln);
      }
    }
  }

  /**
   * Fügt eine Regel für allgemein (Anlage) für einen Anzeigetyp hinzu.
   *
   * @param anzeigeTyp
   *          Anzeigetyp.
   * @param anzeigenInhalt
   *          Inhalt, der gerade auf der Anzeige angesteuert werden soll.
   * @param vorgaenger
   *          Inhalt Vorgänger, der gerade auf dieser längsrichtung. relevanten Anzeige angesteuert wird.
   * @param nachfolger
   *          Inhalt der querrichtung. relevanten Anzeige, die benachbart (oder weiter entfernt) liegt.
   * @param richtungLaengs
   *          Benötigte Richtung in Längsrichtung. Nachfolger-Regel oder Vorgänger-Regel.
   * @param richtungQuer
   *          Benötigte Richtung in Querrichtung. Nachfolger-Regel oder Vorgänger-Regel.
   * @param schaltgrundRegel
   *          Schaltgrund, der gesetzt wird, wenn die entsprechenden Pfeile ausgehen.
   */
  public void addRegelAllgemein(SystemObject anzeigeTyp,
                                List<WVZInhalt> anzeigenInhalt,
                                List<WVZInhalt> vorgaenger,
                                List<WVZInhalt> nachfolger,
                                ArbeitsRichtungVN richtungLaengs,
                                ArbeitsRichtungVN richtungQuer,
                                Aspect schaltgrundRegel) {

    // The type entry is created on demand, so the first rule for a type needs no preparation.
    m_parameterAnlage.getParameter(anzeigeTyp).addRegel(anzeigenInhalt,
                                                        vorgaenger,
                                                        nachfolger,
                                                        richtungLaengs,
                                                        richtungQuer,
                                                        schaltgrundRegel);
  }

  /**
   * Fügt eine neue Regel für den Typ einer Anzeige und den Anzeigequerschnitt hinzu.
   *
   * @param anzeigeQuerschnitt
   *          Der Anzeigequerschnitt, für den die Regel gilt.
   * @param anzeigeTyp
   *          Typ der (ersten) Anzeige eines Anzeigequerschnitts.
   * @param anzeigenInhalt
   *          Inhalt der (ersten) Anzeigen.
   * @param vorgaenger
   *          Inhalt Vorgänger, der gerade auf dieser längsrichtung. relevanten Anzeige angesteuert wird.
   * @param nachfolger
   *          Inhalt der querrichtung. relevanten Anzeige, die benachbart (oder weiter entfernt) liegt.
   * @param richtungLaengs
   *          Erwartete Richtung in Längsrichtung.
   * @param richtungQuer
   *          Erwartete Richtung in Querrichtung.
   * @param schaltgrundRegel
   *          Gesetzter Schaltgrund, wenn die Regel passt.
   */
  public void addRegelAnzeigeQuerschnitt(SystemObject anzeigeQuerschnitt,
                                         SystemObject anzeigeTyp,
                                         List<WVZInhalt> anzeigenInhalt,
                                         List<WVZInhalt> vorgaenger,
                                         List<WVZInhalt> nachfolger,
                                         ArbeitsRichtungVN richtungLaengs,
                                         ArbeitsRichtungVN richtungQuer,
                                         Aspect schaltgrundRegel) {

    // The rule set for a cross section is created on the first rule added to it. From then on that
    // cross section no longer falls back to the plant rules in getParameter.
    synchronized (m_mutex) {
      if (!m_parameterProAnzeigeQuerschnitt.containsKey(anzeigeQuerschnitt)) {
        RegelnProAnzeigeTyp regeln = new RegelnProAnzeigeTyp();
        m_parameterProAnzeigeQuerschnitt.put(anzeigeQuerschnitt, regeln);
      }

      RegelnProAnzeigeTyp regeln = m_parameterProAnzeigeQuerschnitt.get(anzeigeQuerschnitt);
      if (regeln != null) {
        regeln.getParameter(anzeigeTyp).addRegel(anzeigenInhalt, vorgaenger, nachfolger, richtungLaengs, richtungQuer, schaltgrundRegel);
      }
    }
  }

  /**
   * Erzeugt aus den Parametern eine Textausgabe.
   *
   * @return String für Ausgabe.
   */
  @Override
  public String toString() {
    String text = "";
    text += "Parameter Monotonie Kreuz/Pfeil\n";
    text += "===============================\n";
    text += "Regelanwenden " + isRegelAnwenden() + "\n";
    text += "Schaltgrund " + getSchaltgrundAllgemein() + "\n";
    text += "Parameter Anlage:\n";
    text += "=================\n";
    text += m_parameterAnlage.toString();

    text += "Parameter pro Anzeigequerschnitt:\n";
    text += "=================================\n";
    // This reads the per-cross-section map without m_mutex. It is meant for debug output only.
    for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : m_parameterProAnzeigeQuerschnitt.entrySet()) {
      SystemObject querschnitt = eintrag.getKey();
      RegelnProAnzeigeTyp regeln = eintrag.getValue();

      text += Tools.getObjektName(querschnitt) + "\n";
      text += regeln.toString();
    }

    return text;
  }

  /**
   * Erzeugt aus den Monotonieregeln ein Datenobjekt für den DAV.
   *
   * @return Datenobjekt, das zum DAV geschrieben wird.
   */
  public Data erzeugeAttributgruppe() {
    // Callers must handle null, because a data object can only be created through the connection's
    // data model.
    if (m_connection == null) {
      return null; // Senden nicht möglich
    }

    synchronized (m_mutex) {
      AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);

      // Sende-Objekt
      Data regelDatensatz = m_connection.createData(atg);

      Data.TextValue regelAnwenden = regelDatensatz.getTextValue("RegelAnwenden");
      // This mirrors the reading side, which treats every text other than "Ja" as false.
      regelAnwenden.setText(isRegelAnwenden() ? "Ja" : "Nein");

      regelDatensatz.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());

      Data.Array anlageArray = regelDatensatz.getArray("AnlageRegeln");
      erzeugeAnlageRegeln(anlageArray);

      Data.Array querschnittArray = regelDatensatz.getArray("AnzeigeQuerschnitt");
      erzeugeAnzeigeQuerschnittRegeln(querschnittArray);

      return regelDatensatz;
    }
  }

  /**
   * Erzeugt die Anlagenregeln zum Versand zum DAV.
   *
   * @param array
   *          Array mit allen Regeln aller Anzeigequerschnitte.
   */
  private void erzeugeAnlageRegeln(Data.Array array) {
    RegelnProAnzeigeTyp regelnProAnzeigeTyp = getParameterAnlage();
    erzeugeRegeln(array, regelnProAnzeigeTyp);
  }

  /**
   * Erzeugt die Anzeige-Querschnitt-Regeln zum Versand zum DAV.
   *
   * @param array
   *          Array mit allen Regeln aller Anzeigequerschnitte.
   */
  private void erzeugeAnzeigeQuerschnittRegeln(Data.Array array) {
    HashMap<SystemObject, RegelnProAnzeigeTyp> regeln = getParameterProAnzeigeQuerschnitt();
    // The array length must be set before getItem is used for each position. The order of the
    // entries follows HashMap iteration, not insertion. That is harmless on reading, because
    // entries are keyed by cross section there.
    array.setLength(regeln.size());

    int position = 0;
    for (Map.Entry<SystemObject, RegelnProAnzeigeTyp> eintrag : regeln.entrySet()) {
      SystemObject querschnitt = eintrag.getKey();
      RegelnProAnzeigeTyp regelnProAnzeigeTyp = eintrag.getValue();

      Data sendeQuerschnitt = array.getItem(position++);

      Data.ReferenceValue anzeigeQuerschnitt = sendeQuerschnitt.getReferenceValue("AnzeigeQuerschnitt");
      anzeigeQuerschnitt.setSystemObject(querschnitt);

      erzeugeRegeln(sendeQuerschnitt.getArray("AnzeigeQuerschnittRegeln"), regelnProAnzeigeTyp);
    }
  }

  /**
   * Erzeugt Regeln zum Versand zum DAV.
   *
   * @param array
   *          Array mit allen Regeln aller Anzeigequerschnitte.
   * @param regelnProAnzeigeTyp
   *          Regeln, die im Array eingefügt werden sollen.
   */
  private void erzeugeRegeln(Data.Array array, RegelnProAnzeigeTyp regelnProAnzeigeTyp) {
    HashMap<SystemObject, ListeMitRegeln> parameter = regelnProAnzeigeTyp.getParameter();

    // One array element is written per display type, including types whose list is empty.
    array.setLength(parameter.size());

    int position = 0;
    for (Map.Entry<SystemObject, ListeMitRegeln> eintrag : parameter.entrySet()) {
      SystemObject wvzTyp = eintrag.getKey();
      ListeMitRegeln regeln = eintrag.getValue();

      Data sendeWvzTyp = array.getItem(position++);
      sendeWvzTyp.getReferenceValue("AnzeigeTyp").setSystemObject(wvzTyp);

      Data.Array regelArray = sendeWvzTyp.getArray("Regeln");
      // This works on the snapshot, so the index loop below cannot run past the end if another
      // thread adds a rule meanwhile.
      Vector<RegelMonotonieKreuzPfeil> regelVector = regeln.getParameter();
      regelArray.setLength(regelVector.size());

      for (int i = 0; i < regelVector.size(); i++) {
        Data sendeRegel = regelArray.getItem(i);
        RegelMonotonieKreuzPfeil regel = regelVector.get(i);

        sendeRegel.getReferenceValue("SchaltgrundRegel").setSystemObject(regel.getSchaltgrundRegel());
        // The direction is written as an unscaled coding, but it is read back by comparing its
        // state text with "Vorgänger". Both sides must refer to the same state of the attribute.
        sendeRegel.getUnscaledValue("VorgängerNachfolgerLängs").set(regel.getRichtungLaengs().getKodierung());
        sendeRegel.getUnscaledValue("VorgängerNachfolgerQuer").set(regel.getRichtungQuer().getKodierung());
        
        List<WVZInhalt> anzeigeninhalt = regel.getAnzeigenInhalt();
        Data.Array anzeigeinhaltArray = sendeRegel.getArray("AnzeigeinhaltAktuell");
        // Each content array is sized to its list before its items are filled. An empty list sends
        // an empty array.
        anzeigeinhaltArray.setLength(anzeigeninhalt.size());
        for (int j = 0; j < anzeigeninhalt.size(); j++) {
          anzeigeninhalt.get(j).erzeugeAttributgruppe(anzeigeinhaltArray.getItem(j));
        }

        List<WVZInhalt> vorgaenger = regel.getAnzeigenInhaltVorgaengerNachfolgerLaengs();
        Data.Array vorgaengerArray = sendeRegel.getArray("AnzeigeinhaltLängs");
        vorgaengerArray.setLength(vorgaenger.size());
        for (int j = 0; j < vorgaenger.size(); j++) {
          vorgaenger.get(j).erzeugeAttributgruppe(vorgaengerArray.getItem(j));
        }

        List<WVZInhalt> nachfolger = regel.getAnzeigenInhaltVorgaengerNachfolgerQuer();
        Data.Array nachfolgerArray = sendeRegel.getArray("AnzeigeinhaltQuer");
        nachfolgerArray.setLength(nachfolger.size());
        for (int j = 0; j < nachfolger.size(); j++) {
          nachfolger.get(j).erzeugeAttributgruppe(nachfolgerArray.getItem(j));
        }
      }
    }
  }

  /**
   * @return anlage
   */
  public RegelnProAnzeigeTyp getParameterAnlage() {
    return m_parameterAnlage;
  }

  /**
   * @return anzeigeQuerschnitt
   */
  public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeigeQuerschnitt() {
    return m_parameterProAnzeigeQuerschnitt;
  }

  /**
   * @return regelAnwenden
   */
  public boolean isRegelAnwenden() {
    return m_regelAnwenden;
  }

  /**
   * @param regelAnwenden setzt regelAnwenden.
   */
  public void setRegelAnwenden(boolean regelAnwenden) {
    m_regelAnwenden = regelAnwenden;
  }


}
