package de.aldenor.ste.entfernungsangaben.entfernungsangaben;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.util.ArrayList;
import java.util.List;

/**
 * Entfernungsangaben (atg.sswSbaEntfernungsAngaben an der Anlage): Treppenfunktionen, die einen
 * Anzeigeninhalt und eine Entfernung in das Objekt umsetzen, das diese Entfernung darstellt.
 */
public class EntfernungsAngaben extends DaVKommunikation {

	/** Pid der Attributgruppe der Parameter */
	private String _pidAtg = "atg.sswSbaEntfernungsAngaben";

	/** Treppenfunktionen in der Reihenfolge der Parameter */
	private List<TreppenFunktion> m_treppenFunktionen = new ArrayList<TreppenFunktion>();

	/**
	 * Konstruktor; ohne Verbindung oder Anlage gibt es keine Treppenfunktionen.
	 * @param connection Verbindung zum Datenverteiler
	 * @param anlage Anlage, an der die Parameter stehen
	 */
	public EntfernungsAngaben(ClientDavConnection connection, String anlage) {
		super(connection);
		if (connection != null && anlage != null) {
			Thread t = new Thread(this);
			t.setName(this.getClass().getName());
			t.start();
			leseDatenDirektUndBeiUpdate(anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
		}
	}

	@Override
	public void auswerteAttributgruppen(ResultData[] resultate) {
		for (ResultData resultat : resultate) {
			if (resultat.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg)) {
				List<TreppenFunktion> funktionen = new ArrayList<TreppenFunktion>();
				if (resultat.hasData()) {
					Data.Array feld = resultat.getData().getArray("TreppenFunktionen");
					for (int i = 0; i < feld.getLength(); i++) {
						funktionen.add(new TreppenFunktion(feld.getItem(i)));
					}
				}
				m_treppenFunktionen = funktionen;
			}
		}
	}

	/**
	 * @param inhalt Anzeigeninhalt
	 * @return erste Treppenfunktion des Inhalts, <code>null</code> wenn es keine gibt oder der
	 *         Inhalt <code>null</code> ist
	 */
	public TreppenFunktion getErsteTreppenFunktion(SystemObject inhalt) {
		if (inhalt != null) {
			for (TreppenFunktion funktion : m_treppenFunktionen) {
				if (inhalt.equals(funktion.getAnzeigeInhalt())) {
					return funktion;
				}
			}
		}
		return null;
	}

	/**
	 * @param inhalt Anzeigeninhalt
	 * @param entfernung Entfernung in Metern; das Vorzeichen gibt nur die Richtung an
	 * @param funktion Treppenfunktion
	 * @return Objekt der passenden Stufe, sonst der Inhalt selbst
	 */
	public SystemObject getDarstellungsObjekt(SystemObject inhalt, long entfernung, TreppenFunktion funktion) {
		SystemObject stufe = funktion != null ? funktion.getStufe(Math.abs(entfernung)) : null;
		return stufe != null ? stufe : inhalt;
	}
}
