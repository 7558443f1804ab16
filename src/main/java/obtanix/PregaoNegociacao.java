/*
 * Runs the negotiation phase of one auction item (the item_atual passed in): it loads the process
 * header, lists the suppliers of that item and walks through them one at a time. The constructor
 * must call initComponents, then iniciarTabela, then iniciarCadastro, which reads the key fields
 * and calls exibirProcesso; that runs preencherTabela and then proximoFornecedor.
 * vetor_fornecedores, fornecedor_atual and linha_fornecedor together track the supplier under
 * negotiation: the head of the list, its object and its table row. Every action link except
 * Fracassar records the outcome in OBTANIX_PREGAO_NEGOCIACAO through salvarLance, with a status
 * code, and then moves to the next supplier or closes the form. Most reads and writes use the
 * caller's connection transacao, which encerrarItem commits; Cancelar rolls it back to the
 * savepoint taken before negotiation.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.sql.CampoValor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Binds the form to obtanix_processo through the ModeloCadastro key set in iniciarCadastro. The
 * table columns use fixed indexes that several methods depend on: 0 name, 1 brand, 2 unit price, 3
 * total, 4 status text, 5 EPP/ME flag, 6 percentage, 7 supplier id and 8 quantity.
 */
public class PregaoNegociacao extends ModeloCadastro {
    //////////////////////////////PROPRIEDADES//////////////////////////

    private Callback callback;
    /**
     * Supplies a connection through getEddyConexao, which inabilitaLance and the Fracassar action
     * commit and close themselves instead of going through transacao.
     */
    private final Acesso acesso;
    private ModeloCadastro.TipoOperacao operacao;
    /**
     * Built in iniciarCadastro from the key values; its process id is bound as the only parameter
     * of each query, and its modality number is concatenated into the SQL text.
     */
    private DlgBuscaProcesso.Processo processo;
    /**
     * The caller's connection, used by every read in this form and by most writes, so queries here
     * also see rows the caller has written but not yet committed.
     */
    private final Connection transacao;
    /**
     * Holds one supplier during negotiation; proposta is a unit value, and totals are derived from
     * it by multiplying by item_atual.quantidade.
     */
    public static class FORNECEDOR {
        public int id_fornecedor;
        public String nome;
        /**
         * Unit price of the current offer; salvarLance replaces it with the unit value of each bid
         * it records.
         */
        public double proposta;
        public boolean declinou;
        public boolean epp_me;
        public String valor_unitario;
        public String valor_total;
        public String porcentagem;
        public String estado_atual;
        public String marca;
        public FORNECEDOR() {

        }
        /**
         * Copies each of the ten fields from the same-named class in PregaoLances, so a supplier
         * chosen there can be passed to setFornecedorDireitoPreferencia.
         */
        public FORNECEDOR(PregaoLances.FORNECEDOR fornecedor) {
            this.id_fornecedor = fornecedor.id_fornecedor;
            this.nome = fornecedor.nome;
            this.proposta = fornecedor.proposta;
            this.declinou = fornecedor.declinou;
            this.epp_me = fornecedor.epp_me;
            this.valor_unitario = fornecedor.valor_unitario;
            this.valor_total = fornecedor.valor_total;
            this.porcentagem = fornecedor.porcentagem;
            this.estado_atual = fornecedor.estado_atual;
            this.marca = fornecedor.marca;
        }
        /**
         * Used by preencherTabela; epp_me is assigned right after construction, and
         * valor_unitario, valor_total, porcentagem and estado_atual stay null.
         */
        public FORNECEDOR(int id_fornecedor, String nome, double proposta, boolean declinou, String marca) {
            this.id_fornecedor = id_fornecedor;
            this.nome = nome;
            this.proposta = proposta;
            this.declinou = declinou;
            this.marca = marca;
        }
    }
    /**
     * Queue of suppliers still under negotiation; index 0 is always the current one. Bidders come
     * first, in the order of the bid query, followed by quotation-only suppliers ordered by unit
     * value. Rejection actions remove index 0 before moving on.
     */
    private final List<FORNECEDOR> vetor_fornecedores = new ArrayList<FORNECEDOR>();
    /**
     * Table row of the current supplier; starting at -1 makes the first call to proximoFornecedor
     * select row 0.
     */
    private int linha_fornecedor = -1;
    /**
     * Starts at 1e35 so that the first bid value replaces it; only rows from the bid query lower
     * it, and quotation rows do not.
     */
    private Double preco_minimo = 1e35;
    /**
     * Point that the Cancelar button rolls transacao back to before any negotiation row is
     * written.
     */
    private final Savepoint save_before_negotiation;
    /**
     * Selects which status labLink8 records: 4 (product unacceptable) when true, 1 (price
     * unacceptable) when false. It is assigned after loading, which does not read it.
     */
    private boolean desclassificarItem = false;
    /**
     * Reference unit value read from the item row by preencherTabela and rounded according to
     * arredondar_decimais; each row overwrites it with the same item's value.
     */
    private double preco_referencia;
    private FORNECEDOR fornecedor_atual;
    private final PregaoItem item_atual;
    /**
     * Replaced in iniciarCadastro by the internal field bound to the ARREDONDAR_DECIMAIS column;
     * only the value "S" turns on reference rounding.
     */
    private CampoValor arredondar_decimais = new CampoValor();
    /**
     * Passed to encerrarItem, where salvarLance stores it as 'S' or NULL in DIREITO_PREFERENCIA.
     */
    private boolean isDireitoPreferencia = false;
    /**
     * Kept so that the winners dialog opened with F12 can be given the same process key.
     */
    private final String[] valorChavePrimaria;
    /**
     * Created by iniciarTabela; columns 7 and 8 are removed from the view only, so the model still
     * holds the supplier id and quantity.
     */
    private JTable tblItem;
    private EddyTableModel eddyModel;
    /**
     * Public and set through manipulaValorReferencia; preencherTabela reads it to decide whether
     * to join the item row for reference and reduction values.
     */
    public boolean exibe_preco_referencia;
    ///////////////////////////////////METODOS/////////////////////////////////////////
    
    public PregaoNegociacao(Acesso acesso,
            Connection transacao,
            String[] valorChavePrimaria,
            PregaoItem item_atual,
            Savepoint save_before_negotiation,
            boolean desclassificarItem,
            boolean exibe_preco_referencia) {
        super(acesso);
        this.acesso = acesso;
        this.item_atual = item_atual;
        this.transacao = transacao;
        this.save_before_negotiation = save_before_negotiation;
        this.valorChavePrimaria = valorChavePrimaria;
        // The labels assigned below exist only after initComponents has run.
        initComponents();
        if (item_atual.julgar_total) {
            this.lbCriterio.setText("Menor preço global do item");
        } else {
            this.lbCriterio.setText("Menor preço unitário do item");
        }
        this.lbItem.setText(item_atual.ordem + " - " + item_atual.nome);
        if (desclassificarItem) {
            this.labLink8.setText("Item Inaceitável");
        }
        // Must come before iniciarCadastro, because that call ends in preencherTabela, which
        // builds its SQL from exibe_preco_referencia.
        this.manipulaValorReferencia(exibe_preco_referencia);
        // eddyModel has to exist before iniciarCadastro fills it through exibirProcesso.
        this.iniciarTabela();
        this.iniciarCadastro(valorChavePrimaria);
        this.desclassificarItem = desclassificarItem;
        // The alignment depends on Global.exibe_valor_referencia, not on the constructor argument
        // that controls whether the reference label is visible.
        this.jLabel12.setHorizontalAlignment(Global.exibe_valor_referencia ? JTextField.LEFT : JTextField.RIGHT);
        this.jLabel13.setHorizontalAlignment(Global.exibe_valor_referencia ? JTextField.CENTER : JTextField.LEFT);
    }

    /**
     * Shows or hides the reference value, its caption and its separator together, and records the
     * choice for the queries.
     */
    private void manipulaValorReferencia(boolean exibir) {
        this.exibe_preco_referencia = exibir;
        this.lbValorReferencia.setVisible(exibir);
        this.lbReferencia.setVisible(exibir);
        this.jSeparatorReferencia.setVisible(exibir);
    }

