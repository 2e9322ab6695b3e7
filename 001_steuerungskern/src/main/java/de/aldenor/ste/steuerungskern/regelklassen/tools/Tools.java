package de.aldenor.ste.steuerungskern.regelklassen.tools;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anforderung;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.EinzelMassnahmeAlternative;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.konfig.SpezialWVZInhalte;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.Steuerungskern;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Diese Klasse liefert diverse Methoden, die von Regelklassen
 * regelmäßig benötigt werden.
 *
 * Methoden zum Anfordern von Inhalten umfassen die Geschäftslogik nur bis zum
 * Erzeugen der "logischen" Anforderungsstruktur.
 */
public class Tools {
	/**
	 * Bestimmt den Namen des übergebenen Objektes
	 * @param objekt Objekt, dessen Name bestimmt wird
	 * @return Objektname. Wenn der Name nicht bekannt ist, wird "null" zurückgegeben.
	 */
	public static String getObjektName(SystemObject objekt) {
		// Never returns null. A missing object and an object without a name both give the text
		// "null", so callers can concatenate the result directly.
		String ergebnis = "null";

		if(objekt == null) {
			ergebnis = "null";
		}
		else {
			String name = objekt.getName();
			if(name == null) {
				name = "null";
			}
			ergebnis = name;
		}
		return ergebnis;
	}

	/**
	 * Bestimmt den Namen des übergebenen WVZ-Inhalts
	 * @param wvzInhalt WVZ-Inhalt, dessen Name bestimmt wird
	 * @return Name des übergebenen WVZ-Inhalts. Wenn der WVZ-Inhalt oder sein
	 * Anzeigeninhalt fehlt, wird "null" zurückgegeben; hat der Anzeigeninhalt
	 * keinen Namen, wird null zurückgegeben.
	 */
	public static String getWVZInhalt(WVZInhalt wvzInhalt) {
		// Unlike getObjektName, this returns real null when the display content has no name. A
		// missing content or display content gives the text "null".
		String ergebnis = "null";

		if(wvzInhalt == null) {
			ergebnis = "null";
		}
		else {
			if(wvzInhalt.getAnzeigenInhalt() == null) {
				ergebnis = "null";
			}
			else {
				if(wvzInhalt.getAnzeigenInhalt().getName() == null) {
					ergebnis = null;
				}
				else {
					ergebnis = wvzInhalt.getAnzeigenInhalt().getName();
				}
			}
		}

		return ergebnis;
	}

	/**
	 * Ermittelt den aktuell für eine Anzeige angeforderten Inhalt.
	 * @param anzeigen Menge der Anzeigen mit aktuell angeforderten WVZ-Inhalten
	 * @param anzeige  Anzeige, deren aktueller WVZ-Inhalt ermittelt werden soll
	 * @return Der angeforderte WVZ-Inhalt mit der derzeit höchsten
	 * Priorität an der Anzeige
	 */
	public static WVZInhalt bestimmeAngefordertenInhalt(
			List<Anzeigen> anzeigen,
			SystemObject anzeige) {
		WVZInhalt zurueckzuliefernderWVZInhalt = null;

		// The first matching entry wins, and the result is null when the display is not in the
		// list. equals is called on each entry's display, so that display must not be null.
		for(Anzeigen _anzeigen : anzeigen) {
			if(_anzeigen.getAnzeige().equals(anzeige)) {
				zurueckzuliefernderWVZInhalt = _anzeigen.getInhaltMitHoechsterPrioritaet();
				break;
			}
		}

		return zurueckzuliefernderWVZInhalt;
	}

