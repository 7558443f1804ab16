/*
 * Stand-in for the maker's comum library (comum_administracao.jar), which can't be had.
 * Chooses the delivery term (CONTABIL_CONTRATO_PRAZO of the órgão) and the payment term in days
 * after delivery of a purchase order, and hands both to the callback.
 */
package comum.compra;

import componente.Acesso;
import componente.Util;

import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DlgSelecionarPrazo extends JDialog {

    public interface Callback {

        void setPrazo(Integer id_prazo_entrega, Integer prazo_pagto);
    }

    private final JComboBox<Valor> cbxPrazo = new JComboBox<Valor>();
    private final JTextField txtPagto = new JTextField();

    /** @param prazoPgto the payment term must be given */
    public DlgSelecionarPrazo(Window owner, Acesso acesso, String id_orgao, Integer id_prazo, final Callback callback,
            Integer prazo_pagto, final boolean prazoPgto) {
        super(owner, "Prazos da OF", ModalityType.APPLICATION_MODAL);
        cbxPrazo.setName("prazo");
        txtPagto.setName("pagto");
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                "SELECT ID_PRAZO, DESCRICAO FROM CONTABIL_CONTRATO_PRAZO WHERE ID_ORGAO = ? ORDER BY ID_PRAZO")) {
            ps.setString(1, id_orgao);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                cbxPrazo.addItem(new Valor(rs.getInt(1), rs.getInt(1) + " - " + rs.getString(2)));
                if (id_prazo != null && id_prazo == rs.getInt(1)) {
                    cbxPrazo.setSelectedIndex(cbxPrazo.getItemCount() - 1);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        if (id_prazo == null) {
            cbxPrazo.setSelectedIndex(-1);
        }
        txtPagto.setText(prazo_pagto == null ? "" : prazo_pagto.toString());
        JPanel campos = new JPanel(new GridLayout(2, 2, 6, 6));
        campos.add(new JLabel("Prazo de entrega:"));
        campos.add(cbxPrazo);
        campos.add(new JLabel("Pagamento (dias após a entrega):"));
        campos.add(txtPagto);
        JButton btnOk = new JButton("OK");
        JButton btnCancelar = new JButton("Cancelar");
        btnOk.addActionListener(e -> {
            String dias = txtPagto.getText().trim();
            if (prazoPgto && dias.isEmpty()) {
                Util.mensagemAlerta("Informe o prazo de pagamento!");
                return;
            }
            if (!dias.matches("\\d*")) {
                Util.mensagemAlerta("Prazo de pagamento inválido!");
                return;
            }
            Valor prazo = (Valor) cbxPrazo.getSelectedItem();
            dispose();
            callback.setPrazo(prazo == null ? null : (Integer) prazo.getValor(), dias.isEmpty() ? null : Integer.valueOf(dias));
        });
        btnCancelar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btnOk);
        botoes.add(btnCancelar);
        campos.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getContentPane().add(campos, BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
