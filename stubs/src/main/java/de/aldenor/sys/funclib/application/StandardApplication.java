// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.sys.funclib.application;

import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

/** Applikation, die {@link StandardApplicationRunner} startet. */
public interface StandardApplication {

	void parseArguments(ArgumentList argumente) throws Exception;

	void initialize(ClientDavInterface verbindung) throws Exception;
}
