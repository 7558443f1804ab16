/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A small modeless window with a message and a progress bar, shown while work goes on.
 */
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class DlgProgresso extends JDialog {

    private final JLabel label = new JLabel("Aguarde...");
    private final JProgressBar barra = new JProgressBar();

    public DlgProgresso(Window owner) {
        this(owner, 0, 100);
    }

    public DlgProgresso(Window owner, int minimo, int maximo) {
        super(owner, "Processando", ModalityType.MODELESS);
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        barra.setMinimum(minimo);
        barra.setMaximum(maximo);
        barra.setStringPainted(true);
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(barra, BorderLayout.CENTER);
        setSize(360, 90);
        setLocationRelativeTo(owner);
    }

    public JLabel getLabel() {
        return label;
    }

    public void setMinProgress(int minimo) {
        barra.setMinimum(minimo);
    }

    public void setMaxProgress(int maximo) {
        barra.setMaximum(maximo);
    }

    public void setProgress(int valor) {
        barra.setValue(valor);
    }

    public void setIndeterminado(boolean indeterminado) {
        barra.setIndeterminate(indeterminado);
        barra.setStringPainted(!indeterminado);
    }
}
