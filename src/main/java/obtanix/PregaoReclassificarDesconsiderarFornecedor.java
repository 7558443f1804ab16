/*
 * Disqualifies one bidder's proposal on an item, with a reason, then reclassifies the remaining
 * proposals and deletes the item's bids. The combo is filled from fornecedores in the same order,
 * so the selected index also picks the supplier id from that vector. The disqualification and
 * reclassification run on the caller's transacao and are committed first. The bid deletion then
 * runs on a separate connection from acesso.novaTransacao() and is committed after. The dialog
 * closes and the callback runs only when both commits succeed.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Reclassifies the item in bidding without one of its bidders: that proposal is disqualified
 * (10000, with the reason), the others are classified again (a not selected one may come in) and
 * the item's bids are dropped, since its bidding starts over; then the callback reloads it.
 */
public class PregaoReclassificarDesconsiderarFornecedor extends JDialog {

    /**
     * Its entries line up index by index with the fornecedores vector passed to the constructor.
     */
    private final JComboBox<String> cmbFornecedor = new JComboBox<String>();
    private final JTextField txtMotivo = new JTextField(40);

    public PregaoReclassificarDesconsiderarFornecedor(final Acesso acesso, final Connection transacao, final String[] valorChavePrimaria, String item,
            final int id_item, final DlgBuscaProcesso.Processo processo, final Vector fornecedores, final Callback callback) {
        super((Frame) null, "Reclassificar", true);
        // Every element is cast to PregaoLances.FORNECEDOR, so an element of any other type would
        // throw ClassCastException here.
        for (Object f : fornecedores) {
            cmbFornecedor.addItem(((PregaoLances.FORNECEDOR) f).nome);
        }
        JPanel pnlCorpo = new JPanel(new GridLayout(0, 1, 4, 4));
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlCorpo.add(new JLabel("Item: " + item));
        pnlCorpo.add(new JLabel("Desconsiderar o fornecedor:"));
        pnlCorpo.add(cmbFornecedor);
        pnlCorpo.add(new JLabel("Motivo:"));
        pnlCorpo.add(txtMotivo);
        JButton btnConfirmar = new JButton("Reclassificar");
        btnConfirmar.addActionListener(e -> {
            int i = cmbFornecedor.getSelectedIndex();
            // Two things are required: a selection, and a reason that is not blank after trimming.
            // If either is missing, an alert is shown and the dialog stays open.
            if (i < 0 || txtMotivo.getText().trim().isEmpty()) {
                Util.mensagemAlerta("Selecione o fornecedor e informe o motivo!");
                return;
            }
            // The proposal row is matched on the full process key plus item and supplier.
            // Try-with-resources closes del, then c, then ps.
            try (PreparedStatement ps = transacao.prepareStatement("UPDATE OBTANIX_COTACAO SET CLASSIFICACAO = 10000, MOTIVO_DESCLASSIFICACAO_PROP = ? \n"
                    + "WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?");
                    Connection c = acesso.novaTransacao();
                    PreparedStatement del = c.prepareStatement("DELETE FROM OBTANIX_PREGAO_LANCE WHERE ID_PROCESSO_ITEM = ?")) {
                ps.setString(1, txtMotivo.getText().trim());
                ps.setString(2, processo.getId_processo());
                ps.setInt(3, processo.getId_modalidade());
                // The year and the órgão come from Global, not from the processo object.
                ps.setInt(4, Global.exercicio);
                ps.setString(5, Global.Orgao.id);
                ps.setInt(6, id_item);
                ps.setInt(7, ((PregaoLances.FORNECEDOR) fornecedores.get(i)).id_fornecedor);
                // Zero rows updated means this supplier has no proposal for the item. Returning
                // here skips the reclassification and both commits.
                if (ps.executeUpdate() == 0) {
                    Util.mensagemAlerta("Proposta do fornecedor não encontrada para o item!");
                    return;
                }
                // Reclassification runs with the disqualified row already set to 10000. The null
                // and 0 arguments are passed as they stand, and isPregaoReceita picks the
                // ordering.
                PregaoClassificacao.classificar(transacao, id_item, null, processo.isPregaoReceita(), 0);
                // This commit comes before the delete. If the delete then fails, the
                // disqualification stays committed while the bids remain.
                transacao.commit();
                del.setInt(1, id_item);
                del.executeUpdate();
                // The second commit makes the bid deletion permanent on its own connection.
                c.commit();
            } catch (SQLException ex) {
                // After an error the dialog stays open and the callback is not run.
                Util.erro("Falha ao reclassificar o item.", ex);
                return;
            }
            dispose();
            // The callback runs after dispose, so the caller reloads the item once the dialog is
            // gone.
            callback.acao();
        });
        PregaoEncerrarItem.montar(this, pnlCorpo, btnConfirmar, new JButton("Cancelar"));
    }
}
