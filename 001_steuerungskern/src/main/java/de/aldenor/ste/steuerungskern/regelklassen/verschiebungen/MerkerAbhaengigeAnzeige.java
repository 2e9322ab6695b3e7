/*
 * Groups dependent displays, each with a level and a switching reason, by the sign content they
 * were noted for, and later removes the matching switchings from a list of displays. addMerker
 * appends entries per content in call order. loescheNichtBenoetigteSchaltungen spares the last
 * entry of every content, while loescheAlleSchaltungen removes every entry of one content. Both
 * remove a display only while its highest-priority content is content-equal to the key.
 */
package de.aldenor.ste.steuerungskern.regelklassen.verschiebungen;

import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MerkerAbhaengigeAnzeige {

	/**
	 * Each list keeps entries in insertion order, which matters because the last entry of a list
	 * is the one spared from removal.
	 */
	private HashMap<WVZInhalt, Vector<Daten>> m_datenProInhalt = new HashMap<WVZInhalt, Vector<Daten>>();

	public void addMerker(SystemObject anzeige, int ebene, WVZInhalt inhalt, Aspect zustand) {
		Daten tmp = new Daten(anzeige, ebene, zustand);

		// The first entry for a content creates its list and later ones are appended; duplicates
		// are not filtered.
		if (!m_datenProInhalt.containsKey(inhalt)) {
			m_datenProInhalt.put(inhalt, new Vector<Daten>());
		}

		m_datenProInhalt.get(inhalt).add(tmp);
	}

	@Override
	public String toString() {

		Iterator<Map.Entry<WVZInhalt, Vector<Daten>>> keyIterator = m_datenProInhalt.entrySet().iterator();

		String result = "";

		while (keyIterator.hasNext()) {

			Map.Entry<WVZInhalt, Vector<Daten>> thisEntry = keyIterator.next();

			WVZInhalt inhalt = thisEntry.getKey();
			Vector<Daten> daten = thisEntry.getValue();

			// Each content gets a header line followed by one "-" line per entry; the order of
			// contents follows HashMap iteration.
			result += Tools.getWVZInhalt(inhalt) + ":\n";

			for (Daten tmp : daten) {
				result += "-" + tmp.toString() + "\n";
			}

		}

		return result;
	}

	public class Daten {
		private int m_ebene;
		private SystemObject m_abhaengigeAnzeige;
		private Aspect m_schaltgrund;

		public Daten(SystemObject anzeige, int ebene, Aspect schaltgrund) {
			m_abhaengigeAnzeige = anzeige;
			m_ebene = ebene;
			m_schaltgrund = schaltgrund;
		}

		public int getEbene() {
			return m_ebene;
		}

		public void setEbene(int ebene) {
			this.m_ebene = ebene;
		}

		public SystemObject getAbhaengigeAnzeige() {
			return m_abhaengigeAnzeige;
		}

		public void setAbhaengigeAnzeige(SystemObject abhaengigeAnzeige) {
			this.m_abhaengigeAnzeige = abhaengigeAnzeige;
		}

		public Aspect getSchaltgrund() {
			return m_schaltgrund;
		}

		public void setSchaltgrund(Aspect schaltgrund) {
			this.m_schaltgrund = schaltgrund;
		}

		@Override
		public String toString() {
			String result = "";

			result += "Ebene: " + getEbene() + " ";
			result += Tools.getObjektName(getAbhaengigeAnzeige()) + " ";
			result += getSchaltgrund().getName();

			return result;
		}

	}

	/**
	 * Returns the field itself, so changes made by the caller affect later removals.
	 */
	public HashMap<WVZInhalt, Vector<Daten>> getDatenProInhalt() {
		return m_datenProInhalt;
	}

	public void setDatenProInhalt(HashMap<WVZInhalt, Vector<Daten>> datenProInhalt) {
		this.m_datenProInhalt = datenProInhalt;
	}

	/**
	 * Loescht fuer jeden gemerkten Inhalt alle Schaltungen aus der Anzeigenliste, deren Inhalt mit hoechster
	 * Prioritaet diesem Inhalt entspricht, ausser der zuletzt gemerkten Schaltung (der Kooperation).
	 *
	 * @param alleAnzeigen
	 *            Die Liste mit den zu aendernden Schaltungen.
	 */
	public void loescheNichtBenoetigteSchaltungen(List<Anzeigen> alleAnzeigen) {

		Iterator<Map.Entry<WVZInhalt, Vector<Daten>>> keyIterator = m_datenProInhalt.entrySet().iterator();

		while (keyIterator.hasNext()) {

			Map.Entry<WVZInhalt, Vector<Daten>> thisEntry = keyIterator.next();
			WVZInhalt inhalt = thisEntry.getKey();
			Vector<Daten> daten = thisEntry.getValue();

			// Index of the last entry, which the loop never reaches: with 3 entries, indices 0 and
			// 1 are checked and 2 is kept. With one entry nothing is removed; an empty list,
			// possible only via setDatenProInhalt, gives -1 and the loop does not run.
			int kooperation = daten.size() - 1;

			for (int i = 0; i < kooperation; i++) {

				Anzeigen anzeigeTmp = Tools.bestimmeAnzeige(alleAnzeigen, daten.get(i).getAbhaengigeAnzeige());

				// A display whose top-priority content is no longer this content stays in the
				// list.
				if (anzeigeTmp.getInhaltMitHoechsterPrioritaet().isInhaltlichGleich(inhalt))
					alleAnzeigen.remove(anzeigeTmp);

			}

		}
	}

	/**
	 * Loescht alle fuer den angegebenen Inhalt gemerkten Schaltungen aus der Anzeigenliste, deren Inhalt mit
	 * hoechster Prioritaet diesem Inhalt entspricht.
	 *
	 * @param alleAnzeigen
	 *            Die Liste mit den zu aendernden Schaltungen.
	 */
	public void loescheAlleSchaltungen(List<Anzeigen> alleAnzeigen, WVZInhalt inhalt) {

		// A content that was never noted removes nothing.
		if (!m_datenProInhalt.containsKey(inhalt))
			return;

		// Unlike the loop above, this also covers the last noted entry.
		for (Daten data : m_datenProInhalt.get(inhalt)) {
			Anzeigen anzeigeTmp = Tools.bestimmeAnzeige(alleAnzeigen, data.getAbhaengigeAnzeige());
			if (anzeigeTmp.getInhaltMitHoechsterPrioritaet().isInhaltlichGleich(inhalt))
				alleAnzeigen.remove(anzeigeTmp);
		}

	}
}
