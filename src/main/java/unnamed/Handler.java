/*
 * Runs an HTTP server on a port and sends every request, at any path, to the abstract handle(uri,
 * method, header, parms). For each exchange it keeps the first value of each header under a
 * lower-case name and merges the query and body parameters into one Properties. It then writes the
 * returned Response's headers, content type, status and UTF-8 body.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A small HTTP server on the given port; every request goes to handle(uri, method, header, parms). */
public abstract class Handler implements HttpHandler
{
	private HttpServer server;
	
	public Handler(int port) throws IOException
	{
		this.server = HttpServer.create(new InetSocketAddress(port), 0);
		// The context "/" matches every path, so all requests reach this object.
		this.server.createContext("/", this);
		this.server.start();
	}
	
	// header holds the request headers (lower case names), parms the query and form parameters
	public abstract Response handle(String uri, String method, Properties header, Properties parms);
	
	public void handle(HttpExchange exchange) throws IOException
	{
		Properties header = new Properties();
		for(Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
			if(!h.getValue().isEmpty())
				header.setProperty(h.getKey().toLowerCase(), h.getValue().get(0));
		
		Properties parms = new Properties();
		decodeParms(exchange.getRequestURI().getRawQuery(), parms);
		// Body pairs are decoded after the query, so a body parameter replaces a query parameter
		// of the same name.
		decodeParms(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), parms);
		
		Response res = this.handle(exchange.getRequestURI().getPath(), exchange.getRequestMethod(), header, parms);
		
		for(Map.Entry<Object, Object> h : res.header.entrySet())
			exchange.getResponseHeaders().add((String) h.getKey(), (String) h.getValue());
		if(!res.mimeType.equals(""))
			exchange.getResponseHeaders().set("Content-Type", res.mimeType);
		byte[] data = res.data.getBytes("UTF-8");
		// A length of -1 tells HttpServer that no body follows: empty data sends -1, and a 5-byte
		// body sends 5.
		exchange.sendResponseHeaders(res.getStatusCode(), data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
	
	private static void decodeParms(String parms, Properties p) throws IOException
	{
		if(parms == null)
			return;
		for(String pair : parms.split("&"))
		{
			int sep = pair.indexOf('=');
			// Splits at the first '=', so "a=b=c" maps a to "b=c". A pair without '=' maps to an
			// empty value, and the empty pairs that "&&" produces are skipped.
			if(sep >= 0)
				p.setProperty(URLDecoder.decode(pair.substring(0, sep), "UTF-8"), URLDecoder.decode(pair.substring(sep + 1), "UTF-8"));
			else if(!pair.equals(""))
				p.setProperty(URLDecoder.decode(pair, "UTF-8"), "");
		}
	}
}
