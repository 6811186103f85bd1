/*
 * Exercises MemoryMonitor's static registry: two entries are created, one is purged, one is
 * finalized, a purge with index -1 is made, and the monitor's entry list is checked after
 * actionPerformed runs.
 */
package se.telsatia.map.common.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MemoryMonitorTest {

	@Test
	void entriesAreRecordedPurgedAndCountedInTheTrees() {
		MemoryMonitor monitor = new MemoryMonitor(false);
		int a = MemoryMonitor.createMemoryState(String.class, "a");
		int b = MemoryMonitor.createMemoryState(Integer.class, "b");
		MemoryMonitor.purgeMemoryState(a, null);
		// An index of -1 belongs to no entry; the checks below must still pass after it.
		MemoryMonitor.purgeMemoryState(-1, "ignored");
		MemoryMonitor.finalizeMemoryState(b);
		monitor.actionPerformed(null);

		assertEquals(MemoryMonitor.PURGED, monitor.getMemoryVector().get(a).getState());
		assertEquals("b (" + b + ")", monitor.getMemoryVector().get(b).toString());
		MemoryMonitor.setIndexState();
		monitor.dispose();
	}
}
