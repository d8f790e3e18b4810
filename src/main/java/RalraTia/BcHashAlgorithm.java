/*
 * A plain digest by name from the given provider: DigestBase with no key.
 */
package RalraTia;

public class BcHashAlgorithm extends DigestBase
{
	public BcHashAlgorithm(String name, String provider) throws CryptoException
	{
		super(name, null, provider);
	}
}
