/*
 * Collects machine identifiers for licensing: a helper executable's device id, Windows motherboard
 * and C-drive serials read through VBScript, the first MAC address from getmac, and values tied to
 * a local id file. generateUniqueId combines them with license fields into a text report,
 * generateOneUniqueId picks the first usable one, and matchAllSerial tests a given code against
 * all of them. The report and the single id are each computed once and cached in static fields for
 * the life of the process. doCheckSumValidation checks a helper file against a SHA-256 value for
 * each OS.
 */
package se.telsatia.map.register;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

import se.telsatia.map.common.error.Logg;
import se.telsatia.map.main.IniManager;
import se.telsatia.map.main.RESTInvoker;

public class UniqueIdManager  {

	    /**
	     * Selectors for getHardwareSerial; any other value writes and runs an empty script.
	     */
	    public static final byte MOTHERBOARD = 0;
	    public static final byte DRIVE = 1;

	    /**
	     * When false, generateOneUniqueId skips the device id, serials and MAC address and uses
	     * only the id-file values; it must be set before the first call, since the result is
	     * cached.
	     */
	    public static boolean useHardwareUacs = true;
		private static String allUAC;

	    // Builds a report of all identifiers for this machine and license; computed once and cached.
	    public static String generateUniqueId()
	    {
	    	// Built only on the first call; later changes to hardware, the id file or the license
	    	// are not reflected, because the cached string is returned.
	    	if (allUAC == null) {
				StringBuilder allIds = new StringBuilder();

				allIds.append("Breeze and Evince Activation Codes\n");
				// getDeviceId throws a RuntimeException when the helper is missing, which leaves
				// allUAC unset, so the next call tries again.
				String deviceId = getDeviceId();
				allIds.append("DeviceId: ").append(deviceId).append("\n");
				allIds.append("UAC: ").append(getHardwareSerial(MOTHERBOARD)).append("\n");
				allIds.append("UDC: ").append(getHardwareSerial(DRIVE)).append("\n");
				String[] fileNumber = getFileNumber();
				assert fileNumber!=null;
				// The two id-file values agree when the file was just created, or when its
				// timestamp still reproduces the stored text; otherwise both are listed.
				if(fileNumber[0].equals(fileNumber[1]))
					allIds.append("UFC: ").append(fileNumber[0]).append("\n");
				else {
					allIds.append("UFC1: ").append(fileNumber[0]).append("\n");
					allIds.append("UFC2: ").append((fileNumber[1]!=null?fileNumber[1]:"N/A")).append("\n");
				}
				String imac=getMacAddress();
				allIds.append("UMC: ").append((imac!=null?imac:"N/A")).append("\n");
				// getRegInfo never returns null, so ID and LID come from a demo license when none
				// is loaded.
				RegInfo info = RegisterKeyManager.getRegInfo();
				String passiveClaimToken = RegInfo.getPassiveClaimToken(info, deviceId);
				allIds.append("TOKEN: ").append(passiveClaimToken).append("\n");
				allIds.append("USER_ID: ").append(info.ID).append("\n");
				allIds.append("LICENSE_ID: ").append(info.LID).append("\n");
				String ip_number=getIpNumber();
				allIds.append("IP: ").append((ip_number!=null?ip_number.trim():"N/A")).append("\n");
				allIds.append("OS: ").append(System.getProperty("os.name")).append("\n");
				// The OS version is the last line and has no trailing newline.
				allIds.append("Version: ").append(System.getProperty("os.version"));
				allUAC = allIds.toString();
			}

			return allUAC;
	    }

	private static String oneUAC;
	
	/**
	 * Tries candidates in a fixed order: device id, motherboard serial, drive serial, MAC address,
	 * then the id-file values. It caches the first one validUAC accepts; if none passes, the empty
	 * string is cached and returned on every later call.
	 */
	public static String generateOneUniqueId()
	{
		if (oneUAC == null) {
			String identifier;

			if (useHardwareUacs) {
				identifier = UniqueIdManager.getDeviceId();
				if (validUAC(identifier)) {
					oneUAC = identifier;
					return oneUAC;
				}
				identifier = UniqueIdManager.getHardwareSerial(MOTHERBOARD);
				if (validUAC(identifier)) {
					oneUAC = identifier;
					return oneUAC;
				}
				identifier = UniqueIdManager.getHardwareSerial(DRIVE);
				if (validUAC(identifier)) {
					oneUAC = identifier;
					return oneUAC;
				}
				identifier = UniqueIdManager.getMacAddress();
				if (validUAC(identifier)) {
					oneUAC = identifier;
					return oneUAC;
				}
			}
			for (String string : UniqueIdManager.getFileNumber()) {
				if (validUAC(string)) {
					oneUAC = string;
					return oneUAC;
				}
			}
			oneUAC = "";
		}
		return oneUAC;
	}

