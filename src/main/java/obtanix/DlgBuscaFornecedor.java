/*
 * A modal dialog that lists the suppliers of one órgão whose name or CPF/CNPJ contains the typed
 * text. Showing it runs a search first, and Buscar or Enter in the field runs it again. Selecionar
 * or a double click stores the supplier of the selected row and disposes the dialog. dispose then
 * hands that supplier, or null, to the callback. The fornecedores list holds the suppliers in the
 * same order as the table rows, so a row index finds its supplier.
 */
package obtanix;

import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Search of the órgão's suppliers by name or CPF/CNPJ; the one chosen goes to the callback, and
 * null when the search is closed without a choice.
 */
public class DlgBuscaFornecedor extends JDialog {

    private final Connection transacao;
    private final String id_orgao;
    private final Callback callback;
    private final JTextField txtBusca = new JTextField(25);
    /**
     * Cells are read-only, so a double click does not open a cell editor.
     */
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Código", "Nome", "CPF/CNPJ"}, 0) {

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tabela = new JTable(modelo);
    /**
     * Cleared and refilled together with the table rows. The table has no sorter, so a selected
     * row index is also an index into this list.
     */
    private final List<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
    /**
     * Stays null unless selecionar picks a row, so closing or Cancelar hands null to the callback.
     */
    private Fornecedor escolhido;

    public interface Callback {

        void acao(Fornecedor fornecedor);
    }

    public static class Fornecedor {

        public int id_fornecedor;
        public String nome;
        public String cpf_cnpj;
    }

    /** @param nome the dialog's component name */
    public DlgBuscaFornecedor(Connection transacao, String id_orgao, Callback callback, Window owner, String nome) {
        // APPLICATION_MODAL: setVisible(true) blocks the caller until the dialog is disposed.
        super(owner, "Busca de Fornecedores", ModalityType.APPLICATION_MODAL);
        this.transacao = transacao;
        this.id_orgao = id_orgao;
        this.callback = callback;
        setName(nome);
        JPanel topo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnBuscar = new JButton("Buscar");
        JButton btnSelecionar = new JButton("Selecionar");
        JButton btnCancelar = new JButton("Cancelar");
        topo.add(new JLabel("Nome ou CPF/CNPJ:"));
        topo.add(txtBusca);
        topo.add(btnBuscar);
        botoes.add(btnSelecionar);
        botoes.add(btnCancelar);
        getContentPane().add(topo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabela));
        getContentPane().add(botoes, BorderLayout.SOUTH);
        btnBuscar.addActionListener(e -> buscar());
        txtBusca.addActionListener(e -> buscar());
        btnSelecionar.addActionListener(e -> selecionar());
        btnCancelar.addActionListener(e -> dispose());
        tabela.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    selecionar();
                }
            }
        });
        // Closing the window calls the overridden dispose, so the callback also runs on that path.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 400);
        setLocationRelativeTo(owner);
    }

    @Override
    public void setVisible(boolean visivel) {
        // The search runs before super.setVisible, because on this modal dialog that call does not
        // return until the dialog closes.
        if (visivel) {
            buscar();
        }
        super.setVisible(visivel);
    }

    private void buscar() {
        modelo.setRowCount(0);
        fornecedores.clear();
        // The trimmed text is wrapped in %, so "silva" becomes "%silva%". An empty field gives
        // "%%", which lists every supplier of the órgão with a non-null name or CPF/CNPJ.
        String busca = "%" + txtBusca.getText().trim() + "%";
        try (PreparedStatement ps = transacao.prepareStatement("SELECT ID_FORNECEDOR, NOME, CPF_CNPJ FROM FORNECEDOR "
                + "WHERE ID_ORGAO = ? AND (NOME LIKE ? OR CPF_CNPJ LIKE ?) ORDER BY NOME")) {
            ps.setString(1, id_orgao);
            ps.setString(2, busca);
            ps.setString(3, busca);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Fornecedor f = new Fornecedor();
                f.id_fornecedor = rs.getInt(1);
                f.nome = rs.getString(2);
                f.cpf_cnpj = rs.getString(3);
                fornecedores.add(f);
                modelo.addRow(new Object[]{f.id_fornecedor, f.nome, f.cpf_cnpj});
            }
        } catch (SQLException e) {
            // On failure the table keeps the rows read before the error.
            Util.erro("Falha ao buscar os fornecedores.", e);
        }
    }

    private void selecionar() {
        // No row selected: a message is shown and the dialog stays open.
        if (tabela.getSelectedRow() < 0) {
            Util.mensagemInformacao("Selecione um fornecedor!");
            return;
        }
        escolhido = fornecedores.get(tabela.getSelectedRow());
        dispose();
    }

    @Override
    public void dispose() {
        // Read before super.dispose, which makes the window no longer displayable. A second
        // dispose call therefore skips the callback, so it runs only once.
        boolean aberto = isDisplayable();
        super.dispose();
        if (aberto) {
            callback.acao(escolhido);
        }
    }
}
