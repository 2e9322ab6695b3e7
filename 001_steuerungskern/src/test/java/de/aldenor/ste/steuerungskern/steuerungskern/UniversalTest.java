package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse Universal (Platz 1): zeigt eine Anzeige Stau (Eigenschaft 1), erhält ihr Vorgänger
 * Tempo 100; der Stau bleibt (Beibehalten).
 */
class UniversalTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("universal.json",
				"-Regelklasse1=de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.Universal");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq3.links", "wvz.stau", "anzeige.aq2.links", "wvz.tempo100")));
	}
}
