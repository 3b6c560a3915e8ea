/*
 * Keeps a selectable list of stored accounts in step with an array of their record ids, so a list
 * position maps to an account id by the same index. loadAccounts rebuilds both from the account
 * store and returns how many accounts it loaded.
 */
package unnamed;

import javax.microedition.lcdui.List;

import ralbezo.Ralbezo;

public abstract class AccountList extends List {
    /**
     * Parallel to the list entries: ids[i] is the account shown at position i, and it stays null
     * until the first load.
     */
    private int[] ids;
    public Ralbezo ralbezo;

    public AccountList(Ralbezo ralbezo) {
        super("Accounts disponibili", List.IMPLICIT);

        this.ralbezo = ralbezo;
    }

    /**
     * Returns -1 for any out-of-range index or before the first load. That includes the -1 from
     * getSelectedIndex when nothing is selected.
     */
    public final synchronized int getAccountId(int i) {
        return ids != null && i >= 0 && i < ids.length ? ids[i] : -1;
    }

    public final synchronized int getSelectedAccountId() {
        return getAccountId(getSelectedIndex());
    }

    /**
     * Deleting index 0 size() times empties the list. When accountId matches no stored id, the
     * first entry is selected.
     */
    public synchronized int loadAccounts(int accountId) throws RalbezoException {
        final int size = size();
        for (int i = 0; i < size; i++) {
            delete(0);
        }
        ids = ralbezo.accountStore.getAllIds();
        final int n = ids.length;
        if (n > 0) {
            int j = 0;
            ServiceRecord account;
            String s;
            for (int i = 0; i < n; i++) {
                account = ralbezo.accountStore.getAccount(ids[i]);
                // Accounts whose isDefault flag is set get the suffix " (DEF)".
                s = new StringBuffer().append(account.name).append(account.isDefault ? " (DEF)" : "").toString();
                append(s, null);
                if (ids[i] == accountId)
                    j = i;
            }
            setSelectedIndex(j, true);
        }
        return n;
    }
}
