package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.DynamicObject;
import de.aldenor.ste.steuerungskern.daten.Anlage;
import de.aldenor.ste.steuerungskern.daten.EinzelMassnahmeAlternative;
import de.aldenor.ste.steuerungskern.daten.Massnahmenanforderung;
import de.aldenor.ste.steuerungskern.daten.ObjektMitMassnahmenanforderung;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Verwaltung der Maßnahmenanforderungen (atg.sswSbaMassnahmenAnforderung an der Anlage). Für jeden
 * Eingangsaspekt der Funktion wird als Senke empfangen; der Aspekt ist der Schaltgrund der
 * Anforderung. Die Anforderungen werden pro Aspekt und Ursacheneinheit gehalten. Jede Änderung
 * wird den Listenern als {@link Aenderung#SPONTAN} gemeldet.
 */
public class VerwaltungMassnahmenAnforderungen extends DaVKommunikation {

	/**
	 * Art der Änderung der Anforderungen
	 */
	public enum Aenderung {
		/** spontane Änderung durch eine empfangene Anforderung */
		SPONTAN
	}

	/** Pid der Attributgruppe der Anforderungen */
	private String m_pidAttributGruppe = "atg.sswSbaMassnahmenAnforderung";

	/** Pid der Anlage */
	private String m_pidAnlage;

	/** Die Anlage, an der die Anforderungen gestellt werden */
	private Anlage m_anlage;

	/** Angemeldete Eingangsaspekte */
	private List<Aspect> m_aspekte = new ArrayList<Aspect>();

	/** Anforderungen pro (Aspekt, Ursacheneinheit) */
	private LinkedHashMap<List<Object>, Massnahmenanforderung> m_anforderungen = new LinkedHashMap<List<Object>, Massnahmenanforderung>();

	/** Zum Informieren der Listener */
	private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

	/** Eine Änderung wurde empfangen, bevor ein Listener angemeldet war */
	private boolean m_aenderungOhneListener;

	/**
	 * Konstruktor
	 * @param connection Verbindung zum Datenverteiler
	 * @param anlage     Pid der Anlage
	 * @param funktion   Funktion
	 */
	public VerwaltungMassnahmenAnforderungen(ClientDavConnection connection, String anlage, String funktion) {
		super(connection);
		m_pidAnlage = anlage;
		m_anlage = new Anlage(connection, bestimmeKonfigurationsObjekt(connection, anlage));
		Thread t = new Thread(this);
		t.setName(getClass().getName());
		t.start();
	}

	/**
	 * Meldet die Anforderungen unter den Eingangsaspekten der Parameter an und die nicht mehr
	 * enthaltenen ab; deren Anforderungen werden verworfen.
	 * @param paraAspekte Parameter der Aspekte
	 */
	public void setParaAspekte(ParaAspekte paraAspekte) {
		List<Aspect> neu = paraAspekte.getAspekteEingang();
		boolean aenderung = false;
		synchronized (m_anforderungen) {
			for (Aspect aspekt : new ArrayList<Aspect>(m_aspekte)) {
				if (!neu.contains(aspekt)) {
					abmeldeLeseDaV(m_pidAnlage, m_pidAttributGruppe, aspekt.getPid());
					m_aspekte.remove(aspekt);
					aenderung |= m_anforderungen.values().removeIf(a -> a.getAspekt() == aspekt);
				}
			}
			for (Aspect aspekt : neu) {
				if (!m_aspekte.contains(aspekt)) {
					m_aspekte.add(aspekt);
					anmeldeLeseDaV(m_pidAnlage, m_pidAttributGruppe, aspekt.getPid(), ReceiverRole.drain());
				}
			}
		}
		if (aenderung) {
			benachrichtigeListener();
		}
	}

	/**
	 * @return Kopie der Liste der aktuellen Anforderungen, nie <code>null</code>
	 */
	public List<Massnahmenanforderung> getAnforderungen() {
		synchronized (m_anforderungen) {
			return new ArrayList<Massnahmenanforderung>(m_anforderungen.values());
		}
	}

	/**
	 * Property-Change-Listener registrieren
	 * @param listener Listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		synchronized (m_pcs) {
			m_pcs.addPropertyChangeListener(listener);
			// Eine Änderung, die vor dem ersten Listener empfangen wurde, wird nachgereicht.
			if (m_aenderungOhneListener) {
				m_aenderungOhneListener = false;
				benachrichtigeListener();
			}
		}
	}

	private void benachrichtigeListener() {
		synchronized (m_pcs) {
			if (!m_pcs.hasListeners(null)) {
				m_aenderungOhneListener = true;
				return;
			}
		}
		m_pcs.firePropertyChange(Aenderung.SPONTAN.toString(), null, null);
	}

	/**
	 * Übernimmt die empfangenen Anforderungen. Ein Datensatz ohne Daten nimmt alle Anforderungen
	 * seines Aspekts zurück, einer ohne Alternative die Anforderung seiner Ursacheneinheit.
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] resultate) {
		boolean aenderung = false;
		synchronized (m_anforderungen) {
			for (ResultData resultat : resultate) {
				Aspect aspekt = null;
				for (Aspect a : m_aspekte) {
					if (new DataDescription(resultat.getDataDescription().getAttributeGroup(), a).equals(resultat.getDataDescription())) {
						aspekt = a;
					}
				}
				if (aspekt == null || !resultat.getDataDescription().getAttributeGroup().getPid().equals(m_pidAttributGruppe)) {
					continue;
				}
				final Aspect schaltgrund = aspekt;
				if (!resultat.hasData()) {
					aenderung |= m_anforderungen.values().removeIf(a -> a.getAspekt() == schaltgrund);
					continue;
				}
				Data daten = resultat.getData();
				DynamicObject ursache = (DynamicObject) daten.getReferenceValue("Ursacheneinheit").getSystemObject();
				List<Object> schluessel = Arrays.asList(aspekt, ursache);
				Vector<EinzelMassnahmeAlternative> alternativen = new Vector<EinzelMassnahmeAlternative>();
				Data.Array feld = daten.getArray("EinzelMassnahmeAlternative");
				for (int i = 0; i < feld.getLength(); i++) {
					EinzelMassnahmeAlternative alternative = new EinzelMassnahmeAlternative();
					alternative.auswerteAttributGruppe(feld.getItem(i));
					alternativen.add(alternative);
				}
				if (alternativen.isEmpty()) {
					aenderung |= m_anforderungen.remove(schluessel) != null;
					continue;
				}
				Massnahmenanforderung anforderung = new Massnahmenanforderung(m_anlage, new ObjektMitMassnahmenanforderung(m_connection, ursache),
						daten.getTextValue("Handprogramm").getText().equals("Ja"), daten.getUnscaledValue("PrioritätHandprogramm").intValue());
				anforderung.setAspekt(aspekt);
				anforderung.setEinzelMassnahmeAlternative(alternativen);
				m_anforderungen.put(schluessel, anforderung);
				aenderung = true;
			}
		}
		if (aenderung) {
			benachrichtigeListener();
		}
	}
}
