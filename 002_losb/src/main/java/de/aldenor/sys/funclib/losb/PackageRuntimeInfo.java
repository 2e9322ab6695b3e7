package de.aldenor.sys.funclib.losb;

/**
 * Informationen zur Build-Version dieser Jar-Datei. Die Daten stehen über die statischen Methoden
 * dieser Klasse zur Verfügung.
 */
public class PackageRuntimeInfo {

	public PackageRuntimeInfo() {
		// nur eine leere Klasse, für Konstanten heißen die statischen Methoden
	}

	/** @return Lizenz, unter der dieses Produkt steht */
	public static String getLicence() {
		return "GPL";
	}

	/** @return Baureihenbezeichnung dieses Produktes */
	public static String getRelease() {
		return "Kernsoftware 3.5.0";
	}

	/** @return Version dieses Produktes */
	public static String getVersion() {
		return "3.5.0.10129";
	}

	/** @return Revision (SVN) dieses Produktes */
	public static String getRevision() {
		// Must match the last dot-separated part of getVersion(), for example 10129 in
		// 3.5.0.10129, so both values have to change together.
		return "10129";
	}

	/** @return Zeitpunkt der Kompilierung dieses Produktes */
	public static String getCompileTime() {
		return "15.04.2012 14:09:48";
	}

	/** @return Liste der kompilierten Projektabhängigkeiten dieses Produktes */
	public static String getDependsOnCompiled() {
		// Packages come as one string separated by a comma and a space, so callers must split it
		// themselves.
		return "de.aldenor.dav.daf, de.aldenor.sys.funclib.commandLineArgs, de.aldenor.sys.funclib.debug, de.aldenor.sys.funclib.operatingMessage, de.aldenor.sys.funclib.dataIdentificationSettings";
	}

	/** @return Liste der Projektabhängigkeiten von Quellen dieses Produktes */
	public static String getDependsOnSource() {
		// An empty string, never null, means there are no such dependencies.
		return "";
	}

	/** @return Liste der Bibliotheksabhängigkeiten dieses Produktes */
	public static String getDependsOnLib() {
		return "";
	}

	/** @return JVM-Version unter der dieses Produkt kompiliert wurde */
	public static String getJvmVersion() {
		return "1.6";
	}

}
