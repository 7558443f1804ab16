/*
 * Gathers the data for a Jasper report on a bidding session. parametrosRelatorio reads the organ
 * row and copies thirteen positional values from param_vet into the parameter map. It then runs
 * the caller's proponent query (sql) and item query (sql2). For each item it merges quotations,
 * bid rounds and negotiations into one Lances list, and it builds a per-item ranking list. Those
 * lists reach the report as JRBeanCollectionDataSource parameters, while obterFonteDados supplies
 * only a one-row placeholder source. The parameter method reads the connection, queries and array
 * that the constructor stores, so it depends on that state being set.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 *
 * @class RptAtaPregao Classe para gerar relatorios com jasper report.
 *
 */
public class RptAtaPregao extends ModeloAbstratoRelatorio {

    /**
     * Taken once from the Acesso in the constructor; every statement in parametrosRelatorio,
     * except the last per-item check made through acesso.newQuery, is created on it.
     */
    private EddyConnection transacao;
    /**
     * Caller-supplied query; column 1 becomes the proponent name and column 2 the representative
     * when the rows are read in parametrosRelatorio.
     */
    private String sql = "";
    /**
     * Caller-supplied item query; column 4 is used as the item id, column 5 as the item number and
     * column 2 as its description. parametrosRelatorio assigns new SQL text to this field while it
     * loops, so after one run it no longer holds the caller's query.
     */
    private String sql2 = "";
    /**
     * Read by position, indices 0 through 12, so the array needs at least 13 elements or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private String param_vet[];
    private Acesso acesso;

    public RptAtaPregao(Acesso acesso, String sql, String sql2, String param_vet[], String caminhoRelatorio) {
        super(1, caminhoRelatorio);
        this.acesso = acesso;
        this.transacao = acesso.getEddyConexao();
        this.sql = sql;
        this.sql2 = sql2;
        this.param_vet = param_vet;
    }

    /**
     * Cria e retorna uma lista com todos os dados que serão inseridos no
     * relatório
     */
    private List getRelatorio() {
        // Builds one placeholder row so the main report band has something to iterate; all real
        // content arrives through parameters.
        try {
            java.util.List lista = new ArrayList();
            Tabela tab = new Tabela();
            tab.setCampo1("ITEM PARA IMPRIMIR RELATORIO");

            lista.add(tab);

            return lista;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    protected void parametrosRelatorio(Map parametros) {
        try {
            java.util.List lista_prop = new ArrayList();
            java.util.List lista_lances = new ArrayList();
            java.util.List lista_classificacao = new ArrayList();
            String estado = null;
            String orgao = null;
            ImageIcon brasao = new ImageIcon();
            // This local sql shadows the field of the same name, so later code must use this.sql
            // to reach the caller's query.
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            // The result of next() is not checked; if no organ row matches, the following
            // getString throws SQLException, which the catch at the end rethrows unchecked.
            qry.next();
            orgao = qry.getString(1);
            brasao_bytes = qry.getBytes(2);
            estado = qry.getString(4);
            qry.getStatement().close();
            qry.close();
            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new Date());
            // When the organ has no stored image, the icon stays empty and its null image is what
            // goes into the logo parameter.
            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }
            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("estado", estado);
            parametros.put("usuario_data", usuario_data);
            parametros.put("processo", param_vet[0]);
            parametros.put("modalidade", param_vet[1]);
            parametros.put("id_processo", param_vet[2]);
            parametros.put("presidente", param_vet[3]);
            parametros.put("membro1", param_vet[4]);
            parametros.put("membro2", param_vet[5]);
            parametros.put("membro3", param_vet[6]);
            parametros.put("hr_julgamento", param_vet[7]);
            parametros.put("dt_julgamento", param_vet[8]);
            parametros.put("obs_descricao", param_vet[9]);
            parametros.put("obs_habilitacao", param_vet[10]);
            parametros.put("membro4", param_vet[11]);
            parametros.put("membro5", param_vet[12]);
            parametros.put("obtanix_sala", Global.configuracao[5]);
            // this.sql is needed here because the local sql above shadows the field.
            qry = transacao.createEddyStatement().executeQuery(this.sql);
            while (qry.next()) {
                Proponente prop = new Proponente();
                prop.setProponentes(qry.getString(1));
                // A null representative is turned into an empty string, so the report never
                // receives null for that field.
                prop.setRepresentantes(qry.getString(2) == null ? "" : qry.getString(2));
                lista_prop.add(prop);
            }
            qry.getStatement().close();
            qry.close();
            JRBeanCollectionDataSource bcd1 = new JRBeanCollectionDataSource(lista_prop);
            // A second source over the same list is created because a Jasper bean source is
            // consumed as it is iterated; this one is published later as lista_prop2.
            JRBeanCollectionDataSource bcd1_1 = new JRBeanCollectionDataSource(lista_prop);
            parametros.put("lista_prop", bcd1);

            // Filled in step with the item rows, so index i in both vectors refers to the same
            // item in the ranking loop further down.
            Vector indices_itens_processo = new Vector();
            Vector descricao_itens_processo = new Vector();
            qry = transacao.createEddyStatement().executeQuery(sql2);
            while (qry.next()) {
                indices_itens_processo.add(qry.getInt(4));
                descricao_itens_processo.add(Util.extrairStr(Integer.valueOf(qry.getInt(5))) + " - " + qry.getString(2));
                String descricao_item = (qry.getInt(5) + " - " + qry.getString(2));
                sql = "select min(vl_unitario) from obtanix_cotacao where id_processo_item = " + qry.getInt(4);
                ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);
                // Holds the lowest quotation for the item and is the base for the percentages
                // below; MIN over no rows yields SQL NULL, which getDouble reads as 0.
                Double preco_minimo = -1.0;
                if (qry2.next()) {
                    preco_minimo = qry2.getDouble(1);
                }
                qry2.getStatement().close();
                qry2.close();
                //--------------------------------------------CLASSIFICADOS---------------------------------------------------
                sql = "select f.nome, lc.vl_unitario, lc.hora, lc.classificacao from "
                        + "obtanix_cotacao lc "
                        + "inner join fornecedor f on (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao) "
                        + "where lc.id_processo_item = " + qry.getInt(4) + " and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and vencedor <> 2 order by lc.vl_unitario DESC, lc.classificacao DESC";
                qry2 = transacao.createEddyStatement().executeQuery(sql);
                while (qry2.next()) {
                    Lances lance = new Lances();
                    lance.setEmpresa(qry2.getString(1));
                    lance.setVl_unitario(qry2.getDouble(2));
                    lance.setHora(Util.parseSqlToBrTime(qry2.getTime(3)));
                    double vl = qry2.getDouble(2);
                    // Only positive values get a percentage. For example, a minimum of 10.0 and a
                    // value of 12.0 give 12.0 / 10.0 - 1 = 0.2; zero or negative values are set to
                    // 0.0.
                    if (vl > 0) {
                        lance.setPorcentagem((qry2.getDouble(2) / preco_minimo) - 1);
                    } else {
                        lance.setPorcentagem(0.0);
                    }
                    // A null classification or the value 5000 gives "Desclassificado", 10000 gives
                    // "Desclas. Manual", and any other value gives "Classificado".
                    if (qry2.getObject(4) != null && qry2.getInt(4) != 5000) {
                        if (qry2.getInt(4) == 10000) {
                            lance.setSituacao("Desclas. Manual");
                        } else {
                            lance.setSituacao("Classificado");
                        }
                    } else {
                        lance.setSituacao("Desclassificado");
                    }
                    lance.setFase("Fase: PROPOSTAS");
                    lance.setDescricao_item(descricao_item);
                    lista_lances.add(lance);
                }
                qry2.getStatement().close();
                qry2.close();
                //--------------------------------------------RODADAS DE LANCE---------------------------------------------------
                sql2 = "select f.nome, lpl.valor_unitario, lpl.hora, lpl.rodada, lpl.status from fornecedor f "
                        + "inner join obtanix_pregao_lance lpl on (lpl.id_fornecedor=f.id_fornecedor and lpl.id_orgao=f.id_orgao)"
                        + "where lpl.id_processo_item = " + qry.getInt(4) + " and lpl.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " "
                        + "order by lpl.rodada ASC, lpl.valor_unitario DESC, lpl.id_pregao_lance ASC";
                qry2 = transacao.createEddyStatement().executeQuery(sql2);
                // These three values carry state across rows; they work because the query orders
                // rows by round, so each round's rows are contiguous.
                int numero_lances = -1;
                int rodada_atual = -1;
                int lance_atual = 1;
                while (qry2.next()) {
                    // On the first row of a new round, the round's own minimum and bid count are
                    // fetched and the position counter restarts at 1.
                    if (rodada_atual != qry2.getInt(4)) {
                        sql2 = "select min(valor_unitario), count(id_pregao_lance) from obtanix_pregao_lance where id_processo_item = " + qry.getInt(4) + " and id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and rodada=" + qry2.getInt(4);
                        ResultSet qry3 = transacao.createEddyStatement().executeQuery(sql2);
                        if (qry3.next()) {
                            preco_minimo = qry3.getDouble(1);
                            numero_lances = qry3.getInt(2);
                            lance_atual = 1;
                        }
                        qry3.getStatement().close();
                        qry3.close();
                        rodada_atual = qry2.getInt(4);
                    }
                    Lances lance = new Lances();
                    lance.setEmpresa(qry2.getString(1));
                    lance.setVl_unitario(qry2.getDouble(2));
                    lance.setHora(Util.parseSqlToBrTime(qry2.getTime(3)));
                    // The percentage is relative to the current round's minimum, not the quotation
                    // minimum; for example, 15.0 against a round minimum of 12.0 gives 0.25.
                    lance.setPorcentagem((qry2.getDouble(2) / preco_minimo) - 1);
                    // A status of 0 is labelled "Declinou" except on the round's last row, where
                    // lance_atual equals the round's count. With values sorted descending, that
                    // last row holds the round's lowest value.
                    if (qry2.getInt(5) == 0 && lance_atual != numero_lances) {
                        lance.setSituacao("Declinou");
                    } else {
                        lance.setSituacao("");
                    }
                    lance_atual++;
                    lance.setDescricao_item(descricao_item);
                    lance.setFase("Fase: " + qry2.getInt(4) + "ª Rodada de Lances");
                    lista_lances.add(lance);
                }
                qry2.getStatement().close();
                qry2.close();
                //--------------------------------------------NEGOCIACOES---------------------------------------------------
                sql2 = "select f.nome, lpn.valor_unitario, lpn.hora, lpn.status from fornecedor f "
                        + "inner join obtanix_pregao_negociacao lpn on (lpn.id_fornecedor=f.id_fornecedor and lpn.id_orgao=f.id_orgao)"
                        + "where lpn.id_processo_item = " + qry.getInt(4) + " and lpn.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " "
                        + "order by lpn.hora";
                qry2 = transacao.createEddyStatement().executeQuery(sql2);
                while (qry2.next()) {
                    Lances lance = new Lances();
                    lance.setEmpresa(qry2.getString(1));
                    lance.setVl_unitario(qry2.getDouble(2));
                    lance.setHora(Util.parseSqlToBrTime(qry2.getTime(3)));
                    lance.setPorcentagem(0.0);
                    lance.setDescricao_item(descricao_item);
                    lance.setFase("Fase: Negociação");
                    // Statuses 1 to 4 map to fixed labels; any other status leaves the situation
                    // null.
                    if (qry2.getInt(4) == 1) {
                        lance.setSituacao("Preço Inaceitável");
                    } else if (qry2.getInt(4) == 2) {
                        lance.setSituacao("Inabilitado");
                    } else if (qry2.getInt(4) == 3) {
                        lance.setSituacao("Melhor Oferta");
                    } else if (qry2.getInt(4) == 4) {
                        lance.setSituacao("Produto Inaceitável");
                    }
                    // Rows with status 0 are built but left out of the list.
                    if (qry2.getInt(4) != 0) {
                        lista_lances.add(lance);
                    }
                }
                qry2.getStatement().close();

            }
            qry.getStatement().close();
            qry.close();
            JRBeanCollectionDataSource bcd2 = new JRBeanCollectionDataSource(lista_lances);
            parametros.put("lista_lances", bcd2);

            // Ranking phase: for each item collected above, a list of suppliers in value order is
            // built, with a failure marker when no usable quotation exists.
            String empresa = "";
            for (int i = 0; i < indices_itens_processo.size(); i++) {
                // The two SGBD branches differ only in join syntax, because the WHERE clause
                // repeats the join condition either way. Status 0 bids are kept unless the same
                // name and value concatenation appears in a negotiation whose status is not 3.
                sql2 = "select F.nome, LC.valor_unitario from obtanix_pregao_lance LC" + (acesso.getSgbd().equals("sqlserver") ? " inner join fornecedor f on (LC.id_fornecedor = f.id_fornecedor and LC.id_orgao = f.id_orgao)" : ", fornecedor F ")
                        + " where LC.ID_ORGAO = F.ID_ORGAO AND LC.ID_FORNECEDOR = F.ID_FORNECEDOR and LC.ID_PROCESSO_ITEM=" + indices_itens_processo.get(i) + " and LC.status = 0 and CONCAT(f.nome, '', lc.valor_unitario) not in (select CONCAT(f.nome, '', lpn.valor_unitario) from obtanix_pregao_negociacao lpn "
                        + "inner join fornecedor f on(lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao=f.id_orgao) where lpn.id_processo_item=" + indices_itens_processo.get(i) + " and lpn.status<>3) ORDER BY 2";
                // Negotiation rows with status 3 are combined with the filtered bids. UNION drops
                // exact duplicate rows, and the trailing ORDER BY 2 sorts the combined result by
                // value, ascending.
                sql = "select f.nome, lpn.valor_unitario from obtanix_pregao_negociacao lpn "
                        + "inner join fornecedor f on(lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao=f.id_orgao) where lpn.id_processo_item="
                        + indices_itens_processo.get(i) + " and lpn.status=3 UNION " + sql2;
                System.out.println(sql);
                qry = transacao.createEddyStatement().executeQuery(sql);
                int j = 1;
                empresa = "";
                while (qry.next()) {

                    Lances lance = new Lances();
                    // Only consecutive rows with the same supplier name are merged, so each run
                    // keeps its first and lowest value. With rows A 10, A 11, B 12, the result is
                    // A in first place and B in second; a name that reappears after another name
                    // is ranked again.
                    if (qry.getString(1).compareTo(empresa) != 0) {
                        lance.setEmpresa(qry.getString(1));
                        lance.setVl_unitario(qry.getDouble(2));
                        // j advances only when a row is accepted, so places run 1, 2, 3 without
                        // gaps.
                        lance.setSituacao(j++ + "º Lugar");

                        lance.setDescricao_item((String) descricao_itens_processo.get(i));
                        lista_classificacao.add(lance);
                        empresa = lance.getEmpresa();
                    }
                }
                // The item counts as failed when no quotation has a classification other than
                // 10000. A NULL classification does not satisfy <> in SQL, so items whose
                // quotations are all 10000 or NULL get the "ITEM FRACASSADO" row.
                String sql_fracassado = " select f.nome, lc.vl_unitario, lc.hora, lc.classificacao from "
                        + " obtanix_cotacao lc "
                        + "inner join fornecedor f on " + " (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao) "
                        + " where lc.id_processo_item = " + indices_itens_processo.get(i) + " and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and classificacao <> 10000";
                EddyDataSource.Query qry_fracassado = acesso.newQuery(sql_fracassado);
                if (!qry_fracassado.next()) {
                    Lances lance = new Lances();
                    lance.setEmpresa("ITEM FRACASSADO");
                    lance.setDescricao_item((String) descricao_itens_processo.get(i));

                    lista_classificacao.add(lance);
                }
                qry.getStatement().close();
                qry.close();
            }
            JRBeanCollectionDataSource bcd3 = new JRBeanCollectionDataSource(lista_classificacao);
            parametros.put("lista_classificacao", bcd3);
            // Published last, using the second source built over the proponent list earlier.
            parametros.put("lista_prop2", bcd1_1);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Returns the one-row placeholder from getRelatorio; the report's real lists come from the
     * parameters set in parametrosRelatorio.
     */
    protected JRDataSource obterFonteDados() {
        return new JRBeanCollectionDataSource(getRelatorio());
    }

    /**
     * Classe interna que mapeia os atributos que serão utilizados no relatório.<br/><br/> RptAtaPregao -
     * é o nome do relatório que o instancia esta classe.<br/><br/> Tabela - é o nome da lista que está
     * sendo utilizada no relatório.
     */
    public class Tabela {

        /**
         * Carries the fixed placeholder text that getRelatorio sets on its single row.
         */
        private String campo1;

        public String getCampo1() {
            return campo1;
        }

        public void setCampo1(String campo1) {
            this.campo1 = campo1;
        }
    }

    public class Proponente {

        /**
         * Filled from column 1 of the caller's proponent query.
         */
        private String proponentes;
        /**
         * Never null when set by parametrosRelatorio, because null values are replaced with an
         * empty string.
         */
        private String representantes;

        public String getProponentes() {
            return proponentes;
        }

        public void setProponentes(String proponentes) {
            this.proponentes = proponentes;
        }

        public String getRepresentantes() {
            return representantes;
        }

        public void setRepresentantes(String representantes) {
            this.representantes = representantes;
        }
    }

    /**
     * One bean type serves two lists: phase rows (quotations, rounds, negotiations) use all
     * fields, while ranking rows set only company, value, place and item description.
     */
    public class Lances {

        private String empresa;
        private Double vl_unitario;
        private String hora;
        /**
         * Stored as a fraction, not a percentage: 0.2 means 20% above the reference minimum.
         */
        private Double porcentagem;
        /**
         * Holds either a status label in the phase list or an ordinal place such as "1º Lugar" in
         * the ranking list.
         */
        private String situacao;
        /**
         * Groups phase rows for display, such as "Fase: PROPOSTAS", "Fase: 2ª Rodada de Lances" or
         * "Fase: Negociação"; it stays null on ranking rows.
         */
        private String fase;
        /**
         * Holds text that differs in the two lists: the phase list uses the raw item number, and
         * the ranking list uses the number passed through Util.extrairStr.
         */
        private String descricao_item;

        public String getEmpresa() {
            return empresa;
        }

        public void setEmpresa(String empresa) {
            this.empresa = empresa;
        }

        public Double getVl_unitario() {
            return vl_unitario;
        }

        public void setVl_unitario(Double vl_unitario) {
            this.vl_unitario = vl_unitario;
        }

        public String getHora() {
            return hora;
        }

        public void setHora(String hora) {
            this.hora = hora;
        }

        public Double getPorcentagem() {
            return porcentagem;
        }

        public void setPorcentagem(Double porcentagem) {
            this.porcentagem = porcentagem;
        }

        public String getSituacao() {
            return situacao;
        }

        public void setSituacao(String situacao) {
            this.situacao = situacao;
        }

        public String getFase() {
            return fase;
        }

        public void setFase(String fase) {
            this.fase = fase;
        }

        public String getDescricao_item() {
            return descricao_item;
        }

        public void setDescricao_item(String descricao_item) {
            this.descricao_item = descricao_item;
        }
    }
}