	/**
	 * Die angeforderte WVZ-Inhalt-Anfrage wird (erweitert, wenn zu derselben
	 * Anzeige schon Inhalte angefordert wurden) in anzeigen eingetragen.
	 * Entspricht ersetzeAnforderung mit der Priorität -1.
	 *
	 * @param ausgabe    Menge der bereits bestehenden Anzeigen-Datenstrukturen.
	 *                   Diese Datenstruktur wird beim Eintragen der logischen
	 *                   Anforderung erweitert oder ersetzt!
	 * @param anzeige    Anzeige, für die eine logische Anforderung erstellt
	 *                   wird.
	 * @param wvzInhalt  WVZ-Inhalt, welcher für die Anzeige als logische
	 *                   Anforderung eingetragen wird.
	 * @param schaltgrund    Schaltgrund, unter dem der WVZ-Inhalt für die
	 *                       Anzeige beauftragt wird.
	 * @return Datenstruktur der logischen Anforderung.
	 */
	public static Massnahmenanforderung anfordereInhalt(
			List<Anzeigen> ausgabe,
			SystemObject anzeige,
			WVZInhalt wvzInhalt,
			Aspect schaltgrund) {
		// Delegates with status ENTFERNT and priority -1. This call therefore also marks the
		// dataset of the previous highest-priority content as removed.
		return ersetzeAnforderung(ausgabe, anzeige, wvzInhalt, -1, schaltgrund);
	}

	/**
	 * Die angeforderte WVZ-Inhalt-Anfrage wird (erweitert, wenn zu derselben
	 * Anzeige schon Inhalte angefordert wurden) in anzeigen eingetragen.
	 *
	 * Diese Methode bildet den eigentlichen Kern der Inhaltsanforderung. Bei
	 * Status ENTFERNT wird der Datensatz des bisherigen Inhalts mit der höchsten
	 * Priorität auf entfernt gesetzt.
	 * Normalerweise sollten die Methoden anfordereInhalt bzw. ersetzeAnforderung
	 * genutzt werden.
	 *
	 * @param anzeigen   Menge der bereits bestehenden Anzeigen-Datenstrukturen.
	 *                   Diese Datenstruktur wird beim Eintragen der logischen
	 *                   Anforderung erweitert oder ersetzt!
	 * @param anzeige    Anzeige, für die eine logische Anforderung erstellt
	 *                   wird.
	 * @param wvzInhalt  WVZ-Inhalt, welcher für die Anzeige als logische
	 *                   Anforderung eingetragen wird.
	 * @param prioritaet Priorität, mit der der WVZ-Inhalt für die Anzeige
	 *                   beauftragt wird.
	 * @param schaltgrund    Schaltgrund, unter dem der WVZ-Inhalt für die
	 *                       Anzeige beauftragt wird.
	 * @param status Status der Anforderung
	 * @return Datenstruktur der logischen Anforderung, null wenn keine Anzeige
	 * übergeben wurde.
	 */
	public static Massnahmenanforderung anfordereInhalt(
			List<Anzeigen> anzeigen,
			SystemObject anzeige,
			WVZInhalt wvzInhalt,
			int prioritaet,
			Aspect schaltgrund,
			AnzeigenDatensatz.Status status
	) {
		if(anzeige == null) {
			return null;
		}
		Anzeigen dieseAnzeigen = null;

		// There is no break, so if the list holds several entries for the same display, the last
		// one is used. bestimmeAngefordertenInhalt takes the first instead.
		for(Anzeigen anzeigenIterator : anzeigen) {
			if(anzeigenIterator.getAnzeige().equals(anzeige)) {
				dieseAnzeigen = anzeigenIterator;
			}
		}

		// Wenn in der Struktur bisher keine Daten zu der Anzeige vorhanden
		// sind, wird eine eigene Anzeigen-Struktur angelegt -> diese hat
		// keinen angeforderten Inhalt.
		if(dieseAnzeigen == null) {
			dieseAnzeigen = new Anzeigen();
			dieseAnzeigen.setAnzeigeGlobal(anzeige);
			// A new entry gets an empty trigger. The ENTFERNT branch below can then call
			// getEinzelMassnahmeAlternative on it without a null trigger.
			dieseAnzeigen.setAusloeser(new Massnahmenanforderung());
			anzeigen.add(dieseAnzeigen);
		}

		// Wenn die bisherige Anforderung entfernt wird, den Datensatz zu dieser
		// Anforderung auf entfernt setzen.
		if(status == AnzeigenDatensatz.Status.ENTFERNT) {
			// Must run before the new request is stored. It finds the old dataset through the
			// current trigger and the current highest-priority content, and both are overwritten
			// below.
			Massnahmenanforderung aktuellerAusloeser = dieseAnzeigen.getAusloeser();
			WVZInhalt aktuellerWVZInhalt = dieseAnzeigen.
					getInhaltMitHoechsterPrioritaet();

			EinzelMassnahmeAlternative aktuelleAusgewaehlteAlternative = aktuellerAusloeser.
					getEinzelMassnahmeAlternative();

			// Wenn für die jeweilige Massnahmenanforderung eine
			// ausgewählte Alternative gefunden wurde -> Datensatz entfernen.
			if(aktuelleAusgewaehlteAlternative != null) {
				AnzeigenDatensatz gesuchterDatensatz = aktuelleAusgewaehlteAlternative.
						getDatensatz(anzeige, aktuellerWVZInhalt);

				if(gesuchterDatensatz != null) {
					gesuchterDatensatz.setStatus(
							AnzeigenDatensatz.Status.ENTFERNT);
				}
			}
		}

		// Erzeuge die Anforderung, die zu der aktuellen Anzeige hinzugefügt
		// werden soll.
		Massnahmenanforderung logischeAnforderung = erzeugeMassnahmenAnforderung(
				anzeige, wvzInhalt, prioritaet, schaltgrund);

		// Initialer Wert zur Inhaltsermittlung
		dieseAnzeigen.getAngeforderteInhalte().add(logischeAnforderung);
		// The new content becomes the highest-priority content whatever the priority of earlier
		// requests. The new request also becomes the trigger that the next removal uses.
		dieseAnzeigen.setInhaltMitHoechsterPrioritaet(wvzInhalt);
		dieseAnzeigen.setPrioritaet(prioritaet);
		dieseAnzeigen.setAusloeser(logischeAnforderung);

		return logischeAnforderung;
	}

