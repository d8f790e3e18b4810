/*
 * Crypto provider that creates algorithms only from fixed name lists, each built against the
 * BCFIPS provider name. Requested names are lowercased before lookup, so RSA and rsa are treated
 * alike, and an unmatched name raises CryptoException. The lists are filled once in the
 * constructor; the asymmetric list is the one returned by getSupportedAsymmetricAlgorithms.
 */
package RalraTia;

import java.util.List;
import java.util.Vector;

class FipsCryptoProvider extends CryptoProviderBase
{
  /**
   * Each list holds lowercase names so it can be matched against the lowercased request.
   */
  private List asymmetricNames = new Vector();

  /**
   * Hash names appear in both spellings, such as sha256 and sha-256, so either form resolves.
   */
  private List hashNames = new Vector();

  private List keyedHashNames = new Vector();

  private List rngModes = new Vector();

  private List symmetricNames = new Vector();

  public FipsCryptoProvider() {
    this.asymmetricNames.add("dsa");
    this.asymmetricNames.add("ecdsa");
    this.asymmetricNames.add("rsa");
    
    this.hashNames.add("sha1");
    this.hashNames.add("sha224");
    this.hashNames.add("sha-224");
    this.hashNames.add("sha256");
    this.hashNames.add("sha-256");
    this.hashNames.add("sha384");
    this.hashNames.add("sha-384");
    this.hashNames.add("sha512");
    this.hashNames.add("sha-512");
    
    this.keyedHashNames.add("hmacsha1");
    this.keyedHashNames.add("hmacsha224");
    this.keyedHashNames.add("hmacsha256");
    this.keyedHashNames.add("hmacsha384");
    this.keyedHashNames.add("hmacsha512");

    this.rngModes.add("default");
    this.rngModes.add("nonceandiv");

    this.symmetricNames.add("aes");
    this.symmetricNames.add("aes-gcm");
  }

  @Override
  public String getName()
  {
    return "Acme FIPS-Compliant Crypto Provider";
  }

  @Override
  public List getSupportedAsymmetricAlgorithms() {
    return this.asymmetricNames;
  }

  @Override
  public AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws CryptoException {
    String nameLowerCase = name.toLowerCase();
    // ecdh is accepted here though it is not in the list that getSupportedAsymmetricAlgorithms
    // returns.
    if ((this.asymmetricNames.contains(nameLowerCase)) || 
      (nameLowerCase.equals("ecdh")))
    {
      return new BcAsymmetricAlgorithm(nameLowerCase, "BCFIPS");
    }
    throw new CryptoException("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
  }

  @Override
  public HashAlgorithm createHashAlgorithm(String name) throws CryptoException {
    String nameLowerCase = name.toLowerCase();
    if (this.hashNames.contains(nameLowerCase))
      return new BcHashAlgorithm(nameLowerCase, "BCFIPS");
    // md5 and md2 get a message saying they are refused in FIPS compliance mode; any other unknown
    // name gets the generic not-supported message.
    if ((nameLowerCase.equals("md5")) || (nameLowerCase.equals("md2"))) {
      throw new CryptoException("Hash algorithm \"" + name + "\" is not supported in FIPS compliance mode.");
    }
    throw new CryptoException("Could not create hash algorithm: \"" + name + "\" not supported.");
  }

  @Override
  public KeyedHashAlgorithm createKeyedHashAlgorithm(String name)
    throws CryptoException
  {
    String nameLowerCase = name.toLowerCase();
    if (this.keyedHashNames.contains(nameLowerCase)) {
      return new BcKeyedHashAlgorithm(nameLowerCase, "BCFIPS");
    }
    throw new CryptoException("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
  }

  @Override
  public RandomNumberGenerator createRandomNumberGenerator(String name) throws CryptoException {
    // Only the name rng, in any case, is recognised.
    if (name.toLowerCase().equals("rng"))
      return new BcRandomNumberGenerator(false, "BCFIPS",null);
    throw new CryptoException("Could not create random number generator: \"" + name + "\" not supported.");
  }

  @Override
  public SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoException {
    String nameLowerCase = name.toLowerCase();
    // aes is always accepted; 3des and tripledes are accepted only while
    // GlobalConfig.allowTripleDes is set, and otherwise fall through to the not-supported
    // exception.
    if ((nameLowerCase.equals("aes")) || (
      ((nameLowerCase.equals("3des")) || (nameLowerCase.equals("tripledes"))) && (GlobalConfig.allowTripleDes)))
    {
      return new BcSymmetricAlgorithm(nameLowerCase, "BCFIPS");
    }if ((nameLowerCase.equals("aes-gcm")) || (nameLowerCase.equals("aesgcm")) || (nameLowerCase.equals("aes-ccm")))
    {
      // aes-gcm, aesgcm and aes-ccm go to the authenticated-encryption class, though
      // symmetricNames lists only aes and aes-gcm.
      return new BcAeadAlgorithm(nameLowerCase, "BCFIPS");
    }
    throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
  }
}
