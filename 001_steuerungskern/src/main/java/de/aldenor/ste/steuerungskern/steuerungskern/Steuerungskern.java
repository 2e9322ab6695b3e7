package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.sys.funclib.application.StandardApplication;
import de.aldenor.sys.funclib.application.StandardApplicationRunner;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;
import de.aldenor.sys.funclib.debug.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the control core. All state is static, so there is one set of values per JVM, and
 * other classes read it through the static getters.
 */
public class Steuerungskern implements StandardApplication
{

	/** Verbindung zum Datenverteiler. */
	private static ClientDavConnection m_connection;

	/** Die Anlage. */
	private static String m_anlage;

	/** Funktion des Steuerungskerns */
	private static String m_funktion;

	/** PID der geltenden Signalbild-Regelklassen. */
	private static String m_regelKlassen1;
	
	/** PID der geltenden Signalbild-Regelklassen. */
	private static String m_regelKlassen2;
	
	/** PID der geltenden Signalbild-Regelklassen. */
	private static String m_regelKlassen3;
	
	/** PID der geltenden Signalbild-Regelklassen. */
	private static String m_regelKlassen4;
	
	/** PID der geltenden Signalbild-Regelklassen. */
	private static String m_regelKlassen5;
	
	/** PID der geltenden Signalbild-Regelklassen. */
	private static String m_regelKlassen6;

	/** Gibt an, ob Zwischenergebnisse publiziert werden sollen. */
	private static boolean m_publiziereZwischenErgebnisse;
	
	/** Wert des Aufrufparameters -AnfrageDirekt. */
	private static boolean m_anfrageDirekt;
	
	/** Das Debug-Objekt */
	private static Debug m_debug;

	/** Gibt an, ob die Ergebnisse bei zu vielen Iterationen publiziert werden sollen. */
	private static boolean m_publiziereBeiZuvielenIterationen;
	
	/** Bearbeitung der vom Steuerungskern erzeugten Daten. */
	private static SteuerungskernBearbeitung m_steuerungsKernBearbeitung;
	
