package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse AbsolutNotwendigeSchaltung (Platz 3): an aq2.links gewinnt die Baustelle, der dort
 * absolut notwendige Inhalt des Staus wird nicht gezeigt; der Stau wechselt zu seiner zweiten
 * Alternative (aq3.links Tempo 100 statt Stau). Fordert die Baustelle nach 8 s dort höher priorisiert
 * denselben Inhalt wie der Stau an, bleibt der Stau bei seiner ersten Alternative.
 */
class AbsolutNotwendigeSchaltungTest {

	@Test
	void anforderungWechseltZurNaechstenAlternative() throws Exception {
		SteuerungskernStart.starte("absolutNotwendig.json",
				"-Regelklasse3=de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen.AbsolutNotwendigeSchaltung");
		// die erste Berechnung kann vor dem Empfang der Baustelle beginnen
		warte(() -> schaltbilder().stream().anyMatch(bild -> "wvz.tempo60".equals(bild.get("anzeige.aq2.links"))));
		assertTrue(schaltbilder().contains(Map.of("anzeige.aq2.links", "wvz.tempo60", "anzeige.aq3.links", "wvz.tempo100")));
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq2.links", "wvz.tempo80", "anzeige.aq3.links", "wvz.stau")));
	}
}
