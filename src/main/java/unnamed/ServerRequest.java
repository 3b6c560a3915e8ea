package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import ralbezo.Ralbezo;

/**
 * Sends one line to the gateway over a raw socket and returns one line back, reporting progress
 * through parentScreen.showStep.
 */
public final class ServerRequest extends ScreenBase {

    /** Costruisce un nuovo ServerRequest associato all'applicazione principale. */
    public ServerRequest(Ralbezo midlet, Navigator nav) {
        super(midlet, nav);
    }

    /*************************************************************************************
    * Funzione TCP/IP                                                                    *
    *                                                                                    *
    *************************************************************************************/

    /**
    * Invia una richiesta al server tramite socket
    * Apre uno StreamConnection verso il server, invia la richiesta e ne legge la risposta
    *
    * @param textout Parametri codificati da inviare al server
    * @return Prima riga della risposta del server
    *
    */
    public final String sendRequest(String textout) throws RalbezoException
    {
        String url = "socket://gateway.example:30000";

        StreamConnection sc = null;
        DataInputStream Input = null;
        DataOutputStream Output = null;
        String newtextin = null;

        // Step values rise as the request advances and 9 marks completion. The error paths set 3,
        // 6 or 8 before throwing.
        parentScreen.showStep(1);

        try {

            sc = (StreamConnection)Connector.open(url, Connector.READ_WRITE);

        } catch (SecurityException e) {

            // A refused connection permission gives code 1; any other open failure gives code 2.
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

        // The k flag is placed first in the request: 1 unless the connection is kept open.
        boolean closeAfter = !app.settingsStore.isKeepConnectionOpen();
        if (closeAfter) {
            textout = "k=1&" + textout;
        } else {
            textout = "k=0&" + textout;
        }

        try {

            Output = sc.openDataOutputStream();

            parentScreen.showStep(5);

            parentScreen.showStep(7);

            // The newline terminates the request. getBytes uses the platform default encoding.
            byte tbuff[] = (textout+"\n").getBytes();

            Output.write(tbuff,0,tbuff.length);
            Output.flush();

        } catch (Exception e) {

            parentScreen.showStep(8);

            throw new RalbezoException(2);

        }

        try {

            Thread.sleep(100);

            // Input stream
            Input = sc.openDataInputStream();

            StringBuffer b = new StringBuffer();
            int data;

            // Reads until a newline or end of stream; the newline is not kept. Each byte is cast
            // to a char, so multi-byte characters are not decoded, and an immediate close yields
            // "".
            while ( (data = Input.read()) != -1 && (data != '\n') ) {
                b.append((char)data);
            }

            newtextin = new String(b);

        } catch (Exception e) {

            parentScreen.showStep(8);

            // Read failures give code 3, write failures give code 2.
            throw new RalbezoException(3);

        }

        if (closeAfter) {
            try {
                if (sc != null) sc.close();
                if (Input != null) Input.close();
                if (Output != null) Output.close();
            } catch (IOException e) {
            }
        }

        parentScreen.showStep(9); // finito

        return newtextin;

    }

}
