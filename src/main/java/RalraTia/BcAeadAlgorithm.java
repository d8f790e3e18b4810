package RalraTia;

/** AES-GCM / AES-CCM: BcSymmetricAlgorithm.initCipher already picks the AEAD cipher by name. */
public class BcAeadAlgorithm extends BcSymmetricAlgorithm
{
	/**
	 * Adds nothing: the name passed on selects GCM or CCM.
	 */
	public BcAeadAlgorithm(String algorithm, String provider)
	{
		super(algorithm, provider);
	}
}
