package de.aldenor.ste.entfernungsangaben.entfernungsangaben;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Treppenfunktion eines Anzeigeninhalts: Stufen aus einer Entfernung in Metern und dem Objekt,
 * das ab dieser Entfernung dargestellt wird.
 */
public class TreppenFunktion {

	/** Anzeigeninhalt, zu dem die Funktion gehört */
	private SystemObject m_anzeigeInhalt;

	/** Entfernungen der Stufen in Metern */
	private List<Long> m_entfernungen = new ArrayList<Long>();

	/** Darstellungsobjekte der Stufen */
	private List<SystemObject> m_darstellungsObjekte = new ArrayList<SystemObject>();

	/**
	 * Wertet eine Treppenfunktion aus.
	 * @param item Element mit AnzeigeInhalt und Stufen
	 */
	TreppenFunktion(Data item) {
		m_anzeigeInhalt = item.getReferenceValue("AnzeigeInhalt").getSystemObject();
		Data.Array stufen = item.getArray("Stufen");
		for (int i = 0; i < stufen.getLength(); i++) {
			m_entfernungen.add(stufen.getItem(i).getUnscaledValue("Entfernung").longValue());
			m_darstellungsObjekte.add(stufen.getItem(i).getReferenceValue("DarstellungsObjekt").getSystemObject());
		}
	}

	/**
	 * @return Anzeigeninhalt, zu dem die Funktion gehört
	 */
	SystemObject getAnzeigeInhalt() {
		return m_anzeigeInhalt;
	}

	/**
	 * @param entfernung Entfernung in Metern (ohne Vorzeichen)
	 * @return Objekt der Stufe mit der größten Entfernung, die nicht größer als die übergebene ist,
	 *         oder <code>null</code>
	 */
	SystemObject getStufe(long entfernung) {
		SystemObject ergebnis = null;
		long besteEntfernung = -1;
		for (int i = 0; i < m_entfernungen.size(); i++) {
			long stufe = m_entfernungen.get(i);
			if (stufe <= entfernung && stufe > besteEntfernung) {
				besteEntfernung = stufe;
				ergebnis = m_darstellungsObjekte.get(i);
			}
		}
		return ergebnis;
	}
}