	/**
	 * Bildet die Inhaltsanforderung in einem Schritt. Der Datensatz des bisher
	 * angeforderten Inhalts mit der höchsten Priorität wird auf entfernt gesetzt
	 * und der neue Inhalt auf Basis der übergebenen Parameter eingetragen.
	 *
	 * Da durch das Ersetzen die Priorität der aktuellen Inhalte ignoriert wird,
	 * sollte diese Methode nur genutzt werden, wenn die Priorität immer derselbe
	 * Wert ist!
	 *
	 * @param anzeigen   Menge der bereits bestehenden Anzeigen-Datenstrukturen.
	 *                   Diese Datenstruktur wird beim Eintragen der logischen
	 *                   Anforderung erweitert oder ersetzt!
	 * @param anzeige    Anzeige, für die eine logische Anforderung erstellt
	 *                   wird.
	 * @param wvzInhalt  WVZ-Inhalt, welcher für die Anzeige als logische
	 *                   Anforderung eingetragen wird.
	 * @param prioritaet Priorität, mit der der WVZ-Inhalt für die Anzeige
	 *                   beauftragt wird.
	 * @param schaltgrund    Schaltgrund, unter dem der WVZ-Inhalt für die
	 *                       Anzeige beauftragt wird.
	 * @return Datenstruktur der logischen Anforderung.
	 */
	public static Massnahmenanforderung ersetzeAnforderung(
			List<Anzeigen> anzeigen,
			SystemObject anzeige,
			WVZInhalt wvzInhalt,
			int prioritaet,
			Aspect schaltgrund) {
		// The ENTFERNT status is what marks the old dataset. The new request is still appended to
		// the requested contents, which are never cleared here.
		return anfordereInhalt(anzeigen, anzeige, wvzInhalt, prioritaet,
				schaltgrund, AnzeigenDatensatz.Status.ENTFERNT);
	}

	/**
	 * Erzeugt eine Massnahmenanforderung, in der ein Inhalt für eine
	 * Anzeige mit der Priorität -1 beauftragt wird.
	 * @param vorgabe   Angeforderter WVZ-Inhalt
	 * @return Massnahmenanforderung mit dem angeforderten Inhalt
	 */
	public static Massnahmenanforderung erzeugeMassnahmenAnforderung(
			SystemObject anzeige,
			WVZInhalt vorgabe,
			Aspect schaltgrund) {
		return erzeugeMassnahmenAnforderung(anzeige, vorgabe, -1, schaltgrund);
	}


