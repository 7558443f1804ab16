/*
 * Screen that loads one process by its four-part key, shows its item counts and any open pause,
 * and drives the session through modal dialogs. classificar and iniciar each open a panel whose
 * callback disposes the dialog; abrir blocks until the dialog closes, and exibirProcesso then
 * reloads the counts. Reads go through preparar on the shared connection, while iniciar works in a
 * transaction of its own: it commits the pause closure and the bid removal before the bids, and
 * INICIADO after them. Until a process is chosen and chave is set, the buttons only warn or do
 * nothing.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Opening of a pregão session for a process: the written proposals of its items are classified
 * (PregaoClassificacao), then the verbal bids run item by item (PregaoLances, which leads to the
 * negotiations). A session already under way (items judged, or paused by DlgParalisacao) is
 * resumed: the pause is closed and the bids of the items not yet judged start over. When every
 * item is judged the process is marked INICIADO and leaves the opening grid.
 */
public class PregaoCad extends ModeloCadastro {

    private final Acesso acesso;
    private Callback callback;
    /**
     * Process key with quotes stripped, in the order id_processo, id_modalidade, id_exercicio,
     * id_orgao that comChave binds; null until a process is shown.
     */
    private String[] chave;
    /**
     * Passed on to PregaoLances; exibirProcesso can only turn it on, never off.
     */
    private boolean retomada;
    private final JTextField txtProcesso = new JTextField(9);
    private final JTextField txtObjeto = new JTextField(45);
    private final JLabel lblSituacao = new JLabel(" ");
    private final JLabel lblParalisacao = new JLabel(" ");
    private final JButton btnIniciar = new JButton("Iniciar Sessão");

