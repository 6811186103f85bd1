/*
 * Verifies license data against DSA public keys and keeps the current license in the static
 * regInfo field. Keys and signatures are stored as text in a 6-bit character encoding, which
 * convertKeyToText and convertTextToKey translate to and from bytes. parseRegAndVerifyInfoFile
 * loads the license file, verifyRegInfo checks its creation time and signature, and VerifyString
 * does the cryptographic check. The boolean queries read regInfo, and getRegInfo fills it with a
 * demo license when nothing has been loaded.
 */
package se.telsatia.map.register;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.swing.JOptionPane;

import se.telsatia.map.main.IniManager;

public class RegisterKeyManager {
	
	/**
	 * Gates isTelsatiaLicense and isTelsatiaDevelopmentLicense: while false, both return false
	 * whatever regInfo holds.
	 */
	public static boolean umbiolicense = false;
	
	// Packs the bytes 6 bits at a time into printable characters
	public static String convertKeyToText(byte[] t) {
		// Two output bytes per input byte is more than the ceil(8n/6) characters needed, so j
		// stays in range; only the first j bytes become the string.
		byte[] array = new byte[2 * t.length];
		int j = 0;
		int n3 = 0;
		for (int n = 0; n < t.length; ++n) {
			byte b = t[n];
			// Bits are taken least significant first. Shifting a negative byte right extends its
			// sign, but only the original 8 bits are ever read, so the result is unaffected.
			for (int i = 0; i < 8; ++i, b >>= 1) {
				array[j] |= (byte)((b & 0x1) << n3);
				// Every 6 collected bits form a value 0..63, which becomes a printable character.
				// Example: byte 0x05 gives bits 1,0,1,0,0,0, value 5, character '5'; the two
				// leftover zero bits become a final '0', so [0x05] encodes as "50".
				if (++n3 == 6) {
					byteEscape(array, j);
					n3 = 0;
					++j;
				}
			}
		}
		// A last group of fewer than 6 bits still yields a character, padded with zero high bits.
		if (n3 != 0) {
			byteEscape(array, j);
			++j;
		}
		return new String(array, 0, j, StandardCharsets.ISO_8859_1);
	}
	
	/**
	 * Maps a 6-bit value in place: 0..9 to '0'..'9', 10..36 to '@'..'Z', and 37..63 to 'a'..'{'.
	 */
	private static void byteEscape(byte[] b, int n) {
		byte b2 = b[n];
		if (b2 >= 37) {
			 b2 += 97 - 37;
		}
		else if (b2 >= 10) {
			b2 += 64 - 10;
		} 
		else{
			b2 += 48;
		}
		
		b[n] = b2;
	}
	
	/**
	 * Inverse of convertKeyToText: each character is mapped back to its 6-bit value, and its bits
	 * are written least significant first into consecutive bytes. Only complete bytes are
	 * returned, which drops the encoder's zero padding. Example: "50" gives 5 then 0; the first 8
	 * bits form 0x05 and the last 4 are discarded, giving [0x05].
	 */
	public static byte[] convertTextToKey(String s) {
		// One byte per character is more than the 6/8 needed, so arrayIndex never overruns.
		final byte[] byteStr = new byte[s.length()];
		byte pos = 0;
		int arrayIndex = 0;
		for (final byte v2 : s.getBytes(StandardCharsets.ISO_8859_1)) {
			byte b;
			if (v2 >= 97) {
				b = (byte) (v2 + 37 - 97); 
			} else if (v2 >= 64) {
				b = (byte) (v2 + 10 - 64);
			} else {
				b = (byte) (v2 - 48);
			}
			for (int j = 0; j < 6; j++) {
				byteStr[arrayIndex] |= (byte)((b >> j & 0x1) << pos);
				if (++pos == 8) {
					pos = 0;
					arrayIndex++;
				}
			}
		}
		final byte[] array2 = new byte[arrayIndex];
		System.arraycopy(byteStr, 0, array2, 0, arrayIndex);
		return array2;
	}
	
	public static RegInfo regInfo;
	
	public static String getAlgorithm() {
		return "DSA";
	}

	/**
	 * Never returns null: with no license loaded, it installs and returns a demo license.
	 */
	public static RegInfo getRegInfo() {
		if(regInfo==null)
		setDemoLicense();
		return regInfo;
	}
	 
