package de.aldenor.sys.funclib.losb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Test der Build-Informationen des Pakets.
 */
class PackageRuntimeInfoTest {

	/** Die Revision ist der letzte Teil der Version, die Baureihe nennt die Version. */
	@Test
	void revisionIstLetzterTeilDerVersion() {
		String version = PackageRuntimeInfo.getVersion();
		assertEquals(version.substring(version.lastIndexOf('.') + 1), PackageRuntimeInfo.getRevision());
		assertTrue(PackageRuntimeInfo.getRelease().endsWith(version.substring(0, version.lastIndexOf('.'))));
	}
}
