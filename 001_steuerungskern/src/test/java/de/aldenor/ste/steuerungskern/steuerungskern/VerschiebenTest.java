package de.aldenor.ste.steuerungskern.steuerungskern;

import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.gesendet;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.schaltbilder;
import static de.aldenor.ste.steuerungskern.steuerungskern.SteuerungskernStart.warte;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Regelklasse Verschieben (Platz 4): an aq3.links gewinnt Tempo 60 der Baustelle; das unterlegene Tempo 80
 * des Staus wird auf den Vorgänger aq2.links verschoben, der Stau der abhängigen Anzeige aq3.rechts auf
 * deren Vorgänger aq2.rechts, dort 1000 m entfernt, also nach der Treppenfunktion als Stau in 1000 m.
 * aq2.links hat schon eine Anforderung (Tempo 100 der Baustelle); die Verschiebung wird an ihrem
 * Eintrag angefordert, jeder Umlauf nennt jede Anzeige einmal.
 */
class VerschiebenTest {

	@Test
	void regelVeraendertDasSchaltbild() throws Exception {
		SteuerungskernStart.starte("verschieben.json",
				"-Regelklasse4=de.aldenor.ste.steuerungskern.regelklassen.verschiebungen.Verschieben");
		warte(() -> schaltbilder().contains(Map.of("anzeige.aq3.links", "wvz.tempo60", "anzeige.aq2.links", "wvz.tempo80", "anzeige.aq2.rechts", "wvz.stau1000")));
		warte(() -> gesendet("atg.sswSbaDiagnoseDaten").size() >= schaltbilder().size());
		for (JsonObject diagnose : gesendet("atg.sswSbaDiagnoseDaten")) {
			for (JsonElement umlauf : diagnose.getAsJsonObject("daten").getAsJsonArray("Umläufe")) {
				Set<String> anzeigen = new HashSet<>();
				for (JsonElement anzeige : umlauf.getAsJsonObject().getAsJsonArray("Anzeigen")) {
					assertTrue(anzeigen.add(anzeige.getAsJsonObject().get("Anzeige").getAsString()));
				}
			}
		}
	}
}
