/*
 * Checks which detection codes count as critical by probing both edges of the range 1 to 31 (0, 1,
 * 31 and 32), the speedhack constant, and values beyond the range on each side, 36 and -1.
 */
package com.callebex.security.Common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecurityEventTypeTest {
	@Test
	public void criticalAreOneToThirtyOneAndSpeedhack() {
		assertFalse(SecurityEventType.IsCriticalLevelDectection(0));
		assertTrue(SecurityEventType.IsCriticalLevelDectection(1));
		assertTrue(SecurityEventType.IsCriticalLevelDectection(31));
		assertFalse(SecurityEventType.IsCriticalLevelDectection(32));
		assertTrue(SecurityEventType.IsCriticalLevelDectection(SecurityEventType.Detect.DETECT_SPEEDHACK));
		assertFalse(SecurityEventType.IsCriticalLevelDectection(36));
		assertFalse(SecurityEventType.IsCriticalLevelDectection(-1));
	}
}
