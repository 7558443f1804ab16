/*
 * Asks for the start-date range of the contracts and launches RptEstimativaContrato, either
 * printed or previewed. The Imprimir button, the F7 - Visualizar button and the F7 key all go
 * through ok. ok emits the report only when both dates pass Global.testDate, and then disposes the
 * dialog.
 */
package obtanix;

import componente.Acesso;
import componente.EddyFormattedTextField;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Options of RptEstimativaContrato: the period of the contracts' start dates. */
public class RltEstimativaContrato extends componente.HotkeyDialog {

    /**
     * Kept only so it can be handed to the report when ok runs.
     */
    private final Acesso acesso;
    private final EddyFormattedTextField txtData1 = new EddyFormattedTextField();
    private final EddyFormattedTextField txtData2 = new EddyFormattedTextField();

    public RltEstimativaContrato(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        setTitle("Contratos x Preço de Referência");
        JPanel corpo = new JPanel(new GridLayout(2, 2, 4, 4));
        corpo.add(new JLabel("Início do contrato de:"));
        corpo.add(txtData1);
        corpo.add(new JLabel("até:"));
        corpo.add(txtData2);
        // Both fields take the same two-digit, two-digit, four-digit mask, and their text goes to
        // the report exactly as typed.
        txtData1.setMask("##/##/####");
        txtData2.setMask("##/##/####");
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnImprimir = new JButton("Imprimir"), btnVisualizar = new JButton("F7 - Visualizar"), btnCancelar = new JButton("Cancelar");
        btnImprimir.addActionListener(e -> ok(false));
        btnVisualizar.addActionListener(e -> ok(true));
        btnCancelar.addActionListener(e -> dispose());
        botoes.add(btnImprimir);
        botoes.add(btnVisualizar);
        botoes.add(btnCancelar);
        getContentPane().add(corpo);
        getContentPane().add(botoes, java.awt.BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        centralizar();
    }

    @Override
    protected void eventoF7() {
        ok(true);
    }

    private void ok(boolean visualizar) {
        // If either date fails the test, nothing is emitted and the dialog stays open.
        if (Global.testDate(txtData1.getText()) && Global.testDate(txtData2.getText())) {
            // The dialog itself is passed to the report and is disposed only after exibirRelatorio
            // returns.
            new RptEstimativaContrato(acesso, visualizar, this, txtData1.getText(), txtData2.getText()).exibirRelatorio();
            dispose();
        }
    }
}
