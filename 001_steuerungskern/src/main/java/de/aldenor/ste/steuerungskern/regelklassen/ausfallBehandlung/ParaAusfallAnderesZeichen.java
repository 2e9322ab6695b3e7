package de.aldenor.ste.steuerungskern.regelklassen.ausfallBehandlung;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Parameter für die Behandlung des Ausfalls mit einem anderen Zeichen.<br>
 * <br>
 * Die Parameter können bis zu drei Hierarchiestufen durchlaufen.<br>
 * <br>
 * 1. Zuerst wird nach Parametern gesucht, die für den übergebenen Signalgeber
 * konfiguriert sind.<br>
 * <br>
 * Werden keine Parameter gefunden, so wird geprüft, ob der Signalgeber in einem
 * Anzeigequerschnitt enthalten ist. Wenn dem so ist, werden die für den
 * Anzeigequerschnitt konfigurierten Parameter gesucht.<br>
 * <br>
 * Werden hier ebenfalls keine Parameter gefunden, so wird schließlich nach den
 * für die Anlage projektierten Parametern gesucht.<br>
 * <br>
 * Aus den so gefundenen Parametern werden die Regeln für den Anzeigetyp des
 * Signalgebers verwendet.
 */
public class ParaAusfallAnderesZeichen extends DaVKommunikation {

  /**
   * When set, every evaluated data set prints the complete parameter dump to standard output.
   */
  private boolean _debug = false;

  /**
   * Pid der Attributgruppe.
   */
  private String _pidAtg = "atg.sswSbaAusfallAnderesZeichen";

  /**
   * Schaltgrund, der verwendet wird, wenn für eine Regel kein eigener Schaltgrund projektiert ist.
   */
  private Aspect                    m_schaltgrundAllgemein;

  /**
   * Anlagenweit zu verwendende Regeln.
   */
  private RegelnProAnzeigeTyp       m_parameterAnlage                 = new RegelnProAnzeigeTyp();

  /**
   * Anlagenweit zu verwendende Regeln pro Anzeigequerschnitt.
   */
  private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeigeQuerschnitt =
                                                new HashMap<SystemObject, RegelnProAnzeigeTyp>();

  /**
   * Regeln pro Anzeige
   */
  private HashMap<SystemObject, RegelnProAnzeigeTyp> m_parameterProAnzeige = new HashMap<SystemObject, RegelnProAnzeigeTyp>();

  /**
   * Verwaltet die Listener, die über Aktualisierungen der Parameter benachrichtigt werden.
   */
  private PropertyChangeSupport     m_pcs                  = new PropertyChangeSupport(this);

  /**
   * Guards the three rule maps and the general switching reason during lookup, evaluation and
   * toString. The getters below hand out the maps without it.
   */
  private Object                    m_mutex                           = new Object();

  private String                    m_anlage;

  /**
   * Parameterdatensatz für die Behandlung von Koordinierungen mit Signalzeichen an Signalgebern, an
   * denen ansonsten kein Signalbild eingestellt ist (als 1. oder ggf. als 2. von 2
   * Signalbildanzeigen).
   * @param m_connection
   *          Datenverteieranmeldung
   * @param m_anlage
   *          Objekt, das die zu behandelnde Anlage repräsentiert
   */
  public ParaAusfallAnderesZeichen(ClientDavConnection m_connection, String m_anlage) {
    super(m_connection);
    this.m_connection = m_connection;
    this.m_anlage = m_anlage;

    // Subscription only happens with both a connection and a plant. Without them, the object
    // serves as a container filled through addRegelAllgemein, and erzeugeAttributgruppe returns
    // null.
    if(m_connection != null && m_anlage != null) {
      anmeldeDav();
    }
  }

	public void anmeldeDav() {
		// The thread is named after the full class name so it can be told apart from other
		// threads.
		Thread t = new Thread(this);
		t.setName(this.getClass().getName());
		t.start();
    // Reads the parameter aspect "asp.parameterSoll" of the plant. Incoming data sets arrive in
    // auswerteAttributgruppen.
    leseDatenDirektUndBeiUpdate(m_anlage, _pidAtg, "asp.parameterSoll",
        ReceiverRole.receiver());
	}