	/**
	 * Erzeugt eine Massnahmenanforderung, in der ein Inhalt für eine
	 * Anzeige beauftragt wird.
	 * @param vorgabe   Angeforderter WVZ-Inhalt
	 * @return Massnahmenanforderung mit dem angeforderten Inhalt
	 */
	public static Massnahmenanforderung erzeugeMassnahmenAnforderung(
			SystemObject anzeige,
			WVZInhalt vorgabe,
			int prioritaet,
			Aspect schaltgrund) {
		// Builds the smallest structure: one request with one alternative holding one dataset for
		// this display. The reason is set on the request and the priority on the dataset.
		Massnahmenanforderung massnahmenanforderung = new Massnahmenanforderung();
		massnahmenanforderung.setAspekt(schaltgrund);

		// Es wird nur EINE Alternative übergeben!
		Vector<EinzelMassnahmeAlternative> einzelmassnahmeAlternativen = new Vector<EinzelMassnahmeAlternative>();
		massnahmenanforderung.setEinzelMassnahmeAlternative(einzelmassnahmeAlternativen);

		// Die Alternative besteht nur aus einem Datensatz
		EinzelMassnahmeAlternative alternative = new EinzelMassnahmeAlternative();
		einzelmassnahmeAlternativen.add(alternative);

		// Hier werden die Datensätze der Alternative eingetragen.
		Vector<AnzeigenDatensatz> anzeigenVorgabe = new Vector<AnzeigenDatensatz>();
		alternative.setDatensaetze(anzeigenVorgabe);

		// Vorgabe für die Anzeige stellen
		AnzeigenDatensatz anzeigenAnforderung = new AnzeigenDatensatz();
		anzeigenVorgabe.add(anzeigenAnforderung);

		anzeigenAnforderung.setAnzeige(anzeige);
		anzeigenAnforderung.setWvzInhalt(vorgabe);
		anzeigenAnforderung.setPrioritaet(prioritaet);

		return massnahmenanforderung;
	}

	/**
	 * Bestimmt die Datenstruktur der Anzeige für die übergebene Anzeige.
	 * Wenn diese noch nicht existiert, wird sie angelegt (ohne dass sie in
	 * anzeigen gespeichert wird).
	 * @param anzeigen   Zu untersuchende Struktur
	 * @return Datenstruktur
	 */
	public static Anzeigen bestimmeAnzeige(
			List<Anzeigen> anzeigen,
			SystemObject anzeige) {
		Anzeigen retVal = null;
		for(Anzeigen _anzeigen : anzeigen) {
			if(_anzeigen.getAnzeige().equals(anzeige)) {
				retVal = _anzeigen;
				break;
			}
		}

		// Anzeige ist nicht in der Liste enthalten, dann eine Struktur mit
		// dem Inhalt "dunkel" verwenden.
		if(retVal == null) {
			// Needs the connection from Steuerungskern to build the dark content. The created
			// entry has priority -1 and is not added to the list, so every call for an absent
			// display creates a new object.
			ClientDavConnection con = Steuerungskern.getConnection();
			WVZInhalt bildinhalt = new WVZInhalt(con, SpezialWVZInhalte._pidDunkel);
			retVal = new Anzeigen();
			retVal.setAnzeigeGlobal(anzeige);
			retVal.setInhaltMitHoechsterPrioritaet(bildinhalt);
			retVal.setPrioritaet(-1);
		}

		return retVal;
	}

	/**
	 * Konvertiert einen "absoluten Zeitstempel" vom Datentyp long in einen
	 * menschenlesbaren String.
	 * @param now Zeitstempel in Millisekunden
	 * @return Zeitstempel im Format "dd.MM.yyyy HH:mm:ss,SSS "
	 */
	public static String timeToString(long now) {
		String timestamp = "";

		// A new formatter per call, because SimpleDateFormat keeps mutable state and is not safe
		// to share between threads. It uses the default time zone, and the trailing space in the
		// pattern is part of the returned text.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss,SSS ");
		Date d = new Date(now);
		timestamp = df.format(d);

		return timestamp;
	}

