/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 uppercase hex
 * characters. Null or empty input returns null without hashing.
 */
package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Hasher
{
    public String md5(String s)
    {
        String hash = null;
        if (s != null && s.length() > 0)
            try
            {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.update(s.getBytes("UTF-8"));
                // BigInteger(1, ...) reads the digest as positive, and %032X restores any leading
                // zeros it drops.
                hash = String.format("%032X", new Object[] {
                    new BigInteger(1, messagedigest.digest())
                });
            }
            catch (Exception exception)
            {
                Logger.debug("22222", (new StringBuilder()).append("Could not generate hash of ").append(s).toString());
                hash = ((String) null).substring(0, 32);
            }
        return hash;
    }
}
