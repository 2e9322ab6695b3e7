/*
 * Moves display contents that lost to a higher-priority content onto neighbouring displays. Each
 * run resets its state and scans every display's requested contents. It records a Merker for each
 * non-winning content that matches a shift rule. For each Merker it then requests the content on
 * the direct neighbours, up to the rule's level, and removes the original request from the source
 * display and from its dependent displays. Dependent displays' contents travel along, with their
 * display object adjusted to the distance. The display list is shared with the caller and is both
 * read and extended during a run.
 */
package de.aldenor.ste.steuerungskern.regelklassen.verschiebungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.entfernungsangaben.entfernungsangaben.EntfernungsAngaben;
import de.aldenor.ste.entfernungsangaben.entfernungsangaben.TreppenFunktion;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.konfig.GlobalAnzeige;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Rule class driven by the interface setters. fuehreRegelnDurch relies on the display list and the
 * predecessor/successor parameters having been set beforehand, because both are used without a
 * null check.
 */
public class Verschieben implements IRegelklassen {

	/**
	 * Shift rules per display. It is either injected through setParameterVerschieben or created
	 * lazily in initialisiere once connection and plant are known. While it is null, no content is
	 * shifted.
	 */
	private ParaVerschieben m_paraVerschieben;

	private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;

	private List<Anzeigen> m_anzeigen;

	private String m_anlage;

	/**
	 * Created on the first run and kept afterwards. Only used to turn a distance into a display
	 * object for dependent displays.
	 */
	private EntfernungsAngaben m_entfernungsAngaben;

	private ClientDavInterface m_connection;

	/**
	 * Reset at the start of each run and set for every processed Merker, even when verschiebe
	 * returned early without requesting anything.
	 */
	private boolean m_aenderung;

	//Pro betrachtete Anzeige die Merker der Inhalte, die verschoben werden
	private HashMap<Anzeigen, Vector<Merker>> m_zuVerschiebendeInhalte = new HashMap<Anzeigen, Vector<Merker>>();

	/**
	 * Optional. When null, no dependent displays are found and only the source display's own
	 * content is shifted.
	 */
	private ParaAbhaengigkeiten m_paraAbhaengigkeiten;

	/**
	 * The order matters: markers are collected completely before any request is added or deleted.
	 * New requests on neighbours therefore cannot trigger further shifts within the same run.
	 */
	@Override
	public void fuehreRegelnDurch() {
		this.initialisiere();

		this.bestimmeZuVerschiebendeInhalte();
		this.verschiebeInhalte();
	}

	/**
	 * The map is cleared so that markers from a previous run are not replayed. The parameter
	 * objects are created only once and reused across runs.
	 */
	private void initialisiere() {
		m_aenderung = false;
		if (m_paraVerschieben == null) {
			if (this.m_connection != null && this.m_anlage != null) {
				m_paraVerschieben = new ParaVerschieben((ClientDavConnection) m_connection, this.m_anlage);
			}
		}
		if (m_entfernungsAngaben == null) {
			m_entfernungsAngaben = new EntfernungsAngaben((ClientDavConnection) m_connection, this.m_anlage);
		}
		//Alle Werte loeschen
		m_zuVerschiebendeInhalte.clear();
	}

