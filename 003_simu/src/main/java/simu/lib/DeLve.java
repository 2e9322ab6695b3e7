package simu.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;

/**
 * Datenelement vom Typ LVE. Empfängt zusätzlich die negativen Quittungen und die
 * Ergebnismeldungen; das Steuermodul setzt daraus den Quittungscode und den Zeitpunkt.
 */
public class DeLve extends De {

	/** Code der negativen Quittung, -1: keine negative Quittung */
	private int m_tlsLveNegativeQuittungCode = -1;
	/** Datenzeit der letzten Ergebnismeldung */
	private long m_zeitpunktLetzterDatensatz;

	/** Konstruktor */
	public DeLve(ClientDavConnection connection, String pid) {
		super(connection, pid);
	}

	@Override
	public void datenAnmelden() {
		super.datenAnmelden();
		empfaengerAnmelden("atg.tlsLveNegativeQuittung");
		empfaengerAnmelden("atg.tlsLveErgebnisMeldungVersion10Bis23");
	}

	@Override
	public boolean isNegativeQuittungVorhanden() {
		return m_tlsLveNegativeQuittungCode != -1;
	}

	/** Setzt den Code der negativen Quittung (-1: keine). */
	public void setTlsLveNegativeQuittungCode(int code) {
		m_tlsLveNegativeQuittungCode = code;
	}

	/** Setzt die Datenzeit der letzten Ergebnismeldung. */
	public void setZeitpunktLetzterDatensatz(long zeitpunkt) {
		m_zeitpunktLetzterDatensatz = zeitpunkt;
	}
}
