package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse AusfallAnderesZeichen (Platz 2): aq2.links meldet über atg.anzeigeEigenschaftIst Tempo 80
 * als gestört und erhält statt dessen Tempo 60.
 */
class AusfallAnderesZeichenTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("ausfall.json",
				"-Regelklasse2=de.aldenor.ste.steuerungskern.regelklassen.ausfallBehandlung.AusfallAnderesZeichen");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq2.links", "wvz.tempo60")));
	}
}
