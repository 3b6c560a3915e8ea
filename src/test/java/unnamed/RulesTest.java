/*
 * Checks the rules behind the features: number validation, text replacement, the recent-numbers
 * list, the account and template stores, and settings. The stores come from a Phone.start() app.
 * The refusal helper turns a thrown RalbezoException into its text, so refused numbers can be
 * compared with assertEquals.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import ralbezo.Phone;
import ralbezo.Ralbezo;

/** The rules the features rest on: numbers, text replacement, recent numbers, stores, settings. */
public class RulesTest {

    /**
     * Returns the refusal text, or null when the check passes without throwing.
     */
    private static String refusal(String number, boolean withPrefix) {
        try {
            if (withPrefix) Utils.isValidNumberWithPrefix(number);
            else Utils.isValidMobileNumber(number);
        } catch (RalbezoException e) {
            return e.toString();
        }
        return null;
    }

    @Test
    public void mobileNumbersByPrefixLengthAndDigits() throws Exception {
        for (String ok : new String[] {"3471234567", "347123456", "+393471234567", "00393931234567"}) {
            assertTrue(ok, Utils.isValidMobileNumber(ok));
        }
        // A wrong length (8 or 11 digits) gives the message with a final period, and a letter
        // gives its own message. A wrong prefix such as 321, or a landline 06, gives the same
        // words without the period.
        assertEquals("Il numero di telefono inserito non è valido.", refusal("34712345", false));
        assertEquals("Il numero di telefono inserito non è valido.", refusal("34712345678", false));
        assertEquals("Il numero di telefono non può contenere caratteri.", refusal("34712a4567", false));
        assertEquals("Il numero di telefono inserito non è valido", refusal("3211234567", false));
        assertEquals("Il numero di telefono inserito non è valido", refusal("0612345678", false));

        // With a prefix, foreign numbers pass, but +39 must still be followed by a mobile number;
        // a two-digit input fails on length.
        assertTrue(Utils.isValidNumberWithPrefix("+441234567890"));
        assertTrue(Utils.isValidNumberWithPrefix("+393471234567"));
        assertEquals("Il numero di telefono inserito non è valido", refusal("+390612345678", true));
        assertEquals("Il numero di telefono inserito non è valido.", refusal("12", true));
    }

    @Test
    public void replaceAllWithAndWithoutCase() {
        // Matching ignores case when the last flag is false, so x matches X. The "aa" case shows
        // that replaced text is not scanned again, so each a becomes aa once; an empty source
        // stays empty.
        assertEquals("ayya", Utils.replaceAll("aXa", "x", "yy", false));
        assertEquals("aXa", Utils.replaceAll("aXa", "x", "yy", true));
        assertEquals("aaaa", Utils.replaceAll("aa", "a", "aa", true));
        assertEquals("X X", Utils.replaceAll("per PER", "per", "X", false));
        assertEquals("", Utils.replaceAll("", "a", "b", true));
    }

    @Test
    public void recentNumbersKeepFiveNewestFirstAndPersist() throws Exception {
        // recent has five slots, newest first, with 0 for an empty slot. Adding a number already
        // present moves it to the front rather than repeating it, and adding to a full list drops
        // the oldest. Removing a number that is not there changes nothing.
        RecentNumbers recent = Phone.start().app.recentContactsStore;
        recent.addRecent(7);
        recent.addRecent(3);
        recent.addRecent(9);
        assertArrayEquals(new int[] {9, 3, 7, 0, 0}, recent.recent);
        recent.addRecent(3);
        assertArrayEquals(new int[] {3, 9, 7, 0, 0}, recent.recent);
        for (int i = 1; i <= 3; i++) recent.addRecent(i * 10);
        assertArrayEquals(new int[] {30, 20, 10, 3, 9}, recent.recent);
        recent.addRecent(40);
        assertArrayEquals(new int[] {40, 30, 20, 10, 3}, recent.recent);
        recent.removeRecent(20);
        assertArrayEquals(new int[] {40, 30, 10, 3, 0}, recent.recent);
        recent.removeRecent(99);
        assertArrayEquals(new int[] {40, 30, 10, 3, 0}, recent.recent);
        // After closeStore, a new RecentNumbers on store SLA21 reads back the same five slots, so
        // the list is persisted.
        recent.closeStore();
        assertArrayEquals(new int[] {40, 30, 10, 3, 0}, new RecentNumbers("SLA21").recent);
    }