	/**
	 * Gathers every identifier afresh, with no caching, drops null and empty ones, and reports
	 * whether any equals rid exactly; a null rid therefore never matches.
	 */
	public static boolean matchAllSerial(String rid) {
		List<String> collect = new ArrayList<>();
		collect.add(getDeviceId());
		collect.add(getHardwareSerial(MOTHERBOARD));
		collect.add(getHardwareSerial(DRIVE));
		collect.add(getMacAddress());
		String[] uniqueIds = getFileNumber();
		if(uniqueIds!=null) {
			collect.addAll(Arrays.asList(uniqueIds));
		}
		collect.removeIf(StringUtils::isEmpty);
		return collect.stream()
				.anyMatch(code -> code.equals(rid));
	}

	/**
	 * Accepts non-null strings longer than five characters with no space; the "N/A" failure value
	 * from getHardwareSerial is rejected by length.
	 */
	private static boolean validUAC(String string) {
		return string != null && string.length() > 5 && !string.contains(" ");
	}
	
	/**
	 * Returns two values from the id file, or null if it can be neither read nor created. The
	 * first comes from the file's last-modified time: that time seeds a Random, and its first int,
	 * as decimal text, is 6-bit encoded and upper-cased, so the same timestamp always gives the
	 * same text. The second is the file's first line.
	 */
	public static String[] getFileNumber() {
		try {
			File ii = new File(IniManager.getIdFile());
			if (ii.exists()) {
				long l=ii.lastModified();
				Random random = new Random( l);
				String t1 = RegisterKeyManager.convertKeyToText(String.valueOf(random.nextInt()).getBytes()).toUpperCase();
				BufferedReader buffer=new BufferedReader(new FileReader(ii));
				String t2=buffer.readLine();
				buffer.close();
                return new String[] { t1 ,t2};
			}else if(ii.createNewFile()){
				long l=ii.lastModified();
				Random random = new Random( l);
				String t1 = RegisterKeyManager.convertKeyToText(String.valueOf(random.nextInt()).getBytes()).toUpperCase();
				BufferedWriter writer=new BufferedWriter(new FileWriter(ii));
				writer.write(t1);
				writer.flush();
				writer.close();
                return new String[] { t1 ,t1};
			}
		}
		catch (Exception ex) {
		}
		return null;
	}
	
	private UniqueIdManager() {
	}

