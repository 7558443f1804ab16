/*
 * Swing screen for entering unit price estimates for the items of a procurement process. Prices
 * are kept per item and per numbered round in OBTANIX_ESTIMATIVA, and their total is written back
 * to obtanix_processo as vl_estimado. A process is picked in DlgBuscaProcesso or rebuilt from a
 * primary key, which fills the round combo box; each change of round reloads the item grid, whose
 * rows line up by index with chaveItem. Row edits run through ModeloTeclas, and
 * refreshEstimatedValue adjusts the running total held in estimated_value and price_item without
 * querying again. All reads and writes share the getTransacao() transaction, which salvarRegistro
 * commits and cancelar rolls back.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;
import eddydata.sql.Valor;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * ModeloCadastro supplies getTransacao() and the key handling set up in iniciarCadastro. acesso is
 * also kept in a field, because the estimate writes call executarUpdate on it directly.
 */
public class EstimativaCad extends ModeloCadastro {

    private Hashtable<String, Integer> current_itens = new Hashtable<String, Integer>();

    /**
     * The order matters. initComponents creates the widgets, and iniciarTabela needs scrlItem from
     * it. iniciarCadastro may then open the search dialog or load a process, and both fill the
     * combo box and grid built by the first two steps. valorChavePrimaria is null for a new
     * estimate; otherwise index 0 is the process id, already quoted, and index 1 the modality.
     */
    public EstimativaCad(Acesso acesso, String[] valorChavePrimaria) {
        super(acesso);
        this.acesso = acesso;
        initComponents();
        iniciarTabela();
        iniciarCadastro(valorChavePrimaria);
    }
    /**
     * Optional listener that fechar runs after the base class has closed the screen. When it is
     * null, nobody is notified.
     */
    private Callback callback;
    private Acesso acesso;
    /**
     * Process being estimated, or null until one is chosen. Its id is held as a quoted SQL
     * literal, so every query appends getId_processo() as is, while id_modalidade goes in as a
     * bare number. Every method that builds SQL from it expects it to be set.
     */
    private DlgBuscaProcesso.Processo processo;
    /**
     * Per ID_PROCESSO_ITEM running data for the total. Index 0 is the quantity times the sum of
     * the item's counted unit prices over all rounds, and index 1 is how many prices were counted.
     * Index 0 divided by index 1 is the item's share of estimated_value. Items without a counted
     * price have no entry.
     */
    private Hashtable<Integer, Double[]> price_item = new Hashtable<Integer, Double[]>();

