// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.application;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.DateiDatenModell;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

/**
 * Startet eine Applikation: nimmt -konfiguration=DATEI (Pflicht) und -daten=DATEI (optional) von
 * den Argumenten, ruft parseArguments, lädt die Konfiguration, baut die Verbindung auf, ruft
 * initialize und spielt dann die Datendatei ab. Ein Fehler im Start beendet das Programm mit 1.
 */
public class StandardApplicationRunner {

	private StandardApplicationRunner() {
	}

	public static void run(StandardApplication applikation, String[] args) {
		try {
			ArgumentList argumente = new ArgumentList(args);
			String konfiguration = argumente.fetchArgument("-konfiguration=").getValue();
			String daten = argumente.fetchArgument("-daten=").getValue();
			if (konfiguration.isEmpty()) {
				throw new IllegalArgumentException("Argument -konfiguration=DATEI fehlt");
			}
			applikation.parseArguments(argumente);
			ClientDavConnection verbindung = new ClientDavConnection(new DateiDatenModell(konfiguration));
			if (!daten.isEmpty()) {
				verbindung.ladeDaten(daten);
			}
			applikation.initialize(verbindung);
			verbindung.spieleDaten();
		} catch (Exception e) {
			System.err.println("Fehler beim Start von " + applikation.getClass().getName() + ": " + e);
			e.printStackTrace();
			System.exit(1);
		}
	}
}
