package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.AnzeigenDatensatz;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.konfig.SpezialSchaltgruende;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Determines, for every display addressed by at least one measure request, the WVZ-Inhalt with the
 * highest priority. Displays then impose their trigger's content on their dependent displays.
 * m_maxPrio is instance state that every call of priorisiereAnzeige rewrites.
 */
public class Priorisierung
{
	/** Objekt, das die Priorisierungsparameter speichert. */
	private ParaPriorisierung m_paraPriorisierung;
	
	/** Objekt, das die Abhängigkeiten speichert. */
	private ParaAbhaengigkeiten m_paraAbhaengigkeiten;

	/** Verbindung zum Datenverteiler. */
	private ClientDavConnection m_connection;

	/** Die Anlage zu der das Objekt gehört. */
	private  String m_anlage;
	
	/** Maximale Priorität für eine einzelne Anzeige */
	private int m_maxPrio;

	/**
	 * Standardkonstruktor.
	 * 
	 * @param connection
	 *            Verbindung zum Datenverteiler.
	 * @param anlage
	 *            Anlage zu der die Priorisierung gehört.
	 */
	public Priorisierung(ClientDavConnection connection, String anlage)
	{
		m_connection = connection;
		m_anlage = anlage;
		m_paraPriorisierung = new ParaPriorisierung(m_connection, m_anlage);
		if(m_paraAbhaengigkeiten == null)
		{
			if(m_connection != null)
			{
				// The dependency parameters are created only with a connection. Without one, they
				// must be set via setParaAbhaengigkeiten before fuehrePriorisierungDurch is
				// called.
				m_paraAbhaengigkeiten = new ParaAbhaengigkeiten(m_connection,
						m_anlage);
			}
		}
	}

