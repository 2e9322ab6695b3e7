// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.DateiDatenModell;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Verbindung im Prozess: hält je (Objekt, Attributgruppe, Aspekt) den letzten Datensatz, liefert
 * ihn und jeden späteren an die angemeldeten Empfänger auf einem eigenen Auslieferungs-Thread aus
 * und gibt jeden gesendeten Datensatz als JSON-Zeile auf der Standardausgabe aus.
 */
public class ClientDavConnection implements ClientDavInterface {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final DateiDatenModell m_modell;
	private final Map<List<Object>, ResultData> m_aktuell = new HashMap<>();
	private final Map<List<Object>, List<ClientReceiverInterface>> m_empfaenger = new HashMap<>();
	private final Set<List<Object>> m_sender = new HashSet<>();
	private final List<JsonObject> m_spaetereDaten = new ArrayList<>();
	private final ExecutorService m_auslieferung = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "DaV-Auslieferung");
		t.setDaemon(true);
		return t;
	});

	/** @param modell Konfiguration aus der Konfigurationsdatei */
	public ClientDavConnection(DateiDatenModell modell) {
		m_modell = modell;
	}

	/**
	 * Liest die Datendatei: Datensätze mit "nach" 0 werden sofort aktuell, die übrigen spielt
	 * {@link #spieleDaten()} ab.
	 *
	 * @param datei Pfad der Datendatei
	 * @throws IOException wenn die Datei nicht lesbar ist
	 */
	public void ladeDaten(String datei) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(datei), StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
				JsonObject satz = e.getAsJsonObject();
				if (satz.has("nach") && satz.get("nach").getAsLong() > 0) {
					m_spaetereDaten.add(satz);
				} else {
					verteilen(datensatz(satz), false);
				}
			}
		}
	}

	/** Spielt die übrigen Datensätze der Datendatei auf einem eigenen Thread ab. */
	public void spieleDaten() {
		final long start = getTime();
		Thread t = new Thread(() -> {
			for (JsonObject satz : m_spaetereDaten) {
				sleepUntil(start + satz.get("nach").getAsLong());
				verteilen(datensatz(satz), false);
			}
		}, "DaV-Datendatei");
		t.start();
	}

	private ResultData datensatz(JsonObject satz) {
		SystemObject objekt = m_modell.getObject(satz.get("objekt").getAsString());
		if (objekt == null) {
			throw new IllegalArgumentException("Objekt der Datendatei unbekannt: " + satz);
		}
		DataDescription dd = new DataDescription(m_modell.getAttributeGroup(satz.get("atg").getAsString()),
				m_modell.getAspect(satz.get("asp").getAsString()));
		JsonElement daten = satz.get("daten");
		return new ResultData(objekt, dd, getTime(),
				daten == null || daten.isJsonNull() ? null : new DatenKnoten(m_modell, daten.getAsJsonObject()));
	}

	private static List<Object> schluessel(SystemObject objekt, DataDescription dd) {
		return Arrays.asList(objekt, dd);
	}

	private synchronized void verteilen(ResultData satz, boolean ausgeben) {
		JsonElement inhalt = satz.hasData() ? ((DatenKnoten) satz.getData()).kopie() : null;
		final ResultData kopie = new ResultData(satz.getObject(), satz.getDataDescription(), satz.getDataTime(),
				inhalt == null ? null : new DatenKnoten(m_modell, inhalt.getAsJsonObject()));
		List<Object> s = schluessel(satz.getObject(), satz.getDataDescription());
		m_aktuell.put(s, kopie);
		for (ClientReceiverInterface e : m_empfaenger.getOrDefault(s, new ArrayList<>())) {
			m_auslieferung.execute(() -> e.update(new ResultData[] { kopie }));
		}
		if (ausgeben) {
			JsonObject zeile = new JsonObject();
			zeile.addProperty("zeit", satz.getDataTime());
			zeile.addProperty("objekt", satz.getObject().getPid());
			zeile.addProperty("atg", pid(satz.getDataDescription().getAttributeGroup()));
			zeile.addProperty("asp", pid(satz.getDataDescription().getAspect()));
			zeile.add("daten", inhalt);
			System.out.println(GSON.toJson(zeile));
		}
	}

	private static String pid(SystemObject objekt) {
		return objekt == null ? null : objekt.getPid();
	}

	public DataModel getDataModel() {
		return m_modell;
	}

	public synchronized void subscribeReceiver(ClientReceiverInterface empfaenger, SystemObject objekt,
			DataDescription dd, ReceiveOptions optionen, ReceiverRole rolle) {
		List<Object> s = schluessel(objekt, dd);
		List<ClientReceiverInterface> liste = m_empfaenger.computeIfAbsent(s, k -> new ArrayList<>());
		if (!liste.contains(empfaenger)) {
			liste.add(empfaenger);
		}
		final ResultData satz = m_aktuell.getOrDefault(s, new ResultData(objekt, dd, getTime(), null));
		m_auslieferung.execute(() -> empfaenger.update(new ResultData[] { satz }));
	}

	public synchronized void unsubscribeReceiver(ClientReceiverInterface empfaenger, SystemObject objekt,
			DataDescription dd) {
		List<ClientReceiverInterface> liste = m_empfaenger.get(schluessel(objekt, dd));
		if (liste != null) {
			liste.remove(empfaenger);
		}
	}

	/**
	 * This stub only records the key and never throws OneSubscriptionPerSendData, so it accepts a
	 * second source for the same object and description. The library rejects that case with this
	 * exception.
	 */
	public synchronized void subscribeSender(ClientSenderInterface sender, SystemObject objekt, DataDescription dd,
			SenderRole rolle) throws OneSubscriptionPerSendData {
		m_sender.add(schluessel(objekt, dd));
	}

	public synchronized void unsubscribeSender(ClientSenderInterface sender, SystemObject objekt, DataDescription dd) {
		m_sender.remove(schluessel(objekt, dd));
	}

	/**
	 * This stub never throws SendSubscriptionNotConfirmed. It checks only that a send subscription
	 * for the key exists.
	 */
	public synchronized void sendData(ResultData datensatz)
			throws DataNotSubscribedException, SendSubscriptionNotConfirmed {
		if (!m_sender.contains(schluessel(datensatz.getObject(), datensatz.getDataDescription()))) {
			throw new DataNotSubscribedException("Keine Sendeanmeldung für " + datensatz.getObject() + " "
					+ datensatz.getDataDescription());
		}
		verteilen(datensatz, true);
	}

	/**
	 * The wartezeit argument is ignored in this stub. It returns the current record, or a record
	 * without data, at once. The library's getData instead waits up to that time for a record when
	 * none has arrived yet.
	 */
	public synchronized ResultData getData(SystemObject objekt, DataDescription dd, long wartezeit) {
		return m_aktuell.getOrDefault(schluessel(objekt, dd), new ResultData(objekt, dd, getTime(), null));
	}

	public Data createData(AttributeGroup atg) {
		return new DatenKnoten(m_modell, new JsonObject());
	}

	public long getTime() {
		return System.currentTimeMillis();
	}

	public void sleepUntil(long zeit) {
		try {
			for (long rest = zeit - getTime(); rest > 0; rest = zeit - getTime()) {
				Thread.sleep(rest);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public SystemObject getLocalApplicationObject() {
		return m_modell.getApplikation();
	}
}
