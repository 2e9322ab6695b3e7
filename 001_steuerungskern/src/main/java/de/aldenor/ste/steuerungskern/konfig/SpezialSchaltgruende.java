package de.aldenor.ste.steuerungskern.konfig;

import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.steuerungskern.Steuerungskern;

/**
 *Hält Aspekte bereit, um zu prüfen, ob Schaltungen derzeit ein Handprogramm
 * ein Sonderprogramm ein Autarkprogramm oder ein andere Schaltvorgabe
 * als diese anwesend sind
 */
public class SpezialSchaltgruende
{
	/**Aspekt "Handschaltung"*/
	public static Aspect _handprogramm = (Aspect) DaVKommunikation.bestimmeKonfigurationsObjekt(
			Steuerungskern.getConnection(), "asp.sswSbaHandschaltung");
	
	/**Aspekt "Sonderprogramm"*/
	public static Aspect _sonderprogramm = (Aspect) DaVKommunikation.bestimmeKonfigurationsObjekt(
			Steuerungskern.getConnection(),
			"asp.sswSbaSonderprogramm");
	
	/**Aspekt "Autarkprogramm"*/
	public static Aspect _autark = (Aspect) DaVKommunikation.bestimmeKonfigurationsObjekt(
			Steuerungskern.getConnection(),
			"asp.sswSbaAutarkprogramm");
	
	/**Aspekt "Externe Trigger"*/
	public static Aspect _extern = (Aspect) DaVKommunikation.bestimmeKonfigurationsObjekt(
			Steuerungskern.getConnection(),
			"asp.sswSbaExterneTrigger");
	
}
