/*
 * When run, this class opens an HTTP connection to a URL assembled from decoded strings. It builds
 * a payload from the ReplicatedStore given to the constructor and writes that payload followed by
 * its Signer signature. If buildPayload finds the stored record inconsistent, it returns null and
 * nothing is written. The first response line is decoded and logged; after an I/O failure, a
 * status 500 error body is logged line by line.
 */
package ch.valderel.ib03.Cultris.Menu2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import unnamed.Clock;
import unnamed.Scrambler;
import unnamed.Localizer;
import unnamed.ReplicatedStore;
import unnamed.Signer;

public class ScoreUploader
  implements Runnable
{
  public static final String SERVER_URL = "";
  private ReplicatedStore database;
  
  private String buildUrl()
  {
    // Joins two decoded translated strings around the literal 19.
    return Scrambler.decode(Localizer.translate("")) + 19 + Scrambler.decode(Localizer.translate(""));
  }
  
  // Only entries whose stored values are consistent are included; returns null if the data is incomplete
  private String buildPayload()
  {
    String payload = "";
    // Parallel arrays: the longs and strings must be at least as long as the ids, or the loop
    // throws.
    int[] storedIds = this.database.getInts(Localizer.translate(""));
    long[] storedLongs = this.database.getLongs(Localizer.translate(""));
    String[] storedStrings = this.database.getStrings(Localizer.translate(""));
    LinkedList validIds = new LinkedList();
    for (int j = 0; j < storedIds.length; j++) {
      // An id is kept only if its per-id long and string in the store equal the array entries at
      // the same index; e.g. ids {3, 5, 8} where only 5 disagrees leaves {3, 8}.
      if ((this.database.getLong(Localizer.translate("") + storedIds[j] + Localizer.translate("")) == storedLongs[j]) && (storedStrings[j].equals(this.database.getString(Localizer.translate("") + storedIds[j] + Localizer.translate("")))))
      {
        validIds.add(Integer.valueOf(storedIds[j]));
      }
    }
    int[] ids = new int[validIds.size()];
    for (int k = 0; k < ids.length; k++) {
      ids[k] = ((Integer)validIds.get(k)).intValue();
    }
    // At least two consistent ids are required; an empty or single-entry list gives a log line and
    // null.
    if (ids.length < 2)
    {
      Clock.log(Localizer.translate(""));
      return null;
    }
    for (int k = 0; k < ids.length; k++) {
      // A zero under any id's key rejects the whole payload, not just that id.
      if (this.database.getLong(Localizer.translate("") + ids[k] + Localizer.translate("")) == 0L)
      {
        Clock.log(Localizer.translate("") + ids[k] + Localizer.translate(""));
        return null;
      }
    }
    payload = payload + this.database.getLong(Localizer.translate("")) + "";
    payload = payload + this.database.getLong(Localizer.translate("")) + "";
    payload = payload + ids.length + "";
    payload = payload + this.database.getInt(Localizer.translate("")) + "";
    payload = payload + this.database.getInt(Localizer.translate("")) + "";
    payload = payload + this.database.getInt(Localizer.translate("")) + "";
    payload = payload + this.database.getInt(Localizer.translate("")) + "";
    // The selected id is written as its position, not its value: with ids {3, 8} and selected 8,
    // index 1 is appended. It must match exactly once, so a missing or duplicated id (e.g. {8, 8})
    // gives null.
    int selectedId = this.database.getInt(Localizer.translate(""));
    int matches = 0;
    for (int i1 = 0; i1 < ids.length; i1++) {
      if (selectedId == ids[i1])
      {
        payload = payload + i1 + "";
        matches++;
      }
    }
    if (matches != 1)
    {
      Clock.log(Localizer.translate(""));
      return null;
    }
    for (int i1 = 0; i1 < ids.length; i1++)
    {
      // Each id adds two strings, two longs and seven ints, in ids order, so positions line up
      // with the selected index.
      payload = payload + this.database.getString(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getLong(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getString(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getLong(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
      payload = payload + this.database.getInt(Localizer.translate("") + ids[i1] + Localizer.translate("")) + "";
    }
    // The encoded text is what run signs and sends.
    String signed = Scrambler.encode(payload);
    return signed;
  }
  
  public ScoreUploader(ReplicatedStore store)
  {
    this.database = store;
  }
  
  public void run()
  {
    HttpURLConnection connection = null;
    try
    {
      URL url = new URL(buildUrl());
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestMethod(Localizer.translate(""));
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      // The connection opens before the payload is built, so an early return still needs the
      // finally block to disconnect.
      connection.connect();
      OutputStream outputStream = connection.getOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(outputStream);
      String payload;
      if ((payload = buildPayload()) == null) {
        return;
      }
      writer.write(payload + Signer.sign(payload));
      writer.flush();
      InputStream inputStream = connection.getInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String response;
      response = Scrambler.decode(reader.readLine());
      if (Localizer.translate("").equals(response)) {
        Clock.log(Localizer.translate(""));
      } else {
        Clock.log(response);
      }
    }
    catch (MalformedURLException e)
    {
      Clock.log(e);
    }
    catch (IOException e)
    {
      Clock.log(e);
      try
      {
        // If the URL failed to open, connection is null; that exception, like any from reading the
        // error stream, is swallowed below.
        if (connection.getResponseCode() == 500)
        {
          BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
          String line;
          while ((line = reader.readLine()) != null) {
            Clock.log(line);
          }
          reader.close();
        }
      }
      catch (Exception ignored) {}
    }
    finally
    {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
