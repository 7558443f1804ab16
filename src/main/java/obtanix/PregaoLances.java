/*
 * Runs the verbal bidding rounds of a process, one item at a time, over a single JDBC connection
 * with autocommit off, so bids stay pending until a commit and can be undone through savepoints.
 * Loading runs iniciarCadastro, then exibirProcesso, preencherItens and proximoItem, then
 * preencherTabela and proximoFornecedor, which puts the last entry of vetor_fornecedores on the
 * turn. Each confirm or decline first stores a ControleLance snapshot in mapa_itens and then calls
 * salvarLance. salvarLance inserts the bid, drops that supplier and, once the round's list is
 * empty, rebuilds it from that round's bids with atualizarTabela. When declines reach one less
 * than the supplier count, the item goes to final classification, the EPP/ME preference dialog or
 * the negotiation dialog, and proximoItem loads the next item. Lower bids win unless
 * processo.isPregaoReceita() is true, which reverses the limit arithmetic and the sort order.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.sql.CampoValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Keeps the whole bidding state in instance fields shared by the private methods, so the order of
 * calls matters: item_atual must be set before preencherTabela runs, and preencherTabela must run
 * before proximoFornecedor reads vetor_fornecedores and numero_fornecedores. iniciarCadastro
 * configures the ModeloCadastro base with the obtanix_processo table and its four-part key.
 */
public class PregaoLances extends ModeloCadastro{

    /**
     * Set through setCallback. fechar runs its acao after the panel is closed and resultado is
     * set, and skips it when it is null.
     */
    private Callback callback;
    private Acesso acesso;
    /**
     * Created in iniciarCadastro from the first two key values. Its id and modality filter the
     * queries here, and isPregaoReceita decides whether the reduction raises or lowers the limit
     * and whether atualizarTabela sorts totals in descending order.
     */
    private DlgBuscaProcesso.Processo processo;
    /**
     * Every bid, savepoint and status update here goes through this connection. iniciarTela turns
     * autocommit off, so inserts wait for a commit in proximoFornecedor, proximoItem,
     * salvarItensFracassados or the item-closing path of salvarLance, and rollback can discard
     * them. By the JDBC contract, a commit also releases every savepoint taken so far.
     */
    private Connection transacao;
    /**
     * Items still to judge, in the order preencherItens read them. proximoItem makes element 0
     * current, and each path that finishes an item removes element 0 before it calls proximoItem
     * again.
     */
    private Vector vetor_itens = new Vector();
    /**
     * Suppliers still to act in the current round. The last element is the one on the turn.
     * salvarLance removes it after each bid or decline, and preencherTabela or atualizarTabela
     * refill the list from the rows they put in the table.
     */
    private Vector vetor_fornecedores = new Vector();
    /**
     * Items written to OBTANIX_COTACAO_FRACASSADO by salvarItensFracassados when fechar runs. That
     * method replaces the list with an empty one only after every row is written.
     */
    public List<ItemFracassado> lista_itens_fracassados = new Vector<ItemFracassado>();
    /**
     * Queue that proximoItem falls back to once vetor_itens is empty. It takes the head as
     * item_atual, sets julgando_estornado and removes the head. When this queue is empty too, the
     * failing get sends proximoItem into its closing check.
     */
    private final Vector lista_itens_fracassados_estornados = new Vector();
    /**
     * Current round number, starting at 1. It keys mapa_itens, is written as RODADA with each bid
     * and selects which bids atualizarTabela reads. preencherTabela puts it back to 1.
     */
    private int aux_rodada = 1;
    /**
     * Best unit price so far. A table load sets it from the first row with four-place rounding,
     * and each accepted bid in salvarLance replaces it with the bid's unit price. The
     * minimum-price label and percentual reductions are derived from it.
     */
    private Double preco_minimo = 0D;
    /**
     * Declines counted for the current item across rounds. preencherTabela zeroes it and
     * atualizarRodadas restores it from a snapshot. Once it reaches numero_fornecedores - 1,
     * salvarLance ends the bidding for the item.
     */
    private int aux_declinaram = 0;
    /**
     * Size of vetor_fornecedores right after preencherTabela; it does not shrink as suppliers
     * leave the round. Zero makes proximoFornecedor close the item instead of putting a supplier
     * on the turn.
     */
    private int numero_fornecedores = 0;
    private String[] valorChavePrimaria;
    public boolean resultado;
    /**
     * Supplier on the turn, taken from the end of vetor_fornecedores by proximoFornecedor.
     * salvarLance writes this supplier's bid and updates its proposta.
     */
    private FORNECEDOR fornecedor_atual;
    /**
     * Winner returned by the preference dialog. abrirNegociacoes hands it to the negotiation panel
     * when it is called with true.
     */
    private FORNECEDOR fornecedor_vencedor_epp;
    /**
     * Item being judged, set by proximoItem. Its id, criterio, reducao, quantidade and
     * julgar_total drive the queries and the price arithmetic.
     */
    private PregaoItem item_atual;
    /**
     * True when the screen resumes a session. preencherItens then skips items whose PREGAO_STATUS
     * is already set.
     */
    private boolean retomada;
    /**
     * Snapshots per round number, each taken just before a bid is saved. Element 0 of a round's
     * list is the earliest, so restoring it in atualizarRodadas undoes the whole round.
     * proximoItem clears the map for each new item.
     */
    private final HashMap<Integer, Vector> mapa_itens = new HashMap<Integer, Vector>();
    /**
     * Base of the bid limit: the best unit price, or that price times the quantity when criterio
     * is 1 or 3. Example: unit 2.5 and quantity 40 give 100.0.
     */
    private double lance_minimo_calculo;
    /**
     * Item reference price, shown when exibe_preco_referencia is on. preencherTabela reads it, and
     * proximoFornecedor rounds it again when ARREDONDAR_DECIMAIS is 'S'.
     */
    private double preco_referencia;
    /**
     * Row that verificarValorTabela colored last.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Limit for the supplier on the turn. proximoFornecedor sets it and labLink7MouseClicked
     * checks bids against it; that handler also writes it back into the bid field after a bid.
     */
    private double lance_permitido;
    /**
     * True at the start of each item, so the first proximoFornecedor call floors a negative limit
     * at zero and leaves the bid field empty. That call then sets it to false.
     */
    private boolean iniciando = true;
    private boolean currentSupplierDec = false;
    /**
     * Phase number. It stays 0 unless the six-argument constructor sets it. A non-zero phase adds
     * LP.FASE and I.FASE filters and writes a FASE column with each bid.
     */
    private int fase;
    /**
     * Controls whether the reference-price label, its caption and its separator are shown, and
     * whether preencherTabela selects REFERENCIA and REDUCAO.
     */
    public boolean exibe_preco_referencia;
    /**
     * Set by proximoItem when the current item came from lista_itens_fracassados_estornados.
     * abrirNegociacoes then removes the item from that list instead of from vetor_itens.
     */
    public boolean julgando_estornado = false;
    /**
     * Replaced in iniciarCadastro by the internal field ARREDONDAR_DECIMAIS. The value 'S' turns
     * on rounding of reference prices to as many decimals as the item's reduction has.
     */
    private CampoValor arredondar_decimais = new CampoValor();

    /**
     * Per-supplier state used while bidding. This class sets id_fornecedor, nome, proposta (a unit
     * price), declinou and epp_me.
     */
    public class FORNECEDOR {

        public int id_fornecedor;
        public String nome;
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
         * Copies id, name and proposal of a bidder picked in PregaoEncerrarItemPreferencia, so
         * abrirNegociacoes can pass it on to the negotiation panel.
         */
        public FORNECEDOR(PregaoEncerrarItemPreferencia.Fornecedor fornecedor) {
            id_fornecedor = fornecedor.id_fornecedor;
            nome = fornecedor.nome;
            proposta = fornecedor.proposta;
            // The preference right is offered only to EPP/ME bidders.
            epp_me = true;
        }
        /**
         * Used when quotes or round bids are loaded. proposta receives the row's unit price.
         */
        public FORNECEDOR(int id_fornecedor, String nome, double proposta, boolean declinou) {
            this.id_fornecedor = id_fornecedor;
            this.nome = nome;
            this.proposta = proposta;
            this.declinou = declinou;
        }
    }

