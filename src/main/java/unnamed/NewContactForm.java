/*
 * Contact form titled "Nuovo" with no behaviour of its own.
 */
package unnamed;

import ralbezo.Ralbezo;

public final class NewContactForm extends ContactForm {
	
	public NewContactForm(Ralbezo ralbezo) {
		super(ralbezo, "Nuovo");
	}
	
}
