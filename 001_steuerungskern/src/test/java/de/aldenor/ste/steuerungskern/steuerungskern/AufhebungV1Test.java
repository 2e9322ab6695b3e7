package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse AufhebungV1 (Platz 5): zeigt aq2.links Tempo 60, erhält der Nachfolger aq3.links
 * nach 1 s die Aufhebung, die 6 s + 3 s nach der Anforderung endet, obwohl Tempo 60 bleibt. Die
 * Parameter kommen nach 3 s unverändert noch einmal; die Aufhebung erscheint dennoch mit der
 * Berechnung zu ihrem Start.
 */
class AufhebungV1Test {

	@Test
	void aufhebungErscheintAmNachfolgerUndEndetNachIhrerZeit() throws Exception {
		SteuerungskernStart.starte("aufhebungV1.json",
				"-Regelklasse5=de.aldenor.ste.steuerungskern.regelklassen.aufhebungen.AufhebungV1");
		Map<String, String> ausloeser = Map.of("anzeige.aq2.links", "wvz.tempo60");
		Map<String, String> mitAufhebung = Map.of("anzeige.aq2.links", "wvz.tempo60", "anzeige.aq3.links", "wvz.aufhebung");
		warte(() -> schaltbilder().lastIndexOf(ausloeser) > schaltbilder().indexOf(mitAufhebung)
				&& schaltbilder().indexOf(mitAufhebung) > 0);
		assertEquals(ausloeser, schaltbilder().get(0));
		assertEquals(mitAufhebung, schaltbilder().get(1));
	}
}
