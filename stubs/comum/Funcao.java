/*
 * Stand-in for the maker's comum library (comum_administracao.jar), which can't be had.
 * Shared functions of the procurement modules, computed from the system's tables.
 */
package comum;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class Funcao {

    /**
     * Finds suppliers of the órgão by code, CPF/CNPJ (when porCpfCnpj) or part of the name. One
     * match is returned at once; several are listed in a dialog with the given title to choose
     * from. Gives {ID_FORNECEDOR, NOME, CPF_CNPJ, FONE_DDD, FONE, TIPO_FORNECEDOR, FEBRABAN,
     * BANCO_AGENCIA, BANCO_CONTA, REPRESENTANTE, E_MAIL}, or null when none is found or chosen.
     */
    public static String[] buscarFornecedor(Connection transacao, String id_orgao, String busca, String titulo, boolean porCpfCnpj) {
        String sql = "SELECT ID_FORNECEDOR, NOME, CPF_CNPJ, FONE_DDD, FONE, TIPO_FORNECEDOR, FEBRABAN, BANCO_AGENCIA, "
                + "BANCO_CONTA, REPRESENTANTE, E_MAIL FROM FORNECEDOR WHERE ID_ORGAO = ? AND "
                + (porCpfCnpj ? "CPF_CNPJ = ?" : "(CAST(ID_FORNECEDOR AS CHAR) = ? OR NOME LIKE ?)") + " ORDER BY NOME";
        final List<String[]> achados = new ArrayList<String[]>();
        try (PreparedStatement ps = transacao.prepareStatement(sql)) {
            ps.setString(1, id_orgao);
            ps.setString(2, busca.trim());
            if (!porCpfCnpj) {
                ps.setString(3, "%" + busca.trim().toUpperCase() + "%");
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String[] f = new String[11];
                for (int i = 0; i < f.length; i++) {
                    f[i] = rs.getString(i + 1);
                }
                achados.add(f);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        if (achados.size() <= 1) {
            return achados.isEmpty() ? null : achados.get(0);
        }
        DefaultTableModel modelo = new DefaultTableModel(new String[]{"Código", "Nome", "CPF/CNPJ"}, 0) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (String[] f : achados) {
            modelo.addRow(new Object[]{f[0], f[1], f[2]});
        }
        final JTable tabela = new JTable(modelo);
        final JDialog dlg = new JDialog((java.awt.Frame) null, titulo, true);
        final String[][] escolhido = new String[1][];
        tabela.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && tabela.getSelectedRow() >= 0) {
                    escolhido[0] = achados.get(tabela.getSelectedRow());
                    dlg.dispose();
                }
            }
        });
        tabela.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && tabela.getSelectedRow() >= 0) {
                    escolhido[0] = achados.get(tabela.getSelectedRow());
                    dlg.dispose();
                }
            }
        });
        dlg.getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
        dlg.setSize(600, 350);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        return escolhido[0];
    }

    /** Whether the supplier of the órgão is a small business (TIPO_FORNECEDOR EPP or MIC, Lei 123/2006). */
    public static boolean defineTipoFornecedor(Connection transacao, int id_fornecedor, String id_orgao) {
        try (PreparedStatement ps = transacao.prepareStatement(
                "SELECT TIPO_FORNECEDOR FROM FORNECEDOR WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?")) {
            ps.setInt(1, id_fornecedor);
            ps.setString(2, id_orgao);
            ResultSet rs = ps.executeQuery();
            return rs.next() && ("EPP".equals(rs.getString(1)) || "MIC".equals(rs.getString(1)));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
