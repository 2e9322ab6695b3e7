package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;

/**
 * Datenelement vom Typ VLT.
 */
public class DeVlt extends De {

	/** Konstruktor */
	public DeVlt(ClientDavConnection connection, String pid) {
		super(connection, pid);
	}
}
