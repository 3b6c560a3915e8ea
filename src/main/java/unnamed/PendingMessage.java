package unnamed;

/**
 * Messaggio in attesa di spedizione: l'account scelto, il destinatario e il testo.
 */
public final class PendingMessage {

    // id dell'account (ServiceRecord.accountId) con cui spedire
    public int accountId;
    public String recipient;
    public String text;

    public PendingMessage(int accountId, String recipient, String text) {
        this.accountId = accountId;
        this.recipient = recipient;
        this.text = text;
    }
}