	/**
	 * Führt für jede Anzeige, die versorgt werden soll die Priorisierung
	 * anhand der Priorisierungsparameter und gegebenfalls der
	 * Abhängigkeiten durch. Als Ergebnis ergibt sich eine Liste, bei der jeder
	 * Anzeige, die bei mindestens einer Maßnahmenanforderung
	 * berücksichtigt werden soll, der WVZ-Inhalt zugeordnet wird, der die
	 * höchste Priorität nach dem Auswerten besitzt.
	 * 
	 * @param massnahmenanforderungen
	 *            Liste mit gewünschten Maßnahmen.
	 * @return Ergebnisliste wie oben beschrieben.
	 */
	public List<Anzeigen> fuehrePriorisierungDurch(List<Massnahmenanforderung> massnahmenanforderungen)
	{
		List<Anzeigen> anzeigenGlobal = new Vector<Anzeigen>();
		HashMap<SystemObject, AnzeigenInhalte> anzeigenUndInhalte = bestimmeAnzeigenUndAnzeigeInhalte(massnahmenanforderungen);
		for(Map.Entry<SystemObject, AnzeigenInhalte> e : anzeigenUndInhalte
				.entrySet())
		{
			SystemObject anzeige = e.getKey();
			AnzeigenInhalte anzeigenInhalte = e.getValue();

			// Die Priorisierung für eine bestimmte Anzeige durchführen.
			ErgebnisPriorisierung ergebnis = priorisiereAnzeige(anzeige, anzeigenInhalte);

			/*****************************************************************
			 * Auswerten der Priorisierung und zuweisen einer der Anforderungen *
			 ****************************************************************/
			Anzeigen ergebnisAnzeige = new Anzeigen();
			ergebnisAnzeige.setAnzeigeGlobal(anzeige);
			if(ergebnis != null)
			{
				ergebnisAnzeige.setAnzeigeGlobal(anzeige);
				ergebnisAnzeige.setAusloeser(ergebnis.getMassnahmenanforderung());
				ergebnisAnzeige.setInhaltMitHoechsterPrioritaet(ergebnis.getInhaltMitHoechsterPrioritaet());
				ergebnisAnzeige.setExtern(ergebnis.isExtern());
				ergebnisAnzeige.setAutark(ergebnis.isAutark());
				ergebnisAnzeige.setSonderProgramm(ergebnis.isSonderProgramm());
				ergebnisAnzeige.setHandProgramm(ergebnis.isHandProgramm());
				// m_maxPrio still holds the highest priority from the priorisiereAnzeige call just
				// above. The next call resets it, so this line must stay after that call and
				// before any further one.
				ergebnisAnzeige.setPrioritaet(m_maxPrio);
				ergebnisAnzeige.setAngeforderteInhalte(anzeigenInhalte.getInhalte());
			}
			// Ergebnis-Anzeige in Ergebnis-Liste einfügen.
			anzeigenGlobal.add(ergebnisAnzeige);
		}

		/***************************************************************
		 * Abhängige Anzeigen erhalten den Inhalt, den der Auslöser der
		 * jeweiligen Anzeige für sie anfordert, sofern dieser vom bisherigen
		 * Ergebnis abweicht.
		 **************************************************************/
		for(Anzeigen ergebnisAnzeige : anzeigenGlobal)
		{
			// Overrides are applied in the order of the result list, which follows HashMap
			// iteration. A dependent of several displays ends up with the last differing content.
			SystemObject anzeigeN = ergebnisAnzeige.getAnzeige();
			Vector<SystemObject> abhaengige = m_paraAbhaengigkeiten.getAbhaenigeAnzeigen(anzeigeN);

			Massnahmenanforderung ausloeser = ergebnisAnzeige.getAusloeser();
			// Without a trigger (no data set with content) the dependents keep their own result.
			if(ausloeser == null)
			{
				continue;
			}

			/**
			 * Alle Abhängigen Anzeigen betrachten und prüfen ob der Inhalt des
			 * Auslösers mit diesen kompatibel ist.
			 */
			for(SystemObject abhaengigeAnzeige : abhaengige)
			{
				ErgebnisPriorisierung ergebnisPriorisierungAbhaengig = null;
				
				/**
				 * Prüfen ob der Auslöser der Anzeige Datensätze für die
				 * abhängige Anzeige enthält
				 */
				List<AnzeigenDatensatz> datensaetze = ausloeser.getDatensaetze(abhaengigeAnzeige);
				if(datensaetze.size() > 0)
				{
					// The dependent display is prioritised only among the trigger's own data sets
					// for it, not among all requests that address it.
					AnzeigenInhalte inhalte = new AnzeigenInhalte();
					inhalte.addInhalt(ausloeser);
					ergebnisPriorisierungAbhaengig = priorisiereAnzeige(abhaengigeAnzeige, inhalte);

					// Priorisierter Inhalt wird bestimmt
					WVZInhalt priorisierterInhalt = ergebnisPriorisierungAbhaengig.getInhaltMitHoechsterPrioritaet();
					if(priorisierterInhalt != null)
					{
						// Bestimmt das passende Ergebnisobjekt für die Anzeigen											
						for(Anzeigen ergebnisAnzeigeAbhaengig : anzeigenGlobal)
						{
							// Only dependents that are themselves in the result list are changed;
							// dependents not addressed by any request are not added. Map keys are
							// unique, so the first match is the only one.
							if(ergebnisAnzeigeAbhaengig.getAnzeige().equals(abhaengigeAnzeige))
							{
								// Content, priority, trigger and all flags are replaced together.
								// If the content is equal in substance, the existing result is
								// kept unchanged.
								if(!priorisierterInhalt.isInhaltlichGleich(ergebnisAnzeigeAbhaengig.getInhaltMitHoechsterPrioritaet()))
								{
									// Wenn das Ergebnis nicht dem Compatiblen
									// entspricht, dann den compatiblen Inhalt
									// anfordern
									ergebnisAnzeigeAbhaengig.setInhaltMitHoechsterPrioritaet(priorisierterInhalt);
									ergebnisAnzeigeAbhaengig.setPrioritaet(ergebnisPriorisierungAbhaengig.getPrio());
									ergebnisAnzeigeAbhaengig.setAusloeser(ergebnisPriorisierungAbhaengig.getMassnahmenanforderung());
									ergebnisAnzeigeAbhaengig.setExtern(ergebnisPriorisierungAbhaengig.isExtern());
									ergebnisAnzeigeAbhaengig.setAutark(ergebnisPriorisierungAbhaengig.isAutark());
									ergebnisAnzeigeAbhaengig.setSonderProgramm(ergebnisPriorisierungAbhaengig.isSonderProgramm());
									ergebnisAnzeigeAbhaengig.setHandProgramm(ergebnisPriorisierungAbhaengig.isHandProgramm());
								}
								break;
							}
						}
					}
				}
			}
		}
		return anzeigenGlobal;
	}

