package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;

/**
 * Diese Klasse stellt einen Anzeigen Datensatz dar.
 */
public class AnzeigenDatensatz {

	/**
	 * BEARBEITEN is the status of every new data set.
	 */
	public enum Status{
		BEARBEITEN,
		ZUSAMMENGEFASST,
		ENTFERNT
	}
	/**
	 * Anzeige
	 */
	private SystemObject m_anzeige = null;

	/**
	 * Status
	 */
	private Status m_status = Status.BEARBEITEN;

	/**
	 * Priorität
	 */
	private int m_prioritaet = -1;

	/**
	 * Notwendig
	 */
	private boolean m_notwendig = false;

	/**
	 * Absolut notwendig
	 */
	private boolean m_absolutNotwendig = false;

	/**
	 * Verschiebbar Vorgänger
	 */
	private long m_verschiebbarVorgaenger = 0;

	/**
	 * Verschiebbar Folger
	 */
	private long m_verschiebbarNachfolger = 0;
	
	/**
	 * Gibt an ob der Inhalt nach Hinten zu verschieben ist
	 */
	private boolean m_verschiebungVorgaengerZulaessig = false;
	
	/**
	 * Gibt an ob der Inhalt nach Vorne zu verschieben ist
	 */
	private boolean m_verschiebungNachfolgerZulaessig = false;

	/**
	 * WVZ
	 */
	private WVZInhalt m_wvzInhalt;

	/**
	 * @return the m_anzeige
	 */
	public SystemObject getAnzeige() {
		return m_anzeige;
	}

	/**
	 * @param anzeige
	 *            the m_anzeige to set
	 */
	public void setAnzeige(SystemObject anzeige) {
		m_anzeige = anzeige;
	}

	/**
	 * @return the m_prioritaet
	 */
	public int getPrioritaet() {
		return m_prioritaet;
	}

	/**
	 * @param prioritaet
	 *            the m_prioritaet to set
	 */
	public void setPrioritaet(int prioritaet) {
		m_prioritaet = prioritaet;
	}

	/**
	 * @return the m_notwendig
	 */
	public boolean isNotwendig() {
		return m_notwendig;
	}

	/**
	 * @param isNotwendig
	 *            the m_notwendig to set
	 */
	public void setNotwendig(boolean isNotwendig) {
		m_notwendig = isNotwendig;
	}

	/**
	 * @return the m_absolutNotwendig
	 */
	public boolean isAbsolutNotwendig() {
		return m_absolutNotwendig;
	}

	/**
	 * @param absolutNotwendig
	 *            the m_absolutNotwendig to set
	 */
	public void setAbsolutNotwendig(boolean absolutNotwendig) {
		m_absolutNotwendig = absolutNotwendig;
	}

	/**
	 * @return the m_verschiebbarVorgaenger
	 */
	public long getVerschiebbarVorgaenger() {
		return m_verschiebbarVorgaenger;
	}

	/**
	 * @param verschiebbarVorgaenger
	 *            the m_verschiebbarVorgaenger to set
	 */
	public void setVerschiebbarVorgaenger(long verschiebbarVorgaenger) {
		m_verschiebbarVorgaenger = verschiebbarVorgaenger;
		// The permission flag is derived here and has no setter of its own. Only a positive value
		// allows the shift: 5 sets it true, while 0 or -3 set it false.
		if(m_verschiebbarVorgaenger>0)
			m_verschiebungVorgaengerZulaessig = true;
		else
			m_verschiebungVorgaengerZulaessig = false;
	}

	/**
	 * @return the m_verschiebbarNachfolger
	 */
	public long getVerschiebbarNachfolger() {
		return m_verschiebbarNachfolger;
	}

	/**
	 * @param verschiebbarNachfolger
	 *            the m_verschiebbarNachfolger to set
	 */
	public void setVerschiebbarNachfolger(long verschiebbarNachfolger) {
		m_verschiebbarNachfolger = verschiebbarNachfolger;
		// Same rule as for the predecessor: only a value above 0 allows the shift.
		if(m_verschiebbarNachfolger>0)
			m_verschiebungNachfolgerZulaessig = true;
		else
			m_verschiebungNachfolgerZulaessig = false;
	}

