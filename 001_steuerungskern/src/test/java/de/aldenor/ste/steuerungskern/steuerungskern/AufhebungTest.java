package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse Aufhebung (Platz 5): zeigt aq2.links Tempo 60, erhält der Nachfolger aq3.links nach
 * 2 s die Aufhebung; nach der Rücknahme des Tempo 60 bleibt sie noch 1 s und verschwindet dann.
 */
class AufhebungTest {

	@Test
	void aufhebungErscheintAmNachfolgerUndEndet() throws Exception {
		SteuerungskernStart.starte("aufhebung.json",
				"-Regelklasse5=de.aldenor.ste.steuerungskern.regelklassen.aufhebungen.Aufhebung");
		warte(() -> schaltbilder().contains(Map.of()));
		List<Map<String, String>> bilder = schaltbilder();
		Map<String, String> ausloeser = Map.of("anzeige.aq2.links", "wvz.tempo60");
		Map<String, String> mitAufhebung = Map.of("anzeige.aq2.links", "wvz.tempo60", "anzeige.aq3.links", "wvz.aufhebung");
		Map<String, String> nurAufhebung = Map.of("anzeige.aq3.links", "wvz.aufhebung");
		assertTrue(bilder.indexOf(ausloeser) == 0);
		assertTrue(bilder.indexOf(mitAufhebung) > 0);
		assertTrue(bilder.indexOf(nurAufhebung) > bilder.indexOf(mitAufhebung));
		assertTrue(bilder.indexOf(Map.of()) > bilder.indexOf(nurAufhebung));
	}
}
