package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import ralbezo.Ralbezo;

/**
 * Classe utilizzata per la modifica di un contatto in rubrica
 */
public final class EditContactForm2 extends ContactForm {
    /**
     * Static so ContactForm can recognise it by identity.
     */
    public static final Command deleteCommand = new Command("Cancella", Command.SCREEN, 3);
    public int recordId;

    public EditContactForm2(Ralbezo ralbezo, int contactId) throws RalbezoException {
        super(ralbezo, "Modifica");
        recordId = contactId;
        // Fills the fields from the stored contact. A RalbezoException from the lookup stops
        // construction.
        super.setContact(ralbezo.contactStore.getContact(recordId));

        addCommand(deleteCommand);
    }
}
