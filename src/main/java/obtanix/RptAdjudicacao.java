/*
 * Builds an adjudication report from the template /rpt/adjudicacao.jasper. obterFonteDados calls
 * getRelatorio, which queries the winning item prices for one process, modality and exercise
 * within Global.Orgao. Each result row becomes a Tabela bean for JRBeanCollectionDataSource.
 * parametrosRelatorio fills the header values from the CONTABIL_ORGAO record and from the
 * param_vet array. Any filter set through setAnd_fase is spliced into whichever query runs, so it
 * has to be set before the data is fetched.
 */
package obtanix;

import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 *
 * @class RptAdjudicacao Classe para gerar relatorios com jasper report.
 *
 */
public class RptAdjudicacao extends ModeloAbstratoRelatorio {

    private EddyConnection transacao;
    /**
     * Needs at least three entries, read by index in parametrosRelatorio: process label, modality
     * name and process number.
     */
    private String param_vet[];
    private String id_processo;
    private String data;
    private int id_modalidade;
    /**
     * Raw SQL text appended right after the status or winner condition in both queries. It is
     * empty by default, so any value has to be a valid continuation of the where clause, such as
     * an and condition.
     */
    private String and_fase = "";
    private int exercicioEscolhido = 0;

    /**
     * Copies Global.exercicio at construction time, so later changes to that global do not affect
     * this instance.
     */
    public RptAdjudicacao(EddyConnection transacao, boolean visualizar, String id_processo, int id_modalidade, String param_vet[], String data) {
        super(1, "/rpt/adjudicacao.jasper");
        this.transacao = transacao;
        this.data = data;
        this.param_vet = param_vet;
        this.id_processo = id_processo;
        this.id_modalidade = id_modalidade;
        this.exercicioEscolhido = Global.exercicio;
    }

    /**
     * Same setup as above, but the queries filter on the given exercise instead of
     * Global.exercicio.
     */
    public RptAdjudicacao(EddyConnection transacao, boolean visualizar, String id_processo, int id_modalidade, String param_vet[], String data, int exercicioEscolhido) {
        super(1, "/rpt/adjudicacao.jasper");
        this.transacao = transacao;
        this.data = data;
        this.param_vet = param_vet;
        this.id_processo = id_processo;
        this.id_modalidade = id_modalidade;
        this.exercicioEscolhido = exercicioEscolhido;
    }

