package unnamed;

import javax.microedition.lcdui.List;

import ralbezo.Ralbezo;

/**
 * Classe utilizzata per la gestione dei modelli da utilizzare nell'invio di un messaggio
 */
public abstract class ModelList extends List {
    private int[] ids;
    public Ralbezo ralbezo;

    public ModelList(Ralbezo ralbezo) {
        super("Modelli disponibili", List.IMPLICIT);

        this.ralbezo = ralbezo;
    }

    public final synchronized int getModelId(int i) {
        // Returns -1 when the ids are not loaded or the index is out of range.
        return (ids != null && i >= 0 && i < ids.length) ? ids[i] : -1;
    }

    public final synchronized int getSelectedModelId() {
        return getModelId(getSelectedIndex());
    }

    /**
     * Returns the number of models loaded. Selects the entry matching modelId, or the first entry
     * when it is absent.
     */
    public synchronized int loadModels(int modelId) throws RalbezoException {
        final int size = size();
        for (int i = 0; i < size; i++) {
            delete(0);
        }
        ids = ralbezo.templateStore.getIds();
        final int n = ids.length;
        if (n > 0) {
            Record template;
            int j = 0;
            int k;
            for (int i = 0; i < n; i++) {
                template = ralbezo.templateStore.getRecord(ids[i]);
                k = template.label.length();
                // Labels shorter than previewLength are shown whole. Longer ones keep
                // previewLength - 1 characters plus " ...". With a length of 10, a 12-character
                // label becomes its first 9 characters followed by " ...".
                String s = (k < Record.previewLength) ? template.label : template.label.substring(0, Record.previewLength - 1) + " ...";
                append(s, null);
                if (ids[i] == modelId)
                    j = i;
            }
            setSelectedIndex(j, true);
        }
        return n;
    }
}
