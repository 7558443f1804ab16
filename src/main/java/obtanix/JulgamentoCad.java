/*
 * Swing form that judges a process: it picks the winning quotations in OBTANIX_COTACAO, shows
 * them, lets the user adjust them by hand, and records a Fonte text and a Valor Compatível flag
 * for each winning item and supplier in obtanix_julgamento_motivo. Once a process is chosen,
 * preencherTabela marks the winners, or asks whether to redo that if they are already marked.
 * Winners are the lowest unit price per item, or the lowest total among suppliers that priced
 * every item when tipo_julgamento is 1. A background thread then fills the Vencedores table from
 * rows with vencedor 2, while the manual tab is rebuilt per item for the proponent in the combo,
 * or per supplier. Edits flow through ModeloTeclas into alterarItem, salvarItem and cancelarItem,
 * which share linhaEdicao, linhaAntiga and telaItem to know which table and row are open and how
 * to undo them. Quotation updates go through the shared transacao, which salvarRegistro commits
 * together with vl_licitado and cancelar rolls back.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.EddyTableModel.Row;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import static componente.Util.confirmado;
import static componente.Util.extrairInteiro;
import static componente.Util.extrairStr;
import static componente.Util.formatarDecimal;
import static componente.Util.mensagemAlerta;
import static componente.Util.mensagemInformacao;
import static componente.Util.parseSqlStr;
import static componente.Util.quotarStr;

public class JulgamentoCad extends ModeloCadastro {

    /**
     * Notified through acao() after the form closes in fechar; when left null, closing notifies
     * nobody.
     */
    private Callback callback;
    private Acesso acesso;
    private TipoOperacao operacao;
    /**
     * Process being judged. Its id_processo is concatenated straight into every SQL text here, so
     * it must already be in the form the database accepts; buscarProcesso stores it after passing
     * it through quotarStr.
     */
    private DlgBuscaProcesso.Processo processo;
    /**
     * Becomes true at the end of preencherCombos. Until then cmbProponenteActionPerformed ignores
     * combo events, so clearing and filling the combo does not rebuild the manual table once for
     * every supplier added.
     */
    private boolean inicializado = false;
    /**
     * Maps a manual-table row index to the id behind that row: the id_processo_item in per-item
     * judging, or the id_fornecedor in global judging. It is rebuilt on every manual fill and read
     * by salvarItem with the selected row, so the row order must not change between the fill and
     * the save.
     */
    private Hashtable ht1 = new Hashtable();
    private Hashtable ht2 = new Hashtable();
    private Hashtable htFornecedor = new Hashtable();
    /**
     * Connection from acesso.getEddyConexao, used for reads and for the OBTANIX_COTACAO updates.
     * salvarRegistro commits it and cancelar rolls it back, so quotation edits stay pending on it
     * until one of the two runs.
     */
    private EddyConnection transacao;
    /**
     * Set to false in iniciarTabela when the process has tipo_julgamento 1. It chooses between the
     * per-item branch and the global branch in the fill, save and winner-marking methods, and it
     * decides which manual tab survives.
     */
    private boolean julgamento_por_item = true;
    /**
     * Flat cache of triples, one for each supplier that priced every item: supplier id, sum of
     * price times quantity, and a frustado value. It is filled by defineVencedores, or by the
     * global manual fill when it is empty, and it is cleared only in salvarRegistro(true).
     */
    private Vector vetor = new Vector();
    /**
     * Supplier held as the global winner. defineVencedores sets it to the lowest full-coverage
     * total, and the global save sets it to the ticked supplier or to -1. The global manual table
     * ticks Vencedor on the row whose id equals it.
     */
    private int id_fornecedor = -1;
    /**
     * Sum of quantity times unit price over the rows with vencedor 2. The fill thread in
     * preencherItens recomputes it from zero, and salvarRegistro writes it to vl_licitado.
     */
    private Double mainTotal = 0.;
    /**
     * Exercise used in every query filter: Global.exercicio for a new record, or the third
     * primary-key value when editing.
     */
    private int id_exercicio;
    /**
     * Table that holds the row being edited: 1 for the Vencedores table, 2 for the manual table.
     * alterarItem sets it, and salvarItem and cancelarItem read it to pick their branch.
     */
    private int telaItem = 1;
    /**
     * Last Vencedores row put into editing. The key listener repaints it black after a save, and
     * the double-click listener saves only when both this field and linhaEdicao are set.
     */
    private Row linhaEdicaoAnterior;
    private int indice_row_anterior = -1;
    private JTable tblItem;
    /**
     * eddyModel backs tblItem, the winners table; eddyModelManual backs whichever manual table the
     * judging type keeps.
     */
    private EddyTableModel eddyModel, eddyModelManual;
    /**
     * Key and action handlers. The label clicks all go through modeloTeclasManual, whose overrides
     * reach the same salvarItem, cancelarItem and alterarItem as modeloTeclas.
     */
    private ModeloTeclas modeloTeclas, modeloTeclasManual;
    /**
     * Row currently being edited, or null when none is open. alterarItem sets it, and salvarItem
     * and cancelarItem clear it.
     */
    private Row linhaEdicao;
    /**
     * Snapshot of the cell values of linhaEdicao, taken when editing starts. cancelarItem uses it
     * to undo. Per-item saves use it to see whether the row was already winner or frustrado before
     * the edit.
     */
    private Row linhaAntiga;

    /**
     * Cria uma nova instância do sistema de cadastro de julgamento.
     *
     * @param acesso
     * @param valorChavePrimaria
     * @throws SQLException
     */
    public JulgamentoCad(Acesso acesso, String[] valorChavePrimaria) throws SQLException {
        // The steps run in this order for a reason. initComponents creates pnlCentro and the
        // labels and tables that the later calls use. iniciarTabela queries the judging type
        // through this.processo, which iniciarCadastro sets.
        super(acesso);
        this.acesso = acesso;
        // Kept apart from the superclass's getTransacao(); cancelar rolls back both of them.
        transacao = acesso.getEddyConexao();

        // inicia os componentes gerados pelo sistema
        initComponents();

        // inicia o cadastro 
        iniciarCadastro(valorChavePrimaria);

        // inicia a tabela do sistema
        iniciarTabela();
    }

    /**
     * Devolve o identificador do fornecedor baseado no combo box.
     *
     * @return
     */
    private int getIdFornecedor() {
        // Returns -1 when the combo is empty or nothing is selected. Callers treat -1 as no
        // proponent and leave the per-item manual table empty.
        if (cmbProponente.getSelectedItem() == null) {
            return -1;
        }
        // preencherCombos stores each supplier id as an Integer inside the Valor, so the cast
        // holds for the items it added.
        int id_fornecedor = (Integer) ((Valor) cmbProponente.getSelectedItem()).getValor();

        return id_fornecedor;
    }

    /**
     * executa a consulta do identificador do fornecedor baseado em seu nome.
     *
     * @param nome
     *
     * @return
     */
    private int getFornecedorItem(String nome) {
        int id = 0;
        ResultSet rs = null;

        // Looks the supplier up by NOME, the text shown in the first column of the winners table.
        // If two suppliers share a name, the one in whichever row the database returns first is
        // used.
        String sql = "SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = " + quotarStr(nome);
        try {
            rs = acesso.createEddyStatement().executeQuery(sql);

            // Returns 0 when no supplier has that name, and also when the query throws, since the
            // exception is only printed.
            if (rs.next()) {
                id = rs.getInt("ID_FORNECEDOR");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * consulta o processo item baseado no identificador do item e sua ordem.
     * 
     * @param id_processo
     * @param ordem
     * @param modalidade
     *
     * @return
     */
    private String getProcessoItem(String id_processo, int ordem, int modalidade) {
        String processo_item = null;
        int exercicio = 0;

        // Expects a 10-character id and parses characters 5 to 8 as the exercise; for an id whose
        // characters 5 to 8 are 1234, the exercise is 1234. Any other length shows an error, and
        // the query still runs with exercise 0.
        if (id_processo.length() == 10) {
            exercicio = extrairInteiro(id_processo.substring(5, 9));
        } else {
            Util.mensagemErro("Erro ao consultar exercicio do processo!");
        }

        try {
            // Finds the item by process, position (ORDEM), exercise, organ and modality, so the
            // caller must pass the modality the item was registered with.
            String sql = "SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM"
                    + " WHERE ID_PROCESSO = " + id_processo
                    + "\nAND ORDEM = " + ordem
                    + "\nAND ID_EXERCICIO = " + exercicio
                    + "\nAND ID_ORGAO = " + quotarStr(Global.Orgao.id)
                    + "\nAND ID_MODALIDADE = " + modalidade;
            ResultSet rs = acesso.createEddyStatement().executeQuery(sql);

            // Returns null when no item matches or the query fails. Callers feed the result to
            // extrairInteiro or put it straight into SQL text.
            if (rs.next()) {
                processo_item = rs.getString(1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return processo_item;
    }

    /**
     * atualiza a informacao das fontes e o campo valor compativel da lista com
     * os dados informados pelo usuario.
     *
     * @param fonte
     * @param vl_compativel
     */
    private void atualizarLista(String fonte, boolean vl_compativel) {
        // Applies the Fonte and Valor Compatível chosen in the dialog to every winners row, then
        // stores them row by row in obtanix_julgamento_motivo, keyed by process, organ, item and
        // supplier.
        for (int i = 0; i < tblItem.getRowCount(); i++) {
            // Columns 6 and 7 are Fonte and Valor Compatível. The model is updated first so the
            // insert branch below can read the values back from it.
            eddyModel.setValueAt(fonte, i, 6);
            eddyModel.setValueAt(vl_compativel, i, 7);
            eddyModel.fireTableRowsUpdated(i, i);

            try {
                // The winners rows hold only display values. The supplier id is recovered from the
                // name in column 0, and the item id from the ORDEM in column 1 through
                // getProcessoItem.
                int id_fornecedor = getFornecedorItem(extrairStr(eddyModel.getValueAt(i, 0)));
                int ordem = extrairInteiro(eddyModel.getValueAt(i, 1));
                String idProcessoItem = getProcessoItem(extrairStr(processo.getId_processo()), ordem, processo.getId_modalidade());
                // Counts the motivo rows that already exist for this supplier and item, to choose
                // between the update and the insert below.
                String sql = "select count(id_julgamento_movito) from obtanix_julgamento_motivo "
                        + " where \n"
                        + " ID_PROCESSO = " + processo.getId_processo() + " "
                        + " and\n"
                        + " ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and"
                        + " \n"
                        + " ID_PROCESSO_ITEM = " + extrairInteiro(idProcessoItem)
                        + "\n"
                        + "AND ID_FORNECEDOR = " + id_fornecedor;

                ResultSet rs = acesso.createEddyStatement().executeQuery(sql);
                rs.next();

                // When a row exists, only FONTE and VALOR_MERCADO change; VALOR_MERCADO is S when
                // the value is compatible and N otherwise.
                if (rs.getInt(1) > 0) {
                    sql = " update obtanix_julgamento_motivo "
                            + "set FONTE = " + quotarStr(fonte) + ", VALOR_MERCADO = " + quotarStr(Character.valueOf(vl_compativel ? 'S' : 'N')) + " "
                            + "where "
                            + "\n"
                            + " ID_PROCESSO = " + processo.getId_processo() + " "
                            + "and\n"
                            + " ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and"
                            + " \n"
                            + " ID_PROCESSO_ITEM = " + extrairInteiro(idProcessoItem)
                            + "\n"
                            + "AND ID_FORNECEDOR = " + id_fornecedor;

                    Statement s = transacao.createStatement();
                    s.executeUpdate(sql);
                    // Commits transacao after each row. This is the same connection that carries
                    // the OBTANIX_COTACAO updates from salvarItem and defineVencedores.
                    transacao.commit();
                    s.close();
                } else {
                    // With no row yet, inserts one with the supplier, organ, item, process, the
                    // Fonte just written to column 6, and S or N taken from column 7.
                    sql = "insert into obtanix_julgamento_motivo (id_fornecedor, id_orgao, id_processo_item, id_processo, fonte, VALOR_MERCADO) "
                            + "VALUES( "
                            + id_fornecedor + ", "
                            + quotarStr(Global.Orgao.id) + ", "
                            + extrairInteiro(idProcessoItem) + ", "
                            + processo.getId_processo() + ", "
                            + quotarStr(eddyModel.getValueAt(i, 6)) + ", "
                            + (((Boolean) eddyModel.getValueAt(i, 7)) ? quotarStr("S") : quotarStr("N"))
                            + ");";

                    Statement s = transacao.createStatement();
                    s.executeUpdate(sql);
                    transacao.commit();
                    s.close();

                }

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            eddyModel.fireTableRowsUpdated(i, i);
        }
    }

    /**
     * abre o dialogo para alterar a fonte e o valor compativel de todos os
     * itens da lista.
     *
     * @param evt
     */
    private void lblAlteraValoresMouseClicked(MouseEvent evt) {
        if (eddyModel.isEmpty()) {
            mensagemAlerta("Lista Vazia!");
        } else {
            DlgFonteVlCompativel dlgFonte = new DlgFonteVlCompativel(null);
            dlgFonte.setModal(true);
            dlgFonte.setVisible(true);
            if (dlgFonte.isAtualizar()) {
                atualizarLista(dlgFonte.getFonte(), dlgFonte.isVl_compativel());
                mensagemInformacao("Lista(s) Atualizada(s)!");
            }

        }
    }

    /**
     * preencher a tabela com os dados especificados pelo usuario.
     *
     */
    private void preencherTabelaManual() {
        // Rebuilds the manual tab. Per-item judging lists every item of the process with the
        // selected proponent's quotation; global judging lists each supplier that priced all
        // items, with its total.
        eddyModelManual.clearRows();
        chaveItem.clear();
        if (julgamento_por_item) {
            int id_fornecedor = getIdFornecedor();
            // With no proponent selected, the per-item table stays empty after the clear above.
            if (id_fornecedor != -1) {
                // The LEFT JOIN keeps items the proponent did not quote. Their quotation columns
                // are SQL NULL, which getDouble and getInt read as 0, so the price shows 0.0000
                // and Vencedor and Frustrado stay unticked. Rows are sorted by the third column,
                // the description.
                String sql = "select \n"
                        + "   I.QUANTIDADE, \n"
                        + "   I.ID_MATERIAL, \n"
                        + "   I.DESCRICAO, \n"
                        + "   C.VL_UNITARIO, \n"
                        + "   I.ID_PROCESSO_ITEM, \n"
                        + "   c.vencedor, \n"
                        + "   c.frustado, \n"
                        + "   I.ORDEM \n"
                        + "from OBTANIX_PROCESSO_ITEM I\n"
                        + "\n"
                        + "left join OBTANIX_COTACAO C \n"
                        + "   on C.ID_PROCESSO = I.ID_PROCESSO \n"
                        + "   and C.ID_MODALIDADE = I.ID_MODALIDADE \n"
                        + "   and C.ID_ORGAO = I.ID_ORGAO \n"
                        + "   and C.ID_EXERCICIO = I.ID_EXERCICIO \n"
                        + "   and C.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM \n"
                        + "   and C.ID_FORNECEDOR = " + id_fornecedor + "\n"
                        + "where I.ID_PROCESSO = " + this.processo.getId_processo() + "\n"
                        + "   and I.ID_MODALIDADE = " + this.processo.getId_modalidade() + "\n"
                        + "   and I.ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                        + "   and I.ID_EXERCICIO = " + id_exercicio + "\n"
                        + "order by 3";
                System.out.println(sql);
                try {
                    ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                    ht1.clear();
                    int i = 0;
                    while (rs.next()) {
                        Row r = eddyModelManual.addRow();
                        r.setCellData(0, rs.getInt(8));
                        r.setCellData(1, rs.getString(3));
                        // The columns are Item (ORDEM), Descrição, Valor Unitário, Quantidade and
                        // Valor Total. Price and quantity use the four-decimal pattern, the total
                        // the two-decimal one.
                        r.setCellData(2, formatarDecimal("#,##0.0000", rs.getDouble(4)));
                        r.setCellData(3, formatarDecimal("#,##0.0000", rs.getDouble(1)));
                        // The total is quantity times unit price: 4 × 2.5 = 10.0, shown through
                        // the #,##0.00 pattern.
                        r.setCellData(4, formatarDecimal("#,##0.00", rs.getDouble(1) * rs.getDouble(4)));
                        // Row i keeps its id_processo_item so that salvarItem can turn the
                        // selected row back into the item to update.
                        ht1.put(i++, rs.getInt(5));
                        // Only a stored value of 2 ticks the box; 1, 6 or a missing quotation
                        // leave it empty.
                        if (rs.getInt(6) == 2) {
                            r.setCellData(5, true);

                        }
                        if (rs.getInt(7) == 2) {
                            r.setCellData(6, true);
                        }
                    }
                    // Closes the statement behind the ResultSet, which under JDBC also closes the
                    // ResultSet itself.
                    rs.getStatement().close();
                    eddyModelManual.fireTableDataChanged();
                } catch (SQLException ex) {
                    // Database errors in this branch propagate as a RuntimeException, while the
                    // global branch below only prints them.
                    throw new RuntimeException(ex);
                }
            }
        } else {
            try {
                // The supplier triples are built once and then reused on every later fill; they
                // are rebuilt only after vetor has been cleared, which salvarRegistro(true) does.
                if (vetor.size() == 0) {

                    // Counts the items of the process. A supplier must have priced this many items
                    // to take part in global judging.
                    String sql = "select \n"
                            + "count(id_processo_item) \n"
                            + "from obtanix_processo_item where \n"
                            + "ID_PROCESSO=" + this.processo.getId_processo() + " and \n"
                            + "ID_MODALIDADE=" + this.processo.getId_modalidade() + " and \n"
                            + "ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                            + "and ID_EXERCICIO=" + id_exercicio;

                    ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                    qry.next();
                    int itens_processo = qry.getInt(1);
                    qry.getStatement().close();
                    // Counts, for each supplier, the quotations of this process with a unit price
                    // above zero.
                    sql = "select \n"
                            + "   count(id_processo_item), \n"
                            + "   id_fornecedor from obtanix_cotacao where ID_PROCESSO=" + processo.getId_processo() + "\n"
                            + "   and ID_MODALIDADE=" + processo.getId_modalidade() + "\n"
                            + "   and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                            + "   and ID_EXERCICIO=" + id_exercicio + "\n"
                            + "   and vl_unitario>0"
                            + " group by id_fornecedor";

                    qry = transacao.createEddyStatement().executeQuery(sql);

                    while (qry.next()) {
                        // Keeps only the suppliers that priced every item. With 3 items, a
                        // supplier with 3 priced rows qualifies and one with 2 does not.
                        if (itens_processo == qry.getInt(1)) {
                            sql = "select \n"
                                    + "   vl_unitario, \n"
                                    + "   quantidade, \n"
                                    + "   frustado from obtanix_cotacao where ID_PROCESSO=" + processo.getId_processo() + "\n"
                                    + "   and ID_MODALIDADE=" + processo.getId_modalidade() + "\n"
                                    + "   and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                                    + "   and ID_EXERCICIO=" + id_exercicio + "\n"
                                    + "   and ID_FORNECEDOR=" + qry.getInt(2);

                            ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);

                            double valor = 0;
                            int frustado = 0;
                            // Sums price times quantity over all the supplier's quotations, for
                            // example 2 × 10 + 1 × 5 = 25. frustado ends as the value of the last
                            // row read.
                            while (qry2.next()) {
                                valor += qry2.getDouble(1) * qry2.getDouble(2);
                                frustado = qry2.getInt(3);
                            }

                            qry2.getStatement().close();
                            // Appends id, total and frustado in that order; every reader steps
                            // through vetor three entries at a time.
                            vetor.add(qry.getInt(2));
                            vetor.add(valor);
                            vetor.add(frustado);
                        }
                    }

                    qry.getStatement().close();
                }

                int i = 0;
                ht1.clear();
                ResultSet qry = null;
                // Builds one row per triple. With two suppliers vetor holds 6 entries, so the loop
                // runs for i = 0 and i = 3.
                while (i < vetor.size() - 1) {
                    qry = transacao.createEddyStatement().executeQuery("select "
                            + " nome, "
                            + " id_fornecedor from fornecedor where "
                            + " id_fornecedor = " + vetor.get(i) + " and "
                            + " id_orgao = " + quotarStr(Global.Orgao.id)
                    );
                    qry.next();
                    Row r = eddyModelManual.addRow();
                    r.setCellData(0, qry.getString(1));
                    r.setCellData(1, vetor.get(i + 1));

                    // Ticks Vencedor for the supplier held in the id_fornecedor field, which
                    // defineVencedores or the last global save set.
                    if (qry.getInt(2) == this.id_fornecedor) {
                        r.setCellData(2, true);
                    }
                    System.out.println(vetor.get(i + 2));
                    // Compared as text because vetor holds plain Objects; the value 2 ticks
                    // Frustrado.
                    if (vetor.get(i + 2).toString().equals("2")) {
                        r.setCellData(3, true);
                    }

                    // i / 3 turns the position in vetor into the table row index: position 3
                    // becomes row 1, the key salvarItem later reads.
                    ht1.put(i / 3, qry.getInt(2));
                    i += 3;
                }
                eddyModelManual.fireTableDataChanged();
                qry.getStatement().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * preenche os combos que contem na pesquisa.
     *
     */
    private void preencherCombos() {

        // On the first call inicializado is still false, so the action events fired by clearing
        // and adding items do not rebuild the manual table.
        cmbProponente.removeAllItems();

        // Lists the suppliers registered as proponents of this process, modality, organ and
        // exercise, sorted by name through the join with FORNECEDOR.
        String sql = "select \n"
                + "   F.ID_FORNECEDOR, \n"
                + "   F.NOME \n"
                + "from OBTANIX_PROPONENTE P\n"
                + "inner join FORNECEDOR F \n"
                + "   on F.ID_FORNECEDOR = P.ID_FORNECEDOR\n"
                + "   and F.ID_ORGAO = P.ID_ORGAO\n"
                + "where P.ID_PROCESSO = " + this.processo.getId_processo() + "\n"
                + "   and P.ID_MODALIDADE = " + this.processo.getId_modalidade() + "\n"
                + "   and P.ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                + "   and P.ID_EXERCICIO = " + id_exercicio + "\n"
                + "order by F.NOME";

        try {
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);

            while (rs.next()) {
                Valor v = new Valor();
                // The shown text is the id formatted with pattern 00000, a dash and the name; the
                // stored value is the plain id, which getIdFornecedor reads back.
                v.setAlias(Util.formatarDecimal("00000", Integer.valueOf(rs.getInt(1))) + " - " + rs.getString(2));
                v.setValor(rs.getInt(1));
                cmbProponente.addItem(v);
            }

            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        inicializado = true;
    }

    /**
     * monta a vizualizacao com a lista de processo disponiveis para cadastro.
     *
     */
    private void buscarProcesso() {
        // Opens the process search. The callback receives the chosen process, or null when none is
        // chosen, and in that case nothing changes.
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(getTransacao(),
                new DlgBuscaProcesso.Callback() {

                    @Override
                    public void acao(DlgBuscaProcesso.Processo processo) {
                        if (processo != null) {
                            JulgamentoCad.this.processo = processo;
                            // Stored after quotarStr because every query in this form concatenates
                            // getId_processo() straight into its SQL text.
                            processo.setId_processo(quotarStr(processo.getId_processo()));
                            exibirProcesso(processo);
                            // Moves focus to the winners table once the header fields are filled.
                            tblItem.requestFocus();
                        }
                    }
                });
        dlg.setExibirProcessosComProponentes(false);
        dlg.setVisible(true);
    }

    /**
     * executa a busca do processo e exibe os dados na tela.
     *
     * @param processo
     */
    private void exibirProcesso(DlgBuscaProcesso.Processo processo) {
        // Loads the number, object and modality text of the process. MODALIDADE is the modality
        // id, a dash and its name, joined by CONCAT in the query.
        String sql = "SELECT\n"
                + "   P.PROCESSO,\n"
                + "   P.OBJETO,\n"
                + "   CONCAT(P.ID_MODALIDADE, ' - ', M.NOME) as MODALIDADE\n"
                + "FROM OBTANIX_PROCESSO P\n"
                + "INNER JOIN OBTANIX_MODALIDADE M \n"
                + "   ON M.ID_MODALIDADE = P.ID_MODALIDADE\n"
                + "WHERE P.ID_PROCESSO = " + processo.getId_processo()
                + "\n"
                + "   AND P.ID_MODALIDADE = " + processo.getId_modalidade()
                + "\n"
                + "   AND P.ID_ORGAO = " + quotarStr(Global.Orgao.id);
        try {
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);

            // When no process matches, the fields keep their previous text and the search label
            // stays enabled.
            if (rs.next()) {
                txtCodigo.setText(rs.getString(1));
                txtObjeto.setText(rs.getString(2));
                txtModalidade.setText(rs.getString(3));
                // Disabling the search label stops the user from switching processes once one is
                // shown; novoRegistro enables it again.
                lblBuscarProcesso.setEnabled(false);
            }

            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * configura a chave primaria e inicia o cadastro.
     *
     * @param valorChavePrimaria
     * @throws SQLException
     */
    private void iniciarCadastro(String[] valorChavePrimaria) throws SQLException {
        // Primary key of obtanix_processo, in this order: id_processo, id_modalidade,
        // id_exercicio, id_orgao. getValor() returns values by these same positions.
        super.setTabela("obtanix_processo");
        super.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);
        super.setValor(valorChavePrimaria);

        // adiciona o conteiner em que serao encontrados os componentes de cadastro
        super.addContainer(pnlCentro);

        // A null key means a new judging: the exercise comes from Global.exercicio and the search
        // dialog opens at once.
        if (valorChavePrimaria == null) {
            id_exercicio = Global.exercicio;
            operacao = TipoOperacao.insercao;

            buscarProcesso();
        } else {
            // When editing, positions 2, 1 and 0 of the key give exercise, modality and process
            // id. The process id is used as it came in the key, without quotarStr.
            id_exercicio = Integer.parseInt(getValor()[2]);
            operacao = TipoOperacao.alteracao;
            lblBuscarProcesso.setEnabled(false);
            super.preencherCampos(true);
            this.processo = new DlgBuscaProcesso.Processo();
            this.processo.setId_modalidade(Integer.parseInt(this.getValor()[1]));
            this.processo.setId_processo(getValor()[0]);
            exibirProcesso(this.processo);
        }
    }

    /**
     * realiza o cancelamento dos dados na transacao.
     *
     */
    private void cancelar() {
        // Rolls back both the superclass's transaction and transacao before closing, which drops
        // any OBTANIX_COTACAO update not yet committed.
        try {
            getTransacao().rollback();
            transacao.rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        // fecha o cadastro
        fechar();
    }

    /**
     * finaliza a operacao chamando o callback.
     *
     */
    @Override
    public void fechar() {
        // The callback runs only after the superclass has closed the form.
        super.fechar();

        // chama o callback do cadastro
        if (getCallback() != null) {
            this.getCallback().acao();
        }
    }

    /**
     * Checks the winner count, stores the total awarded value, and then either starts a new
     * judging when novo is true or closes the form.
     */
    private void salvarRegistro(boolean novo) {

        // compara a quantidade de itens cotados com a de vencedores
        try {
            // Counts the process items that have at least one quotation priced above zero.
            String sql = "select count(id_processo_item) from obtanix_processo_item where "
                    + "id_processo_item in (select id_processo_item from obtanix_cotacao where  "
                    + "ID_PROCESSO = " + processo.getId_processo()
                    + " and ID_MODALIDADE = " + processo.getId_modalidade()
                    + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                    + " and ID_EXERCICIO = " + id_exercicio
                    + " and vl_unitario > 0)";

            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            System.out.println(sql);
            qry.next();
            // Refilling judges the process or offers to judge it again, and it starts the t1 fill
            // thread. join waits for that thread, so the row count of tblItem and mainTotal are
            // final before they are read below.
            preencherTabela();
            try {
                t1.join();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When configuration entry 10 is 1, the count check is skipped and the save goes on
            // without asking.
            int liberaJulgamentoSemCotacao = extrairInteiro(Global.configuracao[10]);

            // Compares the items that have a priced quotation with the winner rows. With 4 priced
            // items and a tie that gives 5 winner rows, the counts differ, and the user must
            // confirm or the save stops here.
            if (qry.getInt(1) != tblItem.getRowCount()) {
                if (liberaJulgamentoSemCotacao != 1) {
                    if (!confirmado("Há mais de um vencedor para um mesmo item, deseja continuar?")) {
                        qry.getStatement().close();
                        return;
                    }
                }
            }
            qry.getStatement().close();
        } catch (SQLException ex) {
            // A failed check is only printed, and the save continues with the update below.
            ex.printStackTrace();
        }

        try {
            // Writes mainTotal, the sum over the winner rows, as vl_licitado of the process;
            // winners of 3 × 10 and 1 × 5 give 35.0.
            String sql = "update obtanix_processo set vl_licitado=" + mainTotal + " where id_processo=" + processo.getId_processo()
                    + " and id_modalidade=" + processo.getId_modalidade()
                    + " and id_orgao=" + quotarStr(Global.Orgao.id)
                    + " and id_exercicio=" + id_exercicio;
            EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
            s.executeUpdate(sql);
            s.close();
            // This commit on transacao covers the OBTANIX_COTACAO updates issued on the same
            // connection since its last commit.
            transacao.commit();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        // Salvar & Novo resets the caches, so the next process starts with an empty vetor, no rows
        // and julgado false, which makes preencherTabela judge or ask again.
        if (novo) {
            eddyModel.clearRows(true);
            chaveItem.clear();
            vetor.clear();
            ht1.clear();
            julgado = false;
            novoRegistro();
        } else {
            fechar();
        }
    }

    public class ThreadJulg extends Thread {

        private int ordenacao;

        public ThreadJulg(int ordenacao) {
            this.ordenacao = ordenacao;
        }
    }

    private List<String[]> chaveItem = new ArrayList();

    /**
     * Starts editing a row. The winners row is taken only when the manual table has no selection;
     * otherwise the manual row is edited. With no selection in either table the user is warned and
     * the status stays as it was.
     */
    private StatusTabela alterarItem() {
        JTable tabelaVencedor = tblItem;
        JTable tabela = jTableManual;

        if (!julgamento_por_item) {
            tabela = jTableManualGlobal;
        }

        if (tabelaVencedor.getSelectedRow() != -1 && tabela.getSelectedRow() == -1) {
            indice_row_anterior = tblItem.getSelectedRow();
            tabelaVencedor.setEditingRow(tabelaVencedor.getSelectedRow());

            linhaEdicao = eddyModel.getRow(tabelaVencedor.getEditingRow());
            // Copies every cell into linhaAntiga before anything changes, so cancelarItem can put
            // the values back.
            linhaAntiga = new Row(linhaEdicao.getCellCount());
            linhaEdicaoAnterior = linhaEdicao;

            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
                linhaEdicao.getCell(i).setEditable(false);
            }

            // In the winners table only Fonte (6) and Valor Compatível (7) become editable; the
            // loop above locked every other cell.
            linhaEdicao.getCell(6).setEditable(true);
            linhaEdicao.getCell(7).setEditable(true);

            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModel.getRowIndex(linhaEdicao);
            eddyModel.fireTableRowsUpdated(i, i);

            // Marks the winners table as the edit target for salvarItem and cancelarItem.
            telaItem = 1;

            return StatusTabela.ALTERACAO;

        } else if (tabela.getSelectedRow() != -1) {
            tabela.setEditingRow(tabela.getSelectedRow());

            linhaEdicao = eddyModelManual.getRow(tabela.getEditingRow());
            linhaAntiga = new Row(linhaEdicao.getCellCount());

            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }

            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModelManual.getRowIndex(linhaEdicao);

            // Which cells become editable depends on the layout: Vencedor and Frustrado are
            // columns 5 and 6 per item, and columns 2 and 3 in the global table.
            if (julgamento_por_item) {
                linhaEdicao.getCell(5).setEditable(true);
                linhaEdicao.getCell(6).setEditable(true);
            } else {
                linhaEdicao.getCell(2).setEditable(true);
                linhaEdicao.getCell(3).setEditable(true);
            }

            eddyModelManual.fireTableRowsUpdated(i, i);
            // Marks the manual table as the edit target, so salvarItem writes vencedor and
            // frustrado rather than the motivo row.
            telaItem = 2;
            return StatusTabela.ALTERACAO;
        } else {
            // Returning the current status leaves ModeloTeclas in the state it had, so no row
            // enters editing.
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclasManual.getStatusTabela();
        }
    }

    /**
     * monta a funcao para desfazer as alteracoes de edicao das linhas.
     *
     */
    private void desfazerEdicaoLinha() {

        // Writes the snapshot back cell by cell, so linhaAntiga must have been filled by
        // alterarItem for the row now in linhaEdicao.
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {

            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Ends editing without saving and returns to navigation. When neither key model is in
     * ALTERACAO, the row is treated as inserted and removed from eddyModel; otherwise its values
     * are restored from linhaAntiga and its colours reset.
     */
    private StatusTabela cancelarItem() {
        int idx;
        if (telaItem == 1) {
            if (linhaEdicao != null) {
                // editCellAt(-1, -1) stops any cell editor still open on tblItem before the values
                // are touched.
                tblItem.editCellAt(-1, -1);
                if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO && modeloTeclasManual.getStatusTabela() != StatusTabela.ALTERACAO) {
                    idx = eddyModel.getRowIndex(linhaEdicao);
                    if (idx != -1) {
                        eddyModel.removeRow(idx);
                    }
                } else {
                    desfazerEdicaoLinha();
                    eddyModel.fireTableDataChanged();

                    linhaEdicao.setRowEditable(false);

                    linhaEdicao.setRowBackground(null);
                    linhaEdicao.setRowForeground(null);

                    int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                    eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
                }
                // Clearing linhaEdicao lets the double-click listener start a new edit.
                linhaEdicao = null;
            }
        } else {
            // In the manual-table branch, only the status of modeloTeclasManual decides between
            // removing the row and restoring it.
            if (linhaEdicao != null) {
                tblItem.editCellAt(-1, -1);
                if (modeloTeclasManual.getStatusTabela() != StatusTabela.ALTERACAO) {
                    idx = eddyModel.getRowIndex(linhaEdicao);
                    if (idx != -1) {
                        eddyModel.removeRow(idx);
                    }
                } else {
                    desfazerEdicaoLinha();
                    eddyModel.fireTableDataChanged();

                    linhaEdicao.setRowEditable(false);

                    linhaEdicao.setRowBackground(null);
                    linhaEdicao.setRowForeground(null);

                    int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                    eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
                }

                linhaEdicao = null;
            }
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * prepara a persistencia do objeto na tabela.
     *
     * @param idProcessoItem
     * @param id_fornecedor
     */
    private void preSalvarItem(int idProcessoItem, int id_fornecedor) {
        String sql = "select count(1) from obtanix_julgamento_motivo m where "
                + "\n"
                + "m.id_processo_item = " + idProcessoItem
                + "\n"
                + "and id_processo = " + processo.getId_processo()
                + "\n"
                + "and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                + "\n"
                + "AND ID_FORNECEDOR = " + id_fornecedor;
        try {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
            qry.next();

            if (qry.getInt(1) != 0) {
                sql = "update obtanix_julgamento_motivo set "
                        + "fonte = " + (linhaEdicao.getCell(6).getData() != null ? quotarStr(linhaEdicao.getCell(6).getData().toString()) : "NULL") + ", "
                        + "VALOR_MERCADO = " + quotarStr(((Boolean) linhaEdicao.getCell(7).getData()) ? "S" : "N") + " "
                        + "where "
                        + "\n"
                        + " ID_PROCESSO = " + processo.getId_processo() + " "
                        + "and\n"
                        + " ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and"
                        + " \n"
                        + " ID_PROCESSO_ITEM = " + idProcessoItem
                        + "\n"
                        + "AND ID_FORNECEDOR = " + id_fornecedor;
                s.executeUpdate(sql);
                s.getConnection().commit();
                s.close();
            } else {
                sql = "insert into obtanix_julgamento_motivo (id_fornecedor, id_orgao, id_processo_item, id_processo, fonte, VALOR_MERCADO) "
                        + "VALUES( "
                        + id_fornecedor + ", "
                        + quotarStr(Global.Orgao.id) + ", "
                        + idProcessoItem + ", "
                        + processo.getId_processo() + ", "
                        + quotarStr(linhaEdicao.getCell(6).getData()) + ", "
                        + ((Boolean) linhaEdicao.getCell(7).getData() ? "'S'" : "'N'")
                        + ");";

                s.executeUpdate(sql);
                s.getConnection().commit();
                s.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepara a persistencia dos dados na tabela registrando um item.
     *
     * @return
     */
    private StatusTabela salvarItem() {
        // Saves the row being edited. For the winners table it stores Fonte and Valor Compatível
        // in obtanix_julgamento_motivo; for the manual table it rewrites vencedor and frustado in
        // OBTANIX_COTACAO.
        int idx_edicao;
        int id_fornecedor;
        int ordem;
        int vencedor;
        int frustado;
        String idProcessoItem;

        if (telaItem == 1) {
            try {
                // getCellEditor() returns null when no cell is open, so that exception is ignored.
                // When a cell is open, stopping it moves the typed value into the model before it
                // is read.
                tblItem.getCellEditor().stopCellEditing();
            } catch (Exception e) {
            }
            idx_edicao = eddyModel.getRowIndex(linhaEdicao);

            indice_row_anterior = idx_edicao;
            // Turns the supplier name and the ORDEM of the row back into ids, as atualizarLista
            // does.
            id_fornecedor = getFornecedorItem(extrairStr(eddyModel.getValueAt(idx_edicao, 0)));
            ordem = extrairInteiro(tblItem.getValueAt(idx_edicao, 1));

            idProcessoItem = getProcessoItem(this.processo.getId_processo(), ordem, extrairInteiro(this.processo.getId_modalidade()));
            String sql = "select count(1) from obtanix_julgamento_motivo m where "
                    + "\n"
                    + "m.id_processo_item = " + idProcessoItem
                    + "\n"
                    + "and id_processo = " + processo.getId_processo()
                    + "\n"
                    + "and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                    + "\n"
                    + "AND ID_FORNECEDOR = " + id_fornecedor;
            try {
                // Same choice as atualizarLista between update and insert, keyed by process,
                // organ, item and supplier.
                ResultSet qry = transacao.createStatement().executeQuery(sql);
                // The write goes through the connection from acesso.novaTransacao, which is
                // committed and closed right after the statement.
                Statement s = acesso.novaTransacao().createStatement();
                qry.next();

                if (qry.getInt(1) != 0) {
                    // A null Fonte is written as SQL NULL; Valor Compatível is stored as S or N.
                    sql = "update obtanix_julgamento_motivo set "
                            + "fonte = " + (linhaEdicao.getCell(6).getData() != null ? quotarStr(linhaEdicao.getCell(6).getData().toString()) : "NULL") + ", "
                            + "VALOR_MERCADO = " + quotarStr(Character.valueOf(((Boolean) linhaEdicao.getCell(7).getData()) ? 'S' : 'N')) + " "
                            + "where "
                            + "\n"
                            + " ID_PROCESSO = " + processo.getId_processo() + " "
                            + "and\n"
                            + " ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and"
                            + " \n"
                            + " ID_PROCESSO_ITEM = " + idProcessoItem
                            + "\n"
                            + "AND ID_FORNECEDOR = " + id_fornecedor;
                    s.executeUpdate(sql);
                    s.getConnection().commit();
                    s.getConnection().close();
                    s.close();
                } else {
                    sql = "insert into obtanix_julgamento_motivo (id_fornecedor, id_orgao, id_processo_item, id_processo, fonte, VALOR_MERCADO) "
                            + "VALUES( "
                            + id_fornecedor + ", "
                            + quotarStr(Global.Orgao.id) + ", "
                            + idProcessoItem + ", "
                            + processo.getId_processo() + ", "
                            + ((linhaEdicao.getCell(6).getData() != null) ? quotarStr(eddyModel.getValueAt(idx_edicao, 6)) : "NULL")
                            + ", " + ((Boolean) eddyModel.getValueAt(idx_edicao, 7) ? quotarStr("S") : quotarStr("N"))
                            + ");";

                    s.executeUpdate(sql);
                    s.getConnection().commit();
                    s.getConnection().close();
                    s.close();

                }
                qry.getStatement().close();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the row stays in ALTERACAO, so the user can correct it and save
                // again.
                Util.mensagemErro("Erro ao salvar a fonte do item!");
                return StatusTabela.ALTERACAO;
            }
            // On success the row is locked again, its highlight is cleared and the table returns
            // to navigation.
            linhaEdicao.setRowEditable(false);
            linhaEdicao.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(tblItem.getSelectedRow(), tblItem.getSelectedRow());
            linhaEdicao = null;
            return StatusTabela.NAVEGACAO;
        } else {
            // Per-item manual save for the proponent in the combo; ht1 maps the selected row to
            // its id_processo_item.
            if (julgamento_por_item) {
                try {
                    jTableManual.getCellEditor().stopCellEditing();
                } catch (Exception e) {
                }

                id_fornecedor = (Integer) ((Valor) cmbProponente.getSelectedItem()).getValor();
                // If this row was not the winner before the edit, every quotation of the item is
                // first reset to vencedor 1, so a newly ticked winner replaces any earlier one.
                // The frustado block below does the same for frustado.
                if (linhaAntiga.getCell(5).getData() == null || !(Boolean) linhaAntiga.getCell(5).getData()) {
                    //zera o vencedor do item
                    String sql = "update obtanix_cotacao set vencedor=1 where  "
                            + "ID_PROCESSO = " + this.processo.getId_processo()
                            + " and ID_MODALIDADE = " + this.processo.getId_modalidade()
                            + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                            + " and ID_EXERCICIO = " + id_exercicio
                            + " and  "
                            + "ID_PROCESSO_ITEM = " + ht1.get(jTableManual.getSelectedRow());
                    try {
                        EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                        s.executeUpdate(sql);
                        s.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
                if (linhaAntiga.getCell(6).getData() == null || !(Boolean) linhaAntiga.getCell(6).getData()) {
                    //zera o frustado do item
                    String sql = "update obtanix_cotacao set frustado=1 where  "
                            + "ID_PROCESSO = " + this.processo.getId_processo()
                            + " and ID_MODALIDADE = " + this.processo.getId_modalidade()
                            + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                            + " and ID_EXERCICIO = " + id_exercicio
                            + " and  "
                            + "ID_PROCESSO_ITEM = " + ht1.get(jTableManual.getSelectedRow());
                    try {
                        EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                        s.executeUpdate(sql);
                        s.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
                //setando o vencedor
                vencedor = 1;
                // A ticked Vencedor gives 2 and an unticked one gives 1; Frustrado follows the
                // same rule.
                if ((Boolean) linhaEdicao.getCell(5).getData()) {
                    vencedor = 2;
                }
                //setando o frustado
                frustado = 1;
                if (linhaEdicao.getCell(6).getData() != null && (Boolean) linhaEdicao.getCell(6).getData()) {
                    frustado = 2;
                }
                // With both boxes unticked, both columns get 6 instead of 1.
                if (linhaEdicao.getCell(5).getData() == null || !(Boolean) linhaEdicao.getCell(5).getData()) {
                    if (linhaEdicao.getCell(6).getData() == null || !(Boolean) linhaEdicao.getCell(6).getData()) {
                        vencedor = 6;
                        frustado = 6;
                    }
                }

                // Writes the pair only for the combo's supplier on this item. These updates use
                // transacao and are not committed here: salvarRegistro commits them and cancelar
                // rolls them back.
                String sql = "update obtanix_cotacao set vencedor = " + vencedor + ", frustado = " + frustado + " where  "
                        + "ID_PROCESSO = " + processo.getId_processo()
                        + " and ID_MODALIDADE = " + processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + id_exercicio
                        + " and  "
                        + "ID_PROCESSO_ITEM = " + ht1.get(jTableManual.getSelectedRow())
                        + " and "
                        + "ID_FORNECEDOR = " + id_fornecedor;
                try {
                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowForeground(null);
                eddyModelManual.fireTableRowsUpdated(jTableManual.getSelectedRow(), jTableManual.getSelectedRow());
                linhaEdicao = null;
                return StatusTabela.NAVEGACAO;
            } else {
                // Global manual save: ht1 maps the selected row to a supplier id.
                try {
                    jTableManualGlobal.getCellEditor().stopCellEditing();
                } catch (Exception e) {
                }
                //zera o vencedor de todos os fornecedores
                id_fornecedor = (Integer) ht1.get(jTableManualGlobal.getSelectedRow());
                // Resets vencedor to 1 for every quotation of the process, so afterwards only the
                // supplier saved below can hold 2.
                String sql = "update obtanix_cotacao set vencedor=1 where  "
                        + "ID_PROCESSO = " + this.processo.getId_processo()
                        + " and ID_MODALIDADE = " + this.processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + id_exercicio;
                try {
                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                //setando o vencedor
                vencedor = 1;
                // The field is cleared and set again only when Vencedor is ticked, so the next
                // global fill ticks this supplier or none.
                this.id_fornecedor = -1;
                if (linhaEdicao.getCell(2).getData() != null) {
                    if ((Boolean) linhaEdicao.getCell(2).getData()) {
                        vencedor = 2;
                        this.id_fornecedor = id_fornecedor;
                    }
                }
                //setando o frustado
                frustado = 1;
                if (linhaEdicao.getCell(3).getData() != null) {
                    if ((Boolean) linhaEdicao.getCell(3).getData()) {
                        frustado = 2;

                    }
                }
                // Applies the computed pair to all quotations of this supplier in the process;
                // frustado is not reset for the other suppliers, while vencedor was.
                sql = "update obtanix_cotacao set vencedor=" + vencedor + ", frustado=" + frustado + " where  "
                        + "ID_PROCESSO = " + this.processo.getId_processo()
                        + " and ID_MODALIDADE = " + this.processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + id_exercicio
                        + " and  "
                        + "ID_FORNECEDOR = " + id_fornecedor;
                try {
                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowForeground(null);
                eddyModelManual.fireTableRowsUpdated(jTableManualGlobal.getSelectedRow(), jTableManualGlobal.getSelectedRow());
                linhaEdicao = null;
                return StatusTabela.NAVEGACAO;
            }
        }
    }
    /**
     * Fill thread started by preencherItens; salvarRegistro joins it to wait until the winners
     * table is complete.
     */
    private Thread t1;
    private DlgProgresso dlgProgress;
    /**
     * Whether winners were already marked or confirmed in this session; it stops preencherTabela
     * from judging or asking again on every refill.
     */
    private boolean julgado = false;

    /**
     * realiza a chamada de metodos para preencher tabela.
     *
     */
    private void preencherTabela() {
        // Entry point for refilling. It makes sure winners are marked, shows the progress dialog,
        // starts the threaded winners fill sorted by description, and rebuilds the manual tab.
        eddyModel.clearRows();
        eddyModelManual.clearRows();
        chaveItem.clear();
        try {
            //verifica se algum dos itens já foi julgado
            String sql = "select \n"
                    + "   VENCEDOR, \n"
                    + "   FRUSTADO \n"
                    + "FROM OBTANIX_COTACAO \n"
                    + "WHERE ID_PROCESSO=" + processo.getId_processo() + "\n"
                    + "   and ID_MODALIDADE=" + processo.getId_modalidade() + "\n"
                    + "   and ID_ORGAO = " + quotarStr(Global.Orgao.id) + "\n"
                    + "   and ID_EXERCICIO=" + id_exercicio;

            // Reads only the first quotation's VENCEDOR to tell whether the process was judged; 0
            // means it was not. With no quotations at all, getInt on an empty result throws, and
            // the catch below prints it and skips the fill.
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            // When the process was not judged, every quotation is set to vencedor 1 and frustrado
            // 1, and then defineVencedores marks the winners, at most once per session.
            if (qry.getInt(1) == 0) {
                //caso não esteja julgado
                qry.getStatement().close();
                //inicializa vencedor e frustado dos itens
                sql = "update OBTANIX_COTACAO SET VENCEDOR=1, FRUSTADO=1 "
                        + "WHERE ID_PROCESSO=" + processo.getId_processo() + " and "
                        + "ID_MODALIDADE=" + processo.getId_modalidade() + " and "
                        + "ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and "
                        + "ID_EXERCICIO=" + id_exercicio;

                System.out.println(sql);

                EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                s.executeUpdate(sql);
                s.close();

                if (!julgado) {
                    defineVencedores();
                    julgado = true;
                }
            } else {
                qry.getStatement().close();
                // When it was already judged, the user is asked once per session whether to judge
                // again; declining keeps the stored winners.
                if (!julgado) {
                    if (confirmado("Deseja julgar os itens novamente?")) {
                        defineVencedores();
                    }
                }
                julgado = true;
            }

            // The fill thread hides this dialog when it finishes.
            dlgProgress = new DlgProgresso(null);
            dlgProgress.setIndeterminado(true);
            dlgProgress.setTitle("Preenchendo Tabela");
            dlgProgress.getLabel().setText("PREENCHENDO TABELA");
            dlgProgress.setVisible(true);
            //preenche a tabela
            preencherItens(2);
            //preenche o dado da aba 2
            preencherTabelaManual();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * classifica itens como vencedores
     *
     */
    private void defineVencedores() {

        //seta todos os itens como 'NAO VENCEDOR'
        String sql = "update obtanix_cotacao set vencedor = 1, frustado = 1 "
                + "where  "
                + "ID_PROCESSO = " + processo.getId_processo()
                + " and ID_MODALIDADE = " + processo.getId_modalidade()
                + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                + " and ID_EXERCICIO = " + id_exercicio;
        try {
            EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
            s.executeUpdate(sql);
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Per-item judging: on each item, the lowest unit price above zero wins.
            if (julgamento_por_item) { //caso seja julgado por item é definido o menor lance
                // Groups the positive prices by item; group by 1 refers to the first selected
                // column, id_processo_item.
                sql = "select id_processo_item, min(vl_unitario) \n"
                        + "from OBTANIX_COTACAO where  "
                        + "ID_PROCESSO = " + processo.getId_processo()
                        + " and ID_MODALIDADE = " + processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + id_exercicio
                        + " and VL_UNITARIO > 0"
                        + " group by 1";
                System.out.println(sql);
                ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                // Every quotation of the item at the minimum price gets vencedor 2, so a tie gives
                // several winners: prices 10.00, 9.50 and 9.50 give two. The match is an equality
                // test on doubles in SQL.
                while (qry.next()) {
                    sql = "update obtanix_cotacao set vencedor=2 "
                            + "WHERE  "
                            + "ID_PROCESSO = " + processo.getId_processo()
                            + " and ID_MODALIDADE = " + processo.getId_modalidade()
                            + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                            + " and ID_EXERCICIO = " + id_exercicio
                            + " and  "
                            + "ID_PROCESSO_ITEM = " + qry.getInt(1)
                            + " and  "
                            + "VL_UNITARIO=" + qry.getDouble(2);

                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                }
                qry.getStatement().close();
            } else { //caso seja julgado por global é definido o menor lance global
                // Global judging starts by counting the process items, to find the suppliers that
                // priced all of them.
                sql = "select count(id_processo_item) from obtanix_processo_item where "
                        + "ID_PROCESSO=" + processo.getId_processo()
                        + " and ID_MODALIDADE=" + processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO=" + id_exercicio;

                ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                qry.next();
                int itens_processo = qry.getInt(1);
                qry.getStatement().close();

                sql = "select count(id_processo_item), id_fornecedor from obtanix_cotacao where "
                        + "ID_PROCESSO=" + processo.getId_processo()
                        + " and ID_MODALIDADE=" + processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO=" + id_exercicio
                        + " and vl_unitario>0"
                        + " group by id_fornecedor";

                System.out.println(sql);
                qry = transacao.createEddyStatement().executeQuery(sql);
                // Starting at 1E27 lets the first qualifying supplier with a smaller total become
                // the current lowest.
                double valor_final = 1E27;
                while (qry.next()) {
                    // Only full-coverage suppliers compete. Totals of 300 for A and 280 for B make
                    // B the winner; with equal totals the supplier read first stays, since the
                    // comparison is strict.
                    if (itens_processo == qry.getInt(1)) {
                        sql = "select vl_unitario, quantidade from obtanix_cotacao where "
                                + "ID_PROCESSO=" + processo.getId_processo()
                                + " and ID_MODALIDADE=" + processo.getId_modalidade()
                                + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                                + " and ID_EXERCICIO=" + id_exercicio
                                + " and ID_FORNECEDOR=" + qry.getInt(2);
                        ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);

                        double valor = 0;
                        while (qry2.next()) {
                            valor += qry2.getDouble(1) * qry2.getDouble(2);
                        }
                        qry2.getStatement().close();
                        // Also fills vetor with the triples the global manual table reads, with
                        // frustado fixed at 1.
                        vetor.add(qry.getInt(2));
                        vetor.add(valor);
                        vetor.add(1);

                        if (valor_final > valor) {
                            valor_final = valor;
                            // Assigns the id_fornecedor field, which the global manual table later
                            // ticks as the winner.
                            id_fornecedor = qry.getInt(2);
                        }
                    }
                }
                qry.getStatement().close();

                // Marks all quotations of the lowest supplier with vencedor 2. If no supplier
                // priced every item, the update uses whatever value the field already held, -1 at
                // first.
                sql = "update obtanix_cotacao set vencedor=2 "
                        + "WHERE  "
                        + "ID_PROCESSO = " + processo.getId_processo()
                        + " and ID_MODALIDADE = " + processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + id_exercicio
                        + " and  "
                        + "ID_FORNECEDOR = " + id_fornecedor;

                EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                s.executeUpdate(sql);
                s.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ordena e exibe os dados de acordo com a opçao do usuario.
     *
     * @param ordenacao
     */
    private void preencherItens(int ordenacao) {

        // Copied to a final local so the anonymous thread can read it; the value is a column
        // position in the query below.
        final int ordenation = ordenacao;
        // Fills the winners table on a separate thread while preencherTabelaManualOrdenacao runs
        // on the caller's thread.
        t1 = new Thread() {

            @Override
            public void run() {
                try {
                    eddyModel.clearRows();
                    ht2.clear();
                    htFornecedor.clear();
                    mainTotal = 0.;
                    // Reads only quotations with vencedor 2. They are joined to item, supplier and
                    // any motivo row for that item and supplier, which supplies Fonte and
                    // VALOR_MERCADO.
                    String sql = "select I.QUANTIDADE, I.DESCRICAO, F.NOME, C.VL_UNITARIO, F.id_fornecedor, I.id_processo_item, "
                            + "I.ORDEM, jm.motivo_inabilitacao, jm.fonte, jm.valor_mercado, I.REFERENCIA, I.ID_MATERIAL "
                            + "from OBTANIX_COTACAO C\n"
                            + "inner join OBTANIX_PROCESSO_ITEM I ON\n"
                            + " I.ID_PROCESSO_ITEM = C.ID_PROCESSO_ITEM "
                            + "inner join FORNECEDOR F ON F.ID_FORNECEDOR=C.ID_FORNECEDOR and F.ID_ORGAO = c.ID_ORGAO\n"
                            + "\n"
                            + " left join obtanix_julgamento_motivo jm on jm.id_processo_item = i.id_processo_item and jm.id_fornecedor = c.id_fornecedor "
                            + "\nwhere C.ID_PROCESSO = " + processo.getId_processo()
                            + " and \n"
                            + "C.ID_MODALIDADE = " + processo.getId_modalidade()
                            + " and C.ID_ORGAO = " + quotarStr(Global.Orgao.id)
                            + " and C.ID_EXERCICIO = " + id_exercicio
                            + " and C.vencedor=2\n";
                    // Sorting by supplier name (column 3) adds item order (column 7) as a
                    // tie-break; any other choice sorts by that single column.
                    if (ordenation == 3) {
                        sql += "order by " + ordenation + ", 7";
                    } else {
                        sql += "order by " + ordenation;
                    }

                    try {

                        ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);
                        int i = 0;
                        int order_before = -1;
                        Row before_row = null;
                        while (qry2.next()) {
                            Row r = eddyModel.addRow();
                            r.setCellData(0, qry2.getString(3));
                            r.setCellData(1, qry2.getInt(7));

                            // Consecutive rows with the same ORDEM, meaning one item with several
                            // winners, are painted light gray: rows with orders 5 and 5 mark the
                            // pair, and a third 5 marks the third row too.
                            if (order_before == qry2.getInt(7)) {
                                r.setRowBackground(Color.LIGHT_GRAY);
                                before_row.setRowBackground(Color.LIGHT_GRAY);
                            }
                            order_before = qry2.getInt(7);

                            r.setCellData(2, qry2.getString(2));
                            r.setCellData(3, formatarDecimal("#,##0.0000", qry2.getDouble(4)));
                            r.setCellData(4, formatarDecimal("#,##0.0000", qry2.getDouble(1)));
                            r.setCellData(5, formatarDecimal("#,##0.00", qry2.getDouble(4) * qry2.getDouble(1)));
                            r.setCellData(6, qry2.getString(9));
                            // Valor Compatível is ticked only for S; null or any other text leaves
                            // it false.
                            r.setCellData(7, qry2.getString(10) != null ? qry2.getString(10).equals("S") : false);

                            before_row = r;
                            // Adds quantity times price for each winner row, the same value shown
                            // in Valor Total, so mainTotal equals the sum of that column.
                            mainTotal += qry2.getDouble(1) * qry2.getDouble(4);

                            if (ht2.get(qry2.getInt(6)) == null) {
                                ht2.put(i, qry2.getInt(6));
                            }
                            if (htFornecedor.get(qry2.getInt(5)) == null) {
                                htFornecedor.put(i, qry2.getInt(5));
                            }
                            eddyModel.fireTableRowsUpdated(i, i);
                            i++;
                        }
                        qry2.getStatement().close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    // Hides the progress dialog opened by preencherTabela when the fill ends, also
                    // after a database error caught above.
                    dlgProgress.setVisible(false);
                    t1.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t1.start();

        // Runs right after the thread starts, so the two tables fill at the same time.
        preencherTabelaManualOrdenacao(ordenacao);
    }

    /**
     * prepara a tabela de acordo com a ordenacao ddo usuario.
     *
     * @param orderBy
     */
    private void preencherTabelaManualOrdenacao(int orderBy) {
        // Same fill as preencherTabelaManual, but with a sort the user chooses.
        eddyModelManual.clearRows();
        chaveItem.clear();
        // Translates column positions in the winners query into positions in the manual query:
        // ORDEM is 7 there and 8 here, DESCRICAO is 2 there and 3 here. Position 3, the supplier
        // name there, is left unchanged and sorts by description here.
        if (orderBy == 7) {
            orderBy = 8;
        } else if (orderBy == 2) {
            orderBy = 3;
        }
        if (julgamento_por_item) {
            int id_fornecedor = getIdFornecedor();
            if (id_fornecedor != -1) {
                String sql = "select I.QUANTIDADE, I.ID_MATERIAL, I.DESCRICAO, C.VL_UNITARIO, I.ID_PROCESSO_ITEM, c.vencedor, c.frustado, I.ORDEM from OBTANIX_PROCESSO_ITEM I\n"
                        + "left join OBTANIX_COTACAO C on C.ID_PROCESSO = I.ID_PROCESSO and C.ID_MODALIDADE = I.ID_MODALIDADE and C.ID_ORGAO = I.ID_ORGAO and C.ID_EXERCICIO = I.ID_EXERCICIO and C.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM and C.ID_FORNECEDOR = " + id_fornecedor + "\n"
                        + "where I.ID_PROCESSO = " + this.processo.getId_processo() + " and I.ID_MODALIDADE = " + this.processo.getId_modalidade() + " and I.ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and I.ID_EXERCICIO = " + id_exercicio;
                sql += "\norder by " + orderBy;
                System.out.println(sql);
                try {
                    ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                    ht1.clear();
                    int i = 0;
                    while (rs.next()) {
                        Row r = eddyModelManual.addRow();
                        r.setCellData(0, rs.getInt(8));
                        r.setCellData(1, rs.getString(3));
                        r.setCellData(2, formatarDecimal("#,##0.0000", rs.getDouble(4)));
                        r.setCellData(3, formatarDecimal("#,##0.0000", rs.getDouble(1)));
                        r.setCellData(4, formatarDecimal("#,##0.00", rs.getDouble(1) * rs.getDouble(4)));
                        ht1.put(i++, rs.getInt(5));
                        if (rs.getInt(6) == 2) {

                            r.setCellData(5, true);

                        }
                        if (rs.getInt(7) == 2) {
                            r.setCellData(6, true);
                        }

                    }
                    rs.getStatement().close();
                    eddyModelManual.fireTableDataChanged();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
        } else {
            try {
                // The global branch ignores orderBy and reuses the cached vetor, as
                // preencherTabelaManual does.
                if (vetor.size() == 0) {

                    String sql = "select count(id_processo_item) from obtanix_processo_item where "
                            + "ID_PROCESSO=" + this.processo.getId_processo()
                            + " and ID_MODALIDADE=" + this.processo.getId_modalidade()
                            + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                            + " and ID_EXERCICIO=" + id_exercicio;

                    ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                    qry.next();
                    int itens_processo = qry.getInt(1);
                    qry.getStatement().close();

                    sql = "select count(id_processo_item), id_fornecedor from obtanix_cotacao "
                            + "where ID_PROCESSO=" + processo.getId_processo()
                            + " and ID_MODALIDADE=" + processo.getId_modalidade()
                            + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                            + " and ID_EXERCICIO=" + id_exercicio
                            + " and vl_unitario>0"
                            + " group by id_fornecedor";
                    qry = transacao.createEddyStatement().executeQuery(sql);
                    while (qry.next()) {
                        if (itens_processo == qry.getInt(1)) {
                            sql = "select vl_unitario, quantidade, frustado from obtanix_cotacao where ID_PROCESSO=" + processo.getId_processo() + " and ID_MODALIDADE=" + processo.getId_modalidade() + " and ID_ORGAO = " + quotarStr(Global.Orgao.id) + " and ID_EXERCICIO=" + id_exercicio + " and ID_FORNECEDOR=" + qry.getInt(2);
                            ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);

                            double valor = 0;
                            int frustado = 0;
                            while (qry2.next()) {
                                valor += qry2.getDouble(1) * qry2.getDouble(2);
                                frustado = qry2.getInt(3);
                            }

                            qry2.getStatement().close();
                            vetor.add(qry.getInt(2));
                            vetor.add(valor);
                            vetor.add(frustado);
                        }
                    }

                    qry.getStatement().close();
                }

                int i = 0;
                ht1.clear();
                ResultSet qry = null;
                while (i < vetor.size() - 1) {
                    qry = transacao.createEddyStatement().executeQuery("select nome, id_fornecedor from fornecedor where id_fornecedor=" + vetor.get(i));
                    qry.next();
                    Row r = eddyModelManual.addRow();
                    r.setCellData(0, qry.getString(1));
                    r.setCellData(1, vetor.get(i + 1));

                    if (qry.getInt(2) == this.id_fornecedor) {
                        r.setCellData(2, true);
                    }
                    System.out.println(vetor.get(i + 2));
                    if (vetor.get(i + 2).toString().equals("2")) {
                        r.setCellData(3, true);

                    }

                    ht1.put(i / 3, qry.getInt(2));
                    i += 3;
                }
                eddyModelManual.fireTableDataChanged();
                qry.getStatement().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * permite a possibilidade de buscar os fornecedores cadastrados.
     *
     * @param descricao
     * @param linha
     * @param coluna
     */
    private void procurarFornecedor(Object descricao, int linha, int coluna) {

        // Opens the supplier search with the typed text as the filter; whether configuration entry
        // 19 equals 1 is passed as the last argument.
        String[] fornecedor = Funcao.buscarFornecedor(getTransacao(), Global.Orgao.id, Util.extrairStr(descricao), "Busca de fornecedores", Global.configuracao[19].equals("1"));

        // A cancelled search clears columns 0 and 1 of the row; a chosen supplier writes its first
        // two returned values there.
        if (fornecedor == null) {
            eddyModel.getCellAt(linha, 0).setData(null);
            eddyModel.getCellAt(linha, 1).setData(null);

            eddyModel.fireTableRowsUpdated(linha, linha);
        } else {
            eddyModel.getCellAt(linha, 0).setData(fornecedor[0]);
            eddyModel.getCellAt(linha, 1).setData(fornecedor[1]);

            eddyModel.fireTableRowsUpdated(linha, linha);
        }
    }

    /**
     * executa uma pesquisa no banco que retorna o nome do fornecedor.
     *
     * @param id_fornecedor
     *
     * @return
     */
    private String getFornecedor(Object id_fornecedor) {
        // Returns the supplier's name for that id in the current organ, or null when there is
        // none; the setValueAt overrides use null to reject the id.
        String sql = "select NOME from FORNECEDOR where ID_FORNECEDOR = " + parseSqlStr(id_fornecedor) + " and ID_ORGAO = " + quotarStr(Global.Orgao.id);
        ResultSet rs = null;
        String saida;

        try {
            rs = transacao.createEddyStatement().executeQuery(sql);

            if (rs.next()) {
                saida = rs.getString(1);
            } else {
                saida = null;
            }

            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        return saida;
    }

    /**
     * cria o modelo de tabela e instala os seus componentes.
     *
     */
    private void iniciarTabela() {

        // determina o tipo de julgamento
        try {
            {
                System.out.println(this.processo.getId_processo());
                String sql = "select tipo_julgamento from obtanix_processo "
                        + "where  "
                        + "ID_PROCESSO = " + processo.getId_processo()
                        + " and ID_MODALIDADE = " + processo.getId_modalidade()
                        + " and ID_ORGAO = " + quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + id_exercicio;
                System.out.println(sql);
                ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                qry.next();
                // A value of 1 switches to global judging and removes tab 1, the per-item manual
                // tab; any other value removes tab 2, the global one. The indices follow the order
                // in which initComponents adds the tabs. A failed query is only printed, and
                // per-item judging stays.
                if (qry.getInt(1) == 1) {
                    julgamento_por_item = false;
                    jTabbedPane1.removeTabAt(1);
                } else {
                    jTabbedPane1.removeTabAt(2);
                }
                qry.getStatement().close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // define a tabela de itens
        this.tblItem = new JTable();

        // armazena o evento do clique do mouse
        tblItem.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                boolean atualizar = false;

                // A double click saves any pending winners edit, then starts editing the clicked
                // row when the table is navigating and no edit is open.
                if (e.getClickCount() == 2) {
                    atualizar = true;
                    if (linhaEdicao != null && linhaEdicaoAnterior != null) {
                        salvarItem();
                        eddyModel.fireTableDataChanged();
                    }
                    System.out.println(linhaEdicao);
                    if (modeloTeclas.getStatusTabela() == StatusTabela.NAVEGACAO && linhaEdicao == null) {
                        alterarItem();
                    }
                }

                if (atualizar) {
                    eddyModel.fireTableDataChanged();
                }
            }
        });

        // armazena o evento do clique do teclado
        tblItem.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                boolean atualizar = false;

                // grava a linha em edicao ao navegar ou confirmar
                if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Up, Down or Enter with a row being edited saves it, and the foreground of
                    // the previous row goes back to black.
                    if (linhaEdicao != null) {
                        // atualiza a tabela
                        atualizar = true;

                        // grava o registro 
                        salvarItem();
                        linhaEdicaoAnterior.setRowForeground(Color.BLACK);
                    }
                }

                if (atualizar) {
                    eddyModel.fireTableDataChanged();
                }
            }
        });

        // instala o modelo de tabela
        this.eddyModel = new EddyTableModel() {

            @Override
            public void setValueAt(Object object, int linha, int coluna) {
                // Column 0 values are checked against FORNECEDOR: the name goes to column 1, and
                // an unknown id is stored as null.
                if (coluna == 0) {
                    String descricao = getFornecedor(object);

                    if (descricao == null) {
                        object = null;
                    }

                    super.setValueAt(descricao, linha, 1);
                    eddyModel.fireTableCellUpdated(linha, 1);
                    super.setValueAt(object, linha, coluna);
                } else if (coluna == 1) {
                    procurarFornecedor(object, linha, coluna);
                } else {
                    super.setValueAt(object, linha, coluna);
                }
            }
        };

        tblItem.setFont(new Font("Dialog", 0, 11));
        scrlItem.setViewportView(tblItem);

        // configura o fornecedor
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Item");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        // configura a descricao
        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        this.tblItem.setModel(eddyModel);

        // configura o valor
        c = new EddyTableModel.Column();
        c.setColumn("Valor Unitário");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.DOUBLE);
        eddyModel.addColumn(c);
        this.tblItem.setModel(eddyModel);

        // configura o quantidade
        c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.DOUBLE);
        eddyModel.addColumn(c);
        this.tblItem.setModel(eddyModel);

        // configura o valor total
        c = new EddyTableModel.Column();
        c.setColumn("Valor Total");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.DOUBLE);
        eddyModel.addColumn(c);

        // configura a fonte e compatibilidade
        c = new EddyTableModel.Column();
        c.setColumn("Fonte");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        this.tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Valor Compatível");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.BOOLEAN);
        eddyModel.addColumn(c);
        this.tblItem.setModel(eddyModel);

        // ajusta o tamanho das colunas
        int[] tamanhoColunas = new int[]{150, 3, 150, 20, 20, 20, 100, 10};
        // tamanhoColunas needs one width per column; a column added without a width would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < this.tblItem.getColumnModel().getColumnCount(); i++) {
            // cria o componente para alinhamento da celula
            TableCellRenderer tableCellRenderer = new EddyTableCellRenderer();

            // define o alinhamento da coluna
            tblItem.getColumnModel().getColumn(i).setCellRenderer((tableCellRenderer));

            // ajusta o tamanho das colunas
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // Runs after the loop, so Valor Compatível gets a checkbox renderer and editor in place of
        // the EddyTableCellRenderer the loop set.
        tblItem.getColumnModel().getColumn(7).setCellRenderer(tblItem.getDefaultRenderer(Boolean.class));
        tblItem.getColumnModel().getColumn(7).setCellEditor(tblItem.getDefaultEditor(Boolean.class));

        modeloTeclas = new ModeloTeclas() {

            // Inserting and removing are disabled: both return the current status unchanged.
            public StatusTabela inserir() {
                return modeloTeclas.getStatusTabela();
            }

            @Override
            public StatusTabela salvar() {
                return salvarItem();
            }

            public StatusTabela cancelar() {
                return cancelarItem();
            }

            public StatusTabela remover() {
                return modeloTeclas.getStatusTabela();
            }

            @Override
            public StatusTabela alterar() {
                return alterarItem();
            }

            //muda o estado da tabela automaticamente
            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                // Switches the action labels only on a real status change. Editing enables Salvar
                // and Cancelar and disables the others; navigation does the reverse.
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:
                            lblInserir.setEnabled(false);
                            lblAlterar.setEnabled(false);
                            lblRemover.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);
                            break;
                        case NAVEGACAO:
                            lblInserir.setEnabled(true);
                            lblAlterar.setEnabled(true);
                            lblRemover.setEnabled(true);
                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);
                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }
            }
        };

        // aplica o modelo para teclas para a tabela
        modeloTeclas.instalar(tblItem);

        // Built last because it needs julgamento_por_item, which is set at the top of this method.
        instalarTableManual();

    }

    /**
     * instala a tabela de ajuste manual (por item ou global).
     *
     */
    private void instalarTableManual() {

        EddyTableModel.Column c;
        // instala o modelo de tabela
        this.eddyModelManual = new EddyTableModel() {

            @Override
            public void setValueAt(Object object, int linha, int coluna) {
                if (coluna == 0) {
                    String descricao = getFornecedor(object);

                    if (descricao == null) {
                        object = null;
                    }

                    super.setValueAt(descricao, linha, 1);
                    eddyModel.fireTableCellUpdated(linha, 1);
                    super.setValueAt(object, linha, coluna);
                } else if (coluna == 1) {
                    procurarFornecedor(object, linha, coluna);
                } else {
                    super.setValueAt(object, linha, coluna);
                }
            }
        };

        // Per-item layout: the proponent combo is filled here, before the columns are added, and
        // the table shows one row per item.
        if (julgamento_por_item) {
            preencherCombos();
            jTableManual.setFont(new java.awt.Font("Dialog", 0, 11));
            jScrollPane1.setViewportView(jTableManual);
            // configura o item
            c = new EddyTableModel.Column();
            c.setColumn("Item");
            c.setAlign(JLabel.LEFT);
            c.setDataType(Types.INTEGER);
            eddyModelManual.addColumn(c);

            // configura a descricao do item
            c = new EddyTableModel.Column();
            c.setColumn("Descrição");
            c.setAlign(JLabel.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModelManual.addColumn((c));

            // configura o valor
            c = new EddyTableModel.Column();
            c.setColumn("Valor Unitário");
            c.setAlign(JLabel.RIGHT);
            c.setDataType(Types.DOUBLE);
            eddyModelManual.addColumn(c);

            // configura o quantidade
            c = new EddyTableModel.Column();
            c.setColumn("Quantidade");
            c.setAlign(JLabel.RIGHT);
            c.setDataType(Types.DOUBLE);
            eddyModelManual.addColumn(c);

            // configura o valor total
            c = new EddyTableModel.Column();
            c.setColumn("Valor Total");
            c.setAlign(JLabel.RIGHT);
            c.setDataType(Types.DOUBLE);
            eddyModelManual.addColumn(c);

            // configura o vencedor
            c = new EddyTableModel.Column();
            c.setColumn("Vencedor");
            c.setAlign(SwingConstants.CENTER);
            c.setDataType(Types.BOOLEAN);
            eddyModelManual.addColumn(c);

            c = new EddyTableModel.Column();
            c.setColumn("Frustrado");
            c.setAlign(SwingConstants.CENTER);
            c.setDataType(Types.BOOLEAN);
            eddyModelManual.addColumn(c);

            this.jTableManual.setModel(eddyModelManual);

            // ajusta o tamanho das colunas
            int[] tamanhoColunas1 = new int[]{3, 80, 8, 8, 8, 5, 5};
            for (int i = 0; i < this.jTableManual.getColumnModel().getColumnCount(); i++) {

                // cria o componente para alinhamento da celula
                if (i == 5 || i == 6) {
                } else {
                    // Columns 5 and 6 skip EddyTableCellRenderer because they get checkbox
                    // renderers below.
                    TableCellRenderer tableCellRenderer = new EddyTableCellRenderer();
                    // define o alinhamento da coluna
                    jTableManual.getColumnModel().getColumn(i).setCellRenderer((tableCellRenderer));
                }

                // ajusta o tamanho das colunas
                jTableManual.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas1[i]);
            }

            jTableManual.getColumnModel().getColumn(5).setCellRenderer(jTableManual.getDefaultRenderer(Boolean.class));
            jTableManual.getColumnModel().getColumn(5).setCellEditor(jTableManual.getDefaultEditor(Boolean.class));

            jTableManual.getColumnModel().getColumn(6).setCellRenderer(jTableManual.getDefaultRenderer(Boolean.class));
            jTableManual.getColumnModel().getColumn(6).setCellEditor(jTableManual.getDefaultEditor(Boolean.class));

            // Same behaviour as modeloTeclas, installed on the per-item manual table.
            this.modeloTeclasManual = new ModeloTeclas() {

                public StatusTabela inserir() {
                    return modeloTeclasManual.getStatusTabela();
                }

                @Override
                public StatusTabela salvar() {
                    return salvarItem();
                }

                public StatusTabela cancelar() {
                    return cancelarItem();
                }

                public StatusTabela remover() {
                    return modeloTeclasManual.getStatusTabela();
                }

                @Override
                public StatusTabela alterar() {
                    return alterarItem();
                }

                //muda o estado da tabela automaticamente
                @Override
                public void setStatusTabela(StatusTabela statusTabela) {
                    if (statusTabela != getStatusTabela()) {
                        switch (statusTabela) {
                            case INSERCAO:
                            case ALTERACAO:
                                lblInserir.setEnabled(false);
                                lblAlterar.setEnabled(false);
                                lblRemover.setEnabled(false);
                                lblCancelar.setEnabled(true);
                                lblSalvar.setEnabled(true);
                                break;
                            case NAVEGACAO:
                                lblInserir.setEnabled(true);
                                lblAlterar.setEnabled(true);
                                lblRemover.setEnabled(true);
                                lblCancelar.setEnabled(false);
                                lblSalvar.setEnabled(false);
                                break;
                        }
                        super.setStatusTabela(statusTabela);
                    }
                }

            };

            // aplica o modelo para teclas para a tabela
            this.modeloTeclasManual.instalar(jTableManual);
        } else {
            // Global layout: one row for each qualifying supplier, with its total, Vencedor and
            // Frustrado.
            jTableManualGlobal.setFont(new java.awt.Font("Dialog", 0, 11));
            jScrollPane2.setViewportView(jTableManualGlobal);

            c = new EddyTableModel.Column();
            c.setColumn("Fornecedor");
            c.setAlign(JLabel.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModelManual.addColumn(c);

            c = new EddyTableModel.Column();
            c.setColumn("Valor Total");
            c.setAlign(JLabel.LEFT);
            c.setDataType(Types.DOUBLE);
            eddyModelManual.addColumn(c);

            // configura o vencedor
            c = new EddyTableModel.Column();
            c.setColumn("Vencedor");
            c.setAlign(SwingConstants.CENTER);
            c.setDataType(Types.BOOLEAN);
            eddyModelManual.addColumn(c);

            c = new EddyTableModel.Column();
            c.setColumn("Frustrado");
            c.setAlign(SwingConstants.CENTER);
            c.setDataType(Types.BOOLEAN);
            eddyModelManual.addColumn(c);
            this.jTableManualGlobal.setModel(eddyModelManual);

            // ajusta o tamanho das colunas
            int[] tamanhoColunas1 = new int[]{100, 60, 20, 20};
            // Four widths for the four columns, since the loop indexes tamanhoColunas1 by column.
            for (int i = 0; i < this.jTableManualGlobal.getColumnModel().getColumnCount(); i++) {

                // cria o componente para alinhamento da celula
                if (i == 2 || i == 3) {
                } else {
                    TableCellRenderer tableCellRenderer = new EddyTableCellRenderer();
                    // define o alinhamento da coluna
                    jTableManualGlobal.getColumnModel().getColumn(i).setCellRenderer((tableCellRenderer));
                }

                // ajusta o tamanho das colunas
                jTableManualGlobal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas1[i]);
            }
            // Vencedor and Frustrado become checkboxes, matching the columns salvarItem reads in
            // global mode.
            jTableManualGlobal.getColumnModel().getColumn(2).setCellRenderer(jTableManualGlobal.getDefaultRenderer(Boolean.class));
            jTableManualGlobal.getColumnModel().getColumn(2).setCellEditor(jTableManualGlobal.getDefaultEditor(Boolean.class));
            jTableManualGlobal.getColumnModel().getColumn(3).setCellRenderer(jTableManualGlobal.getDefaultRenderer(Boolean.class));
            jTableManualGlobal.getColumnModel().getColumn(3).setCellEditor(jTableManualGlobal.getDefaultEditor(Boolean.class));

            // The same key model again, installed on the global table.
            this.modeloTeclasManual = new ModeloTeclas() {

                public StatusTabela inserir() {
                    return modeloTeclasManual.getStatusTabela();
                }

                @Override
                public StatusTabela salvar() {
                    return salvarItem();
                }

                public StatusTabela cancelar() {
                    return cancelarItem();
                }

                public StatusTabela remover() {
                    return modeloTeclasManual.getStatusTabela();
                }

                @Override
                public StatusTabela alterar() {
                    return alterarItem();
                }

                //muda o estado da tabela automaticamente
                @Override
                public void setStatusTabela(StatusTabela statusTabela) {
                    if (statusTabela != getStatusTabela()) {
                        switch (statusTabela) {
                            case INSERCAO:
                            case ALTERACAO:
                                lblInserir.setEnabled(false);
                                lblAlterar.setEnabled(false);
                                lblRemover.setEnabled(false);
                                lblCancelar.setEnabled(true);
                                lblSalvar.setEnabled(true);
                                break;
                            case NAVEGACAO:
                                lblInserir.setEnabled(true);
                                lblAlterar.setEnabled(true);
                                lblRemover.setEnabled(true);
                                lblCancelar.setEnabled(false);
                                lblSalvar.setEnabled(false);
                                break;
                        }
                        super.setStatusTabela(statusTabela);
                    }
                }
            };

            // aplica o modelo para teclas para a tabela
            this.modeloTeclasManual.instalar(jTableManualGlobal);
        }

    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * limpa o atributos para configurar o novo registro.
     *
     */
    private void novoRegistro() {

        // finaliza a edição do ultimo item na tabela
        try {
            // getCellEditor() is null when no cell is open, so that exception is ignored;
            // otherwise the pending value is committed before the fields are cleared.
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {

        }

        // limpa os dados da tela
        Util.limparCampos(pnlCentro);

        // habilita a pesquisa do processo
        lblBuscarProcesso.setEnabled(true);

        // reinicia o processo
        this.processo = null;

        // exibe a tela de pesquisa
        this.buscarProcesso();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
//<editor-fold defaultstate="collapsed" desc="Generated Code">
private void initComponents() {

    pnlCentro = new JPanel();
    jLabel3 = new JLabel();
    txtCodigo = new JTextField();
    jTabbedPane1 = new JTabbedPane();
    scrlItem = new JScrollPane();
    scrlItem1 = new JScrollPane();
    jPanel1 = new JPanel();
    jScrollPane1 = new JScrollPane();
    jTableManual = new JTable();
    jPanel3 = new JPanel();
    cmbProponente = new JComboBox<>();
    jLabel1 = new JLabel();
    jScrollPane2 = new JScrollPane();
    jTableManualGlobal = new JTable();
    txtObjeto = new JTextField();
    jLabel4 = new JLabel();
    txtModalidade = new JTextField();
    lblBuscarProcesso = new EddyLinkLabel();
    lblInserir = new EddyLinkLabel();
    lblAlterar = new EddyLinkLabel();
    lblSalvar = new EddyLinkLabel();
    lblCancelar = new EddyLinkLabel();
    lblRemover = new EddyLinkLabel();
    lblOrdenarItem = new EddyLinkLabel();
    lblOrdenarFornecedor = new EddyLinkLabel();
    lblOrdenarDescricao = new EddyLinkLabel();
    jLabel5 = new JLabel();
    lblAlteraValores1 = new EddyLinkLabel();
    pnlTopo = new JPanel();
    jLabel8 = new JLabel();
    jSeparator6 = new JSeparator();
    pnlBaixo = new JPanel();
    jSeparator5 = new JSeparator();
    btnSalvarFechar = new JButton();
    btnCancelar = new JButton();
    btnSalvarNovo = new JButton();

    // Focus on the form is passed to txtCodigo.
    addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent evt) {
            formFocusGained(evt);
        }
    });
    setLayout(new BorderLayout());

    pnlCentro.setBackground(new Color(255, 255, 255));
    pnlCentro.setFont(new Font("Bitstream Vera Sans", 0, 11));

    jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel3.setText("Nº. Processo:");

    txtCodigo.setEditable(false);
    txtCodigo.setFont(new Font("Bitstream Vera Sans", 0, 12));
    txtCodigo.setName("");
    txtCodigo.setPreferredSize(new Dimension(128, 21));

    scrlItem.setBackground(new Color(250, 250, 250));
    // Showing the Vencedores tab saves any pending edit and refills both tables.
    scrlItem.addComponentListener(new ComponentAdapter() {
        public void componentShown(ComponentEvent evt) {
            scrlItemComponentShown(evt);
        }
    });
    // Tabs are added in the order Vencedores (0), per-item Ajuste Manual (1) and global Ajuste
    // Manual (2); iniciarTabela removes 1 or 2 by these indices.
    jTabbedPane1.addTab("Vencedores", scrlItem);

    scrlItem1.setBackground(new Color(250, 250, 250));

    // Placeholder model; instalarTableManual replaces it with eddyModelManual in per-item judging.
    jTableManual.setModel(new DefaultTableModel(
        new Object [][] {
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String [] {
            "Título 1", "Título 2", "Título 3", "Título 4"
        }
    ));
    jScrollPane1.setViewportView(jTableManual);

    cmbProponente.setBackground(new Color(250, 250, 255));
    cmbProponente.setFont(new Font("Bitstream Vera Sans", 1, 11));
    cmbProponente.setForeground(new Color(0, 0, 102));
    // Changing the proponent refills the per-item manual table once inicializado is true.
    cmbProponente.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            cmbProponenteActionPerformed(evt);
        }
    });

    jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel1.setText("Proponente:");

    GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
        jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
        .add(jPanel3Layout.createSequentialGroup()
            .add(10, 10, 10)
            .add(jLabel1)
            .add(6, 6, 6)
            .add(cmbProponente, GroupLayout.PREFERRED_SIZE, 512, GroupLayout.PREFERRED_SIZE)
            .add(163, 163, 163))
    );
    jPanel3Layout.setVerticalGroup(
        jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
        .add(jPanel3Layout.createSequentialGroup()
            .add(10, 10, 10)
            .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(cmbProponente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .add(jLabel1))
            .addContainerGap())
    );

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
        .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1214, 32767)
    );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
        .add(jPanel1Layout.createSequentialGroup()
            .add(jPanel3, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 232, 32767))
    );

    scrlItem1.setViewportView(jPanel1);

    jTabbedPane1.addTab("Ajuste Manual", scrlItem1);

    // Showing the global tab rebuilds its table from vetor.
    jScrollPane2.addComponentListener(new ComponentAdapter() {
        public void componentShown(ComponentEvent evt) {
            jScrollPane2ComponentShown(evt);
        }
    });

    jTableManualGlobal.setModel(new DefaultTableModel(
        new Object [][] {
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String [] {
            "Título 1", "Título 2", "Título 3", "Título 4"
        }
    ));
    jScrollPane2.setViewportView(jTableManualGlobal);

    jTabbedPane1.addTab("Ajuste Manual", jScrollPane2);

    txtObjeto.setEditable(false);
    txtObjeto.setFont(new Font("Bitstream Vera Sans", 0, 12));
    txtObjeto.setName("");
    txtObjeto.setPreferredSize(new Dimension(128, 21));

    jLabel4.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel4.setText("Modalidade:");

    txtModalidade.setEditable(false);
    txtModalidade.setFont(new Font("Bitstream Vera Sans", 0, 12));
    txtModalidade.setName("");
    txtModalidade.setPreferredSize(new Dimension(128, 21));

    // Icons load from the classpath. A missing resource makes getResource return null, and
    // ImageIcon then throws a NullPointerException while the form is being built.
    lblBuscarProcesso.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png")));
    lblBuscarProcesso.setText("Buscar processo");
    lblBuscarProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblBuscarProcesso.setOpaque(false);
    lblBuscarProcesso.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblBuscarProcessoMouseClicked(evt);
        }
    });

    lblInserir.setBackground(new Color(255, 255, 255));
    lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png")));
    lblInserir.setText("Inserir");
    lblInserir.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblInserir.setName("");
    lblInserir.setOpaque(false);
    lblInserir.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblInserirMouseClicked(evt);
        }
    });

    lblAlterar.setBackground(new Color(255, 255, 255));
    lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png")));
    lblAlterar.setText("Alterar");
    lblAlterar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblAlterar.setName("");
    lblAlterar.setOpaque(false);
    lblAlterar.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblAlterarMouseClicked(evt);
        }
    });

    lblSalvar.setBackground(new Color(255, 255, 255));
    lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png")));
    lblSalvar.setText("Salvar");
    lblSalvar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblSalvar.setName("");
    lblSalvar.setOpaque(false);
    lblSalvar.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblSalvarMouseClicked(evt);
        }
    });

    lblCancelar.setBackground(new Color(255, 255, 255));
    lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png")));
    lblCancelar.setText("Cancelar");
    lblCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblCancelar.setName("");
    lblCancelar.setOpaque(false);
    lblCancelar.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblCancelarMouseClicked(evt);
        }
    });

    lblRemover.setBackground(new Color(255, 255, 255));
    lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png")));
    lblRemover.setText("Remover");
    lblRemover.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblRemover.setName("");
    lblRemover.setOpaque(false);
    lblRemover.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblRemoverMouseClicked(evt);
        }
    });

    lblOrdenarItem.setIcon(new ImageIcon(getClass().getResource("/img/ordenar.gif")));
    lblOrdenarItem.setText("Item");
    lblOrdenarItem.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblOrdenarItem.setOpaque(false);
    lblOrdenarItem.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblOrdenarItemMouseClicked(evt);
        }
    });

    lblOrdenarFornecedor.setIcon(new ImageIcon(getClass().getResource("/img/ordenar.gif")));
    lblOrdenarFornecedor.setText("Fornecedor");
    lblOrdenarFornecedor.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblOrdenarFornecedor.setOpaque(false);
    lblOrdenarFornecedor.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblOrdenarFornecedorMouseClicked(evt);
        }
    });

    lblOrdenarDescricao.setIcon(new ImageIcon(getClass().getResource("/img/ordenar.gif")));
    lblOrdenarDescricao.setText("Descrição");
    lblOrdenarDescricao.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblOrdenarDescricao.setOpaque(false);
    lblOrdenarDescricao.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblOrdenarDescricaoMouseClicked(evt);
        }
    });

    jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel5.setText("Ordenar por:");

    lblAlteraValores1.setBackground(new Color(255, 255, 255));
    lblAlteraValores1.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png")));
    lblAlteraValores1.setText("Alterar fonte e valor compativel");
    lblAlteraValores1.setFont(new Font("Bitstream Vera Sans", 0, 11));
    lblAlteraValores1.setName("");
    lblAlteraValores1.setOpaque(false);
    lblAlteraValores1.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            lblAlteraValores1MouseClicked(evt);
        }
    });

    // The central panel stacks the process fields, the tabs and a single row of action and sort
    // labels; the tabs take the free height.
    GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
    pnlCentro.setLayout(pnlCentroLayout);
    pnlCentroLayout.setHorizontalGroup(
        pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
        .add(pnlCentroLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jTabbedPane1, GroupLayout.DEFAULT_SIZE, 1237, 32767)
                .add(GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                    .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jLabel3)
                        .add(jLabel4))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCentroLayout.createSequentialGroup()
                            .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtObjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))
                        .add(txtModalidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))
                .add(pnlCentroLayout.createSequentialGroup()
                    .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jLabel5)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblOrdenarItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblOrdenarDescricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblOrdenarFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblAlteraValores1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(0, 0, 32767)))
            .addContainerGap())
    );
    pnlCentroLayout.setVerticalGroup(
        pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
        .add(pnlCentroLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel3)
                .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel4)
                .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 211, 32767)
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblAlterar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblOrdenarItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel5)
                .add(lblOrdenarDescricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblOrdenarFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblAlteraValores1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
    );

    add(pnlCentro, BorderLayout.CENTER);

    pnlTopo.setBackground(new Color(255, 255, 255));
    pnlTopo.setPreferredSize(new Dimension(100, 23));

    jLabel8.setFont(new Font("Bitstream Vera Sans", 1, 11));
    jLabel8.setText("Julgamento");

    jSeparator6.setBackground(new Color(238, 238, 238));
    jSeparator6.setForeground(new Color(0, 102, 0));

    GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
    pnlTopo.setLayout(pnlTopoLayout);
    pnlTopoLayout.setHorizontalGroup(
        pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
        .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 1261, 32767)
        .add(pnlTopoLayout.createSequentialGroup()
            .add(jLabel8)
            .addContainerGap())
    );
    pnlTopoLayout.setVerticalGroup(
        pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
        .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
            .add(jLabel8)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, 32767)
            .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );

    add(pnlTopo, BorderLayout.NORTH);

    pnlBaixo.setBackground(new Color(255, 255, 255));

    jSeparator5.setBackground(new Color(238, 238, 238));
    jSeparator5.setForeground(new Color(0, 102, 0));
    jSeparator5.setFont(new Font("Bitstream Vera Sans", 0, 11));

    btnSalvarFechar.setBackground(new Color(204, 204, 204));
    btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    // Keyboard mnemonics: F for Salvar & Fechar, C for Cancelar, O for Salvar & Novo.
    btnSalvarFechar.setMnemonic('F');
    btnSalvarFechar.setText("Salvar & Fechar");
    btnSalvarFechar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            btnSalvarFecharActionPerformed(evt);
        }
    });

    btnCancelar.setBackground(new Color(204, 204, 204));
    btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    btnCancelar.setMnemonic('C');
    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            btnCancelarActionPerformed(evt);
        }
    });

    btnSalvarNovo.setBackground(new Color(204, 204, 204));
    btnSalvarNovo.setFont(new Font("Bitstream Vera Sans", 0, 11));
    btnSalvarNovo.setMnemonic('O');
    btnSalvarNovo.setText("Salvar & Novo");
    btnSalvarNovo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            btnSalvarNovoActionPerformed(evt);
        }
    });

    GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
    pnlBaixo.setLayout(pnlBaixoLayout);
    pnlBaixoLayout.setHorizontalGroup(
        pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
        .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 1261, 32767)
        .add(pnlBaixoLayout.createSequentialGroup()
            .addContainerGap()
            .add(btnSalvarNovo)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(btnSalvarFechar)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(900, 32767))
    );
    pnlBaixoLayout.setVerticalGroup(
        pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
        .add(pnlBaixoLayout.createSequentialGroup()
            .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(btnSalvarFechar)
                .add(btnCancelar)
                .add(btnSalvarNovo))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
    );

    add(pnlBaixo, BorderLayout.SOUTH);
}// </editor-fold>

