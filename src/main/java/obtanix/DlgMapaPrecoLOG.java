/*
 * A modal, read-only text view with a header naming the file, followed by the given lines. When
 * there are no lines it says that every line was processed.
 */
package obtanix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The log of a price-map spreadsheet import (MapaPrecoCad): the lines of the file that were not
 * processed, each with its reason.
 */
public class DlgMapaPrecoLOG extends JDialog {

    public DlgMapaPrecoLOG(Vector linhas, String arquivo) {
        super((java.awt.Frame) null, "Importação do mapa de preços", true);
        // Each element is appended through its toString with no separator, so every entry must
        // begin with its own newline to appear on a separate line.
        StringBuilder log = new StringBuilder("Arquivo: " + arquivo);
        for (Object linha : linhas) {
            log.append(linha);
        }
        // With no lines the text reads "Arquivo: <name>" followed by the all-processed message on
        // the next line.
        if (linhas.isEmpty()) {
            log.append("\nTodas as linhas foram processadas.");
        }
        JTextArea txtLog = new JTextArea(log.toString());
        // Read-only, but the text can still be selected and copied.
        txtLog.setEditable(false);
        JButton btnFechar = new JButton("Fechar");
        btnFechar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBaixo.add(btnFechar);
        getContentPane().add(new JScrollPane(txtLog));
        getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(600, 350);
        setLocationRelativeTo(null);
    }
}
