/*
 * Shows, in a modal dialog, how one item ranks once its bidding has ended. Each bidder's latest
 * bid is listed, with higher STATUS values before declined (status 0) bids, and then by unit
 * value. The order is ascending, or descending when receita is true. The constructor fills the
 * table and, in the same loop, records each bidder's id in fornecedores, so a supplier's position
 * in that list is its rank. Both confirming buttons call encerrar, which writes ranks 1, 2, … into
 * the matching cotação rows over the caller's transacao and commits it. Only after that commit
 * succeeds does it set the public flags and dispose the dialog.
 */
package obtanix;

import componente.Util;

import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Final classification of an item when its bidding ends: each bidder's last bid, the standing ones
 * first, by value (highest first in a revenue pregão). Confirming writes that order as the
 * classification of the selected proposals and commits; the caller then negotiates the item
 * (resultado) or closes it without negotiation (encerrado only). Closing the dialog, or
 * "Reiniciar Rodada", leaves both false and the round is bid again.
 */
public class PregaoClassificacaoFinal extends JDialog {

    /**
     * Set to true only after a successful write made through "Confirmar e Negociar". It stays
     * false if the dialog is closed, reset or the write fails.
     */
    public boolean resultado = false;
    /**
     * Set to true after any successful write, whichever of the two confirming buttons was used.
     */
    public boolean encerrado = false;
    /**
     * Supplier ids in display order: index i holds the supplier ranked i + 1. It must grow in step
     * with the table rows, or the ranks written later would not match those shown.
     */
    private final List<Integer> fornecedores = new ArrayList<Integer>();

    public PregaoClassificacaoFinal(final Connection transacao, final int id_item, boolean receita) {
        super((Frame) null, "Classificação Final", true);
        EddyTableModel eddyModel = new EddyTableModel();
        // The correlated subquery keeps, for each supplier, only the row with the highest
        // ID_PREGAO_LANCE. With ascending unit value, the lowest standing bid ranks first.
        String sql = "SELECT F.NOME, L.VALOR_UNITARIO, L.VALOR_TOTAL, L.STATUS, L.ID_FORNECEDOR FROM OBTANIX_PREGAO_LANCE L \n"
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = L.ID_FORNECEDOR AND F.ID_ORGAO = L.ID_ORGAO \n"
                + "WHERE L.ID_PROCESSO_ITEM = ? AND L.ID_PREGAO_LANCE = (SELECT MAX(L2.ID_PREGAO_LANCE) FROM OBTANIX_PREGAO_LANCE L2 \n"
                + "    WHERE L2.ID_PROCESSO_ITEM = L.ID_PROCESSO_ITEM AND L2.ID_FORNECEDOR = L.ID_FORNECEDOR) \n"
                + "ORDER BY L.STATUS DESC, L.VALOR_UNITARIO" + (receita ? " DESC" : "");
        JScrollPane scrl = new JScrollPane(PregaoClassificacao.tabela(eddyModel, "Classificação", "Fornecedor", "Preço Unitário", "Preço Total", "Situação"));
        try (PreparedStatement ps = transacao.prepareStatement(sql)) {
            ps.setInt(1, id_item);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                fornecedores.add(rs.getInt(5));
                EddyTableModel.Row r = eddyModel.addRow();
                // The rank label is taken from the list size just after the add, so the first row
                // reads "1º" and the third "3º".
                r.setCellData(0, fornecedores.size() + "º");
                r.setCellData(1, rs.getString(1));
                r.setCellData(2, Util.formatarDecimal("#,##0.0000", rs.getDouble(2)));
                r.setCellData(3, Util.formatarDecimal("#,##0.0000", rs.getDouble(3)));
                r.setCellData(4, rs.getInt(4) == 0 ? "DECLINOU" : "ATIVO");
            }
        } catch (SQLException e) {
            // If the query fails, the exception is rethrown unchecked, so the dialog is never
            // built.
            throw new RuntimeException(e);
        }
        JButton btnConfirmar = new JButton("Confirmar e Negociar");
        JButton btnEncerrar = new JButton("Encerrar sem Negociação");
        // Both buttons write the same classification; they differ only in the negociar flag passed
        // on.
        btnConfirmar.addActionListener(e -> encerrar(transacao, id_item, true));
        btnEncerrar.addActionListener(e -> encerrar(transacao, id_item, false));
        getContentPane().add(new JLabel(" Encerrados os lances, a classificação do item é:"), BorderLayout.NORTH);
        // montar makes the last button, "Reiniciar Rodada", only close the dialog, so both flags
        // stay false.
        PregaoEncerrarItem.montar(this, scrl, btnConfirmar, btnEncerrar, new JButton("Reiniciar Rodada"));
    }

    /**
     * Ranks are 1-based and follow list order. For example, with fornecedores [17, 4, 9], supplier
     * 4 gets CLASSIFICACAO 2. Rows already at 5000 or above are excluded by the WHERE clause and
     * keep their value.
     */
    private void encerrar(Connection transacao, int id_item, boolean negociar) {
        try (PreparedStatement ps = transacao.prepareStatement("UPDATE OBTANIX_COTACAO SET CLASSIFICACAO = ? \n"
                + "WHERE ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ? AND CLASSIFICACAO < 5000")) {
            for (int i = 0; i < fornecedores.size(); i++) {
                ps.setInt(1, i + 1);
                ps.setInt(2, id_item);
                ps.setInt(3, fornecedores.get(i));
                ps.executeUpdate();
            }
            // All the rank updates become visible together through this single commit on the
            // shared transaction.
            transacao.commit();
        } catch (SQLException e) {
            // On failure the message is shown and the method returns early. The flags are
            // unchanged and the dialog stays open, so the user can try again or close it.
            Util.erro("Falha ao gravar a classificação final.", e);
            return;
        }
        resultado = negociar;
        encerrado = true;
        dispose();
    }
}