	/**
	 * Example: display A shows content X, while content Y was also requested on A and is to be
	 * considered. If a rule's content matches Y and the request's aspect is not among the rule's
	 * excluded switching reasons, a Merker (A, rule) is stored. Several matching rules give
	 * several markers for the same data set.
	 */
	private void bestimmeZuVerschiebendeInhalte() {
		for (Anzeigen anzeigen : this.m_anzeigen) {
			SystemObject anzeige = anzeigen.getAnzeige();
			WVZInhalt inhaltMitHoechsterPrioritaet = anzeigen.getInhaltMitHoechsterPrioritaet();
			// Without a winning content there is nothing to compare against, so the display is
			// skipped.
			if (inhaltMitHoechsterPrioritaet == null) {
				continue;
			}
			if (this.m_paraVerschieben == null) {
				continue;
			}
			ParaVerschieben.ListeMitRegeln parameter = this.m_paraVerschieben.getParameter(anzeige);
			for (Massnahmenanforderung massnahmenanforderung : anzeigen.getAngeforderteInhalte()) {
				int aktuelleEbene = massnahmenanforderung.getAktuelleEbene();
				List<AnzeigenDatensatz> datensaetze = massnahmenanforderung.getDatensaetze(anzeige);
				if (datensaetze == null) {
					continue;
				}
				for (AnzeigenDatensatz datensatz : datensaetze) {
					if (!datensatz.isZuBeruecksichtigen()) {
						continue;
					}
					WVZInhalt wvzInhalt = datensatz.getWvzInhalt();
					// Contents equal to the winner are already shown and are never shifted.
					if (wvzInhalt.isInhaltlichGleich(inhaltMitHoechsterPrioritaet)) {
						continue;
					}
					//Wenn der Inhalt nicht gleich dem der höchsten Priorität ist, die Regeln durchgehen
					for (ParaVerschieben.RegelVerschieben verschieben : parameter.getParameter()) {
						if (!wvzInhalt.isVergleichErfuellt(verschieben.getAnzeigenInhalt())) {
							continue;
						}
						Aspect aspekt = massnahmenanforderung.getAspekt();
						if (verschieben.getSchaltgruende().contains(aspekt)) {
							//Für diesen Schaltgrund wird nicht verschoben
							continue;
						}
						//Merken aller Informationen
						Merker merker = this.merkeVerschiebung(anzeigen, verschieben);
						// The request's current level is carried over, so a content that was
						// itself shifted earlier continues counting from its level.
						merker.setAktuelleEbene(aktuelleEbene);
						//Angeforderte Inhalte der abhängigen Anzeigen bestimmen
						HashMap<SystemObject, WVZInhalt> map = this.bestimmeAngeforderteInhalteAbhaengigerAnzeigen(anzeigen, massnahmenanforderung);
						// Dependent contents are attached only when the rule allows it. Otherwise
						// the Merker keeps a null map, which verschiebe and verschiebeInhalte both
						// treat as no dependents.
						if (map.size() > 0 && verschieben.isAbhaengigeAnzeigenVerschieben()) {
							merker.setInhaltAbhaengigeAnzeige(map);
						}
					}
				}
			}
		}
	}

	/**
	 * Collects, for each dependent display, the content requested by the same measure. If several
	 * considered data sets exist for one dependent display, the one put last overwrites the
	 * earlier ones. The result is never null but may be empty.
	 */
	private HashMap<SystemObject, WVZInhalt> bestimmeAngeforderteInhalteAbhaengigerAnzeigen(Anzeigen anzeigen, Massnahmenanforderung massnahmenanforderung) {
		HashMap<SystemObject, WVZInhalt> map = new HashMap<SystemObject, WVZInhalt>();
		Vector<SystemObject> vector = new Vector<SystemObject>();
		if (this.m_paraAbhaengigkeiten != null) {
			vector = this.m_paraAbhaengigkeiten.getAbhaenigeAnzeigen(anzeigen.getAnzeige());
		}
		for (SystemObject object : vector) {
			List<AnzeigenDatensatz> datensaetze = massnahmenanforderung.getDatensaetze(object);
			if (datensaetze == null) {
				continue;
			}
			for (AnzeigenDatensatz datensatz : datensaetze) {
				if (!datensatz.isZuBeruecksichtigen()) {
					continue;
				}
				map.put(object, datensatz.getWvzInhalt());
			}
		}
		return map;
	}

