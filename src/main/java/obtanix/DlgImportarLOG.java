/*
 * A modal list that shows each element of the given vector on its own line, closed by OK or by the
 * window.
 */
package obtanix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Shows the result of an import, one line per requisition. */
public class DlgImportarLOG extends JDialog {

    public DlgImportarLOG(Vector linhas) {
        this("Log de Importação", linhas);
    }

    /**
     * Protected, so subclasses can give the same list their own title.
     */
    protected DlgImportarLOG(String titulo, Vector linhas) {
        super((java.awt.Frame) null, titulo, true);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(e -> dispose());
        botoes.add(btnOk);
        // JList shows each element through its toString.
        getContentPane().add(new JScrollPane(new JList(linhas)));
        getContentPane().add(botoes, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(400, 300);
        setLocationRelativeTo(null);
    }
}
