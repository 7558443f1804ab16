/*
 * Builds the parameter map for the Jasper report of a pregão session's minutes. It reads the
 * organ's name, crest and state, copies the eleven entries of param_vet into named parameters, and
 * runs the caller's sql to list proponents. It then runs sql2 once per item, querying quotations,
 * bid rounds, negotiations and winners into bean lists. A second pass over the item ids collected
 * in that loop builds the ranking rows. The main data source is one placeholder row, so the report
 * body comes from the sub-datasources passed as parameters.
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
 * Classe para gerar o Relatório da Ata da Sessão do Pregão
 */
public class RptAtaSessaoPregao extends ModeloAbstratoRelatorio {

    /**
     * Connection taken once from acesso; every statement and ResultSet in parametrosRelatorio is
     * created on it.
     */
    private EddyConnection transacao;
    /**
     * sql must return proponent name and representative in columns 1 and 2. sql2 is read by
     * columns 2 (description), 4 (item id) and 5 (item number), and is reassigned as a query
     * buffer inside parametrosRelatorio once it has run.
     */
    private String sql = "", sql2 = "";
    /**
     * Needs at least eleven entries: indices 0 to 10 become processo through obs_habilitacao, and
     * index 0 also filters the winner query by process.
     */
    private String param_vet[];
    private Acesso acesso;

    /**
     * Only stores its arguments and the connection; no query runs until the report framework asks
     * for parameters or data.
     */
    public RptAtaSessaoPregao(Acesso acesso, String sql, String sql2, String param_vet[], String caminhoRelatorio) {
        super(1, caminhoRelatorio);
        this.acesso = acesso;
        this.transacao = acesso.getEddyConexao();
        this.sql = sql;
        this.sql2 = sql2;
        this.param_vet = param_vet;

    }