    /**
     * Builds an account with just a name and a service id; every other argument is 0, empty or
     * false.
     */
    private static ServiceRecord account(String name, int service) {
        return new ServiceRecord(0, 0, service, name, "", "", "", false, false, "");
    }

    @Test
    public void accountStoreSwapsSelectsAndDeletesByService() throws Exception {
        ModelStore store = Phone.start().app.accountStore;
        int a = store.addAccount(account("A", 3));
        int b = store.addAccount(account("B", 5));
        int c = store.addAccount(account("C", 3));
        assertArrayEquals(new int[] {a, b, c}, store.getAllIds());
        // swapPositions exchanges where two ids sit in the order, not their contents, so a still
        // reads back as A.
        store.swapPositions(a, c);
        assertArrayEquals(new int[] {c, b, a}, store.getAllIds());
        assertEquals("A", store.getAccount(a).name);

        // Making c the default clears the flag on the previous default, b.
        store.setDefaultAccount(b);
        assertTrue(store.getAccount(b).isDefault);
        store.setDefaultAccount(c);
        assertFalse(store.getAccount(b).isDefault);
        assertTrue(store.getAccount(c).isDefault);

        assertTrue(store.hasAccountsFor(3));
        assertFalse(store.hasAccountsFor(1));
        // deleteByProvider removes both accounts on service 3, and reading a removed id then
        // throws NotFoundException.
        store.deleteByProvider(3);
        assertArrayEquals(new int[] {b}, store.getAllIds());
        try {
            store.getAccount(a);
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void templateStoreSwapsKeysNotContents() throws Exception {
        IntKeyRecordStore store = Phone.start().app.templateStore;
        assertTrue(store.isEmpty());
        int a = store.addRecord(new Record(0, "primo"));
        int b = store.addRecord(new Record(0, "secondo"));
        // Unlike swapPositions, swapRecords keeps the ids in order and exchanges the stored
        // contents.
        store.swapRecords(a, b);
        assertEquals("secondo", store.getRecord(a).label);
        assertEquals("primo", store.getRecord(b).label);
        assertArrayEquals(new int[] {a, b}, store.getIds());
        store.deleteRecord(a);
        assertArrayEquals(new int[] {b}, store.getIds());
    }

    @Test
    public void settingsDefaultsAndSendModeRules() throws Exception {
        Ralbezo app = Phone.start().app;
        Settings s = app.settingsStore;
        assertFalse(s.isAddressBookEnabled());
        assertFalse(s.isCharCounterEnabled());
        assertTrue(s.isKeepConnectionOpen());
        assertTrue(s.isHttpConnection());
        assertTrue(s.isImageQualityHigh());
        assertEquals(0, s.getImageQualityCode());
        assertEquals(0, s.getSentSavingLimit());
        assertFalse(s.isSentSavingEnabled());
        assertEquals(0, s.getTotalSent());
        assertEquals("", s.getUsername());
        assertEquals("", s.getLastText());

        // Modes 0 to 3 map to the pair (in menu, in editor): 0 gives both, 1 menu only, 2 editor
        // only, 3 neither.
        boolean[][] inMenuInEditor = {{true, true}, {true, false}, {false, true}, {false, false}};
        for (int mode = 0; mode < 4; mode++) {
            s.setLastMessageMode(mode);
            assertEquals(inMenuInEditor[mode][0], s.isLastMessageInMenu());
            assertEquals(inMenuInEditor[mode][1], s.isLastMessageInEditor());
        }
        s.setLastMessageMode(0);
        s.setLastText("testo");
        s.setLastNumber("3471234567");
        s.setLastAccountId(4);
        // Switching to mode 3 clears the saved last text, number and account, and in mode 3
        // setLastText is ignored.
        s.setLastMessageMode(3);
        assertEquals("", s.getLastText());
        assertEquals("", s.getLastNumber());
        assertEquals(0, s.getLastAccountId());
        s.setLastText("ignorato");
        assertEquals("", s.getLastText());
    }
}