    /**
     * Cria e retorna uma lista com todos os dados que serão inseridos no
     * relatório
     */
    private List getRelatorio() {
        try {
            List lista = new ArrayList();
            //PREGÃO PRESENCIAL USA OS VALORES DA NEGOCIAÇÃO; OS DEMAIS, A COTAÇÃO VENCEDORA
            String sql_rel = null;
            // Only modality 7 with Global.utilizarPregaoPresencial on reads negotiated prices with
            // status 3. With the flag off, modality 7 falls through to the quotation query like
            // every other modality.
            if (id_modalidade == 7 && Global.utilizarPregaoPresencial) {
                // The join back to obtanix_cotacao supplies the brand for the negotiating
                // supplier. The select list keeps the same column positions as the else branch, so
                // the index-based reads below work for either query.
                sql_rel = "select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lpn.valor_unitario, lpi.ordem, lc.marca, lpi.unidade\n"
                        + "from obtanix_pregao_negociacao lpn\n"
                        + "inner join obtanix_processo_item lpi on lpn.id_processo_item = lpi.id_processo_item \n"
                        + "inner join fornecedor f on lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao = f.id_orgao\n"
                        + "inner join obtanix_cotacao lc on (lc.id_processo_item = lpi.id_processo_item and lc.id_fornecedor = lpn.id_fornecedor and lc.id_orgao = lpn.id_orgao)\n"
                        + "where lpi.id_processo = " + Util.quotarStr(id_processo) + "\n"
                        + "and lpi.id_modalidade = " + id_modalidade + "\n"
                        + "and lpi.id_exercicio = " + exercicioEscolhido + "\n"
                        + "and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and lpn.status = 3 " + and_fase + "\n"
                        + "order by f.nome, lpi.ordem";
            } else {
                // Rows come out grouped by supplier name, then by item order within each supplier.
                sql_rel = " select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, \n"
                        + "lc.vl_unitario, lpi.ordem, lc.marca, lpi.unidade \n"
                        + "from obtanix_cotacao lc \n"
                        + "inner join obtanix_processo_item lpi on lc.id_processo_item = lpi.id_processo_item \n"
                        + "inner join fornecedor f on (lc.id_fornecedor = f.id_fornecedor and lc.id_orgao = f.id_orgao) \n"
                        + "where lc.id_processo = " + Util.quotarStr(id_processo) + "\n"
                        + "and lc.id_modalidade = " + id_modalidade + "\n"
                        + "and lc.id_exercicio = " + exercicioEscolhido + "\n"
                        + "and lc.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and vencedor = 2 " + and_fase + "\n"
                        + "order by f.nome, lpi.ordem";
            }
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql_rel);
            System.out.println(sql_rel);
            while (qry.next()) {
                Tabela tab = new Tabela();
                tab.setQuantidade(qry.getDouble(1));
                tab.setItem(qry.getInt(6));
                tab.setDescricao(qry.getString(2));
                tab.setMarca(qry.getString(7));
                tab.setUnidade(qry.getString(8));
                tab.setFornecedor(qry.getString(3));
                tab.setId_fornecedor(qry.getInt(4));
                tab.setVl_unitario(qry.getDouble(5));
                // The line total is unit value times quantity, for example 10 units at 2.5 give
                // 25.0. getDouble returns 0 for a NULL column, so a missing price or quantity
                // makes the total 0.
                tab.setValor(qry.getDouble(5) * qry.getDouble(1));
                lista.add(tab);
                //icrementar progresso.
                super.incrementarProgresso();
            }
            qry.getStatement().close();
            qry.close();
            // With no matching rows, one empty Tabela is added so the data source yields a single
            // row of null fields instead of none.
            if (lista.size() == 0) {
                lista.add(new Tabela());
            }
            return lista;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the first row without checking the result of next(). If the órgão has no record,
     * getString throws, and the error surfaces as a RuntimeException.
     */
    protected void parametrosRelatorio(Map parametros) {
        try {
            String estado = null;
            String orgao = null;
            ImageIcon brasao = new ImageIcon();
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            orgao = qry.getString(1);
            brasao_bytes = qry.getBytes(2);
            estado = qry.getString(4);
            // When BRASAO is NULL the ImageIcon keeps no image, so the logo parameter is put as
            // null.
            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }
            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("estado", estado);
            parametros.put("data", data);
            parametros.put("processo", param_vet[0]);
            parametros.put("modalidade", param_vet[1]);
            parametros.put("id_processo", param_vet[2]);
            // With param_vet {"34", "PREGÃO", "5"}, the title becomes "ADJUDICAÇÃO - PREGÃO 5
            // PROCESSO: 34".
            parametros.put("titulo", "ADJUDICAÇÃO - " + param_vet[1] + " " + param_vet[2] + "    PROCESSO: " + param_vet[0]);
            qry.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected JRDataSource obterFonteDados() {
        // Each call runs the query again, because getRelatorio builds a fresh list every time.
        return new JRBeanCollectionDataSource(getRelatorio());
    }

    /**
     * Has no effect on data already fetched. It only changes queries built by later calls to
     * getRelatorio.
     */
    public void setAnd_fase(String and_fase) {
        this.and_fase = and_fase;
    }

    /**
     * One bean per report row. JRBeanCollectionDataSource reads its values through these getters
     * by property name, so renaming a getter breaks the matching field in the template.
     */
    public class Tabela {

        private Double quantidade;
        private String descricao;
        private int id_fornecedor;
        private String fornecedor;
        private String marca;
        private String unidade;
        private Double vl_unitario;
        /**
         * Computed in getRelatorio as vl_unitario times quantidade, never read directly from the
         * database.
         */
        private Double valor;
        /**
         * Holds the item's ordem column, the same value used as the secondary sort key in both
         * queries.
         */
        private Integer item;

        public Double getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(Double quantidade) {
            this.quantidade = quantidade;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public int getId_fornecedor() {
            return id_fornecedor;
        }

        public void setId_fornecedor(int id_fornecedor) {
            this.id_fornecedor = id_fornecedor;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getMarca() {
            return marca;
        }

        public void setMarca(String marca) {
            this.marca = marca;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public Double getVl_unitario() {
            return vl_unitario;
        }

        public void setVl_unitario(Double vl_unitario) {
            this.vl_unitario = vl_unitario;
        }

        public Double getValor() {
            return valor;
        }

        public void setValor(Double valor) {
            this.valor = valor;
        }

        public Integer getItem() {
            return item;
        }

        public void setItem(Integer item) {
            this.item = item;
        }
    }
}
