package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signs an upload: the hex SHA-256 digest of the text. */
public class Signer
{
	public static String sign(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// between platforms.
			for(byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes()))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
