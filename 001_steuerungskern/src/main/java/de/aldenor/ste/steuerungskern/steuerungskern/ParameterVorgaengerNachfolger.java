/*
 * Keeps, for each display object, its predecessor and successor displays in lengthwise and
 * crosswise direction. The map is filled from the parameter record
 * atg.sswSbaVorgängerNachfolgerBeziehung and can be written back into a record of that attribute
 * group. Each received record of that group rebuilds the whole map under a lock on the map and
 * then notifies the registered property change listeners. The setters change single entries only
 * until the next record replaces the map. Lookup methods read one entry, while the search methods
 * walk the relations level by level from a start display and can filter by a display type taken
 * from Konfiguration.
 */
package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeige;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Parameterdatum <code>atg.sswSbaVorgängerNachfolgerBeziehung</code>.
 */
public class ParameterVorgaengerNachfolger extends DaVKommunikation {

  /**
   * In dem HashMap werden die Beziehungen der Anzeigen abgespeichert.
   */
  private HashMap<SystemObject, VorgaengerNachfolger> m_nachbarn = new HashMap<SystemObject, VorgaengerNachfolger>();

  /**
   * Fires the property Aktualisierung after each received record of the attribute group. Old and
   * new value are both null, which PropertyChangeSupport does not suppress, so listeners get one
   * event per record and must read the new relations through the getters.
   */
  private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

  public ParameterVorgaengerNachfolger(ClientDavConnection connection, String pidAnlage) {
    super(connection);

    // With a null connection or plant pid the object stays passive: no thread is started and no
    // record is requested, so the map stays empty unless the setters fill it.
    if (connection == null || pidAnlage == null) return;
    Thread th = new Thread(this);
    th.setName(getClass().getName());
    th.start();

    leseDatenDirektUndBeiUpdate(pidAnlage, "atg.sswSbaVorgängerNachfolgerBeziehung", "asp.parameterSoll", ReceiverRole.receiver());
  }

  /**
   * Looks the display up under the map lock and returns null when the display has no entry. A
   * found entry is returned as the new holder built by getKopie, not as the map value itself.
   */
  public VorgaengerNachfolger getVorgaengerNachfolger(SystemObject anzeige) {
    synchronized (m_nachbarn) {
      if (m_nachbarn.containsKey(anzeige)) {
        return m_nachbarn.get(anzeige).getKopie();
      }
      return null;
    }
  }

  /**
   * Returns the single crosswise predecessor of the requested kind. It returns null when the
   * display has no entry, when no such predecessor is set, or when art is neither DIREKT nor
   * GLEICHERTYP.
   */
  public SystemObject getVorgaengerInQuerRichtung(SystemObject anzeige, VorgaengerNachfolgerArt art) {
    VorgaengerNachfolger vn = getVorgaengerNachfolger(anzeige);
    if (vn != null) {
      if (art == VorgaengerNachfolgerArt.DIREKT) {
        return vn.getQuerRichtung().getDirekterVorgaenger();
      } else if (art == VorgaengerNachfolgerArt.GLEICHERTYP) {
        return vn.getQuerRichtung().getVorgaengerGleicherTyp();
      }
    }

    return null;
  }

  /**
   * Returns crosswise successors as an array. An entry without successors yields a zero-length
   * array, while a missing entry or an unhandled art yields null, so callers must handle both
   * cases.
   */
  public SystemObject[] getNachfolgerInQuerRichtung(SystemObject anzeige, VorgaengerNachfolgerArt art) {
    VorgaengerNachfolger vn = getVorgaengerNachfolger(anzeige);
    if (vn != null) {
      if (art == VorgaengerNachfolgerArt.DIREKT) {
        return vn.getQuerRichtung().getDirekterNachfolger();
      } else if (art == VorgaengerNachfolgerArt.GLEICHERTYP) {
        return vn.getQuerRichtung().getNachfolgerGleicherTyp();
      }
    }

    return null;
  }

  /**
   * Makes the same choice between DIREKT and GLEICHERTYP as the crosswise lookup, but reads the
   * lengthwise relations; null has the same three meanings.
   */
  public SystemObject getVorgaengerInLaengsRichtung(SystemObject anzeige, VorgaengerNachfolgerArt art) {
    VorgaengerNachfolger vn = getVorgaengerNachfolger(anzeige);
    if (vn != null) {
      if (art == VorgaengerNachfolgerArt.DIREKT) {
        return vn.getLaengsRichtung().getDirekterVorgaenger();
      } else if (art == VorgaengerNachfolgerArt.GLEICHERTYP) {
        return vn.getLaengsRichtung().getVorgaengerGleicherTyp();
      }
    }

    return null;
  }