    /**
     * Returns a one-element list with fixed text so the main band prints exactly once; any
     * exception is rethrown wrapped in a RuntimeException.
     */
    private List getRelatorio() {
        try {

            List lista = new ArrayList();

            Tabela tab = new Tabela();

            tab.setCampo1("ITEM PARA IMPRIMIR RELATORIO");
            lista.add(tab);

            return lista;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Fills parametros with header values and four bean datasources (proponents twice, phase rows,
     * winners, ranking). Any SQLException is rethrown as a RuntimeException, so a failure aborts
     * the whole report.
     */
    protected void parametrosRelatorio(Map parametros) {
        try {
            List lista_prop = new ArrayList();

            List lista_lances = new ArrayList();
            List lista_lances_vencedor = new ArrayList();
            List lista_classificacao = new ArrayList();
            String estado = null, orgao = null;
            ImageIcon brasao = new ImageIcon();
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            // The result of next() is ignored, so the code assumes the organ row exists.
            qry.next();
            orgao = qry.getString(1);
            brasao_bytes = qry.getBytes(2);
            estado = qry.getString(4);
            qry.getStatement().close();
            qry.close();

            String usuario_data = Global.Usuario.nome + " - ";
            usuario_data += Util.parseSqlToBrDate(new Date());

            // Without stored bytes the ImageIcon keeps no image, so "logo" is put as null.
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
            parametros.put("obtanix_sala", Global.configuracao[5]);

            qry = transacao.createEddyStatement().executeQuery(this.sql);
            while (qry.next()) {
                Proponente prop = new Proponente();
                prop.setProponentes(qry.getString(1));
                prop.setRepresentantes(qry.getString(2));
                lista_prop.add(prop);
            }
            qry.getStatement().close();
            qry.close();
            // Two datasources over the same list are needed because a JRBeanCollectionDataSource
            // is consumed as it is iterated. The second one is stored as "lista_prop2" at the end
            // of the method.
            JRBeanCollectionDataSource bcd1 = new JRBeanCollectionDataSource(lista_prop);
            JRBeanCollectionDataSource bcd1_1 = new JRBeanCollectionDataSource(lista_prop);

            parametros.put("lista_prop", bcd1);

            // Each item's id and label are kept here so the ranking pass after this loop can
            // revisit every item once the item cursor is closed.
            Vector indices_itens_processo = new Vector();
            Vector descricao_itens_processo = new Vector();

            qry = transacao.createEddyStatement().executeQuery(sql2);
            while (qry.next()) {
                indices_itens_processo.add(qry.getInt(4));
                // The stored label passes the item number through Util.extrairStr, while
                // descricao_item below concatenates the raw int, so ranking rows and phase rows
                // build their labels differently.
                descricao_itens_processo.add(Util.extrairStr(qry.getInt(5)) + " - " + qry.getString(2));
                String descricao_item = qry.getInt(5) + " - " + qry.getString(2);

                // Lowest quotation of the item, used as the base of the proposal percentages.
                sql = "select min(vl_unitario) from obtanix_cotacao where id_processo_item = " + qry.getInt(4);
                ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);

                // The -1.0 default only survives if no row comes back. MIN without GROUP BY
                // returns one row, and a NULL there makes getDouble yield 0.0.
                Double preco_minimo = -1.0;
                if (qry2.next()) {
                    preco_minimo = qry2.getDouble(1);
                }
                qry2.getStatement().close();
                qry2.close();

                //Propostas
                sql = "select f.nome, lc.vl_unitario, lc.hora, lc.classificacao from obtanix_cotacao"
                        + " lc inner join fornecedor f on "
                        + " (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao) "
                        + " where lc.id_processo_item = " + qry.getInt(4)
                        + " and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                        + " order by lc.vl_unitario DESC, lc.classificacao DESC";

                qry2 = transacao.createEddyStatement().executeQuery(sql);
                while (qry2.next()) {
                    Lances lance = new Lances();
                    lance.setEmpresa(qry2.getString(1));
                    lance.setVl_unitario(qry2.getDouble(2));
                    lance.setHora(Util.parseSqlToBrTime(qry2.getTime(3)));
                    lance.setRodada("");
                    double vl = qry2.getDouble(2);

                    // Percentage above the lowest quote: with a minimum of 100 and a value of 112,
                    // it is 112 / 100 - 1.0 = 0.12. Values of zero or below get 0.0.
                    if (vl > 0.0) {
                        lance.setPorcentagem(qry2.getDouble(2) / preco_minimo - 1.0);

                    } else {
                        lance.setPorcentagem(0.0);
                    }

                    // Classification codes: NULL or 5000 becomes "Desclassificado", 10000 becomes
                    // "Desclas. Manual", and anything else "Classificado". The getObject check
                    // runs first because getInt would read NULL as 0.
                    if (qry2.getObject(4) == null || qry2.getInt(4) == 5000) {
                        lance.setSituacao("Desclassificado");
                    } else {
                        if (qry2.getInt(4) == 10000) {
                            lance.setSituacao("Desclas. Manual");
                        } else {
                            lance.setSituacao("Classificado");
                        }
                    }

                    lance.setFase("Fase: PROPOSTAS");
                    lance.setDescricao_item(descricao_item);
                    lista_lances.add(lance);

                }
                qry2.getStatement().close();
                qry2.close();

                // Bid rows ordered by round, so all bids of one round come together; the round
                // totals below depend on this order.
                sql2 = "select f.nome, lpl.valor_unitario, lpl.hora, lpl.rodada, " +
                        "lpl.status from fornecedor f inner join obtanix_pregao_lance"
                        + " lpl " +
                        "on (lpl.id_fornecedor=f.id_fornecedor and lpl.id_orgao=f.id_orgao)" +
                        "where lpl.id_processo_item = " + qry.getInt(4) +
                        " and lpl.id_orgao=" + Util.quotarStr(Global.Orgao.id) +
                        " order by lpl.rodada ASC, lpl.valor_unitario DESC, lpl.id_pregao_lance ASC";
                
                qry2 = transacao.createEddyStatement().executeQuery(sql2);
                // Tracks the round being read: its bid count, the position of the current bid
                // inside it, and the round number. -1 forces the totals query on the first row.
                int numero_lances = -1;
                int rodada_atual = -1;
                int lance_atual = 1;
                while (qry2.next()) {

                    // On each round change, preco_minimo is replaced by that round's lowest bid,
                    // so percentages in this phase are relative to the round. Example: round
                    // minimum 90 and a bid of 99 give 0.10.
                    if (rodada_atual != qry2.getInt(4)) {

                        sql2 = "select min(valor_unitario), count(id_pregao_lance) from obtanix_pregao_lance"
                                + " where id_processo_item = " + qry.getInt(4)
                                + " and id_orgao=" + Util.quotarStr(Global.Orgao.id)
                                + " and rodada=" + qry2.getInt(4);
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
                    lance.setPorcentagem(qry2.getDouble(2) / preco_minimo - 1.0);
                    lance.setRodada(qry2.getInt(4) + "º Rodada");

                    // Status 0 marks "Declinou" except on the last bid of the round. Example: a
                    // round of 3 bids all with status 0 labels the first two "Declinou" and leaves
                    // the third blank.
                    if (qry2.getInt(5) == 0 && lance_atual != numero_lances) {
                        lance.setSituacao("Declinou");
                    } else {
                        lance.setSituacao("");
                    }

                    // Advances the position inside the round; it is reset to 1 only when the
                    // totals query finds a row.
                    lance_atual++;

                    lance.setDescricao_item(descricao_item);
                    lance.setFase("Fase: " + qry2.getInt(4) + "ª Rodada de Lances");

                    lista_lances.add(lance);
                }
                qry2.getStatement().close();
                qry2.close();

                //Negociaçao
                sql2 = "select f.nome, lpn.valor_unitario, lpn.hora, lpn.status from fornecedor f inner join obtanix_pregao_negociacao"
                        + " lpn " +
                        "on (lpn.id_fornecedor=f.id_fornecedor and lpn.id_orgao=f.id_orgao)" +
                        "where lpn.id_processo_item = " + qry.getInt(4) +
                        " and lpn.id_orgao=" + Util.quotarStr(Global.Orgao.id) +
                        " order by lpn.hora";

                qry2 = transacao.createEddyStatement().executeQuery(sql2);
                while (qry2.next()) {

                    Lances lance = new Lances();
                    lance.setEmpresa(qry2.getString(1));
                    lance.setVl_unitario(qry2.getDouble(2));
                    lance.setHora(Util.parseSqlToBrTime(qry2.getTime(3)));
                    lance.setPorcentagem(0.0);
                    lance.setDescricao_item(descricao_item);
                    lance.setFase("Fase: Negociação");
                    lance.setRodada("");

                    if (qry2.getInt(4) == 1) {
                        lance.setSituacao("Preço Inaceitável");
                    } else {
                        if (qry2.getInt(4) == 2) {
                            lance.setSituacao("Inabilitado");
                        } else {
                            if (qry2.getInt(4) == 3) {
                                lance.setSituacao("Melhor Oferta");
                            }
                        }
                    }
                    if (qry2.getInt(4) != 0) {
                        lista_lances.add(lance);
                    }
                }

                //Vencedor Negociaçao
                sql = "select  lpl.rodada, f.nome, n.valor_unitario from OBTANIX_PREGAO_NEGOCIACAO n \n" +
                        " inner join fornecedor f on(f.id_fornecedor=n.id_fornecedor and  f.id_orgao=n.id_orgao) \n" +
                        " inner join obtanix_pregao_lance lpl on lpl.id_fornecedor = n.id_fornecedor and lpl.id_processo_item = n.id_processo_item \n" +
                        " inner join obtanix_processo_item i on i.ID_PROCESSO_ITEM = n.id_processo_item\n" +
                        " inner join OBTANIX_PROCESSO p on p.ID_PROCESSO = i.ID_PROCESSO \n" +
                        " where n.id_processo_item = " + qry.getInt(4) +
                        "\n and n.id_orgao= " + Util.quotarStr(Global.Orgao.id) + 
                        "\n and p.PROCESSO = " + Util.quotarStr(param_vet[0]) + 
                        "\n and n.status = 3 \n" +
                        " order by lpl.rodada asc";

                // Winners are negotiations with status 3 for this item and for the process in
                // param_vet[0]. The join to bid rows gives one row per bid that supplier made on
                // the item, ordered by round.
                qry2 = transacao.createEddyStatement().executeQuery(sql);

                while (qry2.next()) {
                    LancesVencedor vencedor = new LancesVencedor();
                    vencedor.setRodada(qry2.getString(1));
                    vencedor.setFornecedor(qry2.getString(2));
                    vencedor.setVl_unitario(qry2.getDouble(3));
                    vencedor.setVencedor("Vencedor");
                    lista_lances_vencedor.add(vencedor);

                }
                qry2.getStatement().close();
                qry2.close();

            }
            // The item cursor stays open through every nested query above and is closed only after
            // the last item.
            qry.getStatement().close();
            qry.close();

            // Phase rows of every item go into one datasource, in item order, then proposals,
            // rounds and negotiation inside each item.
            JRBeanCollectionDataSource bcd2 = new JRBeanCollectionDataSource(lista_lances);
            parametros.put("lista_lances", bcd2);
            JRBeanCollectionDataSource bcd3 = new JRBeanCollectionDataSource(lista_lances_vencedor);            
            parametros.put("lista_lances_vencedor", bcd3);

            //Gerar classificaçao
            for (int i = 0; i < indices_itens_processo.size(); i++) {
                // Candidates for the ranking are bids with status 0 whose name and value pair does
                // not appear in a negotiation with status other than 3. For "sqlserver" the join
                // is explicit, otherwise a comma join is used; the WHERE repeats the join
                // condition, so both forms filter the same rows.
                sql2 = "select F.nome, LC.valor_unitario from obtanix_pregao_lance LC"
                        + (acesso.getSgbd().equals("sqlserver") ? 
                        " inner join fornecedor f on (lc.id_fornecedor = f.id_fornecedor and lc.id_orgao = f.id_orgao)" : ", fornecedor F ") 
                        + " where LC.ID_ORGAO = F.ID_ORGAO AND LC.ID_FORNECEDOR = F.ID_FORNECEDOR and LC.ID_PROCESSO_ITEM=" + indices_itens_processo.get(i)
                        + " and LC.status = 0 and f.nome || lc.valor_unitario not in (select f.nome || lpn.valor_unitario from obtanix_pregao_negociacao lpn "
                        + " inner join fornecedor f on(lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao=f.id_orgao) where lpn.id_processo_item="
                        + indices_itens_processo.get(i) + " and lpn.status<>3)"
                        + " ORDER BY 2";
                // Negotiations with status 3 are added by UNION, which also drops duplicate rows.
                // ORDER BY 2 sorts the combined result by unit value ascending, which sets the
                // places.
                sql = "select f.nome, lpn.valor_unitario from obtanix_pregao_negociacao "
                        + "lpn inner join fornecedor f on(lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao=f.id_orgao) "
                        + "where lpn.id_processo_item=" + indices_itens_processo.get(i) + " and lpn.status=3 UNION " + sql2;

                // Prints the ranking query to standard output.
                System.out.println(sql);

                qry = transacao.createEddyStatement().executeQuery(sql);
                // j is the next place and empresa the previous supplier name. Only a row repeating
                // the name of the row just before it is skipped. Example: A 10, A 11, B 12 gives A
                // 1º, B 2º; A 10, B 11, A 12 gives A 1º, B 2º, A 3º.
                int j = 1;
                String empresa = "";
                while (qry.next()) {
                    Lances lance = new Lances();
                    if ((qry.getString(1)).compareTo(empresa) != 0) {
                        lance.setEmpresa(qry.getString(1));
                        lance.setVl_unitario(qry.getDouble(2));
                        lance.setSituacao((j++) + "º Lugar");
                        lance.setDescricao_item((String) descricao_itens_processo.get(i));
                        lista_classificacao.add(lance);
                        empresa = lance.getEmpresa();
                    }

                }

                //CASO O PROCESSO ESTEJA FRACASSADO ACRESCENTAR NO RELATORIO INFORMANDO.
                String sql_fracassado = " select f.nome, lc.vl_unitario, lc.hora, lc.classificacao from "
                        + " obtanix_cotacao lc inner join fornecedor f on "
                        +" (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao) "
                        +" where lc.id_processo_item = " + indices_itens_processo.get(i)
                        + " and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id)
                        +" and classificacao <> 10000";
                
                // Quotations with classification 10000 are excluded. A NULL classification also
                // fails the <> test in SQL, so an item whose quotations are all 10000 or NULL, or
                // which has none, is marked failed.
                EddyDataSource.Query qry_fracassado = acesso.newQuery(sql_fracassado);
                
                // The failed-item row sets only empresa and the item label, so value and situacao
                // stay null.
                if(!qry_fracassado.next()){ //Sem cotação válida o item está fracassado.
                    Lances lance = new Lances();
                    lance.setEmpresa("ITEM FRACASSADO");
                    lance.setDescricao_item((String) descricao_itens_processo.get(i));
                    lista_classificacao.add(lance);
                }
                //FIM CASO PROCS. FRACASSADOS.
                
                qry.getStatement().close();
                qry.close();

            }
            // "lista_prop2" is put last and reuses the second proponent datasource built before
            // the item loop.
            JRBeanCollectionDataSource bcd4 = new JRBeanCollectionDataSource(lista_classificacao);
            parametros.put("lista_classificacao", bcd4);
            parametros.put("lista_prop2", bcd1_1);

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Feeds the main report the single placeholder row from getRelatorio.
     */
    @Override
    protected JRDataSource obterFonteDados() {
        return new JRBeanCollectionDataSource(this.getRelatorio());
    }

    /**
     * One-field bean for the main band's single row.
     */
    public class Tabela {

        private String campo1;

        public String getCampo1() {
            return campo1;
        }

        public void setCampo1(String campo1) {
            this.campo1 = campo1;
        }
    }

    /**
     * Bean for one row of the proponent query, shared by "lista_prop" and "lista_prop2".
     */
    public class Proponente {

        private String proponentes;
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
     * Winner bean; rodada is kept as text read straight from the round column.
     */
    public class LancesVencedor {

        private String rodada;
        private String fornecedor;
        private Double vl_unitario;
        private String vencedor;

        public String getRodada() {
            return rodada;
        }

        public void setRodada(String rodada) {
            this.rodada = rodada;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public Double getVl_unitario() {
            return vl_unitario;
        }

        public void setVl_unitario(Double vl_unitario) {
            this.vl_unitario = vl_unitario;
        }

        public String getVencedor() {
            return vencedor;
        }

        public void setVencedor(String vencedor) {
            this.vencedor = vencedor;
        }
    }

    /**
     * Row bean shared by phase rows and ranking rows. Ranking rows fill only empresa, value,
     * situacao and item label, and failed-item rows only empresa and item label.
     */
    public class Lances {

        private String empresa;
        private Double vl_unitario;
        private String hora;
        private Double porcentagem;
        private String situacao;
        private String fase;
        private String descricao_item;
        private String rodada;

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

        public String getRodada() {
            return rodada;
        }

        public void setRodada(String rodada) {
            this.rodada = rodada;
        }
    }
}
