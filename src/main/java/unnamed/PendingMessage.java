package unnamed;

/**
 * Messaggio in attesa di spedizione: l'account scelto, il destinatario e il testo.
 */
public final class PendingMessage {

    // id dell'account (ServiceRecord.serviceId) con cui spedire
    public int serviceId;
    public String recipient;
    public String text;

    public PendingMessage(int serviceId, String recipient, String text) {
        this.serviceId = serviceId;
        this.recipient = recipient;
        this.text = text;
    }
}