	/**
	 * Standardkonstruktor.
	 */
	public Steuerungskern()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void initialize(ClientDavInterface connection) throws Exception
	{
		// The connection supplied by the runner must be a ClientDavConnection; otherwise the cast
		// throws ClassCastException.
		m_connection = (ClientDavConnection)connection;
		// Called only to create the configuration instance before the processing object exists.
		// The return value is not used.
		Konfiguration.getInstanz();
		// Uses m_anlage and m_funktion from parseArguments. If those arguments were missing, null
		// is passed on.
		m_steuerungsKernBearbeitung = new SteuerungskernBearbeitung(m_connection, m_anlage, m_funktion);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	public void parseArguments(ArgumentList arguments) throws Exception
	{
		// Logger holen.
		m_debug = Debug.getLogger();
		m_debug.fine("argumentList = " + arguments);
		
		// Anlage
		ArgumentList.Argument argAnlage = arguments.fetchArgument("-Anlage=");
		// These text arguments are optional here; when one is absent, its field stays null.
		if(argAnlage != null)
		{
			m_anlage = argAnlage.getValue();
		}
		
		// Funktion
		ArgumentList.Argument argumentFunktion = arguments.fetchArgument("-Funktion=");
		if(argumentFunktion != null)
		{
			m_funktion = argumentFunktion.getValue();
		}

		// Signalbild-Regelklassen.
		ArgumentList.Argument argRegelKlassen1 = arguments.fetchArgument("-Regelklasse1=");
		if(argRegelKlassen1 != null)
		{
			m_regelKlassen1 = argRegelKlassen1.getValue();
		}
		ArgumentList.Argument argRegelKlassen2 = arguments.fetchArgument("-Regelklasse2=");
		if(argRegelKlassen2 != null)
		{
			m_regelKlassen2 = argRegelKlassen2.getValue();
		}
		ArgumentList.Argument argRegelKlassen3 = arguments.fetchArgument("-Regelklasse3=");
		if(argRegelKlassen3 != null)
		{
			m_regelKlassen3 = argRegelKlassen3.getValue();
		}
		ArgumentList.Argument argRegelKlassen4 = arguments.fetchArgument("-Regelklasse4=");
		if(argRegelKlassen4 != null)
		{
			m_regelKlassen4 = argRegelKlassen4.getValue();
		}
		ArgumentList.Argument argRegelKlassen5 = arguments.fetchArgument("-Regelklasse5=");
		if(argRegelKlassen5 != null)
		{
			m_regelKlassen5 = argRegelKlassen5.getValue();
		}
		ArgumentList.Argument argRegelKlassen6 = arguments.fetchArgument("-Regelklasse6=");
		if(argRegelKlassen6 != null)
		{
			m_regelKlassen6 = argRegelKlassen6.getValue();
		}

		// Zwischenergebnisse
		ArgumentList.Argument argZwischenergebnisse = arguments.fetchArgument("-Zwischenergebnisse=false");
		if(argZwischenergebnisse != null)
		{
			m_publiziereZwischenErgebnisse = argZwischenergebnisse.booleanValue();
		}

		// AnfrageDirekt
		ArgumentList.Argument argAnfrageDirekt = arguments.fetchArgument("-AnfrageDirekt=false");
		if(argAnfrageDirekt != null)
		{
			m_anfrageDirekt = argAnfrageDirekt.booleanValue();
		}
		// Publizieren bei zu vielen Iterationen
		ArgumentList.Argument argIterationen = arguments.fetchArgument("-PubliziereErgebnisBeiZuvielenIterationen=false");
		if(argIterationen != null)
		{
			m_publiziereBeiZuvielenIterationen = argIterationen.booleanValue();
		}

		
		// Missing text arguments appear as "null" in this log output.
		String ausgabe="";
		// Anlage
		ausgabe += "Anlage:             " + getAnlage() + "\n";
		// Funktion:
		ausgabe += "Funktion:           " + getFunktion() + "\n";
		// Regelklassen
		ausgabe += "Regelklassen 1:     " + getRegelKlassen1() + "\n";
		// Regelklassen
		ausgabe += "Regelklassen 2:     " + getRegelKlassen2() + "\n";
		// Regelklassen
		ausgabe += "Regelklassen 3:     " + getRegelKlassen3() + "\n";
		// Regelklassen
		ausgabe += "Regelklassen 4:     " + getRegelKlassen4() + "\n";
		// Regelklassen
		ausgabe += "Regelklassen 5:     " + getRegelKlassen5() + "\n";
		// Regelklassen
		ausgabe += "Regelklassen 6:     " + getRegelKlassen6() + "\n";
		ausgabe += "Zwischenergebnisse: " + isPubliziereZwischenErgebnisse() + "\n";
		ausgabe += "AnfrageDirekt:      " + isAnfrageDirekt() + "\n";
		ausgabe += "PubliziereErgebnisBeiZuvielenIterationen: " + isPubliziereBeiZuvielenIterationen() + "\n";
		m_debug.info(ausgabe);

		// Must stay after the last fetchArgument, so that only arguments not consumed here remain.
		arguments.fetchUnusedArguments();
	}

	/**
	 * Hauptmethode.
	 * 
	 * @param args Aufrufparameter
	 */
	public static void main(String[] args)
	{
		// The runner calls parseArguments first and initialize later with the established
		// connection.
		StandardApplicationRunner.run(new Steuerungskern(), args);
	}

	/**
	 * Getter.
	 * @return m_connection
	 */
	public static ClientDavConnection getConnection()
	{
		return m_connection;
	}

	/**
	 * Getter.
	 * @return m_funktion
	 */
	public static String getFunktion()
	{
		return m_funktion;
	}
	
	/**
	 * Getter.
	 * @return m_regelKlassen1
	 */
	public static String getRegelKlassen1()
	{
		return m_regelKlassen1;
	}
	
	/**
	 * Getter.
	 * @return m_regelKlassen2
	 */
	public static String getRegelKlassen2()
	{
		return m_regelKlassen2;
	}
	
	/**
	 * Getter.
	 * @return m_regelKlassen3
	 */
	public static String getRegelKlassen3()
	{
		return m_regelKlassen3;
	}
	
	/**
	 * Getter.
	 * @return m_regelKlassen4
	 */
	public static String getRegelKlassen4()
	{
		return m_regelKlassen4;
	}
	
	/**
	 * Getter.
	 * @return m_regelKlassen5
	 */
	public static String getRegelKlassen5()
	{
		return m_regelKlassen5;
	}
	
	/**
	 * Getter.
	 * @return m_regelKlassen6
	 */
	public static String getRegelKlassen6()
	{
		return m_regelKlassen6;
	}
	
	/**
	 * @return the m_publiziereZwischenErgebnisse
	 */
	public static boolean isPubliziereZwischenErgebnisse()
	{
		return m_publiziereZwischenErgebnisse;
	}

	/**
	 * @return the m_debug
	 */
	public static Debug getDebug()
	{
		return m_debug;
	}

	/**
	 * @return the m_anlage
	 */
	public static String getAnlage()
	{
		return m_anlage;
	}
	
	/**
	 * @param regelKlassen1 the m_regelKlassen1 to set
	 */
	public static void setRegelKlassen1(String regelKlassen1)
	{
		m_regelKlassen1 = regelKlassen1;
	}

	/**
	 * @param regelKlassen2 the m_regelKlassen2 to set
	 */
	public static void setRegelKlassen2(String regelKlassen2)
	{
		m_regelKlassen2 = regelKlassen2;
	}

	/**
	 * @param regelKlassen3 the m_regelKlassen3 to set
	 */
	public static void setRegelKlassen3(String regelKlassen3)
	{
		m_regelKlassen3 = regelKlassen3;
	}

	/**
	 * @param regelKlassen4 the m_regelKlassen4 to set
	 */
	public static void setRegelKlassen4(String regelKlassen4)
	{
		m_regelKlassen4 = regelKlassen4;
	}

	/**
	 * @param regelKlassen5 the m_regelKlassen5 to set
	 */
	public static void setRegelKlassen5(String regelKlassen5)
	{
		m_regelKlassen5 = regelKlassen5;
	}

	/**
	 * @param regelKlassen6 the m_regelKlassen6 to set
	 */
	public static void setRegelKlassen6(String regelKlassen6)
	{
		m_regelKlassen6 = regelKlassen6;
	}

	/**
	 * Getter.
	 * @return m_anfrageDirekt
	 */
	public static boolean isAnfrageDirekt()
	{
		return m_anfrageDirekt;
	}

	/**
	 * Setter.
	 * @param anfrageDirekt zu setzender Wert
	 */
	public static void setAnfrageDirekt(boolean anfrageDirekt)
	{
		m_anfrageDirekt = anfrageDirekt;
	}

	/**
	 * Getter.
	 * @return m_publiziereBeiZuvielenIterationen
	 */
	public static boolean isPubliziereBeiZuvielenIterationen()
	{
		return m_publiziereBeiZuvielenIterationen;
	}

	/**
	 * Liefert die Ergebnisse des Workers.
	 * @return Liste aus Anzeigen-Objekten, wie die Anzeigen geschaltet werden sollen
	 */
	public static List<Anzeigen> getErgebnisSteuerungsKern()
	{
		if(m_steuerungsKernBearbeitung == null)
		{
			// Before initialize has run, there is no processing object. Callers then get a new
			// empty list rather than null.
			return new ArrayList<Anzeigen>();
		}
		return m_steuerungsKernBearbeitung.getErgebnisSteuerungskern();
	}
}
