package de.aldenor.ste.steuerungskern.daten;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.ste.steuerungskern.konfig.Konfiguration;
import de.aldenor.ste.steuerungskern.konfig.SpezialWVZInhalte;
import de.aldenor.ste.steuerungskern.regelklassen.tools.Tools;
import de.aldenor.ste.steuerungskern.steuerungskern.Steuerungskern;

import java.util.Vector;

/**
 * this class represents the wvz-content (wvzInhalt)
 * 
 *
 */
public class WVZInhalt {
    
    private SystemObject     m_anzeigenInhalt;
    private boolean          m_blinken       = false;
    private float            m_blinkTakt     = 0f;
    private Vector<SystemObject>     m_grafikDarstellungen = new Vector<SystemObject>();
    private SystemObject     m_wechselText;
    private DynamischerWechselText m_dynamischerWechselText = new DynamischerWechselText();
    private String pid;
    private String bildinhalt = null;

    public WVZInhalt() {
        // empty constructor
    }

    public WVZInhalt(ClientDavConnection dav, String pid) {
    	this.pid = pid;
        if(dav != null) {
            // The cast throws ClassCastException if the pid names an object that is not a
            // ConfigurationObject. Without a connection the pid is kept but m_anzeigenInhalt stays
            // null.
            ConfigurationObject obj = (ConfigurationObject) dav.getDataModel().getObject(pid);
            if(obj == null) {
                System.err.println("---------------------------> kein Sysstemobjekt für Pid " + pid + " gefunden !");
            }
            // An unknown pid is only logged. The object then has a pid but no AnzeigenInhalt, and
            // isInhaltlichGleich compares it by its parts.
            m_anzeigenInhalt = obj;
        }
    }

    public WVZInhalt(SystemObject anzeigenInhalt) {
    	// anzeigenInhalt must not be null.
    	pid = anzeigenInhalt.getPid();
        m_anzeigenInhalt = anzeigenInhalt;
    }

    public WVZInhalt(String pid) {
        // The connection comes from Steuerungskern; if none is available yet, no lookup happens.
        ClientDavConnection dav = Steuerungskern.getConnection();
    	this.pid = pid;
        if(dav != null) {
            ConfigurationObject obj = (ConfigurationObject) dav.getDataModel().getObject(pid);
            if(obj == null) {
                System.err.println("---------------------------> kein Sysstemobjekt für Pid " + pid + " gefunden !");
            }
            m_anzeigenInhalt = obj;
    
        }
    }

    /**
     * @return Returns the anzeigeninhalt.
     */
    public SystemObject getAnzeigenInhalt() {
        return m_anzeigenInhalt;
    }

    /**
     * @param anzeigenInhalt
     *            The anzeigeninhalt to set.
     */
    public void setAnzeigenInhalt(SystemObject anzeigenInhalt) {
        // Setting null keeps the previous pid, so getPid, isBeliebig, isDunkel and isNegiert still
        // answer for the old content.
        m_anzeigenInhalt = anzeigenInhalt;
        if(anzeigenInhalt != null) {
        	pid = anzeigenInhalt.getPid(); 
        }
    }

    /**
     * @return Returns the blinken.
     */
    public boolean isBlinken() {
        return m_blinken;
    }

    /**
     * @param blinken
     *            The blinken to set.
     */
    public void setBlinken(boolean blinken) {
        m_blinken = blinken;
    }

    /**
     * @return Returns the blinktakt.
     */
    public float getBlinkTakt() {
        return m_blinkTakt;
    }

    /**
     * @param blinktakt
     *            The blinktakt to set.
     */
    public void setBlinkTakt(float blinktakt) {
        m_blinkTakt = blinktakt;
    }

    /**
     * returns a copy of the objects in the vector
     * 
     * @return Returns the grafikDarstellungen.
     */
    public Vector<SystemObject> getGrafikDarstellungen() {
        // The result is a copy, so callers can change it without affecting this content.
        Vector<SystemObject> result = new Vector<SystemObject>();  
        
        synchronized (m_grafikDarstellungen) {
        	for(SystemObject obj : m_grafikDarstellungen) {
        		result.add(obj);
        	}
		}
        return result;
    }

