// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DatenKnoten;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Datenmodell aus einer Konfigurationsdatei (JSON): Bereich, Typen und Objekte mit
 * Konfigurationsdaten und Mengen. Je Objekt gibt es genau eine Instanz.
 */
public class DateiDatenModell implements DataModel {

	private final Map<String, Objekt> m_objekte = new HashMap<>();
	private final Map<Long, Objekt> m_ids = new HashMap<>();
	private final Map<String, Typ> m_typen = new HashMap<>();
	private final Set<Long> m_vergebeneIds = new HashSet<>();
	private long m_letzteId;
	private final KonfigObjekt m_bereich;
	private final DynObjekt m_applikation;

	/**
	 * @param datei Pfad der Konfigurationsdatei
	 * @throws IOException wenn die Datei nicht lesbar ist
	 */
	public DateiDatenModell(String datei) throws IOException {
		JsonObject wurzel;
		try (Reader r = Files.newBufferedReader(Paths.get(datei), StandardCharsets.UTF_8)) {
			wurzel = JsonParser.parseReader(r).getAsJsonObject();
		}
		List<JsonObject> objekte = new ArrayList<>();
		if (wurzel.has("objekte")) {
			for (JsonElement e : wurzel.getAsJsonArray("objekte")) {
				objekte.add(e.getAsJsonObject());
				if (e.getAsJsonObject().has("id")) {
					m_vergebeneIds.add(e.getAsJsonObject().get("id").getAsLong());
				}
			}
		}
		String bereich = wurzel.get("bereich").getAsString();
		m_bereich = anlegen(new KonfigObjekt(), bereich, bereich, naechsteId(), "typ.konfigurationsBereich");
		if (wurzel.has("typen")) {
			for (JsonElement e : wurzel.getAsJsonArray("typen")) {
				typ(e.getAsString());
			}
		}
		for (JsonObject o : objekte) {
			String pid = o.get("pid").getAsString();
			String typ = o.get("typ").getAsString();
			Objekt objekt = typ.equals("typ.aspekt") ? new AspektObjekt()
					: typ.equals("typ.attributgruppe") ? new AtgObjekt()
					: o.has("dynamisch") && o.get("dynamisch").getAsBoolean() ? new DynObjekt() : new KonfigObjekt();
			anlegen(objekt, pid, o.has("name") ? o.get("name").getAsString() : pid,
					o.has("id") ? o.get("id").getAsLong() : naechsteId(), typ);
			objekt.m_konfigurationsdaten = o.getAsJsonObject("konfigurationsdaten");
			objekt.m_mengen = o.getAsJsonObject("mengen");
		}
		m_applikation = anlegen(new DynObjekt(), "applikation", "applikation", naechsteId(), "typ.applikation");
	}

	private long naechsteId() {
		do {
			m_letzteId++;
		} while (m_vergebeneIds.contains(m_letzteId));
		return m_letzteId;
	}

	private <T extends Objekt> T anlegen(T objekt, String pid, String name, long id, String typ) {
		objekt.m_pid = pid;
		objekt.m_name = name;
		objekt.m_id = id;
		m_objekte.put(pid, objekt);
		m_ids.put(id, objekt);
		objekt.m_typ = typ(typ);
		objekt.m_typ.m_elemente.add(objekt);
		return objekt;
	}

	private Typ typ(String pid) {
		Typ typ = m_typen.get(pid);
		if (typ == null) {
			typ = new Typ();
			m_typen.put(pid, typ);
			anlegen(typ, pid, pid, naechsteId(), "typ.typ");
		}
		return typ;
	}

	/** @return Objekt der eigenen Applikation */
	public SystemObject getApplikation() {
		return m_applikation;
	}

	public AttributeGroup getAttributeGroup(String pid) {
		SystemObject o = getObject(pid);
		return o instanceof AttributeGroup ? (AttributeGroup) o : null;
	}

	public Aspect getAspect(String pid) {
		SystemObject o = getObject(pid);
		return o instanceof Aspect ? (Aspect) o : null;
	}

	public SystemObject getObject(String pid) {
		return pid == null ? null : m_objekte.get(pid);
	}

	public SystemObject getObject(long id) {
		return m_ids.get(id);
	}

	public SystemObjectType getType(String pid) {
		return pid == null ? null : m_typen.get(pid);
	}

	/** Gemeinsamer Teil aller Objekte. */
	private class Objekt implements SystemObject {
		String m_pid;
		String m_name;
		long m_id;
		Typ m_typ;
		JsonObject m_konfigurationsdaten;
		JsonObject m_mengen;

		public String getPid() {
			return m_pid;
		}

		public String getName() {
			return m_name;
		}

		public long getId() {
			return m_id;
		}

		public SystemObjectType getType() {
			return m_typ;
		}

		public boolean isOfType(String typPid) {
			return m_typ.m_pid.equals(typPid);
		}

		public ConfigurationObject getConfigurationArea() {
			return m_bereich;
		}

		public Data getConfigurationData(AttributeGroup atg) {
			if (atg == null || m_konfigurationsdaten == null || !m_konfigurationsdaten.has(atg.getPid())) {
				return null;
			}
			return new DatenKnoten(DateiDatenModell.this, m_konfigurationsdaten.getAsJsonObject(atg.getPid()));
		}

		public NonMutableSet getNonMutableSet(String name) {
			if (m_mengen == null || !m_mengen.has(name)) {
				return null;
			}
			return () -> {
				List<SystemObject> elemente = new ArrayList<>();
				for (JsonElement e : m_mengen.getAsJsonArray(name)) {
					SystemObject o = getObject(e.getAsString());
					if (o != null) {
						elemente.add(o);
					}
				}
				return elemente;
			};
		}

		@Override
		public String toString() {
			return m_pid;
		}
	}

	private class KonfigObjekt extends Objekt implements ConfigurationObject {
	}

	private class DynObjekt extends Objekt implements DynamicObject {
	}

	private class AspektObjekt extends KonfigObjekt implements Aspect {
	}

	private class AtgObjekt extends KonfigObjekt implements AttributeGroup {
	}

	private class Typ extends KonfigObjekt implements ConfigurationObjectType, DynamicObjectType {
		final List<SystemObject> m_elemente = new ArrayList<>();

		public boolean isConfigurating() {
			return m_elemente.stream().noneMatch(o -> o instanceof DynamicObject);
		}

		public List<SystemObject> getElements() {
			return new ArrayList<>(m_elemente);
		}
	}
}
