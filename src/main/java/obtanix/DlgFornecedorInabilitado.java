/*
 * Asks for the reason a supplier is disqualified and whether its value is compatible with the
 * market, checking that a reason was typed before calling back. The body and both buttons are
 * handed to PregaoEncerrarItem.montar.
 */
package obtanix;

import componente.Util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Asks why the supplier in negotiation is disqualified and whether its value is compatible with
 * the market ("S"/"N"), and hands both to the callback; cancelling hands nothing.
 */
public class DlgFornecedorInabilitado extends JDialog {

    public interface Callback {

        void acao(String motivo, String valorMercado);
    }

    private final JTextArea txtMotivo = new JTextArea(5, 40);
    private final JCheckBox chkValorMercado = new JCheckBox("Valor compatível com o de mercado");

    public DlgFornecedorInabilitado(boolean modal, final Callback callback) {
        // No owner. Modality is the caller's choice: when modal is false, the result arrives only
        // through the callback.
        super((Frame) null, "Fornecedor Inabilitado", modal);
        txtMotivo.setLineWrap(true);
        JPanel pnlCorpo = new JPanel(new BorderLayout(5, 5));
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlCorpo.add(new JLabel("Motivo da inabilitação:"), BorderLayout.NORTH);
        pnlCorpo.add(new JScrollPane(txtMotivo), BorderLayout.CENTER);
        pnlCorpo.add(chkValorMercado, BorderLayout.SOUTH);
        JButton btnConfirmar = new JButton("Confirmar");
        btnConfirmar.addActionListener(e -> {
            // A blank or whitespace-only reason shows a warning and keeps the dialog open.
            if (txtMotivo.getText().trim().isEmpty()) {
                Util.mensagemAlerta("Informe o motivo da inabilitação!");
                return;
            }
            // The dialog closes before the callback runs. The reason passed is trimmed, and the
            // checkbox becomes "S" when ticked and "N" otherwise.
            dispose();
            callback.acao(txtMotivo.getText().trim(), chkValorMercado.isSelected() ? "S" : "N");
        });
        PregaoEncerrarItem.montar(this, pnlCorpo, btnConfirmar, new JButton("Cancelar"));
    }
}
