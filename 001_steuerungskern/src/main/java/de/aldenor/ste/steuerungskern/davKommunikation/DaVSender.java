/*
 * Sends data to the DaV through the inherited send and subscribe methods, while any received data
 * passed to auswerteAttributgruppen is ignored.
 */
package de.aldenor.ste.steuerungskern.davKommunikation;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ResultData;

public class DaVSender extends DaVKommunikation{

	public DaVSender(ClientDavConnection connection) {
		// The connection is kept in the inherited m_connection, which every inherited send and
		// subscribe method reads.
		super(connection);
	}

	/**
	 * NOP, KEINE BEARBEITUNG EINGEHENDER DATEN
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate) {
	}

}
