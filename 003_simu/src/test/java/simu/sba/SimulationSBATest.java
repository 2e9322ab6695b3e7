/*
 * Runs the simulation once for all tests, mirrors System.out into a buffer and reads published
 * records back as JSON lines filtered by their objekt and atg fields. Tests poll that buffer with
 * a bounded wait; one test uses reflection to reach the first Unterzentrale, its Steuermodul and
 * its data elements. Since the simulation keeps writing after BeforeAll, every test sees all
 * output captured so far.
 */
package simu.sba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import simu.lib.De;
import simu.lib.DeLve;
import simu.lib.DeWzg;
import simu.lib.Steuermodul;

/**
 * Startet die Simulation wie ihre Benutzer (main mit Konfigurations- und Datendatei) und prüft,
 * was sie publiziert.
 */
class SimulationSBATest {

	/**
	 * Shared by all tests and never cleared; each lookup parses the whole output captured up to
	 * that moment.
	 */
	private static final ByteArrayOutputStream AUSGABE = new ByteArrayOutputStream();

	@BeforeAll
	static void starten() {
		PrintStream original = System.out;
		// Each byte goes to the buffer and to the original stream; the true flag makes the
		// PrintStream flush on println.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				AUSGABE.write(b);
				original.write(b);
			}
		}, true));
		SimulationSBA.main(new String[] { "-konfiguration=src/test/resources/simulation-konfiguration.json",
				"-daten=src/test/resources/simulation-daten.json" });
	}

	/** Gesendete Datensätze eines Objekts und einer Attributgruppe, in der Reihenfolge des Sendens. */
	private static List<JsonObject> gesendet(String objekt, String atg) {
		List<JsonObject> liste = new ArrayList<>();
		for (String zeile : AUSGABE.toString().split("\n")) {
			// Only lines starting with a brace are parsed as records; any other console text is
			// skipped.
			if (zeile.startsWith("{")) {
				JsonObject satz = JsonParser.parseString(zeile).getAsJsonObject();
				if (satz.get("objekt").getAsString().equals(objekt) && satz.get("atg").getAsString().equals(atg)) {
					liste.add(satz.getAsJsonObject("daten"));
				}
			}
		}
		return liste;
	}

	private static void warte(BooleanSupplier bedingung) throws InterruptedException {
		// At most 250 polls of 20 ms, about 5 s; the final assert evaluates the condition once
		// more, so a timeout fails the test.
		for (int i = 0; i < 250 && !bedingung.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(bedingung.getAsBoolean());
	}

	private static Object feld(Object objekt, Class<?> klasse, String name) throws ReflectiveOperationException {
		Field f = klasse.getDeclaredField(name);
		// setAccessible allows reading private fields such as m_mapUnterzentralen; a null target
		// reads a static field.
		f.setAccessible(true);
		return f.get(objekt);
	}

	@Test
	void anweisungAnAnzeigeWirdMitIstzustandBeantwortet() throws InterruptedException {
		warte(() -> !gesendet("anzeige.a1", "atg.anzeigeEigenschaftIst").isEmpty());
		JsonObject eigenschaft = gesendet("anzeige.a1", "atg.anzeigeEigenschaftIst").get(0).getAsJsonObject("Eigenschaft");
		assertEquals("wvz.tempo80", eigenschaft.get("AnzeigeInhalt").getAsString());
		assertEquals("Ja", eigenschaft.get("Blinken").getAsString());
		assertTrue(AUSGABE.toString().contains("\"asp\":\"asp.aqZustand\""));
	}

	/** Die Anweisung ohne neue Helligkeit und ohne Betriebszustand ändert nichts und wird nicht beantwortet. */
	@Test
	void anzeigenQuerschnittSendetNurBeiAenderung() throws InterruptedException {
		// Waits for exactly two states, then sleeps 300 ms so that an unexpected third record
		// would have time to appear before the size is asserted.
		warte(() -> gesendet("aq.1", "atg.anzeigeQuerschnittEigenschaftIst").size() == 2);
		Thread.sleep(300);
		List<JsonObject> ist = gesendet("aq.1", "atg.anzeigeQuerschnittEigenschaftIst");
		assertEquals(2, ist.size());
		assertEquals("Ein", ist.get(0).getAsJsonObject("Eigenschaft").get("Betriebszustand").getAsString());
		assertEquals("Aus", ist.get(1).getAsJsonObject("Eigenschaft").get("Betriebszustand").getAsString());
		assertEquals(4, ist.get(1).getAsJsonObject("Eigenschaft").get("Helligkeit").getAsInt());
	}

	/** Ein Datensatz des WZG-Datenelements geht voraus und darf die Auswertung nicht beenden. */
	@Test
	void unterzentraleVerfolgtNegativeQuittungDerLve() throws Exception {
		// Takes whichever Unterzentrale the map yields first; the assertions below require it to
		// hold the LVE and the WZG element.
		Map<?, ?> unterzentralen = (Map<?, ?>) feld(null, SimulationSBA.class, "m_mapUnterzentralen");
		Object uz = unterzentralen.values().iterator().next();
		Steuermodul sm = ((List<Steuermodul>) feld(uz, uz.getClass(), "m_steuermodule")).get(0);
		List<De> des = sm.getListeDes();
		assertEquals(2, des.size());
		DeLve lve = (DeLve) des.stream().filter(de -> de instanceof DeLve).findFirst().get();
		assertTrue(des.stream().anyMatch(de -> de instanceof DeWzg && de.getPid().equals("de.wzg1")));

		// The negative acknowledgement must first appear and then be cleared again, checked in
		// that order.
		warte(lve::isNegativeQuittungVorhanden);
		warte(() -> !lve.isNegativeQuittungVorhanden());
		// The trailing space matches de.lve1 only as a whole name, not as the start of a longer
		// one.
		assertTrue(AUSGABE.toString().contains("de.lve1 "));
	}
}
