package se.telsatia.map.register;

/**
 * Checks the signature that the device-id helper gives with its JSON answer: the helper's id is
 * signed with the license key, in the same 6-bit text form as license signatures.
 */
public class VerifyDeviceIdHelper {

	public static boolean verifyData(String hardwareId, String signature) {
		return RegisterKeyManager.VerifyString(hardwareId, signature, RegisterKeyManager.publicKeyString);
	}
}
