/*
 * Stand-in for the maker's comum library, which can't be had.
 * Searches the active materials of ESTOQUE_MATERIAL by name (or by description) and hands the
 * chosen one to the callback; closing without choosing hands null. The stock and the other
 * options of the maker's search have nothing to act on in ESTOQUE_MATERIAL and are not used.
 */
package comum;

import componente.Acesso;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class DlgBuscaMaterial extends JDialog {

    public interface Callback {

        void acao(Material m);
    }

    public static class Material {

        private final String id_material, nome, descricao, unidade;

        Material(ResultSet rs) throws SQLException {
            id_material = rs.getString(1);
            nome = rs.getString(2);
            descricao = rs.getString(3);
            unidade = rs.getString(4);
        }

        public String getId_material() {
            return id_material;
        }

        public String getNome() {
            return nome;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getUnidade() {
            return unidade;
        }
    }

    private final Connection conexao;
    private final boolean usarDescricao;
    private final Callback callback;
    private final JTextField txtBusca = new JTextField(25);
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Código", "Material", "Unidade"}, 0) {

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tabela = new JTable(modelo);
    private List<Material> materiais = new ArrayList<Material>();
    private boolean escolhido;

    public DlgBuscaMaterial(Connection conexao, int id_estoque, int outro, boolean usarDescricao, Callback callback, Object... opcoes) {
        super((java.awt.Frame) null, "Busca de Material", true);
        this.conexao = conexao;
        this.usarDescricao = usarDescricao;
        this.callback = callback;
        JPanel topo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topo.add(new JLabel(usarDescricao ? "Descrição:" : "Nome:"));
        topo.add(txtBusca);
        JButton btnBuscar = new JButton("Buscar");
        topo.add(btnBuscar);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSelecionar = new JButton("Selecionar");
        JButton btnCancelar = new JButton("Cancelar");
        botoes.add(btnSelecionar);
        botoes.add(btnCancelar);
        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabela.getColumnModel().getColumn(1).setPreferredWidth(380);
        getContentPane().add(topo, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabela));
        getContentPane().add(botoes, BorderLayout.SOUTH);
        ActionListener buscar = e -> pesquisar();
        btnBuscar.addActionListener(buscar);
        txtBusca.addActionListener(buscar);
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
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 400);
        setLocationRelativeTo(null);
    }

    public DlgBuscaMaterial(Acesso acesso, int id_estoque, int outro, boolean usarDescricao, Callback callback, Object... opcoes) {
        this(acesso.getEddyConexao(), id_estoque, outro, usarDescricao, callback, opcoes);
    }

    /** Lists the materials whose name (or description) holds the text and waits for the choice. */
    public void buscar(String texto) {
        txtBusca.setText(texto == null ? "" : texto.trim());
        pesquisar();
        setVisible(true);
    }

    /** Hands the active material of that code (dots of the mask left out), or null when there is none. */
    public void buscarPorId(String id_material) {
        List<Material> lista = listar("ID_MATERIAL = ?", Util.extrairStr(id_material).replace(".", "").trim());
        escolhido = true;
        callback.acao(lista.isEmpty() ? null : lista.get(0));
    }

    @Override
    public void dispose() {
        super.dispose();
        if (!escolhido) {
            escolhido = true;
            callback.acao(null);
        }
    }

    private void pesquisar() {
        materiais = listar((usarDescricao ? "DESCRICAO" : "NOME") + " LIKE ?", "%" + txtBusca.getText().trim() + "%");
        modelo.setRowCount(0);
        for (Material m : materiais) {
            modelo.addRow(new Object[]{Util.mascarar("###.####", m.id_material), usarDescricao ? m.descricao : m.nome, m.unidade});
        }
    }

    private List<Material> listar(String condicao, String valor) {
        List<Material> lista = new ArrayList<Material>();
        String sql = "SELECT ID_MATERIAL, NOME, DESCRICAO, UNIDADE FROM ESTOQUE_MATERIAL "
                + "WHERE (INATIVO <> 'S' OR INATIVO IS NULL) AND " + condicao + " ORDER BY NOME";
        try (PreparedStatement ps = conexao.prepareStatement(sql)) {
            ps.setString(1, valor);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                lista.add(new Material(rs));
            }
        } catch (SQLException e) {
            Util.erro("Falha ao buscar os materiais.", e);
        }
        return lista;
    }

    private void selecionar() {
        int linha = tabela.getSelectedRow();
        if (linha < 0) {
            Util.mensagemInformacao("Selecione um material!");
            return;
        }
        escolhido = true;
        dispose();
        callback.acao(materiais.get(linha));
    }
}
