package de.aldenor.ste.steuerungskern.regelklassen.laengsQuerAbgleich;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavInterface;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Anforderung;
import de.aldenor.ste.steuerungskern.daten.Anzeigen;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.VorgaengerNachfolgerArt;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.interfaces.IRegelklassen;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaAbhaengigkeiten;
import de.aldenor.ste.steuerungskern.steuerungskern.ParaPriorisierung;
import de.aldenor.ste.steuerungskern.steuerungskern.ParameterVorgaengerNachfolger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementierung der Regelklasse Verdopplung
 */
public class Verdopplung implements IRegelklassen {
	
	/**
	 * Parameter
	 */
	private ParaVerdopplung m_para;

	
	/**
	 * Liste mit allen Anzeigen
	 */
	private List<Anzeigen> m_anzeigen;
	
	/**
	 * Anlage
	 */
	private String m_anlage;
	
	
	/**
	 * Verbindung zum Datenverteiler
	 */
	private ClientDavInterface m_connection;


	/**
	 * Merkmal, ob eine Änderung durchgeführt wurde
	 */
	private boolean m_aenderung;
	
	
	/**
	 * Parameter Priorisierung 
	 */
	private ParaPriorisierung m_paraPriorisierung;

	
	/**
	 * Parameter Vorgänger-Nachfolger-Beziehungen  
	 */
	private ParameterVorgaengerNachfolger m_paraVorgaengerNachfolger;
	
	
	/**
	 * Parameter für Abhängigkeiten
	 */
	private ParaAbhaengigkeiten m_paraAbhaengigkeiten;

	

	
	
	/**
	 * A display whose highest-priority content matches a rule has that content requested on the
	 * displays in the rule's direction. This happens only if no predecessor or successor of the
	 * same type already carries that content.
	 */
	@Override
	public void fuehreRegelnDurch() {
		// This is reset on every pass so that isAenderung reports only this pass.
		m_aenderung = false;
		// The parameters are built once, on first use, and only when none were set and both the
		// connection and the plant are known. The cast requires a ClientDavConnection. Until this
		// succeeds m_para stays null and no rule runs.
		if ((m_para == null) && (m_connection!= null) && (m_anlage != null)){
			m_para = new ParaVerdopplung((ClientDavConnection)m_connection,m_anlage);
		}
		
		// Requests are only collected here and applied after all displays have been checked. Every
		// rule therefore sees the contents from the start of the pass, not contents doubled
		// earlier in the same pass.
		final List<Anforderung> anforderungen = new ArrayList<Anforderung>();
		
		
		// m_anzeigen must be set before the first run, because a null list throws here.
		for (final Anzeigen anzeigen: m_anzeigen){
			
			final SystemObject objAnzeige = anzeigen.getAnzeige();
			
			// angeforderter Inhalt an Anzeige
			final WVZInhalt wvzInhaltAnzeige = anzeigen.getInhaltMitHoechsterPrioritaet();
			// wenn kein WVZ-Inhalt vorhanden -> nichts tun!
			if (wvzInhaltAnzeige == null){
				continue;
			}
			
			
			// wenn keine Parameter -> nichts tun
			if (m_para != null){
				// Para ermitteln
				final List<ParaVerdopplung.RegelVerdopplung> listeVerdopplung =
					m_para.getParameter(objAnzeige).getParameter();
				// für alle Regeln
				for (final ParaVerdopplung.RegelVerdopplung regel: listeVerdopplung){
					
					// Richtung bestimmen
					final SystemObject [] richtungsObjekte =
						m_paraVorgaengerNachfolger.bestimmeVorgaengerNachfolgerInLaengsRichtung(
								objAnzeige,regel.getRichtung(),VorgaengerNachfolgerArt.GLEICHERTYP);
					
					
					// wenn Kriterium erfüllt
					if (regel.getAnzeigenInhalt().isVergleichErfuellt(wvzInhaltAnzeige)){
					
						// Vorgänger und Nachfolger
						final SystemObject [] vorgaenger =
							m_paraVorgaengerNachfolger.bestimmeVorgaengerNachfolgerInLaengsRichtung(
									objAnzeige,Richtung.ArbeitsRichtungVN.VORGAENGER,
									VorgaengerNachfolgerArt.GLEICHERTYP);
						// Neighbours are checked in both directions whatever direction the rule
						// has.
						final SystemObject [] nachfolger =
							m_paraVorgaengerNachfolger.bestimmeVorgaengerNachfolgerInLaengsRichtung(
									objAnzeige,Richtung.ArbeitsRichtungVN.NACHFOLGER,
									VorgaengerNachfolgerArt.GLEICHERTYP);
						
						
						boolean erfuellt = isBildGeschaltet(vorgaenger,wvzInhaltAnzeige);
						erfuellt = erfuellt || isBildGeschaltet(nachfolger,wvzInhaltAnzeige);

						if (!erfuellt) {
							// für alle Richtungsobjekte
							for (final SystemObject objRichtung: richtungsObjekte){
								// bestimme Anzeige
								boolean anfordern = false;
								final Anzeigen anzeigenRichtung = 
									Tools.bestimmeAnzeige(m_anzeigen,objRichtung);
								// A target with no entry in m_anzeigen has no priority to compare
								// with, so it is always requested.
								if (anzeigenRichtung == null){
									// keine Priorisierung möglich -> Verdopplung durchführen
									anfordern = true;
								}
								else{

									final SystemObject objQuerschnitt = 
										anzeigenRichtung.getAnzeigeQuerschnitt();
									
									final int schon = anzeigenRichtung.getPrioritaet();
									// Without priority parameters neuPrio stays -1, which beats
									// only an existing priority below -1. The check is strict: a
									// new priority of 5 against an existing 3 requests the target,
									// but 5 against 5 does not.
									int neuPrio = -1;
									if (m_paraPriorisierung != null) {
										neuPrio = m_paraPriorisierung.getPrio(objRichtung,objQuerschnitt,
												regel.getAnzeigenInhalt(),regel.getSchaltgrundRegel());
									}
									// eigene Regel hat Vorrang
									if (neuPrio > schon) {
										anfordern = true;
									}
								}
								
								if (anfordern){
									// Anforderung mit dem WVZ-Inhalt der Anzeige erzeugen
									final Anforderung neueAnforderung =
										new Anforderung(objRichtung,wvzInhaltAnzeige,-1,
												regel.getSchaltgrundRegel());
									anforderungen.add(neueAnforderung);
									
									// abhängige Anzeigen schalten
									anforderungen.addAll(Tools.schalteAbhaengigeAnzeigen(m_anzeigen,objAnzeige,
											objRichtung,regel.getSchaltgrundRegel(),
											m_paraPriorisierung,m_paraAbhaengigkeiten));
									
									}
								
								}
							}
						}
					}
				}
			
		}
		// This is true as soon as one request was collected, even if applying it changes no
		// content.
		m_aenderung = anforderungen.size()>0;
		
		
		// alle Anforderungen ersetzen
		for (final Anforderung anforderung: anforderungen){
			// Wvz-Inhalt ersetzen
			Tools.ersetzeAnforderung(m_anzeigen,anforderung.getAnzeige(),anforderung.getWvzInhalt(),
				anforderung.getPrio(),anforderung.getSchaltGrund());
			// Bezeichnung Regelklasse setzen
			Tools.setBezeichnungRegelklasse(m_anzeigen,anforderung.getAnzeige(),getBezeichnungRegelklasse());
			
		}
		}
	
	
	
	
	
	
	/**
	 * Bestimmt, ob eine Anzeige der angegebenen Menge auf einen bestimmten Inhalt geschaltet ist oder geschaltet werden soll
	 * @param objArray Anzeigen
	 * @param wvzInhaltAnzeige zu vergleichender Inhalt
	 * @return true, wenn mindestens eine Anzeige den Inhalt angefordert hat
	 */
	private boolean isBildGeschaltet(final SystemObject[] objArray, final WVZInhalt wvzInhaltAnzeige) {
		
		boolean erfuellt = false;
		
		// There is no early exit. An empty array gives false.
		for (final SystemObject obj: objArray){
			// bestimme Anzeigen
			final WVZInhalt inhaltObj = Tools.bestimmeAngefordertenInhalt(m_anzeigen,obj);
			// A neighbour with no requested content never counts as a match.
			if ((inhaltObj != null) && (inhaltObj.isVergleichErfuellt(wvzInhaltAnzeige))){
				erfuellt = true;
			}
		}
		
		return erfuellt;
	}

	
	
	
	
