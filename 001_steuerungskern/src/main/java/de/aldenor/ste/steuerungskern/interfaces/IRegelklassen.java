package de.aldenor.ste.steuerungskern.interfaces;

import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.List;

/**
 * Interface der Regelklassen für den Steuerungskern.
 *
 */
public interface IRegelklassen {

	/**
	 * Setzt die Verbindung für die Regelklasse.
	 * @param conn die Verbindung
	 */
	void setConnection(ClientDavInterface conn);
		
	
	/**
	 * Setzt die benötigten Parameter.
	 * @param parameter Aufrufparameter
	 */
	void setzeAufrufparameter(String[] parameter);
	
	
	/**
	 * Initialisiert die Liste mit allen relevanten Anzeigen.
	 * @param lstAnzeigen Liste der Anzeigen
	 */
	void setzeAnzeigen(List<Anzeigen> lstAnzeigen);
	
	
	/**
	 * Initialisiert die Anlage.
	 * @param anlage Anlage
	 */
	void setzeAnlage(String anlage);
	
	
	/**
	 * Führt die Regeln-Klassen durch.
	 */
	void fuehreRegelnDurch();
	
	
	/**
	 * Liefert, ob eine Änderung auf mindestens einer Anzeige durch die Regel-Klasse ausgelöst wurde.
	 * @return true wenn eine Änderung stattgefunden hat.
	 */
	boolean isAenderung();
	

	/**
	 * Setzt die Parameter zur Regelauswahl und Priorisierung.
	 * @param para Parameter
	 */
	void setParaPriorisierung(ParaPriorisierung para);

	
	/**
	 * Setzt die Parameter nachfolgender und vorangegangener Anzeigen.
	 * @param para Parameter nachfolgender und vorangegangener Anzeigen
	 */
	void setParaVorgaengerNachfolger(final ParameterVorgaengerNachfolger para);
	
	
	/**
	 * Setzt die Inhalte für diesen Umlauf. Im Fall zeitlicher Zustandsänderungen können die Inhalte für das aktuelle Vorintervall
	 * von den Anzeigeninhalten (z.B. aus SBA) abweichen.
	 * @param l Liste von Anzeigen
	 */
	void setErgebnisVorintervall(List<Anzeigen> l);
	
	
	/**
	 * Liefert die Beschreibung des aktuellen Lagebilds nach Durchführung der Regelklassen.
	 * Diese ist gedacht, um durch die Regelklasse einen kompakten Überblick über die aktuelle Situation zu erhalten.
	 * @return Beschreibung des Lagebilds
	 */
	String getBetriebsmeldung();
	
	
	/**
	 * Liefert die Bezeichnung dieser Regelklasse
	 * @return Bezeichnung der Regelklasse
	 */
	String getBezeichnungRegelklasse();
	

	/**
	 * Setzt das Parameterobjekt für schaltrelevante Abhängigkeiten.
	 * @param para Parameterobjekt für schaltrelevante Abhängigkeiten
	 */
	void setParaAbhaengigkeiten(final ParaAbhaengigkeiten para);

}