	/**
	 * Both keys are in the 6-bit text encoding and are decoded inside VerifyString through
	 * convertTextToKey.
	 */
	public static final String publicKeyString = "l8N0t2YV1lX17dXW8uBD440B26l724NV0p{UI5N7q9G@HyiHRv2wZUjyGRgJxxDG0Bh7{0diGOHP5q5FX4qzOqIYNe{k5MkjlN{nQL5QM7tD0r1Ck9kOVSwPO2KeZzucdIlTF8XlEiQfMw{i6k1zwRqu6YfeKx01wEdyIMh73AFCJCWLL4eBrMsxjjHNMgnwnAn0OpOp85lm2J10M26JELm8AlhhHbgVXjDWA0ELRJk01680s7Dd5Pybytynxj@MrVwKub7akjgzvdjVuU5IApo12TLJOSaYvHSLEOTR70GV0HQHL4s8do4@LBmiEcVBBXheWoY5vi8Kxq8@VEfgThnhbLMZjCvUAdU8q8LxwAbT1FnDBIPxzXPJFb8f3zStPKzc68uXbu5VwKK9Z50Iwt{o9en01L8024NV0hTy1hBMXzz12h7FD33rLGYxxSkoil050kPbDkK{1{Y1J3ZVCPu{YZJm4PtkJZm30qaYh@JIUS@5V1zYmN9o{c6f1SejThy5ccHLrFrhQlsRxg{W2uxb@huRIrzWWdfz@T1KcedGX9BfHHEc7GoLr2WDQrYZyjY5BrqhHMdBxUy7";
	public static final String publicKeyStringTrial="l8N0s2YV1lX17dXW8uBD440B26l724NV0p{UI5N7q9G@HyiHRv2wZUjyGRgJxxDG0Bh7{0diGOHP5q5FX4qzOqIYNe{k5MkjlN{nQL5QM7tD0r1Ck9kOVSwPO2KeZzucdIlTF8XlEiQfMw{i6k1zwRqu6YfeKx01wEdyIMh73AFCJCWLL4eBrMsxjjHNMgnwnAn0OpOp85lm2J10M26JELm8AlhhHbgVXjDWA0ELRJk01680s7Dd5Pybytynxj@MrVwKub7akjgzvdjVuU5IApo12TLJOSaYvHSLEOTR70GV0HQHL4s8do4@LBmiEcVBBXheWoY5vi8Kxq8@VEfgThnhbLMZjCvUAdU8q8LxwAbT1FnDBIPxzXPJFb8f3zStPKzc68uXbu5VwKK9Z50Iwt{o9en01H80248VvtN3L04U{eEJlTYumq0onVBx1nFHDSwnkmSbpc7e16lPsVk@A0krpt9Ohzd{M3GWyp7dtOaUfzUcRV6GB5p8@0kZYqj@r9ZxaeDlUyjqLEnku0yniCS6ovxq196wj7ZIbZpotEsU8gQHxhXNleXj{mBLSbSbSu{jIdlM@3jpmN0";
		
	public static boolean isTelsatiaDevelopmentLicense() {
		if(umbiolicense == false) {
			return false;
		}
		// True only when the gate is on, company and name are both set, and both match fixed
		// prefixes; toLowerCase makes the test case-insensitive.
		if ((regInfo != null) && (regInfo.getCompany() != null) && (regInfo.getName() != null)) {
			String comp = regInfo.getCompany().toLowerCase();
			String name = regInfo.getName().toLowerCase();
			if (comp.startsWith("telsatia") && (name.startsWith("erik") || name.startsWith("anna"))) {
				return true;
			}
		}
		return false;

	}
	

	public static boolean isTelsatiaLicense(){
		if(umbiolicense == false) {
			return false;
		}
			
		return usingTelsatiaLicense();
	}
	/**
	 * Same test as isTelsatiaDevelopmentLicense, but without the umbiolicense gate.
	 */
	public static boolean usingTelsatiaDevelopmentLicense(){
		if ((regInfo != null) && (regInfo.getCompany() != null) && (regInfo.getName() != null)) {
			String comp = regInfo.getCompany().toLowerCase();
			String name = regInfo.getName().toLowerCase();
			if (comp.startsWith("telsatia") && (name.startsWith("erik") || name.startsWith("anna"))) {
				return true;
			}
		}
		return false;

	}
	