	/**
	 * Führt die Priorisierung für eine im Parameter angegebene Anzeige durch.
	 * 
	 * @param anzeige
	 *            Anzeige, für die die Priorisierung ausgeführt werden soll.
	 * @param inhalte
	 *            Inhalte, zwischen denen die 'Entscheidung' getroffen werden
	 *            soll.
	 * @return Ergebnis der Priorisierung.
	 */
	private ErgebnisPriorisierung priorisiereAnzeige(SystemObject anzeige, AnzeigenInhalte inhalte)
	{
		// Reset on every call, so the maximum refers only to this display and these contents.
		m_maxPrio = -1;
		ErgebnisPriorisierung ergebnis = new ErgebnisPriorisierung();
		/******************************************************
		 * Iterieren über die Maßnahmenanforderungen um für die Anzeige die
		 * Priorität für deren WVZ-Inhalte zu bestimmen.
		 ***************************************************/
		SystemObject anzeigenQuerschnitt = Konfiguration.getInstanz()
				.getAnzeigeQuerschnittVonAnzeige(anzeige);
		for(Massnahmenanforderung anforderung : inhalte.getInhalte())
		{
			List<AnzeigenDatensatz> anforderungenDieseAnzeige = anforderung.getDatensaetze(anzeige);
			if(anforderungenDieseAnzeige != null)
			{
				if(anforderungenDieseAnzeige.size() != 0)
				{
					Aspect schaltgrund = anforderung.getAspekt();
					for(AnzeigenDatensatz anforderungDieseAnzeige : anforderungenDieseAnzeige)
					{
						// Der angeforderte WVZ-Inhalt wird geholt.
						WVZInhalt wvzInhalt = anforderungDieseAnzeige.getWvzInhalt();
						// Data sets without content can never win. If no data set has content, the
						// result keeps a null content and m_maxPrio stays -1.
						if(wvzInhalt == null)
						{
							continue;
						}

						// Die Priorität dieses Signalbildes wird bestimmt
						// oder festgelegt.
						int prio = -1;

						// Handelt es sich um autark?
						boolean autark = false;
						// Both checks compare PIDs and are skipped while the special switching
						// reason is null.
						if(schaltgrund != null && SpezialSchaltgruende._autark != null)
						{
							if(schaltgrund.getPid().equals(
									SpezialSchaltgruende._autark.getPid()))
							{
								autark = true;
								System.out.println("Priorisierung.priorisiereAnzeige() --> Autark");
							}
						}

						// Handelt es sich um Extern()
						boolean extern = false;
						if(schaltgrund != null && SpezialSchaltgruende._extern != null)
						{
							if(schaltgrund.getPid().equals(
									SpezialSchaltgruende._extern.getPid()))
							{
								extern = true;
								System.out.println("Priorisierung.priorisiereAnzeige() --> Extern");
							}
						}

						// Ist das Signalbild über ein Sonderprogramm
						// angefordert worden?
						boolean sonderProgramm = false;
						boolean handprogramm = false;
						Aspect sonderProgrammAspekt = anforderung.getAspekt();
						// Any aspect whose PID starts with this prefix counts as a special
						// program. The hand program flag is checked only within it.
						if((sonderProgrammAspekt != null)
								&& (sonderProgrammAspekt.getPid().startsWith("asp.sswSbaSonderprogramm")))
						{
							sonderProgramm = true;
							if(anforderung.isHandProgramm())
							{
								handprogramm = true;
							}
						}
						// Autark and extern requests get the fixed priority 60000. They skip both
						// the data set's own priority and the parameter lookup.
						if(autark || extern)
						{
							// Die Priorität des Signalbildes setzen
							prio = 60000;
						} else
						{
							// Die Priorität des Signalbildes bestimmen
							prio = anforderungDieseAnzeige.getPrioritaet();
							// A value of -1 from the data set means no priority was given there.
							// Only then are the hand program priority or the parameters consulted.
							if(prio == -1)
							{
								if(sonderProgramm)
								{
									if(handprogramm)
									{
										handprogramm = true;
										// For a hand program, a non-negative priority of the
										// request is used directly. Otherwise the parameter lookup
										// below runs with the hand program aspect instead of the
										// request's own aspect.
										if(anforderung.getPrioHandProgramm() >= 0)
										{
											prio = anforderung.getPrioHandProgramm();
										}
										// Der Schaltgrund wird auf "Hand"
										//umgestellt
										sonderProgrammAspekt = SpezialSchaltgruende._handprogramm;
									}
								}
								if(prio == -1)
								{
									prio = m_paraPriorisierung.getPrio(anzeige, anzeigenQuerschnitt,
											wvzInhalt, sonderProgrammAspekt);
								}
							}
						}

						// Die Priorität wird ausgewertet und das Ergebnis abgespeichert
						if(prio >= m_maxPrio)
						{
							m_maxPrio = prio;
							ergebnis.setInhaltMitHoechsterPrioritaet(wvzInhalt);
							ergebnis.setMassnahmenanforderung(anforderung);
							ergebnis.setPrio(prio);
							ergebnis.setAutark(autark);
							ergebnis.setExtern(extern);
							ergebnis.setSonderProgramm(sonderProgramm);
							ergebnis.setHandProgramm(handprogramm);
						}
					}
				}
			}
		}
		
		return ergebnis;
	}

