package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse NotwendigeSchaltung (Platz 3): die Anzeige aq2.links meldet Tempo 60 als gestört,
 * die Anforderung mit dem dort notwendigen Tempo 60 wechselt zu ihrer zweiten Alternative.
 */
class NotwendigeSchaltungTest {

	@Test
	void anforderungWechseltZurNaechstenAlternative() throws Exception {
		SteuerungskernStart.starte("notwendig.json",
				"-Regelklasse3=de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen.NotwendigeSchaltung");
		warte(() -> !schaltbilder().isEmpty());
		assertEquals(Map.of("anzeige.aq2.links", "wvz.tempo80", "anzeige.aq3.links", "wvz.stau"), schaltbilder().get(0));
	}
}
