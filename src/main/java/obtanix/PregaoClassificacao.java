/*
 * Panel that shows the written proposals of the item picked in the combo, with price, distance
 * from the best price and classification, and that offers a static classificar to rank one item's
 * proposals on a connection the caller commits. The classify button calls classificar for each
 * listed item, using its list position as the bidding order, then commits once and redraws the
 * table. Receita processes rank the highest price first and all others the lowest first; fase
 * narrows the bidders through COTACOES_DO_ITEM.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Classification of the written proposals (OBTANIX_COTACAO) of the items listed, one item at a
 * time. Classifying selects for the verbal bids the best proposal and those up to 10% from it, or
 * the three best when fewer qualify (classification 1, 2, ...); the others get 5000 (not selected)
 * and the disqualified ones (10000) are left out. consulta only shows it, as during the session.
 */
public class PregaoClassificacao extends JPanel {

    private Callback callback;
    private final Connection transacao;
    /**
     * One entry per item, index 0 holding ID_PROCESSO_ITEM, in the same order as the combo's
     * descriptions.
     */
    private final List<int[]> itens;
    /**
     * 0 takes the proposals of bidders of every fase; any other value takes only bidders whose
     * LP.FASE matches.
     */
    private final int fase;
    /**
     * For a receita pregão the higher price is better: ranking is descending and the 10% margin
     * lies below the best price.
     */
    private final boolean receita;
    private final JComboBox<String> cmbItem;
    private final EddyTableModel eddyModel = new EddyTableModel();

