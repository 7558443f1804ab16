/*
 * Lets the user pick a process in DlgBuscaProcesso and previews one of two reports for it, chosen
 * by ataSessao. This object is the search dialog's callback, so the selection arrives in acao.
 * acao builds the SQL with chave, which writes the process key for a table alias. It then reads
 * the eleven header values through parametros. Errors while building or emitting are shown to the
 * user instead of being thrown.
 */
package obtanix;

import componente.Acesso;
import componente.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Starts the reports of one process that no options dialog starts: the process is chosen in
 * DlgBuscaProcesso and RptPreJulgamento (dated today) or RptAtaSessaoPregao is previewed, with
 * the queries and the param_vet those classes expect (as RltJulgamento and RltAtaPregao build
 * them).
 */
public class RltPorProcesso implements DlgBuscaProcesso.Callback {

    private final Acesso acesso;
    /**
     * When true, the session minutes report is built; when false, the pre-judgement one.
     */
    private final boolean ataSessao;

    public RltPorProcesso(Acesso acesso, boolean ataSessao) {
        this.acesso = acesso;
        this.ataSessao = ataSessao;
    }

    public void exibir() {
        // this is registered as the callback, so the chosen process reaches acao.
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(acesso.getEddyConexao(), this);
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /** processo, modalidade, number, presidente, membro 1 to 3, hora and data of the julgamento, observations. */
    private String[] parametros(DlgBuscaProcesso.Processo p) throws Exception {
        // Eleven slots, one for each selected column, in query order.
        String[] param_vet = new String[11];
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT P.PROCESSO, M.NOME, P.ID_PROCESSO, C.PRESIDENTE, "
                + "C.MEMBRO_01, C.MEMBRO_02, C.MEMBRO_03, P.HR_JULGAMENTO, P.DT_JULGAMENTO, P.OBS_DESCRICAO, P.OBS_HABILITACAO "
                + "FROM OBTANIX_PROCESSO P LEFT JOIN OBTANIX_MODALIDADE M ON M.ID_MODALIDADE = P.ID_MODALIDADE "
                + "LEFT JOIN OBTANIX_COMISSAO C ON C.ID_COMISSAO = P.ID_COMISSAO "
                + "WHERE P.ID_PROCESSO = ? AND P.ID_MODALIDADE = ? AND P.ID_ORGAO = ? AND P.ID_EXERCICIO = ?")) {
            ps.setString(1, p.getId_processo());
            ps.setInt(2, p.getId_modalidade());
            ps.setString(3, Global.Orgao.id);
            // The year is the one chosen in the search dialog, the same year chave writes into the
            // report SQL.
            ps.setInt(4, p.getId_exercicioEscolhido());
            ResultSet rs = ps.executeQuery();
            // The values are read from the first row; the process chosen in the search dialog is
            // expected to exist.
            rs.next();
            for (int i = 0; i < param_vet.length; i++) {
                // Every column is first copied as a string; slots 2, 7 and 8 are then overwritten
                // below.
                param_vet[i] = rs.getString(i + 1);
            }
            // Slot 2, which the query filled with the raw ID_PROCESSO, is replaced by the process
            // id formatted with the "####/####" mask.
            param_vet[2] = Util.mascarar("####/####", p.getId_processo());
            // The hour and date are read as objects, so the Util conversions receive the raw SQL
            // values rather than strings.
            param_vet[7] = Util.parseSqlToBrTime(rs.getObject(8));
            param_vet[8] = Util.parseSqlToBrDate(rs.getObject(9));
        }
        return param_vet;
    }

    /** The process's key on the table of that alias, written into the SQL as the report classes take it. */
    private static String chave(String a, DlgBuscaProcesso.Processo p) {
        // String parts of the key are quoted with Util.quotarStr, and numeric parts are written as
        // is. For example, chave("lc", p) gives "lc.id_processo = <quoted id> and lc.id_modalidade
        // = <modality> …".
        return a + ".id_processo = " + Util.quotarStr(p.getId_processo()) + " and " + a + ".id_modalidade = " + p.getId_modalidade()
                + " and " + a + ".id_exercicio = " + p.getId_exercicioEscolhido() + " and " + a + ".id_orgao = " + Util.quotarStr(Global.Orgao.id);
    }

    @Override
    public void acao(DlgBuscaProcesso.Processo p) {
        // A null process produces no report.
        if (p == null) {
            return;
        }
        // The two key conditions are built once; lc is used by both branches and lpi by the item
        // queries.
        String lc = chave("lc", p), lpi = chave("lpi", p);
        try {
            if (ataSessao) {
                // sql lists the distinct suppliers with proposals in the process, by name. sql2
                // lists its items in order, and its left join keeps items with no material.
                String sql = "select distinct(f.nome), f.representante from fornecedor f inner join obtanix_cotacao lc "
                        + "on (f.id_fornecedor = lc.id_fornecedor and f.id_orgao = lc.id_orgao) where " + lc + " order by f.nome";
                String sql2 = "select em.unidade, lpi.descricao, lpi.quantidade, lpi.id_processo_item, lpi.ordem from obtanix_processo_item lpi "
                        + "left join estoque_material em on lpi.id_material = em.id_material where " + lpi + " order by lpi.ordem asc";
                new RptAtaSessaoPregao(acesso, sql, sql2, parametros(p), "/rpt/ata_sessao_pregao.jasper").emitir(true);
            } else {
                // sql holds the proposals marked vencedor = 2. sql2 holds the items with no
                // proposal carrying a unit price that is non-null and non-zero.
                String sql = "select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lc.vl_unitario, lpi.ordem from obtanix_cotacao lc "
                        + "inner join obtanix_processo_item lpi on lpi.id_processo_item = lc.id_processo_item "
                        + "inner join fornecedor f on (lc.id_fornecedor = f.id_fornecedor and lc.id_orgao = f.id_orgao) "
                        + "where " + lc + " and lc.vencedor = 2 order by f.nome, lpi.ordem";
                String sql2 = "select lpi.quantidade, lpi.descricao, lpi.ordem from obtanix_processo_item lpi where " + lpi
                        + " and lpi.id_processo_item not in (select lc.id_processo_item from obtanix_cotacao lc where " + lc
                        + " and lc.vl_unitario is not null and lc.vl_unitario <> 0) order by lpi.ordem";
                // The report is dated with Global.getDate() and receives the process key
                // separately as well.
                new RptPreJulgamento(acesso.getEddyConexao(), true, sql, sql2, parametros(p), "/rpt/pre_julgamento.jasper",
                        p.getId_processo(), p.getId_modalidade(), Global.getDate(), p.getId_exercicioEscolhido()).emitir(true);
            }
        } catch (Exception e) {
            // Failures from parametros, from the report constructors or from emitir are all caught
            // here and reported, so none of them reaches the search dialog.
            Util.erro("Falha ao gerar relatório", e);
        }
    }
}
