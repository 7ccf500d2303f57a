package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the connections and the LAN datagrams: AES/GCM with a key fixed in the code (both ends are this program).
 * A message is [12-byte nonce][cipher text with its tag].
 */
public class PacketCipher
{
	private static final byte[] KEY = { 0x4D, 0x11, 0x6F, 0x43, 0x3c, 0x1B, 0x79, 0x6b, 0x15, 0x5d, 0x29, 0x43, 0x28, 0x12, 0x10, 0x13 };
	private static final int NONCE = 12;
	private static final int TAG_BITS = 128;
	
	private SecretKeySpec key = new SecretKeySpec(KEY, "AES");
	private SecureRandom random = new SecureRandom();
	
	public byte[] encrypt(byte[] data)
	{
		try
		{
			// A fresh random nonce for each message, because GCM must not reuse a nonce under the
			// same key.
			byte[] nonce = new byte[NONCE];
			this.random.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, this.key, new GCMParameterSpec(TAG_BITS, nonce));
			return Clock.concat(nonce, cipher.doFinal(data));
		}
		catch(GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	// returns null if the data was not encrypted with this key or was changed
	public byte[] decrypt(byte[] data)
	{
		// A message needs at least a 12-byte nonce plus a 16-byte tag, so 28 bytes.
		if(data == null || data.length < NONCE + TAG_BITS / 8)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The first 12 bytes are the nonce, and the rest is the cipher text with its tag.
			cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(TAG_BITS, data, 0, NONCE));
			return cipher.doFinal(data, NONCE, data.length - NONCE);
		}
		catch(GeneralSecurityException e)
		{
			// A failed tag check also ends here, so callers get null rather than an exception.
			return null;
		}
	}
}
