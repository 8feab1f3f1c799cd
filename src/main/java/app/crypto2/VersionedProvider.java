/*
 * Routes CryptoProvider calls to one of several providers registered under version keys.
 * selectedVersion picks the provider. When it names nothing registered, operations fall back to
 * 2.0 and then 2.1, and return an empty byte array if neither is present. With no usable
 * selection, the two verify methods try 2.0 and then 2.1 and record the first one that succeeds,
 * so later calls stay on it.
 */
package app.crypto2;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import sdk.exceptions.ConfigException;
import sdk.exceptions.DeviceException;
import sdk.exceptions.PasswordException;

import org.bouncycastle.asn1.x509.Certificate;

public class VersionedProvider implements CryptoProvider {

	public static String version20 = "2.0";
	public static String version21 = "2.1";
	
	/**
	 * Keyed by version string. register keeps the first provider for a key.
	 */
	public Map<String, CryptoProvider> providers = new HashMap<String, CryptoProvider>();
	/**
	 * Empty means no version is chosen; providerFor returns null for it, which forces the fallback
	 * order.
	 */
	public String selectedVersion = "";

	public VersionedProvider register(String version, CryptoProvider provider) {
		// A duplicate version is ignored rather than replacing the existing provider. Returning
		// this lets registrations be chained.
		if (false == providers.containsKey(version)) {
			providers.put(version, provider);
		}
		return this;
	}

	public String getSelectedVersion() {
		return this.selectedVersion;
	}

	public void setSelectedVersion(String selectedVersion) {
		this.selectedVersion = selectedVersion;
	}

	@Override
	@NonNull
	public byte[] computeHash(String data, String host) {
		CryptoProvider cryptoProvider = this.currentProvider();
		if (cryptoProvider == null) {
			// When no provider is registered at all, the result is an empty array rather than an
			// exception.
			return new byte[0];
		} else {
			return cryptoProvider.computeHash(data, host);
		}
	}

	@Override
	@NonNull
	public boolean verifyHash(String data, String secret, String actualHash) {
		boolean result = false;
		CryptoProvider cryptoProvider = this.providerFor(this.selectedVersion);
		// Auto-detection: with no provider for the selected version, try 2.0 and then 2.1,
		// remembering whichever verifies.
		if (cryptoProvider == null) {
			cryptoProvider = this.providerFor(VersionedProvider.version20);
			if (cryptoProvider != null) {
				result = cryptoProvider.verifyHash(data, secret, actualHash);
				if (result) {
					this.selectedVersion = VersionedProvider.version20;
				}
			}
			if (result) {
				return result;
			}
			cryptoProvider = this.providerFor(VersionedProvider.version21);
			if (cryptoProvider != null) {
				result = cryptoProvider.verifyHash(data, secret, actualHash);
				if (result) {
					this.selectedVersion = VersionedProvider.version21;
				}
			}
		} else {
			// An explicit selection is used as is; a failure here does not fall back to the other
			// version.
			return cryptoProvider.verifyHash(data, secret, actualHash);
		}
		return result;
	}

	@NonNull
	@Override
	public byte[] sign(byte[] data) throws PasswordException, DeviceException {
		CryptoProvider cryptoProvider = this.currentProvider();
		if (cryptoProvider == null) {
			return new byte[0];
		} else {
			return cryptoProvider.sign(data);
		}
	}

	@NonNull
	@Override
	public boolean verifySignature(byte[] data, byte[] actualSignature,
			Certificate certificate) throws PasswordException, ConfigException {
		boolean result = false;
		CryptoProvider cryptoProvider = this.providerFor(this.selectedVersion);
		if (cryptoProvider == null) {
			cryptoProvider = this.providerFor(VersionedProvider.version20);
			if (cryptoProvider != null) {
				// A ConfigException from 2.0 counts as a mismatch, so 2.1 still gets a chance. For
				// example, with nothing selected and both registered, if 2.0 throws and 2.1
				// returns true, selectedVersion becomes 2.1. Exceptions from 2.1 reach the caller.
				try {
					result = cryptoProvider.verifySignature(data,
							actualSignature, certificate);
					if (result) {
						this.selectedVersion = VersionedProvider.version20;
					}
				} catch (ConfigException e) {
					result = false;
				}
			}
			if (result) {
				return result;
			}
			cryptoProvider = this.providerFor(VersionedProvider.version21);
			if (cryptoProvider != null) {
				result = cryptoProvider.verifySignature(data, actualSignature,
						certificate);
				if (result) {
					this.selectedVersion = VersionedProvider.version21;
				}
			}
		} else {
			return cryptoProvider.verifySignature(data, actualSignature,
					certificate);
		}
		return result;
	}

	@NonNull
	@Override
	public byte[] encrypt(byte[] data, Certificate certificate)
			throws PasswordException, DeviceException {
		CryptoProvider cryptoProvider = this.currentProvider();
		if (cryptoProvider == null) {
			return new byte[0];
		} else {
			return cryptoProvider.encrypt(data, certificate);
		}
	}

	@Override
	@NonNull
	public byte[] decrypt(byte[] data) throws PasswordException,
			ConfigException {
		CryptoProvider cryptoProvider = this.currentProvider();
		if (cryptoProvider == null) {
			return new byte[0];
		} else {
			return cryptoProvider.decrypt(data);
		}
	}

	/**
	 * Resolution order is the selected version, then 2.0, then 2.1, and null when none is
	 * registered. Unlike the verify methods, it never changes selectedVersion.
	 */
	public final CryptoProvider currentProvider() {
		CryptoProvider cryptoProvider = this.providerFor(this.selectedVersion);
		if (cryptoProvider != null) {
			return cryptoProvider;
		}

		cryptoProvider = this.providerFor(VersionedProvider.version20);
		if (cryptoProvider != null) {
			return cryptoProvider;
		}

		cryptoProvider = this.providerFor(VersionedProvider.version21);
		if (cryptoProvider != null) {
			return cryptoProvider;
		}
		return null;
	}

	public final CryptoProvider providerFor(String version) {
		// An empty version returns null without a map lookup. version must not be null, since
		// isEmpty is called on it.
		if (!version.isEmpty()) {
			if (providers.containsKey(version)) {
				return providers.get(version);
			}
		}
		return null;
	}

}
