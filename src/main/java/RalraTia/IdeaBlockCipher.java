/*
 * IDEA cipher with 8-byte blocks; the key is expanded into 52 subkeys, inverted for decryption, so
 * processBlock runs the same routine in both directions.
 */
package RalraTia;

class IdeaBlockCipher extends BlockCipher
{
  private short[] subKeys = new short[52];

  IdeaBlockCipher(byte[] key, byte[] iv, int mode, int padding, int direction)
  {
    super(iv, 8, 8, mode, padding, direction);
    IdeaEngine.expandKey(key, this.subKeys);
    if (direction == DECRYPT) IdeaEngine.invertKey(this.subKeys);
    this.keySet = true;
    this.ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    IdeaEngine.encryptBlock(this.block, this.subKeys);
  }
}