/**
 * 3 is the position of F.NOME in the winners query.
 */
private void lblOrdenarFornecedorMouseClicked(MouseEvent evt) {
    preencherItens(3);
}

/**
 * 7 is the position of I.ORDEM in the winners query; the per-item manual query maps it to 8.
 */
private void lblOrdenarItemMouseClicked(MouseEvent evt) {
    preencherItens(7);
}

/**
 * When the global manual tab is shown, it is rebuilt with preencherTabelaManual.
 */
private void jScrollPane2ComponentShown(ComponentEvent evt) {
    preencherTabelaManual();

}

/**
 * An enabled lblSalvar means an edit is open. It is saved through modeloTeclasManual.invocarSalvar
 * before preencherTabela clears the rows.
 */
private void scrlItemComponentShown(ComponentEvent evt) {
    if (lblSalvar.isEnabled()) {
        modeloTeclasManual.invocarSalvar();
    }
    preencherTabela();
}

/**
 * atualiza a tabela manual ao trocar o proponente.
 *
 * @param evt
 */
private void cmbProponenteActionPerformed(ActionEvent evt) {
    if (inicializado) {
        preencherTabelaManual();
    }
}

/**
 * All action labels go through modeloTeclasManual. Its overrides branch on telaItem, so they also
 * act on an edit open in the winners table.
 */
