package RalraTia;

/** HMAC by name ("hmacsha256"): the keyed form of DigestBase over the digest after "hmac". */
public class BcKeyedHashAlgorithm implements KeyedHashAlgorithm
{
	private final String name, provider;

	public BcKeyedHashAlgorithm(String name, String provider)
	{
		this.name = name;
		this.provider = provider;
	}

	public byte[] hash(byte[] key, byte[] data) throws CryptoException
	{
		// A new Mac per call: "hmacsha256" becomes "Hmacsha256" keyed with key.
		return new DigestBase(name.substring("hmac".length()), key, provider).hash(data);
	}
}
