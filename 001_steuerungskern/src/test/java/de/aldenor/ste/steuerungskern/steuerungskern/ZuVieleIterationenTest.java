package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.ausgabe;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Bei höchstens einer Iteration überschreitet der Wechsel der Alternative durch NotwendigeSchaltung
 * die Grenze: eine Betriebsmeldung wird gesendet, ohne
 * -PubliziereErgebnisBeiZuvielenIterationen=true wird nichts publiziert.
 */
class ZuVieleIterationenTest {

	@Test
	void betriebsmeldungUndKeinErgebnis() throws Exception {
		SteuerungskernStart.starte("iterationen.json",
				"-Regelklasse3=de.aldenor.ste.steuerungskern.regelklassen.notwendigeSchaltungen.NotwendigeSchaltung");
		warte(() -> ausgabe().contains("Betriebsmeldung: anlage.sba1 INFORMATION Steuerungskern SBA (Funktion1) benötigt mehr wie 1 Iterationen"));
		Thread.sleep(500);
		assertTrue(gesendet("atg.sswSbaSchaltbildAnzeige").isEmpty());
		assertTrue(gesendet("atg.sswSbaDiagnoseDaten").isEmpty());
	}
}
