package obtanix;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Confirms the close of a trading-session item: the supplier shown is declared the winner with the
 * value shown. The value comes per unit or as the item's total (unitario), and both are shown.
 * The caller reads resultado after the modal dialog closes.
 */
public class PregaoEncerrarItem extends HotkeyDialog {

    public boolean resultado = false;
    protected final JLabel lbTitulo = new JLabel("    ENCERRAMENTO DO ITEM:", new ImageIcon(PregaoEncerrarItem.class.getResource("/img/court.gif")), JLabel.LEFT);
    protected final JLabel lbTexto = new JLabel("O fornecedor abaixo será declarado vencedor");

    public PregaoEncerrarItem(Acesso acesso, String item, String fornecedor, double valor, boolean unitario, double quantidade) {
        setModal(true);
        setTitle("Encerramento do Item");
        lbTitulo.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 12));
        // Two columns, label then value. lbTexto takes a whole row with an empty cell, so the
        // pairs below stay aligned.
        JPanel pnlCorpo = new JPanel(new GridLayout(0, 2, 8, 6));
        pnlCorpo.setBackground(new Color(250, 250, 255));
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlCorpo.add(lbTexto);
        pnlCorpo.add(new JLabel());
        // With unitario false, valor 1000 and quantidade 4, this shows 250.0000 per unit and
        // 1000.0000 in total. A quantidade of 0 with a total gives Infinity or NaN as the unit
        // price.
        String[][] linhas = {{"ITEM:", item}, {"FORNECEDOR:", fornecedor},
            {"Preço Unitário:", "R$ " + Util.formatarDecimal("#,##0.0000", unitario ? valor : valor / quantidade)},
            {"Preço Total:", "R$ " + Util.formatarDecimal("#,##0.0000", unitario ? valor * quantidade : valor)}};
        for (String[] linha : linhas) {
            pnlCorpo.add(new JLabel(linha[0]));
            JLabel lb = new JLabel(linha[1]);
            lb.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 11));
            lb.setForeground(new Color(102, 0, 0));
            pnlCorpo.add(lb);
        }
        JButton btnConfirmar = new JButton("CONFIRMAR");
        btnConfirmar.addActionListener(e -> {
            // Only CONFIRMAR sets resultado. CANCELAR and closing the window leave it false.
            resultado = true;
            dispose();
        });
        getContentPane().add(lbTitulo, BorderLayout.NORTH);
        montar(this, pnlCorpo, btnConfirmar, new JButton("CANCELAR"));
    }

    /** Lays out a dialog of these classes: the body, then its buttons; the last one only closes it. */
    static void montar(JDialog dlg, Component corpo, JButton... botoes) {
        // botoes must not be empty, since its last element is read below. Callers put their header
        // in NORTH before calling.
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : botoes) {
            pnlBotoes.add(b);
        }
        // This is added to any listener the last button already has.
        botoes[botoes.length - 1].addActionListener(e -> dlg.dispose());
        dlg.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        dlg.getContentPane().add(corpo, BorderLayout.CENTER);
        dlg.getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        // pack runs after everything is added, so the size fits the content.
        dlg.pack();
        dlg.setLocationRelativeTo(null);
    }
}