	/**
	 * Appends a new Merker to the display's vector, creating the vector on first use. Duplicates
	 * are not merged, so an equal rule matched twice yields two markers.
	 */
	private Merker merkeVerschiebung(Anzeigen anzeigen, ParaVerschieben.RegelVerschieben verschieben) {
		Merker merker = null;
		if (!this.m_zuVerschiebendeInhalte.containsKey(anzeigen)) {
			this.m_zuVerschiebendeInhalte.put(anzeigen, new Vector<Merker>());
		}
		Vector<Merker> vector = this.m_zuVerschiebendeInhalte.get(anzeigen);
		merker = this.new Merker();
		vector.add(merker);
		merker.setRegel(verschieben);
		merker.setAktuelleAnzeige(anzeigen.getAnzeige());
		return merker;
	}

	/**
	 * Iterates the marker map, not m_anzeigen. Displays appended to m_anzeigen by anfordereInhalt
	 * during verschiebe therefore do not disturb this loop. The iteration order across displays
	 * follows the HashMap and is not defined.
	 */
	private void verschiebeInhalte() {
		for (Map.Entry<Anzeigen, Vector<Merker>> entry : this.m_zuVerschiebendeInhalte.entrySet()) {
			Anzeigen key = entry.getKey();
			for (Merker merker : entry.getValue()) {
				// The request is placed on the neighbours first, and only afterwards is it removed
				// from the source. The deletion happens even when verschiebe requested nothing
				// because the level limit was reached.
				this.verschiebe(merker);
				//Die Anforderung wird auf der Ausgangsanzeige gelöscht
				key.loescheAnforderung(merker.getRegel().getAnzeigenInhalt());
				HashMap<SystemObject, WVZInhalt> inhaltAbhaengigeAnzeige = merker.getInhaltAbhaengigeAnzeige();
				if (inhaltAbhaengigeAnzeige != null) {
					for (Map.Entry<SystemObject, WVZInhalt> eintrag : inhaltAbhaengigeAnzeige.entrySet()) {
						SystemObject schluessel = eintrag.getKey();
						WVZInhalt value = eintrag.getValue();
						// The dependent display's own request for the carried content is removed
						// as well, so it is only shown on the neighbour's side.
						Anzeigen anzeigenAbhaengig = Tools.bestimmeAnzeige(this.m_anzeigen, schluessel);
						anzeigenAbhaengig.loescheAnforderung(value);
					}
				}
				m_aenderung = true;
			}
		}
	}

