/*
 * Starts the control core with direct queries switched on and NotwendigeSchaltung in slot 3, waits
 * until two answers have been sent, then checks their addressee, status and displayed contents,
 * and that no Schaltbild record was published at all.
 */
package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.inhalte;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Direkte Anfrage (-AnfrageDirekt=true): jede Anfrage wird dem Anfrager mit den Regelgruppen
 * beantwortet, die sie anfordert. Die erste Anfrage verlangt die notwendigen Schaltungen (aq2.links
 * kann Tempo 60 nicht zeigen, die zweite Alternative gilt), die zweite nicht.
 */
class AnfrageDirektTest {

	@Test
	void anfrageWirdDemAnfragerBeantwortet() throws Exception {
		// These arguments come before the defaults that starte appends, so this -Regelklasse3 wins
		// over the empty one.
		SteuerungskernStart.starte("direkt.json", "-AnfrageDirekt=true",
				"-Regelklasse3=de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen.NotwendigeSchaltung");
		// warte polls for at most 30 s and fails if fewer than two answers have appeared by then.
		warte(() -> gesendet("atg.sswSbaAnfrageSteuerungskernAntwort").size() >= 2);
		List<JsonObject> antworten = gesendet("atg.sswSbaAnfrageSteuerungskernAntwort");
		for (JsonObject antwort : antworten) {
			// Every answer goes back to the asking application under asp.antwort and reports that
			// the iteration limit was not reached.
			assertEquals("applikation.bedienung", antwort.get("objekt").getAsString());
			assertEquals("asp.antwort", antwort.get("asp").getAsString());
			assertEquals("Nein", antwort.getAsJsonObject("daten").getAsJsonObject("Status").get("AnzahlIterationenErreicht").getAsString());
		}
		JsonObject erste = antworten.get(0).getAsJsonObject("daten");
		JsonObject zweite = antworten.get(1).getAsJsonObject("daten");
		assertEquals("Anfrage 1", erste.get("absenderZeichen").getAsString());
		// inhalte maps each display to its WVZInhalt; the first query's aq2.links shows Tempo 80
		// because the second alternative applied.
		assertEquals(Map.of("anzeige.aq2.links", "wvz.tempo80", "anzeige.aq3.links", "wvz.stau"), inhalte(erste.getAsJsonArray("AnzeigenDatensätze"), "WVZInhalt"));
		assertEquals("Anfrage 2", zweite.get("absenderZeichen").getAsString());
		assertEquals(Map.of("anzeige.aq2.links", "wvz.tempo60", "anzeige.aq3.links", "wvz.stau"), inhalte(zweite.getAsJsonArray("AnzeigenDatensätze"), "WVZInhalt"));
		// Checked last, so it covers the whole run up to here: direct answers replace any
		// Schaltbild publication.
		assertTrue(gesendet("atg.sswSbaSchaltbildAnzeige").isEmpty());
	}
}