    /**
     * Shows the supplier at the head of vetor_fornecedores and marks its row as under negotiation.
     * This relies on the table rows after linha_fornecedor being in the same order as the list,
     * since both advance by one when a head is removed.
     */
    private void proximoFornecedor() {
        // The row index goes up by one per call until it equals the row count, and then it stays
        // there.
        if (eddyModel.getRowCount() != linha_fornecedor) {
            linha_fornecedor++;
        }
        // The supplier is always taken from index 0, not from linha_fornecedor, because callers
        // remove the rejected head before calling.
        fornecedor_atual = vetor_fornecedores.get(0);
        lbFornecedor.setText(fornecedor_atual.nome);
        // For an item judged by total, both labels are multiplied by quantity: with proposta 2.5
        // and quantidade 10, the label reads R$25,0000. If no bid row was loaded, preco_minimo
        // still holds its initial 1e35.
        if (!item_atual.julgar_total) {
            lbProposta.setText("R$" + Util.formatarDecimal("#,##0.0000", fornecedor_atual.proposta));
            lbPrecoMinimo.setText("R$" + Util.formatarDecimal("#,##0.0000", preco_minimo));
        } else {
            lbProposta.setText("R$" + Util.formatarDecimal("#,##0.0000", fornecedor_atual.proposta * item_atual.quantidade));
            lbPrecoMinimo.setText("R$" + Util.formatarDecimal("#,##0.0000", preco_minimo * item_atual.quantidade));
        }
        if (exibe_preco_referencia) {
            // The rounding depends on how many digits follow the last dot in the item's reduction
            // text. If there is no dot, lastIndexOf returns -1 and the whole text is measured.
            if ("S".equals(arredondar_decimais.getValor())) {
                String reduc = Util.extrairStr(item_atual.reducao);
                reduc = reduc.substring(reduc.lastIndexOf(".") + 1, reduc.length());
                switch (reduc.length()) {
                    case 2:
                        // With two digits, adding 0.005 and then truncating rounds half up:
                        // 12.3456 becomes 12.3506, which truncates to 12.35.
                        preco_referencia = Util.truncarValor(preco_referencia + 0.005, 2);
                        lbValorReferencia.setText("R$ "
                                + Util.formatarDecimal("#,##0.00", preco_referencia));
                        break;
                    case 3:
                        preco_referencia = Util.truncarValor(preco_referencia + 0.0005, 3);
                        lbValorReferencia.setText("R$ "
                                + Util.formatarDecimal("#,##0.000", preco_referencia));
                        break;
                    // Any length other than 2 or 3 simply truncates to four places, with no
                    // half-up step.
                    default:
                        preco_referencia = Util.truncarValor(preco_referencia, 4);
                        lbValorReferencia.setText("R$ "
                                + Util.formatarDecimal("#,##0.0000", preco_referencia));
                        break;
                }
            } else {
                lbValorReferencia.setText("R$ " + Util.formatarDecimal("#,##0.0000", preco_referencia));
            }
        }
        txtLance.setText("");
        // Column 4 is the status text; rows already decided keep the status set by the action that
        // rejected them.
        eddyModel.setValueAt("EM NEGOCIAÇÃO", linha_fornecedor, 4);
    }

