package unnamed;

import java.util.Properties;

/** An HTTP response: status line text (such as "200 OK"), mime type, body and extra headers. */
public class Response
{
	public String status;
	public String mimeType;
	public String data;
	public Properties header = new Properties();
	
	public Response(String status, String mimeType, String data)
	{
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
	}
	
	public void setHeader(String name, String value)
	{
		this.header.setProperty(name, value);
	}
	
	// the number at the start of the status, 200 if there is none
	public int getStatusCode()
	{
		// Takes the text before the first space: "404 Not Found" gives 404, "OK" gives 200. A null
		// status throws.
		String code = this.status.trim().split(" ", 2)[0];
		try
		{
			return Integer.parseInt(code);
		}
		catch(NumberFormatException e)
		{
			return 200;
		}
	}
}