  /**
   * Returns lengthwise successors. Null means no entry or an unhandled art, and a zero-length
   * array means no successors.
   */
  public SystemObject[] getNachfolgerInLaengsRichtung(SystemObject anzeige, VorgaengerNachfolgerArt art) {
    VorgaengerNachfolger vn = getVorgaengerNachfolger(anzeige);
    if (vn != null) {
      if (art == VorgaengerNachfolgerArt.DIREKT) {
        return vn.getLaengsRichtung().getDirekterNachfolger();
      } else if (art == VorgaengerNachfolgerArt.GLEICHERTYP) {
        return vn.getLaengsRichtung().getNachfolgerGleicherTyp();
      }
    }

    return null;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    m_pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    m_pcs.removePropertyChangeListener(l);
  }

  /**
   * Called only from auswerteAttributgruppen after the map has been rebuilt and its lock released,
   * so listeners that read through the getters see the new relations.
   */
  private void benachrichtigeListener() {
    m_pcs.firePropertyChange("Aktualisierung", null, null);
  }

  /**
   * Holds the two neighbour sets of one display. Both start as empty NachbarAnzeigen, so a freshly
   * created entry reports no neighbours rather than null directions.
   */
  public class VorgaengerNachfolger {
    private NachbarAnzeigen m_querRichtung = new NachbarAnzeigen();
    private NachbarAnzeigen m_laengsRichtung = new NachbarAnzeigen();

    public NachbarAnzeigen getQuerRichtung() {
      return m_querRichtung;
    }

    /**
     * Builds a new holder that points to the same two NachbarAnzeigen objects as this one.
     */
    public VorgaengerNachfolger getKopie() {
      VorgaengerNachfolger kopie = new VorgaengerNachfolger();
      kopie.setLaengsRichtung(getLaengsRichtung());
      kopie.setQuerRichtung(getQuerRichtung());
      return kopie;
    }

    public void setQuerRichtung(NachbarAnzeigen querRichtung) {
      m_querRichtung = querRichtung;
    }

    public NachbarAnzeigen getLaengsRichtung() {
      return m_laengsRichtung;
    }

    public void setLaengsRichtung(NachbarAnzeigen laengsRichtung) {
      m_laengsRichtung = laengsRichtung;
    }

    /**
     * Replaces both directions with new NachbarAnzeigen filled from the items Längsrichtung and
     * Querrichtung instead of updating the existing objects. Holders returned by getKopie before
     * this call therefore keep referring to the earlier instances and their values.
     */
    public void auswerteAttributgruppe(Data data) {
      Data laengsRichtung = data.getItem("Längsrichtung");
      m_laengsRichtung = new NachbarAnzeigen();
      m_laengsRichtung.auswerteAttributgruppe(laengsRichtung);

      Data querRichtung = data.getItem("Querrichtung");
      m_querRichtung = new NachbarAnzeigen();
      m_querRichtung.auswerteAttributgruppe(querRichtung);
    }

    @Override
    public String toString() {
      // Prints the crosswise part before the lengthwise part, each under a heading; the text of
      // each part comes from NachbarAnzeigen.toString.
      String text = "";
      text += "Querrichtung:\n";
      text += "=============\n";
      text += m_querRichtung.toString();
      text += "Längsrichtung\n";
      text += "=============\n";
      text += m_laengsRichtung.toString();

      return text;
    }
  }

  /**
   * Neighbour set for one direction. It holds at most one direct predecessor and one predecessor
   * of the same type, null when absent, plus arrays of direct successors and same-type successors,
   * which start empty.
   */
  public class NachbarAnzeigen {
    private SystemObject m_direkterVorgaenger;
    private SystemObject[] m_direkterNachfolger = new SystemObject[0];
    private SystemObject m_vorgaengerGleicherTyp;
    private SystemObject[] m_nachfolgerGleichenTyps = new SystemObject[0];

    public SystemObject getDirekterVorgaenger() {
      return m_direkterVorgaenger;
    }

    public void setDirekterVorgaenger(SystemObject direkterVorgaenger) {
      m_direkterVorgaenger = direkterVorgaenger;
    }

    public SystemObject[] getDirekterNachfolger() {
      return m_direkterNachfolger;
    }

    public void setDirekterNachfolger(SystemObject[] direkterNachfolger) {
      m_direkterNachfolger = direkterNachfolger;
    }

    public SystemObject getVorgaengerGleicherTyp() {
      return m_vorgaengerGleicherTyp;
    }

    public void setVorgaengerGleicherTyp(SystemObject vorgaengerGleicherTyp) {
      m_vorgaengerGleicherTyp = vorgaengerGleicherTyp;
    }

    public SystemObject[] getNachfolgerGleicherTyp() {
      return m_nachfolgerGleichenTyps;
    }

    public void setNachfolgerGleicherTyp(SystemObject[] nachfolgerGleichenTyps) {
      m_nachfolgerGleichenTyps = nachfolgerGleichenTyps;

    }