  /**
   * Gibt alle dem übergebenen Signalgeber zugeordneten Regeln zurück. Die Regeln stammen aus den
   * Signalgeberregeln, den Anzeigequerschnittregeln oder den Anlagenregeln. Anzeigequerschnittregeln und
   * anlagenweit zu verwendende Regeln werden nur dann verwendet, wenn nicht direkt für diesen
   * Signalgeber Regeln angegeben worden sind. <br>
   * <br>
   * Die Methode liefert niemals null zurück.
   * @param anzeige
   *          Signalgeber, für den die Parameter zurückzugeben sind.
   * @return Regeln für die übergebene Wechselverkehrszeichen.
   */
  public ListeMitRegeln getParameter(SystemObject anzeige) {
    // Built fresh on each call, so it is never null and is empty when no rules apply.
    ListeMitRegeln parameterErgebnis = new ListeMitRegeln();
    RegelnProAnzeigeTyp parameter = null;
    synchronized(m_mutex) {
      // Lookup order is display, then display cross-section, then plant. The first level that has
      // an entry wins, even if that entry holds no rules.
      if(m_parameterProAnzeige.containsKey(anzeige)) {
        // Wenn die Parameter direkt projektiert worden sind, dann werden diese verwendet
        parameter = m_parameterProAnzeige.get(anzeige);
      }
      // Reached when the display has no entry of its own.
      if(parameter == null) {
        // Prüfen, ob die Anzeige zu einem Anzeigequerschnitt gehört.
        // Wenn dem so ist, dann werden die Regeln für den Anzeigequerschnitt verwendet.
        SystemObject anzeigequerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige);
        // A display outside any display cross-section goes straight to the plant-wide rules.
        if(anzeigequerschnitt != null) {
          if(m_parameterProAnzeigeQuerschnitt.containsKey(anzeigequerschnitt)) {
            parameter = m_parameterProAnzeigeQuerschnitt.get(anzeigequerschnitt);
          }
        }
      }
      // m_parameterAnlage is only assigned at its declaration, so from here on parameter always
      // refers to some set of rules.
      if(parameter == null) {
        // Wenn für die Anzeige weder Regeln angegeben sind noch der Anzeigequerschnitt
        // für den Regeln projektiert worden sind, dann werden die für die Anlage
        // allgemein definierten Regeln verwendet
        parameter = m_parameterAnlage;
      }
      if(parameter != null) {
        // Without a display type the result is empty, even when rules exist for the display.
        SystemObject typ = Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige);
        if(typ != null) {
          // The lookup is per display object, not per display type. If the display or its display
          // cross-section has an entry but that entry holds no rules for this type, the result
          // stays empty and the plant-wide rules are not consulted. This call also stores an empty
          // list for an unknown type, so a plain read adds entries that erzeugeRegeln later writes
          // out as a type with zero rules.
          ListeMitRegeln regeln = parameter.getParameter(typ);
          // The rules are copied into a fresh list so the caller can keep it after the lock is
          // released. The rule objects themselves are shared with this object.
          for(RegelAusfallAnderesZeichen regel: regeln.getParameter()) {
            parameterErgebnis.addRegel(regel);
          }
        }
      }
    }
    return parameterErgebnis;
  }

  /**
   * Gibt den projektierten Schaltgrund anlagenweit allgemein zurück.
   * @return Schaltgrund anlagenweit allgemein
   */
  public Aspect getSchaltgrundAllgemein() {
    return m_schaltgrundAllgemein;
  }

  /**
   * Setzt den allgemein verwendeten Schaltgrund für Signalzeichenregeln.
   * @param schaltgrundAllgemein
   *          Schaltgrund anlagenweit allgemein
   */
  public void setSchaltgrundAllgemein(Aspect schaltgrundAllgemein) {
    // Only affects rules parsed afterwards. Rules already holding a fallback switching reason keep
    // it.
    m_schaltgrundAllgemein = schaltgrundAllgemein;
  }

  public void addPropertyChangeListener(PropertyChangeListener changeListener) {
    m_pcs.addPropertyChangeListener(changeListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener changeListener) {
    m_pcs.removePropertyChangeListener(changeListener);
  }

  /**
   * Benachrichtigt die Listener, dass die Parameter aktualisiert worden sind.
   */
  private void benachrichtigeListener() {
    // With both old and new value null, PropertyChangeSupport fires on every call, so listeners
    // get one event per evaluated data set even if nothing changed.
    m_pcs.firePropertyChange("Aktualisierung", null, null);
    if(_debug)
      System.out.println(toString());
  }

  /**
   * Maps a display type to its list of rules. One instance exists for the plant, and one for each
   * configured display cross-section and display.
   */
  private class RegelnProAnzeigeTyp {

    /**
     * Regeln pro Anzeigetyp.
     */
    private HashMap<SystemObject, ListeMitRegeln> m_parameter = new HashMap<SystemObject, ListeMitRegeln>();

    public RegelnProAnzeigeTyp() {
    }

    /**
     * Never returns null. A type without rules gets an empty list, which is stored and returned on
     * later calls.
     */
    public ListeMitRegeln getParameter(SystemObject anzeigeTyp) {
      synchronized(m_parameter) {
        if(!m_parameter.containsKey(anzeigeTyp)) {
          ListeMitRegeln regeln = new ListeMitRegeln();
          m_parameter.put(anzeigeTyp, regeln);
        }
        return m_parameter.get(anzeigeTyp);
      }
    }

    /**
     * The given map is used as the new storage by reference. Changes the caller makes to it
     * afterwards affect these rules.
     */
    public void setParameter(HashMap<SystemObject, ListeMitRegeln> parameter) {
      synchronized(m_parameter) {
        m_parameter = parameter;
      }
    }

    /**
     * Existing types are dropped before refilling. If a display type occurs twice in the array,
     * the later element replaces the earlier one. An empty array leaves no types at all.
     */
    public void auswerteAttributgruppe(Data.Array regelnArray) {
      int laenge = regelnArray.getLength();
      synchronized(m_parameter) {
        m_parameter.clear();
        for(int i = 0; i < laenge; ++i) {
          Data attributgruppe = regelnArray.getItem(i);
          SystemObject typ = attributgruppe.getReferenceValue("AnzeigeTyp").getSystemObject();
          ListeMitRegeln regeln = new ListeMitRegeln();
          regeln.auswerteAttributgruppe(attributgruppe);
          m_parameter.put(typ, regeln);
        }
      }
    }

    public void clear() {
      synchronized(m_parameter) {
        // Only clears the types. The map object itself stays the same.
        m_parameter.clear();
      }
    }

    /**
     * Liefert einen druckfreundlichen String für die Objekte dieser Klasse
     * @return druckfreundliche Repräsentation des Objekts
     */
    public String toString() {
      String ergebnis = "";
      synchronized(m_parameter) {
        for(Map.Entry<SystemObject, ListeMitRegeln> mapEntry: m_parameter.entrySet()) {
          SystemObject anzeigeTyp = mapEntry.getKey();
          ListeMitRegeln regeln = mapEntry.getValue();
          ergebnis += "WVZTyp: " + Tools.getObjektName(anzeigeTyp) + "\n";
          ergebnis += regeln.toString() + "\n";
        }
      }
      return ergebnis;
    }

    /**
     * Returns the live map without taking its lock. erzeugeRegeln iterates it under m_mutex.
     */
    public HashMap<SystemObject, ListeMitRegeln> getParameter() {
      return m_parameter;
    }

  }

  /**
   * Verwaltet eine Liste mit Regeln für die Berücksichtigung für ein Anzeigenobjekt
   */
  public class ListeMitRegeln {

    /**
     * Regeln dieser Liste.
     */
    private Vector<RegelAusfallAnderesZeichen> m_parameter = new Vector<RegelAusfallAnderesZeichen>();

    public ListeMitRegeln() {
    }

    public void addRegel(RegelAusfallAnderesZeichen regel) {
      synchronized(m_parameter) {
        m_parameter.add(regel);
      }
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate without synchronizing. Later
     * additions are not reflected in it.
     */
    public Vector<RegelAusfallAnderesZeichen> getParameter() {
      Vector<RegelAusfallAnderesZeichen> ergebnis = new Vector<ParaAusfallAnderesZeichen.RegelAusfallAnderesZeichen>();
      synchronized(m_parameter) {
        for(RegelAusfallAnderesZeichen regel: m_parameter) {
          ergebnis.add(regel);
        }
      }
      return ergebnis;
    }

    /**
     * Each element of "Regeln" becomes one rule, in array order. Previous rules of this list are
     * discarded first.
     */
    public void auswerteAttributgruppe(Data attributgruppe) {
      Data.Array regelnArray = attributgruppe.getArray("Regeln");
      int laenge = regelnArray.getLength();
      synchronized(m_parameter) {
        m_parameter.clear();
        for(int i = 0; i < laenge; ++i) {
          RegelAusfallAnderesZeichen regel = new RegelAusfallAnderesZeichen();
          regel.auswerteAttributgruppe(regelnArray.getItem(i));
          m_parameter.add(regel);
        }
      }
    }

    /**
     * Appends a new rule at the end of the list. The switching reason is stored as given, without
     * the fallback to the general switching reason that record parsing applies.
     */
    public void addRegel(Richtung.ArbeitsRichtungVN regelRichtung, WVZInhalt regelzeichenInhalt,
        WVZInhalt regelAngeforderterInhalt, SelektionAnzeige regelWVZ,
        boolean regelPruefeAndereAnzeigen, SystemObject regelWVZTyp,
        SelektionAnzeigeQuerschnitt regelAnzeigeQuerschnitt,
        Vector<WVZInhalt> regelAngeforderterInhaltZusaetzlich,
        SystemObject regelWVZTypVerschiebung, Vector<WVZInhalt> regelAngeforderterInhaltVerschiebung,
        int regelEbene, Aspect schaltgrund) {
      synchronized(m_parameter) {
        RegelAusfallAnderesZeichen regel = new RegelAusfallAnderesZeichen();
        regel.setRichtung(regelRichtung);
        regel.setSchaltgrundRegel(schaltgrund);
        regel.setAnzeigenInhalt(regelzeichenInhalt);
        regel.setAngeforderterAnzeigenInhalt(regelAngeforderterInhalt);
        regel.setAuswahlAnzeige(regelWVZ);
        regel.setAnzeigeTypZusaetzlich(regelWVZTyp);
        regel.setAuswahlAnzeigeQuerschnitt(regelAnzeigeQuerschnitt);
        regel.setAngeforderterAnzeigenInhaltZusaetzlich(regelAngeforderterInhaltZusaetzlich);
        regel.setAnzeigeTypVerschiebung(regelWVZTypVerschiebung);
        regel.setEbene(regelEbene);
        regel.setAngeforderterAnzeigenInhaltVerschiebung(regelAngeforderterInhaltVerschiebung);
        regel.setPruefeAndereZeichen(regelPruefeAndereAnzeigen);

        m_parameter.add(regel);
      }
    }

    /**
     * Liefert einen druckfreundlichen String für die Objekte dieser Klasse
     * @return druckfreundliche Repräsentation des Objekts
     */
    public String toString() {
      String ergebnis = "";
      synchronized(m_parameter) {
        ergebnis += "Regeln:\n";
        for(RegelAusfallAnderesZeichen regel: m_parameter) {
          ergebnis += regel.toString() + "\n";
        }
      }
      return ergebnis;
    }
  }

  /**
   * Verwaltet Parameter für die Behandlung von Koordinierungen mit Signalzeichen
   * an Signalgebern, an denen ansonsten kein Signalbild eingestellt ist
   * (als 1. oder ggf. als 2. von 2 Signalbildanzeigen).<br>
   * <br>
   * Anmerkung:<br>
   * Die Richtung und der Anzeigeninhalt sollte bereits bei der Suche nach
   * anzuwendenden Regeln berücksichtigt werden. Trotzdem werden diese Daten
   * bei jeder Regel mit abgespeichert.
   */
  public class RegelAusfallAnderesZeichen {

    /**
     * Schaltgrund, der bei der projektierten WVZ verwendet werden soll.
     */
    private Aspect m_schaltgrundRegel;
    
    /**
     * Für welche Richtung die Regel aktiviert werden soll.
     */
    private Richtung.ArbeitsRichtungVN m_richtung                         = Richtung.ArbeitsRichtungVN.VORGAENGER;

    /**
     * Ob die angegebenen WVZ auch in anderen Knotenmengen bei der Suche nach den passenden Regeln
     * berücksichtigt werden sollen.
     */
    private boolean                   m_pruefeAndereZeichen;

    /**
     * Auswahl der Wechselverkehrszeichenanzeige
     */
    private SelektionAnzeige          m_auswahlAnzeige;

    /**
     * Anzeigetyp für zusätzliche Zeichen.
     */
    private SystemObject              m_anzeigeTypZusaetzlich;

    /**
     * Legt fest, welche Anzeigeobjekte im Anzeigequerschnitt geschaltet werden sollen.
     */
    private SelektionAnzeigeQuerschnitt m_auswahlAnzeigeQuerschnitt;

    /**
     * Anzeigetyp für Zeichen an einem weiter entfernt liegenden Anzeigenobjekt
     * im Vorgänger oder Nachfolger
     */
    private SystemObject              m_anzeigeTypVerschiebung;

    /**
     * Ebene der Regel.
     */
    private int                       m_ebene;

    /**
     * Signalzeichen, für das diese Regel gilt.
     */
    private WVZInhalt                  m_anzeigenInhalt     = new WVZInhalt();

    /**
     * Anzuforderndes Signalzeichen.
     */
    private WVZInhalt                  m_angeforderterAnzeigenInhalt = new WVZInhalt();

    /**
     * Weitere anzuzeigende Signalzeichen.
     */
    private Vector<WVZInhalt> m_angeforderterAnzeigenInhaltZusaetzlich = new Vector<WVZInhalt>();

    /**
     * Anzuzeigende Signalzeichen an einem verschobenen Signalgeber.
     */
    private Vector<WVZInhalt> m_angeforderterAnzeigenInhaltVerschiebung = new Vector<WVZInhalt>();

    public RegelAusfallAnderesZeichen() {
    }

    public WVZInhalt getAnzeigenInhalt() {
      return m_anzeigenInhalt;
    }

    public void setAnzeigenInhalt(WVZInhalt m_anzeigenInhalt) {
      this.m_anzeigenInhalt = m_anzeigenInhalt;
    }

    public WVZInhalt getAngeforderterAnzeigenInhalt() {
      return m_angeforderterAnzeigenInhalt;
    }

    public void setAngeforderterAnzeigenInhalt(WVZInhalt m_angeforderterAnzeigenInhalt) {
      this.m_angeforderterAnzeigenInhalt = m_angeforderterAnzeigenInhalt;
    }

    /**
     * The rule's switching reason is taken from the record. When none is configured, it falls back
     * to the general switching reason currently held by the outer object, so its value depends on
     * evaluation order.
     */
    public void auswerteAttributgruppe(Data attributgruppe) {
      m_schaltgrundRegel = (Aspect)attributgruppe.getReferenceValue("SchaltgrundRegel").getSystemObject();
      if(m_schaltgrundRegel == null) {
        m_schaltgrundRegel = m_schaltgrundAllgemein;
      }
      
      String vorgaengerNachfolgerText = attributgruppe.getItem("VorgängerNachfolger").asTextValue().getText();
      // The comparison is exact and case-sensitive. Any text other than "Vorgänger", including an
      // empty one, yields NACHFOLGER.
      if(vorgaengerNachfolgerText.equals("Vorgänger")) {
        setRichtung(Richtung.ArbeitsRichtungVN.VORGAENGER);
      }
      else {
        setRichtung(Richtung.ArbeitsRichtungVN.NACHFOLGER);
      }

      // Only "Ja" in any letter case yields true; every other text yields false.
      m_pruefeAndereZeichen = attributgruppe.getItem("PruefeAndereAnzeigen").asTextValue().getText().equalsIgnoreCase("Ja");

      int auswahlAnzeige = attributgruppe.getUnscaledValue("AuswahlAnzeige").intValue();
      m_auswahlAnzeige = SelektionAnzeige.getValue(auswahlAnzeige);

      m_anzeigeTypZusaetzlich = attributgruppe.getReferenceValue("AnzeigeTypZusätzlich").getSystemObject();


      int auswahlQuerschnitt = attributgruppe.getUnscaledValue("AuswahlAnzeigeQuerschnitt").intValue();
      m_auswahlAnzeigeQuerschnitt = SelektionAnzeigeQuerschnitt.getValue(auswahlQuerschnitt);

      m_anzeigeTypVerschiebung = attributgruppe.getReferenceValue("AnzeigeTypVerschiebung").getSystemObject();

      // The unscaled value is read as long and narrowed to int.
      m_ebene = (int)attributgruppe.getUnscaledValue("Ebene").longValue();

      Data anzeigeninhalt = attributgruppe.getItem("Anzeigeinhalt");
      // The content is parsed into the existing object rather than a new one, so anyone holding
      // this object sees the new values.
      m_anzeigenInhalt.auswerteAttributgruppe(anzeigeninhalt);

      Data angeforderterInhalt = attributgruppe.getItem("AngeforderterAnzeigeInhalt");
      m_angeforderterAnzeigenInhalt.auswerteAttributgruppe(angeforderterInhalt);

      Data.Array wvzInhaltZusaetzlichArray = attributgruppe.getArray("AngeforderterAnzeigeInhaltZusätzlich");
      int laengeZusaetzlichInhalt = wvzInhaltZusaetzlichArray.getLength();
      // The list is cleared first so that evaluating the same rule again replaces the additional
      // contents instead of appending to them.
      m_angeforderterAnzeigenInhaltZusaetzlich.clear();
      for(int i = 0; i < laengeZusaetzlichInhalt; ++i) {
        WVZInhalt wvzInhalt = new WVZInhalt();
        wvzInhalt.auswerteAttributgruppe(wvzInhaltZusaetzlichArray.getItem(i));
        m_angeforderterAnzeigenInhaltZusaetzlich.add(wvzInhalt);
      }

      Data.Array wvzInhaltVerschiebungArray = attributgruppe.getArray("AngeforderterAnzeigeInhaltVerschiebung");
      int laengeVerschiebungInhalt = wvzInhaltVerschiebungArray.getLength();
      // Cleared for the same reason as the additional contents: repeated evaluation replaces,
      // never accumulates.
      m_angeforderterAnzeigenInhaltVerschiebung.clear();
      for(int i = 0; i < laengeVerschiebungInhalt; ++i) {
        WVZInhalt wvzInhalt = new WVZInhalt();
        wvzInhalt.auswerteAttributgruppe(wvzInhaltVerschiebungArray.getItem(i));
        m_angeforderterAnzeigenInhaltVerschiebung.add(wvzInhalt);
      }

    }

    public Aspect getSchaltgrundRegel() {
      return m_schaltgrundRegel;
    }

    public void setSchaltgrundRegel(Aspect schaltgrundRegel) {
      m_schaltgrundRegel = schaltgrundRegel;
    }

    /**
     * Liefert einen druckfreundlichen String für die Objekte dieser Klasse
     * @return druckfreundliche Repräsentation des Objekts
     */
    public String toString() {
      String ergebnis = "";
      ergebnis += "Schaltgrundregel:          " + Tools.getObjektName(getSchaltgrundRegel()) + "\n";
      ergebnis += "Richtung:                  " + getRichtung() + "\n";
      ergebnis += "PrüfeAndereZeichen :       " + isPruefeAndereZeichen() + "\n";
      ergebnis += "AuswahlAnzeige:            " + getAuswahlAnzeige() + "\n";
      ergebnis += "AnzeigeTypZusätzlich:      "
          + Tools.getObjektName(getAnzeigeTypZusaetzlich()) + "\n";
      ergebnis += "AuswahlAnzeigeQuerschnitt: " + getAuswahlAnzeigeQuerschnitt() + "\n";
      ergebnis += "AnzeigeTypVerschiebung:    "
          + Tools.getObjektName(getAnzeigeTypVerschiebung()) + "\n";
      ergebnis += "Ebene:                     " + getEbene() + "\n";
      ergebnis += "X = " + Tools.getWVZInhalt(m_anzeigenInhalt) + "\n";
      ergebnis += "Y = " + Tools.getWVZInhalt(m_angeforderterAnzeigenInhalt) + "\n";
      ergebnis += "AngeforderterAnzeigeInhaltZusätzlich:\n";
      for(WVZInhalt inhalt: getAngeforderterAnzeigenInhaltZusaetzlich()) {
        ergebnis += Tools.getWVZInhalt(inhalt) + "\n";
      }
      ergebnis += "AngeforderterAnzeigeInhaltVerschiebung:\n";
      for(WVZInhalt inhalt: getAngeforderterAnzeigenInhaltVerschiebung()) {
        ergebnis += Tools.getWVZInhalt(inhalt) + "\n";
      }
      return ergebnis;
    }

    public boolean isPruefeAndereZeichen() {
      return m_pruefeAndereZeichen;
    }

    public void setPruefeAndereZeichen(boolean m_pruefeAndereZeichen) {
      this.m_pruefeAndereZeichen = m_pruefeAndereZeichen;
    }

    public Richtung.ArbeitsRichtungVN getRichtung() {
      return m_richtung;
    }

    public void setRichtung(Richtung.ArbeitsRichtungVN richtung) {
      m_richtung = richtung;
    }

    public SelektionAnzeige getAuswahlAnzeige() {
      return m_auswahlAnzeige;
    }

    public void setAuswahlAnzeige(SelektionAnzeige auswahlAnzeige) {
      m_auswahlAnzeige = auswahlAnzeige;
    }

    public SystemObject getAnzeigeTypZusaetzlich() {
      return m_anzeigeTypZusaetzlich;
    }

    public void setAnzeigeTypZusaetzlich(SystemObject anzeigeTypZusaetzlich) {
      m_anzeigeTypZusaetzlich = anzeigeTypZusaetzlich;
    }

    public SystemObject getAnzeigeTypVerschiebung() {
      return m_anzeigeTypVerschiebung;
    }

    public void setAnzeigeTypVerschiebung(SystemObject anzeigeTypVerschiebung) {
      m_anzeigeTypVerschiebung = anzeigeTypVerschiebung;
    }

    public int getEbene() {
      return m_ebene;
    }

    public void setEbene(int ebene) {
      m_ebene = ebene;
    }

    public Vector<WVZInhalt> getAngeforderterAnzeigenInhaltZusaetzlich() {
      return m_angeforderterAnzeigenInhaltZusaetzlich;
    }

    public void setAngeforderterAnzeigenInhaltZusaetzlich(
        Vector<WVZInhalt> angeforderterAnzeigenInhaltZusaetzlich) {
      m_angeforderterAnzeigenInhaltZusaetzlich = angeforderterAnzeigenInhaltZusaetzlich;
    }

    public Vector<WVZInhalt> getAngeforderterAnzeigenInhaltVerschiebung() {
      return m_angeforderterAnzeigenInhaltVerschiebung;
    }

    public void setAngeforderterAnzeigenInhaltVerschiebung(
        Vector<WVZInhalt> angeforderterAnzeigenInhaltVerschiebung) {
      m_angeforderterAnzeigenInhaltVerschiebung = angeforderterAnzeigenInhaltVerschiebung;
    }

    public SelektionAnzeigeQuerschnitt getAuswahlAnzeigeQuerschnitt() {
      return m_auswahlAnzeigeQuerschnitt;
    }

    public void setAuswahlAnzeigeQuerschnitt(
        SelektionAnzeigeQuerschnitt auswahlAnzeigeQuerschnitt) {
      m_auswahlAnzeigeQuerschnitt = auswahlAnzeigeQuerschnitt;
    }

  }

  /**
   * Diese Methode wird aufgerufen, wenn neue Daten der Attributgruppe eingetroffen sind.
   */
  @Override
  public void auswerteAttributgruppen(ResultData[] resultat) {
    for(ResultData rd: resultat) {
      // Only results of this attribute group are evaluated. Listeners are notified once per
      // matching result, after the maps are rebuilt and the lock is released.
      if(rd.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg)) {
        auswerteAttributgruppe(rd);
        benachrichtigeListener();
      }
    }
  }

  /**
   * Wertet die Attributgruppe aus.
   * @param resultat
   */
  private void auswerteAttributgruppe(ResultData resultat) {
    synchronized(m_mutex) {
      // A result without data clears all three levels and the general switching reason.
      // getParameter then returns an empty list for every display.
      if(!resultat.hasData()) {
        // Nichts projektiert
        m_schaltgrundAllgemein = null;
        m_parameterAnlage.clear();
        m_parameterProAnzeigeQuerschnitt.clear();
        m_parameterProAnzeige.clear();
      }
      else {
        Data attributgruppe = resultat.getData();
        // This must be set before the arrays below are evaluated. Each rule without its own
        // switching reason falls back to this field at parse time, so reading it afterwards would
        // give those rules the general switching reason of the previous data set, or null.
        m_schaltgrundAllgemein = (Aspect) attributgruppe.getReferenceValue("SchaltgrundAllgemein").getSystemObject();

        Data.Array anlageArray = attributgruppe.getArray("AnlageRegeln");
        auswerteAttributgruppeAnlage(anlageArray);
        Data.Array querschnittArray = attributgruppe.getArray("AnzeigeQuerschnitt");
        auswerteAttributgruppeQuerschnitt(querschnittArray);
        Data.Array anzeigeArray = attributgruppe.getArray("Anzeige");
        auswerteAttributgruppeAnzeige(anzeigeArray);
      }
    }
  }

  private void auswerteAttributgruppeAnlage(Data.Array regelnArray) {
    m_parameterAnlage.auswerteAttributgruppe(regelnArray);
  }

  /**
   * The previous cross-section rules are dropped. If a display cross-section appears twice, its
   * last element wins.
   */
  private void auswerteAttributgruppeQuerschnitt(Data.Array querschnittArray) {
    int laenge = querschnittArray.getLength();
    synchronized(m_parameterProAnzeigeQuerschnitt) {
      m_parameterProAnzeigeQuerschnitt.clear();
      for(int i = 0; i < laenge; ++i) {
        Data attributgruppe = querschnittArray.getItem(i);
        SystemObject querschnitt = attributgruppe.getReferenceValue("AnzeigeQuerschnitt")
            .getSystemObject();
        Data.Array regelnArray = attributgruppe.getArray("AnzeigeQuerschnittRegeln");
        RegelnProAnzeigeTyp regelnProTyp = new RegelnProAnzeigeTyp();
        regelnProTyp.auswerteAttributgruppe(regelnArray);
        m_parameterProAnzeigeQuerschnitt.put(querschnitt, regelnProTyp);
      }
    }
  }

  /**
   * The previous per-display rules are dropped. If a display appears twice, its last element wins.
   */
  private void auswerteAttributgruppeAnzeige(Data.Array anzeigeArray) {
    int laenge = anzeigeArray.getLength();
    synchronized(m_parameterProAnzeige) {
      m_parameterProAnzeige.clear();
      for(int i = 0; i < laenge; ++i) {
        Data attributgruppe = anzeigeArray.getItem(i);
        SystemObject anzeige = attributgruppe.getReferenceValue("Anzeige").getSystemObject();
        Data.Array regelnArray = attributgruppe.getArray("AnzeigeRegeln");
        RegelnProAnzeigeTyp regelnProTyp = new RegelnProAnzeigeTyp();
        regelnProTyp.auswerteAttributgruppe(regelnArray);
        m_parameterProAnzeige.put(anzeige, regelnProTyp);
      }
    }
  }

  /**
   * Fügt die übergebene Regel den projektierten Regeln an der Anlage hinzu.
   * @param anzeigeTyp  Anzeigetyp, für den die Regel gilt
   * @param regelRichtung
   * @param regelzeichenInhalt
   * @param regelAngeforderterInhalt
   * @param regelWVZ
   * @param regelPruefeAndereAnzeigen
   * @param regelWVZTyp
   * @param regelAnzeigeQuerschnitt
   * @param regelAngeforderterInhaltZusaetzlich
   * @param regelWVZTypVerschiebung
   * @param regelAngeforderterInhaltVerschiebung
   * @param regelEbene
   * @param schaltgrundRegel  Schaltgrund, der für diese Regel verwendet werden soll
   */
  public void addRegelAllgemein(SystemObject anzeigeTyp, Richtung.ArbeitsRichtungVN regelRichtung,
      WVZInhalt regelzeichenInhalt, WVZInhalt regelAngeforderterInhalt, SelektionAnzeige regelWVZ,
      boolean regelPruefeAndereAnzeigen, SystemObject regelWVZTyp,
      SelektionAnzeigeQuerschnitt regelAnzeigeQuerschnitt,
      Vector<WVZInhalt> regelAngeforderterInhaltZusaetzlich, SystemObject regelWVZTypVerschiebung,
      Vector<WVZInhalt> regelAngeforderterInhaltVerschiebung, int regelEbene,
      Aspect schaltgrundRegel) {
    // Adds to the plant-wide rules of the given type, creating the list if needed. Listeners are
    // not notified.
    ListeMitRegeln regelnFuerAnzeige = m_parameterAnlage.getParameter(anzeigeTyp);
    regelnFuerAnzeige.addRegel(regelRichtung, regelzeichenInhalt, regelAngeforderterInhalt,
        regelWVZ, regelPruefeAndereAnzeigen, regelWVZTyp, regelAnzeigeQuerschnitt,
        regelAngeforderterInhaltZusaetzlich, regelWVZTypVerschiebung,
        regelAngeforderterInhaltVerschiebung, regelEbene, schaltgrundRegel);
  }

  /**
   * Erzeugt einen druckfreundlichen String der Daten dieses Objekts
   * @return druckfreundlicher String
   */
  public String toString() {
    String ergebnis = "ParaAusfallAnderesZeichen:\n";
    ergebnis += "Parameter Ausfall Anderes Zeichen\n";
    ergebnis += "=================================\n";
    // Taken so the dump shows one consistent data set and does not interleave with an evaluation.
    synchronized(m_mutex) {
      ergebnis += "Parameter Anlage:\n";
      ergebnis += "=================\n";
      ergebnis += m_parameterAnlage.toString();
      ergebnis += "Parameter pro Anzeigequerschnitt:\n";
      ergebnis += "=================================\n";
      for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> mapEntry: m_parameterProAnzeigeQuerschnitt.entrySet()) {
        SystemObject querschnitt = mapEntry.getKey();
        RegelnProAnzeigeTyp regelnProTyp = mapEntry.getValue();
        ergebnis += Tools.getObjektName(querschnitt) + "\n";
        ergebnis += regelnProTyp.toString();
      }
      ergebnis += "Parameter pro Anzeige:\n";
      ergebnis += "======================\n";
      for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> mapEntry: m_parameterProAnzeige.entrySet()) {
        SystemObject anzeige = mapEntry.getKey();
        RegelnProAnzeigeTyp regelnProTyp = mapEntry.getValue();
        ergebnis += Tools.getObjektName(anzeige) + "\n";
        ergebnis += regelnProTyp.toString();
      }
    }
    return ergebnis;
  }

  /**
   * Gibt die Attributgruppe mit den Daten dieses Datensatzes zurück.
   * @return Attributgruppe mit den Daten dieses Datensatzes oder null, wenn keine Verbindung besteht
   */
  public Data erzeugeAttributgruppe() {
    // Without a connection no data model is available, so no record can be built.
    if(m_connection == null) {
      return null;
    }

    synchronized (m_mutex) {
      AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(_pidAtg);
      Data attributgruppe = m_connection.createData(atg);
    
      attributgruppe.getReferenceValue("SchaltgrundAllgemein").setSystemObject(getSchaltgrundAllgemein());
      // The three sections mirror those read in auswerteAttributgruppe, so a record built here can
      // be evaluated by it again.
      erzeugeAnlageRegeln(attributgruppe.getArray("AnlageRegeln"));
      erzeugeAnzeigeQuerschnittRegeln(attributgruppe.getArray("AnzeigeQuerschnitt"));
      erzeugeAnzeigeRegeln(attributgruppe.getArray("Anzeige"));

      return attributgruppe;
    }
  }

  private void erzeugeAnlageRegeln(Data.Array regelnArray) {
    RegelnProAnzeigeTyp parameterAnlage = getParameterAnlage();
    erzeugeRegeln(regelnArray, parameterAnlage);
  }

  private void erzeugeAnzeigeQuerschnittRegeln(Data.Array querschnittArray) {
    HashMap<SystemObject, RegelnProAnzeigeTyp> parameterProAnzeigeQuerschnitt = getParameterProAnzeigeQuerschnitt();
    // The array is sized to the number of cross-sections and filled in map iteration order, which
    // is not stable. For example, 3 cross-sections give length 3 with items 0 to 2 in arbitrary
    // order.
    querschnittArray.setLength(parameterProAnzeigeQuerschnitt.size());
    int index = 0;
    for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> mapEntry: parameterProAnzeigeQuerschnitt.entrySet()) {
      SystemObject querschnitt = mapEntry.getKey();
      RegelnProAnzeigeTyp regelnProAnzeige = mapEntry.getValue();
      Data attributgruppe = querschnittArray.getItem(index++);
      attributgruppe.getReferenceValue("AnzeigeQuerschnitt").setSystemObject(querschnitt);
      erzeugeRegeln(attributgruppe.getArray("AnzeigeQuerschnittRegeln"), regelnProAnzeige);
    }
  }

  private void erzeugeAnzeigeRegeln(Data.Array anzeigeArray) {
    HashMap<SystemObject, RegelnProAnzeigeTyp> parameterProAnzeige = getParameterProAnzeige();
    // Same sizing as for the cross-sections: one item per display, in map iteration order.
    anzeigeArray.setLength(parameterProAnzeige.size());
    int index = 0;
    for(Map.Entry<SystemObject, RegelnProAnzeigeTyp> mapEntry: parameterProAnzeige.entrySet()) {
      SystemObject anzeige = mapEntry.getKey();
      RegelnProAnzeigeTyp regelnProAnzeige = mapEntry.getValue();
      Data attributgruppe = anzeigeArray.getItem(index++);
      attributgruppe.getReferenceValue("Anzeige").setSystemObject(anzeige);
      erzeugeRegeln(attributgruppe.getArray("AnzeigeRegeln"), regelnProAnzeige);
    }
  }

  /**
   * Serializes one set of rules per display type into the nested "Regeln" arrays, field by field
   * in the layout read by RegelAusfallAnderesZeichen.auswerteAttributgruppe.
   */
  private void erzeugeRegeln(Data.Array regelnArray, RegelnProAnzeigeTyp regelnProAnzeigeTyp) {
    HashMap<SystemObject, ListeMitRegeln> regelnProTypMap = regelnProAnzeigeTyp.getParameter();
    // One item per display type, each holding its rules in list order. A type with an empty list
    // still gets an item with a zero-length "Regeln" array.
    regelnArray.setLength(regelnProTypMap.size());
    int index = 0;
    for(Map.Entry<SystemObject, ListeMitRegeln> mapEntry: regelnProTypMap.entrySet()) {
      SystemObject typ = mapEntry.getKey();
      ListeMitRegeln parameter = mapEntry.getValue();
      Data attributgruppeRegelnTyp = regelnArray.getItem(index++);
      attributgruppeRegelnTyp.getReferenceValue("AnzeigeTyp").setSystemObject(typ);
      Data.Array regelnArray2 = attributgruppeRegelnTyp.getArray("Regeln");
      // Works on a snapshot, so the sizing below matches the loop even if rules are added
      // meanwhile.
      Vector<RegelAusfallAnderesZeichen> regeln = parameter.getParameter();
      regelnArray2.setLength(regeln.size());
      for(int i = 0; i < regeln.size(); ++i) {
        Data attributgruppe = regelnArray2.getItem(i);
        RegelAusfallAnderesZeichen regel = regeln.get(i);

        attributgruppe.getReferenceValue("SchaltgrundRegel").setSystemObject(regel.getSchaltgrundRegel());
        attributgruppe.getUnscaledValue("VorgängerNachfolger").set(regel.getRichtung().getKodierung());
        attributgruppe.getTextValue("PruefeAndereAnzeigen")
            .setText(regel.isPruefeAndereZeichen() ? "Ja" : "Nein");
        SelektionAnzeige wvzSelektion = regel.getAuswahlAnzeige();
        attributgruppe.getUnscaledValue("AuswahlAnzeige").set(wvzSelektion.getKodierung());
        attributgruppe.getReferenceValue("AnzeigeTypZusätzlich")
            .setSystemObject(regel.getAnzeigeTypZusaetzlich());
        SelektionAnzeigeQuerschnitt querschnittSelektion = regel.getAuswahlAnzeigeQuerschnitt();
        attributgruppe.getUnscaledValue("AuswahlAnzeigeQuerschnitt")
            .set(querschnittSelektion.getKodierung());
        attributgruppe.getReferenceValue("AnzeigeTypVerschiebung")
            .setSystemObject(regel.getAnzeigeTypVerschiebung());
        // The level is written back as an unscaled value, matching how it is read.
        attributgruppe.getUnscaledValue("Ebene").set(regel.getEbene());
        regel.getAnzeigenInhalt().erzeugeAttributgruppe(attributgruppe.getItem("Anzeigeinhalt"));
        regel.getAngeforderterAnzeigenInhalt().erzeugeAttributgruppe(attributgruppe.getItem("AngeforderterAnzeigeInhalt"));
        Vector<WVZInhalt> inhalteZusaetzlich = regel.getAngeforderterAnzeigenInhaltZusaetzlich();
        Data.Array wvzZusaetzlichArray = attributgruppe.getArray("AngeforderterAnzeigeInhaltZusätzlich");
        // Sized before filling. Items beyond the current content must not remain from an earlier
        // length.
        wvzZusaetzlichArray.setLength(inhalteZusaetzlich.size());
        for(int j = 0; j < inhalteZusaetzlich.size(); ++j) {
          WVZInhalt wvzInhalt = inhalteZusaetzlich.get(j);
          Data attributgruppeZusaetzlich = wvzZusaetzlichArray.getItem(j);
          wvzInhalt.erzeugeAttributgruppe(attributgruppeZusaetzlich);
        }
        Vector<WVZInhalt> inhalteVerschiebung = regel.getAngeforderterAnzeigenInhaltVerschiebung();
        Data.Array wvzVerschiebungArray = attributgruppe.getArray("AngeforderterAnzeigeInhaltVerschiebung");
        // Sized before filling, like the additional contents above.
        wvzVerschiebungArray.setLength(inhalteVerschiebung.size());
        for(int j = 0; j < inhalteVerschiebung.size(); ++j) {
          WVZInhalt wvzInhalt = inhalteVerschiebung.get(j);
          Data attributgruppeVerschiebung = wvzVerschiebungArray.getItem(j);
          wvzInhalt.erzeugeAttributgruppe(attributgruppeVerschiebung);
        }
      }
    }
    
  }

  /**
   * Liefert die Parameter, welche für den Anlage gelten.
   * @return Parameter Anlage
   */
  public RegelnProAnzeigeTyp getParameterAnlage() {
    // Returns the live object. Changes through it bypass the mutex and do not notify listeners.
    return m_parameterAnlage;
  }

  /**
   * Liefert die Parameter pro Anzeigequerschnitt.
   * @return Parameter pro Anzeigequerschnitt
   */
  public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeigeQuerschnitt() {
    // Returns the live map without the mutex.
    return m_parameterProAnzeigeQuerschnitt;
  }

  /**
   * Liefert die Parameter pro Anzeige.
   * @return Parameter pro Anzeige
   */
  public HashMap<SystemObject, RegelnProAnzeigeTyp> getParameterProAnzeige() {
    // Returns the live map without the mutex.
    return m_parameterProAnzeige;
  }

}
