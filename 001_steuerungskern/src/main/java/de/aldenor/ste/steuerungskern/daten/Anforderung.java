package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;

/**
 * Diese Klasse enthält die den Inhalt, das Schaltziel einer Anzeige und die
 * beteiligten Anzeigen.
 */
public class Anforderung {

	/** Anzeige */
	private SystemObject m_anzeige;

	/** Wechselverkehreszeichen Inhalt */
	private WVZInhalt m_wvzInhalt;

	/** Priorität */
	private int m_prio;

	/** Schaltgrund */
	private Aspect m_schaltGrund;

	/** Flag, ob die Priorität berücksichtigt werden soll oder nicht */
	private boolean m_beruecksichtigePrio = false;

	/**
	 * Konstruktor
	 * 
	 * @param anzeige
	 * @param wvzInhalt
	 * @param prio
	 * @param schaltUrsache
	 */
	public Anforderung(SystemObject anzeige, WVZInhalt wvzInhalt, int prio, Aspect schaltUrsache) {
		// Full constructor: the given priority is stored as is, and the flag for considering the
		// priority stays false.
		super();
		m_anzeige = anzeige;
		m_wvzInhalt = wvzInhalt;
		m_prio = prio;
		m_schaltGrund = schaltUrsache;
	}

	/**
	 * Konstruktor
	 * 
	 * @param anzeige
	 * @param wvzInhalt
	 * @param schaltUrsache
	 */
	public Anforderung(SystemObject anzeige, WVZInhalt wvzInhalt, Aspect schaltUrsache) {
		super();
		m_anzeige = anzeige;
		m_wvzInhalt = wvzInhalt;
		// -1 marks that no priority was given. The flag for considering the priority keeps its
		// default false.
		m_prio = -1;
		m_schaltGrund = schaltUrsache;
	}

	/**
	 * Konstruktor
	 * 
	 * @param anzeige
	 * @param wvzInhalt
	 * @param schaltUrsache
	 * @param beruecksichtigePrio
	 */
	public Anforderung(SystemObject anzeige, WVZInhalt wvzInhalt, Aspect schaltUrsache,
	                   boolean beruecksichtigePrio) {
		super();
		m_anzeige = anzeige;
		m_wvzInhalt = wvzInhalt;
		// As in the three-argument constructor, no priority is given, so -1 is stored. Only the
		// flag is taken from the caller.
		m_prio = -1;
		m_schaltGrund = schaltUrsache;
		m_beruecksichtigePrio = beruecksichtigePrio;
	}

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
	 * @return the m_prio
	 */
	public int getPrio() {
		return m_prio;
	}

	/**
	 * @param prio
	 *            the m_prio to set
	 */
	public void setPrio(int prio) {
		// Any int is accepted, including -1, which the constructors use for "no priority".
		m_prio = prio;
	}

	/**
	 * @return the m_schaltGrund
	 */
	public Aspect getSchaltGrund() {
		return m_schaltGrund;
	}

	/**
	 * @param schaltUrsache
	 *            the m_schaltGrund to set
	 */
	public void setSchaltGrund(Aspect schaltUrsache) {
		m_schaltGrund = schaltUrsache;
	}

	/**
	 * @return the m_beruecksichtigePrio
	 */
	public boolean isBeruecksichtigePrio() {
		return m_beruecksichtigePrio;
	}

	/**
	 * @param beruecksichtigePrio
	 *            the m_beruecksichtigePrio to set
	 */
	public void setBeruecksichtigePrio(boolean beruecksichtigePrio) {
		m_beruecksichtigePrio = beruecksichtigePrio;
	}

}
