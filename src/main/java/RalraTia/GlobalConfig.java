package RalraTia;

import java.security.Security;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

class GlobalConfig
{
	/** Triple-DES is handed out only when this is set. */
	static boolean allowTripleDes = false;

	/** Gives a JCA provider name back, registering BC-FIPS the first time "BCFIPS" is asked for. */
	static synchronized String provider(String name)
	{
		// Synchronized, so two threads cannot both register the provider; any other name is
		// returned unchecked.
		if (name.equals("BCFIPS") && Security.getProvider(name) == null)
			Security.addProvider(new BouncyCastleFipsProvider());
		return name;
	}
}
