// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.operatingMessage;

import de.aldenor.dav.daf.main.config.SystemObject;

/** Versand von Betriebsmeldungen: jede Meldung wird auf der Standardausgabe ausgegeben. */
public class MessageSender {

	private static final MessageSender INSTANZ = new MessageSender();

	private String m_kennung = "";

	private MessageSender() {
	}

	public static MessageSender getInstance() {
		return INSTANZ;
	}

	public void setApplicationLabel(String kennung) {
		m_kennung = kennung;
	}

	public void sendMessage(String id, MessageType typ, String typZusatz, MessageGrade klasse, SystemObject objekt,
			MessageState status, MessageCauser urheber, String text) {
		System.out.println("Betriebsmeldung: " + m_kennung + " " + klasse + " " + text);
	}
}
