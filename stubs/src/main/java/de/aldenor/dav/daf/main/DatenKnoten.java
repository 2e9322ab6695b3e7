// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.math.BigDecimal;

/**
 * Zeiger auf eine Stelle eines Datenbaums (JSON). Lesen einer fehlenden Stelle liefert den leeren
 * Wert, Schreiben legt die Stelle samt ihrer Eltern an. Referenzen stehen als Pid im Baum.
 */
public class DatenKnoten implements Data, Data.Array, Data.ReferenceArray, Data.ReferenceValue, Data.TextValue,
		Data.NumberValue, Data.TimeValue {

	private final DataModel m_modell;
	private final DatenKnoten m_eltern;
	private final String m_name;
	private final int m_index;
	private final JsonObject m_wurzel;

	/**
	 * @param modell Datenmodell zum Auflösen der Referenzen
	 * @param wurzel Inhalt des Datensatzes
	 */
	public DatenKnoten(DataModel modell, JsonObject wurzel) {
		m_modell = modell;
		m_eltern = null;
		m_name = null;
		m_index = -1;
		m_wurzel = wurzel;
	}

	private DatenKnoten(DatenKnoten eltern, String name, int index) {
		m_modell = eltern.m_modell;
		m_eltern = eltern;
		m_name = name;
		m_index = index;
		m_wurzel = null;
	}

	/** @return Kopie des Inhalts dieser Stelle */
	JsonElement kopie() {
		JsonElement e = lesen();
		return e == null ? JsonNull.INSTANCE : e.deepCopy();
	}

	private JsonElement lesen() {
		if (m_eltern == null) {
			return m_wurzel;
		}
		JsonElement e = m_eltern.lesen();
		if (m_name != null) {
			return e != null && e.isJsonObject() ? e.getAsJsonObject().get(m_name) : null;
		}
		return e != null && e.isJsonArray() && m_index < e.getAsJsonArray().size() ? e.getAsJsonArray().get(m_index) : null;
	}

	private void schreiben(JsonElement wert) {
		if (m_name != null) {
			m_eltern.behaelter(true).getAsJsonObject().add(m_name, wert);
		} else {
			JsonArray feld = m_eltern.behaelter(false).getAsJsonArray();
			while (feld.size() <= m_index) {
				feld.add(JsonNull.INSTANCE);
			}
			feld.set(m_index, wert);
		}
	}

	private JsonElement behaelter(boolean objekt) {
		JsonElement e = lesen();
		if (e != null && (objekt ? e.isJsonObject() : e.isJsonArray())) {
			return e;
		}
		e = objekt ? new JsonObject() : new JsonArray();
		schreiben(e);
		return e;
	}

	private Number zahl() {
		JsonElement e = lesen();
		if (e == null || !e.isJsonPrimitive() || e.getAsJsonPrimitive().isBoolean()) {
			return null;
		}
		try {
			return new BigDecimal(e.getAsString().trim());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public Data getItem(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public Array getArray(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public ReferenceArray getReferenceArray(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public ReferenceValue getReferenceValue(String name) {
		return new DatenKnoten(this, name, -1);
	}

	/**
	 * Here getScaledValue reads the same raw value as getUnscaledValue, so the scaling factor of
	 * the attribute type is never applied. In the library, the scaled value is the unscaled one
	 * multiplied by that factor.
	 */
	public NumberValue getScaledValue(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public NumberValue getUnscaledValue(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public TextValue getTextValue(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public TimeValue getTimeValue(String name) {
		return new DatenKnoten(this, name, -1);
	}

	public TextValue asTextValue() {
		return this;
	}

	public NumberValue asScaledValue() {
		return this;
	}

	public NumberValue asUnscaledValue() {
		return this;
	}

	public TimeValue asTimeValue() {
		return this;
	}

	public Data getItem(int index) {
		return new DatenKnoten(this, null, index);
	}

	public NumberValue getUnscaledValue(int index) {
		return new DatenKnoten(this, null, index);
	}

	public ReferenceValue getReferenceValue(int index) {
		return new DatenKnoten(this, null, index);
	}

	public SystemObject getSystemObject(int index) {
		return getReferenceValue(index).getSystemObject();
	}

	public int getLength() {
		JsonElement e = lesen();
		return e != null && e.isJsonArray() ? e.getAsJsonArray().size() : 0;
	}

	public void setLength(int laenge) {
		JsonArray feld = behaelter(false).getAsJsonArray();
		while (feld.size() < laenge) {
			feld.add(JsonNull.INSTANCE);
		}
		while (feld.size() > laenge) {
			feld.remove(feld.size() - 1);
		}
	}

	public SystemObject getSystemObject() {
		JsonElement e = lesen();
		return e != null && e.isJsonPrimitive() ? m_modell.getObject(e.getAsString()) : null;
	}

	public void setSystemObject(SystemObject objekt) {
		schreiben(objekt == null ? JsonNull.INSTANCE : new JsonPrimitive(objekt.getPid()));
	}

	public String getText() {
		JsonElement e = lesen();
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}

	public String getValueText() {
		return getText();
	}

	public void setText(String text) {
		schreiben(text == null ? JsonNull.INSTANCE : new JsonPrimitive(text));
	}

	public int intValue() {
		Number n = zahl();
		return n == null ? 0 : n.intValue();
	}

	public long longValue() {
		Number n = zahl();
		return n == null ? 0 : n.longValue();
	}

	public float floatValue() {
		Number n = zahl();
		return n == null ? 0 : n.floatValue();
	}

	public boolean isNumber() {
		return zahl() != null;
	}

	public void set(int wert) {
		schreiben(new JsonPrimitive(wert));
	}

	public void set(long wert) {
		schreiben(new JsonPrimitive(wert));
	}

	public void set(float wert) {
		schreiben(new JsonPrimitive(wert));
	}

	public long getMillis() {
		return longValue();
	}

	public void setMillis(long millis) {
		set(millis);
	}

	@Override
	public String toString() {
		return String.valueOf(lesen());
	}
}