	/**
	 * Für den übergebenen Merker wird der Inhalt auf den direkten Nachbaranzeigen angefordert
	 * @param merker Informationen über den Verschiebevorgang
	 */
	private void verschiebe(Merker merker) {
		SystemObject aktuelleAnzeige = merker.getAktuelleAnzeige();
		ParaVerschieben.RegelVerschieben regel = merker.getRegel();
		int aktuelleEbene = merker.getAktuelleEbene();
		// The level is raised by one per step. Example: with a rule level of 1, a Merker at level
		// 0 becomes 1 and is shifted, while one already at level 1 becomes 2 and stops here.
		aktuelleEbene++;
		if (aktuelleEbene > regel.getEbene()) {
			//Aus diesem Zweig muss nicht weiter verschoben werden,
			//da die maximale Ebene erreicht ist
			return;
		}
		WVZInhalt anzeigenInhalt = regel.getAnzeigenInhalt();
		Konfiguration instanz = Konfiguration.getInstanz();
		// Only direct neighbours one step away in the rule's direction and of the rule's display
		// type are returned, so each call moves content by exactly one position.
		for (SystemObject nachbar : this.m_paraVorgaengerNachfolger
          .getVorgaengerNachfolgerInLaengsRichtung(aktuelleAnzeige,
            regel.getRichtung(), 1, regel.getAnzeigeTyp(),
            VorgaengerNachfolgerArt.DIREKT)) {
			GlobalAnzeige globalAnzeige = instanz.getGlobalAnzeige(nachbar);
			SystemObject wzgTypVonAnzeige = Konfiguration.getInstanz().getWZGTypVonAnzeige(nachbar);
			//Der WVZInhalt muss auf diese Anzeige angefordert werden.
			//Dazu muss die Anzeige im Zeichensatz getestet werden.
			Anzeigen anzeigen = Tools.bestimmeAnzeige(m_anzeigen, nachbar);
			// This check runs before the type check, so any neighbour already showing the content
			// ends the whole loop, not just this neighbour. Because anfordereInhalt sets the
			// requested content as the winner, a second Merker for the same content and neighbour
			// also stops here.
			if (anzeigen != null
					&& anzeigenInhalt.isInhaltlichGleich(anzeigen.getInhaltMitHoechsterPrioritaet())) {
				//Abbruch, da der Nachbar den Inhalt bereits zeigt
				return;
			}
			if (!wzgTypVonAnzeige.equals(regel.getAnzeigeTyp())) {
				//Der Nachbar ist nicht vom Anzeigentyp
				continue;
			}
			// The content is requested only if the neighbour's character set can display it.
			// Priority -1 and the rule's own switching reason are used for the new request.
			if (globalAnzeige.isWVZInhaltImZeichenSatzVorhanden(anzeigenInhalt)) {
				Massnahmenanforderung massnahmenanforderung = anfordereInhalt(nachbar, regel.getAnzeigenInhalt(),
						-1, regel.getSchaltgrundRegel(), aktuelleEbene);
				Tools.setBezeichnungRegelklasse(m_anzeigen, nachbar,
						this.getBezeichnungRegelklasse());
				HashMap<SystemObject, WVZInhalt> inhaltAbhaengigeAnzeige = merker.getInhaltAbhaengigeAnzeige();
				if (inhaltAbhaengigeAnzeige != null) {
					//Wenn der Inhalt abhängiger Anzeigen verschoben werden soll,
					//wird er auf dem direkten Nachbarn (in Ebene) der abhängigen Anzeige angefordert
					for (Map.Entry<SystemObject, WVZInhalt> entry : inhaltAbhaengigeAnzeige.entrySet()) {
						SystemObject key = entry.getKey();
						WVZInhalt value = entry.getValue();
						// For each dependent display, its direct neighbour in the same level and
						// direction receives the dependent content, attached to the neighbour's
						// new request.
						for (SystemObject uebernaechsterNachbar : this.m_paraVorgaengerNachfolger.getVorgaengerNachfolgerInLaengsrichtungInEbene(key, merker.getRegel().getRichtung(), 1,VorgaengerNachfolgerArt.DIREKT)) {
							//Entfernungsberechnung
							long entfernung = this.bestimmeEntfernung(uebernaechsterNachbar, key, regel.getRichtung());
							// A copy is used so that replacing the display object does not alter
							// the content stored in the Merker, which other neighbours still
							// reuse.
							WVZInhalt inhaltMitEntfernung = value.getCopy();
							if (m_entfernungsAngaben != null) {
								SystemObject anzeigenInhaltAbhaengigeAnzeige = value.getAnzeigenInhalt();
								TreppenFunktion ersteTreppenFunktion = m_entfernungsAngaben
									.getErsteTreppenFunktion(anzeigenInhaltAbhaengigeAnzeige);
								// Without a staircase function for this content, the copy keeps
								// its original display object and the distance is ignored.
								if (ersteTreppenFunktion != null) {
									inhaltMitEntfernung.setAnzeigenInhalt(m_entfernungsAngaben.getDarstellungsObjekt(
										anzeigenInhaltAbhaengigeAnzeige, entfernung, ersteTreppenFunktion));
								}
							}
							massnahmenanforderung.addAnforderung(uebernaechsterNachbar, inhaltMitEntfernung); 
						}
					}
				}
			}
		}
	}

