package se.telsatia.map.register;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

import se.telsatia.map.common.error.Logg;

/**
 * A license as its text states it: one "Key: value" line per field, ending with a "Signature:"
 * line. The signature covers regtext, the lines before it. Keys: Name, Company, UserId,
 * LicenseId, Type (Trial or Full), Created and Expires (yyyy-MM-dd), UAC (device ids, ';'
 * between them, none for an unbound license), IP (an address prefix, or a range first-last),
 * Features (feature codes, ';' between them) and Archived (true or false).
 */
public class RegInfo {

	public enum LicenseFeature {
		Geo("Geo"),
		HySpexRecorder("HySpexRecorder");

		public final String code;

		LicenseFeature(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	public int ID;
	public int LID;
	/** Creation time in seconds, as the log call sends it. */
	public long TimeStamp;
	public String serialUAC;
	public String regtext;
	public String regtextWithSignature;
	public String signature;
	/** Creation time in milliseconds. */
	public long created;
	public boolean isArchived;
	private String name;
	private String company;
	private String type;
	private String ip;
	private long expires;
	private List<String> features = new ArrayList<>();
	private boolean isProtected;

	public RegInfo() {
	}

	public RegInfo(String text) throws RegKeyParserException {
		parse(text);
	}

	/** Reads a saved license; a file that cannot be read or parsed gives an unsigned license. */
	public RegInfo(File file) {
		try {
			parse(Files.readString(file.toPath()));
		} catch (IOException | RegKeyParserException e) {
			Logg.error("Cannot read license " + file, e);
		}
	}

	private void parse(String text) throws RegKeyParserException {
		StringBuilder signed = new StringBuilder();
		for (String line : text.replace("\r", "").replace("<br>", "\n").split("\n")) {
			if (line.isBlank()) {
				continue;
			}
			int colon = line.indexOf(':');
			if (colon < 0) {
				throw new RegKeyParserException("Not a license line: " + line);
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (key.equals("Signature")) {
				signature = value;
				break;
			}
			signed.append(line).append('\n');
			parseField(key, value);
		}
		regtext = signed.toString();
		regtextWithSignature = signature == null ? regtext : regtext + "Signature: " + signature + "\n";
	}

	private void parseField(String key, String value) throws RegKeyParserException {
		try {
			switch (key) {
				case "Name":
					name = value;
					break;
				case "Company":
					company = value;
					break;
				case "UserId":
					ID = Integer.parseInt(value);
					break;
				case "LicenseId":
					LID = Integer.parseInt(value);
					break;
				case "Type":
					type = value;
					break;
				case "Created":
					created = LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
					TimeStamp = created / 1000;
					break;
				case "Expires":
					expires = LocalDate.parse(value).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
					break;
				case "UAC":
					serialUAC = value;
					break;
				case "IP":
					ip = value;
					break;
				case "Features":
					features = Arrays.asList(value.split(";"));
					break;
				case "Archived":
					isArchived = Boolean.parseBoolean(value);
					break;
				default:
					Logg.debug("Unknown license key " + key);
			}
		} catch (RuntimeException e) {
			throw new RegKeyParserException("Bad value for " + key + ": " + value);
		}
	}

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}

	/** The license of a program that has none: no user, no device, nothing signed. */
	public void setDemoLicense() {
		name = "Demo";
		type = "Demo";
	}

	public boolean isTrialLicense() {
		return "Trial".equalsIgnoreCase(type);
	}

	public boolean hasLicenseExpired() {
		return expires != 0 && expires <= System.currentTimeMillis();
	}

	public boolean isUnbound() {
		return serialUAC == null || serialUAC.isBlank();
	}

	/** True when the license is unbound or names one of this device's ids. */
	public boolean matchSerial() {
		return isUnbound() || getActiveSerial() != null;
	}

	/** The license's device id that this device has, or null. */
	public String getActiveSerial() {
		if (isUnbound()) {
			return null;
		}
		for (String serial : serialUAC.split(";")) {
			if (UniqueIdManager.matchAllSerial(serial.trim())) {
				return serial.trim();
			}
		}
		return null;
	}

	/** True when the license names no IP, or this machine's public address is within it. */
	public boolean matchIp() {
		if (ip == null || ip.isBlank()) {
			return true;
		}
		String own = UniqueIdManager.getIpNumber();
		if (own == null || own.equals("N/A")) {
			return false;
		}
		own = own.trim();
		String[] range = ip.split("-");
		if (range.length == 2) {
			return Arrays.compare(toBytes(range[0]), toBytes(own)) <= 0 && Arrays.compare(toBytes(own), toBytes(range[1])) <= 0;
		}
		return own.startsWith(ip);
	}

	private static int[] toBytes(String address) {
		return Arrays.stream(address.trim().split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	public boolean isFeatureActive(LicenseFeature feature) {
		return features.contains(feature.code);
	}

	public boolean isProtected() {
		return isProtected;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	/** Writes the license text with its signature, as it was read. */
	public void save(File file) {
		try {
			Files.writeString(file.toPath(), regtextWithSignature);
		} catch (IOException e) {
			Logg.error("Cannot save license " + file, e);
		}
	}

	/**
	 * The token by which the server can claim an installation that has no bound license: a hash of
	 * the user, the license and the device id.
	 */
	public static String getPassiveClaimToken(RegInfo info, String uac) {
		return DigestUtils.sha256Hex(info.ID + ":" + info.LID + ":" + uac);
	}
}
