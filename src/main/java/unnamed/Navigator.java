package unnamed;

/**
 * Riceve i passi di una connessione al server (1..9) da HttpSender e ServerRequest.
 */
public interface Navigator {

    public void showStep(int step);

}
