package simu.sba.lib;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ResultData;

/**
 * Simulierter Anzeigenquerschnitt: empfängt die Anweisungen (atg.anzeigeQuerschnittEigenschaftSoll,
 * asp.anweisung) wie eine {@link Anzeige} und publiziert den Istzustand
 * (atg.anzeigeQuerschnittEigenschaftIst, asp.aqZustand), wenn der Konverter etwas zu senden hat.
 */
public class AnzeigenQuerschnitt extends Anzeige
{
	/**
	 * Istzustand des Anzeigenquerschnitts; erst beim ersten Empfang angelegt, da Anweisungen schon
	 * während des Konstruktors der Oberklasse eintreffen können.
	 */
	private AnzeigeQuerschnittEigenschaftIst m_istQuerschnitt;

	/**
	 * Konstruktor
	 *
	 * @param connection Verbindung zum Datenverteiler
	 * @param pid        Pid des Anzeigenquerschnitts
	 */
	public AnzeigenQuerschnitt(ClientDavConnection connection, String pid)
	{
		super(connection, pid, "atg.anzeigeQuerschnittEigenschaftSoll", "atg.anzeigeQuerschnittEigenschaftIst");
	}

	@Override
	protected Data erzeugeIst(ResultData anweisung)
	{
		if(m_istQuerschnitt == null)
		{
			m_istQuerschnitt = new AnzeigeQuerschnittEigenschaftIst();
		}
		m_istQuerschnitt.setData(anweisung);
		return m_istQuerschnitt.erzeugeDatensatz(m_connection);
	}
}