    /**
     * Opens the process search dialog, set by two flags to show processes not yet estimated and
     * not to list items. The callback does the work. A null choice leaves the screen unchanged.
     * Otherwise the process is stored, its id is quoted once so later SQL can embed it,
     * exibirProcesso loads the header and rounds, and focus moves to the grid.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(getTransacao(), new DlgBuscaProcesso.Callback() {
            @Override
            public void acao(DlgBuscaProcesso.Processo processo) {
                if (processo != null) {
                    EstimativaCad.this.processo = processo;
                    processo.setId_processo(Util.quotarStr(processo.getId_processo()));
                    exibirProcesso(processo);
                    tblItem.requestFocus();
                }
            }
        });
        dlg.setExibirProcessosComItens(false);
        dlg.setJustNonEstimatedProcesses(true);
        dlg.setVisible(true);
    }

    /**
     * Refills the round combo box with each distinct ID_ESTIMATIVA that holds a price for any item
     * of the current process. Each entry is labelled with its number followed by 'ª rodada'; for
     * example, stored rounds 1 and 2 give '1ª rodada' and '2ª rodada'. A process with no prices
     * yet gets a single round 1, so the list always has an entry and getIdEstimativa has a round
     * to return.
     */
    private void preencherEstimativas() {

        // Clearing a non-empty list drops the selection, which fires txtEstimativaActionPerformed
        // and empties the grid through the -1 round. Adding the first round afterwards selects it
        // and reloads the grid for that round.
        txtEstimativa.removeAllItems();


        // The subquery limits the item ids to this process, modality, Global.Orgao and
        // Global.exercicio, so only rounds of this process's items are listed, in ascending order.
        String sql = "select DISTINCT(LE.ID_ESTIMATIVA) FROM OBTANIX_ESTIMATIVA LE "
                + " WHERE ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO = "
                + processo.getId_processo() + " and ID_MODALIDADE = " + processo.getId_modalidade() + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio + ")\n"
                + "order by 1";
        try {
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                Valor v = new Valor();
                // The same column gives both the label number and the value that getIdEstimativa
                // later casts back to Integer.
                v.setAlias(rs.getInt(1) + "ª rodada");
                v.setValor(rs.getInt(1));
                txtEstimativa.addItem(v);
            }
            if (txtEstimativa.getItemCount() == 0) {
                Valor v = new Valor();
                v.setAlias("1ª rodada");
                v.setValor(1);
                txtEstimativa.addItem(v);
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            // SQL failures are rethrown unchecked, so they propagate to the caller instead of
            // being printed.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Appends a round numbered one past the current entry count and selects it. The selection
     * fires txtEstimativaActionPerformed, which reloads the grid for that round, and items with no
     * saved price for it show zero. For example, with two rounds listed the new entry is 3,
     * labelled '3ª rodada'. Nothing is written to the database until a price is saved.
     */
    public void inserirRodadas() {
        Valor v = new Valor();
        v.setValor(txtEstimativa.getItemCount() + 1);
        v.setAlias(v.getValor() + "ª rodada");
        txtEstimativa.addItem(v);
        txtEstimativa.setSelectedIndex(txtEstimativa.getItemCount() - 1);
    }

    /**
     * Imports supplier quotes as round prices. It takes an ID_RCMS linked to the grid's items and
     * lists the suppliers of that RCMS. The n-th supplier's prices are written into round n, and
     * rounds are added to the combo box as needed. Afterwards the grid is reloaded and the total
     * is recomputed from the database, because these writes bypass refreshEstimatedValue. Nothing
     * is committed here.
     */
    public void inserirCotacoes() {
        // chaveItem.toString() gives text such as '[12, 15]', and removing the brackets leaves
        // '12, 15' for the IN list.
        String itens_processo = chaveItem.toString().replace("[", "").replace("]", "");
        String sql = "SELECT R.ID_RCMS \n"
                + "FROM OBTANIX_MEMORIAL_RCMS R \n"
                + "WHERE R.ID_PROCESSO_ITEM IN (" + itens_processo + ")";
        try {
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            // Only the first returned row is used, so when the items link to several RCMS, the
            // quotes come from whichever one the database returns first.
            if (rs.next()) {
                sql = "SELECT F.ID_FORNECEDOR FROM RCMS_FORNECEDOR F \n"
                        + "WHERE F.ID_RCMS = " + rs.getInt(1) + "\n"
                        + "AND F.ID_EXERCICIO = " + Global.exercicio + "\n"
                        + "AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                ResultSet rs1 = getTransacao().createEddyStatement().executeQuery(sql);
                try {
                    // The round counter starts at 1 and goes up once per supplier, in the order
                    // the supplier query returns them.
                    int id_estimativa = 1;
                    while (rs1.next()) {
                        // Supplier n writes round n. A round the combo box does not hold yet is
                        // appended through inserirRodadas, which also selects that round and
                        // reloads the table.
                        if (id_estimativa > txtEstimativa.getItemCount()) {
                            inserirRodadas();
                        }
                        // Prices of one supplier, sorted by ID_REGRCMS. They are matched to items
                        // by position: the i-th row here is written for chaveItem.get(i). The
                        // supplier's item order must therefore follow the grid's row order.
                        sql = "SELECT F.VALOR, I.QUANTIDADE, I.DESCRICAO FROM RCMS_FORNECE_ITEM F\n"
                                + "INNER JOIN RCMS_ITEM I ON I.ID_REGRCMS = F.ID_REGRCMS \n"
                                + "WHERE F.ID_FORNECEDOR = " + rs1.getInt(1) + "\n"
                                + "AND F.ID_RCMS = " + rs.getInt(1) + "\n"
                                + "AND F.ID_EXERCICIO = " + Global.exercicio + "\n"
                                + "AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "ORDER BY I.ID_REGRCMS ";
                        ResultSet rs2 = getTransacao().createEddyStatement().executeQuery(sql);
                        try {
                            int i = 0;
                            while (rs2.next()) {
                                // A count for each (item, round) pair decides between insert and
                                // update, as in salvarItem. Importing twice therefore overwrites
                                // the prices instead of duplicating rows.
                                sql = "select count(*) from OBTANIX_ESTIMATIVA where ID_PROCESSO_ITEM = " + chaveItem.get(i) + " and ID_ESTIMATIVA = " + id_estimativa;
                                ResultSet rs3 = getTransacao().createEddyStatement().executeQuery(sql);
                                rs3.next();
                                boolean inserir = rs3.getInt(1) == 0;
                                rs3.getStatement().close();
                                // VALOR is divided by the item quantity to give a unit price. For
                                // example, VALOR 50 and QUANTIDADE 10 give 5.0.
                                double vl_unitario = rs2.getDouble(1) / rs2.getDouble(2);
                                if (inserir) {
                                    sql = "insert into OBTANIX_ESTIMATIVA (ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO) VALUES ("
                                            + chaveItem.get(i) + ", " + id_estimativa + ", " + vl_unitario + ")";

                                } else {
                                    sql = "update OBTANIX_ESTIMATIVA set  PRECO_UNITARIO = " + vl_unitario
                                            + " where ID_PROCESSO_ITEM = " + chaveItem.get(i) + " and ID_ESTIMATIVA = " + id_estimativa;
                                }
                                // The write goes through acesso inside the screen's transaction,
                                // and its affected-row count is not read.
                                acesso.executarUpdate(getTransacao(), sql);
                                i++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        id_estimativa++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // preencherTabela(0) reloads the grid in original order and rebuilds chaveItem.
                // preencherValorEstimado then sets estimated_value and the price_item entries
                // again from the prices just written.
                preencherTabela(0);
                preencherValorEstimado();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the number, the object and the 'modality id - name' text of the process into the
     * read-only header fields. The search link is disabled only when the process row is found. The
     * rounds are reloaded either way, and that in turn reloads the grid.
     */
    private void exibirProcesso(DlgBuscaProcesso.Processo processo) {
        String sql = "select P.PROCESSO, P.OBJETO, P.ID_MODALIDADE || ' - ' || M.NOME from OBTANIX_PROCESSO P\n"
                + "inner join OBTANIX_MODALIDADE M on M.ID_MODALIDADE = P.ID_MODALIDADE\n"
                + "where P.ID_PROCESSO = " + processo.getId_processo() + " and P.ID_MODALIDADE = " + processo.getId_modalidade();
        try {
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                txtCodigo.setText(rs.getString(1));
                txtObjeto.setText(rs.getString(2));
                txtModalidade.setText(rs.getString(3));
                lblBuscarProcesso.setEnabled(false);
            }
            rs.getStatement().close();

            preencherEstimativas();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Binds the base class to obtanix_processo with a four-part key: process, modality, exercise
     * and organ, in that order. The key array is later read back by position, which is why index 0
     * is taken as the process and index 1 as the modality.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {

        super.setTabela("obtanix_processo");
        super.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);

        super.setValor(valorChavePrimaria);


        // pnlCentro is handed to the base class. novoRegistro later clears the fields of this same
        // panel.
        super.addContainer(pnlCentro);

        // With no key, the process is chosen in the search dialog. With a key, the process is
        // rebuilt from the key, which arrives already quoted the way buscarProcesso quotes it.
        if (valorChavePrimaria == null) {
            // This path never calls preencherValorEstimado, so the total starts at zero with
            // price_item empty. Each saved edit then builds it up through refreshEstimatedValue.
            buscarProcesso();
            txtValorEstimado.setText("0,0000");
        } else {
            lblBuscarProcesso.setEnabled(false);
            // After the base class fills its fields, the process object is rebuilt from the key
            // array, so the rest of the screen can use it as if it had been chosen in the dialog.
            super.preencherCampos(true);
            processo = new DlgBuscaProcesso.Processo();
            // The modality arrives as text and is parsed to int; a non-numeric value throws
            // NumberFormatException here.
            processo.setId_modalidade(Integer.parseInt(getValor()[1]));
            processo.setId_processo(getValor()[0]);
            exibirProcesso(processo);
            // An existing estimate gets its total and price_item entries from the database, unlike
            // the search path.
            preencherValorEstimado();
        }
    }
    /**
     * Total shown in txtValorEstimado. preencherValorEstimado sets it, refreshEstimatedValue
     * adjusts it on each saved edit, and salvarRegistro stores it in vl_estimado. novoRegistro
     * resets it to zero.
     */
    private Double estimated_value = 0.0;

    /**
     * Exceptions are printed, and estimated_value is assigned only after the loop finishes, so a
     * failed query leaves the previous total and label in place.
     */
    private void preencherValorEstimado() {
        try {
            // Recomputes the estimated value from the database. For each item of the process it
            // averages the unit price over all rounds, counting only prices above zero, because
            // AVG skips the NULL the CASE gives for zero or negative prices. Items whose rounds
            // are all zero get a NULL average, which getDouble reads as 0, so they add nothing to
            // the sum. The count of those prices seeds price_item, so later edits keep the total.
            String sql = "select LPI.QUANTIDADE, AVG(CASE WHEN LE.PRECO_UNITARIO >0 THEN LE.PRECO_UNITARIO ELSE NULL END) AS MEDIA, LE.ID_PROCESSO_ITEM, "
                    + "COUNT(CASE WHEN LE.PRECO_UNITARIO >0 THEN 1 ELSE NULL END) "
                    + "FROM OBTANIX_PROCESSO_ITEM LPI "
                    + "INNER JOIN OBTANIX_ESTIMATIVA LE ON (LPI.ID_PROCESSO_ITEM=LE.ID_PROCESSO_ITEM) "
                    + "WHERE LPI.ID_PROCESSO=" + processo.getId_processo()
                    + " and lpi.id_modalidade=" + processo.getId_modalidade()
                    + " and lpi.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                    + " and lpi.id_exercicio=" + Global.exercicio
                    + " GROUP BY LPI.QUANTIDADE, LE.ID_PROCESSO_ITEM  "
                    + "order by 3";

            ResultSet qry = getTransacao().createEddyStatement().executeQuery(sql);
            double sum = 0;
            while (qry.next()) {
                // The item's average plus 0.005 goes to truncarValor with two places and is then
                // multiplied by the quantity. For example, an average of 3.456 becomes 3.461
                // before truncation. price_item below keeps the unshifted average, so later edits
                // adjust by exact amounts.
                sum += Util.truncarValor((qry.getDouble(2) + (double) 5 / 1000), 2) * qry.getDouble(1);
                if (qry.getInt(4) > 0) {
                    // Stored as quantity × average × count, which equals the quantity times the
                    // sum of the counted prices. For example, quantity 10 with round prices 4, 6
                    // and 0 gives average 5 and count 2. The entry is then [100, 2], and its share
                    // is 100 / 2 = 50.
                    price_item.put(qry.getInt(3), new Double[]{qry.getDouble(1) * qry.getDouble(2) * qry.getInt(4), (double) qry.getInt(4)});
                }
            }
            estimated_value = sum;
            // Uses the same 'R$ ' prefix and '#,##0.0000' pattern as refreshEstimatedValue, so the
            // label keeps one format.
            txtValorEstimado.setText("R$ " + Util.formatarDecimal("#,##0.0000", estimated_value));
            qry.getStatement().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one saved row edit to the total without querying again. old_price and new_price are
     * row totals (quantity × unit price) before and after the edit. The item's share, index 0 over
     * index 1, is removed. Index 0 then moves by the difference, and the count changes when a
     * price appears or disappears. The new share is added back. Example: entry [100, 2] with share
     * 50, and one round at quantity 10 going from 4 to 8. That gives old 40 and new 80, total −50,
     * entry [140, 2], total +70.
     */
    private void refreshEstimatedValue(Double old_price, Double new_price, int id_processo_item) {
        try {
// Se ja foi calculado, remove a atual e depois substitui pelo novo valor

            Double[] current_value = price_item.get(id_processo_item);
            // With no entry for the item, current_value is null and this line throws
            // NullPointerException, which sends control to the catch block.
            estimated_value = estimated_value - (current_value[0] / current_value[1]);
            current_value[0] = current_value[0] - old_price + new_price;

// se o preço não tivesse sido preenchido e agora está, acrescenta a quantidade desta item
            if (old_price == 0 && new_price != 0) {
                current_value[1] = current_value[1] + 1;
            } else {
                if (old_price != 0 && new_price == 0) {
                    current_value[1] = current_value[1] - 1;
                }
            }

            // The entry is removed and put back only while its count is above zero. An item whose
            // last counted price was cleared keeps no entry and adds nothing to the total.
            price_item.remove(id_processo_item);
            if (current_value[1] > 0) {
                price_item.put(id_processo_item, current_value);
                estimated_value = estimated_value + (current_value[0] / current_value[1]);
            }
        } catch (Exception e) {
            // No entry yet: the item has no nonzero total so far. A zero total is not recorded, so
            // a later edit of it will seed the entry again through this same path.
            Double[] inicial_value = new Double[2];
            inicial_value[0] = new_price;
            inicial_value[1] = (double) 1;
            if (inicial_value[0] != 0) {
                price_item.put(id_processo_item, inicial_value);
                estimated_value = estimated_value + new_price;
            }
        }
        txtValorEstimado.setText("R$ " + Util.formatarDecimal("#,##0.0000", estimated_value));
    }

    /**
     * Rolls back everything written through the screen's transaction since its last commit,
     * including prices saved row by row and imported quotes. It then closes through fechar, so the
     * callback still runs.
     */
    private void cancelar() {
        try {
            getTransacao().rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        fechar();
    }

    @Override
    public void fechar() {
        // Closes through the base class first and then notifies the callback, if one is set. Both
        // cancelar and salvarRegistro(false) end here.
        super.fechar();
        if (getCallback() != null) {
            getCallback().acao();
        }
    }

    /**
     * Finishes the estimate. 'Sim' is option index 0, which equals JOptionPane.YES_OPTION, and
     * writes estimated_value truncated to four places into vl_estimado. 'Não' or closing the
     * dialog skips that write. The commit runs in every case, so prices saved row by row are kept
     * even when the total is not. novo then starts a new estimate; otherwise the screen closes.
     */
    private void salvarRegistro(boolean novo) {
        String[] opcoes = {"Sim", "Não"};
        if (JOptionPane.showOptionDialog(this, "Deseja salvar o valor estimado no Processo em questão?", "Confirmacao", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {

            String sql = "update obtanix_processo set vl_estimado=" + Util.truncarValor(estimated_value, 4) + " "
                    + "where id_processo=" + processo.getId_processo()
                    + " and id_modalidade=" + processo.getId_modalidade()
                    + " and id_orgao=" + Util.quotarStr(Global.Orgao.id)
                    + " and id_exercicio=" + Global.exercicio;
            try {
                // A failed update is printed, and the commit below still runs.
                EddyStatement s = new EddyStatement(getTransacao(), getTransacao().getSgbd());
                s.executeUpdate(sql);
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            getTransacao().commit();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        if (novo) {
            //salvar novo limpa a tabela
            eddyModel.clearRows(true);
            // chaveItem is emptied together with the rows so that row indexes and item keys stay
            // aligned.
            chaveItem.clear();
            // novoRegistro resets the remaining state and opens the search dialog again.
            novoRegistro();
        } else {
            fechar();
        }
    }
    /*
     * Métodos da Tabela de Itens
     */
    private JTable tblItem;
    /**
     * Editor for the unit price column (5), allowing up to four decimal places.
     */
    private EddyNumericField edtValor;
    private EddyTableModel eddyModel;
    /**
     * Holds the grid's edit status. Save, cancel and change requests reach the item methods
     * through it, both from the links and from its installation on tblItem.
     */
    private ModeloTeclas modeloTeclas;
    /**
     * Row currently in edit, or null. salvarItem on success and cancelarItem set it back to null.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Copy of linhaEdicao's cell data taken before the edit. It supplies the old row total to
     * refreshEstimatedValue and the values restored on cancel.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * ID_PROCESSO_ITEM of each tblItem row, in row order, rebuilt by preencherTabela. salvarItem
     * and inserirCotacoes look up keys by row position, so grid and list must always change
     * together.
     */
    private List<Integer> chaveItem = new ArrayList<Integer>();

    /**
     * Rows cannot be added by hand, because every row comes from the process's items. An insert
     * request simply stays in navigation.
     */
    private StatusTabela inserirItem() {
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Starts editing the selected row. Its cell data is copied into linhaAntiga first; then the
     * unit price cell is blanked and made editable, so the old price survives only in the copy.
     * Without a selection, it warns and returns the current status, so nothing changes.
     */
    private StatusTabela alterarItem() {

        if (tblItem.getSelectedRow() != -1) {

            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }

            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModel.getRowIndex(linhaEdicao);
            // The blanking uses setCellData instead of setValueAt, so Total keeps its old value
            // until a new price is entered.
            linhaEdicao.setCellData(5, "");
            linhaEdicao.getCell(5).setEditable(true);
            eddyModel.fireTableRowsUpdated(i, i);
            return StatusTabela.ALTERACAO;

        } else {
            Util.mensagemAlerta("Selecione um item!");
        }

        return modeloTeclas.getStatusTabela();
    }

    /**
     * Copies every snapshot cell back into the edited row; the caller must fire the table change
     * itself.
     */
    private void desfazerEdicaoLinha() {
        int i;

        for (i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Ends any open editor, then either removes the row or restores the snapshot and clears its
     * edit colours. In every branch it returns NAVEGACAO, because inserirItem returns that as
     * well.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            // JTable.editCellAt first stops the active editor and then rejects the invalid cell,
            // so editing ends without a new editor starting.
            tblItem.editCellAt(-1, -1);
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                //se não for alteração obviamente é inserção, se esta linha existe, delete
                int idx = eddyModel.getRowIndex(linhaEdicao);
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
            if (eddyModel.getRowCount() == 0) {
                return inserirItem();
            } else {
                return (StatusTabela.NAVEGACAO);
            }
        } else {
            return StatusTabela.NAVEGACAO;
        }

    }

    /**
     * Save precondition: the row's Item cell (ORDEM) must not be blank and a process must be
     * loaded. Each failure shows a warning and returns false.
     */
    private boolean podeSalvarItem() {

        if (Util.extrairStr(linhaEdicao.getCell(0).getData()).trim().equals("")) {
            Util.mensagemAlerta("Selecione um!");
            return false;
        }
        if (processo == null) {
            Util.mensagemAlerta("Selecione um processo!");
            return false;
        }
        return true;
    }

    /**
     * Returns the selected round number, or -1 when nothing is selected, as happens while the
     * combo box is being cleared. preencherTabela loads nothing for -1.
     */
    private int getIdEstimativa() {
        if (txtEstimativa.getSelectedItem() == null) {
            return -1;
        }
        return (Integer) ((Valor) txtEstimativa.getSelectedItem()).getValor();
    }

    /**
     * Saves the unit price of the row in edit for the selected round. Stopping the editor first
     * pushes the typed text into the model, so the setValueAt override recomputes Total before the
     * price is read. The database write and refreshEstimatedValue both run before the affected-row
     * check. Only exactly one affected row ends editing and returns to navigation.
     */
    private StatusTabela salvarItem() {
        try {
            // With no active editor, getCellEditor() is null and the exception is ignored, because
            // there is nothing to stop.
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        if (!podeSalvarItem()) {
            return modeloTeclas.getStatusTabela();
        }

        try {
            int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
            int id_estimativa = getIdEstimativa();
            // The item key is found by row position, which depends on chaveItem being aligned with
            // the grid.
            int id_processo_item = chaveItem.get(idx_edicao);
            Double qtde = Util.parseBrStrToDouble(linhaEdicao.getCell(1).getData().toString());
            // parseSqlFloat turns the Brazilian-format cell text into the numeric literal embedded
            // in the SQL below.
            String vl_unitario = Util.parseSqlFloat(linhaEdicao.getCell(5).getData().toString());
            // Old and new row totals, quantity × unit price, taken from the snapshot and from the
            // edited row. For example, 10 × 4 = 40 before and 10 × 8 = 80 after.
            Double old_price = Util.parseBrStrToDouble(linhaAntiga.getCell(1).getData().toString()) * Util.parseBrStrToDouble(linhaAntiga.getCell(5).getData().toString());
            Double new_price = Util.parseBrStrToDouble(linhaEdicao.getCell(1).getData().toString()) * Util.parseBrStrToDouble(linhaEdicao.getCell(5).getData().toString());
            // One OBTANIX_ESTIMATIVA row exists per (item, round). The count decides between
            // insert and update, so saving the same row twice updates the row instead of adding a
            // second one.
            String sql = "select count(*) from OBTANIX_ESTIMATIVA where ID_PROCESSO_ITEM = " + id_processo_item + " and ID_ESTIMATIVA = " + id_estimativa;
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            rs.next();
            final boolean inserir = rs.getInt(1) == 0;
            rs.getStatement().close();
            if (inserir) {
                sql = "insert into OBTANIX_ESTIMATIVA (ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO) VALUES ("
                        + id_processo_item + ", " + id_estimativa + ", " + vl_unitario + ")";

            } else {
                sql = "update OBTANIX_ESTIMATIVA set  PRECO_UNITARIO = " + vl_unitario
                        + " where ID_PROCESSO_ITEM = " + id_processo_item + " and ID_ESTIMATIVA = " + id_estimativa;
            }
            System.out.println(sql);
            // executarUpdate returns the number of rows changed, which is checked below.
            int itensAfetados = acesso.executarUpdate(getTransacao(), sql);
            refreshEstimatedValue(old_price, new_price, id_processo_item);

            if (itensAfetados == 0) {
                Util.mensagemErro("Nenhum item inserido.");
                return modeloTeclas.getStatusTabela();
            } else if (itensAfetados > 1) {
                Util.mensagemErro("Múltiplos itens afetados.");
                return modeloTeclas.getStatusTabela();
            }
            // Only after a single-row change is the row locked again and its colour reset;
            // linhaEdicao is then cleared.
            EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);//atualiza a linha editada
            linhaEdicao = null;

            return StatusTabela.NAVEGACAO;

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Rebuilds the grid and chaveItem for the selected round; ordering 0 sorts by ORDEM and any
     * other value by DESCRICAO. The estimate is left-joined for that one round, so every item is
     * listed and one without a price reads as 0 from getDouble. With no round selected (-1), the
     * grid and chaveItem are just emptied.
     */
    private void preencherTabela(int ordering) {
        eddyModel.clearRows();
        chaveItem.clear();
        String sql = "";
        int id_estimativa = getIdEstimativa();
        if (id_estimativa != -1) {
            // On sqlserver the ORDER BY inside the IN subquery is left out, because SQL Server
            // rejects ORDER BY in such a subquery without TOP. The outer ORDER BY sets the row
            // order in both cases.
            sql = "select I.QUANTIDADE, I.ID_MATERIAL, I.DESCRICAO, LE.PRECO_UNITARIO, I.ID_PROCESSO_ITEM, I.UNIDADE, I.ORDEM, R.ID_RCMS from OBTANIX_PROCESSO_ITEM I\n"
                    + "left join OBTANIX_ESTIMATIVA LE ON (I.ID_PROCESSO_ITEM=LE.ID_PROCESSO_ITEM  AND LE.ID_ESTIMATIVA=" + id_estimativa + ") "
                    + " left join OBTANIX_MEMORIAL_RCMS R ON R.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM AND R.ID_RCMS = I.ID_RCMS "
                    + " WHERE I.ID_PROCESSO_ITEM IN (SELECT LPI.ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM LPI WHERE LPI.ID_PROCESSO = "
                    + processo.getId_processo() + " and LPI.ID_MODALIDADE = " + processo.getId_modalidade() + " and LPI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and LPI.ID_EXERCICIO = " + Global.exercicio + (acesso.getSgbd().equals("sqlserver") ? "" : "\norder by LPI.ORDEM") + ")";
            if (ordering == 0) {
                sql += " ORDER BY I.ORDEM";
            } else {
                sql += " ORDER BY I.DESCRICAO";
            }
            System.out.println(sql);

            try {
                ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);

                while (rs.next()) {
                    EddyTableModel.Row r = eddyModel.addRow();
                    // Column order is 0 ORDEM, 1 quantity, 2 material code, 3 description, 4 unit,
                    // 5 unit price, 6 total. The widths in iniciarTabela follow this same order.
                    r.setCellData(0, rs.getInt(7));
                    r.setCellData(1, Util.parseSqlToBrFloat(rs.getDouble(1)));
                    String material = "";
                    if (rs.getObject(2) != null) {
                        // The material code is masked with '###.####' only when present; a null
                        // stays an empty string.
                        material = Util.mascarar("###.####", rs.getString(2));
                    }
                    r.setCellData(2, material);
                    r.setCellData(3, rs.getString(3));
                    r.setCellData(4, rs.getString(6));
                    r.setCellData(5, Util.parseSqlToBrFloat(rs.getDouble(4)));
                    // Total is computed from the raw doubles; for example, quantity 10 and price
                    // 2.5 give 25.
                    r.setCellData(6, Util.parseSqlToBrFloat(rs.getDouble(1) * rs.getDouble(4)));
                    // Appended in the same loop as its row, so the indexes match.
                    chaveItem.add(rs.getInt(5));

                }
                rs.getStatement().close();
                eddyModel.fireTableDataChanged();

            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Rows cannot be deleted; a remove request keeps navigation.
     */
    private StatusTabela removerItem() {
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Builds tblItem with its model, seven columns, renderers and price editor, then hooks
     * ModeloTeclas to it. It must run after initComponents, because it places the table inside
     * scrlItem.
     */
    private void iniciarTabela() {

        tblItem = new JTable();
        // Keeps Total (column 6) equal to quantity × unit price whenever column 1 or 5 is set
        // through setValueAt. The incoming value is used for the changed column and the stored
        // value for the other. super stores the new value afterwards. For example, quantity 10 and
        // a new price of 2,5 set Total to 25 in Brazilian format.
        eddyModel = new EddyTableModel() {

            @Override
            public void setValueAt(Object object, int lin, int col) {
                if (col == 1) { // muda a quantidade
                    double qtde = Util.parseBrStrToDouble(Util.extrairStr(object));
                    double vlunitario = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(lin, 5).getData()));
                    getCellAt(lin, 6).setData(Util.parseSqlToBrFloat((qtde * vlunitario)));
                    eddyModel.fireTableCellUpdated(lin, 6);
                } else if (col == 5) { // muda o valor unitario
                    double vlunitario = Util.parseBrStrToDouble(Util.extrairStr(object));
                    double qtde = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(lin, 1).getData()));
                    getCellAt(lin, 6).setData(Util.parseSqlToBrFloat((qtde * vlunitario)));
                    eddyModel.fireTableCellUpdated(lin, 6);
                }
                super.setValueAt(object, lin, col);
            }
        };

        tblItem.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N

        scrlItem.setViewportView(tblItem);

        edtValor = new EddyNumericField();
        edtValor.setMaximumFractionDigits(4);
        edtValor.setFont(new java.awt.Font("Dialog", 0, 11));

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Item");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Cód. material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);


        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Unidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Valor unitário");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Total");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);


        // Only column 5 gets an editor; editability itself is switched per row by alterarItem and
        // salvarItem.
        tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtValor));

        // Seven widths, one for each column added above, indexed by column position.
        int tamanhoColunas[] = {40, 40, 40, 230, 20, 40, 40};
        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
        }

        // Maps the generic actions to this screen's item methods; insert and remove do nothing and
        // return NAVEGACAO.
        modeloTeclas = new ModeloTeclas() {

            public StatusTabela inserir() {
                return inserirItem();
            }

            @Override
            public StatusTabela salvar() {
                return salvarItem();
            }

            public StatusTabela cancelar() {
                return cancelarItem();
            }

            public StatusTabela remover() {
                return removerItem();
            }

            @Override
            public StatusTabela alterar() {
                return alterarItem();
            }

            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                // The links change only on a real status change. In INSERCAO or ALTERACAO only
                // Salvar and Cancelar are enabled; in NAVEGACAO only Alterar is. btnSalvarFechar
                // reads lblSalvar's state to tell whether a row is still in edit.
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:
                            lblAlterar.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);
                            break;
                        case NAVEGACAO:
                            lblAlterar.setEnabled(true);
                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);
                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }

            }
        };
        // Attaches the status model to tblItem.
        modeloTeclas.instalar(tblItem);

    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Resets the screen for another process. It ends any open edit, clears pnlCentro's fields,
     * re-enables the search link and empties the rounds. processo, estimated_value and price_item
     * are dropped before the dialog opens, so the next process starts from zero. The grid and
     * chaveItem are cleared by the caller.
     */
    private void novoRegistro() {
        try {
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }
        Util.limparCampos(pnlCentro);
        lblBuscarProcesso.setEnabled(true);
        txtEstimativa.removeAllItems();
        processo = null;
        estimated_value = 0.0;
        price_item.clear();
        buscarProcesso();
    }
    /**
     * Raw map from ID_PROCESSO_ITEM to its average positive unit price over all rounds, filled by
     * fillTableDetail.
     */
    private java.util.Hashtable hashValues = new Hashtable();
    /**
     * Becomes true once initTableDetail has built the detail model, which happens on the first
     * showing of the detail tab.
     */
    private boolean initTable = false;
    /**
     * Model for tblDetail, with one row per RCMS.
     */
    private EddyTableModel eddyModelDetail;

    /**
     * Replaces the placeholder model from initComponents with five columns: 'RCMS', 'Destino',
     * 'Solicitante', 'Ficha Orçamentária' and 'Valor Estimado'.
     */
    private void initTableDetail() {
        eddyModelDetail = new EddyTableModel();



        tblDetail.setFont(new java.awt.Font("Dialog", 1, 13)); // NOI18N


        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("RCMS");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelDetail.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Destino");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelDetail.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Solicitante");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelDetail.addColumn(c);


        c = new EddyTableModel.Column();
        c.setColumn("Ficha Orçamentária");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelDetail.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Valor Estimado");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelDetail.addColumn(c);


        tblDetail.setModel(eddyModelDetail);

        // Five widths, one per column above.
        int tamanhoColunas[] = {30, 100, 100, 30, 30};
        for (int i = 0; i < tblDetail.getColumnModel().getColumnCount(); i++) {
            tblDetail.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblDetail.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    /**
     * Rebuilds the detail grid. It first stores each item's average positive price over all rounds
     * in hashValues. It then walks the memorial rows sorted by RCMS: the first sight of an RCMS
     * creates its row, and each row adds quantity × item average. For example, RCMS 7 with items A
     * (2 × 5) and B (3 × 4) ends at 10 + 12 = 22. Reads use the screen's transaction, so
     * uncommitted price edits already count.
     */
    private void fillTableDetail() {
        hashValues.clear();
        // Maps each RCMS id to its row index in the detail grid, for one fill only.
        Hashtable<Integer, Integer> hashRCMS = new Hashtable<Integer, Integer>();

        eddyModelDetail.clearRows();
// pega os valores por processo_item e joga para hashvalues
        String sql = "select avg(preco_unitario), id_processo_item from obtanix_estimativa where id_processo_item in "
                + "(select id_processo_item from obtanix_processo_item where id_processo=" + processo.getId_processo()
                + " and id_modalidade=" + processo.getId_modalidade() + " and id_orgao=" + Util.quotarStr(Global.Orgao.id)
                + " and id_exercicio=" + Global.exercicio + ") "
                + " and preco_unitario > 0 "
                + " group by 2 order by 2";
        try {
            ResultSet qry = getTransacao().createEddyStatement().executeQuery(sql);
            while (qry.next()) {
                hashValues.put(qry.getInt(2), qry.getDouble(1));
            }
            qry.getStatement().close();
            qry.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
// prenche a tabela com os dados
        sql = "select lmr.id_processo_item, lmr.id_rcms, lmr.quantidade, d.nome, r.requerente, r.id_ficha \n"
                + " FROM obtanix_memorial_rcms lmr INNER JOIN obtanix_processo_item lpi on lmr.id_processo_item=lpi.id_processo_item\n"
                + " LEFT join RCMS r on (lmr.id_rcms=r.id_rcms and r.id_exercicio=lpi.id_exercicio and r.id_orgao=lpi.id_orgao)\n"
                + " LEFT JOIN ESTOQUE_DESTINO d on r.id_destino=d.id_destino"
                + " where lpi.id_processo=" + processo.getId_processo()
                + " and lpi.id_modalidade=" + processo.getId_modalidade()
                + " and lpi.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                + " and lpi.id_exercicio=" + Global.exercicio
                + " order by 2";
        try {
            ResultSet qry = getTransacao().createEddyStatement().executeQuery(sql);
            while (qry.next()) {
                // First time this RCMS appears: a new row starts with value 0, and its index is
                // remembered.
                if (hashRCMS.get(qry.getInt(2)) == null) {

                    EddyTableModel.Row r = eddyModelDetail.addRow();
                    r.setCellData(0, qry.getInt(2));
                    r.setCellData(1, qry.getString(4));
                    r.setCellData(2, qry.getString(5));
                    r.setCellData(3, qry.getString(6));
                    r.setCellData(4, 0);
                    hashRCMS.put(qry.getInt(2), eddyModelDetail.getRowCount() - 1);
                }
                Double old_value = 0.0;
                int line = hashRCMS.get(qry.getInt(2));
                try {
                    // The running value is kept as formatted text in the cell and parsed back on
                    // each pass; the first read sees the integer 0.
                    old_value = Util.parseBrStrToDouble(eddyModelDetail.getValueAt(line, 4).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Double new_value = 0.0;
                try {
                    // An item without a positive price has no hashValues entry. Unboxing the null
                    // throws, the empty catch keeps new_value at 0, and the item adds nothing.
                    new_value = qry.getDouble(3) * (Double) hashValues.get(qry.getInt(1));
                } catch (Exception e) {
                }
                eddyModelDetail.setValueAt(Util.parseSqlToBrFloat(old_value + new_value), line, 4);
                eddyModelDetail.fireTableRowsUpdated(line, line);
            }
            qry.getStatement().close();
            qry.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < eddyModelDetail.getRowCount(); i++) {
            // Colours the value cell (column 4) of each detail row.
            eddyModelDetail.getCellAt(i, 4).setForeground(new Color(119, 0, 0));
        }
    }

    /**
     * The link text doubles as the sort state and names the order that the next click switches to.
     * 'Ordem Alfabética' means the grid is in original order; 'Ordem Original' means it is
     * alphabetical. Other handlers compare these exact strings.
     */
    private void SwapOrderButton() {
        if (lblAlphabetical.getText().equals("Ordem Original")) {
            lblAlphabetical.setText("Ordem Alfabética");
        } else {
            lblAlphabetical.setText("Ordem Original");
        }
    }
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        // Generated layout: a tab pane holding 'Estimativa Global' (header, round selector, grid
        // and links) and 'Detalhamento' (detail grid), above a bar with the three finishing
        // buttons. Behaviour lives only in the listeners wired here, which forward to the handlers
        // further below.
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        pnlCentro = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        txtCodigo = new javax.swing.JTextField();
        scrlItem = new javax.swing.JScrollPane();
        txtObjeto = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        txtModalidade = new javax.swing.JTextField();
        lblBuscarProcesso = new componente.EddyLinkLabel();
        lblAlterar = new componente.EddyLinkLabel();
        lblSalvar = new componente.EddyLinkLabel();
        lblCancelar = new componente.EddyLinkLabel();
        jLabel5 = new javax.swing.JLabel();
        txtEstimativa = new javax.swing.JComboBox();
        lblInserir = new componente.EddyLinkLabel();
        jLabel6 = new javax.swing.JLabel();
        txtValorEstimado = new javax.swing.JLabel();
        lblAlphabetical = new componente.EddyLinkLabel();
        lblCotacao = new componente.EddyLinkLabel();
        pnlTopo = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jSeparator6 = new javax.swing.JSeparator();
        jPanel2 = new javax.swing.JPanel();
        pnlTopo1 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        jSeparator7 = new javax.swing.JSeparator();
        pnlCentro1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblDetail = new javax.swing.JTable();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnSalvarFechar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnSalvarNovo = new javax.swing.JButton();

        // When the screen itself gains focus, focus moves to the process number field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        pnlCentro.setBackground(new java.awt.Color(255, 255, 255));

        jLabel3.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setText("Nº. Processo:");

        // The header fields are read-only and are filled only by exibirProcesso.
        txtCodigo.setEditable(false);
        txtCodigo.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        txtCodigo.setName("");
        txtCodigo.setPreferredSize(new java.awt.Dimension(128, 21));

        scrlItem.setBackground(new java.awt.Color(250, 250, 250));

        txtObjeto.setEditable(false);
        txtObjeto.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        txtObjeto.setName("");
        txtObjeto.setPreferredSize(new java.awt.Dimension(128, 21));

        jLabel4.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setText("Modalidade:");

        txtModalidade.setEditable(false);
        txtModalidade.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        txtModalidade.setName("");
        txtModalidade.setPreferredSize(new java.awt.Dimension(128, 21));

        lblBuscarProcesso.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/lupa_16.png")));
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblBuscarProcesso.setOpaque(false);
        // Clicking opens the process search through buscarProcesso.
        lblBuscarProcesso.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new java.awt.Color(255, 255, 255));
        lblAlterar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/alterar_16.png")));
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new java.awt.Color(255, 255, 255));
        lblSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png")));
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblSalvar.setName("");
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new java.awt.Color(255, 255, 255));
        lblCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cancelar_16.png")));
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblCancelar.setName("");
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setText("Estimativa:");

        txtEstimativa.setBackground(new java.awt.Color(250, 250, 255));
        txtEstimativa.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11));
        txtEstimativa.setForeground(new java.awt.Color(0, 0, 102));
        // Each selection change reloads the grid for the new round, including changes fired while
        // preencherEstimativas or inserirRodadas alter the items.
        txtEstimativa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtEstimativaActionPerformed(evt);
            }
        });
        // Before the round can change, a pending row edit is saved, so its price lands in the
        // round it was typed for.
        txtEstimativa.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtEstimativaFocusGained(evt);
            }
        });

        lblInserir.setBackground(new java.awt.Color(255, 255, 255));
        lblInserir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/incluir_16.png")));
        lblInserir.setText("Inserir");
        lblInserir.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblInserir.setName("");
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        jLabel6.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel6.setText("Valor Estimado:");

        txtValorEstimado.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11));
        txtValorEstimado.setForeground(new java.awt.Color(102, 0, 0));
        // Placeholder text, replaced by a value when a process is loaded or a new estimate starts.
        txtValorEstimado.setText("Valor Estimado:");

