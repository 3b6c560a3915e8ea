/*
 * Checks that the app starts on a main menu titled Ralbezo2 with its five entries in this order.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        List menu = (List) phone.current();
        assertEquals("Ralbezo2", menu.getTitle());
        assertEquals("Nuovo messaggio\nUltimo messaggio\nStatistiche\nSetup\nInfo\n", Phone.entries(menu));
    }
}
