/*
 * Defines a pluggable crypto backend. initKeys takes the cipher, key, IV and algorithm settings.
 * The other methods work on byte arrays and choose a cipher and MAC by identifier, with a flag for
 * wrapping or unwrapping.
 */
package RalraTia;

public interface CryptoProvider {
	public void initKeys(String cipherAlg, byte[] encryptKey, byte[] iv, boolean integrity, int modulusBytes, int keyStrength, String algName) throws CryptoException; 
	public byte[] encrypt(byte[] data, int cipherId, int macId, boolean doWrap) throws Exception; 
	public byte[] decrypt(byte[] data, int cipherId, int macId, boolean doUnwrap) throws Exception;
	public void updateMac(byte[] data, int cipherId, byte[] resultBuffer, boolean doWrap) throws CryptoException;
	public byte[] wrap(byte[] data, int cipherId, int macId, boolean doWrap) throws Exception;
	public byte[] unwrap(byte[] data, int cipherId, int macId, boolean doWrap) throws Exception;
}
