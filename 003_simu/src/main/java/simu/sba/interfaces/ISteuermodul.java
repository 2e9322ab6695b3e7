package simu.sba.interfaces;

import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.SystemObject;

/**
 * Receiver of new data per object: a timestamped operating message code or a full result record.
 */
public interface ISteuermodul {
	
	/**
	 * Methode, die beim Erhalt neuer Daten aufgerufen wird.
	 * 
	 * @param objekt
	 * @param zeitstempel
	 * @param betriebsmeldung
	 */
	public void neueDaten(SystemObject objekt, long zeitstempel, int betriebsmeldung);
	
	/**
	 * Methode, die beim Erhalt neuer Daten aufgerufen wird.
	 * 
	 * @param objekt
	 * @param daten
	 */
	public void neueDaten(SystemObject objekt, ResultData daten);
}
