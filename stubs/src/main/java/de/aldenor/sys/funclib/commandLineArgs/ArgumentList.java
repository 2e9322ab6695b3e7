// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.commandLineArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Aufrufargumente der Form -Name=Wert. */
public class ArgumentList {

	private final List<String> m_argumente;

	public ArgumentList(String[] args) {
		m_argumente = new ArrayList<>(Arrays.asList(args));
	}

	/**
	 * Nimmt ein Argument von der Liste.
	 *
	 * @param nameUndVorgabe "-Name=Vorgabe"
	 * @return das angegebene Argument oder eines mit der Vorgabe
	 */
	public Argument fetchArgument(String nameUndVorgabe) {
		int gleich = nameUndVorgabe.indexOf('=');
		String name = gleich < 0 ? nameUndVorgabe : nameUndVorgabe.substring(0, gleich);
		String wert = gleich < 0 ? "" : nameUndVorgabe.substring(gleich + 1);
		for (int i = 0; i < m_argumente.size(); i++) {
			String a = m_argumente.get(i);
			if (a.equals(name) || a.startsWith(name + "=")) {
				m_argumente.remove(i);
				wert = a.length() > name.length() ? a.substring(name.length() + 1) : "";
				break;
			}
		}
		return new Argument(wert);
	}

	/** @return die übrigen Argumente; die Liste ist danach leer */
	public String[] fetchUnusedArguments() {
		String[] rest = m_argumente.toArray(new String[0]);
		m_argumente.clear();
		return rest;
	}

	@Override
	public String toString() {
		return m_argumente.toString();
	}

	/** Ein Argument. */
	public static class Argument {

		private final String m_wert;

		Argument(String wert) {
			m_wert = wert;
		}

		public String getValue() {
			return m_wert;
		}

		public boolean booleanValue() {
			return "true".equalsIgnoreCase(m_wert.trim());
		}
	}
}
