/*
 * Stand-in for the maker's comum library (comum_administracao.jar), which can't be had.
 * Shared functions of the procurement modules, computed from the system's tables.
 */
package comum;

import componente.Acesso;
import componente.Util;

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

    /**
     * Whether the supplier's quotation of the process item is disqualified (OBTANIX_COTACAO
     * CLASSIFICACAO 10000; 5000 marks it restored). id_processo may come quoted for SQL.
     */
    public static boolean verificaItemDesclassificado(Connection transacao, String id_processo, int id_modalidade, String id_orgao,
            int id_exercicio, int id_processo_item, int id_fornecedor) {
        Object[] l = linha(transacao, "SELECT MAX(CLASSIFICACAO) FROM OBTANIX_COTACAO WHERE ID_PROCESSO = ? AND ID_MODALIDADE = ?"
                + " AND ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?",
                id_processo.replace("'", ""), id_modalidade, id_orgao, id_exercicio, id_processo_item, id_fornecedor);
        return Util.extrairInteiro(l[0]) == 10000;
    }

    /** The date (dd/MM/yyyy) of the órgão's last purchase order in the exercício; null with none. */
    public static String getUltimaDataCompra(Acesso acesso, String id_orgao, int exercicio) {
        Object data = linha(acesso.getEddyConexao(), "SELECT MAX(DATA) FROM COMPRA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?"
                + " AND COALESCE(EXCLUIDA, 'N') <> 'S'", id_orgao, exercicio)[0];
        return data == null ? null : Util.parseSqlToBrDate(data);
    }

    /** Whether the modality's purchases need a licitação (OBTANIX_MODALIDADE.EXIGE_OBTANIX). */
    public static boolean modalidadeExigeObtanix(Acesso acesso, int id_modalidade) {
        return exige(acesso, "EXIGE_OBTANIX", id_modalidade);
    }

    /** Whether the modality's purchases need a contract (OBTANIX_MODALIDADE.EXIGE_CONTRATO). */
    public static boolean modalidadeExigeContrato(Acesso acesso, int id_modalidade) {
        return exige(acesso, "EXIGE_CONTRATO", id_modalidade);
    }

    private static boolean exige(Acesso acesso, String coluna, int id_modalidade) {
        Object[] l = linha(acesso.getEddyConexao(), "SELECT MAX(" + coluna + ") FROM OBTANIX_MODALIDADE WHERE ID_MODALIDADE = ?", id_modalidade);
        return "S".equals(l[0]);
    }

    public static boolean isFornecedorAutorizado(Acesso acesso, int id_fornecedor, String id_orgao) {
        Object[] l = linha(acesso.getEddyConexao(), "SELECT MAX(AUTORIZADO) FROM FORNECEDOR WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?", id_fornecedor, id_orgao);
        return "S".equals(l[0]);
    }

    /** Authorizes the supplier's register from the competência mes on. */
    public static void alterarCadastroFornecedor(Acesso acesso, int id_fornecedor, String id_orgao, int mes, String operador) {
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement("UPDATE FORNECEDOR SET AUTORIZADO = 'S', COMP_CADASTRO = ?"
                + " WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?")) {
            ps.setInt(1, mes);
            ps.setInt(2, id_fornecedor);
            ps.setString(3, id_orgao);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The budget line's allotment (CONTABIL_FICHA_DESPESA.VL_ORCADA) and what the órgão's orders
     * on it spent up to the date data (written for SQL, 'yyyy-MM-dd').
     */
    public static double[] getOrcadaDespesaCompra(Acesso acesso, String id_orgao, int exercicio, int id_ficha, String data) {
        Connection c = acesso.getEddyConexao();
        Object[] l = linha(c, "SELECT COALESCE(SUM(VL_ORCADA), 0) FROM CONTABIL_FICHA_DESPESA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ? AND ID_FICHA = ?",
                id_orgao, exercicio, id_ficha);
        Object[] g = linha(c, GASTO + "C.DATA <= ?", id_orgao, exercicio, id_ficha, data.replace("'", ""));
        return new double[]{Util.extrairDouble(l[0]), Util.extrairDouble(g[0])};
    }

    /** The budget line's monthly forecast (CONTABIL_PREVISAO_DESPESA) and the orders, both up to month mes. */
    public static double[] getPrevisaoDespesaCompra(Acesso acesso, String id_orgao, int exercicio, int id_ficha, int mes) {
        return previsao(acesso.getEddyConexao(), id_orgao, exercicio, id_ficha, 1, mes);
    }

    /** The quota of the month mes, or of the whole year when anual, and the orders in that time. */
    public static double[] getCotaCompra(Connection transacao, String id_orgao, int exercicio, int id_ficha, int mes, boolean anual, String sgbd) {
        return anual ? previsao(transacao, id_orgao, exercicio, id_ficha, 1, 12) : previsao(transacao, id_orgao, exercicio, id_ficha, mes, mes);
    }

    private static final String GASTO = "SELECT COALESCE(SUM((SELECT COALESCE(SUM(I.VALOR), 0) FROM COMPRA_ITEM I WHERE I.ID_COMPRA = C.ID_COMPRA"
            + " AND I.ID_EXERCICIO = C.ID_EXERCICIO AND I.ID_ORGAO = C.ID_ORGAO) - COALESCE(C.VL_DESCONTO, 0) + COALESCE(C.VL_IPI, 0)), 0)"
            + " FROM COMPRA C WHERE C.ID_ORGAO = ? AND C.ID_EXERCICIO = ? AND C.ID_FICHA = ? AND COALESCE(C.EXCLUIDA, 'N') <> 'S' AND ";

    private static double[] previsao(Connection c, String id_orgao, int exercicio, int id_ficha, int de, int ate) {
        Object[] p = linha(c, "SELECT COALESCE(SUM(VALOR), 0) FROM CONTABIL_PREVISAO_DESPESA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?"
                + " AND ID_FICHA = ? AND MES BETWEEN ? AND ?", id_orgao, exercicio, id_ficha, de, ate);
        Object[] g = linha(c, GASTO + "MONTH(C.DATA) BETWEEN ? AND ?", id_orgao, exercicio, id_ficha, de, ate);
        return new double[]{Util.extrairDouble(p[0]), Util.extrairDouble(g[0])};
    }

    /** Whether the convênio pays through the budget line: both carry the same aplicação (resource). */
    public static boolean isConvenioDaFicha(Connection transacao, String id_convenio, String id_orgao, int exercicio, int id_ficha) {
        Object[] l = linha(transacao, "SELECT COUNT(*) FROM CONTABIL_CONVENIO C INNER JOIN CONTABIL_FICHA_DESPESA F"
                + " ON F.ID_APLICACAO = C.ID_APLICACAO AND F.ID_ORGAO = C.ID_ORGAO WHERE C.ID_CONVENIO = ? AND C.ID_ORGAO = ?"
                + " AND F.ID_EXERCICIO = ? AND F.ID_FICHA = ?", id_convenio.trim(), id_orgao, exercicio, id_ficha);
        return Util.extrairInteiro(l[0]) > 0;
    }

    /** The first row of an aggregate query with parameters. */
    private static Object[] linha(Connection c, String sql, Object... valores) {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ResultSet rs = ps.executeQuery();
            rs.next();
            Object[] l = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < l.length; i++) {
                l[i] = rs.getObject(i + 1);
            }
            return l;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the supplier of the órgão is a small business (TIPO_FORNECEDOR EPP or MIC, Lei 123/2006). */
    public static boolean defineTipoFornecedor(Connection transacao, int id_fornecedor, String id_orgao) {
        Object tipo = linha(transacao, "SELECT MAX(TIPO_FORNECEDOR) FROM FORNECEDOR WHERE ID_FORNECEDOR = ? AND ID_ORGAO = ?",
                id_fornecedor, id_orgao)[0];
        return "EPP".equals(tipo) || "MIC".equals(tipo);
    }
}