	/**
	 * Setzt den Datensatz des aktuell angeforderten Inhalts mit der höchsten
	 * Priorität an einer Anzeige auf entfernt.
	 * @param anzeigen Aktuelle Anforderungen
	 * @param anzeige Anzeige, deren aktueller Inhalt entfernt wird.
	 * @param wvzInhalt Inhalt, welcher entfernt werden soll (wird nicht ausgewertet)
	 */
	public static void entferneInhalt(List<Anzeigen> anzeigen, SystemObject anzeige, WVZInhalt wvzInhalt) {
		// Ohne Anzeige ist nichts zu tun.
		if(anzeige == null) {
			return;
		}
		Anzeigen _anzeigen = null;

		for(Anzeigen anzeigenIterator : anzeigen) {
			if(anzeigenIterator.getAnzeige().equals(anzeige)) {
				_anzeigen = anzeigenIterator;
			}
		}

		if(_anzeigen == null) {
			return;
		}

		// Den Datensatz der aktuellen Anforderung in der ausgewählten
		// Alternative auf entfernt setzen.
		// Only the dataset matching the current trigger and the current highest-priority content
		// is marked; other requested contents stay untouched. With duplicate entries the last one
		// found in the loop is used.
		Massnahmenanforderung aktuellerAusloeser = _anzeigen.getAusloeser();
		WVZInhalt aktuellerWVZInhalt = _anzeigen.getInhaltMitHoechsterPrioritaet();

		EinzelMassnahmeAlternative aktuelleAusgewaehlteAlternative = aktuellerAusloeser.getEinzelMassnahmeAlternative();
		// Wenn für die jeweilige Massnahmenanforderung eine
		// ausgewählte Alternative gefunden wurde -> Datensatz entfernen.
		if(aktuelleAusgewaehlteAlternative != null) {
			AnzeigenDatensatz gesuchterDatensatz = aktuelleAusgewaehlteAlternative.getDatensatz(anzeige, aktuellerWVZInhalt);

			if(gesuchterDatensatz != null) {
				gesuchterDatensatz.setStatus(AnzeigenDatensatz.Status.ENTFERNT);
			}
		}

	}

	/**
	 * Entfernt alle Inhalte für eine Anzeige.
	 * @param logischeAnforderungen Aktuelle Anforderungen
	 * @param anzeige Anzeige, deren Inhalte entfernt werden.
	 */
	public static void entferneAlleInhalte(List<Anzeigen> logischeAnforderungen, SystemObject anzeige) {
		if(anzeige == null) {
			return;
		}
		Anzeigen _anzeigen = null;
		for(Anzeigen anzeigenIterator : logischeAnforderungen) {
			if(anzeigenIterator.getAnzeige().equals(anzeige)) {
				_anzeigen = anzeigenIterator;
			}
		}

		if(_anzeigen == null) {
			return;
		}

		// Die Datensätze des Auslösers und aller angeforderten Inhalte für
		// diese Anzeige auf entfernt setzen.
		Massnahmenanforderung aktuellerAusloeser = _anzeigen.getAusloeser();

		// Marks the trigger as well as every requested content. For requests made through
		// anfordereInhalt, the trigger is also among the requested contents.
		if(aktuellerAusloeser != null) {
			aktuellerAusloeser.setzeDatensatzAufEntfernt(anzeige);
		}

		for(Massnahmenanforderung massnahmenanforderung : _anzeigen.getAngeforderteInhalte()) {
			massnahmenanforderung.setzeDatensatzAufEntfernt(anzeige);
		}
	}

