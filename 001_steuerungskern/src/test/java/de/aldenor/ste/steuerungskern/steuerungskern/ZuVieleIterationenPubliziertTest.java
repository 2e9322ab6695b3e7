/*
 * Runs the iteration scenario with publishing enabled despite the exceeded limit, then checks the
 * console message, the first published picture and the first diagnostic record against each other.
 */
package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.ausgabe;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Mit -PubliziereErgebnisBeiZuvielenIterationen=true wird nach der Betriebsmeldung das Ergebnis
 * des letzten Durchlaufs (noch mit der ersten Alternative) publiziert; die Diagnosedaten enthalten die
 * Betriebsmeldung.
 */
class ZuVieleIterationenPubliziertTest {

	@Test
	void ergebnisDesLetztenDurchlaufsWirdPubliziert() throws Exception {
		// NotwendigeSchaltung is loaded into slot 3 together with the publish flag; the same setup
		// without the flag is covered by ZuVieleIterationenTest.
		SteuerungskernStart.starte("iterationen.json", "-PubliziereErgebnisBeiZuvielenIterationen=true",
				"-Regelklasse3=de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen.NotwendigeSchaltung");
		// Only the first diagnostic record is awaited; the assertions below expect the console
		// message and picture index 0 to exist by then.
		warte(() -> !gesendet("atg.sswSbaDiagnoseDaten").isEmpty());
		assertTrue(ausgabe().contains("Betriebsmeldung: anlage.sba1 INFORMATION Steuerungskern SBA (Funktion1) benötigt mehr wie 1 Iterationen"));
		// Index 0 is compared with equals, so the first picture must hold exactly these two
		// displays and nothing else.
		assertEquals(Map.of("anzeige.aq2.links", "wvz.tempo60", "anzeige.aq3.links", "wvz.stau"), schaltbilder().get(0));
		JsonObject diagnose = gesendet("atg.sswSbaDiagnoseDaten").get(0).getAsJsonObject("daten");
		// The diagnostic message repeats the console text without its leading "Betriebsmeldung:
		// anlage.sba1 INFORMATION" part.
		assertEquals("Ja", diagnose.get("ZuVieleIterationen").getAsString());
		assertEquals("Steuerungskern SBA (Funktion1) benötigt mehr wie 1 Iterationen", diagnose.get("Betriebsmeldung").getAsString());
	}
}