	/**
	 * @return the m_verschiebungVorgaengerZulaessig
	 */
	public boolean isVerschiebungVorgängerZulaessig() {
		return m_verschiebungVorgaengerZulaessig;
	}

	/**
	 * @return the m_verschiebungNachfolgerZulaessig
	 */
	public boolean isVerschiebungNachfolgerZulaessig() {
		return m_verschiebungNachfolgerZulaessig;
	}

	/**
	 * @return the m_wvzInhalt
	 */
	public WVZInhalt getWvzInhalt() {
		return m_wvzInhalt;
	}

	/**
	 * @param wvzInhalt
	 *            the m_wvzInhalt to set
	 */
	public void setWvzInhalt(WVZInhalt wvzInhalt) {
		m_wvzInhalt = wvzInhalt;
	}

	/**
	 * @return the m_status
	 */
	public Status getStatus() {
		return m_status;
	}

	/**
	 * @param status the m_status to set
	 */
	public void setStatus(Status status) {
		this.m_status = status;
	}


	/**
	 * Wertet die Attributegruppe aus.
	 * 
	 * @param atg
	 *            Attributgruppe
	 */
	public void auswerteAttributGruppe(Data atg) {

		setAnzeige(atg.getReferenceValue("Anzeige").getSystemObject());

		Data atgAnzeigeDS = atg.getItem("AnzeigenDatensatz");
		// Only the text "Ja", ignoring case, counts as true. Any other text gives false.
		setNotwendig(atgAnzeigeDS.getItem("notwendig").asTextValue().getText()
				.equalsIgnoreCase("Ja"));
		setAbsolutNotwendig(atgAnzeigeDS.getItem("absolutNotwendig")
				.asTextValue().getText().equalsIgnoreCase("Ja"));
		// Unscaled values are read, so the numbers are used as stored, without the attribute's
		// scaling.
		setPrioritaet(atgAnzeigeDS.getUnscaledValue("Priorität")
				.intValue());
		// Set through the setters so the permission flags follow the values read.
		setVerschiebbarVorgaenger(atgAnzeigeDS.getUnscaledValue(
				"verschiebbarVorgänger").longValue());
		setVerschiebbarNachfolger(atgAnzeigeDS.getUnscaledValue(
				"verschiebbarNachfolger").longValue());

		Data atgWVZInhalt = atg.getItem("WVZInhalt");
		// A new WVZInhalt is built on each evaluation and replaces the previous reference.
		WVZInhalt wvzInhalt = new WVZInhalt();
		wvzInhalt.auswerteAttributgruppe(atgWVZInhalt);
		setWvzInhalt(wvzInhalt);

	}

	/**
	 * Liefern ein String des Objekts.
	 * 
	 * @return ein strig des Objekt.
	 */
	public String toString() {
		String s = "";
		// Without a display the text is empty, even when a content is set.
		if(getAnzeige()==null){
			return s;
		}
		s += Tools.getObjektName(getAnzeige()) + " - "
				+ Tools.getWVZInhalt(getWvzInhalt()) + " " + getStatus() + "\n";
		return s;
	}

	/**
	 * Liefert true, wenn der Datensatz nicht entfernt ist und einen Inhalt
	 * ungleich <code>null</code> besitzt.
	 */
	public boolean isZuBeruecksichtigen() {
		if (m_status != Status.ENTFERNT && m_wvzInhalt != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Liefert eine Kopie des Datensatzes
	 * 
	 * @return
	 */
	public AnzeigenDatensatz getKopie(){
		// The copy starts as BEARBEITEN, and the status is then overwritten with the original's.
		// The shift flags are not copied but rebuilt by the setters from the values.
		AnzeigenDatensatz d = new AnzeigenDatensatz();
		d.setAnzeige(getAnzeige());
		d.setStatus(getStatus());
		d.setPrioritaet(getPrioritaet());
		d.setNotwendig(isNotwendig());
		d.setAbsolutNotwendig(isAbsolutNotwendig());
		d.setVerschiebbarVorgaenger(getVerschiebbarVorgaenger());
		d.setVerschiebbarNachfolger(getVerschiebbarNachfolger());
		// The WVZInhalt reference is shared with the original, so changes to that content show in
		// both data sets.
		d.setWvzInhalt(getWvzInhalt());
		return d;
	}
}