	/**
	 * Liefert eine Zuordnung der beteiligten Anzeigen zu ihren
	 * Anzeigen-Inhalte-Objekten.
	 * 
	 * @param massnahmenanforderungen
	 *            Liste der Maßnahmenanforderungen.
	 * @return Map, bei der jeder Anzeige, die von mindestens einer
	 *         Maßnahmenanforderung angesteuert werden soll, ein Objekt mit
	 *         Maßnahmenanforderungen zugeordnet ist.
	 */
	private HashMap<SystemObject, AnzeigenInhalte> bestimmeAnzeigenUndAnzeigeInhalte(List<Massnahmenanforderung> massnahmenanforderungen)
	{
		HashMap<SystemObject, AnzeigenInhalte> ergebnis = new HashMap<SystemObject, AnzeigenInhalte>();
		for(Massnahmenanforderung massnahmenanforderung : massnahmenanforderungen)
		{
			for(SystemObject anzeige : massnahmenanforderung.getVersorgteAnzeigen())
			{
				AnzeigenInhalte inhaltLocal = null;
				// Each display gets one AnzeigenInhalte. A request that addresses several displays
				// is entered under each of them.
				if(!ergebnis.containsKey(anzeige))
				{
					ergebnis.put(anzeige, new AnzeigenInhalte());
				}
				inhaltLocal = ergebnis.get(anzeige);
				inhaltLocal.addInhalt(massnahmenanforderung);
			}
		}

		return ergebnis;
	}

	/**
	 * Liste von für die Priorisierung der WVZ-Inhalte interessanten
	 * Informationen.
	 */
	private class AnzeigenInhalte
	{
		/** Inhalte dieser Anzeige. */
		private Vector<Massnahmenanforderung> m_inhalte;

		/** Standardkonstruktor. */
		public AnzeigenInhalte()
		{
			m_inhalte = new Vector<Massnahmenanforderung>();
		}

		/**
		 * Fügt einen Inhalt hinzu.
		 * 
		 * @param inhalt
		 *            Maßnahmenanforderung
		 */
		public void addInhalt(Massnahmenanforderung inhalt)
		{
			synchronized(m_inhalte)
			{
				// A request is stored only once, compared by equals.
				if(!m_inhalte.contains(inhalt))
				{
					m_inhalte.add(inhalt);
				}
			}
		}

		/**
		 * Getter.
		 * 
		 * @return Liste mit den Inhalten.
		 */
		public Vector<Massnahmenanforderung> getInhalte()
		{
			// A copy is made under the lock. Callers can then iterate without holding the lock
			// while further requests are added.
			Vector<Massnahmenanforderung> kopie = new Vector<Massnahmenanforderung>();
			synchronized(m_inhalte)
			{
				for(Massnahmenanforderung anforderung : m_inhalte)
				{
					kopie.add(anforderung);
				}
			}
			return kopie;
		}
	}

	/**
	 * Setter.
	 * 
	 * @param paraPriorisierung
	 *            zu setzender Wert
	 */
	public void setParaPriorisierung(ParaPriorisierung paraPriorisierung)
	{
		m_paraPriorisierung = paraPriorisierung;
	}

