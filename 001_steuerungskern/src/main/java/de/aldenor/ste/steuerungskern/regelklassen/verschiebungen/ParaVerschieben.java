package de.aldenor.ste.steuerungskern.regelklassen.verschiebungen;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.daten.Richtung;
import de.aldenor.ste.steuerungskern.daten.WVZInhalt;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parameter des Moduls "Verschieben" (atg.sswSbaVerschieben an der Anlage). Die Regeln gelten pro
 * Anzeigetyp und werden pro Anzeige, pro Anzeigequerschnitt oder für die ganze Anlage vorgegeben.
 */
public class ParaVerschieben extends DaVKommunikation {

	/** Pid der Attributgruppe der Parameter */
	private String _pidAtg = "atg.sswSbaVerschieben";

	/** Regeln der Anlage pro Anzeigetyp */
	private HashMap<SystemObject, ListeMitRegeln> m_parameterAnlage = new HashMap<SystemObject, ListeMitRegeln>();

	/** Regeln pro Anzeigequerschnitt und Anzeigetyp */
	private HashMap<SystemObject, HashMap<SystemObject, ListeMitRegeln>> m_parameterProAnzeigeQuerschnitt =
			new HashMap<SystemObject, HashMap<SystemObject, ListeMitRegeln>>();

	/** Regeln pro Anzeige und Anzeigetyp */
	private HashMap<SystemObject, HashMap<SystemObject, ListeMitRegeln>> m_parameterProAnzeige =
			new HashMap<SystemObject, HashMap<SystemObject, ListeMitRegeln>>();

	/** Schaltgrund der Regeln ohne eigenen Schaltgrund */
	private Aspect m_schaltgrundAllgemein;

	/** Synchronisationsobjekt */
	private Object m_mutex = new Object();

	/**
	 * Standardkonstruktor.
	 * @param davConnection Verbindung zum Datenverteiler.
	 * @param anlage Anlage, für die die Parameter gelten
	 */
	public ParaVerschieben(ClientDavConnection davConnection, String anlage) {
		super(davConnection);
		if (davConnection != null && anlage != null) {
			Thread t = new Thread(this);
			t.setName(this.getClass().getName());
			t.start();
			leseDatenDirektUndBeiUpdate(anlage, _pidAtg, "asp.parameterSoll", ReceiverRole.receiver());
		}
	}

	/**
	 * Liefert die Regeln, die für die Anzeige gelten: die der Anzeige, sonst die ihres
	 * Anzeigequerschnitts, sonst die der Anlage, jeweils für den Anzeigetyp der Anzeige.
	 * @param anzeige Anzeige
	 * @return Liste mit den Regeln, nie <code>null</code>
	 */
	public ListeMitRegeln getParameter(SystemObject anzeige) {
		synchronized (m_mutex) {
			HashMap<SystemObject, ListeMitRegeln> regeln = m_parameterProAnzeige.get(anzeige);
			if (regeln == null) {
				regeln = m_parameterProAnzeigeQuerschnitt.get(Konfiguration.getInstanz().getAnzeigeQuerschnittVonAnzeige(anzeige));
			}
			if (regeln == null) {
				regeln = m_parameterAnlage;
			}
			ListeMitRegeln liste = regeln.get(Konfiguration.getInstanz().getWZGTypVonAnzeige(anzeige));
			return liste != null ? liste : new ListeMitRegeln();
		}
	}

	@Override
	public void auswerteAttributgruppen(ResultData[] resultate) {
		for (ResultData resultat : resultate) {
			if (resultat.getDataDescription().getAttributeGroup().getPid().equals(_pidAtg)) {
				synchronized (m_mutex) {
					m_parameterAnlage.clear();
					m_parameterProAnzeigeQuerschnitt.clear();
					m_parameterProAnzeige.clear();
					if (resultat.hasData()) {
						Data data = resultat.getData();
						m_schaltgrundAllgemein = (Aspect) data.getReferenceValue("SchaltgrundAllgemein").getSystemObject();
						m_parameterAnlage = leseRegelnProAnzeigeTyp(data.getArray("AnlageRegeln"));
						leseRegelnProObjekt(data.getArray("AnzeigeQuerschnitt"), "AnzeigeQuerschnitt", m_parameterProAnzeigeQuerschnitt);
						leseRegelnProObjekt(data.getArray("Anzeige"), "Anzeige", m_parameterProAnzeige);
					}
				}
			}
		}
	}

	/**
	 * Liest die Regeln pro Objekt (Anzeige oder Anzeigequerschnitt).
	 * @param feld Feld der Einträge
	 * @param name Name der Referenz auf das Objekt; die Regeln stehen im Feld name + "Regeln"
	 * @param ziel Regeln pro Objekt
	 */
	private void leseRegelnProObjekt(Data.Array feld, String name, HashMap<SystemObject, HashMap<SystemObject, ListeMitRegeln>> ziel) {
		for (int i = 0; i < feld.getLength(); i++) {
			Data item = feld.getItem(i);
			ziel.put(item.getReferenceValue(name).getSystemObject(), leseRegelnProAnzeigeTyp(item.getArray(name + "Regeln")));
		}
	}