    /**
     * @param grafikDarstellungen
     *            The grafikDarstellungen to set.
     */
    public void setGrafikDarstellungen(Vector<SystemObject> grafikDarstellungen) {
        // The entries are copied into the own vector, so every block keeps locking the same one.
        synchronized (m_grafikDarstellungen) {
            m_grafikDarstellungen.clear();
            m_grafikDarstellungen.addAll(grafikDarstellungen);
		}      
    }

    /**
     * @return Returns the wechselText.
     */
    public SystemObject getWechselText() {
        return m_wechselText;
    }

    /**
     * @param wechselText
     *            The wechselText to set.
     */
    public void setWechselText(SystemObject wechselText) {
        m_wechselText = wechselText;
    }

    /**
     * @return Returns the dynamischerWechselText.
     */
    public DynamischerWechselText getDynamischerWechselText() {
        return m_dynamischerWechselText;
    }

    /**
     * @param dynamischerWechselText
     *            The dynamischerWechselText to set.
     */
    public void setDynamischerWechselText(
            DynamischerWechselText dynamischerWechselText) {
        m_dynamischerWechselText = dynamischerWechselText;
    }

    /**
     * gets the contents of the attributegroup and stores it in the variable
     * 
     * @param attGroup
     *            attributGruppe
     */
    public void auswerteAttributgruppe(Data attGroup) {
        // An earlier pid is dropped, so getPid names the content just read.
        pid = null;
        m_anzeigenInhalt = attGroup.getReferenceValue("AnzeigeInhalt")
                .getSystemObject();
        // Only the text "Ja", in any case, means blinking; every other value gives false.
        setBlinken(attGroup.getItem("Blinken").asTextValue().getText()
                .equalsIgnoreCase("Ja"));
        m_blinkTakt = attGroup.getItem("Blinktakt").asUnscaledValue()
                .floatValue();

        // The list is cleared and refilled under the lock, so getGrafikDarstellungen never copies
        // a half-filled list.
        synchronized (m_grafikDarstellungen) {
            m_grafikDarstellungen.clear();
            Data.ReferenceArray referenceArrayGrafikDarstellungen = attGroup
                    .getReferenceArray("GrafikDarstellungen");
            int arrayLen = referenceArrayGrafikDarstellungen.getLength();
            for (int i = 0; i < arrayLen; i++) {
                SystemObject grafikDarstellung = referenceArrayGrafikDarstellungen
                        .getSystemObject(i);
                m_grafikDarstellungen.add(grafikDarstellung);
            }
		}   
            
        m_wechselText = attGroup.getReferenceValue("Wechseltext")
                .getSystemObject();

        Data dynamischerWechseltext = attGroup
                .getItem("DynamischerWechseltext");
        // A new object, because a copy from getCopy shares the previous one.
        m_dynamischerWechselText = new DynamischerWechselText();
        m_dynamischerWechselText
                .auswerteAttributGruppe(dynamischerWechseltext);
    }

    /**
     * Gibt den Inhalt des Objektes aus
     * 
     * @return String
     */
    @Override
    public String toString() {
        String ausgabe = "";
        // The other fields are printed only when there is no AnzeigenInhalt, matching
        // isInhaltlichGleich, which compares them only in that case.
        if(getAnzeigenInhalt() != null) {
            ausgabe += "Anzeigeninhalt: " + getAnzeigenInhalt().getName() + "\n" ;
        } else {
            ausgabe += "Anzeigeninhalt: null\n";
            ausgabe += "Blinken:        " + isBlinken() + "\n";
            ausgabe += "Blinktakt:      " + getBlinkTakt() + "\n";
            ausgabe += "Grafikdarstellung:\n";
        	for(SystemObject grafik : getGrafikDarstellungen()) {
            	ausgabe += "-" + grafik.getPid();
        		ausgabe += "\n";
        	}
            ausgabe += "Wechseltext:    " + getWechselText() + "\n";
        	ausgabe += m_dynamischerWechselText.toString();
        }
        return ausgabe;
    }
    
