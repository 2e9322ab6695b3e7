package de.aldenor.ste.steuerungskern.steuerungskern;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.davKommunikation.DaVKommunikation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Vector;

/**
 * Kontrolliert die Attributgruppe ParaAnzeigeTypMitWVZInhalt und deren Änderung
 * 
 *
 */
public class ParaAnzeigeTypMitWVZInhalt extends DaVKommunikation {

	/**
	 * PID der Attributgruppe
	 */
	private String m_pidAtg = "atg.sswSbaAnzeigeTypMitWVZInhalt";

	/**
	 * Klasse für den Abgleich der Benachrichtigungen über die Aktualisierung der
	 * Parameter
	 */
	private PropertyChangeSupport m_pcs;

	/**
	 * This Vector also serves as the lock for _versorgteWvzInhalte.
	 */
	private Vector<TypeDefinition> _definitonen;
	
	private HashMap<String, SystemObject> _versorgteWvzInhalte;

	public ParaAnzeigeTypMitWVZInhalt(ClientDavConnection connection, String pidAnlage) {
		super(connection);

		_definitonen = new Vector<TypeDefinition>();
		_versorgteWvzInhalte = new HashMap<String, SystemObject>();
		
		// Klasse für AddPropertyChangeListener und RemovePropertyChangeListener
		m_pcs = new PropertyChangeSupport(this);

		// Registration and the thread require both connection and pidAnlage. Without them,
		// definitions arise only through getDefiniton.
		if (connection != null && pidAnlage != null) {
			// Anmeldung am Dateiverteiler als Empfänger
			anmeldeLeseDaV(pidAnlage, m_pidAtg, "asp.parameterSoll", ReceiverRole.receiver());

			Thread t = new Thread(this);
			t.setName(this.getClass().getName());
			t.start();
		}

	}

	/**
	 * Hinzufügen eines Listeners, der bei Änderung der Parameter benachrichtigt wird.
	 * 
	 * @param listener
	 *            Listener, der benachrichtigt werden will
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Entfernen des Listeners, der über eine Änderung der Parameter benachrichtigt
	 * werden wollte.
	 * 
	 * @param listener
	 *            Listener, der nicht mehr benachrichtigt werden will
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Abgleich der angemeldeten Beobachter benachrichtigen
	 */
	private void benachrichtigeListener() {
		m_pcs.firePropertyChange("Aktualisierung", null, null);
	}

	/**
	 * Weist den regulären Daten passende Attributgruppen zu. Diese Methode wird in
	 * einem automatisch eingerichteten eigenen Datenempfangs-Thread aufgerufen und
	 * muss überschrieben werden!
	 * 
	 */
	@Override
	public void auswerteAttributgruppen(ResultData[] empfangeneDaten) {
		for (ResultData r : empfangeneDaten) {
			String pidAtg = r.getDataDescription().getAttributeGroup().getPid();

			if (pidAtg.equals(m_pidAtg)) {
				auswerteAttributgruppe(r);
				benachrichtigeListener();
			}
		}
	}
	
	private void auswerteAttributgruppe(ResultData daten) {
		// A dataset without data changes nothing, so the previous definitions stay in effect.
		if(daten.hasData()) {
			Data.Array arr = daten.getData().getArray("Definitionen");
			// Definitions are merged by AnzeigeTyp. Existing ones are overwritten, and types
			// missing from the dataset are kept. If a type appears twice, the later entry wins.
			for(int i = 0 ; i < arr.getLength() ; i++) {
				Data def = arr.getItem(i);
				int anzeigeTyp = def.getUnscaledValue("AnzeigeTyp").intValue();
				SystemObject systemObject = def.getReferenceValue("SystemObjekt").getSystemObject();
				SystemObject defaultBild = def.getReferenceValue("Defaultbild").getSystemObject();
				Vector<SystemObject> inhalte = new Vector<SystemObject>();
				Data.ReferenceArray refArr = def.getReferenceArray("Inhalte");
				for(int j = 0 ; j < refArr.getLength() ; j++) {
					SystemObject ref = refArr.getSystemObject(j);
					// null references and duplicates are skipped, and the first occurrence keeps
					// its position. For example, the references A, null, B, A give the contents A,
					// B.
					if(ref != null && ! inhalte.contains(ref)) {
						inhalte.add(ref);
					}
				}
				synchronized (_definitonen) {
					// getDefiniton creates and stores a definition for a type it does not know
					// yet.
					TypeDefinition typeDef = getDefiniton(anzeigeTyp);
					if(typeDef == null) {
						typeDef = new TypeDefinition(anzeigeTyp);
						_definitonen.add(typeDef);
					}
					typeDef.setSystemObjekt(systemObject);
					typeDef.setDefaultBild(defaultBild);
					typeDef.setInhalte(inhalte);
					
					for(SystemObject obj : inhalte) {
						// Pids only accumulate. A content dropped from a definition stays marked
						// as supplied. An object with the same pid replaces the earlier one.
						_versorgteWvzInhalte.put(obj.getPid(), obj);
					}
				}				
			}
		}
	}
	