    public PregaoClassificacao(Acesso acesso, Connection transacao, String[] valorChavePrimaria, List<String> descricoes, List<int[]> itens, int fase, boolean consulta) {
        super(new BorderLayout());
        this.transacao = transacao;
        this.itens = itens;
        this.fase = fase;
        DlgBuscaProcesso.Processo processo = new DlgBuscaProcesso.Processo();
        processo.setId_processo(valorChavePrimaria[0]);
        processo.setId_modalidade(Integer.parseInt(valorChavePrimaria[1]));
        // Only the id and modality are set before the connection goes to setPregaoReceita;
        // isPregaoReceita then decides the ranking direction.
        processo.setPregaoReceita(transacao);
        receita = processo.isPregaoReceita();
        cmbItem = new JComboBox<String>(descricoes.toArray(new String[0]));
        // Changing the item reloads its proposals.
        cmbItem.addActionListener(e -> preencherTabela());
        JButton btnClassificar = new JButton("Classificar Propostas");
        JButton btnFechar = new JButton("Fechar");
        // In consulta mode the panel only shows data.
        btnClassificar.setVisible(!consulta);
        btnClassificar.addActionListener(e -> classificarItens());
        btnFechar.addActionListener(e -> {
            if (callback != null) {
                callback.acao();
            }
        });
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnClassificar);
        pnlBotoes.add(btnFechar);
        cmbItem.setBorder(BorderFactory.createTitledBorder("Item"));
        add(cmbItem, BorderLayout.NORTH);
        // All columns are text, so preencherTabela formats prices and percentages as strings.
        add(new JScrollPane(tabela(eddyModel, "Fornecedor", "Preço Unitário", "( % )", "Classificação", "EPP/ME")), BorderLayout.CENTER);
        add(pnlBotoes, BorderLayout.SOUTH);
        preencherTabela();
    }

    /** A table over the model with these columns, all text. */
    static JTable tabela(EddyTableModel modelo, String... colunas) {
        for (String nome : colunas) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(nome);
            c.setDataType(Types.VARCHAR);
            modelo.addColumn(c);
        }
        return new JTable(modelo);
    }

    private void preencherTabela() {
        eddyModel.clearRows();
        // With no descriptions the index is -1 and the table stays empty.
        int i = cmbItem.getSelectedIndex();
        if (i >= 0) {
            // Proposals with no classification sort first, counted as 0, then come the rest by
            // classification and price.
            String sql = "SELECT F.NOME, C.VL_UNITARIO, C.CLASSIFICACAO, LP.EPP_ME FROM OBTANIX_COTACAO C \n"
                    + COTACOES_DO_ITEM + "ORDER BY COALESCE(C.CLASSIFICACAO, 0), C.VL_UNITARIO";
            try (PreparedStatement ps = transacao.prepareStatement(sql)) {
                parametros(ps, itens.get(i)[0], fase);
                ResultSet rs = ps.executeQuery();
                // Reference for the percent column: the price of the first row read whose
                // classification is below 5000, where a null classification reads as 0.
                double melhor = 0;
                while (rs.next()) {
                    EddyTableModel.Row r = eddyModel.addRow();
                    double valor = rs.getDouble(2);
                    int classificacao = rs.getInt(3);
                    if (melhor == 0 && classificacao < 5000) {
                        melhor = valor;
                    }
                    r.setCellData(0, rs.getString(1));
                    r.setCellData(1, Util.formatarDecimal("#,##0.0000", valor));
                    // Outside receita this shows how far a price lies above the best, and for
                    // receita what share of the best it is: with a best of 10.00, a price of 10.50
                    // shows 5% and a receita price of 9.00 shows 90%. Rows read before the best is
                    // found get an empty cell.
                    r.setCellData(2, melhor == 0 ? "" : Util.formatarDecimal("#,##0.00", (valor / melhor) * 100 - (receita ? 0 : 100)) + "%");
                    // 10000 means disqualified, 7000 not selected for the reserved quota, 5000 not
                    // selected, and any other value is the rank; getObject separates a null from a
                    // stored 0.
                    r.setCellData(3, rs.getObject(3) == null ? "NÃO CLASSIFICADO" : classificacao == 10000 ? "DESCLASSIFICADO"
                            : classificacao == 7000 ? "NÃO SELECIONADO COTA RESERVADA" : classificacao == 5000 ? "NÃO SELECIONADO" : classificacao + "º");
                    // 1 marks EPP/ME; a null reads as 0 and shows NÃO.
                    r.setCellData(4, rs.getInt(4) == 1 ? "SIM" : "NÃO");
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        eddyModel.fireTableDataChanged();
    }

    /**
     * The joins and condition of the proposals of an item (parameter 1) from bidders of the fase
     * (parameters 2 and 3; 0 takes every fase).
     */
    private static final String COTACOES_DO_ITEM = "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR AND F.ID_ORGAO = C.ID_ORGAO \n"
            + "INNER JOIN OBTANIX_PROPONENTE LP ON LP.ID_FORNECEDOR = C.ID_FORNECEDOR AND LP.ID_ORGAO = C.ID_ORGAO \n"
            + "    AND LP.ID_PROCESSO = C.ID_PROCESSO AND LP.ID_MODALIDADE = C.ID_MODALIDADE AND LP.ID_EXERCICIO = C.ID_EXERCICIO \n"
            + "WHERE C.ID_PROCESSO_ITEM = ? AND (? = 0 OR LP.FASE = ?) \n";

    /**
     * Parameter 1 is the item; fase is bound twice, for (? = 0 OR LP.FASE = ?).
     */
    private static void parametros(PreparedStatement ps, int id_item, int fase) throws SQLException {
        ps.setInt(1, id_item);
        ps.setInt(2, fase);
        ps.setInt(3, fase);
    }

    private void classificarItens() {
        try {
            for (int i = 0; i < itens.size(); i++) {
                // Bidding order follows the list, starting at 1 for the first item.
                classificar(transacao, itens.get(i)[0], i + 1, receita, fase);
            }
            // One commit after all items; if any item throws, nothing is committed here and the
            // error is shown instead.
            transacao.commit();
            Util.mensagemInformacao("Propostas classificadas!");
        } catch (SQLException e) {
            Util.erro("Falha ao classificar as propostas.", e);
        }
        preencherTabela();
    }

    /**
     * Classifies the proposals of one item on the connection, which the caller commits, and marks
     * the item classified. ordem, when given, is the item's place in the bidding (ORDEM_LANCES).
     */
    static void classificar(Connection c, int id_item, Integer ordem, boolean receita, int fase) throws SQLException {
        List<Integer> fornecedores = new ArrayList<Integer>();
        List<Double> valores = new ArrayList<Double>();
        // Disqualified proposals (10000) are left out and keep their classification; a null
        // classification counts as 0 and is included. The best price comes first.
        try (PreparedStatement ps = c.prepareStatement("SELECT C.ID_FORNECEDOR, C.VL_UNITARIO FROM OBTANIX_COTACAO C \n" + COTACOES_DO_ITEM
                + "AND COALESCE(C.CLASSIFICACAO, 0) <> 10000 ORDER BY C.VL_UNITARIO" + (receita ? " DESC" : ""))) {
            parametros(ps, id_item, fase);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                fornecedores.add(rs.getInt(1));
                valores.add(rs.getDouble(2));
            }
        }
        double melhor = 0;
        int posicao = 0;
        try (PreparedStatement ps = c.prepareStatement("UPDATE OBTANIX_COTACAO SET CLASSIFICACAO = ? WHERE ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?")) {
            for (int i = 0; i < fornecedores.size(); i++) {
                double valor = valores.get(i);
                // Zero or negative prices never set the best price and are never selected.
                if (valor > 0 && melhor == 0) {
                    melhor = valor;
                }
                // The first three positive proposals are always selected, later ones only within
                // 10% of the best. Example outside receita: 10.00, 10.50, 10.80, 10.95 and 12.00
                // become 1 to 4, then 5000, because 12.00 exceeds 11.00.
                boolean selecionado = valor > 0 && (posicao < 3 || (receita ? valor >= melhor * 0.9 : valor <= melhor * 1.1));
                // posicao grows only for selected proposals, so ranks run 1, 2, ... without gaps.
                ps.setInt(1, selecionado ? ++posicao : 5000);
                ps.setInt(2, id_item);
                ps.setInt(3, fornecedores.get(i));
                ps.executeUpdate();
            }
        }
        if (ordem != null) {
            // Every proposal of the item gets the same ORDEM_LANCES.
            try (PreparedStatement ps = c.prepareStatement("UPDATE OBTANIX_COTACAO SET ORDEM_LANCES = ? WHERE ID_PROCESSO_ITEM = ?")) {
                ps.setInt(1, ordem);
                ps.setInt(2, id_item);
                ps.executeUpdate();
            }
        }
        // Set even when no proposal was selected, so the item still counts as classified.
        try (PreparedStatement ps = c.prepareStatement("UPDATE OBTANIX_PROCESSO_ITEM SET JA_CLASSIFICADO = 1 WHERE ID_PROCESSO_ITEM = ?")) {
            ps.setInt(1, id_item);
            ps.executeUpdate();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
