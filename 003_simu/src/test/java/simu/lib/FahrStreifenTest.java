/*
 * Builds a connection over a file-based data model, subscribes a blocking receiver, creates a
 * FahrStreifen for fs.1 and replays prepared records to it. The latch holds delivery back until
 * the empty start state of the new object is asserted, so the check cannot race with incoming
 * data. After datenDavAbmelden, sending to the same description must fail with
 * DataNotSubscribedException.
 */
package simu.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.DataNotSubscribedException;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.DateiDatenModell;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * Fahrstreifen wie im Beispiel der README: vor dem ersten Datensatz meldet er keine Daten; die
 * Kfz-Einzelfahrzeugdaten, die ein anderes Programm sendet, hält er. Nach dem Abmelden ist er
 * auch als Quelle abgemeldet.
 */
class FahrStreifenTest {

	@Test
	void fahrStreifenHaeltEmpfangeneDaten() throws Exception {
		ClientDavConnection verbindung = new ClientDavConnection(new DateiDatenModell("../stubs/beispiel/simulation.json"));
		// Loads the records that spieleDaten replays later in the test.
		verbindung.ladeDaten("src/test/resources/fahrstreifen-daten.json");
		DataModel modell = verbindung.getDataModel();
		SystemObject objekt = modell.getObject("fs.1");
		DataDescription dd = new DataDescription(modell.getAttributeGroup("atg.kfzEinzelDatenFs"), modell.getAspect("asp.externeErfassung"));
		// die Auslieferung wartet, bis der neue Fahrstreifen geprüft ist
		CountDownLatch geprueft = new CountDownLatch(1);
		verbindung.subscribeReceiver(daten -> {
			try {
				geprueft.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, objekt, dd, ReceiveOptions.normal(), ReceiverRole.receiver());

		FahrStreifen fs = new FahrStreifen(verbindung, objekt);
		assertFalse(fs.getKfzEinzelDatenFs().hasDatenErhalten());
		// Released before the replay, so the blocking receiver no longer holds delivery back;
		// without it the polling loop below would run out.
		geprueft.countDown();
		verbindung.spieleDaten();
		// Polls at most 250 times at 20 ms, about 5 s, and stops as soon as data has arrived.
		for (int i = 0; i < 250 && !fs.getKfzEinzelDatenFs().hasDatenErhalten(); i++) {
			Thread.sleep(20);
		}
		assertTrue(fs.getKfzEinzelDatenFs().hasDatenErhalten());
		assertEquals(87, fs.getKfzEinzelDatenFs().getvKfz());
		assertEquals("Pkw", fs.getKfzEinzelDatenFs().getFzKlasse());

		fs.datenDavAbmelden();
		// The null data only probes the subscription; the expected exception shows that
		// datenDavAbmelden also ended the registration as source.
		assertThrows(DataNotSubscribedException.class, () -> verbindung.sendData(new ResultData(objekt, dd, verbindung.getTime(), null)));
	}
}
