/*
 * Starts the control core with the verdopplung configuration and only the Verdopplung rule class
 * in slot 1, then checks a published switching picture.
 */
package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse Verdopplung (Platz 1): Tempo 80 an aq2.links wird auf den Vorgänger aq1.links verdoppelt.
 */
class VerdopplungTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("verdopplung.json",
				"-Regelklasse1=de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.Verdopplung");
		// Both entries must be in the same picture, and contains compares whole maps, so a picture
		// that also holds other displays would not match.
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq2.links", "wvz.tempo80", "anzeige.aq1.links", "wvz.tempo80")));
	}
}
