/*
 * Stand-in for the host: the security provider named "Crypto" that older Android releases shipped
 * and SDK 35 no longer has. CryptoUtils asks it for SHA1PRNG; this one hands on to the JDK's
 * SHA1PRNG, which is repeatable when seeded before its first use. Compiled with the tests only.
 */
package hostcrypto;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

public class CryptoProvider extends Provider {

	public CryptoProvider() {
		super("Crypto", "1.0", "Stand-in for the host's Crypto provider");
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static void install() {
		if (Security.getProvider("Crypto") == null)
			Security.addProvider(new CryptoProvider());
	}

	public static class Sha1Prng extends SecureRandomSpi {
		private final SecureRandom random;

		public Sha1Prng() throws GeneralSecurityException {
			random = SecureRandom.getInstance("SHA1PRNG", "SUN");
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			random.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			random.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return random.generateSeed(numBytes);
		}
	}
}