	/**
	 * Setzt die Verbindung zum Datenverteiler
	 * 
	 * @param con Verbindung
	 */
	public void setConnection(final ClientDavInterface con){
		m_connection = con;
	}
	
	
	
	/**
	 * Setzt die Anlage
	 * 
	 * @param anlage Anlage
	 */
	public void setzeAnlage(final String anlage){
		m_anlage = anlage;
	}
	
	
	
	/**
	 * Setzt die Anzeigendaten
	 * 
	 * @param anzeigen Liste mit Anzeigendaten
	 */
	public void setzeAnzeigen(final List<Anzeigen> anzeigen){
		m_anzeigen = anzeigen;
	}
	
	
	/**
	 * Setzt die Aufrufparameter
	 * 
	 * @param args Aufrufparameter
	 */
	public void setzeAufrufparameter(final String[] args){

	}
	
	
	@Override
	public boolean isAenderung() {
		return m_aenderung;
	}
	
	
	
	/**
	 * Setzt die Parameter
	 * 
	 * @param para Parameter
	 */
	public void setParameterVerdopplung(final ParaVerdopplung para){
		m_para = para;
	}

	
	
	/**
	 * Setzt den Parameter für die Priorisierung
	 * @param paraPriorisierung der Parameter für die Priorisierung
	 */
	public void setParaPriorisierung(final ParaPriorisierung paraPriorisierung) {
		m_paraPriorisierung = paraPriorisierung;
	}



	
	/**
	 * Setzt den Parameter für die Vorgänger-Nachfolger-Beziehungen
	 * @param paraVorgaengerNachfolger der Parameter für die Vorgänger-Nachfolger-Beziehungen
	 */
	public void setParaVorgaengerNachfolger(final ParameterVorgaengerNachfolger paraVorgaengerNachfolger) {
		m_paraVorgaengerNachfolger = paraVorgaengerNachfolger;
	}



	/**
	 * Liefert null (keine Betriebsmeldung)
	 * @return null
	 */
	public String getBetriebsmeldung(){
		return null;
		
		
	}


	/**
	 * ergebnisVorintervall wird ignoriert!
	 */
	public void setErgebnisVorintervall(final List<Anzeigen> ergebnisVorintervall) {
		
	}
	
	
	/**
	 * Bezeichnung der Regelklasse
	 */
	@Override
	public String getBezeichnungRegelklasse() {
		// This name is also written onto every display changed by a request.
		return "Verdopplung";
	}

	
	/**
	 * Setzt den Parameter für die Abhängigkeiten
	 * @param paraAbhaengigkeiten der Parameter für die Abhängigkeiten
	 */
	public void setParaAbhaengigkeiten(final ParaAbhaengigkeiten paraAbhaengigkeiten) {
		m_paraAbhaengigkeiten = paraAbhaengigkeiten;
	}



}
