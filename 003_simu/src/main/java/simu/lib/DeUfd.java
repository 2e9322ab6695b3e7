package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;

/**
 * Datenelement vom Typ UFD.
 */
public class DeUfd extends De {

	/** Konstruktor */
	public DeUfd(ClientDavConnection connection, String pid) {
		super(connection, pid);
	}
}
