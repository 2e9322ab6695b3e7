/*
 * Starts the control core once for all tests with spontan.json and no extra arguments, so every
 * rule class slot stays empty. Both tests then read the recorded output: one checks the order of
 * the Schaltbilder and the source of each display, the other checks that each calculation has a
 * matching diagnosis record.
 */
package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Spontane Maßnahmenanforderungen (Stau, Baustelle) werden zum Schaltbild der Anlage; die
 * Anforderung Stau wird ohne Alternative, die Anforderung Baustelle ohne Daten zurückgenommen.
 */
class SpontaneAnforderungTest {

	/** Schaltbild mit beiden Anforderungen: Stau (70) vor Tempo 60 (60) vor Tempo 80 (50); aq3.rechts wird nur ermittelt */
	private static final Map<String, String> BEIDE = Map.of("anzeige.aq3.links", "wvz.stau", "anzeige.aq2.links", "wvz.tempo60",
			"anzeige.aq2.rechts", "wvz.tempo80", "anzeige.aq1.links", "wvz.tempo100");

	/** Schaltbild nach Rücknahme des Staus */
	private static final Map<String, String> BAUSTELLE = Map.of("anzeige.aq3.links", "wvz.tempo60", "anzeige.aq2.links",
			"wvz.tempo60", "anzeige.aq1.links", "wvz.tempo100");

	@BeforeAll
	static void starten() throws Exception {
		SteuerungskernStart.starte("spontan.json");
		// The empty Schaltbild only appears after both requests are withdrawn, so the whole
		// sequence is recorded before any test runs.
		warte(() -> schaltbilder().contains(Map.of()));
	}

	@Test
	void hoechstePrioritaetGewinntUndZurueckgenommeneAnforderungVerschwindet() {
		List<Map<String, String>> bilder = schaltbilder();
		// indexOf finds the first occurrence, so the three checks require the order both requests,
		// then only the Baustelle, then empty.
		assertTrue(bilder.indexOf(BEIDE) >= 0);
		assertTrue(bilder.indexOf(BEIDE) < bilder.indexOf(BAUSTELLE));
		assertTrue(bilder.indexOf(BAUSTELLE) < bilder.indexOf(Map.of()));

		// Schaltbild records and schaltbilder() share the same order, so the index of BEIDE
		// selects the matching raw record.
		JsonObject erstes = gesendet("atg.sswSbaSchaltbildAnzeige").get(bilder.indexOf(BEIDE));
		assertEquals("asp.sswSbaSchaltbild", erstes.get("asp").getAsString());
		for (JsonElement e : erstes.getAsJsonObject("daten").getAsJsonArray("Anzeigen")) {
			JsonObject anzeige = e.getAsJsonObject();
			// In BEIDE, aq3.links and aq2.rechts carry the Stau contents; every other display
			// belongs to the Baustelle.
			boolean stau = anzeige.get("Anzeige").getAsString().equals("anzeige.aq3.links")
					|| anzeige.get("Anzeige").getAsString().equals("anzeige.aq2.rechts");
			assertEquals(0, anzeige.get("Programmstatus").getAsInt());
			assertEquals(stau ? "asp.sswSbaStau" : "asp.sswSbaBaustelle", anzeige.get("Schaltgrund").getAsString());
			assertEquals(stau ? "ue.stau1" : "ue.baustelle1", anzeige.get("Quelle").getAsString());
		}
	}

	@Test
	void diagnosedatenFolgenJederBerechnung() {
		List<JsonObject> diagnose = gesendet("atg.sswSbaDiagnoseDaten");
		// Exactly one diagnosis record per published Schaltbild.
		assertEquals(gesendet("atg.sswSbaSchaltbildAnzeige").size(), diagnose.size());
		for (JsonObject satz : diagnose) {
			assertEquals("asp.sswSbaDiagnose", satz.get("asp").getAsString());
			JsonObject daten = satz.getAsJsonObject("daten");
			assertEquals("Funktion1", daten.get("Funktion").getAsString());
			assertEquals("Nein", daten.get("ZuVieleIterationen").getAsString());
			// Each calculation in this scenario finishes after a single iteration.
			assertEquals(1, daten.get("AnzahlInterationen").getAsInt());
			assertFalse(daten.getAsJsonArray("Umläufe").isEmpty());
		}
		// The first calculation already sees the Stau request.
		assertTrue(diagnose.get(0).toString().contains("wvz.stau"));
	}
}
