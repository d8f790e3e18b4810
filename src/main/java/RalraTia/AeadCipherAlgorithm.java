/*
 * Fits BlockCipherAlgorithm to AES-GCM or AES-CCM by overriding its transformation, nonce size and
 * parameter spec, while init and process stay the parent's.
 */
package RalraTia;

import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.spec.GCMParameterSpec;

/** AES-GCM or AES-CCM with a 128-bit tag. */
class AeadCipherAlgorithm extends BlockCipherAlgorithm
{
	AeadCipherAlgorithm(String name, String provider)
	{
		super(name, provider);
	}

	@Override
	protected String transformation(String mode)
	{
		// The mode argument is not used here, and any name but "aes-ccm" gets GCM.
		return name.equals("aes-ccm") ? "AES/CCM/NoPadding" : "AES/GCM/NoPadding";
	}

	@Override
	protected int ivSize()
	{
		return 12;
	}

	@Override
	protected AlgorithmParameterSpec parameters(byte[] iv)
	{
		return new GCMParameterSpec(128, iv);
	}
}
