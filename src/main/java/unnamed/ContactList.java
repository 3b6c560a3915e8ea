package unnamed;

import javax.microedition.lcdui.List;

import ralbezo.Ralbezo;

/**
 * Classe utilizzate per permettere la gestione della rubrica
 */
public abstract class ContactList extends List implements Runnable {
    private int[] ids;
    private int selectedId;
    public Ralbezo ralbezo;


    public ContactList(Ralbezo ralbezo) {
        super("Rubrica Ralbezo", List.IMPLICIT);

        this.ralbezo = ralbezo;
    }

    public final synchronized int getSelectedContactId() {
        final int j = getSelectedIndex();
        // Returns -1 when nothing is selected, the ids are not loaded yet, or the index is beyond
        // them.
        return (ids != null && j >= 0 && j < ids.length) ? ids[j] : -1;
    }

    /**
     * Clears the list by deleting index 0 repeatedly, then refills it on a new thread. The entries
     * may appear after this method returns. The result reflects whether the store was empty at
     * call time.
     */
    public synchronized boolean loadContacts(int recordId) throws RalbezoException {
        final int size = size();
        for (int i = 0; i < size; i++) {
            delete(0);
        }
        selectedId = recordId;
        new Thread(this).start();

        return ralbezo.contactStore.isEmpty();
    }

    /**
     * If the requested id is absent, the first entry is selected. A RalbezoException stops the fill
     * and leaves whatever was appended so far.
     */
    public synchronized void run() {
        // A fill started before a later reload may run after it, so each fill empties the list first.
        for (int i = size(); i > 0; i--) {
            delete(0);
        }
        try {
            ids = ralbezo.contactStore.getAllIds();
            final int n = ids.length;
            if (n > 0) {
                ModelHeader header;
                int j = 0;
                for (int i = 0; i < n; i++) {
                    header = ralbezo.contactStore.getContact(ids[i]);
                    append(header.name, null);
                    if (ids[i] == selectedId)
                        j = i;
                }
                setSelectedIndex(j, true);
            }
        } catch (RalbezoException exception) {
        }
    }
}