    /**
     * Fills the header fields from the process key and then loads the suppliers. An SQLException
     * is rethrown unchecked, so the constructor fails instead of showing a half-filled form.
     */
    private void exibirProcesso(DlgBuscaProcesso.Processo processo) {
        // A revenue auction looks for the highest offer, so the criterion and the third caption
        // change; atualizaValorFinal applies the same reversal to its direction check.
        if (processo.isPregaoReceita()) {
            this.lbCriterio.setText("Maior oferta unitária do item");
            this.jLabel13.setText("Maior oferta");
        }
        String sql = "select P.ID_PROCESSO, P.OBJETO, P.ID_MODALIDADE || ' - ' || M.NOME "
                + "\nfrom OBTANIX_PROCESSO P"
                + "\ninner join OBTANIX_MODALIDADE M on M.ID_MODALIDADE = P.ID_MODALIDADE"
                + "\nwhere P.ID_PROCESSO = ?"
                + "\nand P.ID_MODALIDADE = " + processo.getId_modalidade();
        try {
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, processo.getId_processo());
            ResultSet rs = ps.executeQuery();
            // When no header row is found, the three fields stay empty, but the supplier table is
            // still loaded.
            if (rs.next()) {
                txtCodigo.setText(rs.getString(1));
                txtObjeto.setText(rs.getString(2));
                txtModalidade.setText(rs.getString(3));
            }
            rs.getStatement().close();
            rs.close();
            preencherTabela();
            proximoFornecedor();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets the current supplier's quotations to classification 10000. encerrarItem later maps that
     * value to vencedor 0, and the quotation query in preencherTabela no longer returns those
     * rows.
     */
    private void inabilitaLance() {
        try {
            Connection c = acesso.getEddyConexao();
            // The filter has no item column, so the value is written to every quotation of this
            // supplier in the process, not only to this item.
            String sql = "update obtanix_cotacao "
                    + "\nset classificacao = 10000"
                    + "\nwhere id_processo = ?"
                    + "\nand id_modalidade = " + processo.getId_modalidade()
                    + "\nand id_orgao = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand id_exercicio = " + Global.exercicio
                    + "\nand id_fornecedor = " + fornecedor_atual.id_fornecedor;
            PreparedStatement s = c.prepareStatement(sql);
            s.setString(1, processo.getId_processo());
            s.executeUpdate();
            s.close();
            // Commits and closes the connection obtained from acesso. A failure is only printed,
            // and the caller goes on to mark the supplier as disabled.
            c.commit();
            c.close();
        } catch (SQLException ex) {
            System.out.println("Falha ao inabilitar lance: " + ex.getMessage());
        }
    }

    /**
     * Closes the item with the current supplier. It records status 3, marks the item as
     * negotiated, recomputes the process total, commits, and then sets each quotation's vencedor
     * from its classification before committing again and closing. Any exception is printed and
     * the form stays open.
     */
    public void encerrarItem(boolean direito_preferencia) {
        try {
            // Records the closing bid from whatever txtLance holds; labLink9 puts the current
            // offer there first.
            this.salvarLance(3, null, null, direito_preferencia);
            Statement s = transacao.createStatement();
            // Status 2 with PREGAO_NEGOCIADO 'S' marks this item as finished.
            String sql = "UPDATE OBTANIX_PROCESSO_ITEM LPI"
                    + "\nSET LPI.PREGAO_STATUS = 2, "
                    + "\nLPI.PREGAO_NEGOCIADO = 'S' "
                    + "\nWHERE LPI.ID_PROCESSO_ITEM = " + item_atual.id_item;
            s.executeUpdate(sql);
            // Sums the totals of every closed negotiation (status 3) across all items of the
            // process; coalesce returns 0 when there are none, so next() always finds a row.
            sql = "select coalesce(sum(lpn.valor_total), 0) "
                    + "\nfrom obtanix_pregao_negociacao lpn"
                    + "\ninner join obtanix_processo_item lpi on lpn.id_processo_item = lpi.id_processo_item "
                    + "\nwhere lpi.id_processo = ?"
                    + "\nand lpi.id_modalidade = " + processo.getId_modalidade()
                    + "\nand lpi.id_exercicio = " + Global.exercicio
                    + "\nand lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand lpn.status = 3";
            // If the sum query fails, vl_licitado remains 0.0 and that value is still written to
            // the process.
            Double vl_licitado = 0.0;
            try {
                PreparedStatement ps2 = transacao.prepareStatement(sql);
                ps2.setString(1, processo.getId_processo());
                ResultSet qry2 = ps2.executeQuery();
                qry2.next();
                vl_licitado = qry2.getDouble(1);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            String sql2 = "update obtanix_processo lp "
                    + "\nset vl_licitado = " + vl_licitado
                    + "\nwhere lp.id_processo=?"
                    + "\nand lp.id_modalidade=" + processo.getId_modalidade()
                    + "\nand lp.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                    + "\nand lp.id_exercicio=" + Global.exercicio;
            s.close();
            PreparedStatement ps = transacao.prepareStatement(sql2);
            ps.setString(1, processo.getId_processo());
            ps.executeUpdate();
            ps.close();
            // First commit: the closing bid, item status and process total become permanent before
            // the winner flags are set.
            transacao.commit();
            String sql3 = "select * from obtanix_cotacao where id_processo = ? and id_modalidade  = " + processo.getId_modalidade()
                    + " and id_processo_item = " + item_atual.id_item
                    + " and id_orgao = " + Util.quotarStr(Global.Orgao.id)
                    + " and id_exercicio = " + Global.exercicio;
            PreparedStatement ps3 = transacao.prepareStatement(sql3);
            ps3.setString(1, processo.getId_processo());
            ResultSet rs = ps3.executeQuery();
            // Reads every quotation of this item to assign vencedor from its classification.
            while (rs.next()) {
                // Classification 1 gives vencedor 2.
                if (rs.getInt("CLASSIFICACAO") == 1) {
                    String classificacao = "update obtanix_cotacao set vencedor = 2 where id_processo = ? and id_modalidade = " + processo.getId_modalidade()
                            + " and id_processo_item = " + item_atual.id_item
                            + " and id_orgao = " + Util.quotarStr(Global.Orgao.id)
                            + " and id_exercicio = " + Global.exercicio
                            + " and id_fornecedor = " + rs.getInt("ID_FORNECEDOR");
                    PreparedStatement upd = transacao.prepareStatement(classificacao);
                    upd.setString(1, processo.getId_processo());
                    upd.executeUpdate();
                    upd.close();
                } else if (rs.getInt("CLASSIFICACAO") == 5000 || rs.getInt("CLASSIFICACAO") == 10000) {
                    String classificacao = "update obtanix_cotacao set vencedor = 0 where id_processo = ? and id_modalidade = " + processo.getId_modalidade()
                            + " and id_processo_item = " + item_atual.id_item
                            + " and id_orgao = " + Util.quotarStr(Global.Orgao.id)
                            + " and id_exercicio = " + Global.exercicio
                            + " and id_fornecedor = " + rs.getInt("ID_FORNECEDOR");
                    PreparedStatement upd = transacao.prepareStatement(classificacao);
                    upd.setString(1, processo.getId_processo());
                    upd.executeUpdate();
                    upd.close();
                } else if (rs.getInt("CLASSIFICACAO") == 5000 && rs.getInt("CLASSIFICACAO") == 10000) {
                    continue;
                } else {
                    String classificacao = "update obtanix_cotacao set vencedor = 6 where id_processo = ? and id_modalidade = " + processo.getId_modalidade()
                            + " and id_processo_item = " + item_atual.id_item
                            + " and id_orgao = " + Util.quotarStr(Global.Orgao.id)
                            + " and id_exercicio = " + Global.exercicio
                            + " and id_fornecedor = " + rs.getInt("ID_FORNECEDOR");
                    PreparedStatement upd = transacao.prepareStatement(classificacao);
                    upd.setString(1, processo.getId_processo());
                    upd.executeUpdate();
                    upd.close();
                }
            }
            rs.close();
            // Second commit, for the winner flags, after which the form closes and its callback
            // runs.
            transacao.commit();
            fechar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This sets the composite key of obtanix_processo in the order id_processo, id_modalidade,
     * id_exercicio, id_orgao. The code below reads getValor()[0] as the process and getValor()[1]
     * as the modality, so that order must be kept.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        // The composite key has four columns, and the values array given to setValor must follow
        // the same order.
        super.setTabela("obtanix_processo");
        super.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);
        super.setValor(valorChavePrimaria);
        super.addContainer(pnlCentro);
        // Binds the process column ARREDONDAR_DECIMAIS, so preencherCampos below fills it along
        // with the screen fields.
        this.arredondar_decimais = super.addCampoInterno("ARREDONDAR_DECIMAIS", Types.VARCHAR, null);
        operacao = ModeloCadastro.TipoOperacao.alteracao;
        // Loads the record for the key before getValor is read below.
        super.preencherCampos(true);
        processo = new DlgBuscaProcesso.Processo();
        processo.setId_modalidade(Integer.parseInt(getValor()[1]));
        processo.setId_processo(getValor()[0]);
        // Lets the process check whether it is a revenue auction through transacao before
        // exibirProcesso adjusts the labels.
        processo.setPregaoReceita(transacao);
        exibirProcesso(processo);
    }

    /**
     * Rolls back the connection returned by getTransacao and closes the form; if the rollback
     * fails, the unchecked exception stops it before fechar.
     */
    private void cancelar() {
        try {
            getTransacao().rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        fechar();
    }

    /**
     * Every way of leaving the form goes through here, so the callback set by the opener always
     * runs after super.fechar.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (getCallback() != null) {
            getCallback().acao();
        }
    }

    /**
     * Rebuilds the table and vetor_fornecedores from two queries: first the latest bid of each
     * supplier for this item, then the quotations of suppliers who may not have bid. Finally it
     * moves the head supplier's row to the top.
     */
    private void preencherTabela() {
        vetor_fornecedores.clear();
        eddyModel.clearRows();
        String inner = "";
        String referencia = "";
        // The item join and the two extra columns are added only when the reference value is
        // shown, because the rounding code below reads referencia and REDUCAO.
        if (exibe_preco_referencia) {
            inner = "INNER JOIN OBTANIX_PROCESSO_ITEM I ON I.id_processo_item = LPL.id_processo_item\n"
                    + "            AND I.id_orgao = LPL.id_orgao \n";
            referencia = ", I.referencia, I.reducao \n";
        }
        // Keeps only each supplier's highest ID_PREGAO_LANCE with status 0, 1 or 300, and leaves
        // out suppliers whose negotiation row has status 2 (disabled). Ordering by status
        // descending and then by unit value decides the negotiation order.
        String sql = "SELECT F.NOME, C.MARCA, LPL.VALOR_UNITARIO, LPL.VALOR_TOTAL, LPI.QUANTIDADE, LPL.ID_FORNECEDOR, LP.EPP_ME "
                + referencia
                + "FROM OBTANIX_PREGAO_LANCE LPL \n"
                + inner
                + "    INNER JOIN FORNECEDOR F ON LPL.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                + "        AND LPL.ID_ORGAO = F.ID_ORGAO \n"
                + "    INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON LPL.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM \n"
                + "    INNER JOIN OBTANIX_PROPONENTE LP ON LPL.ID_FORNECEDOR = LP.ID_FORNECEDOR \n"
                + "        AND LPI.ID_ORGAO = LP.ID_ORGAO \n"
                + "        AND LPI.ID_EXERCICIO = LP.ID_EXERCICIO  \n"
                + "        AND LPI.ID_PROCESSO = LP.ID_PROCESSO \n"
                + "        AND LPI.ID_MODALIDADE = LP.ID_MODALIDADE \n"
                + "    LEFT JOIN OBTANIX_PREGAO_NEGOCIACAO LPN ON LPN.ID_PROCESSO_ITEM = LPL.ID_PROCESSO_ITEM \n"
                + "        AND LPN.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                + "        AND LPN.ID_ORGAO = F.ID_ORGAO \n"
                + "    LEFT JOIN OBTANIX_COTACAO C ON C.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM \n"
                + "        AND C.ID_ORGAO = LPI.ID_ORGAO \n"
                + "        AND C.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                + "        AND C.MARCA IS NOT NULL \n"
                + "        AND C.MARCA <> '' \n"
                + "WHERE LPL.ID_ORGAO = " + (Util.quotarStr(Global.Orgao.id))
                + "\n    AND LPL.ID_PROCESSO_ITEM = " + item_atual.id_item
                + "\n    AND LPL.STATUS IN(0, 1, 300) \n"
                + "    AND (LPN.STATUS IS NULL OR LPN.STATUS <> 2) \n"
                + "    AND LPL.ID_PREGAO_LANCE = (SELECT MAX(LC2.ID_PREGAO_LANCE) \n"
                + "                                   FROM OBTANIX_PREGAO_LANCE LC2 \n"
                + "                                   WHERE LC2.ID_FORNECEDOR = LPL.ID_FORNECEDOR \n"
                + "                                       AND LC2.ID_PROCESSO_ITEM = LPL.ID_PROCESSO_ITEM) \n"
                + "ORDER BY LPL.STATUS DESC, LPL.VALOR_UNITARIO";
        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            EddyTableModel.Row r;
            boolean primeiro = true;
            // Taken from the first row, which by the ORDER BY is the lowest value among the
            // highest status, not necessarily the lowest overall.
            double menorValor = 0;
            while (rs.next()) {
                if (primeiro) {
                    primeiro = false;
                    menorValor = rs.getDouble("VALOR_UNITARIO");
                }
                // Rows are added in query order, which is also the order of vetor_fornecedores;
                // proximoFornecedor depends on this match.
                r = eddyModel.addRow();
                r.setCellData(0, rs.getString("NOME").trim());
                r.setCellData(1, Util.extrairStr(rs.getString("MARCA")).trim());
                r.setCellData(2, Util.formatarDecimal("#,##0.0000", rs.getDouble("VALOR_UNITARIO")));
                // Tracks the lowest unit value across all bid rows, whatever their status.
                if (rs.getDouble("VALOR_UNITARIO") < preco_minimo) {
                    preco_minimo = rs.getDouble("VALOR_UNITARIO");
                }
                r.setCellData(3, Util.formatarDecimal("#,##0.0000", rs.getDouble("VALOR_TOTAL")));
                boolean eppME = false;
                // A NULL EPP_ME or any value other than 1 counts as false.
                if (rs.getObject("EPP_ME") != null && rs.getInt("EPP_ME") == 1) {
                    eppME = true;
                }
                r.setCellData(5, eppME);
                // Percentage above the first row: with a first value of 10.00 and a row at 10.50,
                // (10.50 − 10.00) × 100 / 10.00 = 5. A first value of 0 gives infinity or NaN from
                // the double division, not an exception.
                r.setCellData(6, Util.formatarDecimal("#,##0.0000", (rs.getDouble("VALOR_UNITARIO") - menorValor) * 100 / menorValor));
                r.setCellData(7, rs.getInt("ID_FORNECEDOR"));
                r.setCellData(8, rs.getDouble("QUANTIDADE"));
                // Here the reduction comes from the query's REDUCAO column, while
                // proximoFornecedor uses item_atual.reducao.
                if (exibe_preco_referencia) {
                    preco_referencia = rs.getDouble("referencia");
                    if ("S".equals(arredondar_decimais.getValor())) {
                        String reduc = Util.extrairStr(rs.getDouble("REDUCAO"));
                        reduc = reduc.substring(reduc.lastIndexOf(".") + 1, reduc.length());
                        switch (reduc.length()) {
                            case 2:
                                preco_referencia = Util.truncarValor(preco_referencia + 0.005, 2);
                                break;
                            case 3:
                                preco_referencia = Util.truncarValor(preco_referencia + 0.0005, 3);
                                break;
                            default:
                                preco_referencia = Util.truncarValor(preco_referencia, 4);
                                break;
                        }
                    }
                }
                FORNECEDOR F = new FORNECEDOR(rs.getInt("ID_FORNECEDOR"),
                        rs.getString("NOME"),
                        rs.getDouble("VALOR_UNITARIO"),
                        false,
                        rs.getString("MARCA"));
                F.epp_me = eppME;
                vetor_fornecedores.add(F);
            }
            rs.getStatement().close();
            rs.close();
            // If the reference join was requested, it is rebuilt with the LC alias and the
            // exercise column for the quotation query; the referencia column list is reused as is.
            if (!inner.trim().equals("")) {
                inner = "    INNER JOIN obtanix_processo_item I ON I.id_processo_item = LC.id_processo_item \n"
                        + "        AND I.ID_ORGAO = LC.ID_ORGAO \n"
                        + "        AND I.ID_EXERCICIO = LC.ID_EXERCICIO \n";
            }
            // Quotations of this item with positive unit value and no classification, or with
            // 5000, ordered by unit value. Classification 10000, set by inabilitaLance, excludes a
            // supplier here.
            sql = "SELECT F.nome, LC.MARCA, LC.vl_unitario, LC.quantidade, F.ID_FORNECEDOR, LP.EPP_ME \n"
                    + referencia
                    + "FROM obtanix_cotacao LC \n"
                    + inner
                    + "    INNER JOIN fornecedor F ON LC.ID_ORGAO = F.ID_ORGAO \n"
                    + "        AND LC.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                    + "    INNER JOIN OBTANIX_PROPONENTE LP ON LC.ID_FORNECEDOR = LP.ID_FORNECEDOR \n"
                    + "        AND LC.ID_ORGAO = LP.ID_ORGAO \n"
                    + "        AND LC.ID_EXERCICIO = LP.ID_EXERCICIO \n"
                    + "        AND LC.ID_PROCESSO = LP.ID_PROCESSO \n"
                    + "        AND LC.ID_MODALIDADE = LP.ID_MODALIDADE \n"
                    + "        AND LC.FASE = LP.FASE \n"
                    + "WHERE LC.ID_PROCESSO = ?"
                    + "\n    AND LC.ID_MODALIDADE = " + processo.getId_modalidade()
                    + "\n    AND LC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\n    AND LC.ID_EXERCICIO = " + Global.exercicio
                    + "\n    AND LC.ID_PROCESSO_ITEM = " + item_atual.id_item
                    + "\n    AND (LC.CLASSIFICACAO IS NULL or lc.classificacao = 5000) \n"
                    + "    AND LC.VL_UNITARIO > 0 \n"
                    + "ORDER BY LC.VL_UNITARIO";
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, processo.getId_processo());
            rs = ps.executeQuery();
            // Quotation rows fill only columns 0 to 3 and 5, so they have no percentage, supplier
            // id or quantity until reorganizaTabela writes percentages.
            while (rs.next()) {
                r = eddyModel.addRow();
                r.setCellData(0, rs.getString("NOME"));
                r.setCellData(1, rs.getString("MARCA"));
                r.setCellData(2, Util.formatarDecimal("#,##0.0000", rs.getDouble("vl_unitario")));
                // There is no stored total on a quotation, so it is computed as unit value ×
                // quantity.
                r.setCellData(3, Util.formatarDecimal("#,##0.0000", rs.getDouble("vl_unitario") * rs.getDouble("quantidade")));
                boolean eppME = false;
                if (rs.getObject("EPP_ME") != null && rs.getInt("EPP_ME") == 1) {
                    eppME = true;
                }
                r.setCellData(5, eppME);
                if (exibe_preco_referencia) {
                    preco_referencia = rs.getDouble("referencia");
                    if ("S".equals(arredondar_decimais.getValor())) {
                        String reduc = Util.extrairStr(rs.getDouble("REDUCAO"));
                        reduc = reduc.substring(reduc.lastIndexOf(".") + 1, reduc.length());
                        switch (reduc.length()) {
                            case 2:
                                preco_referencia = Util.truncarValor(preco_referencia + 0.005, 2);
                                break;
                            case 3:
                                preco_referencia = Util.truncarValor(preco_referencia + 0.0005, 3);
                                break;
                            default:
                                preco_referencia = Util.truncarValor(preco_referencia, 4);
                                break;
                        }
                    }
                }
                FORNECEDOR F = new FORNECEDOR(rs.getInt("ID_FORNECEDOR"),
                        rs.getString("NOME"),
                        rs.getDouble("vl_unitario"),
                        false,
                        rs.getString("MARCA"));
                F.epp_me = eppME;
                vetor_fornecedores.add(F);
            }
            rs.getStatement().close();
            rs.close();
            // When neither query returns a row, get(0) throws IndexOutOfBoundsException, which
            // this SQLException handler does not catch.
            reorganizaTabela(vetor_fornecedores.get(0));
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        // Row 0 now belongs to the head of vetor_fornecedores, so it is marked as under
        // negotiation.
        eddyModel.setValueAt("EM NEGOCIAÇÃO", 0, 4);
    }

    /**
     * Método para identificar e inicialiar o modelo de tabela.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        // The override only delegates, so cell updates behave exactly as in EddyTableModel.
        eddyModel = new EddyTableModel() {
            @Override
            public void setValueAt(Object object, int lin, int col) {
                super.setValueAt(object, lin, col);
            }
        };
        tblItem.setFont(new Font("Dialog", Font.PLAIN, 11));
        scrlItem.setViewportView(tblItem);
        EddyTableModel.Column c;
        //FORNECEDOR
        c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        tblItem.setModel(eddyModel);
        //MARCA
        c = new EddyTableModel.Column();
        c.setColumn("Marca");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        tblItem.setModel(eddyModel);
        //VALOR UNITÁRIO
        c = new EddyTableModel.Column();
        c.setColumn("Preço Unitário");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        //VALOR TOTAL
        c = new EddyTableModel.Column();
        c.setColumn("Preço Total");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        //ESTADO ATUAL
        c = new EddyTableModel.Column();
        c.setColumn("Estado Atual");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);
        //EPP/ME
        c = new EddyTableModel.Column();
        c.setColumn("EPP/ME");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.BOOLEAN);
        eddyModel.addColumn(c);
        //PORCENTAGEM
        c = new EddyTableModel.Column();
        c.setColumn("%");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        //COLUNAS NÃO EXIBÍVEIS
        c = new EddyTableModel.Column();
        c.setColumn("ID_FORNECEDOR");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        //QUANTIDADE
        c = new EddyTableModel.Column();
        c.setColumn("QUANTIDADE");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        //AJUSTAR TABELA
        tblItem.setModel(eddyModel);
        // Seven widths for the seven visible columns; each gets an EddyTableCellRenderer before
        // column 5 is given the Boolean checkbox renderer and editor.
        int[] tamanhoColunas = {190, 180, 40, 35, 55, 30, 10};
        for (int i = 0; i < tamanhoColunas.length; i++) {
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
        }
        tblItem.getColumnModel().getColumn(5).setCellRenderer(tblItem.getDefaultRenderer(Boolean.class));
        tblItem.getColumnModel().getColumn(5).setCellEditor(tblItem.getDefaultEditor(Boolean.class));
        tblItem.getColumnModel().getColumn(5).setPreferredWidth(10);
        //removendo as colunas ID_FORNECEDOR e QUANTIDADE da exibição
        tblItem.removeColumn(tblItem.getColumnModel().getColumn(8));
        tblItem.removeColumn(tblItem.getColumnModel().getColumn(7));
    }

    /**
     * @return the callback
     */
    public Callback getCallback() {
        return callback;
    }

    /**
     * @param callback the callback to set
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Inserts one OBTANIX_PREGAO_NEGOCIACAO row for the current supplier, using the value in
     * txtLance. Callers pass status 0 for a confirmed value, 1 for an unacceptable price, 2 for a
     * disabled supplier, 3 for closing and 4 for an unacceptable product.
     */
    private void salvarLance(
            int status, String motivo, String valorMercado,
            boolean direito_preferencia) {
        // The new key is the table's maximum plus one. An empty table gives NULL, which getInt
        // reads as 0, so the key is 1; if the query fails, the key also stays 1.
        String sql = "select max(id_negociacao) from obtanix_pregao_negociacao";
        int chave = 1;
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            chave = qry.getInt(1) + 1;
            qry.getStatement().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Double lance_total = 0d;
        Double lance_unitario = 0d;
        try {
            // If txtLance cannot be read, the error is printed and the bid is recorded as 0.
            lance_total = txtLance.getDoubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // txtLance holds a total when the item is judged by total, and a unit value otherwise.
        // With quantity 4, a total-judged entry of 100 gives unit 25 and total 100, while a
        // unit-judged entry of 25 gives the same pair.
        if (item_atual.julgar_total) {
            lance_unitario = lance_total / item_atual.quantidade;
        } else {
            lance_unitario = lance_total;
            lance_total = lance_unitario * item_atual.quantidade;
        }
        SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss");
        // A null motivo is written as the SQL literal NULL; otherwise it is quoted.
        motivo = motivo == null ? "NULL" : Util.quotarStr(motivo);
        String direito = direito_preferencia ? Util.quotarStr("S") : "NULL";
        sql = "insert into OBTANIX_PREGAO_NEGOCIACAO (ID_NEGOCIACAO, ID_FORNECEDOR, ID_ORGAO, ID_PROCESSO_ITEM, \n"
                + "DATA, HORA, VALOR_UNITARIO, VALOR_TOTAL, STATUS, MOTIVO_INABILITACAO, VALOR_MERCADO, DIREITO_PREFERENCIA)\n"
                + "VALUES ("
                + chave + ", " + fornecedor_atual.id_fornecedor + ", "
                + Util.quotarStr(Global.Orgao.id) + ", "
                + item_atual.id_item + ", "
                + Util.parseSqlDate(new java.util.Date()) + ", "
                + Util.quotarStr(d.format(new java.util.Date())) + ", "
                + lance_unitario + ", "
                + lance_total + ", " + status + ", "
                + motivo + ", "
                + Util.quotarStr(valorMercado) + ", "
                + direito + ")";
        // The in-memory offer becomes the unit value before the insert runs, so it changes even
        // when the insert then fails.
        fornecedor_atual.proposta = lance_unitario;
        System.out.println(sql);
        try {
            Statement s = transacao.createStatement();
            s.executeUpdate(sql);
            s.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // An insert failure is rethrown unchecked, which stops the action that called this
            // method.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the opener preset txtLance, which salvarLance reads when the item is later closed.
     */
    public void setValorFinalNegociado(double valor) {
        txtLance.setValue(valor);
    }

    /**
     * Puts the preference winner at the head of the queue. Entries with the winner's id at index 1
     * or higher are removed from the end backwards so that removals do not shift unchecked
     * indexes. The winner then replaces index 0, and the old head is inserted at index 1; [A, B,
     * C] with winner C becomes [C, A, B].
     */
    public void setFornecedorDireitoPreferencia(FORNECEDOR fornecedor_vencedor) {
        FORNECEDOR primeiro = this.vetor_fornecedores.get(0);
        for (int i = this.vetor_fornecedores.size() - 1; i >= 1; i--) {
            if (this.vetor_fornecedores.get(i).id_fornecedor == fornecedor_vencedor.id_fornecedor) {
                this.vetor_fornecedores.remove(i);
            }
        }
        this.vetor_fornecedores.set(0, fornecedor_vencedor);
        this.vetor_fornecedores.add(1, primeiro);
        // Resetting to -1 makes proximoFornecedor select row 0, which reorganizaTabela then fills
        // with the winner.
        linha_fornecedor = -1;
        proximoFornecedor();
        reorganizaTabela(fornecedor_vencedor);
    }

    /**
     * Moves the given supplier's row to the top, rebuilt from the object, and recomputes every
     * other row's percentage relative to its offer while clearing their status text.
     */
    private void reorganizaTabela(FORNECEDOR primeiro) {
        int index = 0;
        // Matches rows by the hidden supplier id in column 7; if no row matches, index stays 0,
        // and row 0 is the one replaced.
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            if (eddyModel.getRow(i).getCell(7).getData() != null
                    && Util.extrairInteiro(eddyModel.getRow(i).getCell(7).getData()) == primeiro.id_fornecedor) {
                index = i;
                break;
            }
        }
        // The quantity must be read from the old row before it is removed; the new top row does
        // not store it in column 8.
        double quantidade = Util.extrairDouble(eddyModel.getRow(index).getCell(8).getData());
        eddyModel.removeRow(index);
        EddyTableModel.Row r = eddyModel.addRow(0);
        r.setCellData(0, primeiro.nome);
        r.setCellData(1, primeiro.marca);
        // The top row receives raw doubles for price and total, not the formatted text used
        // elsewhere; atualizaValorFinal writes formatted text into it later.
        r.setCellData(2, primeiro.proposta);
        r.setCellData(3, quantidade * primeiro.proposta);
        r.setCellData(4, "EM NEGOCIAÇÃO");
        r.setCellData(5, primeiro.epp_me);
        r.setCellData(6, 0);
        r.setCellData(7, primeiro.id_fornecedor);
        double porcentagem;
        String porcentagem_formatada;
        for (int i = 1; i < eddyModel.getRowCount(); i++) {
            // Parses each row's Brazilian-formatted unit price: with primeiro at 10 and a row
            // showing 10,5000, (10.5 − 10) × 100 / 10 = 5.
            porcentagem = (Util.parseBrStrToDouble(eddyModel.getRow(i).getCell(2).getData().toString()) - primeiro.proposta)
                    * 100 / primeiro.proposta;
            porcentagem_formatada = Util.parseSqlToBrFloat(porcentagem);
            eddyModel.setValueAt(porcentagem_formatada, i, 6);
            eddyModel.setValueAt("", i, 4);
        }
        eddyModel.fireTableDataChanged();
    }

    /**
     * Validates and saves a new value typed for the current supplier. It returns false only when
     * the value moves the wrong way or is zero; after any other outcome, including a refused
     * confirmation or an exception, it clears the field and returns true.
     */
    private boolean atualizaValorFinal(boolean mensagem) {
        try {
            double proposta = fornecedor_atual.proposta;
            // The comparison is made on the same basis as the entry: with proposta 2.5, quantity
            // 10 and judging by total, the reference point is 25.
            if (item_atual.julgar_total) {
                proposta = fornecedor_atual.proposta * item_atual.quantidade;
            }

            // An unchanged value returns true at once, with nothing saved.
            if (txtLance.getDoubleValue() == proposta) {
                return true;
            } else if (txtLance.getDoubleValue() >= proposta && !processo.isPregaoReceita()) {
                Util.mensagemAlerta("O valor negociado deve, necessariamente, ser menor ou igual a oferta atual!");
                return false;
            } else if (txtLance.getDoubleValue() <= proposta && processo.isPregaoReceita()) {
                Util.mensagemAlerta("O valor negociado deve, necessariamente, ser maior ou igual a oferta atual!");
                return false;
            }
            String opcoes[] = {"SIM", "NÃO"};
            if (JOptionPane.showOptionDialog(this, "Confirma o novo valor negociado?", "Confirmação",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
                // salvarLance, called next, overwrites proposta with the unit value it derives
                // from txtLance, so the table update below shows unit and total correctly.
                if (item_atual.julgar_total) {
                    fornecedor_atual.proposta = txtLance.getDoubleValue();
                } else {
                    // The zero check applies only on this branch, that is, when the item is not
                    // judged by total.
                    if (txtLance.getDoubleValue() == 0f) {
                        Util.mensagemErro("Valor inválido");
                        return false;
                    } else {
                        fornecedor_atual.proposta = txtLance.getDoubleValue() / item_atual.quantidade;
                    }
                }
                lbProposta.setText("R$" + Util.formatarDecimal("#,##0.0000", txtLance.getDoubleValue()));
                // Status 0 records a confirmed new value.
                salvarLance(0, null, null, false);
                // atualiza a linha do fornecedor atual na tabela
                eddyModel.setValueAt(Util.formatarDecimal("#,##0.0000", fornecedor_atual.proposta), linha_fornecedor, 2);
                eddyModel.setValueAt(Util.formatarDecimal("#,##0.0000", fornecedor_atual.proposta * item_atual.quantidade), linha_fornecedor, 3);
                eddyModel.fireTableDataChanged();
            }
        } catch (Exception e) {
            // With mensagem false, as labLink9 passes, an exception ends silently and the method
            // still returns true, so closing continues with the current offer.
            if (mensagem) {
                Util.mensagemErro("Informe o valor negociado!");
            }
        }
        txtLance.setText("");
        txtLance.requestFocus();
        return true;
    }

    /**
     * F12 opens the item-winners dialog.
     */
    protected void eventoF12() {
        exibirVencedores();
    }

    /**
     * Opens a modal dialog with PregaoVencedores for the same process; its callback disposes the
     * dialog, and setVisible blocks until then.
     */
    private void exibirVencedores() {
        final JDialog dlg = new JDialog();
        dlg.setModal(true);
        dlg.setTitle("Itens e vencedores");
        dlg.setSize(670, 600);
        Dimension dimension = dlg.getToolkit().getScreenSize();
        // Centers the dialog by hand; setLocationRelativeTo(null) below centers it again on the
        // screen.
        int x = ((int) (dimension.getWidth() - dlg.getSize().getWidth())) / 2;
        int y = ((int) (dimension.getHeight() - dlg.getSize().getHeight())) / 2;
        dlg.setLocation(x, y);
        Callback callbackDialogo = new Callback() {
            @Override
            public void acao() {
                dlg.dispose();
            }
        };
        PregaoVencedores pnl = new PregaoVencedores(acesso, valorChavePrimaria);
        pnl.setCallback(callbackDialogo);
        dlg.setContentPane(pnl);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    public boolean isIsDireitoPreferencia() {
        return isDireitoPreferencia;
    }

    public void setIsDireitoPreferencia(boolean isDireitoPreferencia) {
        this.isDireitoPreferencia = isDireitoPreferencia;
    }
    
    
    
    /**
     * Builds the panels: the header strip, the process fields and supplier table, the value panel
     * with its captions, and the row of action links with Cancelar.
     */
    private void initComponents() {

        pnlTopo = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jSeparator6 = new javax.swing.JSeparator();
        pnlCentro = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        txtCodigo = new javax.swing.JTextField();
        scrlItem = new javax.swing.JScrollPane();
        txtObjeto = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        txtModalidade = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        lbItem = new javax.swing.JLabel();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnCancelar = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        labLink7 = new componente.EddyLinkLabel();
        labLink8 = new componente.EddyLinkLabel();
        labLink6 = new componente.EddyLinkLabel();
        labLink9 = new componente.EddyLinkLabel();
        labLink10 = new componente.EddyLinkLabel();

        jPanel1 = new javax.swing.JPanel();
        txtLance = new componente.EddyNumericField();
        lbProposta = new javax.swing.JLabel();
        lbPrecoMinimo = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        jSeparator3 = new javax.swing.JSeparator();
        jSeparatorReferencia = new javax.swing.JSeparator();
        lbValorReferencia = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel9 = new javax.swing.JLabel();
        lbCriterio = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        lbFornecedor = new javax.swing.JLabel();
        lbReferencia = new javax.swing.JLabel();
        

        // The focus handler it calls has an empty body.
        addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        pnlTopo.setBackground(new java.awt.Color(250, 250, 255));
        pnlTopo.setPreferredSize(new java.awt.Dimension(100, 23));

        jLabel8.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        jLabel8.setText("Negociações e Habilitação");

        jSeparator6.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator6.setForeground(new java.awt.Color(0, 102, 0));

        org.jdesktop.layout.GroupLayout pnlTopoLayout = new org.jdesktop.layout.GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
                pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1082, Short.MAX_VALUE)
                .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addContainerGap())
        );
        pnlTopoLayout.setVerticalGroup(
                pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, java.awt.BorderLayout.NORTH);

        pnlCentro.setBackground(new java.awt.Color(250, 250, 255));

        jLabel3.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel3.setText("Processo:");

        txtCodigo.setEditable(false);
        txtCodigo.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12)); // NOI18N
        txtCodigo.setName(""); // NOI18N
        txtCodigo.setPreferredSize(new java.awt.Dimension(128, 21));

        scrlItem.setBackground(new java.awt.Color(250, 250, 250));

        txtObjeto.setEditable(false);
        txtObjeto.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12)); // NOI18N
        txtObjeto.setName(""); // NOI18N
        txtObjeto.setPreferredSize(new java.awt.Dimension(128, 21));