	/**
	 * Hashes the given file with SHA-256 and compares the hex digest, ignoring case, with a
	 * constant chosen by operating system. A mismatch, an unrecognized OS or a read error ends in
	 * a RuntimeException, so a normal return means the file matched.
	 */
	public static void doCheckSumValidation(File deviceIdHelperFile) {
		try {
			String checkSum;
			if (SystemUtils.IS_OS_WINDOWS) {
				checkSum = "8E5F4C5D039BE8A98A9F389340CF2A8C8E25C5F6121B53FDEFCE6B4C098F405F";
			} else if (SystemUtils.IS_OS_LINUX) {
				checkSum = "9E5CEDC1192B7981D8217A2DE023E80D059B5198A79ED75BB613986D9A186C2F";
			} else if (SystemUtils.IS_OS_MAC_OSX) {
				checkSum = "C4A9CA953939DE80E772813CB44E49477681EC1B7AF917B53E12B264B1180100";
			} else {
				throw new RuntimeException("Failed to identify OS");
			}

			try (FileInputStream fileInputStream = new FileInputStream(deviceIdHelperFile)) {
				String sha256Hex = DigestUtils.sha256Hex(fileInputStream);
				if (!sha256Hex.equalsIgnoreCase(checkSum)) {
					throw new RuntimeException("Checksum validation failed");
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the helper executable and joins its output lines with no separators. JSON output must
	 * hold hardwareId and signature and is accepted only when VerifyDeviceIdHelper.verifyData
	 * returns true; any other output is returned as it is. Returns null if the process cannot
	 * start, and throws a RuntimeException if the helper is missing or not verified.
	 */
	public static String getDeviceId() {
		StringBuilder result = new StringBuilder();
		Path exePath = getExePath();
		if (exePath != null && exePath.toFile().exists()) {
			Process p;
			try {
				p = new ProcessBuilder(exePath.toAbsolutePath().toString()).start();
			} catch (IOException e) {
				Logg.error( "Failed to create DeviceId", e);
				return null;
			}

			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
			} catch (IOException e) {
				Logg.error( "Failed to create DeviceId", e);
			}
			String v2Result = result.toString();
			if (StringUtils.startsWith(v2Result, "{") && StringUtils.endsWith(v2Result, "}")) {
				JSONObject deviceData = new JSONObject(v2Result);
				// getString throws a JSONException if either key is absent or not a string.
				String hardwareId = deviceData.getString("hardwareId");
				String signature = deviceData.getString("signature");
				boolean verified = VerifyDeviceIdHelper.verifyData(hardwareId, signature);
				if (!verified) {
					throw new RuntimeException("Device Id could not be verified");
				}
				return hardwareId;
			} else {
				Logg.warn( "Legacy Device Id format");
				return v2Result;
			}
		}
		Logg.error("Device Id not found: " + exePath);
		throw new RuntimeException("Device Id could not be determined");
	}

	/**
	 * Locates the helper relative to the running code: rootPath is the folder holding this class's
	 * code source. A ReleaseScripts folder one level up selects its Windows subfolder; a folder
	 * named Lib selects its sibling Runtime; otherwise rootPath/Lib is used. macOS ignores that
	 * choice and uses rootPath/Runtime when it exists, else rootPath. Returns null for other
	 * systems or on any exception.
	 */
	private static Path getExePath() {
		try {
			URI rootURI = UniqueIdManager.class.getProtectionDomain().getCodeSource().getLocation().toURI();
			Path rootPath = Paths.get(rootURI).getParent();

			Logg.info("rootPath: " + rootPath);

			Path resolve;
			Path devFile = rootPath.getParent().resolve("ReleaseScripts");
			if (devFile.toFile().exists()) {
				 resolve = rootPath.getParent().resolve("ReleaseScripts")
							.resolve("Windows");
			} else if (rootPath.endsWith("Lib")) {
				resolve = rootPath.resolveSibling("Runtime");
			} else {
				resolve = rootPath.resolve("Lib");
			}
			if (SystemUtils.IS_OS_WINDOWS) {
				return resolve.resolve("TelsatiaDeviceId.exe");
			} else if (SystemUtils.IS_OS_LINUX) {
				return resolve.resolve("TelsatiaDeviceId");
			} else if (SystemUtils.IS_OS_MAC_OSX) {
				Path fallback = rootPath.resolve("Runtime");
				if (Files.exists(fallback)) {
					rootPath = fallback;
				}
				return rootPath.resolve("TelsatiaDeviceId");
			}
		} catch (Exception e) {
			Logg.error( "Cannot resolve file:", e);
		}

		return null;
	}

	/**
	 * Writes a VBScript to a temporary file, runs it through cscript, and returns the joined
	 * output, trimmed. MOTHERBOARD reads the first Win32_BaseBoard serial and DRIVE the serial of
	 * drive C. Any exception, such as cscript being unavailable, gives "N/A".
	 */
	public static String getHardwareSerial(byte type) {
		StringBuilder output = new StringBuilder();
		
		try {
			File file = File.createTempFile("realhowto", ".vbs");
			file.deleteOnExit();
			FileWriter fw = new java.io.FileWriter(file);

			String vbs = "";
			if (type == MOTHERBOARD) {
				vbs = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
						+ "Set colItems = objWMIService.ExecQuery _ \n" + "   (\"Select * from Win32_BaseBoard\") \n"
						+ "For Each objItem in colItems \n" + "    Wscript.Echo objItem.SerialNumber \n"
						+ "    exit for  ' do the first cpu only! \n" + "Next \n";
			} else if (type == DRIVE) {
				vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
						+ "Set colDrives = objFSO.Drives\n" + "Set objDrive = colDrives.item(\"C\")\n"
						+ "Wscript.Echo objDrive.SerialNumber";
			}

			fw.write(vbs);
			fw.close();
			Process p = new ProcessBuilder("cscript", "//NoLogo", file.getPath()).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				output.append(line);
			}
			input.close();
		} catch (Exception e) {
			return "N/A";
		}
		return output.toString().trim();
	}
	
	/**
	 * Delegates to RESTInvoker; any exception becomes "N/A".
	 */
	public static String getIpNumber() {
		try {
            RESTInvoker rickard = RESTInvoker.getInstance();
            return rickard.getIPrequest();

		} catch(Exception e) {
			return "N/A";
		}
	}

	/**
	 * Runs getmac for CSV output without a header and takes the first field of the first line,
	 * with quotes and dashes removed. Any failure returns null, including no output at all, where
	 * readLine gives null.
	 */
	public static String getMacAddress() {
		try {
			Process p = new ProcessBuilder("getmac", "/fo", "csv", "/nh").start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String addr = reader.readLine()
					.split(",")[0]
					.replace("\"", "")
					.replace("-", "")
					.trim();

			return addr;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Prints only the device id, so the helper can be checked from the command line.
	 */
	public static void main( String[] args ) {
		System.out.println("DeviceId: " + getDeviceId());
	}
	}