private void lblRemoverMouseClicked(MouseEvent evt) {
    modeloTeclasManual.invocarRemover();
}

private void lblCancelarMouseClicked(MouseEvent evt) {
    modeloTeclasManual.invocarCancelar();
}

private void lblSalvarMouseClicked(MouseEvent evt) {

    modeloTeclasManual.invocarSalvar();
}

private void lblAlterarMouseClicked(MouseEvent evt) {
    modeloTeclasManual.invocarAlterar();
}

private void lblInserirMouseClicked(MouseEvent evt) {
    modeloTeclasManual.invocarInserir();
}

private void formFocusGained(FocusEvent evt) {
    txtCodigo.requestFocus();
}

/**
 * Salva e o registro e mantem no mesmo formulario para um novo cadastro.
 *
 * @param evt
 */
private void btnSalvarNovoActionPerformed(ActionEvent evt) {
    // Saves, then starts a new judging on the same form.
    salvarRegistro(true);
}

/**
 * cancela o registro.
 *
 * @param evt
 */
private void btnCancelarActionPerformed(ActionEvent evt) {
    cancelar();
}

/**
 * salva o registro e fecha o cadastro.
 *
 * @param evt
 */
private void btnSalvarFecharActionPerformed(ActionEvent evt) {
    // Saves, then closes the form.
    salvarRegistro(false);
}