	/**
	 * Der Abstand in Metern zwischen den beiden Anzeigen wird berechnet
	 * @param uebernaechsterNachbar die Nachbaranzeige
	 * @param key die Basisanzeige
	 * @param richtung die Arbeitsrichtung
	 * @return long Abstand in Metern, 0 wenn kein Betriebskilometer bekannt ist
	 */
	private long bestimmeEntfernung(SystemObject uebernaechsterNachbar, SystemObject key, Richtung.ArbeitsRichtungVN richtung) {
	    // -1 marks a kilometre that is unknown. A real value of exactly -1 m is therefore also
	    // treated as unknown and yields 0.
	    long betriebskilometerInMeterNachbar = -1;
	    long betriebskilometerInMeterBasis = -1;
		GlobalAnzeige globalAnzeigeNachbar = Konfiguration.getInstanz()
			.getGlobalAnzeige(uebernaechsterNachbar);
		GlobalAnzeige globalAnzeigeBasis = Konfiguration.getInstanz().getGlobalAnzeige(key);
		if (globalAnzeigeNachbar != null) {
			betriebskilometerInMeterNachbar = globalAnzeigeNachbar.getBetriebsKilometerInMeter();
		}
		if (globalAnzeigeBasis != null) {
			betriebskilometerInMeterBasis = globalAnzeigeBasis.getBetriebsKilometerInMeter();
		}
		// Example for VORGAENGER: with the base at 1000 m and the neighbour at 800 m, the
		// direction matches and 1000 - 800 = 200 is returned. With the neighbour at 1200 m, the
		// direction does not match and -200 is negated to 200. Equal kilometres give 0 either way.
		if (betriebskilometerInMeterBasis != -1 && betriebskilometerInMeterNachbar != -1) {
			boolean richtungStimmtUeberein = false;
			if (richtung == Richtung.ArbeitsRichtungVN.NACHFOLGER) {
				richtungStimmtUeberein = betriebskilometerInMeterNachbar > betriebskilometerInMeterBasis;
			} else {
				richtungStimmtUeberein = betriebskilometerInMeterNachbar < betriebskilometerInMeterBasis;
			}
			long entfernung = betriebskilometerInMeterBasis - betriebskilometerInMeterNachbar;
			if (!richtungStimmtUeberein) {
				//Die Richtung ist invertiert
				entfernung *= -1;
			}
			return entfernung;
		}
		return 0;
	}
	
	@Override
	public void setConnection(ClientDavInterface connection) {
		this.m_connection = connection;
	}

	@Override
	public void setzeAnlage(String anlage) {
		this.m_anlage = anlage;
	}

	@Override
	public void setzeAnzeigen(List<Anzeigen> anzeigen) {
		this.m_anzeigen = anzeigen;
	}

	
	/**
	 * The rule class takes no call parameters, so the array is ignored.
	 */
	@Override
	public void setzeAufrufparameter(String[] parameter) {
		//Kein Aufrufparameter notwendig
	}

	@Override
	public boolean isAenderung() {
		return this.m_aenderung;
	}

	@Override
	public String getBetriebsmeldung() {
		// This rule class produces no operating message.
		return null;
	}

	/**
	 * If called before the first run, initialisiere keeps this instance and does not build one
	 * from the connection.
	 */
	public void setParameterVerschieben(ParaVerschieben parameterVerschieben) {
		this.m_paraVerschieben = parameterVerschieben;
	}

	@Override
	public void setParaPriorisierung(ParaPriorisierung parameterPriorisierung) {
		//Nicht notwendig
	}

	@Override
	public void setParaVorgaengerNachfolger(
			ParameterVorgaengerNachfolger parameterVorgaengerNachfolger) {
		this.m_paraVorgaengerNachfolger = parameterVorgaengerNachfolger;
	}

	@Override
	public void setErgebnisVorintervall(List<Anzeigen> liste) {
		//Wird nicht benötigt
	}

	@Override
	public String getBezeichnungRegelklasse() {
		return "Verschieben";
	}
	
	/**
	 * Merkt die Informationen über den Verschiebevorgang
	 */
	private class Merker {
		
