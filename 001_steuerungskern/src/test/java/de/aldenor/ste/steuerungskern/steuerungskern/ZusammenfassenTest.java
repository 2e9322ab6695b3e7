package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse Zusammenfassen (Platz 1): Tempo 80 an aq2.links und Tempo 60 am Nachbarn in
 * Querrichtung aq2.rechts werden zu Stau an aq2.links zusammengefasst.
 */
class ZusammenfassenTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("zusammenfassen.json",
				"-Regelklasse1=de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.Zusammenfassen");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq2.links", "wvz.stau")));
	}
}
