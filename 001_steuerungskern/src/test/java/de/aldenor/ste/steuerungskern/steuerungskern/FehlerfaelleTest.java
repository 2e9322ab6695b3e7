package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Fehlerfälle der Berechnung: eine nicht vorhandene Regelklasse (Platz 1) und eine Anforderung,
 * deren Alternativen alle einen Inhalt verlangen, den aq2.links nicht zeigen kann (Platz 3:
 * NotwendigeSchaltung). Die Berechnung läuft weiter und publiziert die übrigen Anforderungen.
 */
class FehlerfaelleTest {

	@BeforeAll
	static void starten() throws Exception {
		SteuerungskernStart.starte("fehlerfaelle.json", "-Regelklasse1=de.aldenor.ste.NichtVorhanden",
				"-Regelklasse3=de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen.NotwendigeSchaltung");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq1.links", "wvz.tempo100")));
	}

	@Test
	void anforderungOhneVerbleibendeAlternativeEntfaellt() {
		for (Map<String, String> bild : schaltbilder()) {
			assertFalse(bild.containsKey("anzeige.aq2.links"));
			assertFalse(bild.containsKey("anzeige.aq3.links"));
		}
	}

	@Test
	void nichtGefundeneRegelklasseAendertNichts() {
		assertTrue(schaltbilder().stream().allMatch(bild -> bild.isEmpty() || bild.equals(Map.of("anzeige.aq1.links", "wvz.tempo100"))));
	}
}