		/**
		 * The display the content is shifted away from; its neighbours are looked up from here.
		 */
		private SystemObject m_aktuelleAnzeige;
		
		//Die Verschieberegel
		private ParaVerschieben.RegelVerschieben m_regel;
		
		/**
		 * Maps each dependent display to the content carried along. It stays null when the rule
		 * does not shift dependents or when none were found.
		 */
		private HashMap<SystemObject, WVZInhalt> m_inhaltAbhaengigeAnzeige; 
		
		//Die aktuelle Ebene
		private int m_aktuelleEbene = 0;
		
		public ParaVerschieben.RegelVerschieben getRegel() {
			return m_regel;
		}
		
		public int getAktuelleEbene() {
			return m_aktuelleEbene;
		}
		
		public void setAktuelleEbene(int ebene) {
			m_aktuelleEbene = ebene;
		}
		public void setRegel(ParaVerschieben.RegelVerschieben regel) {
			this.m_regel = regel;
		}
		
		public HashMap<SystemObject, WVZInhalt> getInhaltAbhaengigeAnzeige() {
			return m_inhaltAbhaengigeAnzeige;
		}
		
		public void setInhaltAbhaengigeAnzeige(HashMap<SystemObject, WVZInhalt> inhaltAbhaengigeAnzeige) {
			m_inhaltAbhaengigeAnzeige = inhaltAbhaengigeAnzeige;
		}
		public SystemObject getAktuelleAnzeige() {
			return m_aktuelleAnzeige;
		}
		
		public void setAktuelleAnzeige(SystemObject anzeige) {
			m_aktuelleAnzeige = anzeige;
		}
	}

	/**
	 * Finds the display entry by a linear search over m_anzeigen and appends a new request to it.
	 * It then makes the new content the display's winner, with its priority and trigger. A null
	 * object yields null, and callers do not check for it. Because the winner is overwritten
	 * unconditionally, a higher-priority content already on the neighbour is replaced as winner.
	 */
	public Massnahmenanforderung anfordereInhalt(SystemObject objekt,
		WVZInhalt inhalt, int prioritaet, Aspect schaltgrund, int ebene) {
		if (objekt == null) {
			return null;
		}
		Anzeigen anzeigen = null;
		for (Anzeigen vorhanden : m_anzeigen) {
			if (vorhanden.getAnzeige().equals(objekt)) {
				anzeigen = vorhanden;
				break;
			}
		}
		//Inhalt zur Liste hinzufügen
		if (anzeigen == null) {
			// A display without an entry gets a new one in the shared display list. Later lookups
			// through Tools.bestimmeAnzeige within the same run can therefore find it.
			anzeigen = new Anzeigen();
			anzeigen.setAnzeigeGlobal(objekt);
			// This placeholder trigger is replaced below, once the real request exists.
			anzeigen.setAusloeser(new Massnahmenanforderung());
			m_anzeigen.add(anzeigen);
		}
		Massnahmenanforderung anforderung = Tools.erzeugeMassnahmenAnforderung(objekt, inhalt, prioritaet,
				schaltgrund);
		anforderung.setAktuelleEbene(ebene);
		anzeigen.getAngeforderteInhalte().add(anforderung);
		// Setting the winner here lets later markers detect, via the check in verschiebe, that the
		// neighbour already shows this content.
		anzeigen.setInhaltMitHoechsterPrioritaet(inhalt);
		anzeigen.setPrioritaet(prioritaet);
		anzeigen.setAusloeser(anforderung);
		return anforderung;
	}

	/**
	 * @param paraAbhaengigkeiten the paraAbhaengigkeiten to set
	 */
	@Override
	public void setParaAbhaengigkeiten(
			ParaAbhaengigkeiten paraAbhaengigkeiten) {
		// Without this setter the rule runs, but dependent displays are never shifted.
		this.m_paraAbhaengigkeiten = paraAbhaengigkeiten;
	}
}
