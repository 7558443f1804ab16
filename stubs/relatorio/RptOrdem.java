/*
 * Stand-in for the maker's relatorio library, which can't be had.
 * The purchase order (Ordem de Fornecimento): the caller's query, one row per item of the order
 * with the columns CompraCad.imprimirCompra selects, fills /rpt/ordem.jasper, which is then shown
 * in the preview window or printed.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptOrdem {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    private final boolean modelo2;
    private final Map<String, Object> parametros = new HashMap<String, Object>();
    private boolean exibirProgresso = true;

    /**
     * @param assinatura who signs the order, with cargo
     * @param condicaoPgto prints the payment condition (days after delivery)
     * @param segundaVia marks the order as a second copy
     * @param modelo2 prints the material's detailed description in place of the item's
     * @param prazoPgto prints the payment due date (VENCIMENTO)
     */
    public RptOrdem(Acesso acesso, boolean visualizar, String sql, int exercicio, String id_orgao, String usuario,
            String assinatura, String cargo, boolean condicaoPgto, boolean segundaVia, boolean modelo2, boolean prazoPgto) {
        this.acesso = acesso;
        this.visualizar = visualizar;
        this.sql = sql;
        this.modelo2 = modelo2;
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?")) {
            ps.setString(1, id_orgao);
            ResultSet rs = ps.executeQuery();
            parametros.put("ORGAO", rs.next() ? rs.getString(1) : id_orgao);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        parametros.put("EXERCICIO", exercicio);
        parametros.put("USUARIO", usuario);
        parametros.put("ASSINATURA", Util.extrairStr(assinatura));
        parametros.put("CARGO", Util.extrairStr(cargo));
        parametros.put("CONDICAO_PGTO", condicaoPgto);
        parametros.put("SEGUNDA_VIA", segundaVia);
        parametros.put("PRAZO_PGTO", prazoPgto);
        parametros.put(JRParameter.REPORT_LOCALE, Util.BRASIL);
    }

    public void setExibirProgresso(boolean exibirProgresso) {
        this.exibirProgresso = exibirProgresso;
    }

    public void exibirRelatorio() throws SQLException, ParseException {
        List<Map<String, ?>> itens = new ArrayList<Map<String, ?>>();
        try (Statement s = acesso.createEddyStatement()) {
            ResultSet rs = s.executeQuery(sql);
            while (rs.next()) {
                Map<String, Object> i = new HashMap<String, Object>();
                i.put("numero", rs.getInt(1));
                i.put("data", Util.parseSqlToBrDate(rs.getDate(2)));
                i.put("vencimento", Util.parseSqlToBrDate(rs.getDate(3)));
                i.put("ficha", rs.getInt(4));
                i.put("despesa", Util.mascarar("#.#.##.##", Util.extrairStr(rs.getString(7))) + " " + Util.extrairStr(rs.getString(8)));
                i.put("subelemento", Util.extrairStr(rs.getString(9)) + " " + Util.extrairStr(rs.getString(10)));
                i.put("fornecedor", rs.getInt(11) + " - " + Util.extrairStr(rs.getString(12)));
                i.put("endereco", Util.extrairStr(rs.getString(13)) + ", " + Util.extrairStr(rs.getString(35)) + " - "
                        + Util.extrairStr(rs.getString(14)) + " - " + Util.extrairStr(rs.getString(15)) + "/"
                        + Util.extrairStr(rs.getString(16)) + " " + Util.extrairStr(rs.getString(36)));
                i.put("cpf_cnpj", Util.extrairStr(rs.getString(17)));
                i.put("unidade", Util.extrairStr(rs.getString(20)) + " " + Util.extrairStr(rs.getString(21)));
                i.put("quantidade", rs.getDouble(22));
                i.put("unid", rs.getString(23));
                i.put("descricao", modelo2 && rs.getString(53) != null ? rs.getString(53) : rs.getString(25));
                i.put("vl_unitario", rs.getDouble(26));
                i.put("valor", rs.getDouble(27));
                i.put("desconto", rs.getDouble(29));
                i.put("ipi", rs.getDouble(34));
                i.put("processo", Util.extrairStr(rs.getString(32)));
                i.put("licitacao", Util.mascarar("####/####", Util.extrairStr(rs.getString(33))));
                i.put("contrato", Util.mascarar("####/####", Util.extrairStr(rs.getString(45))));
                i.put("prazo", Util.extrairStr(rs.getString(41)));
                i.put("prev_pgto", rs.getObject(54) == null ? "" : rs.getInt(54) + " dias após a entrega");
                itens.add(i);
            }
        }
        if (itens.isEmpty()) {
            Util.mensagemAlerta("Nenhum item encontrado para a OF!");
            return;
        }
        DlgProgresso progresso = exibirProgresso ? new DlgProgresso(null) : null;
        if (progresso != null) {
            progresso.setIndeterminado(true);
            progresso.setVisible(true);
        }
        try {
            JasperPrint impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/ordem.jasper"),
                    parametros, new JRMapCollectionDataSource(itens));
            if (visualizar) {
                new JasperViewer(impressao, false).setVisible(true);
            } else {
                JasperPrintManager.printReport(impressao, true);
            }
        } catch (JRException e) {
            throw new RuntimeException(e);
        } finally {
            if (progresso != null) {
                progresso.dispose();
            }
        }
    }
}
