package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationObjectType;
import de.aldenor.dav.daf.main.config.DynamicObjectType;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.dav.daf.main.config.SystemObjectType;
import de.aldenor.ste.steuerungskern.daten.AnzeigeEigenschaftIst;
import de.aldenor.ste.steuerungskern.daten.FahrstreifenLage;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAnzeigeTypMitWVZInhalt;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAnzeigen;
import de.aldenor.ste.steuerungskern.steuerungskern.Steuerungskern;
import de.aldenor.sys.funclib.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class Konfiguration {

	private static final Debug m_debug = Debug.getLogger(); // Debug Logging

	/**
	 * Referenz auf Singleton-Instanz
	 */
	private static volatile Konfiguration _instanz = null;

	/**
	 * Anzeigetypen, Systemobjekt als Schluessel
	 */
	private HashMap<SystemObject, GlobalAnzeigeTyp> m_anzeigeTypen = new HashMap<SystemObject, GlobalAnzeigeTyp>();

	/**
	 * Globale Anzeigen, Systemobjekt als Schluessel
	 */
	private HashMap<SystemObject, GlobalAnzeige> m_globalAnzeige = new HashMap<SystemObject, GlobalAnzeige>();

	/**
	 * Globale Anzeigequerschnitte, Systemobjekt als Schluessel
	 */
	private HashMap<SystemObject, GlobalAnzeigeQuerschnitt> m_globalAnzeigeQuerschnitt = new HashMap<SystemObject, GlobalAnzeigeQuerschnitt>();

	/**
	 * SBA Anzeigequerschnitte, Systemobjekt als Schluessel
	 */
	private HashMap<SystemObject, SbaAnzeigeQuerschnitt> m_sbaAnzeigeQuerschnitt = new HashMap<SystemObject, SbaAnzeigeQuerschnitt>();

	private ClientDavConnection m_connection;

	private List<SystemObject> m_zuBearbeitendeAnzeigen = new ArrayList<SystemObject>();

	/**
	 * Kommunikation mit dem Datenverteiler
	 */
	private Kommunikation m_kommunikation;

	private boolean m_initialisiert;

	private HashMap<String, String> m_bildInhalte = new HashMap<String, String>();

	private ParaAnzeigeTypMitWVZInhalt m_paraAnzeigeTypMitWVZInhalt;

	/**
	 * Privater Konstruktor
	 */
	private Konfiguration() {
		// m_connection must be set first: the Kommunikation and bestimmeBildInhalte both use it.
		m_connection = Steuerungskern.getConnection();
		m_kommunikation = new Kommunikation(m_connection);
		bestimmeBildInhalte();
	}

	/**
	 * Liefert die Singletoninstanz
	 * 
	 * @return Singletoninstanz
	 */
	public static Konfiguration getInstanz() {
		if (_instanz == null) {
			synchronized (Konfiguration.class) {
				if (_instanz == null) {
					_instanz = new Konfiguration();
				}
			}
		}

		return _instanz;
	}

	/**
	 * Liefert einen Anzeigetyp zu seinem Systemobjekt
	 * 
	 * @param anzeigeTypObjekt
	 *            Systemobjekt des gesuchten Anzeigetyps
	 * @return Anzeigetyp
	 */
	public GlobalAnzeigeTyp getGlobalAnzeigeTyp(SystemObject anzeigeTypObjekt) {
		// Check, creation and lookup happen under one lock on the map, so concurrent callers
		// always get the same instance. An unknown object is created and cached, so the result is
		// never null.
		GlobalAnzeigeTyp anzeigeTyp = null;
		synchronized (m_anzeigeTypen) {
			if (!m_anzeigeTypen.containsKey(anzeigeTypObjekt)) {
				anzeigeTyp = new GlobalAnzeigeTyp(m_connection, anzeigeTypObjekt);
				m_anzeigeTypen.put(anzeigeTypObjekt, anzeigeTyp);
			}
			anzeigeTyp = m_anzeigeTypen.get(anzeigeTypObjekt);
		}
		return anzeigeTyp;
	}

	/**
	 * Liefert eine globale Anzeige zu ihrem Systemobjekt
	 * 
	 * @param anzeigeObjekt
	 *            Systemobjekt der gesuchten globalen Anzeige
	 * @return Globale Anzeige
	 */
	public GlobalAnzeige getGlobalAnzeige(SystemObject anzeigeObjekt) {
		// Same create-on-demand pattern as for anzeigetypen, locked on m_globalAnzeige.
		GlobalAnzeige anzeige = null;
		synchronized (m_globalAnzeige) {
			if (!m_globalAnzeige.containsKey(anzeigeObjekt)) {
				anzeige = new GlobalAnzeige(m_connection, anzeigeObjekt);
				m_globalAnzeige.put(anzeigeObjekt, anzeige);
			}
			anzeige = m_globalAnzeige.get(anzeigeObjekt);
		}
		return anzeige;
	}

	/**
	 * Fragt, ob die globale Anzeige in der Liste der Anzeigen ist, die fuer die
	 * Bildberechnung gebraucht werden
	 * 
	 * @param anzeige
	 *            globale Anzeige
	 * @return true, wenn die Anzeige gebraucht wird
	 */
	public boolean isGlobaleAnzeigeVorhanden(SystemObject anzeige) {
		// Only anzeigen from the last bestimmeBenoetigteAnzeigen call count, not every cached
		// GlobalAnzeige.
		return m_zuBearbeitendeAnzeigen.contains(anzeige);
	}

	/**
	 * Liefert einen Anzeigequerschnitt zu seinem Systemobjekt
	 * 
	 * @param anzeigeQuerschnittObjekt
	 *            Systemobjekt des gesuchten Anzeigequerschnitts
	 * @return Anzeigequerschnitt
	 */
	public GlobalAnzeigeQuerschnitt getGlobalAnzeigeQuerschnitt(SystemObject anzeigeQuerschnittObjekt) {
		GlobalAnzeigeQuerschnitt anzeigequerschnitt = null;
		synchronized (m_globalAnzeigeQuerschnitt) {
			if (!m_globalAnzeigeQuerschnitt.containsKey(anzeigeQuerschnittObjekt)) {
				anzeigequerschnitt = new GlobalAnzeigeQuerschnitt(m_connection, anzeigeQuerschnittObjekt);
				m_globalAnzeigeQuerschnitt.put(anzeigeQuerschnittObjekt, anzeigequerschnitt);
			}
			anzeigequerschnitt = m_globalAnzeigeQuerschnitt.get(anzeigeQuerschnittObjekt);
		}
		return anzeigequerschnitt;
	}

	/**
	 * Liefert einen SBA Anzeigequerschnitt zu seinem Systemobjekt
	 * 
	 * @param sbaAnzeigeObjekt
	 *            Systemobjekt des SBA Anzeigequerschnitts
	 * @return SBA Anzeigequerschnitt
	 */
	public SbaAnzeigeQuerschnitt getSbaAnzeigeQuerschnitt(SystemObject sbaAnzeigeObjekt) {
		SbaAnzeigeQuerschnitt sbaAnzeigequerschnitt = null;
		synchronized (m_sbaAnzeigeQuerschnitt) {
			if (!m_sbaAnzeigeQuerschnitt.containsKey(sbaAnzeigeObjekt)) {
				sbaAnzeigequerschnitt = new SbaAnzeigeQuerschnitt(m_connection, sbaAnzeigeObjekt);
				m_sbaAnzeigeQuerschnitt.put(sbaAnzeigeObjekt, sbaAnzeigequerschnitt);
			}
			sbaAnzeigequerschnitt = m_sbaAnzeigeQuerschnitt.get(sbaAnzeigeObjekt);
		}
		return sbaAnzeigequerschnitt;
	}

	/**
	 * Liefert einen bereits bekannten SBA Anzeigequerschnitt zur Pid seines
	 * Systemobjekts
	 * 
	 * @param pid
	 *            Pid des Systemobjekts des SBA Anzeigequerschnitts
	 * @return SBA Anzeigequerschnitt oder null, wenn keiner bekannt ist
	 */
	public SbaAnzeigeQuerschnitt getSbaAnzeigeQuerschnitt(String pid) {
		// Linear search over the cached SBA querschnitte only. Configured objects that were never
		// requested are not found, and null is returned.
		SbaAnzeigeQuerschnitt sbaAnzeigequerschnitt = null;

		synchronized (m_sbaAnzeigeQuerschnitt) {
			for (Entry<SystemObject, SbaAnzeigeQuerschnitt> eintrag : m_sbaAnzeigeQuerschnitt.entrySet()) {
				SystemObject key = eintrag.getKey();
				if (key.getPid().equals(pid)) {
					return eintrag.getValue();
				}
			}
		}
		return sbaAnzeigequerschnitt;
	}

	/**
	 * Bestimmt die Objekte im Modell, die einen bestimmten Typ besitzen
	 * 
	 * @param typPid
	 *            Pid des Basistyps
	 * @return Liste der Objekte
	 */
	public List<SystemObject> bestimmeObjekte(String typPid) {
		List<SystemObject> list = new ArrayList<SystemObject>();

		Collection<SystemObject> col = null;

		// An unknown type pid yields an empty list. The list is always a new one that the caller
		// may change.
		SystemObjectType typ = m_connection.getDataModel().getType(typPid);
		if (typ == null) {
			return list;
		}

		SystemObjectType typSystem = null;
		if (typ.isConfigurating()) {
			typSystem = (ConfigurationObjectType) typ;
		} else {
			typSystem = (DynamicObjectType) typ;
		}

		col = typSystem.getElements();
		for (SystemObject sysObj : col) {
			list.add(sysObj);
		}

		return list;
	}

	/**
	 * Liefert einen formatierten String mit dem Inhalt der Konfiguration
	 * 
	 * @return Formatierter String mit dem Inhalt der Konfiguration
	 */
	@Override
	public String toString() {

		String ausgabe = "";
		ausgabe += "Konfiguration:\n";

		ausgabe += "TeilmodellAnzeigenGlobal (kb.tmAnzeigenGlobal)\n";
		ausgabe += "Anzeigen:\n";
		for (Entry<SystemObject, GlobalAnzeige> eintrag : m_globalAnzeige.entrySet()) {
			SystemObject key = eintrag.getKey();
			ausgabe += "-" + key.getName() + "\n";
		}

		ausgabe += "Anzeigequerschnitte:\n";
		for (Entry<SystemObject, GlobalAnzeigeQuerschnitt> eintrag : m_globalAnzeigeQuerschnitt.entrySet()) {
			SystemObject key = eintrag.getKey();
			ausgabe += "-" + key.getName() + "\n";
		}

		ausgabe += "Teilmodell SSW SBA Global (kb.tmSSwSbaGlobal)\n";
		ausgabe += "Anzeigen:\n";
		// The SBA sections list only entries whose SBA object carries a system object.
		for (Entry<SystemObject, GlobalAnzeige> eintrag : m_globalAnzeige.entrySet()) {
			GlobalAnzeige value = eintrag.getValue();
			if (value.getSbaAnzeige() != null && value.getSbaAnzeige().getSystemObjekt() != null) {
				ausgabe += "-" + value.getSbaAnzeige().getSystemObjekt().getName();
				if (value.getAnzeigeTyp() == null) {
					ausgabe += " Anzeigetyp: null";
				} else {
					ausgabe += " Anzeigetyp: " + value.getAnzeigeTyp().getSystemObjekt().getName();
				}
				ausgabe += "\n";
			}
		}

		ausgabe += "Anzeigequerschnitte:\n";
		for (Entry<SystemObject, GlobalAnzeigeQuerschnitt> eintrag : m_globalAnzeigeQuerschnitt.entrySet()) {
			GlobalAnzeigeQuerschnitt value = eintrag.getValue();
			if (value.getSbaAnzeigeQuerschnitt() != null && value.getSbaAnzeigeQuerschnitt().getSystemObjekt() != null) {
				ausgabe += "-" + value.getSbaAnzeigeQuerschnitt().getSystemObjekt().getName() + "\n";
			}
		}

		return ausgabe;
	}

	/*
	 * welcher Anzeige ist welchem Querschnitt zugeordnet
	 */
	public SystemObject getAnzeigeQuerschnittVonAnzeige(SystemObject anzeige) {
		// Asking for an unknown anzeige creates and caches a GlobalAnzeige for it as a side
		// effect.
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			GlobalAnzeigeQuerschnitt anzeigeQuerschnitt = globaleAnzeige.getAnzeigeQuerschnitt();
			if (anzeigeQuerschnitt != null) {
				return anzeigeQuerschnitt.getSystemObjekt();
			}
		}

		return null;
	}

	/*
	 * welcher Anzeige ist welcher WZG-Typ zugeodnet
	 */
	public SystemObject getWZGTypVonAnzeige(SystemObject anzeige) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			return globaleAnzeige.getWZGTyp();
		}

		return null;
	}

	/*
	 * Fuer Test: ordne Querschnitt alle Anzeigen zu
	 */
	public void setZuordnungFuerTest(SystemObject querschnitt, ArrayList<SystemObject> anzeigen) {

		List<GlobalAnzeige> bildAnzeige = new ArrayList<GlobalAnzeige>();
		for (SystemObject sysObj : anzeigen) {
			bildAnzeige.add(getGlobalAnzeige(sysObj));
		}
		getGlobalAnzeigeQuerschnitt(querschnitt).setAnzeigen(bildAnzeige);
	}

	/*
	 * Fuer Test: Setzt Anzeigequerschnitt
	 */
	public void setAnzeigeQuerschnittFuerTest(SystemObject anzeige, SystemObject querschnitt) {

		GlobalAnzeigeQuerschnitt globaleAnzeigeQuerschnitt = getGlobalAnzeigeQuerschnitt(querschnitt);
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		List<GlobalAnzeige> liste = globaleAnzeigeQuerschnitt.getAnzeigen();
		// Duplicates are skipped. The flag is set because no setParaAnzeigen run precedes this
		// test setup.
		if (!liste.contains(globaleAnzeige)) {
			liste.add(globaleAnzeige);
		}

		m_initialisiert = true;
	}

	/*
	 * Setzt WZG Typ fuer uebergebene Anzeige
	 */
	public void setWZGTypVonAnzeige(SystemObject anzeige, SystemObject WZGTyp) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			SbaAnzeige sbaAnzeige = globaleAnzeige.getSbaAnzeige();
			if (sbaAnzeige == null) {
				// An SbaAnzeige without a system object is created so a WZG typ can be set without
				// configuration data.
				sbaAnzeige = new SbaAnzeige(m_connection, null);
				globaleAnzeige.setSbaAnzeige(sbaAnzeige);
			}
			sbaAnzeige.setWzgTyp(WZGTyp);
		}
	}

	/*
	 * Setzt Anzeigetyp fuer Anzeige
	 */
	public void setAnzeigeTypVonAnzeige(SystemObject anzeige, SystemObject anzeigetyp) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			globaleAnzeige.setAnzeigeTyp(getGlobalAnzeigeTyp(anzeigetyp));
		}
	}

	/*
	 * Setzt Fahrstreifenlagen fuer Anzeige
	 */
	public void setFahrstreifenLagen(SystemObject anzeige, List<FahrstreifenLage> lagen) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			SbaAnzeige sbaAnzeige = globaleAnzeige.getSbaAnzeige();
			// Unlike setWZGTypVonAnzeige, nothing is created here; without an SbaAnzeige the lagen
			// are ignored.
			if (sbaAnzeige != null) {
				sbaAnzeige.setFahrstreifenLagen(lagen);
			}
		}
	}

	/*
	 * Setzt Fahrstreifenzuordnung fuer Anzeige
	 */
	public void setFahrstreifen(SystemObject anzeige, List<SystemObject> fahrstreifen) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			SbaAnzeige sbaAnzeige = globaleAnzeige.getSbaAnzeige();
			if (sbaAnzeige != null) {
				sbaAnzeige.setFahrstreifen(fahrstreifen);
			}
		}
	}

	/*
	 * Setzt Stoerungszustand fuer Anzeige
	 */
	public void setStoerung(SystemObject anzeige, boolean gestoert) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			AnzeigeEigenschaftIst anzeigeIst = globaleAnzeige.getAktuellerZustand();
			if (anzeigeIst == null) {
				// A state object without a system object is created on demand, so the status can
				// be set before any data has arrived.
				anzeigeIst = new AnzeigeEigenschaftIst(m_connection, null);
				globaleAnzeige.setAktuellerZustand(anzeigeIst);
			}
			if (gestoert) {
				anzeigeIst.setStatus(AnzeigeEigenschaftIst.Status.GESTOERT);
			} else {
				anzeigeIst.setStatus(AnzeigeEigenschaftIst.Status.OK);
			}
		}
	}

	/**
	 * Setzt ausgefallene Inhalte
	 * 
	 * @param anzeige
	 *            Anzeige
	 * @param gestoerteInhalte
	 *            Ausgefallene Inhalte
	 */
	public void setWVZInhaltAusgefallen(SystemObject anzeige, List<WVZInhalt> gestoerteInhalte) {
		GlobalAnzeige globaleAnzeige = getGlobalAnzeige(anzeige);
		if (globaleAnzeige != null) {
			AnzeigeEigenschaftIst anzeigeIst = globaleAnzeige.getAktuellerZustand();
			// Same on-demand creation as in setStoerung, so the failed contents are kept even
			// before any data arrived.
			if (anzeigeIst == null) {
				anzeigeIst = new AnzeigeEigenschaftIst(m_connection, null);
				globaleAnzeige.setAktuellerZustand(anzeigeIst);
			}
			anzeigeIst.setGestoerteInhalte(gestoerteInhalte);
		}
	}

	/**
	 * Stellt neue Parametervorgabe zusammen und startet Anmeldung/Abmeldungen
	 * in anderen TMs
	 * 
	 * @param para
	 *            Neue Parametervorgabe
	 */
	public void setParaAnzeigen(ParaAnzeigen para) {

		// The four steps must run in this order: SBA anzeigen attach only to global anzeigen
		// already in m_globalAnzeige, and SBA querschnitte attach only to querschnitte kept by the
		// step before them. Callers see isInitialisiert() false until all four have finished.
		m_initialisiert = false;

		// Erst kb.tmAnzeigenGlobal
		bestimmeBenoetigteAnzeigen(para);

		// Dann kb.tmSSwSbaGlobal
		bestimmeBenoetigteSbaAnzeigen();

		// nochmal kb.tmAnzeigenGlobal
		bestimmeBenoetigteAnzeigeQuerschnitte();

		// und nochmal kb.tmSSwSbaGlobal
		bestimmeBenoetigteSbaAnzeigeQuerschnitte();

		m_initialisiert = true;
	}

	/**
	 * Bestimmt die Anzeigen, die fuer diesen SK noetig sind
	 * 
	 * @param para
	 *            Parametervorgabe mit den zu ermittelnden und zu versendenden
	 *            Anzeigen
	 */
	public void bestimmeBenoetigteAnzeigen(ParaAnzeigen para) {
		// Union of the anzeigen to determine and to send, each kept once, in order of first
		// appearance. Example: ermitteln [A,B], versenden [B,C] gives [A,B,C]. With a previous
		// list [A,D], B and C are added and D is removed.
		List<SystemObject> zuBearbeitendeAnzeigen = new ArrayList<SystemObject>();

		List<SystemObject> alleAnzeigen = para.getZuErmittelndeAnzeigen();
		List<SystemObject> zuVersendendeAnzeigen = para.getZuVersendendeAnzeigen();

		for (SystemObject objekt : alleAnzeigen) {
			if (!zuBearbeitendeAnzeigen.contains(objekt)) {
				zuBearbeitendeAnzeigen.add(objekt);
			}
		}

		for (SystemObject objekt : zuVersendendeAnzeigen) {
			if (!zuBearbeitendeAnzeigen.contains(objekt)) {
				zuBearbeitendeAnzeigen.add(objekt);
			}
		}

		List<SystemObject> zuAddierendeAnzeigen = new ArrayList<SystemObject>();
		List<SystemObject> zuRemovendeAnzeigen = new ArrayList<SystemObject>();

		// Berechne zuAddierendeAnzeigen
		for (SystemObject anzeige : zuBearbeitendeAnzeigen) {
			if (!m_zuBearbeitendeAnzeigen.contains(anzeige)) {
				zuAddierendeAnzeigen.add(anzeige);
			}
		}

		// Berechne zuRemovendeAnzeigen
		for (SystemObject anzeige : m_zuBearbeitendeAnzeigen) {
			if (!zuBearbeitendeAnzeigen.contains(anzeige)) {
				zuRemovendeAnzeigen.add(anzeige);
			}
		}

		// Unterscheide zwischen neuer und alter Parametrierung:
		// setze neue globale Anzeigen
		// Entferne Anmeldungen noetig bei neuer Analyse bisher schon
		// beruecksichtigter Anzeigen
		for (SystemObject anzeigeObjekt : zuRemovendeAnzeigen) {
			// Only anzeigen still held in the map are touched. The subscription is cancelled
			// before the object is disposed and dropped from the map.
			synchronized (m_globalAnzeige) {
				if (m_globalAnzeige.containsKey(anzeigeObjekt)) {
					m_kommunikation.entferneGlobaleAnzeige(anzeigeObjekt);
					m_globalAnzeige.get(anzeigeObjekt).dispose();
					m_globalAnzeige.remove(anzeigeObjekt);
				}
			}
		}

		// getGlobalAnzeige legt die Anzeige an, falls sie noch nicht bekannt
		// ist
		for (SystemObject anzeigeObjekt : zuAddierendeAnzeigen) {
			// The entry is created before subscribing, because auswerteAttributgruppen drops
			// results for objects that are not in m_globalAnzeige.
			getGlobalAnzeige(anzeigeObjekt);
			m_kommunikation.fuegeGlobalAnzeigeHinzu(anzeigeObjekt);
		}

		// The field is replaced only now, because both difference lists above are computed against
		// the previous list. Assigning it earlier would make both lists empty.
		m_zuBearbeitendeAnzeigen = zuBearbeitendeAnzeigen;
	}

	private void bestimmeBenoetigteSbaAnzeigen() {
		List<SystemObject> sbaAnzeigen = bestimmeObjekte("typ.sswSbaAnzeige");

		for (SystemObject sbaAnzeigeObjekt : sbaAnzeigen) {
			// A new SbaAnzeige is built for every configured object. It is kept only if its
			// anzeige is one of the current global anzeigen; otherwise it is disposed at once.
			SbaAnzeige sbaAnzeige = new SbaAnzeige(m_connection, sbaAnzeigeObjekt);
			SystemObject anzeigeObjekt = sbaAnzeige.getAnzeige();
			if (anzeigeObjekt != null) {
				if (m_globalAnzeige.containsKey(anzeigeObjekt)) {
					GlobalAnzeige globaleAnzeige = m_globalAnzeige.get(anzeigeObjekt);
					globaleAnzeige.setSbaAnzeige(sbaAnzeige);
				} else {
					// Anzeige verwirft die sba Anzeige komplett, daher veraltete Objekte loeschen
					sbaAnzeige.dispose();
				}
			} else {
				// Anzeige verwirft die sba Anzeige komplett, daher veraltete Objekte loeschen
				sbaAnzeige.dispose();
			}
		}
	}

	/**
	 * Bestimmt alle Anzeigequerschnitte, denen mindestens eine Anzeige
	 * zugeordnet ist
	 */
	private void bestimmeBenoetigteAnzeigeQuerschnitte() {
		// Evtl. bereits vorhandene Objekte loeschen

		m_globalAnzeigeQuerschnitt.clear();
		// The map is rebuilt from scratch on every parameter change. Only querschnitte with at
		// least one assigned anzeige are kept, and the rest are disposed.
		List<SystemObject> anzeigeQuerschnitte = bestimmeObjekte("typ.anzeigeQuerschnitt");
		for (SystemObject anzeigeQuerschnittObjekt : anzeigeQuerschnitte) {
			GlobalAnzeigeQuerschnitt anzeigeQuerschnitt = new GlobalAnzeigeQuerschnitt(m_connection, anzeigeQuerschnittObjekt);
			if (anzeigeQuerschnitt.getAnzeigen().size() > 0) {
				// Datensatz nur berücksichtigen, wenn mindestens eine Anzeige parametriert wurde
				m_globalAnzeigeQuerschnitt.put(anzeigeQuerschnittObjekt, anzeigeQuerschnitt);
			} else {
				// Datensatz nur berücksichtigen, wenn mindestens eine Anzeige parametriert wurde
				anzeigeQuerschnitt.dispose();
			}
		}
	}

	private void bestimmeBenoetigteSbaAnzeigeQuerschnitte() {
		List<SystemObject> anzeigeQuerschnitte = bestimmeObjekte("typ.sswSbaAnzeigeQuerschnitt");
		for (SystemObject sbaAnzeigeQuerschnittObjekt : anzeigeQuerschnitte) {
			SbaAnzeigeQuerschnitt sbaAnzeigeQuerschnitt = new SbaAnzeigeQuerschnitt(m_connection, sbaAnzeigeQuerschnittObjekt);
			// Same rule as for SBA anzeigen: the SBA querschnitt is attached only to a querschnitt
			// kept in the step before, otherwise disposed.
			SystemObject anzeigeQuerschnittObjekt = sbaAnzeigeQuerschnitt.getAnzeigeQuerschnitt();
			if (anzeigeQuerschnittObjekt != null) {
				if (m_globalAnzeigeQuerschnitt.containsKey(anzeigeQuerschnittObjekt)) {
					GlobalAnzeigeQuerschnitt anzeigeQuerschnitt = m_globalAnzeigeQuerschnitt.get(anzeigeQuerschnittObjekt);
					anzeigeQuerschnitt.setSbaAnzeigeQuerschnitt(sbaAnzeigeQuerschnitt);
				} else {
					// Anzeigequerschnitt verwirft die sbaanzeigequerschnitt komplett, daher veraltete Objekte loeschen
					sbaAnzeigeQuerschnitt.dispose();
				}
			} else {
				// Anzeigequerschnitt verwirft die sbaanzeigequerschnitt komplett, daher veraltete Objekte loeschen
				sbaAnzeigeQuerschnitt.dispose();
			}
		}
	}

	/**
	 * Kommunikation mit kb.tmAnzeigenGlobal
	 */
	private class Kommunikation extends DaVKommunikation {

		/**
		 * Konstruktor
		 * 
		 * @param connection
		 *            Verbindung
		 */
		public Kommunikation(ClientDavConnection connection) {
			super(connection);

			// The receiving thread starts inside the constructor. As an inner class, it reads
			// m_globalAnzeige of the enclosing Konfiguration.
			Thread kommunikation = new Thread(this);
			kommunikation.setName(getClass().getName());
			kommunikation.start();
		}

		/**
		 * Fuegt eine globale Anzeige hinzu
		 * 
		 * @param anzeigeObjekt
		 *            Anzeige
		 */
		public void fuegeGlobalAnzeigeHinzu(SystemObject anzeigeObjekt) {

			// When setConnection has cleared the connection, no subscription is made.
			if (m_connection != null) {
				leseDatenDirektUndBeiUpdate(anzeigeObjekt.getPid(), "atg.anzeigeEigenschaftIst", "asp.aqZustand",
						ReceiverRole.receiver());
			}
		}

		/**
		 * Entferne eine globale Anzeige
		 * 
		 * @param anzeigeObjekt
		 *            Anzeige
		 */
		public void entferneGlobaleAnzeige(SystemObject anzeigeObjekt) {
			// Cancels the subscription made in fuegeGlobalAnzeigeHinzu; pid, attribute group and
			// aspect must match it.
			if (m_connection != null) {
				abmeldeLeseDaV(anzeigeObjekt.getPid(), "atg.anzeigeEigenschaftIst", "asp.aqZustand");
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 */
		@Override
		public void auswerteAttributgruppen(ResultData[] resultate) {
			for (ResultData resultat : resultate) {
				// Only atg.anzeigeEigenschaftIst is evaluated. Results for anzeigen without a
				// current state object are dropped.
				if (resultat.getDataDescription().getAttributeGroup().getPid().equals("atg.anzeigeEigenschaftIst")) {
					SystemObject anzeigeObjekt = resultat.getObject();
					synchronized (m_globalAnzeige) {
						if (m_globalAnzeige.containsKey(anzeigeObjekt)) {
							GlobalAnzeige anzeige = m_globalAnzeige.get(anzeigeObjekt);
							AnzeigeEigenschaftIst anzeigeIst = anzeige.getAktuellerZustand();

							if (anzeigeIst != null) {
								anzeigeIst.auswerteAttributgruppe(resultat);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @return the connection
	 */
	public ClientDavConnection getConnection() {
		return m_connection;
	}

	/**
	 * @param connection
	 *            the connection to set
	 */
	public void setConnection(ClientDavConnection connection) {
		this.m_connection = connection;
	}

	/**
	 * @return the initialisiert
	 */
	public boolean isInitialisiert() {
		return m_initialisiert;
	}

	/**
	 * @param initalisiert
	 *            the initalisiert to set
	 */
	public void setInitalisiert(boolean initalisiert) {
		this.m_initialisiert = initalisiert;
	}

	/**
	 * Bestimmt aus der Konfiguration den WVZInhalt fuer einen Bildinhalt
	 * 
	 * @param bildInhalt
	 *            Pid des Bildinhalts
	 * @return Pid des WVZInhalts
	 */
	public String getWvzInhaltZuBildInhalt(String bildInhalt) {

		String wvzInhalt = null;
		List<String> keys = new ArrayList<String>();

		for (Entry<String, String> eintrag : m_bildInhalte.entrySet()) {
			String key = eintrag.getKey();
			String inhalt = eintrag.getValue();
			if (inhalt.equals(bildInhalt)) {
				keys.add(key);
			}
		}

		/**
		 * Wenn es mehr als einen gibt, soll derjenige genommen werden, der von neuer Parametrierung versorgt wird
		 */
		if (keys.size() != 1) {
			for (String pid : keys) {
				if (m_paraAnzeigeTypMitWVZInhalt.isPidVersorgt(pid)) {
					wvzInhalt = pid;
					break;
				}
			}
		} else {
			wvzInhalt = keys.get(0);
		}

		if (wvzInhalt == null) {
			throw new IllegalArgumentException("Kein WVZInhalt für Bildinhalt " + bildInhalt + " definiert");
		}

		return wvzInhalt;
	}

	/**
	 * Bestimmt aus der Konfiguration den Bildinhalt zu einem WVZInhalt
	 * 
	 * @param wvzInhalt
	 *            Pid des WVZInhalt
	 * @return Pid des Bildinhalts
	 */
	public String getBildInhaltZuWvzInhalt(String wvzInhalt) {

		String bildInhalt = null;

		// An unknown pid throws IllegalArgumentException instead of returning null.
		if (m_bildInhalte.containsKey(wvzInhalt)) {
			bildInhalt = m_bildInhalte.get(wvzInhalt);
		}

		if (bildInhalt == null) {
			throw new IllegalArgumentException("Kein Bildinhalt für WVZInhalt " + wvzInhalt + " definiert");
		}

		return bildInhalt;
	}

	/**
	 * Bestimmt die Bildinhalte zu den alle WVZInhalten aus der Konfiguration
	 */
	public void bestimmeBildInhalte() {
		List<SystemObject> wvzInhalte = bestimmeObjekte("typ.wvzInhalt");
		for (SystemObject wvzInhalt : wvzInhalte) {
			String bildInhalt = bestimmeBildInhalt(wvzInhalt);
			m_bildInhalte.put(wvzInhalt.getPid(), bildInhalt);
		}
	}

	/**
	 * Liest aus der Konfiguration den Bildinhalt zu einem WVZ Inhalt
	 * 
	 * @param wvzInhalt
	 *            Systemobjekt des WVZInhalts
	 * @return Bildinhalt
	 */
	private String bestimmeBildInhalt(SystemObject wvzInhalt) {
		// Returns an empty string when there is no connection, attribute group or configuration
		// data. bestimmeBildInhalte still stores such results under the wvzInhalt pid.
		String bildInhalt = "";

		if (m_connection == null) {
			return bildInhalt;
		}

		AttributeGroup atg = m_connection.getDataModel().getAttributeGroup("atg.wvzInhalt");
		if (atg != null) {
			Data konfigurationsParameter = wvzInhalt.getConfigurationData(atg);
			if (konfigurationsParameter != null) {
				bildInhalt = konfigurationsParameter.getTextValue("Bildinhalt").getValueText();
			}
		}

		return bildInhalt;
	}

	public void setParaAnzeigeTypMitWVZInhalt(ParaAnzeigeTypMitWVZInhalt paraAnzeigeTypMitWVZInhalt) {
		this.m_paraAnzeigeTypMitWVZInhalt = paraAnzeigeTypMitWVZInhalt;
	}

	/**
	 * Returns a copy of the keys, so changes by the caller do not affect the map.
	 */
	public List<SystemObject> getAnzeigeQuerschnitte() {
		List<SystemObject> querschnittsObjekte = new ArrayList<SystemObject>();

		for (SystemObject querschnitt : m_globalAnzeigeQuerschnitt.keySet()) {
			querschnittsObjekte.add(querschnitt);
		}

		return querschnittsObjekte;
	}
}
