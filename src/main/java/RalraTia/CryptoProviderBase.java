/*
 * An abstract factory a provider extends to create its asymmetric, hash, keyed-hash, random and
 * symmetric algorithm objects by name. Each create method can refuse a name by throwing
 * CryptoException, and getName identifies the provider.
 */
package RalraTia;

import java.util.List;

/** A named factory of algorithm objects (CryptoProvider is the packet-level plug-in, a separate thing). */
public abstract class CryptoProviderBase
{
	public abstract String getName();

	public abstract List getSupportedAsymmetricAlgorithms();

	public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws CryptoException;

	public abstract HashAlgorithm createHashAlgorithm(String name) throws CryptoException;

	public abstract KeyedHashAlgorithm createKeyedHashAlgorithm(String name) throws CryptoException;

	public abstract RandomNumberGenerator createRandomNumberGenerator(String name) throws CryptoException;

	public abstract SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoException;
}
