/*
 * Starts the control core with the zyklisch configuration and no rule class argument, then expects
 * at least two identical pictures from the repeated computation.
 */
package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Mit einem Zeitraster von 1 s (atg.sswSbaZeitRaster) wird ohne neue Anforderung erneut berechnet
 * und publiziert.
 */
class ZyklischeBearbeitungTest {

	@Test
	void berechnetImZeitrasterNeu() throws Exception {
		SteuerungskernStart.starte("zyklisch.json");
		warte(() -> schaltbilder().size() >= 2);
		assertEquals(Map.of("anzeige.aq3.links", "wvz.stau"), schaltbilder().get(0));
		// The second picture must equal the first, since no new request changes the input between
		// the two cycles.
		assertEquals(schaltbilder().get(0), schaltbilder().get(1));
		// The delta of 1 accepts one to three diagnostic records, as further cycles can publish
		// while the assertions run.
		assertEquals(2, gesendet("atg.sswSbaDiagnoseDaten").size(), 1);
	}
}
