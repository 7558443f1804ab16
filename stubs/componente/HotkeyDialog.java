/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/** A dialog whose function keys F4 to F7 call eventoF4 to eventoF7. */
public class HotkeyDialog extends JDialog {

    /** Modal: its callers read what the user chose as soon as setVisible returns. */
    public HotkeyDialog() {
        setModal(true);
        instalarTeclas();
    }

    public HotkeyDialog(Frame owner, boolean modal) {
        super(owner, modal);
        instalarTeclas();
    }

    public HotkeyDialog(boolean modal, Dialog owner) {
        super(owner, modal);
        instalarTeclas();
    }

    private void instalarTeclas() {
        for (int i = 4; i <= 7; i++) {
            final int tecla = i;
            String nome = "F" + i;
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i - 1, 0), nome);
            getRootPane().getActionMap().put(nome, new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    evento(tecla);
                }
            });
        }
    }

    private void evento(int tecla) {
        switch (tecla) {
            case 4: eventoF4(); break;
            case 5: eventoF5(); break;
            case 6: eventoF6(); break;
            default: eventoF7();
        }
    }

    /** Puts the dialog in the middle of the screen. */
    public void centralizar() {
        Dimension tela = getToolkit().getScreenSize();
        setLocation((tela.width - getWidth()) / 2, (tela.height - getHeight()) / 2);
    }

    protected void eventoF4() {
    }

    protected void eventoF5() {
    }

    protected void eventoF6() {
    }

    protected void eventoF7() {
    }
}
