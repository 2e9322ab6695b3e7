package simu.sba.interfaces;

/**
 *
 * Objekt DE
 *
 */
public interface IDe {
	
	/**
	 * Wechsel auf keine Quelle
	 * @return boolean
	 */
	public boolean isWechselKeineQuelleKeineDaten();
	
	/**
	 * VorhandenseinNegativeAutomatischeTestQuittung
	 * @return boolean
	 */
	public boolean isNegativeQuittungVorhanden();

	/**
	 * VorhandenseinTLSNegativeAutomatischeTestQuittung
	 * @return boolean
	 */
	public boolean isTlsGloDeFehlerVorhanden();
	/**
	 * keine Quelle
	 * @return boolean
	 */
	public boolean isKeineQuelle();
	
	/**
	 * Objekt anmelden
	 */
	public void datenAnmelden();
	
	/**
	 * Pid
	 * @return String
	 */
	public String getPid();
}