    /**
     * compares to other WVZInhalte
     * 
     * 
     * @return true if the values are equal for every posible value (attribut) 
     */
    public boolean isInhaltlichGleich(WVZInhalt other) {
    	return isInhaltlichGleich(other, true);
    }
    
    /**
     * compares to other WVZInhalte
     * 
     * 
     * @return returns <code>true</code> if the values are equal for every posible value (attribut) 
     */
    @SuppressWarnings("unchecked")
	public boolean isInhaltlichGleich(WVZInhalt other, boolean vergleicheBeliebigMitOplatzInhalt) {
    	if(other == null) {
    		return false;
    	}
    	// If neither side has an AnzeigenInhalt, the parts are compared in turn. Graphics come
    	// first; the Wechseltext counts only when both have no graphics, and the dynamic text only
    	// when both also have no Wechseltext. Blinken and Blinktakt are never compared.
    	// SystemObjects are compared by identity.
    	if((getAnzeigenInhalt() == null) && (other.getAnzeigenInhalt() == null)) {
        	if( (getGrafikDarstellungen().size() <= 0) && (other.getGrafikDarstellungen().size() <= 0)) {
        		//keine Grafik in beiden WVZInhalten
        		if( (getWechselText() == null) && (other.getWechselText() == null) ) {
        			//kein Wechseltext in beiden WVZInhalten
        			if((getDynamischerWechselText().getTextDefinition().size() <= 0) && (other.getDynamischerWechselText().getTextDefinition().size() <= 0)) {
        				//kein dynamischer Wechseltext in beiden WVZInhalten
        				return true;
        			} else {
        				if(!getDynamischerWechselText().isInhaltlichGleich(other.getDynamischerWechselText())) {
        					//dyn Wechseltexte nicht gleich
        					return false;
        				}
        			}
        		} else {
        			if(getWechselText() != other.getWechselText()) {
        				//Wechseltexte sind ungleich
        				return false;
        			}
        		}
        	} else {
        		Vector<SystemObject> grafiken = getGrafikDarstellungen();
        		Vector<SystemObject> otherGrafiken = other.getGrafikDarstellungen();
    			if(grafiken.size() != otherGrafiken.size()) {
    				//grafiken unterschiedlich
    				return false;
    			}
        		for(int i = 0; i < grafiken.size(); i++) {
        			if(grafiken.get(i) != otherGrafiken.get(i)) {
        				//grafiken unterschiedlich
        				return false;
        			}
        		}
        	}
    	} else {
    		// This branch runs when at least one side has an AnzeigenInhalt. A Beliebig pid on
    		// either side then matches anything; otherwise only the AnzeigenInhalt references are
    		// compared.
    		if(vergleicheBeliebigMitOplatzInhalt) {
    			if(this.isBeliebig() || other.isBeliebig()) {
    				return true;
    			}
    		}
    		if(getAnzeigenInhalt() != other.getAnzeigenInhalt()) {
    			//AWI unterschiedlich
    			return false;
    		}
    	}
    	return true;
 
    }
    /**
     * compares two objects. they are equal if the inhalte are equal
     * 
     * 
     * @return true if the the eigenschaft is true
     */
    public boolean isVergleichErfuellt (WVZInhalt other) {
    	if(other == null) {
    		return false;
    	}
    	WVZInhalt currentMe = this;
    	WVZInhalt otherInhalt = other;
    	// One flag serves both sides: if exactly one side is negated, the result of comparing the
    	// counterparts is inverted; if both are, the counterparts are compared as they are.
    	boolean passendesErgebnisNegieren = false;
    	if(currentMe.isNegiert()) {
    		passendesErgebnisNegieren = true;
    		currentMe = Tools.bestimmeWvzInhaltZuNegiertemWvzInhalt(currentMe);
    	}
    	if(otherInhalt.isNegiert()) {
    		passendesErgebnisNegieren = !passendesErgebnisNegieren;
    		otherInhalt = Tools.bestimmeWvzInhaltZuNegiertemWvzInhalt(otherInhalt);
    	}
    	// Mapping a negated content to its counterpart may give null; the result is then false,
    	// without inversion.
    	if(currentMe == null || otherInhalt == null) {
    		return false;
    	} 
    	boolean istEqual = currentMe.isInhaltlichGleich(otherInhalt);
    	if(passendesErgebnisNegieren) {
    		istEqual = !istEqual;
    	}
    	return istEqual;
    }
    