	/**
	 * Returns true when no license or no company is set; false comes only from a set company that
	 * lacks the prefix.
	 */
	public static boolean usingTelsatiaLicense() {
		if ((regInfo != null) && (regInfo.getCompany() != null)) {
			String comp = regInfo.getCompany().toLowerCase();
			if (comp.startsWith("telsatia")) {
				return true;
			}
			return false;
		}
		return true;

	}
	
	/**
	 * Keeps only printable ASCII from '!' to '~', so spaces, line breaks and control characters
	 * are dropped, then removes every "<br>". The signature is checked against this text.
	 */
	public static String processString(String s) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) >= '!' && s.charAt(i) < '\u007f') {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString().replace("<br>", "");
	}
	
	/**
	 * Same as processString, but also keeps characters up to U+00FE, so accented Latin-1 letters
	 * survive; VerifyString tries both forms.
	 */
	public static String processString2(String s) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) >= '!' && s.charAt(i) < '\u00ff') {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString().replace("<br>", "");
	}
	
	public static void setDemoLicense(){
		regInfo=new RegInfo();
		regInfo.setDemoLicense();
	}
	

	/**
	 * Returns true when s2 is a valid signature over original under keyStr. Key, algorithm and
	 * signature failures yield false rather than an exception.
	 */
	public static boolean VerifyString(final String original, final String s2, final String keyStr) {
		try {
			// Convert the public key string to a byte array.
			byte[] publicKeyBytes = RegisterKeyManager.convertTextToKey(keyStr);

			// Create a public key from the encoded key data.
			KeyFactory keyFactory = KeyFactory.getInstance(getAlgorithm());
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
			// The signature engine is requested by the key's algorithm name, "DSA".
			Signature signature = Signature.getInstance(publicKey.getAlgorithm());
			signature.initVerify(publicKey);

			final String verirify_string = processString(original);
			final String verirify_string2 = processString2(original);
			// Only length() bytes of the default-charset encoding are fed, which covers the whole
			// array for the ASCII-only output of processString.
			signature.update(verirify_string.getBytes(), 0, verirify_string.length());
			final byte[] signatureBytes = RegisterKeyManager.convertTextToKey(s2);
			boolean verifies = signature.verify(signatureBytes);
			// verify resets the Signature to its state after initVerify, so the Latin-1 variant
			// can be fed and checked against the same signature bytes; a match on either form is
			// accepted.
			signature.update(verirify_string2.getBytes(), 0, verirify_string2.length());
			verifies = (verifies || signature.verify(signatureBytes));
			return verifies;
		} catch (final InvalidKeySpecException | SignatureException | InvalidKeyException
				| NoSuchAlgorithmException p1) {
			return false;
		}
	}

	/**
	 * Reads license.key from the settings folder. A missing file returns false with no dialog; a
	 * failed signature check returns false after an error dialog. regInfo is replaced before the
	 * check, so it holds the file's content in both cases.
	 */
	public boolean parseRegAndVerifyInfoFile() {
		File regFile = IniManager.getEvinceSettingsFile("license.key");
		if(!regFile.exists())return false;
		regInfo=new RegInfo(regFile);
		boolean isCorrect = verifyRegInfo(regInfo);
		if(!isCorrect) {
			JOptionPane.showConfirmDialog(null, "The license file doesn't contain a correct signature\nContact license@vendor.example if there is a problem with your license",
					"Verification failed",JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
			return false;
		}
		return true;
	}
	/**
	 * Rejects null, a creation time in the future and a missing signature. It then checks the
	 * signature with the main key and, only for trial licenses, tries the trial key as a second
	 * attempt.
	 */
	public static boolean verifyRegInfo(RegInfo reg) {
		if (reg!=null){
			if(reg.created>System.currentTimeMillis())
				return false;
			if(reg.signature==null)return false;
			boolean verifies=VerifyString(reg.regtext, reg.signature, publicKeyString);
			if(verifies==true)return true;
			if(reg.isTrialLicense()) {
				verifies=VerifyString(reg.regtext, reg.signature, RegisterKeyManager.publicKeyStringTrial);
				if(verifies==true)return true;
			}
		}
		return false;
	}
}
