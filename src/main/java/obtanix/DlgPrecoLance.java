/*
 * Collects one bid reduction and one criterion in a small dialog; the caller reads isAtualizar
 * after the dialog closes and takes getLance and getCriterio only when it is true. Confirmar sets
 * the flag before disposing, while Cancelar and the window's close button dispose without setting
 * it.
 */
package obtanix;

import componente.EddyNumericField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for one minimum bid reduction and one judgement criterion to apply to every item of a
 * pregão memorial; isAtualizar tells whether the user confirmed.
 */
public class DlgPrecoLance extends JDialog {

    private final EddyNumericField txtLance = new EddyNumericField();
    private final JComboBox<String> cmbCriterio = new JComboBox<>(new String[]{"Pço Unit/Red Absoluta",
        "Pço Total/Red Absoluta", "Pço Unit/Red Porcentagem", "Pço Total/Red Porcentagem"});
    /**
     * Starts false and only Confirmar sets it, so closing the dialog any other way reports no
     * change.
     */
    private boolean atualizar;

    public DlgPrecoLance(Frame parent) {
        super(parent, "Alterar todos lances e critérios");
        txtLance.setDecimalFormat("#,##0.0000");
        // Four decimal places, starting at 0.01 so the field never opens empty.
        txtLance.setValue(0.01);
        JPanel campos = new JPanel(new GridLayout(2, 2, 5, 5));
        campos.add(new JLabel("R. Min. Lances:"));
        campos.add(txtLance);
        campos.add(new JLabel("Crit. de julg.:"));
        campos.add(cmbCriterio);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnConfirmar = new JButton("Confirmar");
        JButton btnCancelar = new JButton("Cancelar");
        // The flag must be set before dispose so that it is already true when the caller checks
        // it.
        btnConfirmar.addActionListener(e -> {
            atualizar = true;
            dispose();
        });
        btnCancelar.addActionListener(e -> dispose());
        botoes.add(btnConfirmar);
        botoes.add(btnCancelar);
        getContentPane().add(campos);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(400, 140);
        setLocationRelativeTo(null);
    }

    public boolean isAtualizar() {
        return atualizar;
    }

    /** The reduction as typed (Brazilian decimal comma). */
    public String getLance() {
        // Drops the thousands separators, so "1.234,5600" becomes "1234,5600" and the decimal
        // comma stays.
        return txtLance.getText().replace(".", "");
    }

    /** The criterion's position, the same as OBTANIX_PROCESSO_ITEM.CRITERIO. */
    public int getCriterio() {
        // Returns an index from 0 to 3, in the order of the list above; the combo starts on its
        // first entry, so the result is 0 unless the user picks another.
        return cmbCriterio.getSelectedIndex();
    }
}