    public PregaoCad(Acesso acesso, String[] valorChavePrimaria, boolean retomada) {
        super(acesso);
        this.acesso = acesso;
        this.retomada = retomada;
        setLayout(new BorderLayout());
        JLabel lblTitulo = new JLabel("Abertura de Sessão - Pregão");
        lblTitulo.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 11));
        txtProcesso.setEditable(false);
        txtObjeto.setEditable(false);
        txtObjeto.setName("OBJETO");
        JPanel pnlCentro = new JPanel(new GridLayout(0, 1, 5, 5));
        pnlCentro.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel pnlProcesso = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlProcesso.add(new JLabel("Processo:"));
        pnlProcesso.add(txtProcesso);
        pnlProcesso.add(txtObjeto);
        JButton btnBuscar = new JButton("Buscar Processo");
        // Hidden when the caller fixes the process, so the screen stays on that key.
        btnBuscar.setVisible(valorChavePrimaria == null);
        btnBuscar.addActionListener(e -> buscarProcesso());
        pnlProcesso.add(btnBuscar);
        pnlCentro.add(pnlProcesso);
        pnlCentro.add(lblSituacao);
        pnlCentro.add(lblParalisacao);
        JButton btnClassificar = new JButton("Classificar Propostas");
        JButton btnVencedores = new JButton("Vencedores");
        JButton btnSair = new JButton("Sair");
        btnClassificar.addActionListener(e -> classificar());
        btnIniciar.addActionListener(e -> iniciar());
        btnVencedores.addActionListener(e -> {
            // Without a chosen process this button does nothing.
            if (chave != null) {
                PregaoVencedores pnl = new PregaoVencedores(acesso, chave);
                abrir("Itens e vencedores", pnl, 670, 600, pnl::setCallback);
            }
        });
        btnSair.addActionListener(e -> fechar());
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBotoes.add(btnClassificar);
        pnlBotoes.add(btnIniciar);
        pnlBotoes.add(btnVencedores);
        pnlBotoes.add(btnSair);
        add(lblTitulo, BorderLayout.NORTH);
        add(pnlCentro, BorderLayout.CENTER);
        add(pnlBotoes, BorderLayout.SOUTH);
        // The table and its key columns, in the order of chave, tie the inherited setValor and
        // preencherCampos to the process row.
        setTabela("obtanix_processo");
        getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);
        addContainer(pnlCentro);
        // A key from the caller is shown at once; otherwise the user must search for a process.
        if (valorChavePrimaria != null) {
            exibirProcesso(valorChavePrimaria);
        }
    }

    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(getTransacao(), p -> {
            if (p != null) {
                // The órgão comes from the session, not from the search result.
                exibirProcesso(new String[]{p.getId_processo(), p.getId_modalidade() + "", p.getId_exercicio() + "", Global.Orgao.id});
            }
        });
        dlg.setExibirProcessosComProponentes(true);
        dlg.setVisible(true);
    }

    /** Shows the process of the key (text values quoted or not) and where its session stands. */
    private void exibirProcesso(String[] valor) {
        // Strips single quotes, so a key written as quoted SQL text works as a plain value in the
        // prepared statements.
        chave = new String[valor.length];
        for (int i = 0; i < valor.length; i++) {
            chave[i] = valor[i].replace("'", "");
        }
        setValor(chave);
        preencherCampos(false);
        txtProcesso.setText(Util.mascarar("####/####", chave[0]));
        // Filled in the order of the SELECT's columns: all items, classified items, items with
        // status 2 (shown as Encerrados), and items with any status set.
        int[] itens = new int[4];
        try (PreparedStatement ps = preparar("SELECT COUNT(*), SUM(CASE WHEN JA_CLASSIFICADO = 1 THEN 1 ELSE 0 END), "
                + "SUM(CASE WHEN PREGAO_STATUS = 2 THEN 1 ELSE 0 END), SUM(CASE WHEN PREGAO_STATUS IS NOT NULL THEN 1 ELSE 0 END) "
                + "FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?");
                PreparedStatement par = preparar("SELECT DATA, HORA, MOTIVO FROM OBTANIX_PREGAO_PARALISACAO "
                        + "WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND DATA_RETOMADA IS NULL")) {
            ResultSet rs = ps.executeQuery();
            // An aggregate with no GROUP BY always returns one row; SUM over no rows is NULL and
            // getInt reads it as 0, so a process without items shows all zeros.
            rs.next();
            for (int i = 0; i < 4; i++) {
                itens[i] = rs.getInt(i + 1);
            }
            rs = par.executeQuery();
            // A pause counts as open while DATA_RETOMADA is null; only the first such row is
            // shown.
            boolean paralisada = rs.next();
            lblParalisacao.setText(paralisada ? "Sessão paralisada em " + Util.parseSqlToBrDate(rs.getDate(1)) + " "
                    + Util.parseSqlToBrTime(rs.getTime(2)) + ": " + rs.getString(3) : " ");
            // Once any item has a pregão status the session counts as a resumption; the OR keeps a
            // true value from the constructor or from an earlier process.
            retomada |= itens[3] > 0;
            // Example: with 5 items, 2 of them at status 2 and no pause, retomada turns true and
            // the button reads Retomar Sessão.
            btnIniciar.setText(retomada || paralisada ? "Retomar Sessão" : "Iniciar Sessão");
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Example: "Itens: 5   Classificados: 3   Encerrados: 2".
        lblSituacao.setText("Itens: " + itens[0] + "   Classificados: " + itens[1] + "   Encerrados: " + itens[2]);
    }

    /** A statement on the shared connection with the process key as its first four parameters. */
    private PreparedStatement preparar(String sql) throws SQLException {
        // Runs on the shared connection, not the screen's transaction, with the key already bound;
        // the caller closes the statement.
        return comChave(acesso.getEddyConexao().prepareStatement(sql));
    }

    /** Sets the process key as the first four parameters. */
    private PreparedStatement comChave(PreparedStatement ps) throws SQLException {
        // Needs chave set; its two middle parts must be integers, or parseInt throws
        // NumberFormatException.
        ps.setString(1, chave[0]);
        ps.setInt(2, Integer.parseInt(chave[1]));
        ps.setInt(3, Integer.parseInt(chave[2]));
        ps.setString(4, chave[3]);
        return ps;
    }

    /** Classifies the proposals of the items not judged yet, in their order. */
    private void classificar() {
        if (chave == null) {
            Util.mensagemAlerta("Selecione o processo!");
            return;
        }
        List<String> descricoes = new ArrayList<String>();
        List<int[]> itens = new ArrayList<int[]>();
        // Offers only items with no pregão status (not yet in bids or judged), in ORDEM.
        try (PreparedStatement ps = preparar("SELECT ID_PROCESSO_ITEM, ORDEM, DESCRICAO FROM OBTANIX_PROCESSO_ITEM "
                + "WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND PREGAO_STATUS IS NULL ORDER BY ORDEM")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Wraps each item id in a one-element array, because PregaoClassificacao reads
                // index 0.
                itens.add(new int[]{rs.getInt(1)});
                descricoes.add(rs.getInt(2) + " - " + rs.getString(3));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Fase 0 takes the proposals of bidders of every fase; an item's place in this list
        // becomes its ORDEM_LANCES when it is classified.
        PregaoClassificacao pnl = new PregaoClassificacao(acesso, getTransacao(), chave, descricoes, itens, 0, false);
        abrir("Classificação", pnl, 670, 600, pnl::setCallback);
        // Runs after the modal dialog closes, so the counts include what was just classified.
        exibirProcesso(chave);
    }

    private void iniciar() {
        if (chave == null) {
            Util.mensagemAlerta("Selecione o processo!");
            return;
        }
        // A new transaction for the whole session, closed when this block ends.
        try (EddyConnection transacao = acesso.novaTransacao()) {
            try (PreparedStatement ps = transacao.prepareStatement("SELECT 1 FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO = ? "
                    + "AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND JA_CLASSIFICADO = 1 AND PREGAO_STATUS IS NULL")) {
                // Stops unless at least one classified item still has no pregão status, so there
                // is something to bid on.
                if (!comChave(ps).executeQuery().next()) {
                    Util.mensagemAlerta("Não há itens classificados aguardando lances!");
                    return;
                }
            }
            // Closes the open pause with the current date and time, and deletes the bids of every
            // item not yet judged so their bidding starts over; judged items keep their bids.
            try (PreparedStatement ps = transacao.prepareStatement("UPDATE OBTANIX_PREGAO_PARALISACAO SET DATA_RETOMADA = CURRENT_DATE, HORA_RETOMADA = CURRENT_TIME "
                    + "WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND DATA_RETOMADA IS NULL");
                    PreparedStatement del = transacao.prepareStatement("DELETE FROM OBTANIX_PREGAO_LANCE WHERE ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM "
                            + "FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ? AND PREGAO_STATUS IS NULL)")) {
                comChave(ps).executeUpdate();
                comChave(del).executeUpdate();
            }
            // Committed before the bids panel opens, so the closed pause and the deleted bids stay
            // even if the session ends without a result.
            transacao.commit();
            // The panel shares this transaction and receives retomada and the reference-price flag
            // from the settings.
            PregaoLances pnl = new PregaoLances(acesso, transacao, chave, retomada, Global.exibe_valor_referencia);
            abrir("Lances Verbais", pnl, 1000, 700, pnl::setCallback);
            // Read after the modal dialog has closed; only a true result marks the process
            // INICIADO, and that UPDATE gets its own commit.
            if (pnl.resultado) {
                try (PreparedStatement ps = transacao.prepareStatement("UPDATE OBTANIX_PROCESSO SET INICIADO = 'S' "
                        + "WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?")) {
                    comChave(ps).executeUpdate();
                }
                transacao.commit();
            }
        } catch (SQLException e) {
            Util.erro("Falha na sessão do pregão.", e);
        }
        // Refreshes the counts and the pause text whether the session ended, failed or was left.
        exibirProcesso(chave);
    }

    /** Shows the panel in a modal dialog that its callback closes. */
    private void abrir(String titulo, JPanel pnl, int largura, int altura, java.util.function.Consumer<Callback> setCallback) {
        // APPLICATION_MODAL makes setVisible block until the dialog is disposed, which is what
        // lets callers read results right after abrir returns.
        final JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(this), titulo, Dialog.ModalityType.APPLICATION_MODAL);
        // The callback must be set before setVisible because that call blocks; the panel's own
        // close action then disposes the dialog.
        setCallback.accept(dlg::dispose);
        dlg.setContentPane(pnl);
        dlg.setSize(largura, altura);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    @Override
    public void fechar() {
        // The parent's close runs first, then the owner's callback, such as one that removes this
        // screen.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
