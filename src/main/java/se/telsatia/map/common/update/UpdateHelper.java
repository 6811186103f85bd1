package se.telsatia.map.common.update;

import org.apache.commons.lang3.SystemUtils;

/**
 * Products, platforms and versions as the licence server knows them.
 */
public class UpdateHelper {

	public enum Product {
		Evince(1), Breeze(2);

		private final int type;

		Product(int type) {
			this.type = type;
		}

		public int getTypeInt() {
			return type;
		}

		/** This program runs as Evince. */
		public static Product getRunningProduct() {
			return Evince;
		}

		public void exit() {
			System.exit(0);
		}
	}

	public enum Platform {
		Windows(1), Linux(2), Mac(3);

		private final int type;

		Platform(int type) {
			this.type = type;
		}

		public int getTypeInt() {
			return type;
		}
	}

	public static Platform getPlatform() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return Platform.Windows;
		}
		return SystemUtils.IS_OS_MAC ? Platform.Mac : Platform.Linux;
	}

	/** A version such as "2021.2.0". */
	public static class UpdateVersion {
		private final String version;

		public UpdateVersion(String version) {
			this.version = version.trim();
		}

		/** The short form drops a last part that is 0: "2021.2.0" gives "2021.2". */
		public String format(boolean shortForm) {
			return shortForm && version.endsWith(".0") ? version.substring(0, version.length() - 2) : version;
		}

		@Override
		public String toString() {
			return format(false);
		}
	}
}