	/**
	 * Erzeugt Anforderungen für alle abhängigen Anzeigen, die in den
	 * Abhängigkeiten konfiguriert sind.
	 *
	 * @param logischeAnforderungen Aktuelle Anforderungen
	 * @param quelleAnzeige Anzeige, von der die abhängigen Anzeigen ermittelt
	 * werden sollen
	 * @param anzeigeFuerAnforderung Anzeige, für deren abhängige Anzeigen die
	 * Anforderungen erzeugt werden.
	 * @param schaltgrund Schaltgrund der Anforderungen
	 * @param gruppenprioritaeten Parameter zur Bestimmung der Priorität, darf
	 * null sein (dann Priorität -1)
	 * @param abhaengigkeiten Parameter der Abhängigkeiten, darf null sein
	 * @return Liste der erzeugten Anforderungen
	 */
	public static List<Anforderung> schalteAbhaengigeAnzeigen(
			List<Anzeigen> logischeAnforderungen,
			SystemObject quelleAnzeige,
			SystemObject anzeigeFuerAnforderung,
			Aspect schaltgrund,
			ParaPriorisierung gruppenprioritaeten,
			ParaAbhaengigkeiten abhaengigkeiten) {
		// Only returns requests; nothing is written into logischeAnforderungen, so the caller must
		// apply them. With abhaengigkeiten null the list is always empty.
		List<Anforderung> ergebnisListe = new ArrayList<Anforderung>();

		// bestimmeAnzeige never returns null, so getAnzeige below is always called on an entry,
		// even for displays not yet in the list.
		Anzeigen quelleAnzeigen = bestimmeAnzeige(logischeAnforderungen, quelleAnzeige);
		Anzeigen nachfolgerAnzeigen = bestimmeAnzeige(logischeAnforderungen, anzeigeFuerAnforderung);
		SystemObject anzeigequerschnitt = Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeigeFuerAnforderung);

		Vector<SystemObject> nachfolgerVector = new Vector<SystemObject>();
		if(abhaengigkeiten != null) {
			nachfolgerVector = abhaengigkeiten.getAbhaenigeAnzeigen(quelleAnzeigen.getAnzeige());
		}

		// Schalten, wenn überhaupt abhängige Anzeigen vorliegen.
		// Verarbeitet wird nur der Inhalt der ersten abhängigen Anzeige.
		if(nachfolgerVector.size() > 0) {
			// The content comes only from the first dependant of the source display. Further
			// dependants of the source are not considered.
			WVZInhalt wvzInhalt = bestimmeAngefordertenInhalt(
					logischeAnforderungen, nachfolgerVector.elementAt(0));

			// Verarbeitung, wenn für diese Anzeige ein Inhalt angefordert ist
			if(wvzInhalt != null) {
				Vector<SystemObject> abhaengige = new Vector<SystemObject>();

				// Die abhängigen Anzeigen der Anzeige für die Anforderung holen.
				if(abhaengigkeiten != null) {
					// That content is then switched onto the dependants of anzeigeFuerAnforderung,
					// not those of the source.
					abhaengige = abhaengigkeiten.getAbhaenigeAnzeigen(nachfolgerAnzeigen.getAnzeige());
				}

				// Alle abhängigen Anzeigen mit diesem Inhalt schalten.
				for(SystemObject abhaengigeAnzeige : abhaengige) {
					int prioritaet = -1;
					if(gruppenprioritaeten != null) {
						// Priority is looked up with the cross-section of anzeigeFuerAnforderung
						// for every dependant. Without gruppenprioritaeten it stays -1.
						prioritaet = gruppenprioritaeten.
								getPrio(abhaengigeAnzeige, anzeigequerschnitt, wvzInhalt, schaltgrund);
					}

					Anforderung meineAnforderung = new Anforderung(
							abhaengigeAnzeige, wvzInhalt, prioritaet, schaltgrund);
					ergebnisListe.add(meineAnforderung);
				}
			}
		}