    public boolean isNegiert() {
    	if(getPid() == null) {
    		return false;
    	}
    	// The Bildinhalt is read from the configuration on every call, not from the value cached
    	// by getBildinhalt.
    	return Tools.isWvzInhaltNegiert(Konfiguration.getInstanz().getBildInhaltZuWvzInhalt(getPid()));
    }
    public boolean isBeliebig() {
    	if(getPid() != null) {
    		return getPid().equals(SpezialWVZInhalte._pidBeliebig);
    	} else {
    		return false;
    	}
    }
    
    public boolean isBeibehalten() {
    	if(getPid() != null) {
    		return getPid().equals(SpezialWVZInhalte._pidBeibehalten);
    	} else {
    		return false;
    	}
    }
    /**
     * 
     *
     * @return wenn WVZ gesetz ist dessen PID. Ansonsten die Pid von m_anzeigenInhalt.
     */
    public String getPid() {
    	// A pid that was set explicitly takes precedence; the pid of the AnzeigenInhalt is used
    	// only when none was set.
    	if(pid == null && m_anzeigenInhalt != null) { 
    		return m_anzeigenInhalt.getPid();
    	}
    	return pid;
	}

    /**
     * sets the PID of the WVZ
     * @param pidString
     */
	public void setPid(String pidString) {
		pid = pidString;
	}

	/**
	 * sets the attributegroup with the current content
	 * 
	 * @param dav
	 * @param attributeGroupInhalt
	 */
	public void erzeugeAttributgruppe(ClientDavConnection dav,Data attributeGroupInhalt) {
		SystemObject wvzToBeSent = getAnzeigenInhalt();
		DataModel dataModel = dav.getDataModel();
		ConfigurationObject mainObj = null;
		if(wvzToBeSent != null) {
			// The reference is resolved again by pid in the data model of the given connection, so
			// what is written belongs to that connection. Without an AnzeigenInhalt a null
			// reference is written.
			mainObj = (ConfigurationObject)dataModel.getObject(wvzToBeSent.getPid());
		}
		attributeGroupInhalt.getReferenceValue("AnzeigeInhalt").setSystemObject(mainObj);

		if(isBlinken()) {
			attributeGroupInhalt.getTextValue("Blinken").setText("Ja");
		} else {
			attributeGroupInhalt.getTextValue("Blinken").setText("Nein");
		}
		attributeGroupInhalt.getUnscaledValue("Blinktakt").set(getBlinkTakt());

		Data.ReferenceArray grafiken = attributeGroupInhalt.getReferenceArray("GrafikDarstellungen");
		// The array length has to be set before its elements can be filled.
		grafiken.setLength(getGrafikDarstellungen().size());
		for(int i = 0; i < getGrafikDarstellungen().size(); i++) {
			grafiken.getReferenceValue(i).setSystemObject(getGrafikDarstellungen().get(i));
		}

		attributeGroupInhalt.getReferenceValue("Wechseltext").setSystemObject(getWechselText());

		Data dynText = attributeGroupInhalt.getItem("DynamischerWechseltext");
		dynText.getReferenceValue("Font").setSystemObject(getDynamischerWechselText().getFont());
		// This needs a non-null TextAusrichtung.
		dynText.getUnscaledValue("TextAusrichtung").set(getDynamischerWechselText().getTextAusrichtung().getKodierung());

		Data.ReferenceArray textbloecke = dynText.getReferenceArray("Textdefinition");
		textbloecke.setLength(getDynamischerWechselText().getTextDefinition().size());
		for(int i = 0; i < getDynamischerWechselText().getTextDefinition().size(); i++) {
			textbloecke.getReferenceValue(i).setSystemObject(getDynamischerWechselText().getTextDefinition().get(i));
		}
	}
        /**
         * sets the attributegroup with the current content
         * 
         * @param attributeGroupInhalt
         */
        public void erzeugeAttributgruppe(Data attributeGroupInhalt) {
                SystemObject wvzToBeSent = getAnzeigenInhalt();
                
                // The stored reference is written as it is, without a lookup in any data model.
                attributeGroupInhalt.getReferenceValue("AnzeigeInhalt").setSystemObject(wvzToBeSent);

                if(isBlinken()) {
                        attributeGroupInhalt.getTextValue("Blinken").setText("Ja");
                } else {
                        attributeGroupInhalt.getTextValue("Blinken").setText("Nein");
                }
                attributeGroupInhalt.getUnscaledValue("Blinktakt").set(getBlinkTakt());

                Data.ReferenceArray grafiken = attributeGroupInhalt.getReferenceArray("GrafikDarstellungen");
                grafiken.setLength(getGrafikDarstellungen().size());
                for(int i = 0; i < getGrafikDarstellungen().size(); i++) {
                        grafiken.getReferenceValue(i).setSystemObject(getGrafikDarstellungen().get(i));
                }

                attributeGroupInhalt.getReferenceValue("Wechseltext").setSystemObject(getWechselText());

                Data dynText = attributeGroupInhalt.getItem("DynamischerWechseltext");
                dynText.getReferenceValue("Font").setSystemObject(getDynamischerWechselText().getFont());
                dynText.getUnscaledValue("TextAusrichtung").set(getDynamischerWechselText().getTextAusrichtung().getKodierung());

                Data.ReferenceArray textbloecke = dynText.getReferenceArray("Textdefinition");
                textbloecke.setLength(getDynamischerWechselText().getTextDefinition().size());
                for(int i = 0; i < getDynamischerWechselText().getTextDefinition().size(); i++) {
                        textbloecke.getReferenceValue(i).setSystemObject(getDynamischerWechselText().getTextDefinition().get(i));
                }
        }	
	