    /**
     * Undoes bidding back to the first snapshot of a round. voltar_rodada 1 goes back one round, 0
     * restarts the current round, and -1 restarts it without asking. It restores the decline count
     * and the supplier list, rolls transacao back to that snapshot's savepoint, which discards the
     * bids saved after it, and then rebuilds the table. Example: during round 3, going back sets
     * aux_rodada to 2, restores the snapshot taken before round 2's first bid and shows round 1's
     * bids.
     */
    private void atualizarRodadas(int voltar_rodada) {
        String pergunta = voltar_rodada == 1 ? "Voltar rodada?" : "Reiniciar rodada?";
        String[] opcoes = {"SIM", "NÃO"};
        if (voltar_rodada == -1 || JOptionPane.showOptionDialog(this, pergunta, "Confirmacao", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
            try {
                // -1 is a restart without a prompt, so it becomes 0 before the round number is
                // adjusted.
                if (voltar_rodada == -1) {
                    voltar_rodada = 0;
                }
                aux_rodada -= voltar_rodada;
                // A round with no snapshot gives null here. The exception that follows shows the
                // alert instead of rebuilding the table.
                ControleLance controle_lance = (ControleLance) mapa_itens.get(aux_rodada).get(0);//pega o primeiro elemento referente ao controle
                aux_declinaram = controle_lance.aux_declinaram;
                vetor_fornecedores = (Vector) controle_lance.vetor_fornecedores.clone();
                try {
                    // Rolling back to this savepoint discards every insert made on transacao after
                    // it, including the savepoints of later snapshots. A failure here is only
                    // printed, and the in-memory state is restored either way.
                    transacao.rollback(controle_lance.sav);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The round's snapshots are dropped, so the next bid in this round stores a fresh
                // element 0.
                mapa_itens.remove(aux_rodada);
                lbVoltarRodada.setEnabled(aux_rodada > 1);
                // atualizarTabela reads the bids of aux_rodada, so the number is lowered by one
                // while the previous round's bids load and is raised back afterwards. In round 1
                // the original quotes are reloaded instead.
                if (aux_rodada > 1) {
                    aux_rodada -= 1;
                    atualizarTabela();
                    proximoFornecedor();
                    aux_rodada += 1;
                } else {
                    // preencherTabela also resets aux_rodada to 1 and aux_declinaram to 0 and
                    // rebuilds vetor_fornecedores from the quotes, overwriting the values just
                    // restored.
                    preencherTabela();
                    proximoFornecedor();
                }
                lbRodada.setText(aux_rodada + "ª RODADA");
            } catch (Exception e) {
                String mensagem = "Rodada encontra-se no início. Impossível reiniciar!";
                if (voltar_rodada == 1) {
                    mensagem = "Primeira rodada. Impossível voltar!";
                }
                Util.mensagemAlerta(mensagem);
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Keeps fase at 0. Supplier queries then take no phase filter, and preencherItens accepts
     * items whose FASE is null or 0.
     */
    public PregaoLances(Acesso acesso, Connection transacao, String[] valorChavePrimaria, boolean retomada, boolean exibe_preco_referencia) {
        super(acesso);
        iniciarTela(acesso, transacao, valorChavePrimaria, retomada, exibe_preco_referencia);
    }

    /**
     * fase is set before iniciarTela because the loading chain started there already builds
     * phase-filtered queries.
     */
    public PregaoLances(Acesso acesso, Connection transacao, String[] valorChavePrimaria, boolean retomada, int fase, boolean exibe_preco_referencia) {
        super(acesso);
        this.fase = fase;
        iniciarTela(acesso, transacao, valorChavePrimaria, retomada, exibe_preco_referencia);
    }

    /**
     * Order matters. The components must exist before exibeValorReferencia and iniciarTabela touch
     * them, and the table model must exist before iniciarCadastro loads the first item into it.
     */
    private void iniciarTela(Acesso acesso, Connection transacao, String[] valorChavePrimaria, boolean retomada, boolean exibe_preco_referencia) {
        this.acesso = acesso;
        this.transacao = transacao;
        this.valorChavePrimaria = valorChavePrimaria;
        this.retomada = retomada;
        try {
            // With autocommit off, the inserts of this screen stay pending until an explicit
            // commit; the savepoints in atualizarItemMapa and abrirNegociacoes rely on this. An
            // exception here is ignored.
            transacao.setAutoCommit(false);
        } catch (Exception e) {
        }
        initComponents();
        exibeValorReferencia(exibe_preco_referencia);
        iniciarTabela();
        iniciarCadastro(valorChavePrimaria);
        // Starting label. preencherTabela, salvarLance and atualizarRodadas rewrite it as rounds
        // change.
        lbRodada.setText("1ª RODADA");
        // The button starts hidden, and nothing in this class shows it again.
        btnCancelarFracassoItem.setVisible(false);
    }

    /**
     * Shows or hides the reference-price label, its caption and its separator. It also stores the
     * flag that preencherTabela and proximoFornecedor check.
     */
    private void exibeValorReferencia(boolean exibir) {
        exibe_preco_referencia = exibir;
        lbValorReferencia.setVisible(exibir);
        lbReferencia.setVisible(exibir);
        jSeparatorReferencia.setVisible(exibir);
    }

    /**
     * This takes a snapshot of the round state plus a transaction savepoint before a bid is saved,
     * so atualizarRodadas can restore it. A round with no list yet gives null from get(), and the
     * exception that add() then throws starts the round's list.
     */
    private void atualizarItemMapa() {
        try {
            ControleLance controle_lance = new ControleLance();
            // Taken before the bid insert, so rolling back to it removes that bid and everything
            // saved after it.
            controle_lance.sav = transacao.setSavepoint();
            controle_lance.aux_rodada = aux_rodada;
            controle_lance.aux_declinaram = aux_declinaram;
            // Vector.clone is shallow, so the FORNECEDOR objects are shared. A proposta that
            // salvarLance changes after this point shows in the snapshot too.
            controle_lance.vetor_fornecedores = (Vector) vetor_fornecedores.clone();
            try {
                Vector aux_vet = mapa_itens.get(aux_rodada);
                aux_vet.add(controle_lance);
            } catch (Exception e) {
                Vector aux_vet = new Vector();
                aux_vet.add(controle_lance);
                mapa_itens.put(aux_rodada, aux_vet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the items of the process that are already classified and have a quote whose
     * CLASSIFICACAO is not 10000, filtered by process, modality, ID_ORGAO, year and phase, then
     * calls proximoItem. Rows are ordered by ORDEM_LANCES, or by CLASSIFICACAO where ORDEM_LANCES
     * is null.
     */
    private void preencherItens() { 
        String sql = "SELECT DISTINCT P.ID_PROCESSO_ITEM, P.DESCRICAO, P.REDUCAO, P.CRITERIO, \n"
                   +"          P.QUANTIDADE, P.ORDEM, P.ID_MATERIAL, COALESCE(C.ORDEM_LANCES, C.CLASSIFICACAO) \n"
                   +"FROM OBTANIX_PROCESSO_ITEM P \n"
                   +"    INNER JOIN OBTANIX_COTACAO C ON C.ID_PROCESSO_ITEM = P.ID_PROCESSO_ITEM \n"
                   +"        AND C.ID_ORGAO = P.ID_ORGAO \n"
                   +"        AND C.ID_EXERCICIO = P.ID_EXERCICIO \n"
                   +"        AND C.ID_MODALIDADE = P.ID_MODALIDADE \n"
                   +"        AND C.ID_PROCESSO = P.ID_PROCESSO \n"
                   +"WHERE P.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                   +"    AND P.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                   +"    AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                   +"    AND P.ID_EXERCICIO = " + Global.exercicio + "\n"
                   +"    AND P.JA_CLASSIFICADO = 1 \n"
                   +"    AND C.CLASSIFICACAO <> 10000 \n"
                   +"    AND (P.FASE IS NULL OR P.FASE = " + fase + ")\n"; 

        // On a resumed session, items that already have a PREGAO_STATUS are left out.
        if (retomada) {
            sql += "    AND P.PREGAO_STATUS IS NULL \n";
        }

        sql += "ORDER BY COALESCE(C.ORDEM_LANCES, C.CLASSIFICACAO)";
        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                // Column values go to the constructor in SELECT order: id, description, reduction,
                // criterion, quantity and order, then a fixed true, then the material id.
                PregaoItem I = new PregaoItem(
                        rs.getInt(1),
                        rs.getString(2),
                        rs.getDouble(3),
                        rs.getInt(4),
                        rs.getDouble(5),
                        rs.getInt(6),
                        true,
                        rs.getString(7));
                vetor_itens.add(I);
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            // SQL failures surface as an unchecked exception through exibirProcesso and the
            // constructor.
            throw new RuntimeException(ex);
        }
        // Makes the first loaded item current before exibirProcesso calls preencherTabela.
        proximoItem();
    }

    /**
     * Makes the next item current and resets the per-item round state. The unification check runs
     * before item_atual is reassigned, so itemAUnificar and unificarJulgamentoItem still see the
     * item just finished and its table. With vetor_itens empty it takes the head of
     * lista_itens_fracassados_estornados. When that queue is empty too, get throws and the catch
     * block runs the closing check for the whole process; any other exception raised in the try
     * leads to the same check.
     */
    private void proximoItem() {
        iniciando = true;
        // Snapshots belong to a single item, so they are dropped here, and lbVoltarRodada is
        // disabled below for the same reason.
        mapa_itens.clear();
        try {
            if(vetor_itens.size() > 0){
                if (Global.unificarJulgamento) {
                    PregaoItem itemAUnificar = itemAUnificar();
                    if (itemAUnificar!= null && Util.confirmado("Deseja unificar o julgamento do item?")) {
                        unificarJulgamentoItem(itemAUnificar);
                    }
                }

                // Element 0 stays in vetor_itens; the path that finishes the item removes it.
                item_atual = (PregaoItem) vetor_itens.get(0);
            } else {
                item_atual = (PregaoItem) lista_itens_fracassados_estornados.get(0);
                julgando_estornado = true;
                lista_itens_fracassados_estornados.removeElementAt(0);
            }
            
            lbItem.setText(item_atual.ordem + " - " + item_atual.nome);
            // Criteria 0 and 2 get the unit label and the others get the global one. The two texts
            // have 28 and 26 characters, and proximoFornecedor compares the label's length with 26
            // to choose how prices are displayed.
            if (item_atual.criterio == 0
                || item_atual.criterio == 2) {
                lbCriterio.setText("Menor Preço Unitário do Item");
            } else {
                lbCriterio.setText("Menor Preço Global do Item");
            }
            lbVoltarRodada.setEnabled(false);
        } catch (Exception e) {
            // Closing check over every item of the process and phase. Any PREGAO_STATUS other than
            // 2 shows the pending-items alert and closes the screen with false.
            String sql = "select pregao_status, ID_PROCESSO_ITEM \n"
                       + "from obtanix_processo_item P \n"
                       + "where P.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                       + "and P.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                       + "and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                       + "and P.ID_EXERCICIO = " + Global.exercicio + "\n"
                       + "and (P.FASE is null OR P.FASE = " + fase + ")";
             
            try {
                ResultSet qry = transacao.createStatement().executeQuery(sql);
                while (qry.next()) {
                    // getInt reads a null PREGAO_STATUS as 0, so items that were never touched
                    // also stop the closing.
                    if (qry.getInt(1) != 2) {
                        Util.mensagemAlerta("Existem itens pendentes no processo!");
                        qry.getStatement().close();
                        qry.close();
                        fechar(false);
                        return;
                    } else {
                        // Items that already have a quote with VENCEDOR 2 are skipped.
                        sql = "SELECT * FROM OBTANIX_COTACAO LC \n"
                             +"WHERE VENCEDOR = 2 \n"
                             +"AND ID_PROCESSO_ITEM = " + qry.getInt(2);
                        ResultSet qry2 = transacao.createStatement().executeQuery(sql);
                        if (qry2.next()) {
                            continue;
                        }
                        qry2.getStatement().close();
                        qry2.close();
                        
                        // Otherwise, the supplier of the first negotiation row with STATUS 3 for
                        // the item gets VENCEDOR 2 on its quote.
                        sql = "SELECT LPN.VALOR_UNITARIO, LPN.ID_FORNECEDOR \n"
                             +"FROM OBTANIX_PREGAO_NEGOCIACAO LPN \n"
                             +"INNER JOIN OBTANIX_COTACAO LC ON LC.ID_PROCESSO_ITEM = LPN.ID_PROCESSO_ITEM AND LC.ID_FORNECEDOR = LPN.ID_FORNECEDOR\n"
                             +"WHERE LPN.STATUS = 3 \n"
                             +"AND LPN.ID_PROCESSO_ITEM = " + qry.getInt("ID_PROCESSO_ITEM");
                        qry2 = transacao.createStatement().executeQuery(sql);
                        if (qry2.next()) {
                            sql = "UPDATE OBTANIX_COTACAO SET \n"
                                 +"VENCEDOR = 2\n"
                                 +"WHERE ID_PROCESSO_ITEM = " + qry.getInt("ID_PROCESSO_ITEM") + "\n"
                                 +"AND ID_FORNECEDOR = " + qry2.getInt("ID_FORNECEDOR");

                            PreparedStatement ps = transacao.prepareStatement(sql);
                            ps.executeUpdate();
                        }
                    }
                }
                // A single commit after the loop makes the winner updates, and anything else
                // pending on transacao, permanent.
                transacao.commit();
                qry.getStatement().close();
                qry.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            Util.mensagemInformacao("Licitação terminada com sucesso!");
            fechar(true);
        }
    }

    /**
     * Copies the judging of the item just finished onto a matching item. Nothing is done when the
     * table shows a supplier in 'NÃO SELECIONADO COTA RESERVADA'. Otherwise it copies each bid of
     * the finished item under the other item's id and copies the first STATUS 3 negotiation. It
     * then marks the other item PREGAO_STATUS 2 and negotiated, recomputes the process's
     * VL_LICITADO and removes the matched item from vetor_itens. It returns true only when no
     * reserved-quota row was found, a negotiation existed and no insert or update failed.
     */
    private boolean unificarJulgamentoItem(PregaoItem itemAUnificar){
         boolean temFornecedorNaoSelecionadoCotaReservada = false;
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            // Column 5 holds the state text that preencherTabela wrote.
            if(Util.extrairStr(eddyModel.getRow(i).getCell(5).getData()).equals("NÃO SELECIONADO COTA RESERVADA")){
                temFornecedorNaoSelecionadoCotaReservada = true;
            }
        }
        if (!temFornecedorNaoSelecionadoCotaReservada) { 
            // Formats the current time for the HORA column; DATA gets the current date.
            SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss");

            String sql = "SELECT DISTINCT ID_PREGAO_LANCE, ID_PROCESSO_ITEM, \n"
                       +"ID_FORNECEDOR, DATA, HORA, RODADA, STATUS, FASE, VALOR_UNITARIO \n"
                       +"FROM OBTANIX_PREGAO_LANCE \n"
                       +"WHERE ID_PROCESSO_ITEM = " + item_atual.id_item + "\n"
                       +" AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            EddyDataSource.Query qry = acesso.newQuery(sql);
            while (qry.next()) {
               // getIdPregaoLance reads MAX + 1 through transacao, which sees this loop's own
               // uncommitted inserts, so each copy gets the next id.
               int id_pregao_lance = getIdPregaoLance();
               // VALOR_TOTAL is rebuilt for the other item from the copied unit price and that
               // item's quantity. Example: unit 2.5 and quantity 40 give 100.0.
               sql = "INSERT INTO OBTANIX_PREGAO_LANCE (ID_PREGAO_LANCE, ID_PROCESSO_ITEM, ID_FORNECEDOR, \n"
                    +"ID_ORGAO, DATA, HORA, VALOR_TOTAL, VALOR_UNITARIO, RODADA, STATUS)\n"
                    +"VALUES (" + id_pregao_lance+ ", " 
                    +itemAUnificar.id_item + ", " 
                    +qry.getInt("ID_FORNECEDOR") + ", "
                    +Util.quotarStr(Global.Orgao.id)+ ", "
                    +Util.parseSqlDate(new java.util.Date()) + ", "
                    +Util.quotarStr(d.format(new java.util.Date())) + ", "
                    +(qry.getDouble("VALOR_UNITARIO") * itemAUnificar.quantidade)+ ", " 
                    +qry.getDouble("VALOR_UNITARIO")+ ", " 
                    +qry.getInt("RODADA")+ ", " 
                    +qry.getInt("STATUS")+ ")"; 
               try {
                   Statement s = transacao.createStatement();
                   s.executeUpdate(sql);
                   s.close();
               } catch (Exception ex) {
                   Util.mensagemErro("Erro ao salvar unificar item");
                   ex.printStackTrace();
                   // The flag doubles as an error marker, so a failed copy makes the method return
                   // false. The loop goes on with the next bid.
                   temFornecedorNaoSelecionadoCotaReservada = true;
               }
            }

            sql = "SELECT ID_FORNECEDOR, VALOR_UNITARIO, VALOR_TOTAL, \n"
                 +"FASE, MOTIVO_INABILITACAO, VALOR_MERCADO, DIREITO_PREFERENCIA \n"
                 +"FROM OBTANIX_PREGAO_NEGOCIACAO \n"
                 +"WHERE ID_PROCESSO_ITEM = " + item_atual.id_item + "\n"
                 +"    AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                 +"    AND STATUS = 3";
            qry = acesso.newQuery(sql);
            // Only the first STATUS 3 negotiation of the finished item is copied.
            if(qry.next()){
                // The new negotiation id is the largest existing one plus one.
                sql = "SELECT MAX(ID_NEGOCIACAO) FROM OBTANIX_PREGAO_NEGOCIACAO";
                int id_negociacao = 0;
                EddyDataSource.Query qry_id_negociacao = acesso.newQuery(sql);
                qry_id_negociacao.next();
                id_negociacao = qry_id_negociacao.getInt(1) + 1;
                sql = "INSERT INTO OBTANIX_PREGAO_NEGOCIACAO (ID_NEGOCIACAO, \n"
                     +"ID_FORNECEDOR, ID_ORGAO, ID_PROCESSO_ITEM, DATA, HORA, \n"
                     +"VALOR_UNITARIO, VALOR_TOTAL, FASE, STATUS, MOTIVO_INABILITACAO, \n"
                     +"VALOR_MERCADO, DIREITO_PREFERENCIA) VALUES ( \n"
                     +id_negociacao+", \n"
                     +qry.getInt("ID_FORNECEDOR")+", \n"
                     +Util.quotarStr(Global.Orgao.id)+", \n"
                     +itemAUnificar.id_item+", \n"
                     +Util.parseSqlDate(new java.util.Date())+", \n"
                     +Util.quotarStr(d.format(new java.util.Date()))+", \n"
                     +qry.getDouble("VALOR_UNITARIO")+", \n"
                     +(qry.getDouble("VALOR_UNITARIO")  * itemAUnificar.quantidade)+", \n"
                     +qry.getInt("FASE")+", \n"
                     +"3, \n"
                     +Util.quotarStr(qry.getString("MOTIVO_INABILITACAO")) + ", \n"
                     +Util.quotarStr(qry.getString("VALOR_MERCADO")) + ", \n"
                     +Util.quotarStr(qry.getString("DIREITO_PREFERENCIA"))+")";
                 try {
                   Statement s = transacao.createStatement();
                   s.executeUpdate(sql);
                   s.close();
                   // proximoItem's closing check looks for PREGAO_STATUS 2. On a resumed session,
                   // preencherItens leaves an item with this status out.
                   sql = "UPDATE OBTANIX_PROCESSO_ITEM LPI\n"
                        +"SET LPI.PREGAO_STATUS = 2, \n"
                        +"LPI.PREGAO_NEGOCIADO = 'S' \n"
                        +"WHERE LPI.ID_PROCESSO_ITEM = " + itemAUnificar.id_item;
                   s = transacao.createStatement();
                   s.executeUpdate(sql);
                   s.close();

                   // Sums VALOR_TOTAL of the STATUS 3 negotiations over every item of the process,
                   // giving zero when there are none, and stores the sum as the process's
                   // VL_LICITADO.
                   sql = "SELECT COALESCE(SUM(LPN.VALOR_TOTAL), 0) \n"+
                    "FROM OBTANIX_PREGAO_NEGOCIACAO LPN \n"+
                    "    INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON LPN.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM \n"+
                    "WHERE LPI.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"+
                    "    AND LPI.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"+
                    "    AND LPI.ID_EXERCICIO = " + Global.exercicio + "\n"+
                    "    AND LPI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                    "    AND LPN.STATUS = 3";
                   ResultSet qry_sum_vl_licitado = transacao.createStatement().executeQuery(sql);
                   qry_sum_vl_licitado.next();
                   double vl_licitado = qry_sum_vl_licitado.getDouble(1);
                   qry_sum_vl_licitado.getStatement().close();
                   sql = "UPDATE OBTANIX_PROCESSO LP SET VL_LICITADO = "+vl_licitado+"\n"+
                        "WHERE LP.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"+
                        "    AND LP.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"+
                        "    AND LP.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"+
                        "    AND LP.ID_EXERCICIO = " + Global.exercicio;
                   s = transacao.createStatement();
                   s.executeUpdate(sql);
                   s.close();
                 } catch (Exception ex) {
                   Util.mensagemErro("Erro ao salvar unificar item");
                   ex.printStackTrace();
                   temFornecedorNaoSelecionadoCotaReservada = true;
                }
            } else {
                // Without a negotiation nothing more is copied, but the matching item is still
                // removed below.
                Util.mensagemAlerta("Negociação do item não foi encontrada, favor julgar segunda cota manualmente");
                temFornecedorNaoSelecionadoCotaReservada = true;
            }

            // The same matching rule as itemAUnificar is used. Because && binds tighter than ||,
            // the id_item inequality applies only to the name branch, so an item with the same
            // material, including the current one, also matches. The first match wins. If nothing
            // matches, indice stays -1 and removeElementAt throws.
            int indice = -1;
            for (int i = 0; i < vetor_itens.size(); i++) {
                PregaoItem item_vetor = (PregaoItem) vetor_itens.get(i);
                if ((item_atual.id_material != null && item_atual.id_material.equals(item_vetor.id_material))
                || (item_atual.id_material == null && item_atual.nome.equals(item_vetor.nome)) && item_atual.id_item != item_vetor.id_item) {
                    indice = i;
                    break;
                }
            }
            // The removal runs whenever a copy was attempted, including after the failures above.
            vetor_itens.removeElementAt(indice);
        }
        return !temFornecedorNaoSelecionadoCotaReservada;
    }

    /**
     * Finds the first entry of vetor_itens that matches item_atual under the same condition
     * unificarJulgamentoItem uses to remove it. It returns null when no item is current or when
     * nothing matches.
     */
    private PregaoItem itemAUnificar(){
        if (item_atual != null) {
            for (int i = 0; i < vetor_itens.size(); i++) {
                PregaoItem item_vetor = (PregaoItem) vetor_itens.get(i);
                if ((item_atual.id_material != null && item_atual.id_material.equals(item_vetor.id_material))
                || (item_atual.id_material == null && item_atual.nome.equals(item_vetor.nome)) && item_atual.id_item != item_vetor.id_item) {
                    return item_vetor;
                }
            }
        }
        return null;
    }

    /**
     * Puts the next supplier on the turn and shows its proposal, the best price, the reference
     * price and the bid limit. When numero_fornecedores is 0 the item has no bidders. The item is
     * then marked PREGAO_STATUS 1 and negotiated 'S', the change is committed, the item is dropped
     * from vetor_itens, and the next item is loaded and shown.
     */
    private void proximoFornecedor() {
        if (numero_fornecedores > 0) {
            // preencherTabela orders rows by CLASSIFICACAO and atualizarTabela by total, so the
            // supplier at the bottom of that order acts first in each round.
            fornecedor_atual = (FORNECEDOR) vetor_fornecedores.get(vetor_fornecedores.size() - 1);
            lbFornecedor.setText(fornecedor_atual.nome);
            if (!currentSupplierDec) {
                Double reducao;
                // criterios 0 e 1: reducao em valor; demais: percentual sobre o preco minimo
                if(item_atual.criterio == 0 || item_atual.criterio == 1){
                    reducao = item_atual.reducao;
                } else {
                    // Example: reducao 2 with preco_minimo 150 gives 2 * 0.01 * 150 = 3.0.
                    reducao = item_atual.reducao * 0.01 * preco_minimo;
                }
                if(exibe_preco_referencia){
                    if ("S".equals(arredondar_decimais.getValor())) {
                        // The number of characters after the last dot in the reduction's text sets
                        // the places: 2 or 3 as counted, anything else 4. Without a dot,
                        // lastIndexOf gives -1 and the whole text is counted.
                        String reduc = Util.extrairStr(item_atual.reducao);
                        reduc = reduc.substring(reduc.lastIndexOf(".")+1, reduc.length());
                        switch(reduc.length()){
                            case 2:
                                // Half a unit of the last kept place, here 0.005, is added before
                                // truncarValor is applied with two places.
                                preco_referencia = Util.truncarValor(preco_referencia + 0.005, 2);
                                lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.00", preco_referencia));
                                break;
                            case 3:
                                preco_referencia = Util.truncarValor(preco_referencia + 0.0005, 3);
                                lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.000", preco_referencia));
                                break;
                            default:
                                preco_referencia = Util.truncarValor(preco_referencia + 0.00005, 4);
                                lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.0000", preco_referencia));
                        }
                    } else {
                        lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.0000", preco_referencia));
                    }
                }
                // A label longer than 26 characters means the unit criterion ("Menor Preço Unitário
                // do Item"), whose prices are shown as they are. The global criterion multiplies
                // them by the quantity for display.
                if(lbCriterio.getText().length() > 26){
                    lbProposta.setText("R$ "+Util.formatarDecimal("#,##0.0000", fornecedor_atual.proposta));
                    lbPrecoMinimo.setText("R$ "+Util.formatarDecimal("#,##0.0000", preco_minimo));
                } else {
                    // Example for the global label: proposta 2.5 and quantity 40 are shown as 100
                    // with four decimals.
                    lbProposta.setText("R$ "+Util.formatarDecimal("#,##0.0000", fornecedor_atual.proposta*item_atual.quantidade));
                    lbPrecoMinimo.setText("R$ "+Util.formatarDecimal("#,##0.0000", preco_minimo*item_atual.quantidade));
                }
                
                // Reverse auctions subtract the reduction from the base and revenue auctions add
                // it. Example: base 100 and reduction 3 give 97, or 103 when isPregaoReceita is
                // true.
                double lance_minimo = processo.isPregaoReceita() ? lance_minimo_calculo + reducao : lance_minimo_calculo - reducao;
                // Only the first supplier of an item gets the limit floored at zero, and its field
                // is not prefilled. Later suppliers may show a negative limit, which prefills the
                // field.
                if (iniciando) {
                    // Example: base 2 and reduction 5 give -3, so the first supplier sees 0 and
                    // lance_permitido becomes 0.00.
                    if(!processo.isPregaoReceita() && lance_minimo_calculo - reducao < 0){
                        lbValorLimite.setText("R$ " + Util.formatarDecimal("#,##0.0000", 0));
                        lance_permitido = 0.00;
                    } else {
                        lbValorLimite.setText("R$ " + Util.formatarDecimal("#,##0.0000", lance_minimo));
                        lance_permitido = lance_minimo;
                    }
                    iniciando = false;
                } else {
                    lbValorLimite.setText("R$ " + Util.formatarDecimal("#,##0.0000", lance_minimo));
                    lance_permitido = lance_minimo;
                    // For suppliers after the first, the bid field is prefilled with the limit.
                    txtLance.setValue(lance_permitido);
                }
            }
        } else {
            // This commit makes the status change and every bid still pending on transacao
            // permanent, and it ends the item's savepoints.
            try {
                Statement s = transacao.createStatement();
                if (item_atual != null) {
                    String sql = 
                    "UPDATE OBTANIX_PROCESSO_ITEM SET PREGAO_NEGOCIADO = 'S', PREGAO_STATUS = 1 WHERE ID_PROCESSO_ITEM = " + item_atual.id_item;
                    s.executeUpdate(sql);
                    s.close();
                    transacao.commit();
                } 
            } catch (Exception e) {
                Util.mensagemErro("Erro ao atualizar status do item no pregão");
                e.printStackTrace();
            }
            // When vetor_itens is already empty, no item is loaded here.
            if(!vetor_itens.isEmpty()){
                vetor_itens.removeElementAt(0);
                currentSupplierDec = false;
                proximoItem();
                preencherTabela();
                proximoFornecedor();
            }
        }
    }

    /**
     * Fills the process code, object and modality fields. It then loads the items, the table of
     * the first item and the first supplier, in that order, because each step reads what the one
     * before set.
     */
    private void exibirProcesso(DlgBuscaProcesso.Processo processo) {
        String sql = "select P.ID_PROCESSO, P.OBJETO, P.ID_MODALIDADE || ' - ' || M.NOME \n"
                   + "from OBTANIX_PROCESSO P \n"
                   + "inner join OBTANIX_MODALIDADE M on M.ID_MODALIDADE = P.ID_MODALIDADE \n"
                   + "where P.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                   + "and P.ID_MODALIDADE = " + processo.getId_modalidade();
        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            if (rs.next()) {
                txtCodigo.setText(rs.getString(1));
                txtObjeto.setText(rs.getString(2));
                txtModalidade.setText(rs.getString(3));
            }
            rs.getStatement().close();
            rs.close();
            preencherItens();
            preencherTabela();
            proximoFornecedor();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Configures the base record with the obtanix_processo table and a four-part key, then loads
     * it. It builds processo from key values 0 (process id) and 1 (modality) and then starts the
     * loading chain.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        super.setTabela("obtanix_processo");
        super.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);

        // The key values are read back by position in the order the fields were added: process,
        // modality, year and ID_ORGAO.
        super.setValor(valorChavePrimaria);
        super.addContainer(pnlCentro);
        
        // Registered before preencherCampos, so the flag is loaded with the record.
        arredondar_decimais = super.addCampoInterno("ARREDONDAR_DECIMAIS", Types.VARCHAR, null);

        super.preencherCampos(true);

        processo = new DlgBuscaProcesso.Processo();
        processo.setId_modalidade(Integer.parseInt(getValor()[1]));
        processo.setId_processo(getValor()[0]);

        // Set before exibirProcesso, because the limits and sort order built there depend on it.
        processo.setPregaoReceita(transacao);

        exibirProcesso(processo);
        
        // Runs after the first item is shown, so it works on the label text that proximoFornecedor
        // just wrote.
        verificaArredondamentoDecimais();
    }
    
    /**
     * Rounds the reference-price label again when ARREDONDAR_DECIMAIS is 'S' and the label is
     * visible, by parsing its text back into a number. Example: 'R$ 1.234,5678' loses 'R$' and its
     * dots and has its comma turned into a dot, giving ' 1234.5678' before extrairDouble reads it.
     * Nothing happens when no key values were given.
     */
    private void verificaArredondamentoDecimais(){
        if (valorChavePrimaria == null || valorChavePrimaria.length <= 0) {
            return;
        }
        try {
            if (!"S".equals(arredondar_decimais.getValor())) {
                return;
            }
            if (lbValorReferencia.isVisible()) {
                double valor_referencia = Util.extrairDouble(lbValorReferencia.getText().replace("R$", "").replace(".", "").replace(",", "."));
                String reduc = Util.extrairStr(item_atual.reducao);
                reduc = reduc.substring(reduc.lastIndexOf(".")+1, reduc.length());
                switch(reduc.length()){
                    case 2:
                        valor_referencia = Util.truncarValor(valor_referencia + 0.005, 2);
                        lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.00", valor_referencia));
                        break;
                    case 3:
                        valor_referencia = Util.truncarValor(valor_referencia + 0.0005, 3);
                        lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.000", valor_referencia));
                        break;
                    default:
                        valor_referencia = Util.truncarValor(valor_referencia + 0.00005, 4);
                        lbValorReferencia.setText("R$ "+Util.formatarDecimal("#,##0.0000", valor_referencia));
                }
            }
        } catch(Exception ex){
            // Any error is reported and the label keeps the text it had.
            ex.printStackTrace();
            Util.mensagemErro("Erro ao verificar arredondamento dos decimais");
            return;
        }
    }
    
    /**
     * Order matters. Failed items are saved and committed before the panel closes, and resultado
     * is set before the callback runs, so the caller can read it there.
     */
    public void fechar(boolean resultado) {
        salvarItensFracassados();
        this.resultado = resultado;
        super.fechar();
        if (getCallback() != null) {
            getCallback().acao();
        }
    }
    
    /**
     * Inserts one OBTANIX_COTACAO_FRACASSADO row with ESTORNADO 'N' for each listed item and
     * commits after each insert. A failed insert stops the loop and is reported, and the list is
     * kept; rows written before the failure stay written.
     */
    public void salvarItensFracassados(){
        try {
            if (lista_itens_fracassados.size() > 0) {
                String sql = "";
                for (int i = 0; i < lista_itens_fracassados.size(); i++) {
                    ItemFracassado item = lista_itens_fracassados.get(i);
                    
                    sql = "INSERT INTO OBTANIX_COTACAO_FRACASSADO(CLASSIFICACAO, ID_PROCESSO, ID_PROCESSO_ITEM, VENCEDOR, ORDEM, DESCRICAO, ESTORNADO) "+
                        "VALUES("+
                        item.classificacao+","+
                        item.id_processo+","+
                        item.item_atual.id_item+","+
                        item.vencedor+","+
                        item.item_atual.ordem+","+
                        Util.quotarStr(item.item_atual.nome)+","+
                        "'N')";
                    
                    Statement s = transacao.createStatement();
                    s.executeUpdate(sql);
                    // This commit covers everything pending on transacao, not only this insert.
                    transacao.commit();
                    s.close();
                }
                // The list is replaced only after every row has been written.
                lista_itens_fracassados = new Vector<ItemFracassado>();
            }
        } catch(Exception ex){
            Util.mensagemErro("Erro ao salvar itens fracassados para estorno");
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the table and vetor_fornecedores for item_atual from its quotes and resets the
     * round to 1 with no declines. The first row, the lowest CLASSIFICACAO, sets the best price
     * and the base of the limit; later rows show their distance from it in percent. Each row gets
     * a state text from the disabling, disqualification and classification checks. The method ends
     * by moving disqualified and disabled rows to the bottom and storing the bidder count in
     * numero_fornecedores.
     */
    private void preencherTabela() {

        vetor_fornecedores.removeAllElements();
        eddyModel.clearRows();
        aux_declinaram = 0;
        aux_rodada = 1;
        lbRodada.setText("1ª RODADA");
        txtLance.setText("");

        String inner = "";
        String referencia = "\n";
        // With no current item, the query asks for item id 0.
        int id_item = item_atual != null ? item_atual.id_item : 0;
        // The reference and reduction columns are joined in only when the reference price is
        // shown; they are read below under the same flag.
        if (exibe_preco_referencia) {
            inner = "    INNER JOIN OBTANIX_PROCESSO_ITEM I ON I.ID_PROCESSO_ITEM = LC.ID_PROCESSO_ITEM \n"
                    +"      AND I.ID_ORGAO = LC.ID_ORGAO \n"
                    +"      AND I.ID_EXERCICIO = LC.ID_EXERCICIO \n";
            referencia = ", I.REFERENCIA, I.REDUCAO \n";
        }
        // Selects the quotes of the current item joined with the supplier and proponent rows. A
        // non-zero fase also requires LP.FASE to match. Unless Global.exibirTodos is set, rows
        // with CLASSIFICACAO 5000 or more are left out.
        String sql = "SELECT DISTINCT F.NOME, LC.VL_UNITARIO, LC.QUANTIDADE, \n"
                   +"F.ID_FORNECEDOR, LC.MARCA, LP.EPP_ME, LC.CLASSIFICACAO, LC.ID_PROCESSO_ITEM" + referencia
                   +"FROM OBTANIX_COTACAO LC \n"
                   +"    INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = LC.ID_FORNECEDOR \n"
                   +"        AND F.ID_ORGAO = LC.ID_ORGAO \n"
                   +"    INNER JOIN OBTANIX_PROPONENTE LP ON LP.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                   +"        AND LP.ID_ORGAO = F.ID_ORGAO \n"
                   +"        AND LP.ID_PROCESSO = LC.ID_PROCESSO \n"
                   +"        AND LP.ID_MODALIDADE = LC.ID_MODALIDADE \n"
                   +"        AND LP.ID_EXERCICIO = LC.ID_EXERCICIO \n"
                   + (fase != 0 ? "        AND LP.FASE = " + fase + "\n" : "")
                   +inner
                   +"WHERE LC.ID_ORGAO = F.ID_ORGAO \n"
                   +"    AND LC.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                   +"    AND LC.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                   +"    AND LC.ID_MODALIDADE = " + processo.getId_modalidade() +"\n"
                   +"    AND LC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                   +"    AND LC.ID_EXERCICIO = " + Global.exercicio + "\n"
                   +"    AND LC.ID_PROCESSO_ITEM = " + id_item + "\n"
                   +(Global.exibirTodos ? "" :
                   "    AND LC.CLASSIFICACAO < 5000 \n")
                   +"ORDER BY LC.CLASSIFICACAO";
        // getValorReferencia matches by material, so the item's material id is read once here.
        int id_material = getIdMaterial(id_item);

        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            double valor_minimo = 0;
            while (rs.next()) {

                int id_fornecedor = rs.getInt("ID_FORNECEDOR");
                EddyTableModel.Row r = eddyModel.addRow();

                r.setCellData(0, rs.getString("NOME"));
                r.setCellData(1, Util.formatarDecimal("#,##0.0000", rs.getDouble("VL_UNITARIO")));
                r.setCellData(2, rs.getString("MARCA"));

                // The first row gets 0 in the percent column and sets the minimum. A later row
                // shows its unit price over that minimum as a percentage, minus 100 unless the
                // process is a revenue one. Example: 110 against 100 gives 10, or 110 for revenue.
                if (valor_minimo == 0) {
                    r.setCellData(3, 0);
                    valor_minimo = rs.getDouble("VL_UNITARIO");
                    // Criteria 1 and 3 use the row's total as the base. Example: unit 2.5 and
                    // quantity 40 give 100.0.
                    lance_minimo_calculo = ((item_atual.criterio != 1)
                            && (item_atual.criterio != 3)) ? rs.getDouble("VL_UNITARIO") : (rs.getDouble("VL_UNITARIO") * rs.getDouble("QUANTIDADE"));
                    // Rounded to four places by adding 0.00005 before truncarValor.
                    preco_minimo = Util.truncarValor(valor_minimo + 0.00005, 4);
                } else {
                    Double d = (((rs.getDouble("VL_UNITARIO") / valor_minimo) * 100) - (!processo.isPregaoReceita() ? 100 : 0));
                    String s = Util.parseSqlToBrFloat(d) + "%";
                    r.setCellData(3, s);
                }
                r.setCellData(4, Util.formatarDecimal("#,##0.0000", rs.getDouble("VL_UNITARIO") * rs.getDouble("QUANTIDADE")));
                // With Global.exibirTodos, every row is shown but only rows with CLASSIFICACAO
                // below 100 may bid. Otherwise every loaded row may bid.
                if (!Global.exibirTodos || rs.getInt("CLASSIFICACAO") < 100) {
                    FORNECEDOR F = new FORNECEDOR(rs.getInt("ID_FORNECEDOR"), rs.getString("NOME"), rs.getDouble("VL_UNITARIO"), false);
                    vetor_fornecedores.add(F);
                }
                // The states are checked in this order, so a disabled supplier shows INABILITADO
                // even when it is also disqualified.
                if (isFornecedorInabilitado(rs.getInt("ID_FORNECEDOR"))) {
                    r.setCellData(5, "INABILITADO");
                } else if (rs.getInt("CLASSIFICACAO") == 10000 || isFornecedorDesclassificado(rs.getInt("ID_FORNECEDOR"))) {
                    r.setCellData(5, "DESCLASSIFICADO");
                } else if (rs.getInt("CLASSIFICACAO") == 5000) {
                    r.setCellData(5, "NÃO SELECIONADO");
                } else if (rs.getInt("CLASSIFICACAO") == 7000) {
                    r.setCellData(5, "NÃO SELECIONADO COTA RESERVADA");
                } else {
                    r.setCellData(5, "ATIVO");
                }

                r.setCellData(6, rs.getBoolean("EPP_ME"));
                // Column 7 holds the supplier id. iniciarTabela hides it from the view but the
                // model keeps it.
                r.setCellData(7, id_fornecedor);
                
                // Each row carries the same item columns, so the value read from the last row is
                // the one kept.
                if (exibe_preco_referencia) {
                    preco_referencia = rs.getDouble("REFERENCIA");
                    if("S".equals(arredondar_decimais.getValor())){
                        String reducao = Util.extrairStr(rs.getDouble("REDUCAO"));
                        reducao = reducao.substring(reducao.lastIndexOf(".")+1, reducao.length());
                        switch(reducao.length()){
                        case 2:
                            preco_referencia = Util.truncarValor( preco_referencia + 0.005, 2);
                            break;
                        case 3:
                            preco_referencia = Util.truncarValor(preco_referencia + 0.0005, 3);
                            break;
                        default:
                            preco_referencia = Util.truncarValor(preco_referencia + 0.00005, 4);
                        }
                    }
                }
                
                // When Global.ValidarPropostaEscritaCheck is on and the reference is positive, a
                // row whose quoted unit price is above the reference turns red; other rows turn
                // white.
                if (Global.ValidarPropostaEscritaCheck && getValorReferencia(id_fornecedor, id_material) > 0) {
                    if (rs.getDouble("VL_UNITARIO") > getValorReferencia(id_fornecedor, id_material)) {
                        r.setRowBackground(Color.RED);
                    } else {
                        r.setRowBackground(Color.WHITE);
                    }
                }
            }
            // Moves DESCLASSIFICADO and INABILITADO rows to the bottom. vetor_fornecedores keeps
            // its load order.
            reorganizaTabela();
            // Counted once per item; salvarLance compares the decline count with this number.
            numero_fornecedores = vetor_fornecedores.size();
            rs.getStatement().close();
            eddyModel.fireTableDataChanged();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Moves the rows whose state is DESCLASSIFICADO, then the rows that are INABILITADO, to the
     * end of the table. Rows keep their relative order within each group.
     */
    private void reorganizaTabela(){
        List<EddyTableModel.Row> linhas = new ArrayList<EddyTableModel.Row>();
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            if (Util.extrairStr(eddyModel.getRow(i).getCell(5).getData()).equals("DESCLASSIFICADO")) {
                linhas.add(eddyModel.getRow(i));
                indices.add(i);
            }
        }
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            if (Util.extrairStr(eddyModel.getRow(i).getCell(5).getData()).equals("INABILITADO")) {
                linhas.add(eddyModel.getRow(i));
                indices.add(i);
            }
        }
        if (!linhas.isEmpty()) {
            // Example: a disqualified row 4 and a disabled row 1 are collected as [4, 1] and
            // sorted to [1, 4]. Row 1 is removed first, then row 4 - 1 = 3.
            Collections.sort(indices);
            int count = 0;
            for (Integer indice : indices) {
                // Each earlier removal shifts later rows up by one, so the stored index is lowered
                // by the removals already made. This holds because indices are sorted ascending.
                // The two passes can leave them unsorted when a disabled row sits above a
                // disqualified one, so they are sorted first.
                eddyModel.removeRow(indice-(count++));
            }
            eddyModel.fireTableDataChanged();
            for (EddyTableModel.Row linha : linhas) {
                // Re-added in the order they were collected, so every disqualified row comes
                // before every disabled one.
                eddyModel.addRow(eddyModel.getRowCount(), linha);
            }
        }
        eddyModel.fireTableDataChanged();
    }

    /**
     * Returns true when the supplier's quote for the current item has CLASSIFICACAO 10000 and a
     * motive other than the empty string; a null motive also passes that test. Otherwise it falls
     * back to the proponent record and returns true when that record's MOTIVO_DESCLASSIFICACAO is
     * not null. With neither a quote nor a proponent row, the result is false.
     */
    private boolean isFornecedorDesclassificado(int id_fornecedor) {
        try {
            String sql = "SELECT CLASSIFICACAO, MOTIVO_DESCLASSIFICACAO_PROP \n"
                       + "FROM OBTANIX_COTACAO \n"
                       + "WHERE ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                       + "and ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                       + "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                       + "and ID_EXERCICIO = " + Global.exercicio + "\n"
                       + "and ID_FORNECEDOR = " + id_fornecedor + "\n"
                       + "and ID_PROCESSO_ITEM = " + item_atual.id_item;
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            boolean entrou = false;
            String classificado = "";
            if (qry.next()) {
                entrou = true;
                if (qry.getInt(1) == 10000 && !"".equals(qry.getString(2))) {
                    classificado = "S";
                } else {
                    classificado = "N";

                }
            }
            if(!entrou || classificado.equals("N")) {
                sql = "SELECT MOTIVO_DESCLASSIFICACAO FROM OBTANIX_PROPONENTE\n"
                         +"WHERE ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                         +"and ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                         +"and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                         +"and ID_EXERCICIO = " + Global.exercicio + "\n"
                         +"and ID_FORNECEDOR = " + id_fornecedor;
               
                ResultSet qry2 = transacao.createStatement().executeQuery(sql);
                if (qry2.next()) {
                    classificado = qry2.getString(1) == null ? "N" : "S";                
                } else {
                    classificado = "N";
                }
                qry2.getStatement().close();
            }
            qry.getStatement().close();
            return classificado.equals("S");
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }
    
    /**
     * Reads the item's material id through acesso's own connection, not transacao. It returns 0
     * when the row is missing, when the column is null (getInt reads null as 0) or when the query
     * fails.
     */
    public int getIdMaterial(int processo_item){
        int id_material = 0;
        try {
            String sql = "SELECT ID_MATERIAL FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = " + processo_item;
            ResultSet rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                id_material = rs.getInt(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id_material;
    }
    
    /**
     * Reads the reference price of a process item with the given material, limited to the current
     * phase when fase is not 0, and rounds it when ARREDONDAR_DECIMAIS is 'S'. A supplier id of -1
     * skips the query. The result is 0 when nothing is found or the query fails, and callers need
     * a value above 0 before they color rows.
     */
    private double getValorReferencia(int id_fornecedor, int id_material){
        double vl_referencia = 0;
        if (id_fornecedor != -1) {
            String sql = "";
            if (fase != 0) {
                // The LEFT JOIN to the supplier's quote selects no quote column, so it does not
                // filter out items. Several matching quotes can repeat an item, and only the first
                // row is read.
                sql = "select I.REFERENCIA, I.REDUCAO from OBTANIX_PROCESSO_ITEM I\n"
                        + "left join OBTANIX_COTACAO C on C.ID_PROCESSO = I.ID_PROCESSO\n"
                        + "and C.ID_MODALIDADE = I.ID_MODALIDADE and C.ID_ORGAO = I.ID_ORGAO\n"
                        + "and C.ID_EXERCICIO = I.ID_EXERCICIO and C.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM \n"
                        + "and C.ID_FORNECEDOR = " + id_fornecedor + "\n"
                        + "where I.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                        + "and I.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                        + "and I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and I.ID_EXERCICIO = " + Global.exercicio + "\n"
                        + "and I.FASE = " + fase + "\n"
                        + "AND I.ID_MATERIAL = " + id_material;
            } else {
                sql = "select I.REFERENCIA, I.REDUCAO from OBTANIX_PROCESSO_ITEM I\n"
                        + "left join OBTANIX_COTACAO C on C.ID_PROCESSO = I.ID_PROCESSO\n"
                        + "and C.ID_MODALIDADE = I.ID_MODALIDADE and C.ID_ORGAO = I.ID_ORGAO\n"
                        + "and C.ID_EXERCICIO = I.ID_EXERCICIO and C.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM \n"
                        + "and C.ID_FORNECEDOR = " + id_fornecedor + "\n"
                        + "where I.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                        + "and I.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                        + "and I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and I.ID_EXERCICIO = " + Global.exercicio + "\n"
                        + "AND I.ID_MATERIAL = " + id_material;
            }
            try {
                ResultSet rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
                if (rs.next()) {
                    vl_referencia = rs.getDouble("REFERENCIA");
                    if("S".equals(arredondar_decimais.getValor())){
                        String reducao = Util.extrairStr(rs.getDouble("REDUCAO"));
                        reducao = reducao.substring(reducao.lastIndexOf(".")+1, reducao.length());
                        switch(reducao.length()){
                            case 2:
                                vl_referencia = Util.truncarValor(vl_referencia + 0.005, 2);
                                break;
                            case 3:
                                vl_referencia = Util.truncarValor(vl_referencia + 0.0005, 3);
                                break;
                            default:
                                vl_referencia = Util.truncarValor(vl_referencia + 0.00005, 4);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return vl_referencia;
    }

    /**
     * Builds the eight-column model: 0 name, 1 unit price, 2 brand, 3 percent, 4 total, 5 state, 6
     * EPP/ME flag and 7 supplier id. Other methods address cells by these indexes.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        eddyModel = new EddyTableModel() {
            @Override
            public void setValueAt(Object o, int lin, int col) {
                super.setValueAt(o, lin, col);
            }
        };

        tblItem.setFont(new Font("Dialog", Font.PLAIN, 11));
        scrlItem.setViewportView(tblItem);

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Preço Unitário");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Marca");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("( % )");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Preço Total");
        c.setAlign(JLabel.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Estado Atual");
        c.setAlign(JLabel.LEFT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("EPP/ME");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.BOOLEAN);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("ID_FORNECEDOR");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.BOOLEAN);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        // One width per column. The loop runs over the view's columns, which are all eight at this
        // point.
        int[] tamanhoColunas = {150, 1, 1, 1, 1, 148, 1, 1};

        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
        }
        // Column 6 shows and edits its Boolean value as a check box.
        tblItem.getColumnModel().getColumn(6).setCellRenderer(tblItem.getDefaultRenderer(Boolean.class));
        tblItem.getColumnModel().getColumn(6).setCellEditor(tblItem.getDefaultEditor(Boolean.class));
        // JTable.removeColumn hides column 7 from the view only; the model keeps it.
        tblItem.removeColumn(tblItem.getColumnModel().getColumn(7));
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns the next bid id as the largest existing one plus one, read through transacao so
     * pending inserts count. An empty table gives a null MAX, which getInt reads as 0, so the
     * result is 1; a failed query also leaves 1.
     */
    private int getIdPregaoLance() {
        String sql = "select max(id_pregao_lance) from obtanix_pregao_lance";

        int chave = 1;
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            chave = qry.getInt(1) + 1;
            qry.getStatement().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chave;
    }

    /**
     * Inserts the bid of fornecedor_atual for item_atual in the current round, with status 1 for a
     * bid or 0 for a decline, and updates the table. With ultimo false it also removes the
     * supplier from the round and starts a new round when the list is empty. It ends the bidding
     * for the item once declines reach numero_fornecedores - 1. With ultimo true only the insert,
     * the row coloring and the best-price update run; that mode records the final price of the
     * last remaining supplier.
     */
    private void salvarLance(boolean declinou, boolean ultimo) {

        final int id_pregao_lance = getIdPregaoLance();
        Double lance_unitario, lance_total = 0D;
        try {
            // The field holds a total when item_atual.julgar_total is true and a unit price
            // otherwise. A parse failure leaves 0.
            lance_total = txtLance.getDoubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example with quantity 40: a field of 100 gives a unit price of 2.5 for a total item, or
        // a total of 4000 for a unit item.
        if (item_atual.julgar_total) {
            lance_unitario = lance_total / item_atual.quantidade;
        } else {
            lance_unitario = lance_total;
            lance_total = lance_unitario * item_atual.quantidade;
        }

        SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss");

        int status_declinou = 1;
        if (declinou) {
            status_declinou = 0;
        }
        String sql = "INSERT INTO OBTANIX_PREGAO_LANCE (ID_PREGAO_LANCE, ID_PROCESSO_ITEM, ID_FORNECEDOR, \n"
                   + "ID_ORGAO, DATA, HORA, VALOR_TOTAL, VALOR_UNITARIO, RODADA, STATUS)\n"
                   + "VALUES (" + id_pregao_lance + ", "
                   + item_atual.id_item + ", "
                   + fornecedor_atual.id_fornecedor + ", "
                   + Util.quotarStr(Global.Orgao.id) + ", "
                   + Util.parseSqlDate(new java.util.Date()) + ", "
                   + Util.quotarStr(d.format(new java.util.Date())) + ", "
                   + lance_total + ", "
                   + lance_unitario + ", "
                   + aux_rodada + ", "
                   + status_declinou + ")";
        
        if(fase != 0){
            sql = "INSERT INTO OBTANIX_PREGAO_LANCE (ID_PREGAO_LANCE, ID_PROCESSO_ITEM, ID_FORNECEDOR, \n"
                   + "ID_ORGAO, DATA, HORA, VALOR_TOTAL, VALOR_UNITARIO, RODADA, STATUS, FASE)\n"
                   + "VALUES (" + id_pregao_lance + ", "
                   + item_atual.id_item + ", "
                   + fornecedor_atual.id_fornecedor + ", "
                   + Util.quotarStr(Global.Orgao.id) + ", "
                   + Util.parseSqlDate(new java.util.Date()) + ", "
                   + Util.quotarStr(d.format(new java.util.Date())) + ", "
                   + lance_total + ", "
                   + lance_unitario + ", "
                   + aux_rodada + ", "
                   + status_declinou + ", "
                   + fase + ")";
        }

        // Set even on a decline. The decline handler first puts the supplier's own proposal into
        // the field, so the value does not change in that case.
        fornecedor_atual.proposta = lance_unitario;
        try {
            // The bid is written on transacao, so rolling back to a savepoint removes it.
            Statement s = transacao.createStatement();
            s.executeUpdate(sql);
            s.close();
        } catch (Exception e) {
            Util.mensagemErro("Erro ao salvar lance");
            e.printStackTrace();
        }

        // Finds the supplier's table row by display name. The last row with that name wins, and
        // row 0 is used when no row matches.
        int indice_fornecedor = 0;
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            String nome_fornecedor = Util.extrairStr(eddyModel.getCellAt(i, 0).getData());
            if (lbFornecedor.getText().equals(nome_fornecedor)) {
                indice_fornecedor = i;
            }
        }

        verificarValorTabela(indice_fornecedor);
        // Only a real bid lowers the best price, and the limit base follows it.
        if (!declinou) {
            preco_minimo = lance_unitario;
            lance_minimo_calculo = (item_atual.criterio != 1) && (item_atual.criterio != 3) ? preco_minimo : (preco_minimo * item_atual.quantidade);
            currentSupplierDec = false;
        }

        if (!ultimo) {
            if (!declinou) {
                // Writes to the row at vetor_fornecedores.size() - 1, the position of the supplier
                // on the turn. This relies on the table rows being in the same order as the list.
                eddyModel.setValueAt(Util.formatarDecimal("#,##0.0000", lance_total), vetor_fornecedores.size() - 1, 4);
                eddyModel.setValueAt(Util.formatarDecimal("#,##0.0000", lance_unitario), vetor_fornecedores.size() - 1, 1);

                try {
                    if (!item_atual.julgar_total) {
                        // preco_minimo was just set to this bid, so for a unit item this gives 100
                        // - 100 = 0, written as '0.0%'. organizaPorcentagens then recomputes the
                        // other rows.
                        eddyModel.setValueAt(
                                (Double.valueOf(
                                (((txtLance.getDoubleValue() / preco_minimo) * 100) - (!processo.isPregaoReceita() ? 100 : 0))
                                ).toString()) + "%", vetor_fornecedores.size() - 1, 3);
                    } else {
                        eddyModel.setValueAt(
                                (Double.valueOf(
                                (((txtLance.getDoubleValue() / (preco_minimo * item_atual.quantidade)) * 100) - (!processo.isPregaoReceita() ? 100 : 0))
                                ).toString()) + "%", vetor_fornecedores.size() - 1, 3);
                    }
                } catch (Exception e) {
                }
                organizaPorcentagens();                
            } else {
                eddyModel.setValueAt("DECLINOU", vetor_fornecedores.size() - 1, 5);
                // Counts toward the end-of-item check below.
                aux_declinaram++;
            }

            eddyModel.fireTableDataChanged();

            // The supplier leaves the round after acting, whether it bid or declined.
            vetor_fornecedores.removeElementAt(vetor_fornecedores.size() - 1);

            boolean atualizouTabela = false;
            // End of the round. atualizarTabela reloads this round's status-1 bids as the next
            // round's bidders, and only then is aux_rodada incremented.
            if (vetor_fornecedores.isEmpty()) {
                atualizarTabela();
                proximoFornecedor();
                lbVoltarRodada.setEnabled(aux_rodada != 0);
                lbRodada.setText(++aux_rodada + "ª RODADA");
                atualizouTabela = true;
            } else {
                proximoFornecedor();
            }

            // Example: with 4 suppliers, the bidding for the item ends at the third decline.
            if (aux_declinaram >= numero_fornecedores - 1) {
                // The field gets the remaining supplier's proposal, as a total for total items.
                if (item_atual.julgar_total) {
                    txtLance.setValue(fornecedor_atual.proposta * item_atual.quantidade);
                } else {
                    txtLance.setValue(fornecedor_atual.proposta);
                }

                // Taken before the final bid. A restart through atualizarRodadas(-1) rolls back to
                // the round's first snapshot, which removes this bid as well.
                atualizarItemMapa();
                // When the table has just been rebuilt, the final bid is not inserted again.
                if (!atualizouTabela) {
                    salvarLance(false, true);
                }

                boolean found = false;
                // Row 0 is the leader. A declined EPP/ME row whose percent is between 0 and 5
                // inclusive marks a preference case. Example: a row at 3.5 counts and a row at 6
                // does not.
                for (int i = 1; i < eddyModel.getRowCount(); i++) {
                    if (eddyModel.getValueAt(i, 6) == null) {
                        continue;
                    }
                    if (((Boolean) eddyModel.getValueAt(i, 6) && Util.extrairStr(eddyModel.getValueAt(i, 5)).equals("DECLINOU"))
                            && (Util.parseBrStrToDouble((Util.extrairStr(eddyModel.getValueAt(i, 3)).replace("%", ""))) >= 0)
                            && (Util.parseBrStrToDouble((Util.extrairStr(eddyModel.getValueAt(i, 3)).replace("%", ""))) <= 5)) {
                        found = true;
                        break;
                    }
                }
                if((Boolean)eddyModel.getRow(0).getCell(6).getData()) {
                    found = false;//primeiro colocado ja e ME/EPP, nao faz o check dos epps/mes
                }
                // pcf is created only when no preference case was found.
                PregaoClassificacaoFinal pcf = null;
                if (!found) {
                    atualizarTabela();
                    pcf = new PregaoClassificacaoFinal(transacao, item_atual.id_item, processo.isPregaoReceita());
                    pcf.setLocationRelativeTo(null);
                    pcf.setVisible(true);
                }
                // && binds tighter than ||, so a preference case enters this branch even though
                // pcf is null.
                if (pcf != null && pcf.resultado && pcf.encerrado || found) {
                    if (!found) {                        
                        abrirNegociacoes(false);
                        return;
                    } else {
                        // With Global.direitoPreferencia on, the user is only informed and the
                        // preference dialog follows. With it off, a refusal sends the item to
                        // negotiation without preference.
                        if (Global.direitoPreferencia) {
                            Util.mensagemInformacao("ATENÇÃO! Existem empresas ME/EPP no Processo, de acordo com a Lei 123/2006");
                        }
                        if (!Global.direitoPreferencia && !Util.confirmado("ATENÇÃO! Existem empresas ME/EPP no Processo, de acordo com a Lei 123/2006 deseja utilizar o Direito de Preferência?")) {
                            abrirNegociacoes(false);
                            return;
                        }
                    }
                    PregaoEncerrarItemPreferencia prg = new PregaoEncerrarItemPreferencia(transacao, processo, item_atual, preco_minimo);
                    prg.setLocationRelativeTo(null);
                    prg.setVisible(true);
                    if (prg.resultado) {
                        // The declines collected by the dialog are inserted, each with a fresh id
                        // in place of 'id_pregao_lance_id'.
                        insereFornecedoresDeclinaram(prg.insertsDeclinaram);
                        if(!prg.insertConfirmado.isEmpty()) {
                            try {
                                Statement s = transacao.createStatement();
                                // The confirmed bid the dialog prepared gets a fresh id the same
                                // way.
                                s.executeUpdate(prg.insertConfirmado.replace("id_pregao_lance_id", String.valueOf(getIdPregaoLance())));
                                s.close();
                            } catch (Exception e) {
                                Util.mensagemErro("Erro ao salvar declínios");
                                e.printStackTrace();
                            }
                        }
                        txtLance.setValue(prg.fornecedor.proposta);
                        // fornecedor_atual keeps its name but takes the id of the preference
                        // winner.
                        fornecedor_atual.id_fornecedor = prg.fornecedor.id_fornecedor;
                        fornecedor_vencedor_epp = new FORNECEDOR(prg.fornecedor);
                        try {
                            abrirNegociacoes(true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    } else {
                        // Here the declines are inserted after abrirNegociacoes has returned and
                        // has already loaded the next item.
                        abrirNegociacoes(false);
                        insereFornecedoresDeclinaram(prg.insertsDeclinaram);
                        return;
                    }
                } else if (pcf != null && !pcf.resultado && pcf.encerrado) {
                    // The classification was closed without a result. The item is marked
                    // PREGAO_STATUS 1 and negotiated 'N', the change is committed, and the next
                    // item is loaded.
                    try {
                        Statement s = transacao.createStatement();
                        String sql_ = "UPDATE OBTANIX_PROCESSO_ITEM SET PREGAO_NEGOCIADO = 'N', \n"
                                    +"PREGAO_STATUS = 1 \n"
                                    +"WHERE ID_PROCESSO_ITEM = " + item_atual.id_item;
                        s.executeUpdate(sql_);
                        s.close();
                        transacao.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    vetor_itens.removeElementAt(0);
                    currentSupplierDec = false;
                    proximoItem();
                    preencherTabela();
                    proximoFornecedor();
                } else if (!pcf.resultado && !pcf.encerrado) {
                    atualizarRodadas(-1);
                }
            }
        }
    }
    
    /**
     * Rewrites the percent column against the lowest unit price in column 1 and leaves that row as
     * it is. Example: prices 100, 95 and 110 make 95 the base, so 100 becomes 5.2632 and 110
     * becomes 15.7895, or 105.2632 and 115.7895 for a revenue process.
     */
    private void organizaPorcentagens(){
        double menor_valor = 0.0;
        int index = 0;
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            double valor_linha = Util.parseBrStrToDouble(eddyModel.getRow(i).getCell(1).getData().toString());
            // While the minimum is 0 the next row replaces it, so the first row seeds it. Ties
            // keep the earlier row.
            if (valor_linha < menor_valor || menor_valor == 0.0) {
                menor_valor = valor_linha;
                index = i;
            }   
        }
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            if (i == index) {
                continue;
            }
            double valor_atual = Util.parseBrStrToDouble(eddyModel.getRow(i).getCell(1).getData().toString());
            double porcentagem = ((valor_atual / menor_valor) * 100) - (!processo.isPregaoReceita() ? 100 : 0);
            String valor_formatado = Util.formatarDecimal("#,##0.0000", porcentagem)+"%";
            eddyModel.setValueAt(valor_formatado, i, 3);
        }
    }

    /**
     * Marks the item PREGAO_STATUS 1 and not negotiated, takes a savepoint and opens the
     * negotiation panel in a modal dialog that the panel's callback disposes. setVisible blocks
     * until the dialog closes. The item is then dropped from vetor_itens, or from the queue of
     * restored items, and the next item is loaded. Errors while opening are printed and the method
     * still moves on.
     */
    private void abrirNegociacoes(boolean isDireitoPreferencia) {
        try {
            Statement s = transacao.createStatement();
            String sql = "UPDATE OBTANIX_PROCESSO_ITEM SET PREGAO_STATUS = 1, \n"
                        +"PREGAO_NEGOCIADO = 'N' \n"
                        +"WHERE ID_PROCESSO_ITEM = " + item_atual.id_item;
            s.executeUpdate(sql);
            s.close();
            // Passed to PregaoNegociacao together with transacao.
            final Savepoint sav_before_negotiation = transacao.setSavepoint();
            final JDialog dlg = new JDialog();
            dlg.setModal(true);
            dlg.setTitle("Etapa de Negociações");
            dlg.setSize(850, 600);
            Dimension dimension = dlg.getToolkit().getScreenSize();
            int x = (int) (dimension.getWidth() - dlg.getSize().getWidth()) / 2;
            int y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) / 2;
            dlg.setLocation(x, y);
            Callback callback_negociacao = new Callback() {
                @Override
                public void acao() {
                    dlg.dispose();
                }
            };
            final PregaoNegociacao pnl = new PregaoNegociacao(acesso, transacao, valorChavePrimaria, item_atual, sav_before_negotiation, false, Global.exibe_valor_referencia);
            pnl.setCallback(callback_negociacao);
            dlg.setContentPane(pnl);
            // This size and the centering below replace the ones set above.
            dlg.setSize(Global.exibe_valor_referencia ? 1077 : 825, 700);
            dlg.setLocationRelativeTo(null);
            // In preference mode the panel gets the winner chosen in the preference dialog.
            if (isDireitoPreferencia) {
                pnl.setIsDireitoPreferencia(true);
                pnl.setFornecedorDireitoPreferencia(new PregaoNegociacao.FORNECEDOR(fornecedor_vencedor_epp));
            }
            dlg.setVisible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Element 0 is the item that was just negotiated.
        if (!vetor_itens.isEmpty()) {
            vetor_itens.removeElementAt(0);
        } else if (lista_itens_fracassados_estornados.size() > 0 && julgando_estornado) {
            lista_itens_fracassados_estornados.removeElementAt(0);
        }
        currentSupplierDec = false;
        proximoItem();
        preencherTabela();
        proximoFornecedor();
    }

    /**
     * Colors the row of the supplier that just bid. The row turns red when the typed bid, with its
     * comma turned into a dot, is above the reference price, and white otherwise. Nothing changes
     * when the check is off or no reference is found.
     */
    private void verificarValorTabela(int row) {
        int id_fornecedor = 0;
        int id_material = 0;
        
        id_material = getIdMaterial(item_atual.id_item);
        
        // The checked supplier is fornecedor_atual, whose table row is passed in as row.
        id_fornecedor = fornecedor_atual.id_fornecedor;
        
        linhaEdicao = eddyModel.getRow(row);
        if (Global.ValidarPropostaEscritaCheck && getValorReferencia(id_fornecedor, id_material) > 0) {
            if (Util.extrairDouble(txtLance.getText().replace(",", ".")) > getValorReferencia(id_fornecedor, id_material)) {
                linhaEdicao.setRowBackground(Color.RED);
            } else {
                linhaEdicao.setRowBackground(Color.WHITE);
            }
        }
        eddyModel.fireTableDataChanged();
    }

    /**
     * Runs each prepared insert with a fresh bid id in place of 'id_pregao_lance_id'. A failure is
     * reported and the remaining inserts still run.
     */
    private void insereFornecedoresDeclinaram(List<String> inserts) {
        for (String insert: inserts) {
            try {
                Statement s = transacao.createStatement();
                s.executeUpdate(insert.replace("id_pregao_lance_id", String.valueOf(getIdPregaoLance())));
                s.close();
            } catch (Exception e) {
                Util.mensagemErro("Erro ao salvar declínios");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the supplier's brand from its quote for the current item, or an empty string when
     * there is no quote or the query fails.
     */
    private String getMarca(int fornecedor) {
        try {
            String sql = "SELECT DISTINCT LC.MARCA FROM OBTANIX_COTACAO LC " +
                "WHERE LC.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + " " +
                "AND LC.ID_MODALIDADE = " + processo.getId_modalidade() + " " +
                "AND LC.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " " +
                "AND LC.ID_EXERCICIO = " + Global.exercicio + " " +
                "AND LC.ID_PROCESSO_ITEM = " + item_atual.id_item + " " +
                "AND LC.ID_FORNECEDOR = " + fornecedor;
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            if (rs.next()) {
                return Util.extrairStr(rs.getString(1));
            } else {
                return "";
            }
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());
        }
        return "";
    }

    /**
     * Rebuilds the table and vetor_fornecedores from the STATUS 1 bids of round aux_rodada,
     * ordered by total (descending for revenue) and then newest first. It then appends every
     * STATUS 0 decline of the item as a DECLINOU row that does not bid. The first row sets the
     * best price and the limit base, and the other rows show their distance from it in percent.
     * Example: totals 300, 280 and 290 load as 280, 290, 300, so the supplier at 300 is last in
     * the list and acts first in the next round.
     */
    private void atualizarTabela() {
        eddyModel.clearRows();

        vetor_fornecedores.removeAllElements();
        int id_fornecedor = 0;
        String sql = "SELECT F.NOME, LC.VALOR_UNITARIO, F.ID_FORNECEDOR, LP.EPP_ME \n"
                   +"FROM OBTANIX_PREGAO_LANCE LC \n"
                   +"    INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = LC.ID_FORNECEDOR \n"
                   +"        AND F.ID_ORGAO = LC.ID_ORGAO \n"
                   +"    INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON LPI.ID_PROCESSO_ITEM = LC.ID_PROCESSO_ITEM \n"
                   +"    INNER JOIN OBTANIX_PROPONENTE LP ON LP.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                   +"        AND LP.ID_ORGAO = F.ID_ORGAO \n"
                   +"        AND LP.ID_PROCESSO = LPI.ID_PROCESSO \n"
                   +"        AND LP.ID_MODALIDADE = LPI.ID_MODALIDADE \n"
                   +"        AND LP.ID_EXERCICIO = LPI.ID_EXERCICIO \n"
                   +"        AND (LP.FASE IS NULL OR LP.FASE = "+ fase+ ")\n"
                   +"WHERE LC.ID_PROCESSO_ITEM = " + item_atual.id_item + "\n"
                   +" AND LC.RODADA = " + aux_rodada + "\n"
                   +" AND LC.STATUS = 1 \n"
                   +"ORDER BY LC.VALOR_TOTAL " + (processo.isPregaoReceita() ? "DESC" : "") + ", LC.DATA DESC, LC.HORA DESC";
        int id_material = getIdMaterial(item_atual.id_item);

        double valor_minimo = 0;
        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                // When a supplier has more than one bid in the round, only the row read last is
                // kept: the earlier row and the list entry at the same index are removed. Removing
                // row 0 makes this bid the best price.
                for (int i = 0; i < eddyModel.getRowCount(); i++) {
                    if (eddyModel.getRow(i).getCell(0).getData().toString().equals(rs.getString(1))) {
                        eddyModel.removeRow(i);
                        // The same index works here because in this first query each row and its
                        // list entry are added together.
                        vetor_fornecedores.remove(i);
                        if (i == 0) {
                            valor_minimo = rs.getDouble(2);
                            preco_minimo = Util.truncarValor(valor_minimo + 0.00005, 4);
                            lance_minimo_calculo = (item_atual.criterio != 1) && (item_atual.criterio != 3) ? preco_minimo : (preco_minimo * item_atual.quantidade);
                        }
                    }
                }
                id_fornecedor = rs.getInt(3);
                EddyTableModel.Row r = eddyModel.addRow();

                r.setCellData(0, rs.getString(1));
                r.setCellData(1, Util.formatarDecimal("#,##0.0000", rs.getDouble(2)));
                r.setCellData(2, getMarca(rs.getInt(3)));

                if (valor_minimo == 0) {
                    r.setCellData(3, 0);
                    valor_minimo = rs.getDouble(2);
                    preco_minimo = Util.truncarValor(valor_minimo + 0.00005, 4);
                    lance_minimo_calculo = (item_atual.criterio != 1) && (item_atual.criterio != 3) ? preco_minimo : (preco_minimo * item_atual.quantidade);
                } else {
                    Double d = (((rs.getDouble(2) / valor_minimo) * 100) - (!processo.isPregaoReceita() ? 100 : 0));
                    String s = Util.formatarDecimal("#,##0.0000",d) + "%";
                    r.setCellData(3, s);
                }
                r.setCellData(4, Util.formatarDecimal("#,##0.0000", rs.getDouble(2) * item_atual.quantidade));

                FORNECEDOR F = new FORNECEDOR(rs.getInt(3), rs.getString(1), rs.getDouble(2), false);
                vetor_fornecedores.add(F);
                r.setCellData(5, "ATIVO");
                r.setCellData(6, rs.getBoolean("EPP_ME"));

                if (Global.ValidarPropostaEscritaCheck && getValorReferencia(id_fornecedor, id_material) > 0) {
                    try {
                        // The row is colored by comparing the value in the bid field with the
                        // reference.
                        r.setRowBackground(txtLance.getDoubleValue() > getValorReferencia(id_fornecedor, id_material) ? Color.RED : Color.WHITE);
                    } catch (ParseException ex) {
                        Logger.getLogger(PregaoLances.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            int cont = 0;
            int linhas = eddyModel.getRowCount();
            
            for(cont = 0;cont < linhas;cont++){
                // Each row's displayed unit price is compared with the reference value.
                if (Global.ValidarPropostaEscritaCheck && getValorReferencia(id_fornecedor, id_material) > 0) {
                    if(Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getRow(cont).getCell(1).getData())) > getValorReferencia(id_fornecedor, id_material))
                        eddyModel.getRow(cont).setRowBackground(Color.RED);
                    else
                        eddyModel.getRow(cont).setRowBackground(Color.WHITE);
                }
            }            
            
            rs.getStatement().close();
            eddyModel.fireTableDataChanged(); 
        } catch (SQLException ex) {
           throw new RuntimeException(ex);
        }
        // Declines from any round. They are not added to vetor_fornecedores, so those suppliers do
        // not bid again.
        sql = "SELECT DISTINCT F.NOME, LC.VALOR_UNITARIO, F.ID_FORNECEDOR, LP.EPP_ME \n"
                 +"FROM OBTANIX_PREGAO_LANCE LC \n"
                 +"    INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = LC.ID_FORNECEDOR \n"
                 +"        AND F.ID_ORGAO = LC.ID_ORGAO \n"
                 +"    INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON LPI.ID_PROCESSO_ITEM = LC.ID_PROCESSO_ITEM \n"
                 +"    INNER JOIN OBTANIX_PROPONENTE LP ON LP.ID_FORNECEDOR = F.ID_FORNECEDOR \n"
                 +"        AND LP.ID_ORGAO = F.ID_ORGAO \n"
                 +"        AND LP.ID_PROCESSO = LPI.ID_PROCESSO \n"
                 +"        AND LP.ID_MODALIDADE = LPI.ID_MODALIDADE \n"
                 +"        AND LP.ID_EXERCICIO = LPI.ID_EXERCICIO \n"
                 +"        AND (LP.FASE IS NULL OR LP.FASE = "+ fase+ ")\n"
                 +"WHERE LC.ID_PROCESSO_ITEM = " + item_atual.id_item + "\n"
                 +"    AND LC.STATUS = 0\n"
                 +"ORDER BY LC.VALOR_TOTAL";
        try {
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                EddyTableModel.Row r = eddyModel.addRow();

                r.setCellData(0, rs.getString(1));
                r.setCellData(1, Util.formatarDecimal("#,##0.0000", rs.getDouble(2)));
                r.setCellData(2, getMarca(rs.getInt(3)));

                // When no bid of the round was found, the first decline sets the best price.
                if (valor_minimo == 0) {
                    r.setCellData(3, 0);
                    valor_minimo = rs.getDouble(2);
                    preco_minimo = Util.truncarValor(valor_minimo + 0.00005, 4);
                    lance_minimo_calculo = (item_atual.criterio != 1) && (item_atual.criterio != 3) ? preco_minimo : (preco_minimo * item_atual.quantidade);
                } else {
                    Double d = (((rs.getDouble(2) / valor_minimo) * 100) - (!processo.isPregaoReceita() ? 100 : 0));
                    String s = Util.formatarDecimal("#,##0.0000",d) + "%";
                    r.setCellData(3, s);
                }
                r.setCellData(4, Util.parseSqlToBrFloat(rs.getDouble(2) * item_atual.quantidade));
                r.setCellData(5, "DECLINOU");
                r.setCellData(6, rs.getBoolean("EPP_ME"));
            }
            rs.getStatement().close();
            eddyModel.fireTableDataChanged();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns true when any STATUS 2 negotiation of this supplier in the process has a non-null
     * MOTIVO_INABILITACAO. No item filter is applied, so disabling on one item marks the supplier
     * wherever it appears.
     */
    private boolean isFornecedorInabilitado(int id_fornecedor) {
        String sql = "SELECT LPN.MOTIVO_INABILITACAO FROM OBTANIX_PREGAO_NEGOCIACAO LPN \n"
                   + "    INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON LPI.ID_PROCESSO_ITEM = LPN.ID_PROCESSO_ITEM \n"
                   +"        AND LPN.ID_ORGAO = LPI.ID_ORGAO \n"
                   +"WHERE LPI.ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n"
                   +"    AND LPI.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                   +"    AND LPI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                   +"    AND LPI.ID_EXERCICIO = " + Global.exercicio + "\n"
                   +"    AND LPN.ID_FORNECEDOR = " + id_fornecedor + "\n"
                   +"    AND LPN.STATUS = 2 \n"
                   +"    AND LPN.MOTIVO_INABILITACAO IS NOT NULL";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next();
    }
    
    /**
     * Key hook; the footer label reads 'F11 - Classificações'.
     */
    protected void eventoF11() {
        exibirClassificacoes();
    }
    
    /**
     * Key hook; the footer label reads 'F12 - Vencedores'.
     */
    protected void eventoF12() {
        exibirVencedores();
    }

    /**
     * Opens the classification panel in a modal dialog for the items still in vetor_itens. Each
     * item is passed as a one-element array holding its id, with an 'order - name' description.
     * The callback disposes the dialog.
     */
    private void exibirClassificacoes() {
        final JDialog dlg = new JDialog();
        dlg.setModal(true);
        dlg.setTitle("Classificação");
        dlg.setSize(670, 600);
        Dimension dimension = dlg.getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - dlg.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) / 2;
        dlg.setLocation(x, y);
        Callback callback_ = new Callback() {
            @Override
            public void acao() {
                dlg.dispose();
            }
        };
        final PregaoClassificacao pnl;
        List<String> descricoes = new ArrayList<String>();
        List<int []> itens = new ArrayList<int []>();
        for (Object vetor_item : vetor_itens) {
            PregaoItem item = (PregaoItem) vetor_item;
            descricoes.add(item.ordem +" - "+item.nome);
            int[] vetor = new int[1];
            vetor[0] = item.id_item;
            itens.add(vetor);
        }
        pnl = new PregaoClassificacao(acesso, getTransacao(), valorChavePrimaria, descricoes, itens, fase, true);
        pnl.setCallback(callback_);
        dlg.setContentPane(pnl);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    /**
     * Opens the winners panel for this process in a modal dialog that its callback disposes.
     */
    private void exibirVencedores() {
        final JDialog dlg = new JDialog();
        dlg.setModal(true);
        dlg.setTitle("Itens e vencedores");
        dlg.setSize(670, 600);
        Dimension dimension = dlg.getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - dlg.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) / 2;
        dlg.setLocation(x, y);
        Callback callback_ = new Callback() {
            @Override
            public void acao() {
                dlg.dispose();
            }
        };
        final PregaoVencedores pnl;
        pnl = new PregaoVencedores(acesso, valorChavePrimaria);
        pnl.setCallback(callback_);
        dlg.setContentPane(pnl);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    /**
     * Snapshot that atualizarItemMapa stores and atualizarRodadas restores: a savepoint on
     * transacao plus the round number, the decline count and a shallow copy of vetor_fornecedores.
     */
    public class ControleLance {

        /**
         * Rolling back to it discards every bid inserted after the snapshot.
         */
        public Savepoint sav;
        public int aux_rodada;
        public int aux_declinaram;
        public Vector vetor_fornecedores;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        pnlCentro = new JPanel();
        jLabel3 = new JLabel();
        txtCodigo = new JTextField();
        scrlItem = new JScrollPane();
        txtObjeto = new JTextField();
        jLabel4 = new JLabel();
        txtModalidade = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        lbRodada = new JLabel();
        jScrollPane1 = new JScrollPane();
        lbItem = new JTextPane();
        imgObs = new EddyLinkLabel();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnCancelar = new JButton();
        jPanel2 = new JPanel();
        labLink7 = new EddyLinkLabel();
        labLink6 = new EddyLinkLabel();
        lbReiniciarRodada = new EddyLinkLabel();
        lbVoltarRodada = new EddyLinkLabel();
        labLink8 = new EddyLinkLabel();
        labLink9 = new EddyLinkLabel();
        jPanel1 = new JPanel();
        txtLance = new EddyNumericField();
        lbProposta = new JLabel();
        lbPrecoMinimo = new JLabel();
        lbValorLimite = new JLabel();
        jSeparator2 = new JSeparator();
        jSeparator3 = new JSeparator();
        jSeparator4 = new JSeparator();
        jSeparatorReferencia = new JSeparator();
        lbValorReferencia = new JLabel();
        jLabel11 = new JLabel();
        jLabel13 = new JLabel();
        lbReferencia = new JLabel();
        jSeparator1 = new JSeparator();
        lbCriterio = new JLabel();
        jLabel7 = new JLabel();
        lbFornecedor = new JLabel();
        jLabel9 = new JLabel();
        btnParalisacao = new JButton();
        jLabel15 = new JLabel();
        jLabel14 = new JLabel();
        btnCancelarFracassoItem = new JButton();
        lblClassificacoes = new EddyLinkLabel();
        lblVencedores = new EddyLinkLabel();
        
        // The handler this calls is empty.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                PregaoLances.this.formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(250, 250, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 23));

        jLabel8.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 11));
        jLabel8.setText("Lances Verbais");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addContainerGap(827, Short.MAX_VALUE))
            .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 924, Short.MAX_VALUE)
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator6))
        );

        add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(250, 250, 255));

        jLabel3.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel3.setText("Processo:");

        txtCodigo.setEditable(false);
        txtCodigo.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 12));
        txtCodigo.setName("");
        txtCodigo.setPreferredSize(new Dimension(128, 21));

        scrlItem.setBackground(new Color(250, 250, 250));

        txtObjeto.setEditable(false);
        txtObjeto.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 12));
        txtObjeto.setName("");
        txtObjeto.setPreferredSize(new Dimension(128, 21));

        jLabel4.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel4.setText("Modalidade:");

        txtModalidade.setEditable(false);
        txtModalidade.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 12));
        txtModalidade.setName("");
        txtModalidade.setPreferredSize(new Dimension(128, 21));

        jLabel5.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel5.setText("Item:");

        jLabel6.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel6.setText("Rodada:");

        lbRodada.setFont(new Font("Tahoma", Font.BOLD, 13));
        lbRodada.setForeground(new Color(102, 0, 0));
        // Placeholder text; iniciarTela sets the round label.
        lbRodada.setText("Item:");
        lbRodada.setName("");

        lbItem.setFont(new Font("Tahoma", Font.BOLD, 13));
        lbItem.setForeground(new Color(102, 0, 0));
        jScrollPane1.setViewportView(lbItem);

        imgObs.setBackground(new Color(255, 255, 255));
        imgObs.setIcon(new ImageIcon(getClass().getResource("/img/show-list.gif"))); // NOI18N
        imgObs.setText("Observação Item");
        imgObs.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        imgObs.setName("");
        imgObs.setOpaque(false);
        imgObs.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.imgObsMouseClicked(evt);
            }
        });

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(scrlItem)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabel5)
                            .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(GroupLayout.TRAILING, jLabel3)
                                .add(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(jLabel6))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtModalidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE))
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(lbRodada, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(18, 18, 18)
                                .add(imgObs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(jScrollPane1))))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(lbRodada)
                    .add(imgObs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrlItem, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(250, 250, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Sair");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PregaoLances.this.btnCancelarActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Lances", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", Font.BOLD, 11)));

        labLink7.setBackground(new Color(255, 255, 255));
        labLink7.setHorizontalAlignment(SwingConstants.CENTER);
        labLink7.setIcon(new ImageIcon(getClass().getResource("/img/Confirmar.png"))); // NOI18N
        labLink7.setText("Confirma Lance");
        labLink7.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        labLink7.setName("");
        labLink7.setOpaque(false);
        labLink7.setPreferredSize(new Dimension(138, 28));
        // Link that confirms a bid; its handler checks the bid against the limit before saving it.
        labLink7.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.labLink7MouseClicked(evt);
            }
        });

        labLink6.setBackground(new Color(255, 255, 255));
        labLink6.setHorizontalAlignment(SwingConstants.CENTER);
        labLink6.setIcon(new ImageIcon(getClass().getResource("/img/not_ok.gif"))); // NOI18N
        labLink6.setText("Declina");
        labLink6.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        labLink6.setName("");
        labLink6.setOpaque(false);
        labLink6.setPreferredSize(new Dimension(138, 30));
        // Link that records a decline for the supplier on the turn.
        labLink6.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.labLink6MouseClicked(evt);
            }
        });

        lbReiniciarRodada.setBackground(new Color(255, 255, 255));
        lbReiniciarRodada.setHorizontalAlignment(SwingConstants.CENTER);
        lbReiniciarRodada.setIcon(new ImageIcon(getClass().getResource("/img/Recycle.gif"))); // NOI18N
        lbReiniciarRodada.setText("Reiniciar Rodada");
        lbReiniciarRodada.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        lbReiniciarRodada.setName("");
        lbReiniciarRodada.setOpaque(false);
        lbReiniciarRodada.setPreferredSize(new Dimension(138, 29));
        lbReiniciarRodada.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.lbReiniciarRodadaMouseClicked(evt);
            }
        });

        lbVoltarRodada.setBackground(new Color(255, 255, 255));
        lbVoltarRodada.setHorizontalAlignment(SwingConstants.CENTER);
        lbVoltarRodada.setIcon(new ImageIcon(getClass().getResource("/img/back-icon.gif"))); // NOI18N
        lbVoltarRodada.setText("Voltar Rodada");
        lbVoltarRodada.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        lbVoltarRodada.setName("");
        lbVoltarRodada.setOpaque(false);
        lbVoltarRodada.setPreferredSize(new Dimension(138, 30));
        lbVoltarRodada.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.lbVoltarRodadaMouseClicked(evt);
            }
        });

        labLink8.setBackground(new Color(255, 255, 255));
        labLink8.setHorizontalAlignment(SwingConstants.CENTER);
        labLink8.setIcon(new ImageIcon(getClass().getResource("/img/iClassificacao.gif"))); // NOI18N
        labLink8.setText("Reclassificar");
        labLink8.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        labLink8.setName("");
        labLink8.setOpaque(false);
        labLink8.setPreferredSize(new Dimension(138, 47));
        // Link that opens the reclassification dialog.
        labLink8.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.labLink8MouseClicked(evt);
            }
        });

        labLink9.setBackground(new Color(255, 255, 255));
        labLink9.setHorizontalAlignment(SwingConstants.CENTER);
        labLink9.setIcon(new ImageIcon(getClass().getResource("/img/not_ok.gif"))); // NOI18N
        labLink9.setText("Fracassar");
        labLink9.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        labLink9.setName("");
        labLink9.setOpaque(false);
        labLink9.setPreferredSize(new Dimension(138, 30));
        // Link that marks the current item's quotes as failed.
        labLink9.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                PregaoLances.this.labLink9MouseClicked(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(labLink7, GroupLayout.PREFERRED_SIZE, 109, Short.MAX_VALUE)
                .add(48, 48, 48)
                .add(labLink6, GroupLayout.PREFERRED_SIZE, 74, Short.MAX_VALUE)
                .add(56, 56, 56)
                .add(labLink8, GroupLayout.PREFERRED_SIZE, 125, Short.MAX_VALUE)
                .add(45, 45, 45)
                .add(labLink9, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                .add(46, 46, 46)
                .add(lbReiniciarRodada, GroupLayout.PREFERRED_SIZE, 124, Short.MAX_VALUE)
                .add(37, 37, 37)
                .add(lbVoltarRodada, GroupLayout.PREFERRED_SIZE, 105, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(labLink6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labLink7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labLink8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labLink9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lbReiniciarRodada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lbVoltarRodada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1.setBackground(new Color(250, 250, 255));
        jPanel1.setBorder(new LineBorder(new Color(0, 0, 102), 1, true));

        // Four decimals, matching the labels and the limit arithmetic.
        txtLance.setDecimalFormat("#,##0.0000");
        txtLance.setFont(new Font("Tahoma", Font.PLAIN, 15));
        txtLance.setMaximumFractionDigits(4);
        txtLance.setName("");

        lbProposta.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 15));
        lbProposta.setForeground(new Color(0, 0, 102));
        lbProposta.setHorizontalAlignment(SwingConstants.CENTER);
        lbProposta.setText("Item:");
        lbProposta.setName("");

        lbPrecoMinimo.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 15));
        lbPrecoMinimo.setForeground(new Color(0, 0, 102));
        lbPrecoMinimo.setHorizontalAlignment(SwingConstants.CENTER);
        lbPrecoMinimo.setText("Item:");
        lbPrecoMinimo.setName("");

        lbValorLimite.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 15));
        lbValorLimite.setForeground(new Color(0, 0, 102));
        lbValorLimite.setHorizontalAlignment(SwingConstants.CENTER);
        lbValorLimite.setText("Item:");
        lbValorLimite.setName("");

        jSeparator2.setForeground(new Color(0, 51, 102));
        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setPreferredSize(new Dimension(60, 20));

        jSeparator3.setForeground(new Color(0, 51, 102));
        jSeparator3.setOrientation(SwingConstants.VERTICAL);

        jSeparator4.setForeground(new Color(0, 51, 102));
        jSeparator4.setOrientation(SwingConstants.VERTICAL);

        jSeparatorReferencia.setForeground(new Color(0, 51, 102));
        jSeparatorReferencia.setOrientation(SwingConstants.VERTICAL);
        jSeparatorReferencia.setMinimumSize(new Dimension(10, 50));
        jSeparatorReferencia.setPreferredSize(new Dimension(71, 11));

        lbValorReferencia.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 15));
        lbValorReferencia.setForeground(new Color(255, 0, 0));
        lbValorReferencia.setHorizontalAlignment(SwingConstants.CENTER);
        lbValorReferencia.setText("Item:");
        lbValorReferencia.setName("");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(txtLance, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lbProposta, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lbPrecoMinimo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparatorReferencia, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lbValorReferencia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lbValorLimite, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jSeparator3)
            .add(jSeparator4)
            .add(jSeparatorReferencia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(25, 25, 25)
                                .add(txtLance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(lbValorReferencia, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lbProposta, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                                .add(0, 0, Short.MAX_VALUE)
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(GroupLayout.TRAILING, lbPrecoMinimo, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                                    .add(GroupLayout.TRAILING, lbValorLimite, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))))))
                .addContainerGap())
        );

        jLabel11.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 14));
        jLabel11.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel11.setText("Valor da Proposta:");

        jLabel13.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 14));
        jLabel13.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel13.setText("Menor Preço:");

        lbReferencia.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 14));
        lbReferencia.setHorizontalAlignment(SwingConstants.RIGHT);
        lbReferencia.setText("Valor de Referência:");

        lbCriterio.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 10));
        lbCriterio.setHorizontalAlignment(SwingConstants.CENTER);
        lbCriterio.setText("ITEM");

        jLabel7.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 14));
        jLabel7.setText("FORNECEDOR:");

        lbFornecedor.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 14));
        lbFornecedor.setForeground(new Color(0, 0, 102));
        lbFornecedor.setText("Item:");
        lbFornecedor.setName("");

        jLabel9.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 10));
        jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel9.setText("Critério de Julgamento");

        btnParalisacao.setBackground(new Color(204, 204, 204));
        btnParalisacao.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnParalisacao.setMnemonic('C');
        btnParalisacao.setText("Paralisação de Sessão");
        btnParalisacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PregaoLances.this.btnParalisacaoActionPerformed(evt);
            }
        });

        jLabel15.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 14));
        jLabel15.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel15.setText("Lance Mínimo:");

        jLabel14.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 14));
        jLabel14.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel14.setText("Valor do Lance (R$):");

        // Hidden by iniciarTela, and no listener is attached here.
        btnCancelarFracassoItem.setText("Estornar Itens Fracassados");

        lblClassificacoes.setText("F11 - Classificações");

        lblVencedores.setText("F12 - Vencedores");

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlBaixoLayout.createSequentialGroup()
                        .add(jLabel7)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lbFornecedor)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, pnlBaixoLayout.createSequentialGroup()
                                .add(jLabel14, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel11, GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE)
                                .add(43, 43, 43)
                                .add(jLabel13, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(lbReferencia, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)
                                .add(54, 54, 54)
                                .add(jLabel15, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
                                .add(67, 67, 67))
                            .add(GroupLayout.LEADING, jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(20, 20, 20))
                    .add(pnlBaixoLayout.createSequentialGroup()
                        .add(btnParalisacao)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(lblClassificacoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(lblVencedores, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(btnCancelarFracassoItem)
                        .add(28, 28, 28))))
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator5)
                    .add(jSeparator1)
                    .add(GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, jLabel9, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.TRAILING, lbCriterio, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jLabel9)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lbCriterio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(lbFornecedor))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel11)
                    .add(jLabel13)
                    .add(jLabel15)
                    .add(lbReferencia)
                    .add(jLabel14))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancelar)
                    .add(btnParalisacao)
                    .add(btnCancelarFracassoItem)
                    .add(lblClassificacoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblVencedores, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>

    /**
     * Goes back one round after the user confirms.
     */
    private void lbVoltarRodadaMouseClicked(MouseEvent evt) {// GEN-FIRST:event_lbVoltarRodadaMouseClicked
        atualizarRodadas(1);
    }// GEN-LAST:event_lbVoltarRodadaMouseClicked

    /**
     * Restarts the current round after the user confirms.
     */
    private void lbReiniciarRodadaMouseClicked(MouseEvent evt) {// GEN-FIRST:event_lbReiniciarRodadaMouseClicked
        atualizarRodadas(0);
    }// GEN-LAST:event_lbReiniciarRodadaMouseClicked

    /**
     * Checks and saves a bid. In a reverse auction the bid may not exceed lance_permitido plus
     * 0.0001; in a revenue auction it may not be below lance_permitido. Both checks apply only
     * while the table does not have exactly one row and more than one supplier remains. With one
     * supplier left in a reverse auction, the bid may not exceed that supplier's own proposal.
     * Example: with a limit of 97, a bid of 97.5 is refused and 96 passes. After any bid that is
     * not refused, the field gets lance_permitido, which proximoFornecedor has set for the next
     * supplier by then.
     */
    private void labLink7MouseClicked(MouseEvent evt) {// GEN-FIRST:event_labLink7MouseClicked        
            try {
                double vl_permitido = lance_permitido;

                if(txtLance.getText().trim().isEmpty()) {
                    Util.mensagemErro("Preencha o valor do lance!");
                } else if(!processo.isPregaoReceita() && txtLance.getDoubleValue() > Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_permitido + 0.0001))
                        && eddyModel.getRowCount() != 1 && vetor_fornecedores.size() > 1) {
                   Util.mensagemAlerta("O valor do lance deve, necessariamente, ser menor ou igual ao lance mínimo");
                   return;
                }else if(processo.isPregaoReceita() && txtLance.getDoubleValue() < Util.parseBrStrToDouble(Util.parseSqlToBrFloat(vl_permitido))
                        && eddyModel.getRowCount() != 1 && vetor_fornecedores.size() > 1) {
                   Util.mensagemAlerta("O valor do lance deve, necessariamente, ser maior ou igual ao lance mínimo");
                   return;
               }else if(!processo.isPregaoReceita() && vetor_fornecedores.size() == 1 && txtLance.getDoubleValue() > fornecedor_atual.proposta){
                   Util.mensagemAlerta("O valor do lance deve, necessariamente, ser menor ou igual ao lance mínimo");
                   return;
                } else {
                   // The confirmation dialog receives the bid and whether it is a unit price. Only
                   // a positive answer saves the bid.
                   PregaoConfirmaLance prg = new PregaoConfirmaLance(acesso, item_atual.nome, fornecedor_atual.nome, txtLance.getDoubleValue(), !item_atual.julgar_total, item_atual.quantidade);
                   prg.setLocationRelativeTo(null);
                   prg.setVisible(true);
                   if(prg.resultado) {
                      // The snapshot comes first, so rolling back to it removes this bid.
                      atualizarItemMapa();
                      salvarLance(false, false);
                   }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
       txtLance.setValue(lance_permitido);
       txtLance.requestFocus();
    }// GEN-LAST:event_labLink7MouseClicked

    /**
     * Records a decline for the supplier on the turn after the user confirms. The field is set to
     * the supplier's current proposal so the decline row stores that price; then a snapshot is
     * taken and salvarLance runs. The field is cleared afterwards, even if proximoFornecedor
     * prefilled it.
     */
    private void labLink6MouseClicked(MouseEvent evt) {// GEN-FIRST:event_labLink6MouseClicked
        String[] opcoes = {"SIM", "NÃO"};
        if (JOptionPane.showOptionDialog(this, "O fornecedor está declinando. Confirma operação?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
            if (item_atual.julgar_total) {
                txtLance.setValue(fornecedor_atual.proposta * item_atual.quantidade);
            } else {
                txtLance.setValue(fornecedor_atual.proposta);
            }
            atualizarItemMapa();
            salvarLance(true, false);
            txtLance.setText("");
            txtLance.requestFocus();
        }
    }// GEN-LAST:event_labLink6MouseClicked

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
    }//GEN-LAST:event_formFocusGained

    /**
     * Asks for confirmation, rolls back everything pending on transacao and closes with false.
     * fechar still writes and commits lista_itens_fracassados.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {// GEN-FIRST:event_btnCancelarActionPerformed
        String[] opcoes = {"SIM", "NÃO"};
        if (JOptionPane.showOptionDialog(this, "Os lances para o item atual serão perdidos. Confirma operação?", "Confirmacao", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {
            try {
                // A rollback of transacao discards uncommitted work only, including the bids of
                // the current item.
                transacao.rollback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Util.mensagemAlerta("Licitação incompleta!");
            fechar(false);
        }
    }// GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Opens the reclassification dialog with the current supplier list. Its callback reloads the
     * item from the quotes, which restarts at round 1, and puts the next supplier on the turn.
     */
    private void labLink8MouseClicked(MouseEvent evt) {// GEN-FIRST:event_btnClassificar7MouseClicked
        PregaoReclassificarDesconsiderarFornecedor pr = new PregaoReclassificarDesconsiderarFornecedor(acesso, transacao, valorChavePrimaria, lbItem.getText(), item_atual.id_item, processo, vetor_fornecedores, new Callback() {
            @Override
            public void acao() {
                PregaoLances.this.preencherTabela();
                PregaoLances.this.proximoFornecedor();
            }
        });
        pr.setVisible(true);
    }// GEN-LAST:event_btnClassificar7MouseClicked

    /**
     * Sets every quote of the current item to unit price 0, CLASSIFICACAO 5000 and VENCEDOR 0 on a
     * separate transaction that is committed at once, so a later rollback of transacao does not
     * undo the change. The item stays at vetor_itens[0]. Once the reload finds no quote below 5000
     * (or none below 100 with Global.exibirTodos), numero_fornecedores is 0 and proximoFornecedor
     * closes the item and moves on.
     */
    private void labLink9MouseClicked(MouseEvent evt) {//GEN-FIRST:event_btnCancelarFracassoItemMouseClicked
        if(!Util.confirmado("Deseja realmente considerar esse item como Fracassado?")) return;
        String sql = "UPDATE OBTANIX_COTACAO SET VL_UNITARIO = 0, CLASSIFICACAO = 5000, VENCEDOR = 0 \n" +
                    "where ID_PROCESSO = " + Util.quotarStr(processo.getId_processo()) + "\n" +
                    "and ID_MODALIDADE = " + processo.getId_modalidade() + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                    "and ID_EXERCICIO = " + Global.exercicio + "\n" +
                    "and ID_PROCESSO_ITEM = " + item_atual.id_item;
        try {
            Connection c = acesso.novaTransacao();
            Statement s = c.createStatement();
            s.executeUpdate(sql);
            s.close();
            c.commit();
            c.close();
            System.out.println(sql);
            proximoItem();
            preencherTabela();
            proximoFornecedor();
        } catch(Exception e){
            e.printStackTrace();
        }
    }//GEN-LAST:event_btnCancelarFracassoItemMouseClicked

    /**
     * Asks for confirmation, then opens the pause dialog. The callback passed to it rolls back
     * everything pending on transacao and closes the screen with false.
     */
    private void btnParalisacaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnParalisacaoActionPerformed
        if (Util.confirmado("Deseja realmente paralisar a sessão?")) {
            DlgParalisacao dlg = new DlgParalisacao(acesso, processo.getId_processo(), processo.getId_modalidade(), new Callback() {
                @Override
                public void acao() {
                    try {
                        PregaoLances.this.transacao.rollback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Util.mensagemAlerta("Licitação paralisada!");
                    PregaoLances.this.fechar(false);
                }
            });
            dlg.setVisible(true);
        }
    }//GEN-LAST:event_btnParalisacaoActionPerformed

    /**
     * Opens the observation dialog of the current item on transacao.
     */
    private void imgObsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_imgObsMouseClicked
        DlgObservacaoItem obs = new DlgObservacaoItem(null, true, acesso, transacao, item_atual.id_item);
        obs.setVisible(true);
    }//GEN-LAST:event_imgObsMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTable tblItem;
    /**
     * The column indexes are fixed by iniciarTabela, and other methods address cells by them.
     */
    private EddyTableModel eddyModel;
    private JButton btnCancelar;
    private JButton btnCancelarFracassoItem;
    private JButton btnParalisacao;
    public EddyLinkLabel imgObs;
    private JLabel jLabel11;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparatorReferencia;
    public EddyLinkLabel labLink6;
    public EddyLinkLabel labLink7;
    public EddyLinkLabel labLink8;
    public EddyLinkLabel labLink9;
    private JLabel lbCriterio;
    private JLabel lbFornecedor;
    private JTextPane lbItem;
    private JLabel lbPrecoMinimo;
    private JLabel lbProposta;
    private JLabel lbReferencia;
    public EddyLinkLabel lbReiniciarRodada;
    private JLabel lbRodada;
    private JLabel lbValorLimite;
    private JLabel lbValorReferencia;
    public EddyLinkLabel lbVoltarRodada;
    private EddyLinkLabel lblClassificacoes;
    private EddyLinkLabel lblVencedores;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo;
    private JScrollPane scrlItem;
    private JTextField txtCodigo;
    /**
     * Holds a total when item_atual.julgar_total is true and a unit price otherwise.
     */
    private EddyNumericField txtLance;
    private JTextField txtModalidade;
    private JTextField txtObjeto;
    // End of variables declaration//GEN-END:variables

}
