/*
 * Builds and saves supply orders (rows in COMPRA and COMPRA_ITEM) from the winning quotations of a
 * process, one supplier after another from a queue. The constructor resolves the process from
 * Global.processo or a search dialog, takes the supplier queue from CompraFornecedor, and
 * nextSupplier pops its head, loads the supplier and RCMS, and fills the ficha combo. Selecting a
 * ficha fills the sub-elements, the item grid and the balance panel. salvarRegistro runs
 * permitirSalvar, inserts the header under a MAX+1 key, lets saveItens insert the pending rows and
 * stamp their source rows with that key, then commits on the EddyConnection held in transaction.
 * After a save the form resets through novoRegistro while suppliers remain; otherwise it closes
 * and fires the callback.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;
import comum.cadastro.Despesa;
import comum.compra.DlgSelecionarPrazo;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;
import eddydata.sql.CampoValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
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
import java.awt.event.MouseMotionAdapter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTitledPanel;

import relatorio.RptOrdem;

public class CompraCad extends ModeloCadastro {

    /**
     * Insertion until a header row exists, alteration afterwards; permitirCadastroItem and
     * preencherCampos switch it. possuiItens, isDataValida, getIdEstoque and permitirCadastroItem
     * branch on it.
     */
    private TipoOperacao operacao;
    private Acesso access;
    private Callback callback;
    /**
     * Raised by txtCodSubelementoKeyReleased while it searches the sub-element combo. The
     * selection changes that search causes are then ignored by txtSubelementoActionPerformed and
     * txtFichaActionPerformed instead of starting their own lookups.
     */
    private boolean changing_value = false;
    /**
     * True until iniciarCadastro finishes, and true again for a moment inside novoRegistro. While
     * it is set, txtFichaActionPerformed returns at once, so combo changes made during setup do
     * not load sub-elements or the grid.
     */
    private boolean starting = true;
    /**
     * Key of the order being edited. It is a MAX+1 value from gerarChave on save, a negative value
     * from gerarChaveTemporaria when a draft header is written, or the loaded key in
     * preencherCampos. saveItens, exibirTotal and imprimirCompra all use it to reach COMPRA or
     * COMPRA_ITEM rows.
     */
    private int id_compra;
    /**
     * Discount that exibirTotal subtracts from the item sum, and that getVlOrcadaDisponivel and
     * getVlPrevisaoDisponivel subtract from the amount already used. vl_ipi is added back in
     * exibirTotal only.
     */
    private double vl_discount = 0;
    private double vl_ipi = 0;
    /**
     * True on a fresh form. While it is true, permitirSalvar skips its "items required" check;
     * permitirCadastroItem clears it once the draft header is stored.
     */
    private boolean insertingFirstItem;
    /**
     * Gate read by selecionarFicha. When true, picking a ficha recomputes the budget and quota
     * balances; when false, only the visibility of the quota widgets is updated.
     */
    private boolean calcBalanceToSelectedSheet = true;
    /**
     * Marks the current key as a temporary negative one; setValor and permitirCadastroItem set it.
     * preencherCampos then leaves txtNumero as it is instead of showing that key.
     */
    private boolean temp = false;
    /**
     * The EddyConnection taken from access in the constructor. Lookups, inserts, commits and
     * rollbacks in this class go through it, and salvarRegistro takes it out of auto-commit only
     * for the length of a save.
     */
    private EddyConnection transaction;
    /**
     * Identifier of the chosen process as passed to preencherLabels, or empty when no process was
     * found. Together with id_modalidade (-1 when not found) it scopes the supplier dialog, the
     * ficha list and the item queries in preencherGrid.
     */
    private String id_processo;
    private int id_modalidade;
    /**
     * Pending items for the current supplier, one Object[7] per row: quantity, material id, unit,
     * description, unit price, line total and process item id. preencherGrid fills it in the same
     * order as the first table rows. lblRemoverMouseClicked removes entries by that same index,
     * and saveItens drains it from the head.
     */
    private Vector vector_itens = new Vector();
    /**
     * Supplier queue returned by CompraFornecedor. Each entry holds the supplier id at [0], an
     * Integer RCMS or null at [1], and an Integer at [2] where 0 selects material fichas.
     * nextSupplier removes the head once it has read the supplier's name, and salvarRegistro
     * closes the form when the queue is empty.
     */
    private Vector<Object[]> vectorSuppliers;
    /**
     * Sub-element choices keyed by ID_REGDESPESA. preencherSubElemento rebuilds it together with
     * txtSubelemento.
     */
    private Map<Integer, Valor> mapaSubelemento = new HashMap<>();
    private int id_supplier;
    /**
     * True when the current queue entry had 0 at [2]. preencherFicha keeps only fichas of the same
     * kind. preencherGrid keeps only items that have an ID_MATERIAL (true) or lack one (false).
     */
    private boolean materialSheet = false;
    /**
     * RCMS of the current supplier entry, or -1 when the entry had none. With -1, preencherGrid
     * reads quantities from OBTANIX_PROCESSO_ITEM and saveItens uses stock 1 and stamps the
     * process item. Otherwise both work through the OBTANIX_MEMORIAL_RCMS rows of that RCMS.
     */
    private int currentRCMS = -1;
    /**
     * Tooltip text per table row index. preencherGrid fills it only for the highlighted rows that
     * were already delivered, and the mouse-motion listener set up in iniciarTabela reads it.
     */
    private Hashtable<Integer, String> mouseHints = new Hashtable<>();
    /**
     * Passed as the last argument to DlgSelecionarPrazo by both deadline links.
     */
    private boolean prazoPgto;
    /**
     * Internal fields, each registered in iniciarCadastro under the COMPRA column named there.
     * salvarRegistro and permitirCadastroItem set their values before calling gerarSqlInsercao.
     */
    private CampoValor campoId_compra;
    private CampoValor campoId_exercicio;
    private CampoValor campoId_orgao;
    private CampoValor campoExcluida;
    private CampoValor campoOperador;
    private CampoValor campoReforco;
    private CampoValor campoPassado;
    private CampoValor campoAdiantamento;
    private CampoValor campoId_prazo;
    private CampoValor campoId_prazo_pgto;
    private CampoValor campoId_rcms;
    /**
     * Holds the process number text read from obtanix_processo (column ID_PROCESSO); checkContract
     * uses it to find the contract. obtanix_2 holds the process identifier itself (column
     * ID_OBTANIX).
     */
    private CampoValor processo;
    private CampoValor obtanix_2;

    /**
     * Combo item type. The inherited value is the key: a ficha id, meta id, modality id, type code
     * or ID_REGDESPESA. The alias is the text shown. despesa carries a ficha's expense code so
     * that getElementoDaFicha can read its digits.
     */
    private class Valor extends eddydata.sql.Valor {

        private String despesa;

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public Valor(Object valor, String alias) {
            super(valor, alias);
        }

        public Valor() {
        }
    }

    /**
     * Delegates with consulta set to false.
     */
    public CompraCad(Acesso access, String[] valorChavePrimaria) {
        this(access, valorChavePrimaria, false);
    }

    /**
     * The order of these calls matters. The widgets must exist before any lookup writes to them,
     * and preencherModalidade must load the modality combo before preencherLabels selects an entry
     * by position. iniciarCadastro registers the table and fields and clears starting, so the
     * ficha that nextSupplier selects later is allowed to load the grid.
     */
    public CompraCad(Acesso access, String[] valorChavePrimaria, boolean consulta) {
        super(access);
        this.access = access;
        transaction = access.getEddyConexao();
        initComponents();
        lblRequisitante.setText("");
        preencherModalidade();
        iniciarCadastro(valorChavePrimaria, consulta);
        // A process preset in Global.processo is used as it is; otherwise the search dialog lets
        // the user pick one.
        if (Global.processo != null) {
            this.preencherLabels(Global.processo.getId_processo(), Global.processo.getId_modalidade());
        } else {
            buscarProcesso();
        }
        // The supplier dialog is scoped by the resolved process and modality. Its finalResult is
        // read right after setVisible returns. When it is false the form closes and returns, so
        // nextSupplier never sees a null queue.
        CompraFornecedor prg = new CompraFornecedor(this.transaction, Util.quotarStr(id_processo), id_modalidade);
        prg.setVisible(true);
        if (prg.finalResult) {
            vectorSuppliers = prg.htResults;
        } else {
            this.fechar();
            return;
        }
        nextSupplier();
        checkContract();
    }

    /**
     * Looks up a contract for the process number, modality, organ and current supplier. A match
     * fills the contract field and both deadlines and refreshes their labels; no match only shows
     * a warning. SQL errors are printed, and the form keeps what it already held.
     */
    private void checkContract() {
        String sql = "select cc.id_contrato, cc.id_prazo, cc.prev_pgto"
                + " from contabil_contrato cc"
                + " where cc.id_processo=" + Util.quotarStr(this.processo.getValor())
                + " and cc.id_modalidade=" + id_modalidade
                + " and cc.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                + " and cc.id_fornecedor=" + id_supplier;
        try {
            ResultSet qry = this.transaction.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                this.txtContrato.setText(qry.getString(1));
                campoId_prazo.setValor(qry.getInt(2));
                campoId_prazo_pgto.setValor(qry.getInt(3));
                // preencherPrazo runs only when a contract was found, to show the deadlines just
                // copied from it.
                preencherPrazo();
                qry.getStatement().close();
                qry.close();
            } else {
                qry.getStatement().close();
                qry.close();
                Util.mensagemAlerta("ATENÇÃO! Fornecedor sem Contrato");
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the head of the supplier queue; an empty queue leaves the form untouched. Example:
     * entry {42, null, 0} sets materialSheet true, currentRCMS -1 and an empty RCMS label, then
     * reads supplier 42's name. The entry is removed only after that name query succeeds, and then
     * preencherFicha reloads the fichas. A failure is printed and the entry stays in the queue.
     */
    private void nextSupplier() {
        if (vectorSuppliers.size() > 0) {
            if (((Integer) vectorSuppliers.get(0)[2]).intValue() == 0) {
                materialSheet = true;
            } else {
                materialSheet = false;
            }
            if (vectorSuppliers.get(0)[1] != null) {
                currentRCMS = ((Integer) vectorSuppliers.get(0)[1]).intValue();
                this.campoId_rcms.setValor(currentRCMS);
                this.txtRcms.setText(new Integer(currentRCMS).toString());
            } else {
                currentRCMS = -1;
                this.campoId_rcms.setValor(null);
                this.txtRcms.setText("");
            }
            this.id_supplier = ((Integer) vectorSuppliers.get(0)[0]).intValue();
            String sql = "select F.NOME "
                    + "from fornecedor f "
                    + " where id_fornecedor=" + this.id_supplier + " and id_orgao=" + Util.quotarStr(Global.Orgao.id);
            try {
                ResultSet qry = this.transaction.createEddyStatement().executeQuery(sql);
                qry.next();
                this.txtFornecedor.setText(qry.getString(1));
                this.txtCodFornecedor.setText(new Integer(id_supplier).toString());
                qry.getStatement().close();
                qry.close();
                vectorSuppliers.remove(0);
                preencherFicha();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the user pick a process. The callback either fills the labels through preencherLabels
     * or, when nothing was chosen, clears them and sets id_processo to empty and id_modalidade to
     * -1.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(this.transaction, new DlgBuscaProcesso.Callback() {
            @Override
            public void acao(DlgBuscaProcesso.Processo processo) {
                if (processo == null) {
                    txtProcesso.setText("");
                    txtObtanix.setText("");
                    txtModalidade.setSelectedIndex(-1);
                    id_processo = "";
                    id_modalidade = -1;
                } else {
                    preencherLabels(processo.getId_processo(), processo.getId_modalidade());
                }
            }
        });
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Reads the process number and checks that the process exists for this organ and exercise. The
     * modality combo is set to position id_modalidade - 1, so modality 3 selects the third entry
     * loaded by preencherModalidade. When no row matches, the parameters themselves are reset, so
     * the fields end up empty and -1 instead of keeping the requested values.
     */
    private void preencherLabels(String id_processo, int id_modalidade) {
        String sql = "select lp.processo, lp.objeto, lp.id_comissao "
                + "from obtanix_processo lp "
                + " where id_processo=" + Util.quotarStr(id_processo)
                + " "
                + " and lp.id_modalidade = " + id_modalidade
                + " "
                + " and lp.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                + " "
                + " and lp.id_exercicio=" + Global.exercicio;
        try {
            ResultSet qry = this.transaction.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                this.processo.setValor(qry.getString(1));
                this.obtanix_2.setValor(id_processo);
                this.txtProcesso.setText(qry.getString(1));
                // The identifier is shown through the ####/#### mask.
                this.txtObtanix.setText(Util.mascarar("####/####", id_processo));
                this.txtModalidade.setSelectedIndex(id_modalidade - 1);
            } else {
                this.txtProcesso.setText("");
                this.txtObtanix.setText("");
                this.txtModalidade.setSelectedIndex(-1);
                id_processo = "";
                id_modalidade = -1;
            }
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save sequence: validation, the check boxes stored as S/N flags, a fresh MAX+1 key, and the
     * RCMS's own ID_PRAZO replacing the contract deadline when it has one. Auto-commit is turned
     * off before the header insert. One affected row leads to saveItens and commit; zero or
     * several lead to rollback and an error message. The finally block restores auto-commit.
     * Printing and moving to the next supplier come after that block, on success and on failure
     * alike.
     */
    public void salvarRegistro(boolean inserirNovo) {
        if (!permitirSalvar()) {
            return;
        }
        int registrosAfetados = 0;
        String chkRef = chkReforco.isSelected() ? "S" : "N";
        String chkPass = chkPassado.isSelected() ? "S" : "N";
        String chkAdiant = chkAdiantamento.isSelected() ? "S" : "N";
        this.campoReforco.setValor(chkRef);
        this.campoAdiantamento.setValor(chkAdiant);
        this.campoPassado.setValor(chkPass);
        boolean imprimir = false;
        try {
            System.out.println("gerando chave...");
            // The key is taken from the highest ID_COMPRA of this exercise and organ, before
            // auto-commit is switched off and before the insert.
            id_compra = gerarChave();
            System.out.println("chave gerada...");
            campoId_compra.setValor(id_compra);
            campoId_exercicio.setValor(Global.exercicio);

            campoId_orgao.setValor(Global.Orgao.id);
            campoExcluida.setValor("N");
            campoOperador.setValor(Global.Usuario.login);

            // campoId_rcms is null when the queue entry had no RCMS.
            if (campoId_rcms.getValor() != null) {
                String sql = "select ID_PRAZO from RCMS where ID_RCMS = "
                        + campoId_rcms.getValor() + " and ID_ORGAO = "
                        + Util.quotarStr(Global.Orgao.id)
                        + " and ID_EXERCICIO = " + Global.exercicio;
                ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
                // Only a non-null RCMS deadline replaces the one set by checkContract or the
                // deadline dialog.
                if (rs.next() && rs.getObject("ID_PRAZO") != null) {
                    campoId_prazo.setValor(rs.getInt(1));
                }
            }

            // From here until commit or rollback, the header and its items form one unit on this
            // connection.
            transaction.setAutoCommit(false);
            String sql = super.gerarSqlInsercao();
            System.out.println("sql gerado...");
            registrosAfetados = access.executarUpdate(transaction, sql);
            System.out.println("sql executado...");
            String[] opcoes = new String[]{"Sim", "Não"};
            // The print question is asked while the insert is still uncommitted; the answer is
            // acted on only after the commit block.
            if (JOptionPane.showOptionDialog(this,
                    "Deseja imprimir a Ordem de Fornecimento?", "Confirmação",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
                imprimir = true;
            }
            if (registrosAfetados == 0) {
                throw new Exception("O registro não foi salvo.");
            } else if (registrosAfetados == 1) {
                saveItens();
                eddyModel.clearRows();
                // Commit comes after the item inserts and stamps, so the header, items and stamps
                // are committed together.
                transaction.commit();
            } else if (registrosAfetados > 1) {
                transaction.rollback();
                throw new Exception("Múltiplos registros afetados.");
            }
            System.out.println("sql commit ok...");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                transaction.rollback();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao salvar registro.", e);
        } finally {
            try {
                // Auto-commit is restored on both the success path and the failure path, including
                // when the rollback itself fails.
                transaction.setAutoCommit(true);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        // imprimirCompra reads the saved order to print it; any exception it throws is discarded.
        if (imprimir) {
            try {
                System.out.println("imprimir compra...");
                imprimirCompra();
                System.out.println("imprimir compra ok...");
            } catch (Exception e) {
            }
        }
        // With suppliers left, the form resets for the next one through novoRegistro; otherwise
        // fechar closes it and fires the callback.
        if (vectorSuppliers.size() > 0) {
            novoRegistro();
        } else {
            fechar();
        }
    }

    /**
     * Declares COMPRA with the composite key ID_COMPRA, ID_EXERCICIO, ID_ORGAO and registers both
     * panels with the base class. The widgets in those panels carry column names through setName,
     * such as DATA, ID_FICHA and TIPO_COMPRA. Values that have no widget are added as internal
     * fields. The date defaults to the latest purchase date, and starting is cleared last so that
     * ficha events during this setup are ignored.
     */
    private void iniciarCadastro(String[] valorChavePrimaria, boolean consulta) {
        super.setTabela("COMPRA");
        super.getChavePrimaria().addCampo("ID_COMPRA", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("ID_EXERCICIO", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("ID_ORGAO", Types.VARCHAR, null);
        super.setValor(valorChavePrimaria);
        super.addContainer(pnlCorpo);
        super.addContainer(pnlGrid);
        campoId_compra = super.addCampoInterno("ID_COMPRA", Types.INTEGER, null);
        campoId_exercicio = super.addCampoInterno("ID_EXERCICIO", Types.INTEGER, null);
        campoId_orgao = super.addCampoInterno("ID_ORGAO", Types.VARCHAR, null);
        campoExcluida = super.addCampoInterno("EXCLUIDA", Types.CHAR, null);
        campoOperador = super.addCampoInterno("OPERADOR", Types.VARCHAR, null);
        campoReforco = super.addCampoInterno("REFORCO", Types.CHAR, null);
        campoPassado = super.addCampoInterno("PASSADO_FORNE", Types.CHAR, null);
        campoAdiantamento = super.addCampoInterno("ADIANTAMENTO", Types.CHAR, null);
        campoId_prazo = super.addCampoInterno("ID_PRAZO", Types.INTEGER, null);
        campoId_prazo_pgto = super.addCampoInterno("PREV_PGTO", Types.INTEGER, null);
        campoId_rcms = super.addCampoInterno("ID_RCMS", Types.INTEGER, null);
        processo = super.addCampoInterno("ID_PROCESSO", Types.VARCHAR, null);
        obtanix_2 = super.addCampoInterno("ID_OBTANIX", Types.VARCHAR, null);

        this.preencherCombos();
        this.iniciarTabela();
        operacao = TipoOperacao.insercao;
        txtData.setText(this.getDataCompra());
        insertingFirstItem = true;
        starting = false;
    }

    public EddyTableModel getEddyTableModel() {
        return eddyModel;
    }

    /**
     * Copies the S/N flags written by salvarRegistro back onto the three check boxes; any value
     * other than S leaves a box cleared.
     */
    private void selecionarChecks() {
        chkReforco.setSelected(Util.extrairStr(campoReforco.getValor()).equals("S"));
        chkAdiantamento.setSelected(Util.extrairStr(campoAdiantamento.getValor()).equals("S"));
        chkPassado.setSelected(Util.extrairStr(campoPassado.getValor()).equals("S"));
    }

    /**
     * During insertion no header exists yet, so it answers false without a query. Otherwise it
     * counts COMPRA_ITEM rows for the stored key. The organ part is concatenated as stored;
     * permitirCadastroItem stores it already wrapped in quotes.
     */
    public boolean possuiItens() {
        try {
            if (operacao == TipoOperacao.insercao) {
                return false;
            }
            String c = "SELECT COUNT(*) FROM COMPRA_ITEM WHERE ID_COMPRA = " + this.getValor()[0] + " AND ID_EXERCICIO = " + this.getValor()[1] + " AND ID_ORGAO = " + this.getValor()[2];

            ResultSet rs = transaction.createEddyStatement().executeQuery(c);
            rs.next();
            try {
                return rs.getInt(1) != 0;
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Prepares the form for the next queued supplier: clears the key, returns to insertion,
     * empties the grid, totals and balances, and sets the default date again. starting is held
     * true while the widgets are reset and cleared before nextSupplier and checkContract load the
     * next entry, so a ficha that gets auto-selected fills the grid.
     */
    public void novoRegistro() {
        System.out.println("novo registro inicio...");
        System.out.println("chave zerada...");
        super.setValor(null);
        System.out.println("chave zerada ok...");
        operacao = TipoOperacao.insercao;
        System.out.println("campos limpados...");
        starting = true;
        System.out.println("campos limpados ok...");
        txtTotal.setText("");
        this.lblRequisitante.setText("");
        eddyModel.clearRows(true);
        chaveValorItem.clear();
        System.out.println("inserindo item vazio...");
        System.out.println("inserindo item vazio ok...");
        txtOrcada.setValue(0l);
        txtSaldoCota.setValue(0l);
        txtSaldoFicha.setValue(0l);
        txtCota.setValue(0l);
        txtData.setText(this.getDataCompra());
        insertingFirstItem = true;
        starting = false;
        this.nextSupplier();
        this.checkContract();
    }

    /**
     * Rejects an order date that cannot be parsed. It also rejects a due date that cannot be
     * parsed, but only when the unmasked due date is not blank. On insertion, the date must not
     * come before the latest purchase date from Funcao.getUltimaDataCompra. An equal date passes
     * because the comparison is strict, and a null latest date skips the check.
     */
    private boolean isDataValida() {

        Date data, ultima_data;
        try {
            data = Util.parseBrStrToDate(txtData.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Data digitada inválida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        String tmp = Util.desmascarar(txtVencimento.getMask(),
                txtVencimento.getText()).trim();
        if (tmp.length() != 0) {
            try {
                Util.parseBrStrToDate(txtVencimento.getText());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Vencimento digitado inválido!",
                        "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        if (operacao == TipoOperacao.insercao) {
            tmp =
                    Funcao.getUltimaDataCompra(access, Global.Orgao.id, Global.exercicio);
            if (tmp == null) {
                ultima_data = null;
            } else {
                ultima_data = Util.parseBrStrToDate(tmp);
            }
            if (ultima_data != null && ultima_data.getTime() > data.getTime()) {
                JOptionPane.showMessageDialog(null, "Data inferior à última data de compra: "
                        + Util.parseSqlToBrDate(ultima_data), "Atenção",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * No selection, or a selection without a value, means no process is required.
     */
    private boolean exigirModalidade() {
        Valor cv = (Valor) txtModalidade.getSelectedItem();
        if (cv != null && cv.getValor() != null) {
            int id_modalidade = Integer.parseInt(cv.getValor().toString());
            return Funcao.modalidadeExigeObtanix(access, id_modalidade);
        }
        return false;
    }

    /**
     * True when Funcao reports that the selected modality needs a contract; no selection gives
     * false.
     */
    private boolean isModalidadeContrato() {
        Object modalidade = txtModalidade.getSelectedItem();
        if (modalidade != null) {
            Valor cv = (Valor) modalidade;
            int id_modalidade = Integer.parseInt(cv.getValor().toString());
            return Funcao.modalidadeExigeContrato(access, id_modalidade);
        }
        return false;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one message. The
     * later checks depend on the earlier ones: the balance checks read the selected ficha, and the
     * value rule reads the displayed total. Example: a total of 85.000,00 with no contract passes
     * only when the ficha's element digits are 71, and a negative total always fails. ano stays -1
     * when no year can be extracted, which fails the final exercise rule.
     */
    public boolean permitirSalvar() {
        boolean out = true;
        String convenio =
                Util.desmascarar("/", txtConvenio.getText()).trim();
        String contrato =
                Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();

        double vlTotal;
        int ano = -1;
        try {
            ano = Util.extrairInteiro(Util.getAno(Util.extrairDate(txtData.getText())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isDataValida()) {
            out = false;
        } else if (txtCodFicha.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar uma ficha!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (exigirModalidade() && Util.desmascarar("/", txtObtanix.getText()).trim().length() == 0) {
            Util.mensagemAlerta("Digite uma licitação!");
            out = false;
        } else if (exigirModalidade() && txtProcesso.getText().trim().length() == 0) {
            Util.mensagemAlerta("É necessário informar o número do processo!");
            out = false;
        } else if (txtSubelemento.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar um sub-elemento!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtTipoCompra.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar o tipo de compra!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtFornecedor.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário informar o fornecedor!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isFornecedorAutorizado()) {
            out = false;
        } else if (!isOrcadaComSaldo()) {
            JOptionPane.showMessageDialog(this, "Dotação da ficha insuficiente para OF!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isPrevisaoComSaldo()) {
            JOptionPane.showMessageDialog(this, "Não há saldo de cota para OF!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!insertingFirstItem && modeloTeclas.getStatusTabela() != StatusTabela.NAVEGACAO && !possuiItens()) {
            JOptionPane.showMessageDialog(this, "É necessário informar os itens da OF!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (convenio.length() != 0 && !isConvenioExiste()) {
            JOptionPane.showMessageDialog(this, "Convênio digitado não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (contrato.length() != 0 && !isContratoExiste()) {
            JOptionPane.showMessageDialog(this, "Contrato digitado não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else {
            boolean fichaConvenio;
            // The assignment inside the condition lets both branches below share a single
            // isFichaConvenio query.
            if ((fichaConvenio = isFichaConvenio()) && convenio.length() == 0) {
                Util.mensagemAlerta("A ficha selecionada é uma ficha de convênio. É necessário selecionar um convênio!");
                out = false;
            } else if (fichaConvenio && !isConvenioDaFicha()) {
                Util.mensagemAlerta("O convênio digitado não pertence a ficha selecionada!");
                out = false;
            } else {
                if (isModalidadeContrato() && contrato.length() == 0) {
                    Util.mensagemAlerta("A modalidade selecionada exige contrato!");
                    out = false;
                } else {
                    // vlTotal is likewise assigned inside the condition and reused by the
                    // negative-total rule.
                    if ((vlTotal = Util.parseBrStrToDouble(txtTotal.getText())) >= 80000
                            && contrato.length() == 0 && !isParcelamento()) {
                        Util.mensagemAlerta("O valor da Compra exige um contrato.");
                        out = false;
                    } else if (vlTotal < 0) {
                        Util.mensagemAlerta("O valor da Compra é negativo.");
                        out = false;
                    } else if (Global.exercicio != ano) {
                        Util.mensagemAlerta("A data da O.F. não pode diferente do exercício corrente!");
                        out = false;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Repeats until the supplier is authorized. Each time the user agrees,
     * Funcao.alterarCadastroFornecedor updates the supplier for the current month and the check
     * runs again; declining ends with a warning and false. The supplier code is parsed from the
     * text field, so that field must hold digits.
     */
    private boolean isFornecedorAutorizado() {
        int id_fornecedor = Integer.parseInt(txtCodFornecedor.getText());
        while (!Funcao.isFornecedorAutorizado(access, id_fornecedor, Global.Orgao.id)) {
            if (!Util.confirmado("O fornecedor  não foi autorizado!"
                    + " Deseja autorizá-lo agora?")) {
                Util.mensagemAlerta("O fornecedor deve estar autorizado antes de salvar a OF.");
                return false;
            }
            Funcao.alterarCadastroFornecedor(access, id_fornecedor, Global.Orgao.id,
                    Global.Competencia.mes, Global.Usuario.login);
        }
        return true;
    }

    /**
     * Compares the element digits of the selected ficha's expense code (characters 4 and 5) with
     * the literal 71.
     */
    private boolean isParcelamento() {
        return getElementoDaFicha().equals("71");
    }

    /**
     * Counts contracts with the unmasked number for this organ; a count of zero or an empty result
     * gives false. SQL errors surface as RuntimeException.
     */
    private boolean isContratoExiste() {
        try {
            String id_contrato =
                    Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
            String sql =
                    "SELECT COUNT(ID_CONTRATO) FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = "
                    + Util.quotarStr(id_contrato) + " AND ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id);
            ResultSet rs =
                    transaction.createEddyStatement().executeQuery(sql);
            try {
                if (!rs.next()) {
                    return false;
                }
                return rs.getInt(1) != 0;
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the ficha's CONVENIO flag. No selected ficha means false, and only S counts as a
     * covenant ficha.
     */
    private boolean isFichaConvenio() {
        try {
            Valor cv = (Valor) txtFicha.getSelectedItem();
            if (cv == null) {
                return false;
            }
            String sql = "SELECT CONVENIO FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = " + cv.getValor() + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            rs.next();
            String convenio = Util.extrairStr(rs.getString(1));
            try {
                return convenio.equals("S");
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Passes the unmasked covenant number and the selected ficha id to Funcao. permitirSalvar
     * calls it only after isFichaConvenio returned true, which means a ficha is selected.
     */
    private boolean isConvenioDaFicha() {
        String id_convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
        Valor cv = ((Valor) txtFicha.getSelectedItem());
        int id_ficha = (Integer) cv.getValor();
        return Funcao.isConvenioDaFicha(getTransacao(), id_convenio, Global.Orgao.id, Global.exercicio, id_ficha);
    }

    /**
     * SQL errors while filling the combos become RuntimeException, which aborts the constructor.
     */
    private void preencherCombos() {
        try {
            preencherTipo();
            preencherMeta();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Three fixed purchase types. No entry is selected, so permitirSalvar makes the user choose
     * one.
     */
    private void preencherTipo() {
        txtTipoCompra.addItem(new Valor("O", "ORDINÁRIO"));
        txtTipoCompra.addItem(new Valor("E", "ESTIMATIVA"));
        txtTipoCompra.addItem(new Valor("G", "GLOBAL"));
        txtTipoCompra.setSelectedIndex(-1);
    }

    /**
     * Fills the item-of-expense combo (column ID_META) with this exercise's goals, each labelled
     * as a two-digit code plus the name. For example, id 5 becomes "05 - " followed by the name.
     * No entry is preselected.
     */
    private void preencherMeta() throws SQLException {
        String sql = "SELECT ID_META, NOME FROM CONTABIL_META WHERE ID_EXERCICIO = " + Global.exercicio;
        ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            Valor v = new Valor();
            v.setAlias(Util.formatar("00", rs.getInt(1)) + " - " + rs.getString(2));
            v.setValor(rs.getInt(1));
            txtDespesa.addItem(v);
        }
        rs.getStatement().close();
        txtDespesa.setSelectedIndex(-1);
    }

    /**
     * Lists the fichas linked to the current process and modality and keeps those whose kind
     * matches materialSheet. A ficha counts as material when characters 4 and 5 of its expense
     * code are 30, 31 or 52, or when its MATERIAL flag is S. A single match is selected at once,
     * which fires txtFichaActionPerformed and loads the grid. Otherwise the sub-element and ficha
     * selections are cleared for the user to choose.
     */
    private void preencherFicha() throws SQLException {
        boolean currentMaterialSheet = false;
        txtFicha.removeAllItems();
        String sql = "SELECT F.ID_FICHA, D.ID_DESPESA, D.NOME, F.ID_UNIDADE, D.MATERIAL "
                + "\nFROM CONTABIL_FICHA_DESPESA F "
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA "
                + "\nINNER JOIN OBTANIX_PROCESSO_FICHA LPF ON F.ID_FICHA = LPF.ID_FICHA AND F.ID_ORGAO = LPF.ID_ORGAO AND F.ID_EXERCICIO = LPF.ID_EXERCICIO "
                + "\nWHERE F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND F.ID_EXERCICIO = " + Global.exercicio
                + "\nAND LPF.ID_PROCESSO = " + Util.quotarStr(id_processo)
                + "\nAND LPF.ID_MODALIDADE = " + id_modalidade;
        System.out.println(sql);
        ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
        while (rs.next()) {
            // substring(4, 6) needs expense codes of at least six characters.
            if (rs.getString(2).substring(4, 6).equals("30")
                    || rs.getString(2).substring(4, 6).equals("31")
                    || rs.getString(2).substring(4, 6).equals("52")
                    || rs.getString(5).equals("S")) {
                currentMaterialSheet = true;
            } else {
                currentMaterialSheet = false;
            }
            if (currentMaterialSheet == materialSheet) {
                Valor v = new Valor();
                // Label layout: three-digit ficha number, masked expense code, unit, then expense
                // name.
                v.setAlias(Util.formatarDecimal("000", rs.getInt(1))
                        + " - " + Util.mascarar("#.#.##.##", rs.getString(2))
                        + " " + rs.getString(4) + " " + rs.getString(3));
                v.setValor(rs.getInt(1));
                v.setDespesa(rs.getString(2));
                txtFicha.addItem(v);
            }
        }
        rs.getStatement().close();
        if (txtFicha.getItemCount() == 1) {
            txtFicha.setSelectedIndex(0);
        } else {
            txtSubelemento.setSelectedIndex(-1);
            txtCodSubelemento.setText("");
            txtFicha.setSelectedIndex(-1);
        }
    }

    /**
     * Loads every modality with the label "NN - name". The load order decides which entry
     * preencherLabels reaches with id_modalidade - 1. Errors are printed, and the combo keeps
     * whatever was added before the error.
     */
    private void preencherModalidade() {
        try {
            String sql = "SELECT ID_MODALIDADE, NOME FROM OBTANIX_MODALIDADE";
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            while (rs.next()) {
                Valor v = new Valor();
                v.setAlias(Util.formatar("00", rs.getInt(1)) + " - "
                        + rs.getString(2));
                v.setValor(rs.getInt(1));
                txtModalidade.addItem(v);
            }
            rs.getStatement().close();
            txtModalidade.setSelectedIndex(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a negative key lower than every existing one, so a draft header does not reuse a
     * stored key. Examples: lowest key 57 gives 56, which is forced to -1; lowest key -3 gives -4;
     * no rows gives 0 - 1 = -1.
     */
    private int gerarChaveTemporaria() {
        try {
            String sql = "select coalesce(min(ID_COMPRA), 0) - 1 from COMPRA"
                    + " where ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id);
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            rs.next();
            try {
                int chave = rs.getInt(1);
                // A non-negative result means no negative key exists yet, so -1 is the first draft
                // key.
                if (chave >= 0) {
                    chave = -1;
                }
                return chave;
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Next order number for this exercise and organ: the highest key plus one, never below 1.
     * Examples: highest 120 gives 121; no rows gives 1; only drafts with highest -2 gives -1,
     * which is raised to 1.
     */
    private int gerarChave() {
        try {
            String sql = "select coalesce(max(ID_COMPRA), 0) + 1 from COMPRA"
                    + " where ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id);
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            rs.next();
            try {
                return rs.getInt(1) <= 0 ? 1 : rs.getInt(1);
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Counts covenants with the unmasked number for this organ; zero means the covenant does not
     * exist.
     */
    private boolean isConvenioExiste() {
        try {
            String id = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
            String sql = "select count(*) from CONTABIL_CONVENIO where ID_CONVENIO = " + Util.quotarStr(id) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            rs.next();
            try {
                return rs.getInt(1) != 0;
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The callback runs after the base class has closed the form.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    /**
     * Shows the sum of the saved COMPRA_ITEM values for id_compra, minus vl_discount plus vl_ipi;
     * a null sum reads as 0. When a ficha is selected it also refreshes both balances. Any error
     * is printed and leaves the fields as they were.
     */
    private void exibirTotal() {
        ResultSet rs = null;
        try {

            String sql = "SELECT SUM(I.VALOR) FROM COMPRA_ITEM I WHERE I.ID_COMPRA = "
                    + id_compra + " AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND I.ID_EXERCICIO = " + Global.exercicio;
            rs = transaction.createEddyStatement().executeQuery(sql);
            rs.next();
            // Example: items summing 1000, with no discount and no vl_ipi, show 1000.
            txtTotal.setValue(rs.getDouble(1) - vl_discount + vl_ipi);
            rs.getStatement().close();
            if (txtFicha.getSelectedItem() == null) {
                return;
            }
            int id_ficha = Integer.parseInt(((Valor) txtFicha.getSelectedItem()).getValor().toString());

            double vl_orcada = getVlOrcadaDisponivel(id_ficha, txtData.getText());
            txtSaldoFicha.setValue(vl_orcada);
            double vl_previsao = getVlPrevisaoDisponivel(id_ficha);
            txtSaldoCota.setValue(Util.truncarValor(vl_previsao, 2));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Available budget for the ficha as of the order date. Funcao returns {budget, used}; the
     * budget goes to txtOrcada and the result is budget - (used - vl_discount). Example: a budget
     * of 10000 with 4000 used and no discount gives 6000. A date that cannot be parsed returns 0
     * and leaves txtOrcada unchanged.
     */
    private double getVlOrcadaDisponivel(int id_ficha, String data) {
        String dt = parseBrDateToSql(data);
        if (dt == null) {
            return 0d;
        }
        double[] vls = Funcao.getOrcadaDespesaCompra(access, Global.Orgao.id,
                Global.exercicio, id_ficha, dt);
        txtOrcada.setValue(Util.truncarValor(vls[0], 2));
        return vls[0] - (vls[1] - vl_discount);
    }

    /**
     * Available quota for the current month. Without a monthly or annual quota it uses Funcao's
     * expense forecast; otherwise it uses the quota figures. Either way, {total, used} becomes
     * total - (used - vl_discount), and the total is shown in txtCota. Example: a quota of 3000
     * with 2500 used gives 500.
     */
    private double getVlPrevisaoDisponivel(int id_ficha) {
        double[] vls = null;
        if (!Global.cotaMensal && !Global.cotaAnual) {
            vls = Funcao.getPrevisaoDespesaCompra(access, Global.Orgao.id, Global.exercicio, id_ficha, Global.Competencia.mes);
        } else {
            vls =
                    Funcao.getCotaCompra(this.getTransacao(), Global.Orgao.id, Global.exercicio, id_ficha, Global.Competencia.mes, Global.cotaAnual, access.getSgbd());
        }
        txtCota.setValue(Util.truncarValor(vls[0], 2));
        double vl_gasto = vls[1] - vl_discount;
        return vls[0] - vl_gasto;
    }

    /**
     * True when the available budget covers the displayed total; equal amounts pass. The available
     * value is formatted as a Brazilian number string and parsed back before the subtraction. Any
     * failure, including having no ficha selected, becomes RuntimeException.
     */
    private boolean isOrcadaComSaldo() {
        try {
            int id_ficha = Integer.parseInt(((Valor) txtFicha.getSelectedItem()).getValor().toString());
            double vl_disponivel =
                    Util.parseBrStrToDouble(Util.parseSqlToBrFloat(getVlOrcadaDisponivel(id_ficha, txtData.getText())));
            if (vl_disponivel - txtTotal.getDoubleValue() >= 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Fichas that do not control quota pass without the quota being computed. Otherwise the
     * available quota must cover the displayed total, and a total that cannot be parsed lets the
     * save through.
     */
    private boolean isPrevisaoComSaldo() {
        try {
            int id_ficha = Integer.parseInt(((Valor) txtFicha.getSelectedItem()).getValor().toString());
            String sql = "SELECT CONTROLAR_COTA FROM CONTABIL_FICHA_DESPESA "
                    + "WHERE ID_FICHA = " + id_ficha + " AND ID_EXERCICIO = " + Global.exercicio + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            rs.next();
            try {
                // A null flag, or any value other than S, skips the quota check.
                if (rs.getString(1) == null || !Util.extrairStr(rs.getString(1)).equals("S")) {
                    return true;
                }
            } finally {
                rs.getStatement().close();
            }
            double vl_disponivel =
                    Util.parseBrStrToDouble(Util.parseSqlToBrFloat(getVlPrevisaoDisponivel(id_ficha)));
            try {
                if (vl_disponivel - txtTotal.getDoubleValue() >= 0) {
                    return true;
                }
                return false;
            } catch (ParseException ex) {
                ex.printStackTrace();
                return true;
            }
        } catch (SQLException ex) {
            throw new
                    RuntimeException(ex);
        }
    }

    /**
     * Default order date: the latest DATA in COMPRA for this organ and exercise. MAX returns a
     * single row, holding null when there are no purchases, and that value goes to
     * Util.parseSqlToBrDate. The first of January of the exercise is returned only when next()
     * finds no row or the query fails.
     */
    private String getDataCompra() {
        try {
            String sql =
                    "SELECT MAX(DATA) FROM COMPRA WHERE  ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = "
                    + Global.exercicio;
            ResultSet rs =
                    transaction.createEddyStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    return Util.parseSqlToBrDate(rs.getDate(1));
                }
                return "01/01/" + Global.exercicio;
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return "01/01/" + Global.exercicio;
        }
    }

    /**
     * Turns dd/MM/yyyy text into a quoted SQL date literal in java.sql.Date's yyyy-MM-dd form;
     * text that cannot be parsed gives null. SimpleDateFormat is lenient by default, so an
     * out-of-range day rolls into the next month instead of failing.
     */
    private String parseBrDateToSql(String data) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        try {
            return "'" + new java.sql.Date(f.parse(data).getTime()) + "'";
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Refreshes the balance panel for a ficha. A ficha of -1, or one with no row, sets all four
     * amounts to zero. Otherwise the balances are recomputed when calcBalanceToSelectedSheet is
     * set. The quota labels and fields are hidden when CONTROLAR_COTA is null or N and shown for
     * any other value; visibility is changed only when it differs.
     */
    private void selecionarFicha(int id_ficha) {
        try {
            String sql = "SELECT F.CONTROLAR_COTA FROM CONTABIL_FICHA_DESPESA F"
                    + "\nWHERE F.ID_FICHA = " + id_ficha
                    + " AND F.ID_EXERCICIO = " + Global.exercicio
                    + " AND F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            if (id_ficha == -1 || !rs.next()) {
                txtSaldoFicha.setValue(0l);
                txtSaldoCota.setValue(0l);
                txtOrcada.setValue(0l);
                txtCota.setValue(0l);
            } else {
                if (calcBalanceToSelectedSheet) {
                    double vlOrcada = getVlOrcadaDisponivel(id_ficha, txtData.getText());
                    txtSaldoFicha.setValue(vlOrcada);
                    double vlPrevisao = getVlPrevisaoDisponivel(id_ficha);
                    txtSaldoCota.setValue(Util.truncarValor(vlPrevisao, 2));

                }
                if (rs.getString(1) == null || Util.extrairStr(rs.getString(1)).equals("N")) {
                    if (labCota1.isVisible()) {
                        labCota1.setVisible(false);
                        labCota2.setVisible(false);
                        txtCota.setVisible(false);
                        txtSaldoCota.setVisible(false);
                    }
                } else {
                    if (!labCota1.isVisible()) {
                        labCota1.setVisible(true);
                        labCota2.setVisible(true);
                        txtCota.setVisible(true);
                        txtSaldoCota.setVisible(true);
                    }
                }
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Rebuilds the sub-element combo and mapaSubelemento for a ficha; a null ficha leaves both
     * untouched. Exercises before 2013 list the active level-5 expenses that share the ficha
     * expense's parent, with the exercise written into the query as 2012. Later exercises list the
     * active level-6 children of the ficha's expense. Each entry keeps ID_REGDESPESA as its value
     * and a masked code plus name as its label.
     */
    private void preencherSubElemento(Integer id_ficha) throws SQLException {
        if (id_ficha == null) {
            return;
        }

        mapaSubelemento.clear();

        String sql = "";

        // The exercise decides which level of the expense tree holds the sub-elements.
        if (Global.exercicio < 2013) {
            sql = "SELECT SE.ID_DESPESA, SE.NOME, SE.ID_REGDESPESA "
                    + "FROM CONTABIL_FICHA_DESPESA F "
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA "
                    + "INNER JOIN CONTABIL_DESPESA SE ON SE.ID_PARENTE = D.ID_PARENTE "
                    + "WHERE F.ID_FICHA = " + id_ficha + " AND F.ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = 2012 AND "
                    + "SE.NIVEL = 5 AND SE.ATIVO = 'S' ORDER BY SE.ID_DESPESA";
        } else {
            sql = "SELECT de.ID_DESPESA, de.NOME, de.ID_REGDESPESA "
                    + "FROM CONTABIL_FICHA_DESPESA F "
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = F.ID_REGDESPESA "
                    + "INNER JOIN CONTABIL_DESPESA de ON de.ID_PARENTE = d.ID_REGDESPESA "
                    + "WHERE F.ID_FICHA = " + id_ficha + " AND F.ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + " AND F.ID_EXERCICIO = " + Global.exercicio + " AND "
                    + "de.NIVEL = 6 AND de.ATIVO = 'S' ORDER BY de.ID_DESPESA";
        }

        // getMatrizPura is called on access with no connection argument; its rows are read as
        // Object[] in select order.
        Vector matriz = access.getMatrizPura(sql);
        txtSubelemento.removeAllItems();
        for (int i = 0; i < matriz.size(); i++) {
            Object[] lin = (Object[]) matriz.get(i);
            Valor cv;
            // Older entries are labelled with Despesa.mascara, newer ones with #.#.##.##.##.###.
            if (Global.exercicio < 2013) {
                cv = new Valor(Util.extrairStr(lin[2]),
                        Util.mascarar(Despesa.mascara, Util.extrairStr(lin[0]))
                        + " - " + lin[1]);
            } else {
                cv = new Valor(Util.extrairStr(lin[2]),
                        Util.mascarar("#.#.##.##.##.###", Util.extrairStr(lin[0]))
                        + " - " + lin[1]);
            }
            txtSubelemento.addItem(cv);
            mapaSubelemento.put(Util.extrairInteiro(lin[2]), cv);
        }
    }

    /**
     * Table model for the item grid; its first rows line up with vector_itens.
     */
    private EddyTableModel eddyModel = new EddyTableModel();
    private JTable tblItem;
    /**
     * Cleared by novoRegistro together with the grid.
     */
    private List chaveValorItem = new ArrayList();
    /**
     * Cell editor fields; iniciarTabela only sets their font.
     */
    private final EddyNumericField edtQuant = new EddyNumericField();
    private final EddyFormattedTextField edtMaterial = new EddyFormattedTextField();
    private final JTextField edtUnidade = new JTextField();
    private final JTextField edtDescricao = new JTextField();
    private final EddyNumericField edtUnitario = new EddyNumericField();
    private final EddyNumericField edtValor = new EddyNumericField();
    /**
     * permitirSalvar reads its table status before requiring saved items.
     */
    private ModeloTeclas modeloTeclas;
    private EddyTableModel.Row linhaEdicao;

    /**
     * Builds the six-column item grid. The tooltip row is the mouse y divided by the row height
     * read once at setup: with 16-pixel rows, y = 40 gives row 2, whose hint comes from
     * mouseHints.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        tblItem.setFont(new java.awt.Font("Dialog", 0, 11));
        final int ySize = tblItem.getRowHeight();
        tblItem.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                tblItem.setToolTipText(mouseHints.get(evt.getY() / ySize));
            }
        });

        scrlItem.setViewportView(tblItem);

        edtQuant.setFont(new java.awt.Font("Dialog", 0, 11));
        edtMaterial.setFont(new java.awt.Font("Dialog", 0, 11));
        edtUnidade.setFont(new java.awt.Font("Dialog", 0, 11));
        edtDescricao.setFont(new java.awt.Font("Dialog", 0, 11));
        edtUnitario.setFont(new java.awt.Font("Dialog", 0, 11));
        edtValor.setFont(new java.awt.Font("Dialog", 0, 11));

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Unid.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Valor Unitário");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Valor Total");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);
        // Preferred widths in pixels for Quantidade, Material, Unid., Descrição, Valor Unitário
        // and Valor Total, in the order the columns were added.
        int[] tamanhoColunas = new int[]{150, 80, 90, 500, 120, 120};
        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    /**
     * Rebuilds the grid for the current supplier, ficha kind and RCMS. Without an RCMS, quantities
     * come from the process item; with one, from its memorial row. When the modality id is 7 and
     * Global.julga_lance is set (plus Global.utilizarPregaoPresencial when there is no RCMS),
     * prices come from this supplier's negotiation rows with STATUS 3. Otherwise they come from
     * this supplier's quotations with VENCEDOR 2. Only items whose BAIXA_OF is 0 or null load as
     * pending.
     */
    private void preencherGrid() {
        mouseHints.clear();
        vector_itens.clear();
        eddyModel.clearRows();
        String sql = "";
        if (currentRCMS == -1) {
            if ((id_modalidade == 7 && Global.julga_lance) && (Global.utilizarPregaoPresencial)) {
                sql = "SELECT  DISTINCT(LPI.ID_MATERIAL),  LPI.QUANTIDADE,  LPI.UNIDADE,"
                        + "  LPI.DESCRICAO,  LPN.VALOR_UNITARIO,  LPN.VALOR_UNITARIO*LPI.QUANTIDADE, LPI.ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM LPI"
                        + "  INNER JOIN OBTANIX_COTACAO LC ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM)"
                        + "  LEFT JOIN OBTANIX_PREGAO_NEGOCIACAO LPN ON LPN.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM"
                        + "  WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo) + " AND LPI.ID_MODALIDADE=" + id_modalidade
                        + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio + ""
                        + " AND LPN.STATUS=3 AND LPN.ID_FORNECEDOR=" + id_supplier + " AND (LPI.BAIXA_OF=0 OR LPI.BAIXA_OF IS NULL)";
            } else {
                sql = "SELECT LPI.ID_MATERIAL,  LPI.QUANTIDADE,  LPI.UNIDADE,  LPI.DESCRICAO,  LC.VL_UNITARIO,  LC.VL_UNITARIO*LPI.QUANTIDADE,"
                        + " LPI.ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM LPI INNER JOIN OBTANIX_COTACAO LC "
                        + " ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM)"
                        + "  WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo)
                        + " AND LPI.ID_MODALIDADE=" + id_modalidade + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id)
                        + " AND LPI.ID_EXERCICIO=" + Global.exercicio + " AND LC.VENCEDOR=2 AND LC.ID_FORNECEDOR=" + id_supplier
                        + " AND (LPI.BAIXA_OF=0 OR LPI.BAIXA_OF IS NULL)";
            }
        } else if (id_modalidade == 7 && Global.julga_lance) {
            sql = "SELECT   DISTINCT(LPI.ID_MATERIAL),  LR.QUANTIDADE, LPI.UNIDADE,"
                    + " LPI.DESCRICAO, LPN.VALOR_UNITARIO, LPN.VALOR_UNITARIO*LR.QUANTIDADE, LPI.ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM LPI"
                    + " INNER JOIN OBTANIX_COTACAO LC INNER JOIN OBTANIX_MEMORIAL_RCMS LR ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM)"
                    + " ON (LPI.ID_PROCESSO_ITEM=LR.ID_PROCESSO_ITEM) LEFT JOIN OBTANIX_PREGAO_NEGOCIACAO LPN"
                    + " ON LPN.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM "
                    + " WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo)
                    + " AND LPI.ID_MODALIDADE=" + id_modalidade + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio
                    + " AND LPN.STATUS = 3 AND LPN.ID_FORNECEDOR=" + id_supplier + " AND (LPI.BAIXA_OF=0 OR LPI.BAIXA_OF IS NULL) AND (LR.BAIXA_OF=0 OR LR.BAIXA_OF IS NULL) "
                    + "AND LR.ID_RCMS=" + currentRCMS;
        } else {
            sql = "SELECT LPI.ID_MATERIAL,  LR.QUANTIDADE,  LPI.UNIDADE, LPI.DESCRICAO, LC.VL_UNITARIO, LC.VL_UNITARIO*LR.QUANTIDADE, LPI.ID_PROCESSO_ITEM"
                    + " FROM OBTANIX_PROCESSO_ITEM LPI INNER JOIN OBTANIX_COTACAO LC INNER JOIN OBTANIX_MEMORIAL_RCMS LR"
                    + " ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM) ON (LPI.ID_PROCESSO_ITEM=LR.ID_PROCESSO_ITEM)"
                    + " WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo)
                    + " AND LPI.ID_MODALIDADE=" + id_modalidade + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio
                    + " AND LC.VENCEDOR=2 AND LC.ID_FORNECEDOR=" + id_supplier + " AND (LPI.BAIXA_OF=0 OR LPI.BAIXA_OF IS NULL) AND (LR.BAIXA_OF=0 OR LR.BAIXA_OF IS NULL) "
                    + "AND LR.ID_RCMS=" + currentRCMS;
        }
        // Material fichas take only items with a non-empty ID_MATERIAL; the others take only items
        // without one.
        if (materialSheet) {
            sql += " AND (LPI.ID_MATERIAL IS NOT NULL AND LPI.ID_MATERIAL <> '')";
        } else {
            sql += " AND (LPI.ID_MATERIAL IS NULL OR LPI.ID_MATERIAL = '')";
        }
        try {
            System.out.println(sql);
            ResultSet qry = this.transaction.createEddyStatement().executeQuery(sql);
            EddyTableModel.Row r;
            double totalPrice = 0;
            while (qry.next()) {
                r = eddyModel.addRow();
                // Pending rows are displayed and copied into vector_itens in the same loop, so
                // table row i and vector_itens index i describe the same item. Example: quantity 3
                // at 12,5 gives a line total of 37,5, which is also added to totalPrice.
                r.setCellData(0, qry.getDouble(2));
                if (materialSheet) {
                    r.setCellData(1, Util.mascarar("###.####", qry.getString(1)));
                } else {
                    r.setCellData(1, " ");
                }

                r.setCellData(2, qry.getString(3));
                r.setCellData(3, qry.getString(4));
                r.setCellData(4, Util.formatarDecimal("#,##0.0000", qry.getDouble(5)));
                r.setCellData(5, Util.formatarDecimal("#,##0.0000", qry.getDouble(6)));
                totalPrice += qry.getDouble(6);
                Object[] current_item = new Object[7];
                current_item[0] = qry.getDouble(2);
                current_item[1] = qry.getString(1);
                current_item[2] = qry.getString(3);
                current_item[3] = qry.getString(4);
                current_item[4] = qry.getDouble(5);
                current_item[5] = qry.getDouble(6);
                current_item[6] = qry.getInt(7);
                vector_itens.add(current_item);
            }
            qry.getStatement().close();
            eddyModel.fireTableDataChanged();
            // The displayed total covers the pending rows only; the delivered rows added below do
            // not change it.
            txtTotal.setValue(totalPrice);
            // Items already delivered are listed afterwards, highlighted and without being saved again
            if (currentRCMS == -1) {
                if ((id_modalidade == 7 && Global.julga_lance)) {
                    sql = "SELECT  DISTINCT(LPI.ID_MATERIAL),  LPI.QUANTIDADE,  LPI.UNIDADE,"
                            + "  LPI.DESCRICAO,  LPN.VALOR_UNITARIO,  LPN.VALOR_UNITARIO*LPI.QUANTIDADE,  LPI.BAIXA_OF FROM OBTANIX_PROCESSO_ITEM LPI"
                            + " INNER JOIN OBTANIX_COTACAO LC  ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM)"
                            + "  LEFT JOIN OBTANIX_PREGAO_NEGOCIACAO LPN ON LPN.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM"
                            + "  WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo) + " AND LPI.ID_MODALIDADE=" + id_modalidade
                            + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio + ""
                            + " AND LPN.STATUS=3 AND LPN.ID_FORNECEDOR=" + id_supplier + " AND LPI.BAIXA_OF<>0";
                } else {
                    sql = "SELECT LPI.ID_MATERIAL, LPI.QUANTIDADE,  LPI.UNIDADE,  LPI.DESCRICAO,  LC.VL_UNITARIO,"
                            + "  LC.VL_UNITARIO*LPI.QUANTIDADE,  LPI.BAIXA_OF FROM OBTANIX_PROCESSO_ITEM LPI "
                            + "INNER JOIN OBTANIX_COTACAO LC  ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM) "
                            + " WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo) + " AND LPI.ID_MODALIDADE=" + id_modalidade
                            + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio
                            + " AND LC.VENCEDOR=2 AND LC.ID_FORNECEDOR=" + id_supplier + " AND LPI.BAIXA_OF<>0";
                }
            } else if ((id_modalidade == 7 && Global.julga_lance)) {
                sql = "SELECT   DISTINCT(LPI.ID_MATERIAL),  LR.QUANTIDADE,  LPI.UNIDADE,"
                        + " LPI.DESCRICAO, LPN.VALOR_UNITARIO, LPN.VALOR_UNITARIO*LR.QUANTIDADE, LPI.ID_PROCESSO_ITEM "
                        + "FROM OBTANIX_PROCESSO_ITEM LPI INNER JOIN OBTANIX_COTACAO LC INNER JOIN OBTANIX_MEMORIAL_RCMS LR"
                        + " ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM) ON (LPI.ID_PROCESSO_ITEM=LR.ID_PROCESSO_ITEM) "
                        + "LEFT JOIN OBTANIX_PREGAO_NEGOCIACAO LPN ON LPN.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM "
                        + " WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo) + " AND LPI.ID_MODALIDADE=" + id_modalidade
                        + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio
                        + " AND LPN.STATUS=3 AND LPN.ID_FORNECEDOR=" + id_supplier + " AND LR.BAIXA_OF<>0 AND LR.ID_RCMS="
                        + currentRCMS;
            } else {
                sql =
                        "SELECT  LPI.ID_MATERIAL, LR.QUANTIDADE,  LPI.UNIDADE, LPI.DESCRICAO, LC.VL_UNITARIO, LC.VL_UNITARIO*LR.QUANTIDADE, LPI.ID_PROCESSO_ITEM"
                        + " FROM OBTANIX_PROCESSO_ITEM LPI INNER JOIN OBTANIX_COTACAO LC INNER JOIN OBTANIX_MEMORIAL_RCMS LR"
                        + " ON (LPI.ID_PROCESSO_ITEM=LC.ID_PROCESSO_ITEM) ON (LPI.ID_PROCESSO_ITEM=LR.ID_PROCESSO_ITEM)"
                        + " WHERE LPI.ID_PROCESSO=" + Util.quotarStr(this.id_processo)
                        + " AND LPI.ID_MODALIDADE=" + id_modalidade + " AND LPI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + " AND LPI.ID_EXERCICIO=" + Global.exercicio
                        + " AND LC.VENCEDOR=2 AND LC.ID_FORNECEDOR=" + id_supplier + " AND LR.BAIXA_OF<>0 AND LR.ID_RCMS="
                        + currentRCMS;
            }
            if (materialSheet) {
                sql += " AND (LPI.ID_MATERIAL IS NOT NULL AND LPI.ID_MATERIAL <> '')";
            } else {
                sql += " AND (LPI.ID_MATERIAL IS NULL OR LPI.ID_MATERIAL = '')";
            }
            System.out.println(sql);
            // A separate EddyStatement on the same connection runs the second query; its statement
            // is closed after the loop.
            EddyStatement stm1 = new EddyStatement(this.transaction, this.transaction.getSgbd());
            qry = stm1.executeQuery(sql);
            while (qry.next()) {
                r = eddyModel.addRow();
                r.setCellData(0, qry.getDouble(2));
                if (materialSheet) {
                    r.setCellData(1, Util.mascarar("###.####", qry.getString(1)));
                } else {
                    r.setCellData(1, " ");
                }
                r.setCellData(2, qry.getString(3));
                r.setCellData(3, qry.getString(4));
                r.setCellData(4, Util.formatarDecimal("#,##0.0000", qry.getDouble(5)));
                r.setCellData(5, Util.formatarDecimal("#,##0.0000", qry.getDouble(6)));
                // Highlighted rows get a tooltip keyed by their table index, which places them
                // after all pending rows.
                r.setRowBackground(new Color(255, 237, 237));
                mouseHints.put(eddyModel.getRowCount() - 1, "RCMS: " + qry.getInt(7));
            }
            qry.getStatement().close();

            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one COMPRA_ITEM per pending row under id_compra, then stamps the source row with
     * that id so preencherGrid no longer treats it as pending. Without an RCMS, the process item
     * is stamped. With an RCMS, the memorial row is stamped, and the process item is set to -2
     * only when no memorial row of that item and RCMS has a nonzero BAIXA_OF. It runs inside
     * salvarRegistro's transaction, so a SQLException, rethrown as RuntimeException, rolls back
     * the whole order.
     */
    private void saveItens() {
        try {
            while (vector_itens.size() > 0) {
                // aux_sql supplies the last value plus the closing parenthesis: stock 1 by
                // default, the RCMS's stock when an RCMS is set, and null when the item has no
                // material.
                String aux_sql = "1)";
                if (currentRCMS != -1) {
                    aux_sql = "(select DISTINCT id_estoque from RCMS WHERE ID_RCMS=" + currentRCMS + " and id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and id_exercicio=" + Global.exercicio + "))";
                }
                Object[] current_item = (Object[]) vector_itens.get(0);
                if (current_item[1] != null && !current_item[1].equals("")) {
                    // The material id is quoted in place inside the array, so the unquoted value
                    // is gone after this line.
                    current_item[1] = Util.quotarStr(current_item[1]);
                } else {
                    current_item[1] = null;
                    aux_sql = "null)";
                }
                String sql = "INSERT INTO COMPRA_ITEM "
                        + "(ID_ITEMCOMPRA, QUANTIDADE, ID_MATERIAL, UNIDADE, DESCRICAO, VL_UNITARIO, VALOR, ID_COMPRA, ID_EXERCICIO, ID_ORGAO,ID_ESTOQUE) VALUES ("
                        + Acesso.generatorFirebird(getTransacao(), "GEN_ID_ITEMCOMPRA") + ", "
                        + current_item[0] + ", "
                        + current_item[1] + ", "
                        + Util.quotarStr(current_item[2]) + ", "
                        + Util.quotarStr(current_item[3].toString().trim()) + ", "
                        + current_item[4] + ", "
                        + current_item[5] + ", "
                        + this.id_compra + ", "
                        + Global.exercicio + ", "
                        + Util.quotarStr(Global.Orgao.id) + ", " + aux_sql;

                System.out.println(sql);
                EddyStatement s = new EddyStatement(this.transaction, this.transaction.getSgbd());
                s.executeUpdate(sql);
                s.close();

                if (currentRCMS == -1) {
                    // Without an RCMS, the process item itself carries the order key.
                    sql = "update obtanix_processo_item lpi set baixa_of=" + this.id_compra + " where  lpi.id_processo_item=" + current_item[6];
                    s = new EddyStatement(this.transaction, this.transaction.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                } else {
                    sql = "update obtanix_memorial_rcms lr set baixa_of=" + this.id_compra + " where  lr.id_processo_item=" + current_item[6] + " and id_rcms=" + currentRCMS;
                    s = new EddyStatement(this.transaction, this.transaction.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                    // The count runs after the memorial row was stamped, within the same
                    // transaction.
                    sql = "select count(id_processo_item) from obtanix_memorial_rcms lr  where (baixa_of<>0 AND BAIXA_OF IS NOT NULL)  and id_processo_item=" + current_item[6] + " and id_rcms=" + currentRCMS;
                    System.out.println(sql);
                    ResultSet qry = transaction.createEddyStatement().executeQuery(sql);
                    qry.next();
                    if (qry.getInt(1) == 0) {
                        sql = "update obtanix_processo_item lpi set baixa_of=-2 where  lpi.id_processo_item=" + current_item[6];
                        s = new EddyStatement(this.transaction, this.transaction.getSgbd());
                        s.executeUpdate(sql);
                        s.close();
                    }
                    qry.getStatement().close();
                    qry.close();
                }
                // The head is removed only after all of its statements succeed, so when an
                // exception escapes, the failed row and the rows after it are still in the vector.
                vector_itens.remove(0);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns characters 4 and 5 of the selected ficha's expense code, or null when nothing is
     * selected.
     */
    private String getElementoDaFicha() {
        Valor selecao = ((Valor) txtFicha.getSelectedItem());
        if (selecao == null) {
            return null;
        } else {
            return selecao.getDespesa().substring(4, 6);
        }
    }

    /**
     * Returns the despesa stored in the selected sub-element, or null when nothing is selected.
     */
    private String getSubelemento() {
        Valor cv = (Valor) txtSubelemento.getSelectedItem();
        if (cv == null) {
            return null;
        }
        return cv.getDespesa();
    }

    /**
     * Stock id cached as text by getIdEstoque; novoRegistro does not reset it.
     */
    private String cache_estoque = null;

    /**
     * Returns the cached stock id when there is one. In insertion mode it caches and returns 1.
     * Otherwise it takes the first non-null ID_ESTOQUE among the saved items, or 1 when none has
     * one.
     */
    private int getIdEstoque() {
        try {
            if (cache_estoque != null) {
                return Integer.parseInt(cache_estoque);
            }
            if (operacao == TipoOperacao.insercao) {
                cache_estoque = "1";
                return 1;
            }
            String sql =
                    "SELECT FIRST 1 ID_ESTOQUE FROM COMPRA_ITEM WHERE ID_COMPRA = " + this.getValor()[0]
                    + " AND ID_EXERCICIO = " + this.getValor()[1] + " AND ID_ORGAO = " + this.getValor()[2] + " AND ID_ESTOQUE IS NOT NULL";
            ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    cache_estoque = rs.getInt(1) + "";
                    return rs.getInt(1);
                }
                cache_estoque = "1";
                return 1;
            } finally {
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Before the first item of a new order is added, it validates the form and writes a draft
     * COMPRA row under a negative key from gerarChaveTemporaria. It then commits and switches to
     * alteration with that key stored. Any result other than exactly one inserted row shows an
     * error and returns false. In alteration mode it returns true at once.
     */
    public boolean permitirCadastroItem() {
        if (operacao == TipoOperacao.insercao) {
            if (this.permitirSalvar()) {
                id_compra = gerarChaveTemporaria();

                String chkRef = chkReforco.isSelected() ? "S" : "N";

                this.campoReforco.setValor(chkRef);

                campoId_compra.setValor(id_compra);
                campoId_exercicio.setValor(Global.exercicio);
                campoId_orgao.setValor(Global.Orgao.id);
                campoExcluida.setValor("N");
                campoOperador.setValor(Global.Usuario.login);

                String sql = super.gerarSqlInsercao();
                // The draft header uses the same generated insert as a real save, under the
                // negative key.
                if (access.executarUpdate(transaction, sql) != 1) {
                    Util.mensagemErro("Nenhum item inserido.");
                    return false;
                }
                insertingFirstItem = false;
                temp = true;
                operacao = TipoOperacao.alteracao;
                // The key is stored as the number, the exercise and the quoted organ; possuiItens
                // and getIdEstoque build their filters from this form.
                super.setValor(new String[]{this.id_compra + "", Global.exercicio + "",
                            Util.quotarStr(Global.Orgao.id)});
                try {
                    transaction.commit();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Discards uncommitted work on the shared connection, then closes the form and fires the
     * callback.
     */
    private void cancelar() {
        try {
            transaction.rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        this.fechar();
    }

    /**
     * Gives the contract field the name ID_CONTRATO only when it holds text and clears the name
     * otherwise; antesAlterar applies the same rule.
     */
    public void antesInserir() {
        String id_contrato = txtContrato.getText();
        if (id_contrato.length() != 0) {
            txtContrato.setName("ID_CONTRATO");
        } else {
            txtContrato.setName(null);
        }
    }

    public void antesAlterar() {
        this.antesInserir();
    }

    /**
     * Builds the report query: one row per saved item, joined to the ficha, expense, sub-element,
     * supplier, units, RCMS, stock, destination, deadline and project. It is limited to id_compra
     * in the current exercise and organ and ordered by item description. The deadline column uses
     * the order's ID_PRAZO with its description and falls back to the RCMS's prazo. RptOrdem shows
     * the report without a progress display, and SQL or parse errors are logged.
     */
    private void imprimirCompra() {

        String sql = " SELECT C.ID_COMPRA, C.DATA, C.VENCIMENTO, C.ID_FICHA, C.TIPO_COMPRA, "
                + "\nC.ID_MODALIDADE, D.ID_DESPESA, D.NOME, S.ID_DESPESA, S.NOME, "
                + "\nF.ID_FORNECEDOR, F.NOME, F.ENDERECO, F.BAIRRO, F.CIDADE, F.ESTADO, "
                + "\nF.CPF_CNPJ, U.ID_UNIDADE, U.NOME, E.ID_UNIDADE, E.NOME, "
                + "\nIC.QUANTIDADE, IC.UNIDADE, IC.ID_MATERIAL, case when M.ID_MATERIAL "
                + "\nis null then IC.DESCRICAO else M.NOME end as DESCRICAO, "
                + "\nIC.VL_UNITARIO, IC.VALOR, F.ID_TIPO, C.VL_DESCONTO, C.OPERADOR, C.ID_RCMS, "
                + "\nC.ID_PROCESSO, C.ID_OBTANIX, "
                + "\nC.VL_IPI, F.NUMERO, F.CEP, F.FONE_DDD, F.FONE, DE.NOME, R.OBSERVACAO, "
                + "\n  coalesce( concat(c.id_prazo,  '-', cp.descricao), r.prazo)  as prazo, "
                + "\nC.NUMERO_IMPRESSO, C.ID_EXERCICIO, F.FAX, C.ID_CONTRATO, ES.LOCAL_ENTREGA, C.ATA_REGISTRO, "
                + "\nC.OBSERVACAO as OBSERVACAO2, F.FEBRABAN, F.BANCO_AGENCIA, F.BANCO_CONTA, F.E_MAIL, "
                + "\nM.DESCRICAO as DESCRICAO_DETALHADA, PREV_PGTO, R.PLACA_VEICULO, PR.ID_PROJETO, PR.NOME AS PROJETO"
                + "\nFROM COMPRA C "
                + "\nINNER JOIN COMPRA_ITEM IC ON IC.ID_COMPRA = C.ID_COMPRA AND "
                + "\nIC.ID_ORGAO = C.ID_ORGAO AND IC.ID_EXERCICIO = C.ID_EXERCICIO "
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA "
                + "\nAND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO "
                + "\nLEFT JOIN CONTABIL_DESPESA D ON  D.ID_REGDESPESA = FH.ID_REGDESPESA "
                + "\nLEFT JOIN CONTABIL_DESPESA S ON  S.ID_REGDESPESA = C.ID_SUBELEMENTO "
                + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR AND F.ID_ORGAO = C.ID_ORGAO "
                + "\nLEFT JOIN CONTABIL_UNIDADE E ON  E.ID_UNIDADE = FH.ID_UNIDADE AND E.ID_EXERCICIO = FH.ID_EXERCICIO "
                + "\nLEFT JOIN CONTABIL_UNIDADE U ON  U.ID_UNIDADE = E.ID_PARENTE AND U.ID_EXERCICIO = E.ID_EXERCICIO "
                + "\nLEFT JOIN RCMS R ON R.ID_RCMS = C.ID_RCMS AND R.ID_ORGAO = C.ID_ORGAO AND R.ID_EXERCICIO = C.ID_EXERCICIO "
                + "\nLEFT JOIN ESTOQUE_MATERIAL M ON M.ID_MATERIAL = IC.ID_MATERIAL "
                + "\nLEFT JOIN ESTOQUE_DESTINO DE ON DE.ID_DESTINO = R.ID_DESTINO "
                + "\nLEFT JOIN ESTOQUE ES ON ES.ID_ESTOQUE = R.ID_ESTOQUE "
                + "\nLEFT JOIN CONTABIL_CONTRATO_PRAZO CP ON CP.ID_PRAZO = C.ID_PRAZO AND CP.ID_ORGAO = C.ID_ORGAO "
                + "\nLEFT JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO AND PR.ID_ORGAO = FH.ID_ORGAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO ";
        sql += "\nWHERE C.ID_COMPRA = " + id_compra + " AND C.ID_EXERCICIO = "
                + Global.exercicio + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        sql += "\nORDER BY IC.DESCRICAO";

        RptOrdem rpt = new RptOrdem(access, true, sql, Global.exercicio,
                Global.Orgao.id, Global.Usuario.login, "", null, Global.utilizarCondPgto, false, Global.modelo2OF, Global.prazoPgto);
        rpt.setExibirProgresso(false);
        try {
            try {
                rpt.exibirRelatorio();
            } catch (SQLException ex) {
                Logger.getLogger(CompraCad.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (ParseException ex) {
            Logger.getLogger(CompraCad.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads a saved order. A temporary ID_SUBELEMENTO field is added so the base class reads that
     * column; its value selects the sub-element combo, and the field is removed again. The
     * handlers are then called with null events to refresh, in this order, the sub-element code,
     * the check boxes and the totals.
     */
    @Override
    public void preencherCampos(boolean travarRegistro) {
        // For draft keys, the number field keeps its previous content.
        if (!temp) {
            txtNumero.setText(super.getValor()[0]);
        }
        id_compra = Integer.parseInt(super.getValor()[0]);
        operacao = TipoOperacao.alteracao;
        starting = false;
        // It is added before super.preencherCampos so the base class loads it along with the other
        // fields.
        CampoValor tmp = super.addCampoInterno("ID_SUBELEMENTO", Types.INTEGER, null);
        super.preencherCampos(travarRegistro);
        if (tmp.getValor() != null) {
            ModeloCadastro.selecionarItemCombo(txtSubelemento, tmp.getValor().toString());
        }
        super.removerCampoInterno(tmp);
        this.txtCodFornecedorFocusLost(null);
        this.txtSubelementoActionPerformed(null);
        this.selecionarChecks();
        this.exibirTotal();
    }

    /**
     * Sets both deadline links. The delivery deadline shows "id - description" from
     * CONTABIL_CONTRATO_PRAZO, or "Sem descrição" when no row is found. The payment forecast shows
     * its number of days, so 30 becomes "30 Dias após a entrega". A null value restores the prompt
     * text.
     */
    private void preencherPrazo() {
        if (this.campoId_prazo.getValor() != null) {
            String sql = "select ID_PRAZO || ' - ' || DESCRICAO from CONTABIL_CONTRATO_PRAZO "
                    + "where ID_PRAZO = " + campoId_prazo.getValor()
                    + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

            String descricao = access.getPrimeiroValorStr(getTransacao(), sql);
            if (descricao == null) {
                descricao = "Sem descrição";
            }
            lblPrazoEntr.setText(descricao);

        } else {
            lblPrazoEntr.setText("Alterar Prazo de Entrega");
        }
        if (this.campoId_prazo_pgto.getValor() != null) {
            lblPrazoPagto.setText(this.campoId_prazo_pgto.getValor() + " Dias após a entrega");
        } else {
            lblPrazoPagto.setText("Alterar Prazo de Pagamento");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout. pnlMain fills the center, with pnlCorpo (fields and balances) on top
        // and pnlCentro (the item grid) below; pnlBaixo with the buttons sits at the bottom. Names
        // given through setName are column names such as DATA, VENCIMENTO and ID_FICHA, which
        // imprimirCompra reads back from COMPRA.
        pnlMain = new JPanel();
        pnlCorpo = new JPanel();
        jXTitledPanel1 = new JXTitledPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        labCota1 = new JLabel();
        labCota2 = new JLabel();
        txtOrcada = new EddyNumericField();
        txtSaldoFicha = new EddyNumericField();
        txtCota = new EddyNumericField();
        txtSaldoCota = new EddyNumericField();
        jSeparator1 = new JSeparator();
        jPanel1 = new JPanel();
        jSeparator6 = new JSeparator();
        jLabel15 = new JLabel();
        jLabel16 = new JLabel();
        txtNumero = new EddyNumericField();
        jLabel17 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel34 = new JLabel();
        txtVencimento = new EddyFormattedTextField();
        txtTipoCompra = new JComboBox<Valor>();
        jLabel28 = new JLabel();
        jLabel20 = new JLabel();
        jLabel36 = new JLabel();
        txtCodSubelemento = new EddyFormattedTextField();
        txtSubelemento = new JComboBox<Valor>();
        txtCodFicha = new EddyNumericField();
        txtFicha = new JComboBox<Valor>();
        txtDespesa = new JComboBox<Valor>();
        jSeparator7 = new JSeparator();
        jLabel40 = new JLabel();
        txtDocumento = new JTextField();
        jPanel3 = new JPanel();
        jLabel29 = new JLabel();
        jLabel25 = new JLabel();
        txtModalidade = new JComboBox<Valor>();
        txtFornecedor = new JTextField();
        jLabel22 = new JLabel();
        txtConvenio = new EddyFormattedTextField();
        jLabel38 = new JLabel();
        txtCodFornecedor = new EddyNumericField();
        txtContrato = new EddyFormattedTextField();
        chkPassado = new JCheckBox();
        jLabel32 = new JLabel();
        txtObtanix = new JLabel();
        jLabel33 = new JLabel();
        txtProcesso = new JLabel();
        chkReforco = new JCheckBox();
        chkAdiantamento = new JCheckBox();
        jLabel35 = new JLabel();
        txtRcms = new JLabel();
        lblPrazoEntr = new EddyLinkLabel();
        lblPrazoPagto = new EddyLinkLabel();
        pnlCentro = new JPanel();
        pnlGrid = new JPanel();
        scrlItem = new JScrollPane();
        jLabel31 = new JLabel();
        txtTotal = new EddyNumericField();
        lblRemover = new EddyLinkLabel();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        lblRequisitante = new JLabel();

        setPreferredSize(new Dimension(984, 524));
        addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlMain.setLayout(new BorderLayout());

        pnlCorpo.setBackground(new Color(255, 255, 255));
        pnlCorpo.setPreferredSize(new Dimension(100, 225));

        jXTitledPanel1.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        jXTitledPanel1.setFont(new Font("Dialog", 1, 11));
        jXTitledPanel1.setTitle("SALDOS");
        jXTitledPanel1.setTitlePainter(new org.jdesktop.swingx.painter.MattePainter(new java.awt.GradientPaint(0, 0, new Color(0, 0, 153), 1, 0, new Color(153, 204, 255)), true));
        jXTitledPanel1.setTitleFont(new Font("Dialog", 1, 11));

        jPanel2.setBackground(new Color(255, 255, 255));

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Orçada:");

        jLabel3.setFont(new Font("Dialog", 1, 11));
        jLabel3.setText("Saldo:");

        labCota1.setFont(new Font("Dialog", 1, 11));
        labCota1.setText("Cota:");

        labCota2.setFont(new Font("Dialog", 1, 11));
        labCota2.setText("Saldo:");

        // The four balance fields are read-only and cannot take focus. exibirTotal,
        // selecionarFicha, novoRegistro, txtSubelementoActionPerformed and the balance helpers
        // write them.
        txtOrcada.setEditable(false);
        txtOrcada.setForeground(new Color(0, 0, 255));
        txtOrcada.setFocusable(false);
        txtOrcada.setFont(new Font("Dialog", 1, 11));
        txtOrcada.setName("");

        txtSaldoFicha.setEditable(false);
        txtSaldoFicha.setForeground(new Color(204, 0, 0));
        txtSaldoFicha.setFocusable(false);
        txtSaldoFicha.setFont(new Font("Dialog", 1, 11));
        txtSaldoFicha.setName("");

        txtCota.setEditable(false);
        txtCota.setForeground(new Color(0, 0, 255));
        txtCota.setFocusable(false);
        txtCota.setFont(new Font("Dialog", 1, 11));
        txtCota.setName("");

        txtSaldoCota.setEditable(false);
        txtSaldoCota.setForeground(new Color(204, 0, 0));
        txtSaldoCota.setFocusable(false);
        txtSaldoCota.setFont(new Font("Dialog", 1, 11));
        txtSaldoCota.setName("");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(labCota1)
                .add(labCota2))
                .addPreferredGap(LayoutStyle.RELATED))
                .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(jLabel3)
                .add(jLabel1))
                .add(4, 4, 4)))
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(txtOrcada, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtSaldoFicha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtCota, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(txtSaldoCota, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                .add(jSeparator1)
                );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel1)
                .add(txtOrcada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtSaldoFicha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel3))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtCota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(labCota1))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtSaldoCota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(labCota2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        GroupLayout jXTitledPanel1Layout = new GroupLayout(jXTitledPanel1.getContentContainer());
        jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
        jXTitledPanel1Layout.setHorizontalGroup(
                jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
        jXTitledPanel1Layout.setVerticalGroup(
                jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );

        jPanel1.setOpaque(false);

        jLabel15.setFont(new Font("Dialog", 0, 11));
        jLabel15.setText("OF N°:");

        jLabel16.setFont(new Font("Dialog", 0, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Data:");

        txtNumero.setEditable(false);
        txtNumero.setBackground(new Color(250, 250, 250));
        txtNumero.setDecimalFormat("");
        txtNumero.setFocusable(false);
        txtNumero.setFont(new Font("Dialog", 0, 11));
        txtNumero.setIntegerOnly(true);
        txtNumero.setName("");

        jLabel17.setFont(new Font("Dialog", 0, 11));
        jLabel17.setText("Tipo compra:");

        txtData.setBackground(new Color(250, 250, 250));
        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 0, 11));
        // Dates are typed through the ##/##/#### mask; on focus loss the totals are recomputed if
        // the text changed.
        txtData.setMask("##/##/####");
        txtData.setName("DATA");
        txtData.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });

        jLabel34.setFont(new Font("Dialog", 0, 11));
        jLabel34.setText("Prev. pagto:");

        txtVencimento.setBackground(new Color(250, 250, 250));
        txtVencimento.setFont(new Font("Dialog", 0, 11));
        txtVencimento.setMask("##/##/####");
        txtVencimento.setName("VENCIMENTO");

        txtTipoCompra.setBackground(new Color(250, 250, 250));
        txtTipoCompra.setFont(new Font("Dialog", 0, 11));
        txtTipoCompra.setName("TIPO_COMPRA");

        jLabel28.setFont(new Font("Dialog", 0, 11));
        jLabel28.setText("Sub-elemento:");

        jLabel20.setFont(new Font("Dialog", 0, 11));
        jLabel20.setForeground(new Color(204, 0, 51));
        jLabel20.setText("Ficha N.:");

        jLabel36.setFont(new Font("Dialog", 0, 11));
        jLabel36.setText("Item Despesa:");

        txtCodSubelemento.setBackground(new Color(250, 250, 250));
        txtCodSubelemento.setFont(new Font("Dialog", 0, 11));
        txtCodSubelemento.setMask("#.#.##.##.##");
        txtCodSubelemento.setName("");
        txtCodSubelemento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodSubelementoFocusLost(evt);
            }
        });
        // Each key release looks up the matching sub-element entry through
        // txtCodSubelementoKeyReleased.
        txtCodSubelemento.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtCodSubelementoKeyReleased(evt);
            }
        });

        txtSubelemento.setBackground(new Color(250, 250, 250));
        txtSubelemento.setFont(new Font("Dialog", 0, 11));
        txtSubelemento.setName("ID_SUBELEMENTO");
        txtSubelemento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSubelementoActionPerformed(evt);
            }
        });

        txtCodFicha.setBackground(new Color(250, 250, 250));
        txtCodFicha.setForeground(new Color(204, 0, 51));
        txtCodFicha.setDecimalFormat("");
        txtCodFicha.setFont(new Font("Dialog", 0, 11));
        txtCodFicha.setIntegerOnly(true);
        txtCodFicha.setName("");
        // On focus gained, the typed ficha is stored in ultimaFicha.
        txtCodFicha.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtCodFichaFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtCodFichaFocusLost(evt);
            }
        });

        txtFicha.setBackground(new Color(250, 250, 250));
        txtFicha.setFont(new Font("Dialog", 0, 11));
        txtFicha.setForeground(new Color(204, 0, 51));
        txtFicha.setName("ID_FICHA");
        // Selecting a ficha runs txtFichaActionPerformed, which loads the sub-elements, items and
        // balances.
        txtFicha.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtFichaActionPerformed(evt);
            }
        });

        txtDespesa.setBackground(new Color(250, 250, 250));
        txtDespesa.setFont(new Font("Dialog", 0, 11));
        txtDespesa.setName("ID_META");

        jLabel40.setFont(new Font("Dialog", 0, 11));
        jLabel40.setText("Documento (folha):");

        txtDocumento.setBackground(new Color(250, 250, 250));
        txtDocumento.setFont(new Font("Dialog", 0, 11));
        txtDocumento.setName("DOCUMENTO");
        txtDocumento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDocumentoFocusLost(evt);
            }
        });

        jPanel3.setOpaque(false);

        jLabel29.setFont(new Font("Dialog", 0, 11));
        jLabel29.setText("Modalidade:");

        jLabel25.setFont(new Font("Dialog", 0, 11));
        jLabel25.setText("Fornecedor:");

        txtModalidade.setBackground(new Color(250, 250, 250));
        txtModalidade.setFont(new Font("Dialog", 0, 11));
        txtModalidade.setName("ID_MODALIDADE");
        txtModalidade.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtModalidadeFocusGained(evt);
            }
        });

        txtFornecedor.setBackground(new Color(250, 250, 250));
        txtFornecedor.setFont(new Font("Dialog", 0, 11));
        txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtFornecedorFocusLost(evt);
            }
        });

        jLabel22.setFont(new Font("Dialog", 0, 11));
        jLabel22.setText("Convênio:");

        txtConvenio.setBackground(new Color(250, 250, 250));
        txtConvenio.setFont(new Font("Dialog", 0, 11));
        // Covenant and contract numbers use the ####/#### mask; the checks in permitirSalvar
        // unmask them first.
        txtConvenio.setMask("####/####");
        txtConvenio.setName("ID_CONVENIO");
        txtConvenio.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtConvenioFocusGained(evt);
            }
        });

        jLabel38.setFont(new Font("Dialog", 0, 11));
        jLabel38.setText("Contrato:");

        txtCodFornecedor.setBackground(new Color(250, 250, 250));
        txtCodFornecedor.setDecimalFormat("");
        txtCodFornecedor.setFont(new Font("Dialog", 0, 11));
        txtCodFornecedor.setIntegerOnly(true);
        txtCodFornecedor.setName("ID_FORNECEDOR");
        txtCodFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodFornecedorFocusLost(evt);
            }
        });

        txtContrato.setBackground(new Color(250, 250, 250));
        txtContrato.setFont(new Font("Dialog", 0, 11));
        txtContrato.setMask("####/####");
        txtContrato.setName("ID_CONTRATO");
        txtContrato.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtContratoFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtContratoFocusLost(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(jLabel29)
                .add(jLabel25))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .add(txtModalidade, 0, 299, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel38)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtContrato, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel22)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                .add(jPanel3Layout.createSequentialGroup()
                .add(txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFornecedor, GroupLayout.DEFAULT_SIZE, 513, Short.MAX_VALUE)))
                .addContainerGap())
                );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel29)
                .add(jLabel22)
                .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(txtContrato, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel38))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel25)
                .add(txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(txtFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                )
                );

        chkPassado.setBackground(new Color(255, 255, 255));
        chkPassado.setFont(new Font("Dialog", 0, 11));
        chkPassado.setText("Passado p/fornecedor");
        chkPassado.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkPassado.setMargin(new Insets(0, 0, 0, 0));

        jLabel32.setFont(new Font("Dialog", 0, 11));
        jLabel32.setText("Licitação:");

        txtObtanix.setFont(new Font("Dialog", 0, 11));
        txtObtanix.setForeground(new Color(0, 51, 255));
        txtObtanix.setText("Data:");

        jLabel33.setFont(new Font("Dialog", 0, 11));
        jLabel33.setText("Processo:");

        txtProcesso.setFont(new Font("Dialog", 0, 11));
        txtProcesso.setForeground(new Color(0, 51, 255));
        txtProcesso.setText("Data:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 643, Short.MAX_VALUE)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(2, jPanel1Layout.createSequentialGroup()
                .add(9, 9, 9)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(1, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(jLabel36)
                .add(jLabel28)
                .add(jLabel20))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(2, jPanel1Layout.createSequentialGroup()
                .add(txtDespesa, 0, 251, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel40)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtDocumento, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                .add(txtCodFicha, 0, 1, Short.MAX_VALUE)
                .add(txtCodSubelemento, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(txtFicha, 0, 474, Short.MAX_VALUE)
                .add(txtSubelemento, 0, 474, Short.MAX_VALUE)))))
                .add(1, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel16)
                .add(jLabel15))
                .add(7, 7, 7)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING, false)
                .add(txtNumero, 0, 1, Short.MAX_VALUE)
                .add(txtData, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel34)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtVencimento, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel32)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtObtanix, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel33)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtProcesso)
                .addPreferredGap(LayoutStyle.RELATED, 164, Short.MAX_VALUE)
                .add(chkPassado))
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel17)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtTipoCompra, 0, 303, Short.MAX_VALUE))))))
                .add(jSeparator7, GroupLayout.DEFAULT_SIZE, 633, Short.MAX_VALUE)
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(chkPassado)
                .add(jLabel15)
                .add(txtNumero, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel32)
                .add(txtObtanix)
                .add(jLabel33)
                .add(txtProcesso))
                .add(9, 9, 9)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel16)
                .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel34)
                .add(txtVencimento, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(txtTipoCompra, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel17))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel20)
                .add(txtFicha, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(txtCodFicha, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .add(jPanel1Layout.createSequentialGroup()
                .add(27, 27, 27)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtCodSubelemento, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(txtSubelemento, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(jLabel28))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel36)
                .add(jLabel40)
                .add(txtDocumento, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .add(txtDespesa, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .add(7, 7, 7)
                .add(jSeparator7, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()
                )
                );

        chkReforco.setFont(new Font("Dialog", 0, 11));
        chkReforco.setText("Reforço de empenho");
        chkReforco.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkReforco.setMargin(new Insets(0, 0, 0, 0));
        chkReforco.setOpaque(false);

        chkAdiantamento.setFont(new Font("Dialog", 0, 11));
        chkAdiantamento.setText("Adiantamento");
        chkAdiantamento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkAdiantamento.setMargin(new Insets(0, 0, 0, 0));
        chkAdiantamento.setOpaque(false);

        jLabel35.setFont(new Font("Dialog", 0, 11));
        jLabel35.setText("RCMS:");

        txtRcms.setFont(new Font("Dialog", 0, 11));
        txtRcms.setForeground(new Color(0, 51, 255));
        txtRcms.setText("Data:");

        lblPrazoEntr.setBackground(new Color(255, 255, 255));
        lblPrazoEntr.setForeground(new Color(255, 0, 0));
        lblPrazoEntr.setText("<Prazo de entrega>");
        lblPrazoEntr.setFont(new Font("Dialog", 1, 11));
        lblPrazoEntr.setName("");
        lblPrazoEntr.setOpaque(false);
        // Clicking either deadline link opens DlgSelecionarPrazo.
        lblPrazoEntr.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblPrazoEntrMouseClicked(evt);
            }
        });

        lblPrazoPagto.setBackground(new Color(255, 255, 255));
        lblPrazoPagto.setForeground(new Color(255, 0, 0));
        lblPrazoPagto.setText("<Previsão de pagamento>");
        lblPrazoPagto.setFont(new Font("Dialog", 1, 11));
        lblPrazoPagto.setName("");
        lblPrazoPagto.setOpaque(false);
        lblPrazoPagto.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblPrazoPagtoMouseClicked(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(2, pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jXTitledPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(jLabel35)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtRcms))
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(chkReforco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(chkAdiantamento)
                .add(46, 46, 46)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(lblPrazoEntr, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblPrazoPagto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
                );
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(jXTitledPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(chkReforco)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(chkAdiantamento))
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(lblPrazoEntr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblPrazoPagto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel35)
                .add(txtRcms)))
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        pnlMain.add(pnlCorpo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));
        pnlCentro.setLayout(new BorderLayout());

        pnlGrid.setBackground(new Color(255, 255, 255));
        pnlGrid.setFont(new Font("Dialog", 1, 11));
        pnlGrid.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                pnlGridMouseMoved(evt);
            }
        });

        scrlItem.setBackground(new Color(250, 250, 250));
        scrlItem.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                scrlItemMouseMoved(evt);
            }
        });

        jLabel31.setFont(new Font("Dialog", 0, 11));
        jLabel31.setForeground(new Color(0, 0, 204));
        jLabel31.setText("Total:");

        txtTotal.setEditable(false);
        txtTotal.setBackground(new Color(250, 250, 250));
        txtTotal.setForeground(new Color(0, 0, 204));
        txtTotal.setFocusable(false);
        txtTotal.setFont(new Font("Dialog", 0, 11));
        txtTotal.setName("");

        lblRemover.setBackground(new Color(255, 255, 255));
        // The icon is loaded from /img/excluir_16.png on the classpath; if the resource is absent,
        // getResource returns null and the ImageIcon constructor throws.
        lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png")));
        lblRemover.setText("Remover Item");
        lblRemover.setFont(new Font("Dialog", 0, 11));
        lblRemover.setName("");
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        GroupLayout pnlGridLayout = new GroupLayout(pnlGrid);
        pnlGrid.setLayout(pnlGridLayout);
        pnlGridLayout.setHorizontalGroup(
                pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
                .add(2, pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlGridLayout.createParallelGroup(GroupLayout.TRAILING)
                .add(1, scrlItem, GroupLayout.DEFAULT_SIZE, 924, Short.MAX_VALUE)
                .add(pnlGridLayout.createSequentialGroup()
                .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 704, Short.MAX_VALUE)
                .add(jLabel31)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtTotal, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        pnlGridLayout.setVerticalGroup(
                pnlGridLayout.createParallelGroup(GroupLayout.LEADING)
                .add(2, pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(scrlItem, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlGridLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel31)
                .add(txtTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(28, 28, 28))
                );

        pnlCentro.add(pnlGrid, BorderLayout.CENTER);

        pnlMain.add(pnlCentro, BorderLayout.CENTER);

        add(pnlMain, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new Font("Dialog", 0, 12));
        btnSalvar.setMnemonic('F');
        // "Salvar & Próximo" saves and moves on, "Próximo" skips to the next supplier without
        // saving, and "Cancelar" rolls back and closes.
        btnSalvar.setText("Salvar & Próximo");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new Font("Dialog", 0, 12));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Próximo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        lblRequisitante.setFont(new Font("Dialog", 0, 11));
        lblRequisitante.setText("Requisitante: <requisitante>");

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 944, Short.MAX_VALUE)
                .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 482, Short.MAX_VALUE)
                .add(lblRequisitante)
                .addContainerGap())
                );
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(btnSalvar)
                .add(btnCancelar)
                .add(btnIncluir)
                .add(lblRequisitante))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

	private void scrlItemMouseMoved(MouseEvent evt) {
	}

	private void pnlGridMouseMoved(MouseEvent evt) {
	}

	/**
	 * Removes the selected row from the table and from vector_itens at the same index, so
	 * saveItens will not insert it. Pending rows come first in the table, so that index matches
	 * vector_itens for those rows.
	 */
	private void lblRemoverMouseClicked(MouseEvent evt) {
		if (tblItem.getSelectedRow() != -1) {
			vector_itens.remove(tblItem.getSelectedRow());
			eddyModel.removeRow(tblItem.getSelectedRow());
			eddyModel.fireTableDataChanged();
		} else {
			Util.mensagemAlerta("Selecione um item para remo??o");
		}
	}

	/**
	 * Date text that last triggered exibirTotal. txtDataFocusLost compares the current text with
	 * it so that an unchanged date does not trigger a new query.
	 */
	private String ultimaData = null;
	/**
	 * Ficha number seen when the ficha field gained focus, or -1 when the field held no number;
	 * txtFichaActionPerformed updates it after a selection.
	 */
	private int ultimaFicha;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton btnCancelar;
	private javax.swing.JButton btnIncluir;
	private javax.swing.JButton btnSalvar;
	private javax.swing.JCheckBox chkAdiantamento;
	private javax.swing.JCheckBox chkPassado;
	private javax.swing.JCheckBox chkReforco;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel16;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel20;
	private javax.swing.JLabel jLabel22;
	private javax.swing.JLabel jLabel25;
	private javax.swing.JLabel jLabel28;
	private javax.swing.JLabel jLabel29;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel31;
	private javax.swing.JLabel jLabel32;
	private javax.swing.JLabel jLabel33;
	private javax.swing.JLabel jLabel34;
	private javax.swing.JLabel jLabel35;
	private javax.swing.JLabel jLabel36;
	private javax.swing.JLabel jLabel38;
	private javax.swing.JLabel jLabel40;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator5;
	private javax.swing.JSeparator jSeparator6;
	private javax.swing.JSeparator jSeparator7;
	private JXTitledPanel jXTitledPanel1;
	private javax.swing.JLabel labCota1;
	private javax.swing.JLabel labCota2;
	public EddyLinkLabel lblPrazoEntr;
	public EddyLinkLabel lblPrazoPagto;
	public EddyLinkLabel lblRemover;
	private javax.swing.JLabel lblRequisitante;
	private javax.swing.JPanel pnlBaixo;
	private javax.swing.JPanel pnlCentro;
	private javax.swing.JPanel pnlCorpo;
	private javax.swing.JPanel pnlGrid;
	private javax.swing.JPanel pnlMain;
	private javax.swing.JScrollPane scrlItem;
	private EddyNumericField txtCodFicha;
	private EddyNumericField txtCodFornecedor;
	private EddyFormattedTextField txtCodSubelemento;
	private EddyFormattedTextField txtContrato;
	private EddyFormattedTextField txtConvenio;
	private EddyNumericField txtCota;
	private EddyFormattedTextField txtData;
	private javax.swing.JComboBox txtDespesa;
	private javax.swing.JTextField txtDocumento;
	private javax.swing.JComboBox txtFicha;
	private javax.swing.JTextField txtFornecedor;
	private javax.swing.JLabel txtObtanix;
	private javax.swing.JComboBox txtModalidade;
	private EddyNumericField txtNumero;
	private EddyNumericField txtOrcada;
	private javax.swing.JLabel txtProcesso;
	private javax.swing.JLabel txtRcms;
	private EddyNumericField txtSaldoCota;
	private EddyNumericField txtSaldoFicha;
	private javax.swing.JComboBox txtSubelemento;
	private javax.swing.JComboBox<Valor> txtTipoCompra;
	private EddyNumericField txtTotal;
	private EddyFormattedTextField txtVencimento;
	// End of variables declaration//GEN-END:variables

	private void txtDataFocusLost(FocusEvent evt) {
		// The value is null on the first focus loss, so that first loss always recomputes.
		if (ultimaData == null || !ultimaData.equals(txtData.getText())) {
			ultimaData = txtData.getText();
			exibirTotal();
		}
	}

	private void txtCodSubelementoFocusLost(FocusEvent evt) {
	}

	private void txtCodFichaFocusGained(FocusEvent evt) {
		try {
			ultimaFicha = Integer.parseInt(txtCodFicha.getText());
		} catch (NumberFormatException ex) {
			ultimaFicha = -1;
		}
	}

	private void txtCodFichaFocusLost(FocusEvent evt) {
	}

	private void txtDocumentoFocusLost(FocusEvent evt) {
		// Text longer than 25 characters is cut to its first 25 after the warning.
		if (txtDocumento.getText().length() > 25) {
			Util.mensagemAlerta("O tamanho do campo não pode exceder 25 caracteres.");
			txtDocumento.setText(txtDocumento.getText().substring(0, 25));
		}
	}

	/**
	 * Clears a contract number that matches no CONTABIL_CONTRATO row for this organ; blank input
	 * is not checked.
	 */
	private void txtContratoFocusLost(FocusEvent evt) {
		try {
			String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();
			if (id_contrato.length() == 0) {
				return;
			}
			String sql = "SELECT COUNT(ID_CONTRATO) FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = " + Util.quotarStr(id_contrato) + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
			ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
			rs.next();
			if (rs.getInt(1) == 0) {
				Util.mensagemAlerta("Contrato não existe!");
				txtContrato.setText("");
			}
			rs.getStatement().close();
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	private void txtContratoFocusGained(FocusEvent evt) {
	}

	/**
	 * Negative keys come from gerarChaveTemporaria and mark the order as a draft. novoRegistro
	 * clears the key through super.setValor(null), which bypasses this override, so that reset
	 * does not go through the parse here.
	 */
	public void setValor(String[] chave) {
		int id_compra = Integer.parseInt(chave[0]);
		if (id_compra < 0) {
			temp = true;
		}
		super.setValor(chave);
	}

	private void formComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentHidden
	}//GEN-LAST:event_formComponentHidden

	/**
	 * Normalizes the typed code by unmasking and masking it again, then selects the matching combo
	 * entry. changing_value stops that selection from starting another lookup.
	 */
	private void txtCodSubelementoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodSubelementoKeyReleased
		changing_value = true;
		String nome = Util.desmascarar(txtCodSubelemento.getMask(), txtCodSubelemento.getText());
		nome = Util.mascarar(txtCodSubelemento.getMask(), nome);
		Util.buscarItemCombo(nome, txtSubelemento);
		changing_value = false;
	}//GEN-LAST:event_txtCodSubelementoKeyReleased

	/**
	 * Shows the selected sub-element's ID_DESPESA in the code field. With a monthly quota, the
	 * quota balance is refreshed using the ficha number in txtCodFicha, which must be numeric.
	 */
	private void txtSubelementoActionPerformed(ActionEvent evt) {
		try {
			if (!changing_value && txtSubelemento.getSelectedItem() != null) {
				String id_regdespesa = ((Valor) txtSubelemento.getSelectedItem()).getValor().toString();
				String sql = "select ID_DESPESA from CONTABIL_DESPESA where ID_REGDESPESA = " + id_regdespesa;
				ResultSet rs = transaction.createEddyStatement().executeQuery(sql);
				rs.next();
				txtCodSubelemento.setText(rs.getString(1));

				if (Global.cotaMensal) {
					txtSaldoCota.setValue(getVlPrevisaoDisponivel(Integer.parseInt(txtCodFicha.getText())));
				}
				rs.getStatement().close();

			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * On a real ficha selection, it records the ficha number and loads the sub-elements, then the
	 * items, then the balances. Clearing the selection empties the number and sets the balances to
	 * zero.
	 */
	private void txtFichaActionPerformed(ActionEvent evt) {
		if (starting) {
			return;
		}
		if (!changing_value && txtFicha.getSelectedIndex() != -1) {
			int id_ficha = Integer.parseInt(((Valor) txtFicha.getSelectedItem()).getValor().toString());
			txtCodFicha.setText(id_ficha + "");
			try {
				preencherSubElemento(id_ficha);
				preencherGrid();
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
			selecionarFicha(id_ficha);
			ultimaFicha = id_ficha;

		} else {
			txtCodFicha.setText("");
			selecionarFicha(-1);
		}
	}

	/**
	 * Scrolls the form so the modality combo is visible when it gains focus.
	 */
	private void txtModalidadeFocusGained(FocusEvent evt) {
		pnlCorpo.scrollRectToVisible(txtModalidade.getBounds());
	}

	private void txtCodFornecedorFocusLost(FocusEvent evt) {
	}

	private void txtFornecedorFocusLost(FocusEvent evt) {
	}

	private void txtConvenioFocusGained(FocusEvent evt) {
	}

	/**
	 * Moves to the next queued supplier without saving. The current entry left the queue when it
	 * was loaded, so it is dropped. The contract and deadlines are cleared before checkContract
	 * looks them up for whichever supplier is now loaded; with an empty queue, that is still the
	 * current supplier.
	 */
	private void btnIncluirActionPerformed(ActionEvent evt) {
		this.nextSupplier();
		txtContrato.setText("");
		campoId_prazo.setValor(null);
		campoId_prazo_pgto.setValor(null);
		preencherPrazo();
		this.checkContract();
	}

	/**
	 * Rolls back and closes through cancelar.
	 */
	private void btnCancelarActionPerformed(ActionEvent evt) {
		this.cancelar();
	}

	private void btnSalvarActionPerformed(ActionEvent evt) {
		salvarRegistro(true);
	}

	private void formFocusGained(FocusEvent evt) {
	}

	/**
	 * Opens the deadline dialog with the current delivery and payment values. Its callback stores
	 * the chosen values in the internal fields and refreshes both labels.
	 */
	private void lblPrazoEntrMouseClicked(MouseEvent evt) {
		DlgSelecionarPrazo dlg = new DlgSelecionarPrazo((Window) this.getTopLevelAncestor(),
				this.access, Global.Orgao.id, (Integer) campoId_prazo.getValor(), new DlgSelecionarPrazo.Callback() {
			public void setPrazo(Integer id_prazo_entrega, Integer prazo_pagto) {
				campoId_prazo.setValor(id_prazo_entrega);
				campoId_prazo_pgto.setValor(prazo_pagto);
				preencherPrazo();
			}
		}, (Integer) campoId_prazo_pgto.getValor(), prazoPgto);
		dlg.setVisible(true);
	}

	/**
	 * Opens the same dialog with the same callback as the delivery link.
	 */
	private void lblPrazoPagtoMouseClicked(MouseEvent evt) {
		DlgSelecionarPrazo dlg = new DlgSelecionarPrazo((Window) this.getTopLevelAncestor(),
				this.access, Global.Orgao.id, (Integer) campoId_prazo.getValor(), new DlgSelecionarPrazo.Callback() {
			public void setPrazo(Integer id_prazo_entrega, Integer prazo_pagto) {
				campoId_prazo.setValor(id_prazo_entrega);
				campoId_prazo_pgto.setValor(prazo_pagto);
				preencherPrazo();
			}
		}, (Integer) campoId_prazo_pgto.getValor(), prazoPgto);
		dlg.setVisible(true);
	}
}
