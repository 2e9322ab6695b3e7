package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * die Anforderung an aq2.links trägt schon im Umlauf der Regel die Priorität aus der Priorisierung
 * (Tempo 60: 60).
 */
class ZusammenfassenAufhebungTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("zusammenfassenAufhebung.json",
				"-Regelklasse1=de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich.ZusammenfassenAufhebung");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq1.links", "wvz.stau", "anzeige.aq1.rechts", "wvz.stau",
				"anzeige.aq2.links", "wvz.tempo60", "anzeige.aq2.rechts", "wvz.stau")));
		warte(() -> gesendet("atg.sswSbaDiagnoseDaten").size() >= schaltbilder().size());
		int geprueft = 0;
		for (JsonObject diagnose : gesendet("atg.sswSbaDiagnoseDaten")) {
			for (JsonElement umlauf : diagnose.getAsJsonObject("daten").getAsJsonArray("Umläufe")) {
				for (JsonElement anzeige : umlauf.getAsJsonObject().getAsJsonArray("Anzeigen")) {
					JsonObject a = anzeige.getAsJsonObject();
					JsonObject ergebnis = a.getAsJsonObject("Ergebnis");
					if (a.get("Anzeige").getAsString().equals("anzeige.aq2.links")
							&& ergebnis.get("Regel").getAsString().equals("Zusammenfassung Ende")) {
						assertEquals(60, ergebnis.get("Priorität").getAsInt());
						geprueft++;
					}
				}
			}
		}
		assertTrue(geprueft > 0);
	}
}
