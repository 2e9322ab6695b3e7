package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse AusfallAnderesZeichen (Platz 2): aq2.links meldet über atg.anzeigeEigenschaftIst Tempo 80
 * als gestört und erhält statt dessen Tempo 60. Nach 8 s fordert der Stau nur noch an aq1.links das
 * dort gestörte Tempo 100 an; aq1.rechts hat keine Anforderung, die Regel fordert keinen Ersatz an,
 * und das Schaltbild ist leer.
 */
class AusfallAnderesZeichenTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("ausfall.json",
				"-Regelklasse2=de.aldenor.ste.steuerungskern.regelklassen.ausfallBehandlung.AusfallAnderesZeichen");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq2.links", "wvz.tempo60")));
		warte(() -> schaltbilder().lastIndexOf(Map.of()) > schaltbilder().indexOf(Map.of("anzeige.aq2.links", "wvz.tempo60")));
	}
}
