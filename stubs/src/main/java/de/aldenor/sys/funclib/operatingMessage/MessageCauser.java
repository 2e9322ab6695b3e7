// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.operatingMessage;

import de.aldenor.dav.daf.main.config.SystemObject;

/** Urheber einer Betriebsmeldung. */
public class MessageCauser {

	private final SystemObject m_benutzer;
	private final String m_ursache;
	private final String m_veranlasser;

	public MessageCauser(SystemObject benutzer, String ursache, String veranlasser) {
		m_benutzer = benutzer;
		m_ursache = ursache;
		m_veranlasser = veranlasser;
	}
}
