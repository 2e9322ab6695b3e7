package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse Aufhebung (Platz 5): zeigt aq2.links Tempo 60 (ab 1 s), erhält der Nachfolger aq3.links
 * 2 s nach der Berechnung die Aufhebung; nach der Rücknahme des Tempo 60 bleibt sie noch 1 s und
 * verschwindet dann. Die Baustelle an aq1.links ist schon vorher da: ihre Berechnung legt die
 * Parameter der Regelklasse an. Die Parameter kommen nach 8 s unverändert noch einmal; die laufende
 * Schaltung bleibt, die Aufhebung erscheint mit der Berechnung zu ihrem Start.
 */
class AufhebungTest {

	@Test
	void aufhebungErscheintAmNachfolgerUndEndet() throws Exception {
		SteuerungskernStart.starte("aufhebung.json",
				"-Regelklasse5=de.aldenor.ste.steuerungskern.regelklassen.aufhebungen.Aufhebung");
		Map<String, String> baustelle = Map.of("anzeige.aq1.links", "wvz.tempo100");
		Map<String, String> ausloeser = Map.of("anzeige.aq1.links", "wvz.tempo100", "anzeige.aq2.links", "wvz.tempo60");
		Map<String, String> mitAufhebung = Map.of("anzeige.aq1.links", "wvz.tempo100", "anzeige.aq2.links", "wvz.tempo60",
				"anzeige.aq3.links", "wvz.aufhebung");
		Map<String, String> nurAufhebung = Map.of("anzeige.aq1.links", "wvz.tempo100", "anzeige.aq3.links", "wvz.aufhebung");
		warte(() -> schaltbilder().lastIndexOf(baustelle) > 0);
		List<Map<String, String>> bilder = schaltbilder();
		assertTrue(bilder.indexOf(ausloeser) >= 0);
		assertEquals(bilder.indexOf(ausloeser) + 1, bilder.indexOf(mitAufhebung));
		assertTrue(bilder.indexOf(nurAufhebung) > bilder.indexOf(mitAufhebung));
		assertTrue(bilder.lastIndexOf(baustelle) > bilder.indexOf(nurAufhebung));
	}
}
