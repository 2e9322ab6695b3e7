package de.aldenor.ste.steuerungskern.steuerungskern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Startet den Steuerungskern wie seine Benutzer: Steuerungskern.main mit der Beispielanlage aus
 * stubs/beispiel. Die Datendatei besteht aus den Parametern des Beispiels (ohne dessen
 * Maßnahmenanforderungen) und den Datensätzen einer Testdatei, die sie ergänzen oder ersetzen.
 * Die Standardausgabe wird mitgeschrieben; jeder publizierte Datensatz steht dort als JSON-Zeile.
 */
final class SteuerungskernStart {

	static final String ANLAGE = "anlage.sba1";

	private static final ByteArrayOutputStream AUSGABE = new ByteArrayOutputStream();

	private SteuerungskernStart() {
	}

	/**
	 * @param testDaten  Datei unter src/test/resources
	 * @param argumente  weitere Aufrufargumente, z.B. -Regelklasse1=...
	 */
	static void starte(String testDaten, String... argumente) throws Exception {
		JsonArray daten = new JsonArray();
		for (JsonElement satz : lese(Paths.get("../stubs/beispiel/steuerungskern-daten.json"))) {
			if (!satz.getAsJsonObject().get("atg").getAsString().equals("atg.sswSbaMassnahmenAnforderung")) {
				daten.add(satz);
			}
		}
		daten.addAll(lese(Paths.get("src/test/resources", testDaten)));
		Path datei = Files.createTempFile("steuerungskern", ".json");
		datei.toFile().deleteOnExit();
		Files.writeString(datei, daten.toString());

		PrintStream original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (AUSGABE) {
					AUSGABE.write(b);
				}
				original.write(b);
			}
		}, true, StandardCharsets.UTF_8));
		// die übergebenen Argumente zuerst: von gleichnamigen gilt das erste, die übrigen Regelklassen bleiben leer
		List<String> args = new ArrayList<>(Arrays.asList(argumente));
		args.addAll(Arrays.asList("-konfiguration=../stubs/beispiel/steuerungskern.json", "-daten=" + datei,
				"-Anlage=" + ANLAGE, "-Funktion=Funktion1", "-Regelklasse1=", "-Regelklasse2=", "-Regelklasse3=",
				"-Regelklasse4=", "-Regelklasse5=", "-Regelklasse6="));
		Steuerungskern.main(args.toArray(new String[0]));
	}

	private static JsonArray lese(Path datei) throws Exception {
		return JsonParser.parseString(Files.readString(datei)).getAsJsonArray();
	}

	/** @return die bisherige Standardausgabe */
	static String ausgabe() {
		synchronized (AUSGABE) {
			return AUSGABE.toString(StandardCharsets.UTF_8);
		}
	}

	/**
	 * @param atg Attributgruppe
	 * @return alle bisher publizierten Datensätze der Attributgruppe (zeit, objekt, atg, asp, daten),
	 *         in Reihenfolge
	 */
	static List<JsonObject> gesendet(String atg) {
		List<JsonObject> liste = new ArrayList<>();
		String ausgabe = ausgabe();
		// nur vollständige Zeilen: die letzte wird eventuell gerade geschrieben
		for (String zeile : ausgabe.substring(0, ausgabe.lastIndexOf('\n') + 1).split("\n")) {
			if (zeile.startsWith("{\"zeit\"")) {
				JsonObject satz = JsonParser.parseString(zeile).getAsJsonObject();
				if (satz.get("atg").getAsString().equals(atg)) {
					liste.add(satz);
				}
			}
		}
		return liste;
	}

	/** @return die publizierten Schaltbilder, je Anzeige der Inhalt */
	static List<Map<String, String>> schaltbilder() {
		List<Map<String, String>> bilder = new ArrayList<>();
		for (JsonObject satz : gesendet("atg.sswSbaSchaltbildAnzeige")) {
			bilder.add(inhalte(satz.getAsJsonObject("daten").getAsJsonArray("Anzeigen"), "Schaltbild"));
		}
		return bilder;
	}

	/**
	 * @param anzeigen Feld mit Elementen aus Anzeige und Inhalt
	 * @param inhalt   Name des Inhalts im Element (Schaltbild, WVZInhalt)
	 * @return je Anzeige ihr Anzeigeninhalt
	 */
	static Map<String, String> inhalte(JsonArray anzeigen, String inhalt) {
		Map<String, String> bild = new LinkedHashMap<>();
		for (JsonElement anzeige : anzeigen) {
			JsonObject a = anzeige.getAsJsonObject();
			bild.put(a.get("Anzeige").getAsString(), a.getAsJsonObject(inhalt).get("AnzeigeInhalt").getAsString());
		}
		return bild;
	}

	/** Wartet höchstens 30 s, bis die Bedingung gilt. */
	static void warte(BooleanSupplier bedingung) throws InterruptedException {
		for (int i = 0; i < 600 && !bedingung.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(bedingung.getAsBoolean());
	}
}