	/**
	 * does not really make a copy but creates a new WVZ and sets all the values
	 * of this WVZ
	 * 
	 * @return new WVZInhalt with this values set
	 */
	public WVZInhalt getCopy() {
		// The copy keeps the pid, also one set without an AnzeigenInhalt. The cached Bildinhalt is
		// not carried over.
		WVZInhalt newWVZ = new WVZInhalt();
		newWVZ.setAnzeigenInhalt(getAnzeigenInhalt());
		newWVZ.setPid(getPid());
		newWVZ.setBlinken(isBlinken());
		newWVZ.setBlinkTakt(getBlinkTakt());
		// The getter returns a fresh vector, so the graphics lists of the copy and the original
		// are independent.
		newWVZ.setGrafikDarstellungen(getGrafikDarstellungen());
		newWVZ.setWechselText(getWechselText());
		// The same DynamischerWechselText object is shared; auswerteAttributgruppe replaces it
		// instead of changing it.
		newWVZ.setDynamischerWechselText(getDynamischerWechselText());
		return newWVZ;
	}

	/**
	 * returns if this wvzInhalt shows a dark picture
	 */
	public boolean isDunkel() {
		if(getPid() != null) {
			return getPid().equals(SpezialWVZInhalte._pidDunkel);
		} else {
			return false; //..., da wvz Pid null und damit nicht erhellbar
		}
	}
	
        public String getBildinhalt() {
		// The value is cached after the first non-null lookup, and a later setPid or
		// setAnzeigenInhalt does not refresh it. A null answer from the configuration is looked up
		// again on the next call.
		if (bildinhalt == null && getPid() != null) {
			bildinhalt = Konfiguration.getInstanz().getBildInhaltZuWvzInhalt(getPid());
		}
                return bildinhalt;
        }

        public void setBildinhalt(String pid) {
            this.bildinhalt = pid;
        }

}
