/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/** A label that acts as a link: hand cursor, and no clicks while it is disabled. */
public class EddyLinkLabel extends JLabel {

    public EddyLinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (isEnabled()) {
            super.processMouseEvent(e);
        }
    }
}
