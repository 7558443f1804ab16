/*
 * A modal dialog that asks for the source of the market price and whether the prices are
 * compatible with it. Confirmar sets atualizar and closes the dialog; Cancelar or closing the
 * window leaves atualizar false. After setVisible(true) returns, the caller checks isAtualizar
 * before using getFonte and isVl_compativel.
 */
package obtanix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the source (fonte) of the market price and whether the winners' prices are compatible with
 * it; the judgement applies both to every winner of the list when isAtualizar().
 */
public class DlgFonteVlCompativel extends JDialog {

    private final JTextField txtFonte = new JTextField(30);
    private final JCheckBox chkVlCompativel = new JCheckBox("Valor compatível com o de mercado");
    /**
     * Only Confirmar sets this, and nothing sets it back to false.
     */
    private boolean atualizar;

    public DlgFonteVlCompativel(Frame parent) {
        super(parent, "Fonte e valor compatível", true);
        // Three rows: the label, the text field and the checkbox.
        JPanel pnlCorpo = new JPanel(new GridLayout(3, 1, 4, 4));
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlCorpo.add(new JLabel("Fonte:"));
        pnlCorpo.add(txtFonte);
        pnlCorpo.add(chkVlCompativel);
        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnConfirmar = new JButton("Confirmar");
        JButton btnCancelar = new JButton("Cancelar");
        pnlBaixo.add(btnConfirmar);
        pnlBaixo.add(btnCancelar);
        getContentPane().add(pnlCorpo);
        getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
        btnConfirmar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                atualizar = true;
                dispose();
            }
        });
        btnCancelar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Sizes the dialog to fit its fields before centring it on the parent.
        pack();
        setLocationRelativeTo(parent);
    }

    public boolean isAtualizar() {
        return atualizar;
    }

    public String getFonte() {
        // Trimmed, so an empty or blank field gives "".
        return txtFonte.getText().trim();
    }

    public boolean isVl_compativel() {
        return chkVlCompativel.isSelected();
    }
}