	/**
	 * Liest ein Feld aus Einträgen mit AnzeigeTyp und Regeln.
	 * @param feld Feld der Einträge
	 * @return Regeln pro Anzeigetyp
	 */
	private HashMap<SystemObject, ListeMitRegeln> leseRegelnProAnzeigeTyp(Data.Array feld) {
		HashMap<SystemObject, ListeMitRegeln> regeln = new HashMap<SystemObject, ListeMitRegeln>();
		for (int i = 0; i < feld.getLength(); i++) {
			Data item = feld.getItem(i);
			ListeMitRegeln liste = new ListeMitRegeln();
			Data.Array attRegeln = item.getArray("Regeln");
			for (int r = 0; r < attRegeln.getLength(); r++) {
				RegelVerschieben regel = new RegelVerschieben();
				regel.auswerteAttributgruppe(attRegeln.getItem(r), m_schaltgrundAllgemein);
				liste.m_parameter.add(regel);
			}
			regeln.put(item.getReferenceValue("AnzeigeTyp").getSystemObject(), liste);
		}
		return regeln;
	}

	/**
	 * Liste mit Regeln.
	 */
	public static class ListeMitRegeln {

		/** Regeln */
		private List<RegelVerschieben> m_parameter = new ArrayList<RegelVerschieben>();

		/**
		 * @return die Regeln
		 */
		public List<RegelVerschieben> getParameter() {
			return m_parameter;
		}
	}

	/**
	 * Eine Regel zum Verschieben eines Anzeigeninhalts auf die Nachbaranzeigen.
	 */
	public static class RegelVerschieben {

		/** Schaltgrund, unter dem der Inhalt auf dem Nachbarn angefordert wird */
		private Aspect m_schaltgrundRegel;

		/** Inhalt, der verschoben wird */
		private WVZInhalt m_anzeigenInhalt = new WVZInhalt();

		/** Schaltgründe, bei denen nicht verschoben wird */
		private List<Aspect> m_schaltgruende = new ArrayList<Aspect>();

		/** Ob die Inhalte der abhängigen Anzeigen mit verschoben werden */
		private boolean m_abhaengigeAnzeigenVerschieben;

		/** Höchste Ebene, bis zu der verschoben wird */
		private int m_ebene;

		/** Richtung der Verschiebung */
		private Richtung.ArbeitsRichtungVN m_richtung = Richtung.ArbeitsRichtungVN.VORGAENGER;

		/** Anzeigetyp der Nachbaranzeigen, auf die verschoben wird */
		private SystemObject m_anzeigeTyp;

		/**
		 * Wertet eine Regel aus.
		 * @param item Regel
		 * @param schaltgrundAllgemein Schaltgrund, falls die Regel keinen eigenen hat
		 */
		public void auswerteAttributgruppe(Data item, Aspect schaltgrundAllgemein) {
			m_schaltgrundRegel = (Aspect) item.getReferenceValue("SchaltgrundRegel").getSystemObject();
			if (m_schaltgrundRegel == null) {
				m_schaltgrundRegel = schaltgrundAllgemein;
			}
			m_anzeigenInhalt.auswerteAttributgruppe(item.getItem("Anzeigeinhalt"));
			Data.ReferenceArray schaltgruende = item.getReferenceArray("KeineVerschiebungBeiSchaltgrund");
			for (int i = 0; i < schaltgruende.getLength(); i++) {
				m_schaltgruende.add((Aspect) schaltgruende.getSystemObject(i));
			}
			m_abhaengigeAnzeigenVerschieben = item.getItem("AbhängigeAnzeigenVerschieben").asTextValue().getText().equals("Ja");
			m_ebene = item.getUnscaledValue("Ebene").intValue();
			if (item.getItem("VorgängerNachfolger").asTextValue().getText().equals("Vorgänger")) {
				m_richtung = Richtung.ArbeitsRichtungVN.VORGAENGER;
			} else {
				m_richtung = Richtung.ArbeitsRichtungVN.NACHFOLGER;
			}
			m_anzeigeTyp = item.getReferenceValue("AnzeigeTyp").getSystemObject();
		}

		public WVZInhalt getAnzeigenInhalt() {
			return m_anzeigenInhalt;
		}

		public List<Aspect> getSchaltgruende() {
			return m_schaltgruende;
		}

		public boolean isAbhaengigeAnzeigenVerschieben() {
			return m_abhaengigeAnzeigenVerschieben;
		}

		public int getEbene() {
			return m_ebene;
		}

		public Richtung.ArbeitsRichtungVN getRichtung() {
			return m_richtung;
		}

		public SystemObject getAnzeigeTyp() {
			return m_anzeigeTyp;
		}

		public Aspect getSchaltgrundRegel() {
			return m_schaltgrundRegel;
		}
	}
}
