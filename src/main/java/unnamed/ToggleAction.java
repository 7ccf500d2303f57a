package unnamed;

/** The codec of the LAN datagrams; decode gives null for a datagram that this program did not send. */
public class ToggleAction
{
	private KeyStore cipher = new KeyStore();
	
	public byte[] encode(byte[] data)
	{
		return this.cipher.encrypt(data);
	}
	
	public byte[] decode(byte[] data)
	{
		return this.cipher.decrypt(data);
	}
}
