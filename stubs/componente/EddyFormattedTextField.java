/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/** A text field with an input mask in which # stands for a digit, such as "##/##/####". */
public class EddyFormattedTextField extends JFormattedTextField {

    private String mask = "";

    public EddyFormattedTextField() {
        setFocusLostBehavior(JFormattedTextField.COMMIT);
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask == null ? "" : mask;
        try {
            MaskFormatter formatter = new MaskFormatter(this.mask);
            formatter.setPlaceholderCharacter(' ');
            formatter.setValueContainsLiteralCharacters(true);
            setFormatterFactory(new DefaultFormatterFactory(formatter));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