    /**
     * Reads the four items of one direction record. Each reference array is copied element by
     * element into a new array sized by getLength, so a record without successors leaves a
     * zero-length array and no elements from an earlier record remain.
     */
    public void auswerteAttributgruppe(Data data) {
      m_direkterVorgaenger = data.getReferenceValue("DirekterVorgänger").getSystemObject();
      Data.ReferenceArray direkteNachfolger = data.getReferenceArray("DirekteNachfolger");
      int direknachLength = direkteNachfolger.getLength();
      m_direkterNachfolger = new SystemObject[direknachLength];
      for (int i = 0; i < direknachLength; ++i) {
        m_direkterNachfolger[i] = direkteNachfolger.getSystemObject(i);
      }

      m_vorgaengerGleicherTyp = data.getReferenceValue("VorgängerGleichenTyps").getSystemObject();
      Data.ReferenceArray nachfolgerGleichenTyps = data.getReferenceArray("NachfolgerGleichenTyps");
      int nachfGleichLength = nachfolgerGleichenTyps.getLength();
      m_nachfolgerGleichenTyps = new SystemObject[nachfGleichLength];
      for (int i = 0; i < nachfGleichLength; ++i) {
        m_nachfolgerGleichenTyps[i] = nachfolgerGleichenTyps.getSystemObject(i);
      }

    }

    @Override
    public String toString() {
      // An empty successor array prints a single -keine line; otherwise each display gets its own
      // line prefixed with a dash.
      String text = "";
      text += "Direkter Vorgänger: " + Tools.getObjektName(m_direkterVorgaenger) + "\n";
      text += "Direkte Nachfolger:" + "\n";
      if (m_direkterNachfolger.length == 0) {
        text += "-keine" + "\n";
      } else {
        for (SystemObject direkterNachfolger : m_direkterNachfolger) {
          text += "-" + Tools.getObjektName(direkterNachfolger) + "\n";
        }
      }
      text += "Vorgänger gleichen Typs: " + Tools.getObjektName(m_vorgaengerGleicherTyp) + "\n";
      text += "Nachfolger gleichen Typs:" + "\n";
      if (m_nachfolgerGleichenTyps.length == 0) {
        text += "-keine" + "\n";
      } else {
        for (SystemObject anzeige : m_nachfolgerGleichenTyps) {
          text += "-" + Tools.getObjektName(anzeige) + "\n";
        }
      }

      return text;
    }
  }

  @Override
  public void auswerteAttributgruppen(ResultData[] resultate) {
    for (ResultData resultat : resultate) {
      String attributgruppenPid = resultat.getDataDescription().getAttributeGroup().getPid();
      if (attributgruppenPid.equals("atg.sswSbaVorgängerNachfolgerBeziehung")) {
        auswerteAttributgruppe(resultat);
        // Runs after auswerteAttributgruppe has left its synchronized block, so listeners are
        // notified without the map lock held.
        benachrichtigeListener();
      }
    }
  }

  /**
   * Clearing first makes every received result replace all relations, including those set locally
   * through the setters. A result without data (hasData false) leaves the map empty. The lock
   * spans both the clear and the refill, so readers going through getVorgaengerNachfolger never
   * see a half-built map.
   */
  private void auswerteAttributgruppe(ResultData resultat) {
    synchronized (m_nachbarn) {
      m_nachbarn.clear();
      if (resultat.hasData()) {
        Data daten = resultat.getData();
        Data.Array beziehungen = daten.getArray("Beziehungen");
        int beziehungenLength = beziehungen.getLength();
        for (int i = 0; i < beziehungenLength; ++i) {
          auswerteAttributgruppeFuerEineAnzeige(beziehungen.getItem(i));
        }
      }
    }
  }

  /**
   * Called with the map lock held. A new display gets a fresh entry. If the Beziehungen array
   * names the same display twice, the later item wins, because
   * VorgaengerNachfolger.auswerteAttributgruppe replaces both directions completely.
   */
  private void auswerteAttributgruppeFuerEineAnzeige(Data daten) {
    SystemObject anzeige = daten.getReferenceValue("Anzeige").getSystemObject();

    VorgaengerNachfolger nachbar = null;
    if (!m_nachbarn.containsKey(anzeige)) {
      nachbar = new VorgaengerNachfolger();
      m_nachbarn.put(anzeige, nachbar);
    }

    m_nachbarn.get(anzeige).auswerteAttributgruppe(daten);
  }

