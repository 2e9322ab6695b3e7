package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;

/**
 * Datenelement vom Typ Systemdaten.
 */
public class DeSys extends De {

	/** Konstruktor */
	public DeSys(ClientDavConnection connection, String pid) {
		super(connection, pid);
	}
}
