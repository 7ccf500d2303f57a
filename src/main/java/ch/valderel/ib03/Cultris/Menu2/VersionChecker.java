/*
 * Fetches the latest version number over HTTP and stores it in GameConfig.latestVersion. run keeps
 * calling checkVersion while that value is 0 and stops once it is non-zero or the thread is
 * interrupted. checkVersion reads the first response line, decodes it with Scrambler, parses it as
 * a long and calls GameConfig.onVersionLoaded. Network, empty-response and parse failures are only
 * logged.
 */
package ch.valderel.ib03.Cultris.Menu2;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.Clock;
import unnamed.Scrambler;
import unnamed.GameConfig;
import unnamed.Localizer;

public class VersionChecker implements Runnable {
	
	public static final String	EMPTY	= "";
	
	// Polls every ten seconds until a version has been retrieved
	@Override
	public void run() {
		try {
			while(GameConfig.latestVersion == 0) {
				this.checkVersion();
				Thread.sleep(10000);
			}
		} catch(final InterruptedException e) {
		}
	}
	
	private String buildUrl() {
		// Joins two decoded localized strings with the number 19 appended between them as text.
		String url = Scrambler.decode(Localizer.localize(""));
		url += 19;
		url += Scrambler.decode(Localizer.localize(""));
		return url;
	}
	
	public void checkVersion() {
		HttpURLConnection connection = null;
		try {
			Clock.log(Localizer.localize(""));
			URL checkURL = null;
			InputStream is = null;
			String retrievedVersion = null;
			checkURL = new URL(buildUrl());
			connection = (HttpURLConnection) checkURL.openConnection();
			connection.setRequestMethod(Localizer.localize(""));
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.connect();
			is = connection.getInputStream();
			retrievedVersion = new BufferedReader(new InputStreamReader(is)).readLine();
			// An empty response becomes an EOFException, so it is logged like other I/O failures
			// and the version stays 0, letting run retry.
			if(retrievedVersion == null)
				throw new EOFException();
			GameConfig.latestVersion = Long.parseLong(Scrambler.decode(retrievedVersion));
			Clock.log(Localizer.localize(""));
			GameConfig.onVersionLoaded();
			return;
		} catch(final MalformedURLException e) {
			Clock.log(e);
		} catch(final IOException | NumberFormatException e) {
			Clock.log(e);
		} finally {
			// Disconnects on success and failure alike.
			if(connection != null)
				connection.disconnect();
		}
	}
}
