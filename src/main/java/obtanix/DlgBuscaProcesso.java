/*
 * A modal dialog that searches OBTANIX_PROCESSO for the session's órgão (Global.Orgao.id) and the
 * exercício in the spinner, matching the typed text against number, name or object. Three optional
 * filters, set before showing, add EXISTS or NOT EXISTS clauses on items, bidders and estimates.
 * Rows go to the table and, in the same order, to the processos list. Selecionar sets escolhido,
 * disposes, then passes the chosen process to the callback; any other dispose passes null once.
 */
package obtanix;

import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * Searches the processes (OBTANIX_PROCESSO) of the current órgão in a chosen exercício and hands
 * the chosen one to the callback; closing without choosing hands null.
 */
public class DlgBuscaProcesso extends JDialog {

    private final Connection transacao;
    private final Callback callback;
    private final JTextField txtBusca = new JTextField(25);
    /**
     * Years from 1900 to 2999 in steps of 1, starting at Global.exercicio. SpinnerNumberModel
     * throws IllegalArgumentException if Global.exercicio lies outside that range.
     */
    private final JSpinner spiExercicio = new JSpinner(new SpinnerNumberModel(Global.exercicio, 1900, 2999, 1));
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Número", "Processo", "Modalidade", "Objeto"}, 0) {

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tabela = new JTable(modelo);
    private final List<Processo> processos = new ArrayList<Processo>();
    /**
     * The three filters default to false and are read by every buscar, so setting them before
     * setVisible(true) shapes the first search.
     */
    private boolean exibirProcessosComItens;
    private boolean exibirProcessosComProponentes;
    private boolean justNonEstimatedProcesses;
    /**
     * True once a choice is made or a null callback has been sent; dispose checks it so the
     * callback gets null at most once.
     */
    private boolean escolhido;

    public interface Callback {

        void acao(Processo processo);
    }

    /** A process: its number, modality and exercício (the key, with the órgão of Global). */
    public static class Processo {

        /**
         * The raw process number; only the table shows it masked.
         */
        private String id_processo;
        private int id_modalidade;
        /**
         * Defaults to the session year at creation; buscar overwrites both years with the spinner
         * value.
         */
        private int id_exercicio = Global.exercicio;
        private int id_exercicioEscolhido = Global.exercicio;
        private String processo;
        private boolean pregaoReceita;

        public String getId_processo() {
            return id_processo;
        }

        public void setId_processo(String id_processo) {
            this.id_processo = id_processo;
        }

        public int getId_modalidade() {
            return id_modalidade;
        }

        public void setId_modalidade(int id_modalidade) {
            this.id_modalidade = id_modalidade;
        }

        public int getId_exercicio() {
            return id_exercicio;
        }

        public int getId_exercicioEscolhido() {
            return id_exercicioEscolhido;
        }

        public String getProcesso() {
            return processo;
        }

        public boolean isPregaoReceita() {
            return pregaoReceita;
        }

        /** Reads whether this pregão is judged by the highest offer (OBTANIX_PROCESSO.RECEITA = 'S'). */
        public void setPregaoReceita(Connection transacao) {
            try (PreparedStatement ps = transacao.prepareStatement("SELECT RECEITA FROM OBTANIX_PROCESSO "
                    + "WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ? AND ID_EXERCICIO = ? AND ID_ORGAO = ?")) {
                // Matches on four keys: the number with single quotes removed, the modality, this
                // process's exercício and the session's órgão.
                ps.setString(1, id_processo.replace("'", ""));
                ps.setInt(2, id_modalidade);
                ps.setInt(3, id_exercicio);
                ps.setString(4, Global.Orgao.id);
                ResultSet rs = ps.executeQuery();
                // With no row, or with anything but exactly "S" (lower-case "s" or null included),
                // this is false.
                pregaoReceita = rs.next() && "S".equals(rs.getString(1));
            } catch (SQLException e) {
                // The unchecked wrapper lets the SQLException propagate to the caller of this
                // method.
                throw new RuntimeException(e);
            }
        }
    }