	/**
	 * Setter.
	 * 
	 * @param paraAbhaengigkeiten
	 *            zu setzender Wert
	 */
	public void setParaAbhaengigkeiten(ParaAbhaengigkeiten paraAbhaengigkeiten)
	{
		m_paraAbhaengigkeiten = paraAbhaengigkeiten;
	}

	/**
	 * Ergebnis einer Priorisierung.
	 */
	private class ErgebnisPriorisierung
	{
		private Massnahmenanforderung m_massnahmenanforderung;
		private WVZInhalt m_inhaltMitHoechsterPrioritaet;
		private int m_prio;
		private boolean m_sonderProgramm = false;
		private boolean m_handProgramm = false;
		private boolean m_autark = false;
		private boolean m_extern = false;

		/**
		 * Getter.
		 * 
		 * @return m_massnahmenanforderung
		 */
		public Massnahmenanforderung getMassnahmenanforderung()
		{
			return m_massnahmenanforderung;
		}

		/**
		 * Setter.
		 * 
		 * @param anforderung
		 *            zu setzender Wert
		 */
		public void setMassnahmenanforderung(Massnahmenanforderung anforderung)
		{
			m_massnahmenanforderung = anforderung;
		}

		/**
		 * Getter.
		 * 
		 * @return m_inhaltMitHoechsterPrioritaet
		 */
		public WVZInhalt getInhaltMitHoechsterPrioritaet()
		{
			return m_inhaltMitHoechsterPrioritaet;
		}

		/**
		 * Setter.
		 * 
		 * @param inhaltMitHoechsterPrioritaet
		 *            zu setzender Wert
		 */
		public void setInhaltMitHoechsterPrioritaet(WVZInhalt inhaltMitHoechsterPrioritaet)
		{
			m_inhaltMitHoechsterPrioritaet = inhaltMitHoechsterPrioritaet;
		}

		/**
		 * Getter.
		 * 
		 * @return m_prio
		 */
		public int getPrio()
		{
			return m_prio;
		}

		/**
		 * Setter.
		 * 
		 * @param prio
		 *            zu setzender Wert
		 */
		public void setPrio(int prio)
		{
			m_prio = prio;
		}

		/**
		 * Getter.
		 * 
		 * @return m_sonderProgramm
		 */
		public boolean isSonderProgramm()
		{
			return m_sonderProgramm;
		}

		/**
		 * Setter.
		 * 
		 * @param programm
		 *            zu setzender Wert
		 */
		public void setSonderProgramm(boolean programm)
		{
			m_sonderProgramm = programm;
		}

		/**
		 * Getter.
		 * 
		 * @return m_handProgramm
		 */
		public boolean isHandProgramm()
		{
			return m_handProgramm;
		}

		/**
		 * Setter.
		 * 
		 * @param programm
		 *            zu setzender Wert
		 */
		public void setHandProgramm(boolean programm)
		{
			m_handProgramm = programm;
		}

		/**
		 * Getter.
		 * 
		 * @return m_extern
		 */
		public boolean isExtern()
		{
			return m_extern;
		}

		/**
		 * Setter.
		 * 
		 * @param extern
		 *            zu setzender Wert
		 */
		public void setExtern(boolean extern)
		{
			m_extern = extern;
		}

		/**
		 * Getter.
		 * 
		 * @return m_autark
		 */
		public boolean isAutark()
		{
			return m_autark;
		}

		/**
		 * Setter.
		 * 
		 * @param autark
		 *            zu setzender Wert
		 */
		public void setAutark(boolean autark)
		{
			m_autark = autark;
		}

	}

	/**
	 * Getter.
	 * @return m_paraAbhaengigkeiten
	 */
	public ParaAbhaengigkeiten getParaAbhaengigkeiten()
	{
		return m_paraAbhaengigkeiten;
	}

	/**
	 * Getter.
	 * @return m_maxPrio
	 */
	public int getMaxPrio()
	{
		return m_maxPrio;
	}

	/**
	 * Setter.
	 * @param maxPrio zu setzender Wert
	 */
	public void setMaxPrio(int maxPrio)
	{
		m_maxPrio = maxPrio;
	}

	/**
	 * Getter.
	 * @return m_paraPriorisierung
	 */
	public ParaPriorisierung getParaPriorisierung()
	{
		return m_paraPriorisierung;
	}
}
