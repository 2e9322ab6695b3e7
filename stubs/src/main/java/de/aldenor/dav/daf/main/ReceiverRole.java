// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Rolle eines Empfängers (Empfänger oder Senke). */
public class ReceiverRole {

	private static final ReceiverRole RECEIVER = new ReceiverRole("Empfänger");
	private static final ReceiverRole DRAIN = new ReceiverRole("Senke");

	private final String m_name;

	private ReceiverRole(String name) {
		m_name = name;
	}

	public static ReceiverRole receiver() {
		return RECEIVER;
	}

	public static ReceiverRole drain() {
		return DRAIN;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