	/**
	 * Liefert die Definition zum Anzeigetyp; existiert keine, wird sie neu
	 * angelegt
	 */
	public TypeDefinition getDefiniton(int anzeigeTyp) {
		// The lookup is linear. Asking for an unknown type adds an empty definition as a side
		// effect, so queries alone can grow the list.
		synchronized (_definitonen) {
			for(TypeDefinition def : _definitonen) {
				if(def.getAnzeigeTyp() == anzeigeTyp) {
					return def;
				}
			}
			{
				TypeDefinition def = new TypeDefinition(anzeigeTyp);
				_definitonen.add(def);
				return def;
			}
		}
	}
	
	
	/**
	 * Liefert die Attributgruppe ParaAnzeigeTypMitWVZInhalt
	 * 
	 * @return Attributgruppe
	 */
	public Data erzeugeAttributgruppe() {
		// Returns null when there is no connection.
		if (m_connection == null)
			return null;

		AttributeGroup atg = m_connection.getDataModel().getAttributeGroup(m_pidAtg);
		Data daten = m_connection.createData(atg);
		Data.Array arr = daten.getArray("Definitionen");
		// The array length equals the number of definitions, filled in list order. For example,
		// three definitions give items 0, 1 and 2.
		synchronized (_definitonen) {
			arr.setLength(_definitonen.size());
			int index = 0;
			for(TypeDefinition def : _definitonen) {
				Data datum = arr.getItem(index++);
				datum.getUnscaledValue("AnzeigeTyp").set(def.getAnzeigeTyp());
				datum.getReferenceValue("SystemObjekt").setSystemObject(def.getSystemObjekt());
				datum.getReferenceValue("Defaultbild").setSystemObject(def.getDefaultBild());
				Vector<SystemObject> inhalte = def.getInhalte();
				Data.ReferenceArray refArr = datum.getReferenceArray("Inhalte");

				// For example, a definition with 3 contents gives a reference array of length 3.
				refArr.setLength(inhalte.size());
				for(int i = 0 ; i < inhalte.size() ; i++) {
					refArr.getReferenceValue(i).setSystemObject(inhalte.get(i));
				}
			}
		}
		return daten;
	}
	
	public class TypeDefinition {
		
		private int m_anzeigeTyp;
		
		private SystemObject m_systemObjekt;
		
		private SystemObject m_defaultBild;
		
		private Vector<SystemObject> _inhalte;
		
		/**
		 * A new definition starts with no contents and with null as system object and default
		 * image.
		 */
		public TypeDefinition(int anzeigeTyp) {
			_inhalte = new Vector<SystemObject>();
			m_anzeigeTyp = anzeigeTyp;
		}

		public int getAnzeigeTyp() {
			return m_anzeigeTyp;
		}

		public void setAnzeigeTyp(int anzeigeTyp) {
			m_anzeigeTyp = anzeigeTyp;
		}

		public SystemObject getSystemObjekt() {
			return m_systemObjekt;
		}

		public void setSystemObjekt(SystemObject systemObjekt) {
			m_systemObjekt = systemObjekt;
		}

		public SystemObject getDefaultBild() {
			return m_defaultBild;
		}

		public void setDefaultBild(SystemObject defaultBild) {
			m_defaultBild = defaultBild;
		}

		public Vector<SystemObject> getInhalte() {
			return _inhalte;
		}

		public void setInhalte(Vector<SystemObject> inhalte) {
			// Stores the given vector itself, so later changes by the caller show up in this
			// definition.
			_inhalte = inhalte;
		}
		
		
		
	}

	/**
	 * True once the pid has appeared in the contents of any received dataset, even if later data
	 * no longer contain it.
	 */
	public boolean isPidVersorgt(String pid) {
		synchronized (_definitonen) {
			return _versorgteWvzInhalte.containsKey(pid);
		}
	}	
}
