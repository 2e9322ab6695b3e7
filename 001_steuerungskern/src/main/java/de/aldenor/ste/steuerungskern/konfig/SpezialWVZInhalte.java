package de.aldenor.ste.steuerungskern.konfig;

/**
 * Stellt Konstanten fuer einige Anzeigeninhalte bereit.
 * Werden bei Bedarf statisch gesetzt
 */
public class SpezialWVZInhalte
{

	/** WVZ-Inhalt "Dunkel"*/
	public static String _pidDunkel;
	
	/** WVZ-Inhalt "Beliebig". Das ist derjenige der ggf. unten abgesetzt wird*/
	public static String _pidBeliebig;
	
	/**Setzt den aktuellen WVZ-Inhalt der Anzeige nicht um*/
	public static String _pidBeibehalten;

	/**Don't care*/
	public static String _pidDontCare;
}
