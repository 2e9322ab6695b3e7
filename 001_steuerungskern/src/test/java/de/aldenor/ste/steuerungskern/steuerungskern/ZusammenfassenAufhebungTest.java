package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse ZusammenfassenAufhebung (Platz 1): im Querschnitt aq2 zeigt eine Anzeige einen Inhalt
 * der Liste A (Tempo 80), eine andere einen der Liste B (Tempo 60); beide erhalten ihren
 * angeforderten Inhalt (Tempo 60, Stau), da er nicht niedriger priorisiert ist als der bisherige.
 * Die zweite Regel der Anlage trifft auf keine Anzeige zu und ändert nichts; im Querschnitt aq1 gilt
 * statt der Regeln der Anlage seine eigene Regel (beide erhalten Stau). Die Regel hat die Priorität -1;
 * die Anforderung trägt schon im ersten Umlauf die Priorität aus der Priorisierung (Tempo 60: 60).
 */
class ZusammenfassenAufhebungTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("zusammenfassenAufhebung.json",
				"-Regelklasse1=de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.ZusammenfassenAufhebung");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq1.links", "wvz.stau", "anzeige.aq1.rechts", "wvz.stau",
				"anzeige.aq2.links", "wvz.tempo60", "anzeige.aq2.rechts", "wvz.stau")));
		warte(() -> !gesendet("atg.sswSbaDiagnoseDaten").isEmpty());
		for (JsonElement anzeige : gesendet("atg.sswSbaDiagnoseDaten").get(0).getAsJsonObject("daten")
				.getAsJsonArray("Umläufe").get(0).getAsJsonObject().getAsJsonArray("Anzeigen")) {
			JsonObject a = anzeige.getAsJsonObject();
			if (a.get("Anzeige").getAsString().equals("anzeige.aq2.links")) {
				assertEquals(60, a.getAsJsonObject("Ergebnis").get("Priorität").getAsInt());
			}
		}
	}
}