        lblAlphabetical.setBackground(new java.awt.Color(255, 255, 255));
        lblAlphabetical.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/order_alphabetical_asc.gif")));
        // Initial text, meaning the grid starts in original order.
        lblAlphabetical.setText("Ordem Alfabética");
        lblAlphabetical.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblAlphabetical.setName("");
        lblAlphabetical.setOpaque(false);
        lblAlphabetical.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlphabeticalMouseClicked(evt);
            }
        });

        lblCotacao.setBackground(new java.awt.Color(255, 255, 255));
        lblCotacao.setText("Importar Cotações");
        lblCotacao.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblCotacao.setName("");
        lblCotacao.setOpaque(false);
        // Importing quotes asks for confirmation first.
        lblCotacao.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblCotacaoMouseClicked(evt);
            }
        });

        // The grid and text fields stretch with the window; the links and labels keep their
        // preferred sizes.
        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, scrlItem, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(lblCotacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(lblAlphabetical, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, pnlCentroLayout.createSequentialGroup()
                        .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel4)
                            .add(jLabel5)
                            .add(jLabel3)
                            .add(jLabel6))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(txtValorEstimado)
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtObjeto, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE))
                            .add(txtModalidade, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(txtEstimativa, 0, 379, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(lblInserir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(127, 127, 127)))))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtObjeto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtModalidade, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtEstimativa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblInserir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(txtValorEstimado))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlItem, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblAlphabetical, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblCotacao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo.setPreferredSize(new java.awt.Dimension(100, 23));

        jLabel8.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11));
        jLabel8.setText("Estimativa de Preços");

        jSeparator6.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator6.setForeground(new java.awt.Color(0, 102, 0));

        org.jdesktop.layout.GroupLayout pnlTopoLayout = new org.jdesktop.layout.GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 661, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel8)
                .addContainerGap(536, Short.MAX_VALUE))
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlTopo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 661, Short.MAX_VALUE)
            .add(pnlCentro, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(pnlTopo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(pnlCentro, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The first tab, which holds the editable estimate.
        jTabbedPane1.addTab("Estimativa Global", jPanel1);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        // Each time the detail tab is shown, its grid is built if needed and then refilled.
        jPanel2.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                jPanel2ComponentShown(evt);
            }
        });

        pnlTopo1.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo1.setPreferredSize(new java.awt.Dimension(100, 23));

        jLabel9.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11));
        jLabel9.setText("Detalhamento da Estimativa");

        jSeparator7.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator7.setForeground(new java.awt.Color(0, 102, 0));

        org.jdesktop.layout.GroupLayout pnlTopo1Layout = new org.jdesktop.layout.GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(
            pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlTopo1Layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlTopo1Layout.createSequentialGroup()
                        .add(jLabel9)
                        .addContainerGap(500, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE))
                )
        );
        pnlTopo1Layout.setVerticalGroup(
            pnlTopo1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlTopo1Layout.createSequentialGroup()
                .add(jLabel9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        pnlCentro1.setBackground(new java.awt.Color(255, 255, 255));
        pnlCentro1.setPreferredSize(new java.awt.Dimension(200, 100));

        // Four-column placeholder model, replaced by initTableDetail the first time the tab is
        // shown.
        tblDetail.setModel(new javax.swing.table.DefaultTableModel(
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
        jScrollPane1.setViewportView(tblDetail);

        org.jdesktop.layout.GroupLayout pnlCentro1Layout = new org.jdesktop.layout.GroupLayout(pnlCentro1);
        pnlCentro1.setLayout(pnlCentro1Layout);
        pnlCentro1Layout.setHorizontalGroup(
            pnlCentro1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCentro1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE))
        );
        pnlCentro1Layout.setVerticalGroup(
            pnlCentro1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentro1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 661, Short.MAX_VALUE)
            .add(pnlTopo1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 661, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(pnlTopo1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentro1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Detalhamento", jPanel2);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 0));

        btnSalvarFechar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvarFechar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        // Saves a row still in edit, then finishes the estimate and closes.
        btnSalvarFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        // Rolls back the transaction and closes.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvarNovo.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvarNovo.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnSalvarNovo.setMnemonic('O');
        btnSalvarNovo.setText("Salvar & Novo");
        // Finishes this estimate and starts a new one.
        btnSalvarNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarNovo)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar)
                    .add(btnSalvarNovo))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jTabbedPane1)
            .add(pnlBaixo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jTabbedPane1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

    }// </editor-fold>//GEN-END:initComponents

    /**
     * A pending edit is saved first, so it is not lost when the grid is rebuilt. The grid is then
     * reloaded in the order the link names, and the link text is flipped.
     */
    private void lblAlphabeticalMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblAlphabeticalMouseClicked
        if (modeloTeclas.getStatusTabela() != StatusTabela.NAVEGACAO) {
            salvarItem();
        }
        int alphabetical = 0;
        if (lblAlphabetical.getText().equals("Ordem Alfabética")) {
            alphabetical = 1;
        }

        preencherTabela(alphabetical);
        SwapOrderButton();

    }//GEN-LAST:event_lblAlphabeticalMouseClicked

    /**
     * The detail model is built once, and the rows are refilled every time the tab appears.
     */
    private void jPanel2ComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_jPanel2ComponentShown
        if (!initTable) {
            initTableDetail();
            initTable = true;
        }
        fillTableDetail();
    }//GEN-LAST:event_jPanel2ComponentShown

    /**
     * Adds and selects a new, empty round.
     */
    private void lblInserirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        inserirRodadas();
    }//GEN-LAST:event_lblInserirMouseClicked

    /**
     * Runs only in ALTERACAO. The returned status is applied so the links update, and any
     * exception from saving is swallowed.
     */
    private void txtEstimativaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtEstimativaFocusGained
        if (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) {
            try {
                modeloTeclas.setStatusTabela(salvarItem());
            } catch (Exception e) {
            }
        }
    }//GEN-LAST:event_txtEstimativaFocusGained

    /**
     * Keeps the current sort: while the link reads 'Ordem Alfabética' the grid is in original
     * order (0), otherwise alphabetical (1).
     */
    private void txtEstimativaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtEstimativaActionPerformed
        if (lblAlphabetical.getText().equals("Ordem Alfabética")) {
            preencherTabela(0);
        } else {
            preencherTabela(1);
        }
    }//GEN-LAST:event_txtEstimativaActionPerformed

    private void lblBuscarProcessoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblBuscarProcessoMouseClicked
        buscarProcesso();
    }//GEN-LAST:event_lblBuscarProcessoMouseClicked

    /**
     * The links delegate to ModeloTeclas, so its status handling and link states apply.
     */
    private void lblCancelarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
        modeloTeclas.invocarCancelar();
    }//GEN-LAST:event_lblCancelarMouseClicked

    /**
     * Saving through the model runs salvarItem and applies its returned status.
     */
    private void lblSalvarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
        modeloTeclas.invocarSalvar();
    }//GEN-LAST:event_lblSalvarMouseClicked

    private void lblAlterarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblAlterarMouseClicked
        modeloTeclas.invocarAlterar();
    }//GEN-LAST:event_lblAlterarMouseClicked

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtCodigo.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Calls salvarRegistro with novo set to true: commit, clear, and search again.
     */
    private void btnSalvarNovoActionPerformed(java.awt.event.ActionEvent evt) {
        salvarRegistro(true);
    }

    /**
     * Discards uncommitted writes and closes.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelar();
    }

    /**
     * lblSalvar is enabled only while a row is in edit, so that row is saved before the final
     * commit.
     */
    private void btnSalvarFecharActionPerformed(java.awt.event.ActionEvent evt) {
        if (lblSalvar.isEnabled()) {
            modeloTeclas.invocarSalvar();
        }
        salvarRegistro(false);
    }

    /**
     * Runs the import only after the user confirms.
     */
    private void lblCotacaoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblCotacaoMouseClicked
        if (Util.confirmado("Deseja realmente importar as cotações?")) {
            inserirCotacoes();
        }
    }
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JButton btnSalvarNovo;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JTabbedPane jTabbedPane1;
    /**
     * Its text is read as the sort state by several handlers.
     */
    public EddyLinkLabel lblAlphabetical;
    public EddyLinkLabel lblAlterar;
    /**
     * Disabled once a process is loaded, and re-enabled by novoRegistro.
     */
    private EddyLinkLabel lblBuscarProcesso;
    public EddyLinkLabel lblCancelar;
    public EddyLinkLabel lblCotacao;
    public EddyLinkLabel lblInserir;
    public EddyLinkLabel lblSalvar;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCentro1;
    private JPanel pnlTopo;
    private JPanel pnlTopo1;
    private JScrollPane scrlItem;
    private JTable tblDetail;
    private JTextField txtCodigo;
    /**
     * Holds Valor items whose value is the round number.
     */
    private JComboBox txtEstimativa;
    private JTextField txtModalidade;
    private JTextField txtObjeto;
    /**
     * A label, not an input field; it shows the formatted total.
     */
    private JLabel txtValorEstimado;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>
}
