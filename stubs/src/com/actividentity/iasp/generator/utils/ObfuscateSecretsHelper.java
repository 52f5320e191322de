// Stand-in for the secret obfuscation helper of the 4TRESS SDK (not served by any registry):
// own code, written from this project's callers. A secret is written as {ALGORITHM} followed by
// the Base64 of an 8-byte salt and the ciphertext, encrypted with that javax.crypto
// password-based cipher under this helper's passphrase.
package com.actividentity.iasp.generator.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Decrypts obfuscated secrets of the module options.
 */
public final class ObfuscateSecretsHelper {

	/** The password-based algorithms known, each with its iteration count. */
	private static final Map<String, Integer> ALGORITHMS = Map.of("PBEWithMD5AndDES", 1000, "PBEWithSHA1AndDESede", 1000);

	private static final char[] PASSPHRASE = "stand-in obfuscation passphrase".toCharArray();

	private ObfuscateSecretsHelper() {
	}

	/** @return the password-based algorithms known, by name, with their iteration counts */
	public static Map<String, Integer> getPBEAlgorithmMap() {
		return ALGORITHMS;
	}

	/**
	 * @param secret an obfuscated secret, {ALGORITHM} followed by Base64
	 * @return the secret in plain text
	 * @throws Exception when the algorithm is unknown or the secret does not decrypt
	 */
	public static String parseObfuscatedSecretAndDecrypt(String secret) throws Exception {
		String algorithm = secret.substring(1, secret.indexOf('}'));
		byte[] data = Base64.getDecoder().decode(secret.substring(algorithm.length() + 2));
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(PASSPHRASE)),
				new PBEParameterSpec(Arrays.copyOf(data, 8), ALGORITHMS.get(algorithm)));
		return new String(cipher.doFinal(data, 8, data.length - 8), StandardCharsets.UTF_8);
	}
}
