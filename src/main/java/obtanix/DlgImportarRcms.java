/*
 * A modal table of requisitions (RCMS) for Global.Orgao.id and Global.exercicio, filled once in
 * the constructor, so it shows the data as it was when the dialog was created. Importar appends
 * the numbers of the selected rows to selectedRCMS and closes; with nothing selected it warns and
 * stays open. Subclasses pass their own selection mode and can extend importar.
 */
package obtanix;

import componente.Acesso;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the requisitions (RCMS) of the órgão and exercício of the session; the ones selected when
 * Importar is pressed are kept, by number, in selectedRCMS (empty when the dialog is closed).
 */
public class DlgImportarRcms extends JDialog {

    /**
     * Raw Vector of the Integer numbers from column 0; only importar adds to it.
     */
    public Vector selectedRCMS = new Vector();
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"RCMS", "Requerente", "Observação", "Importada"}, 0) {

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable tabela = new JTable(modelo);

    public DlgImportarRcms(Acesso acesso) {
        this(acesso, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * The selection mode decides how many requisitions can be chosen; the public constructor
     * allows several intervals.
     */
    protected DlgImportarRcms(Acesso acesso, int selecao) {
        super((java.awt.Frame) null, "Importar Requisição", true);
        tabela.setSelectionMode(selecao);
        // Column 2 is Observação, the widest text.
        tabela.getColumnModel().getColumn(2).setPreferredWidth(300);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnImportar = new JButton("Importar");
        JButton btnCancelar = new JButton("Cancelar");
        botoes.add(btnImportar);
        botoes.add(btnCancelar);
        btnImportar.addActionListener(e -> importar());
        btnCancelar.addActionListener(e -> dispose());
        getContentPane().add(new JScrollPane(tabela));
        getContentPane().add(botoes, BorderLayout.SOUTH);
        String sql = "SELECT ID_RCMS, REQUERENTE, OBSERVACAO, BAIXA FROM RCMS WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? ORDER BY ID_RCMS";
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql)) {
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // BAIXA "S" shows as Sim; any other value, null included, shows as Não.
                modelo.addRow(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3), "S".equals(rs.getString(4)) ? "Sim" : "Não"});
            }
        } catch (SQLException e) {
            // On failure the dialog is still built, holding the rows read before the error.
            Util.erro("Falha ao buscar as requisições.", e);
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 400);
        setLocationRelativeTo(null);
    }

    protected void importar() {
        // The table has no sorter, so the selected view rows are also model rows.
        for (int linha : tabela.getSelectedRows()) {
            selectedRCMS.add(modelo.getValueAt(linha, 0));
        }
        // With no row selected nothing was added, so a warning is shown and the dialog stays open.
        if (selectedRCMS.isEmpty()) {
            Util.mensagemAlerta("Selecione uma requisição!");
        } else {
            dispose();
        }
    }
}
