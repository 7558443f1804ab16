/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A search screen: a grid filled by getGridSql() with the conditions of condicoesSqlGrid(), the
 * chosen filter and the chosen order, and links (and keys F2, F3, F5, Escape) that call the
 * subclass's inserir, alterar, remover and aoFechar. The selected row's key (getChavePrimaria)
 * is handed over written for SQL: text quoted, numbers as they are.
 */
package eddydata.modelo.abstrato;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public abstract class ModeloAbstratoBusca extends JPanel {

    private final Acesso acesso;
    private final EddyTableModel modelo = new EddyTableModel();
    private final JTable tblGrid = new JTable();
    private final JPanel pnlGrid = new JPanel(new BorderLayout());
    private final JTextField txtFiltro = new JTextField(20);
    private final JComboBox cmbFiltrar;
    private final JComboBox cmbOrdenar;
    private final List<String> colunasSql = new ArrayList<String>();
    protected final JPanel pnlMenuPrincipal = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
    protected final EddyLinkLabel lblIncluir = link("F2 - Incluir", KeyEvent.VK_F2);
    protected final EddyLinkLabel lblAlterar = link("F3 - Alterar", KeyEvent.VK_F3);
    protected final EddyLinkLabel lblExcluir = link("F5 - Excluir", KeyEvent.VK_F5);
    protected final EddyLinkLabel lblFechar = link("ESC - Fechar", KeyEvent.VK_ESCAPE);

    public ModeloAbstratoBusca(Acesso acesso, String titulo) {
        this.acesso = acesso;
        setLayout(new BorderLayout());
        JLabel lblTitulo = new JLabel(titulo);
        lblTitulo.setFont(lblTitulo.getFont().deriveFont(Font.BOLD, 14f));
        lblTitulo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(lblTitulo, BorderLayout.NORTH);

        cmbFiltrar = new JComboBox(getFiltrarNomes());
        cmbOrdenar = new JComboBox(getOrdenarNomes());
        JButton btnBuscar = new JButton("Buscar");
        ActionListener buscar = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                preencherGrid();
            }
        };
        txtFiltro.addActionListener(buscar);
        btnBuscar.addActionListener(buscar);
        cmbOrdenar.addActionListener(buscar);
        JPanel pnlFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlFiltro.add(new JLabel("Filtrar por:"));
        pnlFiltro.add(cmbFiltrar);
        pnlFiltro.add(txtFiltro);
        pnlFiltro.add(new JLabel("Ordenar por:"));
        pnlFiltro.add(cmbOrdenar);
        pnlFiltro.add(btnBuscar);
        pnlGrid.add(pnlFiltro, BorderLayout.NORTH);

        for (String nome : getGridColunas()) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(nome);
            c.setDataType(Types.VARCHAR);
            modelo.addColumn(c);
        }
        tblGrid.setModel(modelo);
        tblGrid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        int[] tamanhos = getGridColunasTamanho();
        for (int i = 0; i < tblGrid.getColumnCount(); i++) {
            tblGrid.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            if (tamanhos != null && i < tamanhos.length) {
                tblGrid.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
            }
        }
        tblGrid.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    acionar(lblAlterar);
                }
            }
        });
        pnlGrid.add(new JScrollPane(tblGrid), BorderLayout.CENTER);
        add(pnlGrid, BorderLayout.CENTER);

        pnlMenuPrincipal.add(lblIncluir);
        pnlMenuPrincipal.add(lblAlterar);
        pnlMenuPrincipal.add(lblExcluir);
        pnlMenuPrincipal.add(lblFechar);
        add(pnlMenuPrincipal, BorderLayout.SOUTH);
    }

    /** A link that acts on a click and on its key, while the focus is in the grid part. */
    private EddyLinkLabel link(String texto, int tecla) {
        final EddyLinkLabel l = new EddyLinkLabel();
        l.setText(texto);
        l.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                acionar(l);
            }
        });
        AbstractAction acao = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                acionar(l);
            }
        };
        KeyStroke k = KeyStroke.getKeyStroke(tecla, 0);
        pnlGrid.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(k, texto);
        pnlGrid.getActionMap().put(texto, acao);
        tblGrid.getInputMap(WHEN_FOCUSED).put(k, texto);
        tblGrid.getActionMap().put(texto, acao);
        return l;
    }

    private void acionar(EddyLinkLabel l) {
        if (!l.isVisible() || !l.isEnabled()) {
            return;
        }
        if (l == lblIncluir) {
            inserir();
        } else if (l == lblAlterar) {
            alterar();
        } else if (l == lblFechar) {
            aoFechar();
        } else {
            String[] chave = getChaveSelecao();
            if (chave == null) {
                Util.mensagemInformacao("Selecione um item!");
            } else if (remover(chave)) {
                preencherGrid();
            }
        }
    }

    /** Runs the grid's query with the conditions, the filter typed and the order chosen. */
    public void preencherGrid() {
        StringBuilder sql = new StringBuilder(getGridSql());
        String condicao = condicoesSqlGrid();
        String texto = txtFiltro.getText().trim();
        int f = cmbFiltrar.getSelectedIndex();
        boolean filtrar = !texto.isEmpty() && f >= 0;
        int[] tipos = getFiltrarTipo();
        boolean exato = filtrar && tipos != null && tipos[f] != Types.VARCHAR && tipos[f] != Types.CHAR;
        boolean temCondicao = condicao != null && !condicao.trim().isEmpty();
        if (temCondicao) {
            sql.append("\nWHERE (").append(condicao).append(")");
        }
        if (filtrar) {
            sql.append(temCondicao ? " AND " : "\nWHERE ").append(getFiltrarCampos()[f]).append(exato ? " = ?" : " LIKE ?");
        }
        int o = cmbOrdenar.getSelectedIndex();
        if (o >= 0) {
            sql.append("\nORDER BY ").append(getOrdenarCampos()[o]);
        }
        modelo.clearRows();
        colunasSql.clear();
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql.toString())) {
            if (filtrar) {
                ps.setString(1, exato ? texto : "%" + texto + "%");
            }
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                colunasSql.add(md.getColumnLabel(i).toUpperCase());
            }
            while (rs.next()) {
                EddyTableModel.Row r = modelo.addRow();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    r.setCellData(i - 1, rs.getObject(i));
                }
            }
        } catch (SQLException e) {
            Util.erro("Falha ao buscar os registros.", e);
        }
        modelo.fireTableDataChanged();
    }

    /** Runs the query again and keeps the selected position. */
    public void atualizarGrid() {
        int posicao = getPosicaoSelecao();
        preencherGrid();
        if (posicao >= 0 && posicao < modelo.getRowCount()) {
            tblGrid.setRowSelectionInterval(posicao, posicao);
        }
    }

    public void exibirGrid(boolean exibir) {
        if (exibir) {
            add(pnlGrid, BorderLayout.CENTER);
        }
        pnlGrid.setVisible(exibir);
        revalidate();
        repaint();
    }

    public int getPosicaoSelecao() {
        return tblGrid.getSelectedRow();
    }

    /** The selected row's key values in the order of getChavePrimaria, or null with no selection. */
    public String[] getChaveSelecao() {
        int posicao = getPosicaoSelecao();
        if (posicao < 0) {
            return null;
        }
        String[] nomes = getChavePrimaria();
        String[] chave = new String[nomes.length];
        for (int i = 0; i < nomes.length; i++) {
            chave[i] = Util.parseSqlStr(modelo.getRow(posicao).getCell(colunasSql.indexOf(nomes[i].toUpperCase())).getData());
        }
        return chave;
    }

    public EddyTableModel getEddyTableModel() {
        return modelo;
    }

    public void addExternalFilter(EddyTableModel.ExternalFilter filtro) {
        modelo.addExternalFilter(filtro);
    }

    protected abstract String getTabela();

    protected abstract String getGridSql();

    protected abstract String condicoesSqlGrid();

    protected abstract String[] getGridColunas();

    protected abstract int[] getGridColunasTamanho();

    protected abstract String[] getFiltrarNomes();

    protected abstract String[] getFiltrarCampos();

    protected abstract int[] getFiltrarTipo();

    protected abstract String[] getOrdenarNomes();

    protected abstract String[] getOrdenarCampos();

    protected abstract String[] getChavePrimaria();

    protected abstract void inserir();

    protected abstract void alterar();

    protected abstract void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave);

    /** Removes the row of the key; true makes the grid run its query again. */
    protected abstract boolean remover(String[] chave);

    protected abstract void aoFechar();
}