		return ergebnisListe;
	}


	/**
	 * Setzt die Bezeichnung der Regelklasse, die für die Schaltung einer
	 * Anzeige verantwortlich ist, am richtigen Objekt dieser Anzeigenliste.
	 * Dafür muss dieses dort vorhanden sein!
	 * @param logischeAnforderungen Liste, die verändert werden soll.
	 * @param anzeige Anzeige, für die der Wert auf die Liste gesetzt wird.
	 * @param bezeichnung Bezeichnung, welche die Regelklasse/Funktion am
	 * besten beschreibt.
	 */
	public static void setBezeichnungRegelklasse(List<Anzeigen> logischeAnforderungen,
	                                             SystemObject anzeige,
	                                             String bezeichnung) {
		if(anzeige == null) {
			return;
		}

		// There is no break, so every entry for this display gets the name. Nothing happens when
		// the display has no entry.
		for(Anzeigen log : logischeAnforderungen) {
			// Wenn dies die aktuelle Anzeige ist, die Bezeichnung setzen.
			if(log.getAnzeige().equals(anzeige)) {
				log.setBezeichnungRegelklasse(bezeichnung);
			}
		} // Ende: Anzeigen durchgehen
	}

	/**
	 * Liefert true, wenn der übergebene Bildinhalt negiert ist (beginnt mit "!").
	 *
	 * @param bildinhalt Zu prüfender Bildinhalt
	 * @return true, wenn der Bildinhalt negiert ist
	 */
	public static boolean isWvzInhaltNegiert(String bildinhalt) {
		// bildinhalt must not be null; startsWith on null throws NullPointerException.
		return bildinhalt.startsWith("!");
	}

	/**
	 * Bestimmt den WVZ-Inhalt zu einem negierten WVZ-Inhalt.
	 * Wird zum Bildinhalt ohne "!" ein WVZ-Inhalt in der Konfiguration gefunden,
	 * wird dieser geliefert, ansonsten null.
	 *
	 * @param negierterWVZInhalt Negierter Inhalt
	 * @return Nicht negierter WVZ-Inhalt oder null
	 */
	public static WVZInhalt bestimmeWvzInhaltZuNegiertemWvzInhalt(WVZInhalt negierterWVZInhalt) {
		WVZInhalt wvzInhalt = null;

		// negierterWVZInhalt must not be null. A picture content without a leading "!" is looked
		// up unchanged.
		String negierterBildinhalt = negierterWVZInhalt.getBildinhalt();

		if(negierterBildinhalt != null) {
			// Das "!" für die Negation entfernen, falls vorhanden.
			if(negierterBildinhalt.startsWith("!")) {
				// replace removes every "!", not only the leading one; for example "!a!b" becomes
				// "ab".
				negierterBildinhalt = negierterBildinhalt.replace("!", "");
			}

			// Aus dem Bildinhalt den WVZ-Inhalt bestimmen
			String pid = Konfiguration.getInstanz().getWvzInhaltZuBildInhalt(negierterBildinhalt);

			if(pid != null) {
				wvzInhalt = new WVZInhalt(pid);
			}
		}

		return wvzInhalt;
	}


	/**
	 * Ermittelt, ob ein WVZ-Inhalt in einer Liste von WVZInhalten existiert, sobald ein Inhalt gefunden wird, welcher
	 * dem gesuchten WVZ-Inhalt gleicht, so wird true zurück geliefert.
	 *
	 * @param wvzInhaltListe Zu vergleichende Liste, wird durchsucht bis entweder ein passendes Element gefunden wird,
	 *                       oder bis sie vollständig durchsucht wurde.
	 * @param wvzInhalt Gesuchter WVZ Inhalt, wird über isVergleichErfuellt geprüft.
	 * @return Liefert true, wenn ein gleichwertiger WVZInhalt in der Liste vorkommt
	 */
	public static boolean isWVZInhaltInListe(List<WVZInhalt> wvzInhaltListe, WVZInhalt wvzInhalt) {
		boolean wvzInhaltInListe = false;

		for(WVZInhalt wvzInhaltInListeElement : wvzInhaltListe) {
			// The list element is the receiver and the searched content the argument. The loop
			// stops at the first match, and an empty list gives false.
			if(wvzInhaltInListeElement.isVergleichErfuellt(wvzInhalt)) {
				wvzInhaltInListe = true;
				break;
			}
		}
		return wvzInhaltInListe;
	}

}
