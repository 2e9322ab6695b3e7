package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;

/**
 * Datenelement vom Typ WZG.
 */
public class DeWzg extends De {

	/** Konstruktor */
	public DeWzg(ClientDavConnection connection, String pid) {
		super(connection, pid);
	}
}