        jLabel4.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel4.setText("Modalidade:");

        txtModalidade.setEditable(false);
        txtModalidade.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12)); // NOI18N
        txtModalidade.setName(""); // NOI18N
        txtModalidade.setPreferredSize(new java.awt.Dimension(128, 21));

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel5.setText("Item:");

        lbItem.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        lbItem.setForeground(new java.awt.Color(102, 0, 0));
        lbItem.setText("Item:");
        lbItem.setName(""); // NOI18N

        pnlBaixo.setBackground(new java.awt.Color(250, 250, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 0));

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Negociações", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Bitstream Vera Sans", 1, 11))); // NOI18N

        // Confirmar Valor Final runs atualizaValorFinal with messages enabled.
        labLink7.setBackground(new java.awt.Color(255, 255, 255));
        labLink7.setHorizontalAlignment(SwingConstants.CENTER);
        labLink7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Confirmar.png"))); // NOI18N
        labLink7.setText("Confirmar Valor Final");
        labLink7.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        labLink7.setName(""); // NOI18N
        labLink7.setOpaque(false);
        labLink7.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labLink7MouseClicked(evt);
            }
        });

        // The constructor renames this link when the item is being declared unacceptable; its
        // handler chooses status 4 or 1 from the same flag.
        labLink8.setBackground(new java.awt.Color(255, 255, 255));
        labLink8.setHorizontalAlignment(SwingConstants.CENTER);
        labLink8.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/dollar_green.gif"))); // NOI18N
        labLink8.setText("Preço Inaceitável");
        labLink8.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        labLink8.setName(""); // NOI18N
        labLink8.setOpaque(false);
        labLink8.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labLink8MouseClicked(evt);
            }
        });

        // Fornecedor Inabilitado asks for a reason and a market value before recording status 2.
        labLink6.setBackground(new java.awt.Color(255, 255, 255));
        labLink6.setHorizontalAlignment(SwingConstants.CENTER);
        labLink6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/not_ok.gif"))); // NOI18N
        labLink6.setText("Fornecedor Inabilitado");
        labLink6.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        labLink6.setName(""); // NOI18N
        labLink6.setOpaque(false);
        labLink6.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labLink6MouseClicked(evt);
            }
        });

        // Encerrar Item saves any typed value, then confirms the closing in PregaoEncerrarItem.
        labLink9.setBackground(new java.awt.Color(255, 255, 255));
        labLink9.setHorizontalAlignment(SwingConstants.CENTER);
        labLink9.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/symbol_ok.gif"))); // NOI18N
        labLink9.setText("Encerrar Item");
        labLink9.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        labLink9.setName(""); // NOI18N
        labLink9.setOpaque(false);
        labLink9.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labLink9MouseClicked(evt);
            }
        });

        // Fracassar marks the whole item as failed, without writing a negotiation row.
        labLink10.setBackground(new java.awt.Color(255, 255, 255));
        labLink10.setHorizontalAlignment(SwingConstants.CENTER);
        labLink10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/not_ok.gif"))); // NOI18N
        labLink10.setText("Fracassar");
        labLink10.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        labLink10.setName(""); // NOI18N
        labLink10.setOpaque(false);
        labLink10.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labLink10MouseClicked(evt);
            }
        });
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .add(6, 6, 6)
                .add(labLink7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labLink10, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE)
                .add(36, 36, 36)
                .add(labLink6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(18, 18, 18)
                .add(labLink8, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                .add(10, 10, 10)
                .add(labLink9, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
                .add(8, 8, 8))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(labLink7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(labLink8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(labLink6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(labLink9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(labLink10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.setBackground(new java.awt.Color(250, 250, 255));
        jPanel1.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 102), 1, true));

        // Four decimals, matching the format of the labels and table cells.
        txtLance.setDecimalFormat("#,##0.0000");
        txtLance.setMaximumFractionDigits(4);
        txtLance.setName(""); // NOI18N

        lbProposta.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        lbProposta.setForeground(new java.awt.Color(0, 0, 102));
        lbProposta.setHorizontalAlignment(SwingConstants.CENTER);
        lbProposta.setText("Item:");
        lbProposta.setName(""); // NOI18N

        lbPrecoMinimo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        lbPrecoMinimo.setForeground(new java.awt.Color(0, 0, 102));
        lbPrecoMinimo.setHorizontalAlignment(SwingConstants.CENTER);
        lbPrecoMinimo.setText("Item:");
        lbPrecoMinimo.setName(""); // NOI18N

        jSeparator2.setForeground(new java.awt.Color(0, 51, 102));
        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setPreferredSize(new java.awt.Dimension(60, 20));

        jSeparator3.setForeground(new java.awt.Color(0, 51, 102));
        jSeparator3.setOrientation(SwingConstants.VERTICAL);

        jSeparatorReferencia.setForeground(new java.awt.Color(0, 51, 102));
        jSeparatorReferencia.setOrientation(SwingConstants.VERTICAL);
        jSeparatorReferencia.setPreferredSize(new java.awt.Dimension(60, 20));

        lbValorReferencia.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        lbValorReferencia.setForeground(new java.awt.Color(255, 0, 0));
        lbValorReferencia.setHorizontalAlignment(SwingConstants.CENTER);
        lbValorReferencia.setText("Item:");
        lbValorReferencia.setName(""); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // From left to right: the input, the current offer, the reference value and the lowest
        // price, aligned with the captions jLabel11, jLabel12, lbReferencia and jLabel13 in
        // pnlBaixo.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(txtLance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 223, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbProposta, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparatorReferencia, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbValorReferencia, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbPrecoMinimo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator3)
                .add(jSeparatorReferencia, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(lbProposta, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lbPrecoMinimo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(txtLance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(lbValorReferencia, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jLabel11.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 14)); // NOI18N
        jLabel11.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel11.setText("Valor Final Negociado (R$):");

        jLabel12.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 14)); // NOI18N
        jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel12.setText("Valor Atual da Proposta:");

        jLabel13.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 14)); // NOI18N
        jLabel13.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel13.setText("Menor Preço:");

        lbCriterio.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        lbCriterio.setHorizontalAlignment(SwingConstants.CENTER);
        lbCriterio.setText("ITEM");

        jLabel7.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 14)); // NOI18N
        jLabel7.setText("FORNECEDOR:");

        lbFornecedor.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 14)); // NOI18N
        lbFornecedor.setForeground(new java.awt.Color(0, 0, 102));
        lbFornecedor.setText("Item:");
        lbFornecedor.setName(""); // NOI18N

        lbReferencia.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lbReferencia.setHorizontalAlignment(SwingConstants.LEFT);
        lbReferencia.setText("Valor de Referência:");

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jSeparator1)
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(jLabel7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbFornecedor))
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(jLabel11, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(26, 26, 26)
                .add(jLabel12, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(52, 52, 52)
                .add(lbReferencia, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(35, 35, 35)
                .add(jLabel13, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(150, 150, 150)))
                .addContainerGap())))
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jSeparator5)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(lbCriterio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 180, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(lbCriterio)
                .add(4, 4, 4)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel7)
                .add(lbFornecedor))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel11)
                .add(jLabel12)
                .add(jLabel13)
                .add(lbReferencia))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(23, 23, 23)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 19, Short.MAX_VALUE)
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(btnCancelar))
        );

        jLabel9.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 10)); // NOI18N
        jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel9.setText("Critério de Julgamento");

        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
                pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlBaixo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlCentroLayout.createSequentialGroup()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel5)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel3)
                .add(jLabel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtObjeto, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(txtModalidade, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lbItem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 635, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(scrlItem)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 190, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())))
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
                .add(jLabel4)
                .add(txtModalidade, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel5)
                .add(lbItem))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlItem, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pnlCentro holds everything below the header, and iniciarCadastro registers it as the
        // ModeloCadastro container.
        add(pnlCentro, java.awt.BorderLayout.CENTER);
    }

    /**
     * Closes the item with the current supplier after an optional warning about the reference
     * value and a confirmation dialog; any exception is printed and the form stays open.
     */
    private void labLink9MouseClicked(MouseEvent evt) {
        try {
            // If a value was typed, atualizaValorFinal(false) saves it first; otherwise closing
            // continues with the current offer.
            if (!txtLance.getText().trim().isEmpty()) {
                if (!atualizaValorFinal(false)) {
                    return;
                }
            }
            // The current offer, expressed on the same basis as the entry field.
            Double valor_atual = item_atual.julgar_total
                    ? fornecedor_atual.proposta * item_atual.quantidade
                    : fornecedor_atual.proposta;
            // Only when the reference is shown: for a total-judged item with reference 3.00 and
            // quantity 10, an offer total of 32 exceeds 30 and asks for confirmation.
            if (this.exibe_preco_referencia
                    && valor_atual > (item_atual.julgar_total ? preco_referencia * item_atual.quantidade : preco_referencia)) {
                if (!Util.confirmado("O valor negociado está acima do valor de referência, deseja encerrar mesmo assim?")) {
                    return;
                }
            }
            // Loads the current offer into txtLance so that the status-3 row written by
            // encerrarItem records it.
            if (item_atual.julgar_total) {
                txtLance.setValue(fornecedor_atual.proposta * item_atual.quantidade);
            } else {
                txtLance.setValue(fornecedor_atual.proposta);
            }
            PregaoEncerrarItem prg = new PregaoEncerrarItem(acesso,
                    item_atual.nome,
                    fornecedor_atual.nome,
                    txtLance.getDoubleValue(),
                    !item_atual.julgar_total,
                    item_atual.quantidade);

            prg.setLocationRelativeTo(null);
            prg.setVisible(true);
            // The dialog is shown modally, and the item is closed only when it reports a positive
            // result.
            if (prg.resultado) {
                this.encerrarItem(isDireitoPreferencia);
            }
         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects the current supplier's offer as an unacceptable product (status 4) or price (status
     * 1), then moves to the next supplier or closes the form when none remain.
     */
    private void labLink8MouseClicked(MouseEvent evt) {
        //preco inaceitavel
        String opcoes[] = {"SIM", "NÃO"};
        if (desclassificarItem) {
            if (JOptionPane.showOptionDialog(this, "Produto considerado inaceitável. Confirma?", "Confirmação",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
                // Puts the unchanged current offer in txtLance so that the rejection row records
                // that value.
                if (item_atual.julgar_total) {
                    txtLance.setValue(fornecedor_atual.proposta * item_atual.quantidade);
                } else {
                    txtLance.setValue(fornecedor_atual.proposta);
                }
                salvarLance(4, null, null, false);
                eddyModel.setValueAt("PRODUTO INACEITÁVEL", linha_fornecedor, 4);
                // Removing the head first lets proximoFornecedor take the next supplier from index
                // 0 and the next table row.
                vetor_fornecedores.remove(0);
                eddyModel.fireTableDataChanged();
                // With no supplier left, the form closes without committing transacao.
                if (vetor_fornecedores.isEmpty()) {
                    fechar();
                } else {
                    proximoFornecedor();
                }
            }
        } else {
            if (JOptionPane.showOptionDialog(this, "Preço considerado inaceitável. Confirma?", "Confirmação",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
                if (item_atual.julgar_total) {
                    txtLance.setValue(fornecedor_atual.proposta * item_atual.quantidade);
                } else {
                    txtLance.setValue(fornecedor_atual.proposta);
                }
                salvarLance(1, null, null, false);
                eddyModel.setValueAt("PREÇO INACEITÁVEL", linha_fornecedor, 4);
                vetor_fornecedores.remove(0);
                eddyModel.fireTableDataChanged();
                if (vetor_fornecedores.isEmpty()) {
                    fechar();
                } else {
                    proximoFornecedor();
                }
            }
        }
    }

    /**
     * Messages are enabled, so an unreadable value shows "Informe o valor negociado!".
     */
    private void labLink7MouseClicked(MouseEvent evt) {
        atualizaValorFinal(true);
    }

    /**
     * Disables the current supplier after confirmation; the dialog collects the reason and market
     * value and then runs the callback, which records status 2, sets classification 10000 through
     * inabilitaLance and moves on.
     */
    private void labLink6MouseClicked(MouseEvent evt) {
        String opcoes[] = {"SIM", "NÃO"};
        if (JOptionPane.showOptionDialog(this, "O fornecedor será inabilitado. Confirma?", "Confirmação",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
            DlgFornecedorInabilitado dlg = new DlgFornecedorInabilitado(true, new DlgFornecedorInabilitado.Callback() {
                @Override
                public void acao(String motivo, String valorMercado) {
                    if (item_atual.julgar_total) {
                        txtLance.setValue(fornecedor_atual.proposta * item_atual.quantidade);
                    } else {
                        txtLance.setValue(fornecedor_atual.proposta);
                    }
                    // The negotiation row goes through transacao, while inabilitaLance commits
                    // through its own connection.
                    salvarLance(2, motivo, valorMercado, false);
                    inabilitaLance();
                    eddyModel.setValueAt("INABILITADO", linha_fornecedor, 4);
                    vetor_fornecedores.remove(0);
                    eddyModel.fireTableDataChanged();
                    if (vetor_fornecedores.isEmpty()) {
                        fechar();
                    } else {
                        proximoFornecedor();
                    }
                }
            });
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
        }
    }

    private void formFocusGained(FocusEvent evt) {
    }

    /**
     * Rolls back to the savepoint and then calls cancelar for a full rollback and close; a
     * savepoint failure is only printed, and cancelling continues.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        try {
            this.transacao.rollback(this.save_before_negotiation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cancelar();
    }

    /**
     * Marks every quotation of this item as failed, with classification 5000 and vencedor 0, and
     * records the failure, then closes the form.
     */
    private void labLink10MouseClicked(MouseEvent evt) {
        String opcoes[] = {"SIM", "NÃO"};
        if (JOptionPane.showOptionDialog(this, "Deseja realmente considerar esse item como Fracassado?", "Confirmação",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
            // No supplier filter: every quotation of the item is changed.
            String sql = "UPDATE OBTANIX_COTACAO SET CLASSIFICACAO = 5000, VENCEDOR = 0 \n"
                    + "where ID_PROCESSO = ?"
                    + "\nand ID_MODALIDADE = " + processo.getId_modalidade()
                    + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand ID_EXERCICIO = " + Global.exercicio
                    + "\nand ID_PROCESSO_ITEM = " + this.item_atual.id_item;
            try {
                // The update runs and is committed on the connection from acesso.
                Connection c = acesso.getEddyConexao();
                PreparedStatement s = c.prepareStatement(sql);
                s.setString(1, processo.getId_processo());
                s.executeUpdate();
                s.close();
                try {
                    // Stores classification 5000, vencedor 1, the item's order and name, and
                    // ESTORNADO 'N'. It goes through transacao, so it is not committed here and
                    // follows the caller's commit or rollback.
                    sql = "INSERT INTO OBTANIX_COTACAO_FRACASSADO(CLASSIFICACAO, ID_PROCESSO, ID_PROCESSO_ITEM, VENCEDOR, ORDEM, DESCRICAO, ESTORNADO) VALUES(5000 ,"
                            + "?"
                            + "," + this.item_atual.id_item
                            + ",1," + this.item_atual.ordem + ","
                            + Util.quotarStr(this.item_atual.nome)
                            + ",'N')";
                    PreparedStatement ins = transacao.prepareStatement(sql);
                    ins.setString(1, processo.getId_processo());
                    ins.executeUpdate();
                    ins.close();
                } catch (Exception ex) {
                    // A failed insert only shows a message; the classification update is still
                    // committed below.
                    Util.mensagemErro("Erro ao salvar dados do fracasso do item");
                    ex.printStackTrace();
                }
                c.commit();
                c.close();
                fechar();
            } catch (Exception e) {
                Util.mensagemErro("Erro ao fracassar item");
                e.printStackTrace();
            }
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSeparator jSeparatorReferencia;
    /**
     * The action links are public, unlike the other components, so code outside this class can
     * reach them.
     */
    public componente.EddyLinkLabel labLink10;
    public componente.EddyLinkLabel labLink6;
    public componente.EddyLinkLabel labLink7;
    public componente.EddyLinkLabel labLink8;
    public componente.EddyLinkLabel labLink9;
    /**
     * Set by the constructor from julgar_total, and replaced by exibirProcesso for revenue
     * auctions.
     */
    private javax.swing.JLabel lbCriterio;
    private javax.swing.JLabel lbFornecedor;
    private javax.swing.JLabel lbItem;
    private javax.swing.JLabel lbPrecoMinimo;
    /**
     * Shows the current offer, as a total or a unit value depending on how the item is judged;
     * atualizaValorFinal writes the typed value into it.
     */
    private javax.swing.JLabel lbProposta;
    private javax.swing.JLabel lbReferencia;
    /**
     * Visible only when the reference value is shown; proximoFornecedor fills it after rounding.
     */
    private javax.swing.JLabel lbValorReferencia;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCentro;
    private javax.swing.JPanel pnlTopo;
    private javax.swing.JScrollPane scrlItem;
    private javax.swing.JTextField txtCodigo;
    /**
     * The only input of the form; it holds a total when the item is judged by total and a unit
     * value otherwise, and salvarLance converts between the two.
     */
    private componente.EddyNumericField txtLance;
    private javax.swing.JTextField txtModalidade;
    private javax.swing.JTextField txtObjeto;
    // End of variables declaration//GEN-END:variables
}
