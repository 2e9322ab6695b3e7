// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

/** Rolle eines Senders (Sender oder Quelle). */
public class SenderRole {

	private static final SenderRole SENDER = new SenderRole("Sender");
	private static final SenderRole SOURCE = new SenderRole("Quelle");

	private final String m_name;

	private SenderRole(String name) {
		m_name = name;
	}

	public static SenderRole sender() {
		return SENDER;
	}

	public static SenderRole source() {
		return SOURCE;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
