/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A text field for numbers written the Brazilian way (1.234,56). Its text is formatted with the
 * decimal format when it is set and when the field loses focus.
 */
public class EddyNumericField extends JTextField {

    private DecimalFormat formato = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Util.BRASIL));
    private boolean integerOnly;

    public EddyNumericField() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (!getText().trim().isEmpty()) {
                        setValue(getDoubleValue());
                    }
                } catch (ParseException ex) {
                    setText("");
                }
            }
        });
    }

    /** A null format shows the number with no grouping and no decimals. */
    public void setDecimalFormat(String formato) {
        this.formato = new DecimalFormat(formato == null ? "0" : formato, new DecimalFormatSymbols(Util.BRASIL));
    }

    public void setMaximumFractionDigits(int digitos) {
        formato.setMaximumFractionDigits(digitos);
    }

    public void setIntegerOnly(boolean integerOnly) {
        this.integerOnly = integerOnly;
        if (integerOnly) {
            setDecimalFormat("0");
        }
    }

    /** The number typed; a blank field or text that is no number throws. */
    public double getDoubleValue() throws ParseException {
        double valor = formato.parse(getText().trim()).doubleValue();
        return integerOnly ? (long) valor : valor;
    }

    public void setValue(double valor) {
        setText(formato.format(integerOnly ? (long) valor : valor));
    }

    public void setValue(long valor) {
        setText(formato.format(valor));
    }
}
