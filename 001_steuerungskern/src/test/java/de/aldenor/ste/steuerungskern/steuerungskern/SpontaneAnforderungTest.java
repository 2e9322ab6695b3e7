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

	@BeforeAll
	static void starten() throws Exception {
		SteuerungskernStart.starte("spontan.json");
		warte(() -> schaltbilder().size() >= 3);
	}

	@Test
	void hoechstePrioritaetGewinntUndZurueckgenommeneAnforderungVerschwindet() {
		List<Map<String, String>> bilder = schaltbilder();
		// Stau (70) vor Tempo 60 (60) vor Tempo 80 (50); aq3.rechts wird nur ermittelt
		assertEquals(Map.of("anzeige.aq3.links", "wvz.stau", "anzeige.aq2.links", "wvz.tempo60",
				"anzeige.aq2.rechts", "wvz.tempo80", "anzeige.aq1.links", "wvz.tempo100"), bilder.get(0));
		assertEquals(Map.of("anzeige.aq3.links", "wvz.tempo60", "anzeige.aq2.links", "wvz.tempo60",
				"anzeige.aq1.links", "wvz.tempo100"), bilder.get(1));
		assertEquals(Map.of(), bilder.get(2));

		JsonObject erstes = gesendet("atg.sswSbaSchaltbildAnzeige").get(0);
		assertEquals("asp.sswSbaSchaltbild", erstes.get("asp").getAsString());
		for (JsonElement e : erstes.getAsJsonObject("daten").getAsJsonArray("Anzeigen")) {
			JsonObject anzeige = e.getAsJsonObject();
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
		assertEquals(gesendet("atg.sswSbaSchaltbildAnzeige").size(), diagnose.size());
		for (JsonObject satz : diagnose) {
			assertEquals("asp.sswSbaDiagnose", satz.get("asp").getAsString());
			JsonObject daten = satz.getAsJsonObject("daten");
			assertEquals("Funktion1", daten.get("Funktion").getAsString());
			assertEquals("Nein", daten.get("ZuVieleIterationen").getAsString());
			assertEquals(1, daten.get("AnzahlInterationen").getAsInt());
			assertFalse(daten.getAsJsonArray("Umläufe").isEmpty());
		}
		assertTrue(diagnose.get(0).toString().contains("wvz.stau"));
	}
}