/**
 * 2 is the position of I.DESCRICAO in the winners query; the per-item manual query maps it to 3.
 */
private void lblOrdenarDescricaoMouseClicked(MouseEvent evt) {
    preencherItens(2);
}

/**
 * Abre o a opção para escolher o tipo da fonte.
 *
 * @param evt
 */
private void lblAlteraValores1MouseClicked(MouseEvent evt) {
    // Warns when the winners table is empty. Otherwise it opens the modal dialog and, when the
    // user confirms, applies the chosen Fonte and Valor Compatível to every row.
    if (eddyModel.isEmpty()) {
        mensagemAlerta("Lista Vazia!");
    } else {
        DlgFonteVlCompativel dlgFonte = new DlgFonteVlCompativel(null);
        dlgFonte.setModal(true);
        dlgFonte.setVisible(true);
        if (dlgFonte.isAtualizar()) {
            atualizarLista(dlgFonte.getFonte(), dlgFonte.isVl_compativel());
            mensagemInformacao("Lista(s) Atualizada(s)!");
        }

    }
}

/**
 * Abre a tela de busca de processos.
 *
 * @param evt
 */
private void lblBuscarProcessoMouseClicked(MouseEvent evt) {
    buscarProcesso();
}

// Variables declaration - do not modify
private JButton btnCancelar;
private JButton btnSalvarFechar;
private JButton btnSalvarNovo;
/**
 * Holds Valor items whose value is the supplier id as an Integer.
 */
