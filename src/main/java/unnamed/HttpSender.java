/*
 * Posts a request body over an HttpConnection and returns the reply as one string, reporting each
 * stage to parentScreen as showStep numbers. Opening, writing and reading each fail in their own
 * way: a SecurityException on open gives RalbezoException code 1, other open or write failures
 * give code 2, and read failures give code 3. The returned string is the status header value
 * followed by the body and a trailing underscore, or the header value alone when the body is
 * empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

import ralbezo.Ralbezo;

public final class HttpSender extends ScreenBase {
  public HttpSender(Ralbezo app, Navigator nav) {
    super(app, nav);
  }

  public final String send(String payload) throws RalbezoException {
    HttpConnection hc = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
    String statusHeader = null;

  parentScreen.showStep(1);
    try {
      hc = (HttpConnection) Connector.open("http://m.textora.example/a.php", Connector.READ_WRITE);
    } catch (SecurityException se) {
      parentScreen.showStep(3);
      throw new RalbezoException(1);
    } catch (Exception e) {
      parentScreen.showStep(2);
      parentScreen.showStep(4);
      parentScreen.showStep(6);
      throw new RalbezoException(2);
    }
    parentScreen.showStep(2);
    parentScreen.showStep(4);

    // With the keep-connection setting on, the connection and its streams are left open after this
    // call; otherwise they are closed before returning.
    boolean closeAfter = !app.settingsStore.isKeepConnectionOpen();
    try {
      hc.setRequestMethod(HttpConnection.POST);
      hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      hc.setRequestProperty("Content-Length",payload.length()+"");
      if (closeAfter)
        hc.setRequestProperty("Connection","close");
      else {
        hc.setRequestProperty("Connection","keep-alive");
        hc.setRequestProperty("Keep-Alive","180");
      }

      dos = hc.openDataOutputStream();
      parentScreen.showStep(5);

      parentScreen.showStep(7);
      byte buffer[] = payload.getBytes();
      dos.write(buffer, 0, buffer.length);
    } catch (Exception e) {
      parentScreen.showStep(8);
      throw new RalbezoException(2);
    }

    try {
      int cycles = 0;
      boolean hasStatusHeader;
      // Read the reply; retry once if the status header is missing
      do {
        ++cycles;
        Thread.sleep(100L);
        dis = hc.openDataInputStream();
        try {
          // The status comes from the Ske header, or from Mi when Ske is absent. A failure reading
          // either header is ignored and leaves the status null.
          statusHeader = hc.getHeaderField("Ske");
          if (statusHeader == null) {
            try {
              statusHeader = hc.getHeaderField("Mi");
            } catch (Exception ex) {}
          }
        } catch (Exception ex) {}
        hasStatusHeader=statusHeader != null && statusHeader.length() >= 1;
        int length = -1;
        try {
          length = (int) ((ContentConnection) hc).getLength();
        } catch (Exception e) {}
        // When getLength reports -1, the Content-Length header is tried next, which also defaults
        // to -1.
        if (length==-1) {
          try {
            length = hc.getHeaderFieldInt("Content-Length",-1);
          } catch (Exception e) {}
        }
        
        if (length<=0) {
          // Unknown length: read until the end of the stream
          StringBuffer inputBuffer=new StringBuffer();
          int i;
          while((i=dis.read())!=-1)
          {
              // Each byte becomes one char directly, with no charset decoding, while the
              // fixed-length branch decodes with the platform default encoding.
              inputBuffer.append((char)i);
          }
          payload=new String(inputBuffer);
        } else {
          byte buffer[]=new byte[length];
          dis.readFully(buffer);
          payload=new String(buffer);
          }
      }while (!hasStatusHeader && cycles<=1);
    } catch (Exception e) {
      parentScreen.showStep(8);
      throw new RalbezoException(3);
    }

    if (closeAfter) {
      try {
        if (hc != null) {
          hc.close();
        }
        if (dis != null)
          dis.close();
        if (dos != null)
          dos.close();
      } catch (IOException ex) {}
    }

    parentScreen.showStep(9);
    if (!payload.equals(""))
      payload = statusHeader + payload +"_";
    else
      payload = statusHeader;
    return payload;
  }
}
