// Stand-in für die Client-Bibliothek des Datenverteilers (DaV): kleiner Ersatz im Prozess, siehe README.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;

import java.util.Objects;

/** Datenbeschreibung aus Attributgruppe und Aspekt. */
public class DataDescription {

	private final AttributeGroup m_atg;
	private final Aspect m_asp;

	public DataDescription(AttributeGroup atg, Aspect asp) {
		m_atg = atg;
		m_asp = asp;
	}

	public AttributeGroup getAttributeGroup() {
		return m_atg;
	}

	/** @return Aspekt der Beschreibung (intern) */
	Aspect getAspect() {
		return m_asp;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataDescription && Objects.equals(m_atg, ((DataDescription) o).m_atg)
				&& Objects.equals(m_asp, ((DataDescription) o).m_asp);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_atg, m_asp);
	}

	@Override
	public String toString() {
		return (m_atg == null ? null : m_atg.getPid()) + ":" + (m_asp == null ? null : m_asp.getPid());
	}
}