private JComboBox cmbProponente;
private JLabel jLabel1;
private JLabel jLabel3;
private JLabel jLabel4;
private JLabel jLabel5;
private JLabel jLabel8;
private JPanel jPanel1;
private JPanel jPanel3;
private JScrollPane jScrollPane1;
private JScrollPane jScrollPane2;
private JSeparator jSeparator5;
private JSeparator jSeparator6;
private JTabbedPane jTabbedPane1;
/**
 * Per-item and global manual tables; only the one whose tab remains after iniciarTabela gets a
 * model and key handling.
 */
private JTable jTableManual;
private JTable jTableManualGlobal;
/**
 * lblAlterar, lblCancelar, lblInserir, lblRemover and lblSalvar are switched by setStatusTabela in
 * the key models, while lblAlteraValores1 stays enabled.
 */
public EddyLinkLabel lblAlteraValores1;
public EddyLinkLabel lblAlterar;
private EddyLinkLabel lblBuscarProcesso;
public EddyLinkLabel lblCancelar;
public EddyLinkLabel lblInserir;
private EddyLinkLabel lblOrdenarDescricao;
private EddyLinkLabel lblOrdenarFornecedor;
private EddyLinkLabel lblOrdenarItem;
public EddyLinkLabel lblRemover;
public EddyLinkLabel lblSalvar;
private JPanel pnlBaixo;
private JPanel pnlCentro;
private JPanel pnlTopo;
private JScrollPane scrlItem;
private JScrollPane scrlItem1;
private JTextField txtCodigo;
private JTextField txtModalidade;
private JTextField txtObjeto;
// End of variables declaration
}
