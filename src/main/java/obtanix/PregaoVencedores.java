/*
 * Lists every item of a process with its winner, prices and status, all drawn from a single query.
 * Each item is left-joined to its closing negotiation (status 3) and that negotiation's supplier.
 * A subquery counts the item's proposals with classification under 5000. The status column is then
 * chosen row by row from these values. The Fechar button only runs the callback given through
 * setCallback.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The items of the process with the winner of each closed one: the supplier and value of its
 * closing negotiation (status 3), or where the item stands.
 */
public class PregaoVencedores extends JPanel {

    /**
     * Set after construction and may stay null, in which case Fechar does nothing.
     */
    private Callback callback;
    private final EddyTableModel eddyModel = new EddyTableModel();

    public PregaoVencedores(Acesso acesso, String[] valorChavePrimaria) {
        super(new BorderLayout());
        // The LEFT joins keep items that have no closed negotiation, giving them a null supplier
        // name. An item with more than one status-3 negotiation would appear once per negotiation,
        // ordered by ID_NEGOCIACAO.
        String sql = "SELECT I.ORDEM, I.DESCRICAO, F.NOME, N.VALOR_UNITARIO, N.VALOR_TOTAL, I.PREGAO_STATUS, I.JA_CLASSIFICADO, \n"
                + "    (SELECT COUNT(*) FROM OBTANIX_COTACAO C WHERE C.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM AND C.CLASSIFICACAO < 5000) \n"
                + "FROM OBTANIX_PROCESSO_ITEM I \n"
                + "LEFT JOIN OBTANIX_PREGAO_NEGOCIACAO N ON N.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM AND N.STATUS = 3 \n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = N.ID_FORNECEDOR AND F.ID_ORGAO = N.ID_ORGAO \n"
                + "WHERE I.ID_PROCESSO = ? AND I.ID_MODALIDADE = ? AND I.ID_EXERCICIO = ? AND I.ID_ORGAO = ? \n"
                + "ORDER BY I.ORDEM, N.ID_NEGOCIACAO";
        JScrollPane scrl = new JScrollPane(PregaoClassificacao.tabela(eddyModel, "Item", "Descrição", "Vencedor", "Preço Unitário", "Preço Total", "Situação"));
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
            // All four key parts are bound as strings in valorChavePrimaria order: process,
            // modality, year, órgão. Any single quotes are stripped from them first.
            for (int i = 0; i < 4; i++) {
                ps.setString(i + 1, valorChavePrimaria[i].replace("'", ""));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                EddyTableModel.Row r = eddyModel.addRow();
                // A non-null supplier name is what marks the item as having a closed negotiation.
                // Both price columns depend on it.
                boolean vencedor = rs.getString(3) != null;
                r.setCellData(0, rs.getInt(1));
                r.setCellData(1, rs.getString(2));
                r.setCellData(2, Util.extrairStr(rs.getString(3)));
                r.setCellData(3, vencedor ? Util.formatarDecimal("#,##0.0000", rs.getDouble(4)) : "");
                r.setCellData(4, vencedor ? Util.formatarDecimal("#,##0.0000", rs.getDouble(5)) : "");
                // The checks run in this order: a winner gives ENCERRADO. Otherwise,
                // JA_CLASSIFICADO 1 with no proposal under 5000 gives FRACASSADO. Otherwise,
                // PREGAO_STATUS 1 gives PENDENTE, and anything else gives AGUARDANDO LANCES. For
                // example, JA_CLASSIFICADO 1, a count of 2 and status 1 gives PENDENTE.
                r.setCellData(5, vencedor ? "ENCERRADO" : rs.getInt(7) == 1 && rs.getInt(8) == 0 ? "FRACASSADO"
                        : rs.getInt(6) == 1 ? "PENDENTE" : "AGUARDANDO LANCES");
            }
        } catch (SQLException e) {
            // If the query fails, the exception is rethrown unchecked and the panel is not built.
            throw new RuntimeException(e);
        }
        JButton btnFechar = new JButton("Fechar");
        // The panel never closes itself; closing is left to whatever callback was set.
        btnFechar.addActionListener(e -> {
            if (callback != null) {
                callback.acao();
            }
        });
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnFechar);
        add(scrl, BorderLayout.CENTER);
        add(pnlBotoes, BorderLayout.SOUTH);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
