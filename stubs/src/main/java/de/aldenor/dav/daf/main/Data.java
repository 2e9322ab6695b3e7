// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.SystemObject;

/**
 * Baum aus benannten Elementen, Feldern und Werten. Ein nie gesetztes Element liest sich als leerer
 * Text, 0, leere Referenz oder Feld der Länge 0; Schreiben legt es an.
 */
public interface Data {

	Data getItem(String name);

	Array getArray(String name);

	ReferenceArray getReferenceArray(String name);

	ReferenceValue getReferenceValue(String name);

	NumberValue getScaledValue(String name);

	NumberValue getUnscaledValue(String name);

	TextValue getTextValue(String name);

	TimeValue getTimeValue(String name);

	TextValue asTextValue();

	NumberValue asScaledValue();

	NumberValue asUnscaledValue();

	TimeValue asTimeValue();

	/** Feld von Elementen oder Zahlen. */
	interface Array {

		Data getItem(int index);

		int getLength();

		void setLength(int laenge);

		NumberValue getUnscaledValue(int index);
	}

	/** Feld von Referenzen. */
	interface ReferenceArray {

		SystemObject getSystemObject(int index);

		ReferenceValue getReferenceValue(int index);

		int getLength();

		void setLength(int laenge);
	}

	/** Referenz auf ein Objekt. */
	interface ReferenceValue {

		SystemObject getSystemObject();

		void setSystemObject(SystemObject objekt);
	}

	/** Textwert. */
	interface TextValue {

		String getText();

		String getValueText();

		void setText(String text);
	}

	/** Zahlwert; Text, der eine Zahl ist, liest sich als Zahl. */
	interface NumberValue {

		int intValue();

		long longValue();

		float floatValue();

		boolean isNumber();

		String getValueText();

		void set(int wert);

		void set(long wert);

		void set(float wert);

		void setText(String text);
	}

	/** Zeitwert in Millisekunden. */
	interface TimeValue {

		long getMillis();

		void setMillis(long millis);
	}
}
