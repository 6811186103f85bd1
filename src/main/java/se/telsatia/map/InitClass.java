/*
 * Holds the program's own version as a single UpdateVersion constant, which getEvinceVersion hands
 * out unchanged.
 */
package se.telsatia.map;

import se.telsatia.map.common.update.UpdateHelper;

/**
 * Start-up facts of the program.
 */
public class InitClass {
	private static final UpdateHelper.UpdateVersion EVINCE_VERSION = new UpdateHelper.UpdateVersion("2021.2.0");

	public static UpdateHelper.UpdateVersion getEvinceVersion() {
		return EVINCE_VERSION;
	}
}