    public DlgBuscaProcesso(Connection transacao, Callback callback) {
        super((java.awt.Frame) null, "Busca de Processos", true);
        this.transacao = transacao;
        this.callback = callback;
        JPanel topo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topo.add(new JLabel("Buscar:"));
        topo.add(txtBusca);
        topo.add(new JLabel("Exercício:"));
        // The "0" pattern shows the year with no grouping separator, e.g. 2024 and not 2,024 or
        // 2.024.
        spiExercicio.setEditor(new JSpinner.NumberEditor(spiExercicio, "0"));
        topo.add(spiExercicio);
        JButton btnBuscar = new JButton("Buscar");
        topo.add(btnBuscar);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSelecionar = new JButton("Selecionar");
        JButton btnCancelar = new JButton("Cancelar");
        botoes.add(btnSelecionar);
        botoes.add(btnCancelar);
        // Single selection, so getSelectedRow is the only chosen row.
        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 3 is Objeto, the longest text.
        tabela.getColumnModel().getColumn(3).setPreferredWidth(350);
        getContentPane().add(topo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabela));
        getContentPane().add(botoes, BorderLayout.SOUTH);
        ActionListener buscar = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                buscar();
            }
        };
        btnBuscar.addActionListener(buscar);
        txtBusca.addActionListener(buscar);
        btnSelecionar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selecionar();
            }
        });
        btnCancelar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        tabela.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    selecionar();
                }
            }
        });
        // Closing the window runs the overridden dispose, so the callback gets null.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(720, 420);
        setLocationRelativeTo(null);
    }

    /** Only processes that have items. */
    public void setExibirProcessosComItens(boolean exibir) {
        exibirProcessosComItens = exibir;
    }

    /** Only processes that have bidders. */
    public void setExibirProcessosComProponentes(boolean exibir) {
        exibirProcessosComProponentes = exibir;
    }

    /** Only processes with no price estimate yet. */
    public void setJustNonEstimatedProcesses(boolean somente) {
        justNonEstimatedProcesses = somente;
    }

    @Override
    public void setVisible(boolean visivel) {
        // The search runs before super.setVisible, because on this modal dialog that call blocks
        // until the dialog closes.
        if (visivel) {
            buscar();
        }
        super.setVisible(visivel);
    }

    @Override
    public void dispose() {
        // The window is already closed when the null callback runs.
        super.dispose();
        if (!escolhido) {
            escolhido = true;
            callback.acao(null);
        }
    }

    private void buscar() {
        // The base query binds five parameters: órgão, exercício and the search text three times.
        // Each part ends with a space so the clauses below can be appended.
        String sql = "SELECT P.ID_PROCESSO, P.PROCESSO, P.ID_MODALIDADE, M.NOME, P.OBJETO FROM OBTANIX_PROCESSO P "
                + "LEFT JOIN OBTANIX_MODALIDADE M ON M.ID_MODALIDADE = P.ID_MODALIDADE "
                + "WHERE P.ID_ORGAO = ? AND P.ID_EXERCICIO = ? "
                + "AND (P.ID_PROCESSO LIKE ? OR P.PROCESSO LIKE ? OR P.OBJETO LIKE ?) ";
        // Ties the subquery's row X to process P on all four key columns, so each EXISTS checks
        // only rows of the same process.
        String doProcesso = "X.ID_PROCESSO = P.ID_PROCESSO AND X.ID_MODALIDADE = P.ID_MODALIDADE "
                + "AND X.ID_EXERCICIO = P.ID_EXERCICIO AND X.ID_ORGAO = P.ID_ORGAO";
        if (exibirProcessosComItens) {
            sql += "AND EXISTS (SELECT 1 FROM OBTANIX_PROCESSO_ITEM X WHERE " + doProcesso + ") ";
        }
        if (exibirProcessosComProponentes) {
            sql += "AND EXISTS (SELECT 1 FROM OBTANIX_PROPONENTE X WHERE " + doProcesso + ") ";
        }
        if (justNonEstimatedProcesses) {
            // Drops any process that has at least one item with an estimate row. A process with no
            // items has nothing to match and stays in the list.
            sql += "AND NOT EXISTS (SELECT 1 FROM OBTANIX_ESTIMATIVA E INNER JOIN OBTANIX_PROCESSO_ITEM X "
                    + "ON X.ID_PROCESSO_ITEM = E.ID_PROCESSO_ITEM WHERE " + doProcesso + ") ";
        }
        sql += "ORDER BY P.ID_PROCESSO";
        modelo.setRowCount(0);
        processos.clear();
        // SpinnerNumberModel built from int values hands back an Integer.
        int exercicio = (Integer) spiExercicio.getValue();
        String busca = "%" + txtBusca.getText().trim() + "%";
        try (PreparedStatement ps = transacao.prepareStatement(sql)) {
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, exercicio);
            ps.setString(3, busca);
            ps.setString(4, busca);
            ps.setString(5, busca);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Processo p = new Processo();
                p.id_processo = rs.getString(1);
                p.processo = rs.getString(2);
                p.id_modalidade = rs.getInt(3);
                // The SELECT does not return the exercício; the WHERE clause makes every row
                // belong to the spinner year, so that value is stored.
                p.id_exercicio = exercicio;
                p.id_exercicioEscolhido = exercicio;
                processos.add(p);
                // Only the table cell is masked with "####/####"; the Processo keeps the raw
                // number.
                modelo.addRow(new Object[]{Util.mascarar("####/####", p.id_processo), p.processo,
                    p.id_modalidade + " - " + rs.getString(4), rs.getString(5)});
            }
        } catch (SQLException e) {
            Util.erro("Falha ao buscar os processos.", e);
        }
    }

    private void selecionar() {
        int linha = tabela.getSelectedRow();
        if (linha < 0) {
            Util.mensagemInformacao("Selecione um processo!");
            return;
        }
        // escolhido is set before dispose so that dispose sends no null; the chosen process is
        // passed only after the window has closed.
        escolhido = true;
        dispose();
        callback.acao(processos.get(linha));
    }
}