  /**
   * Like every setter below, this takes the map lock and goes through getNachbarn. Setting a
   * relation for a display without an entry first creates an empty entry for it, and the change
   * lasts only until the next received record clears the map.
   */
  public void setDirektenVorgaengerLaengsrichtung(SystemObject anzeige, SystemObject direkterVorgaenger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getLaengsRichtung().setDirekterVorgaenger(direkterVorgaenger);
    }
  }

  /**
   * The array is kept by reference. erzeugeAttributgruppe later reads its length and elements as
   * they are at that time.
   */
  public void setDirekteNachfolgerLaengsrichtung(SystemObject anzeige, SystemObject[] direkterNachfolger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getLaengsRichtung().setDirekterNachfolger(direkterNachfolger);
    }
  }

  public void setDirektenVorgaengerQuerrichtung(SystemObject anzeige, SystemObject direkterVorgaenger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getQuerRichtung().setDirekterVorgaenger(direkterVorgaenger);
    }
  }

  public void setDirekteNachfolgerQuerrichtung(SystemObject anzeige, SystemObject[] direkterNachfolger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getQuerRichtung().setDirekterNachfolger(direkterNachfolger);
    }
  }

  /**
   * Returns the live map entry, creating and storing an empty one when the display is new. The
   * lock is re-entrant, so the setters that already hold it can call this method.
   */
  private VorgaengerNachfolger getNachbarn(SystemObject anzeige) {
    synchronized (m_nachbarn) {
      VorgaengerNachfolger nachbarn = null;
      if (m_nachbarn.containsKey(anzeige)) {
        nachbarn = m_nachbarn.get(anzeige);
      } else {
        nachbarn = new VorgaengerNachfolger();
        m_nachbarn.put(anzeige, nachbarn);
      }
      return nachbarn;
    }
  }

  /**
   * Passing null clears the same-type predecessor. The bestimme methods then report it as an empty
   * array, and the getters report it as null.
   */
  public void setVorgaengerGleichenTypsLaengsrichtung(SystemObject anzeige, SystemObject vorgaenger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getLaengsRichtung().setVorgaengerGleicherTyp(vorgaenger);
    }
  }

  public void setNachfolgerGleichenTypsLaengsrichtung(SystemObject anzeige, SystemObject[] nachfolger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getLaengsRichtung().setNachfolgerGleicherTyp(nachfolger);
    }
  }

  public void setVorgaengerGleichenTypsQuerrichtung(SystemObject anzeige, SystemObject vorgaenger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getQuerRichtung().setVorgaengerGleicherTyp(vorgaenger);
    }
  }

  public void setNachfolgerGleichenTypsQuerrichtung(SystemObject anzeige, SystemObject[] nachfolger) {
    synchronized (m_nachbarn) {
      getNachbarn(anzeige).getQuerRichtung().setNachfolgerGleicherTyp(nachfolger);
    }
  }

  @Override
  public String toString() {
    String text = "";
    synchronized (m_nachbarn) {
      for (Map.Entry<SystemObject, VorgaengerNachfolger> nachbarEintrag : m_nachbarn.entrySet()) {
        SystemObject anzeige = nachbarEintrag.getKey();
        VorgaengerNachfolger nachbar = nachbarEintrag.getValue();
        text += "++++++++++++++++++++++++++++++++++++++++++++++++++++\n";
        text += "Anzeige: " + Tools.getObjektName(anzeige) + "\n";
        text += nachbar.toString() + "\n";
      }
    }

    return text;
  }

  public Vector<SystemObject> getVorgaengerNachfolgerInLaengsRichtung(SystemObject anzeige,
                                                                      Richtung.ArbeitsRichtungVN vn,
                                                                      SystemObject anzeigenTyp,
                                                                      VorgaengerNachfolgerArt vnA) {

    // Uses 99 as the search depth. Once the frontier becomes empty, the remaining passes add
    // nothing, so a chain shorter than 99 just ends early in effect.
    return getVorgaengerNachfolgerInLaengsRichtung(anzeige, vn, 99, anzeigenTyp, vnA);
  }

  /**
   * Liefert die Vorgänger/Nachfolger einer Anzeige in Längsrichtung bis zur angegebenen Tiefe.
   *
   * @param anzeige     Start-Anzeige
   * @param vn       bestimmt, ob die Vorgänger oder die Nachfolger bestimmt werden
   * @param tiefe       Anzahl der Vorgänger/Nachfolger relativ zur übergebenen Anzeige.
   * @param anzeigenTyp Anzeigentyp , auf die die Auswahl begrenzt werden soll
   * @param vnA      Bestimmt, ob direkte Vorgänger/Nachfolger oder solche gleichen Typs betrachtet werden sollen
   * @return Vektor mit möglichen Vorgängern bzw. Nachfolgern der Anzeige.
   */
  public Vector<SystemObject> getVorgaengerNachfolgerInLaengsRichtung(SystemObject anzeige,
                                                                      Richtung.ArbeitsRichtungVN vn,
                                                                      int tiefe,
                                                                      SystemObject anzeigenTyp,
                                                                      VorgaengerNachfolgerArt vnA) {
    // gesammelteAnzeigen collects all levels, fragliche is the current frontier and ergebnis the
    // next one.
    List<SystemObject> gesammelteAnzeigen = new ArrayList<SystemObject>();
    List<SystemObject> ergebnis = new ArrayList<SystemObject>();
    List<SystemObject> fragliche = new ArrayList<SystemObject>();

    fragliche.add(anzeige);
    // Walks tiefe levels breadth first. Example with DIREKT successors: A has B and C, B has D,
    // and C has none. With tiefe 2, pass one yields [B, C] and pass two yields [D], so the result
    // is [B, C, D]. There is no contains check, so a display reached from two frontier displays is
    // listed and expanded twice. In a cycle, displays repeat until tiefe passes are done.
    for (int i = 0; i < tiefe; ++i) {
      for (SystemObject f : fragliche) {
        SystemObject[] vergleichsGruppe = bestimmeVorgaengerNachfolgerInLaengsRichtung(f, vn, vnA);
        for (int k = 0; k < vergleichsGruppe.length; ++k) {
          ergebnis.add(vergleichsGruppe[k]);
        }
      }
      gesammelteAnzeigen.addAll(ergebnis);
      fragliche.clear();
      fragliche.addAll(ergebnis);
      ergebnis.clear();
    }

    Vector<SystemObject> filtervektor = new Vector<SystemObject>();
    // Without a type, every collected display is kept. Otherwise only displays whose WZG type from
    // Konfiguration is the very same object as anzeigenTyp are kept, because != compares
    // references.
    for (SystemObject ergebnisAnzeige : gesammelteAnzeigen) {
      if (anzeigenTyp != null) {
        if (Konfiguration.getInstanz().getWZGTypVonAnzeige(ergebnisAnzeige) != anzeigenTyp) continue;
      }
      filtervektor.add(ergebnisAnzeige);
    }
    return filtervektor;
  }

  /**
   * @see #getVorgaengerNachfolgerInQuerRichtung(SystemObject, Richtung.ArbeitsRichtungVN, int, SystemObject, VorgaengerNachfolgerArt)
   */
  public Vector<SystemObject> getVorgaengerNachfolgerInQuerRichtung(SystemObject anzeige, Richtung.ArbeitsRichtungVN vn, SystemObject anzeigenTyp,
                                                                    VorgaengerNachfolgerArt vnA) {
    // Runs the crosswise search with depth 99.
    return getVorgaengerNachfolgerInQuerRichtung(anzeige, vn, 99, anzeigenTyp, vnA);
  }

  // Gleiche Methoden wie in Längsrichtung, aber unter Benutzung der Anzeigenbeziehungen in Querrichtung

  /**
   * Analog zu getVorgaengerNachfolgerInLaengsRichtung
   *
   * @see #getVorgaengerNachfolgerInLaengsRichtung(SystemObject, Richtung.ArbeitsRichtungVN, int, SystemObject, VorgaengerNachfolgerArt)
   */

  public Vector<SystemObject> getVorgaengerNachfolgerInQuerRichtung(SystemObject anzeige, Richtung.ArbeitsRichtungVN vn, int tiefe, SystemObject anzeigenTyp,
                                                                    VorgaengerNachfolgerArt vnA) {
    List<SystemObject> gesammelteAnzeigen = new ArrayList<SystemObject>();
    List<SystemObject> ergebnis = new ArrayList<SystemObject>();
    List<SystemObject> fragliche = new ArrayList<SystemObject>();

    fragliche.add(anzeige);
    // Uses the same level-by-level walk as the lengthwise search, but over
    // bestimmeVorgaengerNachfolgerInQuerRichtung, with the same ordering and the same repetition
    // of displays reached more than once.
    for (int i = 0; i < tiefe; ++i) {
      for (SystemObject f : fragliche) {
        SystemObject[] vergleichsGruppe = bestimmeVorgaengerNachfolgerInQuerRichtung(f, vn, vnA);
        for (int k = 0; k < vergleichsGruppe.length; ++k) {
          ergebnis.add(vergleichsGruppe[k]);
        }
      }
      gesammelteAnzeigen.addAll(ergebnis);
      fragliche.clear();
      fragliche.addAll(ergebnis);
      ergebnis.clear();
    }

    // Wenn Filter übergeben wurde, wird hier der gewünschte Anzeigenvektor ausgedünnt.
    Vector<SystemObject> filtervektor = new Vector<SystemObject>();
    for (SystemObject ergebnisAnzeige : gesammelteAnzeigen) {
      if (anzeigenTyp != null) {
        // Compares the type by reference, as in the lengthwise search.
        if (Konfiguration.getInstanz().getWZGTypVonAnzeige(ergebnisAnzeige) != anzeigenTyp) continue;
      }
      filtervektor.add(ergebnisAnzeige);
    }
    return filtervektor;
  }

  /**
   * Bestimmt alle Anzeigen, die im Vorgänger/Nachfolger-Verhältnis zur übergebenen Anzeige stehen.
   * Die Suche geht so weit, bis das Ende des Netzes gefunden ist, höchstens aber 99 Nachbarschaften tief.
   *
   * @param anzeige     Start-Anzeige
   * @param vn       bestimmt, ob die Liste der Vorgänger oder der Nachfolger bestimmt wird
   * @param anzeigenTyp Anzeigentyp , auf die die Auswahl begrenzt werden soll
   * @return Liste mit möglichen Vorgängern bzw. Nachfolgern der Anzeige.
   */
  public List<SystemObject> getAlleAnzeigenVorgaengerNachfolger(final SystemObject anzeige,
                                                                final Richtung.ArbeitsRichtungVN vn,
                                                                final SystemObject anzeigenTyp) {
    // Uses depth 99 and applies the type filter at the end.
    return getAlleAnzeigenVorgaengerNachfolger(anzeige, vn, 99, anzeigenTyp);
  }

  /**
   * Bestimmt alle Anzeigen, die im Vorgänger/Nachfolger-Verhältnis zur übergebenen Anzeige stehen.
   * Die Suche geht so weit, bis das Ende des Netzes gefunden ist oder bis die übergebene Anzahl "Blattlagen"
   * durchsucht wurde.
   *
   * @param anzeige     Start-Anzeige
   * @param vn       bestimmt, ob die Liste der Vorgänger oder der Nachfolger bestimmt wird
   * @param tiefe       Anzahl der max. durchsuchten Fahrstreifen-Nachbarschaften
   * @param anzeigenTyp Anzeigentyp , auf die die Auswahl begrenzt werden soll
   * @return Liste mit möglichen Vorgängern bzw. Nachfolgern der Anzeige.
   */
  public List<SystemObject> getAlleAnzeigenVorgaengerNachfolger(final SystemObject anzeige,
                                                                final Richtung.ArbeitsRichtungVN vn,
                                                                final int tiefe,
                                                                final SystemObject anzeigenTyp) {

    // Unlike the two searches above, each pass moves one same-type lengthwise step and then widens
    // to whole cross-sections. vn chooses predecessors or successors, and the kind is fixed to
    // GLEICHERTYP.
    List<SystemObject> gesammelteAnzeigen = new ArrayList<SystemObject>();
    List<SystemObject> ergebnis = new ArrayList<SystemObject>();
    List<SystemObject> fragliche = new ArrayList<SystemObject>();

    fragliche.add(anzeige);
    // Each pass takes the same-type longitudinal neighbours of every frontier display and adds all
    // displays of each neighbour's cross-section; these become the next frontier. Example: one
    // neighbour whose cross-section holds three displays adds three entries and makes those three
    // the next frontier. A display reached along several paths in one pass is taken once.
    for (int i = 0; i < tiefe; ++i) {
      for (SystemObject f : fragliche) {
        // Nachbarn gleichen Typs in Längsrichtung
        List<SystemObject> querumgebung = getVorgaengerNachfolgerInLaengsRichtung(f, vn, 1, null, VorgaengerNachfolgerArt.GLEICHERTYP);
        for (SystemObject quer : querumgebung) {
          // bestimme alle Anzeigen der direkten Umgebung in Querrichtung
          SystemObject querschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(quer);
          for (GlobalAnzeige global : Konfiguration.getInstanz().getGlobalAnzeigeQuerschnitt(querschnitt).getAnzeigen()) {
            if (!ergebnis.contains(global.getSystemObjekt())) {
              ergebnis.add(global.getSystemObjekt());
            }
          }
        }
      }
      // The contains check works only within one pass, so a display found again in a later pass is
      // appended to gesammelteAnzeigen once more.
      gesammelteAnzeigen.addAll(ergebnis);
      fragliche.clear();
      fragliche.addAll(ergebnis);
      ergebnis.clear();
    }

    // Wenn Filter übergeben wurde, wird hier der gewünschte Anzeigenvektor ausgedünnt.
    List<SystemObject> filtervektor = new ArrayList<SystemObject>();
    for (SystemObject ergebnisAnzeige : gesammelteAnzeigen) {
      if (anzeigenTyp != null) {
        if (Konfiguration.getInstanz().getWZGTypVonAnzeige(ergebnisAnzeige) != anzeigenTyp) continue;
      }
      filtervektor.add(ergebnisAnzeige);
    }
    return filtervektor;
  }

  /**
   * Liefert die Anzeigen, die in Längsrichtung genau <code>tiefe</code> Nachbarschaften von der Anzeige entfernt liegen.
   *
   * @param anzeige   Start-Anzeige
   * @param vn     bestimmt, ob die Liste der Vorgänger oder der Nachfolger bestimmt wird
   * @param tiefe     Anzahl der durchsuchten Fahrstreifen-Nachbarschaften
   * @return Liste mit möglichen Vorgängern bzw. Nachfolgern der Anzeige.
   */
  public List<SystemObject> getVorgaengerNachfolgerInLaengsrichtungInEbene(final SystemObject anzeige,
                                                                            final Richtung.ArbeitsRichtungVN vn,
                                                                            final int tiefe,
                                                                            final VorgaengerNachfolgerArt nachbarschaftsArt) {
    // Returns only the displays exactly tiefe steps away, not the levels in between, because each
    // pass replaces fragliche with the depth-1 neighbours of the current frontier. Example: A has
    // successor B and B has C; tiefe 1 returns [B], tiefe 2 returns [C], and tiefe 0 or less
    // returns a list holding just anzeige. Displays reached twice stay in twice.
    List<SystemObject> ergebnis = new ArrayList<SystemObject>();
    List<SystemObject> fragliche = new ArrayList<SystemObject>();

    fragliche.add(anzeige);
    for (int i = 0; i < tiefe; ++i) {
      for (SystemObject f : fragliche) {
        ergebnis.addAll(getVorgaengerNachfolgerInLaengsRichtung(f, vn, 1, null, nachbarschaftsArt));
      }
      fragliche.clear();
      fragliche.addAll(ergebnis);
      ergebnis.clear();
    }

    // The returned list is fragliche itself, because ergebnis is cleared after each pass.
    return fragliche;
  }

  /**
   * The empty array created first is returned for an unknown display and for a vnArt that is
   * neither GLEICHERTYP nor DIREKT. Predecessors are wrapped into a one-element array, or stay
   * empty when unset. Any vn other than VORGAENGER, null included, selects successors, and their
   * array is returned as stored in NachbarAnzeigen, so callers must treat it as read-only.
   */
  public SystemObject[] bestimmeVorgaengerNachfolgerInLaengsRichtung(SystemObject anzeige, Richtung.ArbeitsRichtungVN vn, VorgaengerNachfolgerArt vnArt) {
    SystemObject[] vergleichsGruppe = new SystemObject[]{};
    VorgaengerNachfolger instanzVN = getVorgaengerNachfolger(anzeige);
    if (instanzVN != null) {
      if (vn == Richtung.ArbeitsRichtungVN.VORGAENGER) {
        // bestimme Vorgänger
        if (vnArt == VorgaengerNachfolgerArt.GLEICHERTYP) {
          if (instanzVN.getLaengsRichtung().getVorgaengerGleicherTyp() != null) {
            vergleichsGruppe = new SystemObject[1];
            vergleichsGruppe[0] = instanzVN.getLaengsRichtung().getVorgaengerGleicherTyp();
          }
        }
        if (vnArt == VorgaengerNachfolgerArt.DIREKT) {
          if (instanzVN.getLaengsRichtung().getDirekterVorgaenger() != null) {
            vergleichsGruppe = new SystemObject[1];
            vergleichsGruppe[0] = instanzVN.getLaengsRichtung().getDirekterVorgaenger();
          }
        }
      } else {
        // bestimme Nachfolger
        if (vnArt == VorgaengerNachfolgerArt.GLEICHERTYP) {
          vergleichsGruppe = instanzVN.getLaengsRichtung().getNachfolgerGleicherTyp();
        }
        if (vnArt == VorgaengerNachfolgerArt.DIREKT) {
          vergleichsGruppe = instanzVN.getLaengsRichtung().getDirekterNachfolger();
        }
      }
    }
    return vergleichsGruppe;
  }

  /**
   * Gleiche Methode wie bestimmeVorgaengerNachfolgerInLaengsRichtung, nur dass in Querrichtung lokalisiert wird
   *
   * @param anzeige   Anzeigenobjekt
   * @param vn     Vorgänger/Nachfolger bestimmen
   * @param vnArt Bestimmen, ob Vorgänger/Nachfolger gleichen Typs oder direkt benachbarte Anzeigen zurückgegeben werden sollen.
   * @return Anzeigenvektor der indizierten Vorgänger/Nachfolger relativ zur übergebenen Anzeige
   */
  public SystemObject[] bestimmeVorgaengerNachfolgerInQuerRichtung(SystemObject anzeige, Richtung.ArbeitsRichtungVN vn, VorgaengerNachfolgerArt vnArt) {
    // Crosswise counterpart with the same cases: the early return gives the empty array for an
    // unknown display, predecessors come as zero or one element, and successors come as the stored
    // array.
    SystemObject[] vergleichsGruppe = new SystemObject[]{};

    VorgaengerNachfolger instanzVN = getVorgaengerNachfolger(anzeige);
    if (instanzVN == null) return vergleichsGruppe;

    if (vn == Richtung.ArbeitsRichtungVN.VORGAENGER) {
      // bestimme Vorgänger
      if (vnArt == VorgaengerNachfolgerArt.GLEICHERTYP) {
        if (instanzVN.getQuerRichtung().getVorgaengerGleicherTyp() != null) {
          vergleichsGruppe = new SystemObject[1];
          vergleichsGruppe[0] = instanzVN.getQuerRichtung().getVorgaengerGleicherTyp();
        }
      }
      if (vnArt == VorgaengerNachfolgerArt.DIREKT) {
        if (instanzVN.getQuerRichtung().getDirekterVorgaenger() != null) {
          vergleichsGruppe = new SystemObject[1];
          vergleichsGruppe[0] = instanzVN.getQuerRichtung().getDirekterVorgaenger();
        }
      }
    } else {
      // bestimme Nachfolger
      if (vnArt == VorgaengerNachfolgerArt.GLEICHERTYP) {
        vergleichsGruppe = instanzVN.getQuerRichtung().getNachfolgerGleicherTyp();
      }
      if (vnArt == VorgaengerNachfolgerArt.DIREKT) {
        vergleichsGruppe = instanzVN.getQuerRichtung().getDirekterNachfolger();
      }
    }

    return vergleichsGruppe;
  }

  /**
   * Returns null without a connection. Otherwise it creates a record of the attribute group and
   * writes one Beziehungen element per map entry in HashMap iteration order. The array length is
   * set to the map size before the loop, and the map lock covers both steps, so each index anzahl
   * from 0 to size minus 1 is filled exactly once.
   */
  public Data erzeugeAttributgruppe() {
    if (m_connection == null) return null;

    AttributeGroup atg = m_connection.getDataModel().getAttributeGroup("atg.sswSbaVorgängerNachfolgerBeziehung");
    Data daten = m_connection.createData(atg);
    synchronized (m_nachbarn) {
      Iterator<Map.Entry<SystemObject, VorgaengerNachfolger>> iterator = m_nachbarn.entrySet().iterator();
      Data.Array beziehungen = daten.getArray("Beziehungen");
      beziehungen.setLength(m_nachbarn.size());
      int anzahl = 0;
      while (iterator.hasNext()) {
        Map.Entry<SystemObject, VorgaengerNachfolger> eintrag = iterator.next();
        SystemObject anzeige = eintrag.getKey();
        VorgaengerNachfolger nachbarn = eintrag.getValue();

        Data beziehung = beziehungen.getItem(anzahl++);
        beziehung.getReferenceValue("Anzeige").setSystemObject(anzeige);
        erzeugeNachbarAnzeigen(beziehung.getItem("Längsrichtung"), nachbarn.getLaengsRichtung());
        erzeugeNachbarAnzeigen(beziehung.getItem("Querrichtung"), nachbarn.getQuerRichtung());
      }
    }
    return daten;
  }

  /**
   * Writes one direction using the same item names that NachbarAnzeigen.auswerteAttributgruppe
   * reads. Each reference array is sized with setLength before its elements are set through
   * getReferenceValue(i), and a null predecessor is passed unchanged to setSystemObject.
   */
  private void erzeugeNachbarAnzeigen(Data daten, NachbarAnzeigen nachbarAnzeigen) {
    daten.getReferenceValue("DirekterVorgänger").setSystemObject(nachbarAnzeigen.getDirekterVorgaenger());

    SystemObject direkterNachfolger[] = nachbarAnzeigen.getDirekterNachfolger();
    Data.ReferenceArray direkteNachfolger = daten.getReferenceArray("DirekteNachfolger");
    direkteNachfolger.setLength(direkterNachfolger.length);
    for (int i = 0; i < direkterNachfolger.length; ++i) {
      direkteNachfolger.getReferenceValue(i).setSystemObject(direkterNachfolger[i]);
    }

    daten.getReferenceValue("VorgängerGleichenTyps").setSystemObject(nachbarAnzeigen.getVorgaengerGleicherTyp());

    SystemObject nachfolgerGleichenTyps[] = nachbarAnzeigen.getNachfolgerGleicherTyp();
    Data.ReferenceArray nachfolgerGleicheTypen = daten.getReferenceArray("NachfolgerGleichenTyps");
    nachfolgerGleicheTypen.setLength(nachfolgerGleichenTyps.length);
    for (int i = 0; i < nachfolgerGleichenTyps.length; ++i) {
      nachfolgerGleicheTypen.getReferenceValue(i).setSystemObject(nachfolgerGleichenTyps[i]);
    }
  }
}
