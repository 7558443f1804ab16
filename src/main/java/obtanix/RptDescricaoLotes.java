/*
 * Builds and shows or prints the lot description report for a process picked in a search. The
 * constructor opens a progress dialog at once. exibirRelatorio then reads the organ header and the
 * modality name, runs the caller's sql into Tabela beans, and fills /rpt/descricao_lotes.jasper
 * with them. It hides the dialog and either opens a viewer or prints straight away. Failures
 * dispose the dialog and are reported through Util.erro.
 */
package obtanix;

import componente.Acesso;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDescricaoLotes {

    private final Acesso acesso;
    private final boolean visualizar;
    private final String sql;
    /**
     * Source of the process number, modality id and process id used as report parameters.
     */
    private final DlgBuscaProcesso.Processo processo_encontrado;
    private final DlgProgresso progress;

    /**
     * Shows the progress dialog as soon as the object is built, so exibirRelatorio is expected to
     * follow and hide or dispose it.
     */
    public RptDescricaoLotes(Acesso acesso, DlgBuscaProcesso.Processo processo_encontrado,
            boolean visualizar, String sql) {
        this.acesso = acesso;
        this.processo_encontrado = processo_encontrado;
        this.visualizar = visualizar;
        this.sql = sql;
        
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog immediately with its own Graphics, so the message appears before the
        // blocking work that follows.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {

        try {
            ImageIcon brasao = new ImageIcon();
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

            ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
            // The result of next() is ignored, so the code assumes the organ row exists.
            qry.next();
            String orgao = qry.getString(1);

            byte[] brasao_bytes = qry.getBytes(2);

            String estado = qry.getString(4);

            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }

            Map parametros = new HashMap();
            parametros.put("orgao", orgao);
            parametros.put("logo", brasao.getImage());
            parametros.put("estado", estado);
            parametros.put("processo", processo_encontrado.getProcesso());
            parametros.put("modalidade", this.getNomeModalidade(processo_encontrado.getId_modalidade()));
            // Formats the process id with the "####/####" mask.
            parametros.put("id_processo", Util.mascarar("####/####", processo_encontrado.getId_processo()));

            List lista = getRelatorio();

            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
            InputStream input = getClass().getResourceAsStream("/rpt/descricao_lotes.jasper");
            JasperPrint impressao = JasperFillManager.fillReport(input, parametros, ds);

            // On success the dialog is only hidden, not disposed.
            progress.setVisible(false);
            
            // printReport with false sends the job to the printer without showing a print dialog.
            if (visualizar) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception ex) {
            progress.dispose();
            Util.erro("Falha ao gerar relatório", ex);
        }

    }

    /**
     * Returns the modality name, or an empty string when no row matches or the query fails; a
     * failure also shows an error message and prints the stack trace.
     */
    private String getNomeModalidade(int id_modalidade) {
        String sql_modalidade = "SELECT NOME FROM OBTANIX_MODALIDADE WHERE ID_MODALIDADE = " + id_modalidade;

        try {
            ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql_modalidade);
            if (!qry.next()) {
                return "";
            }
            return qry.getString("NOME");
        } catch (Exception ex) {
            Util.mensagemErro("Erro ao buscar o nome da modalidade");
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * sql must expose DESCRICAO_LOTE, DESCRICAO, ID_MATERIAL and QUANTIDADE columns. On
     * SQLException the dialog is disposed, the error is shown, and null is returned.
     */
    private List getRelatorio() {
        try {

            List lista = new ArrayList();

            ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);

            while (qry.next()) {
                Tabela tab = new Tabela();

                tab.setDescricaoLote(qry.getString("DESCRICAO_LOTE"));
                tab.setDescricao(qry.getString("DESCRICAO"));
                // A null ID_MATERIAL becomes an empty string; otherwise it is masked as
                // "###.####".
                tab.setIdMaterial(qry.getString("ID_MATERIAL") != null ? Util.mascarar("###.####", qry.getString("ID_MATERIAL")) : "");
                tab.setQuantidade(qry.getDouble("QUANTIDADE"));

                lista.add(tab);
            }

            qry.getStatement().close();
            qry.close();

            // With no rows, one blank row is added so the report still has a detail row to fill.
            if (lista.isEmpty()) {
                Tabela t = new Tabela();
                t.setDescricaoLote("");
                t.setDescricao("");
                t.setQuantidade(0.0);
                t.setIdMaterial("");
                lista.add(t);
            }

            return lista;
        } catch (SQLException ex) {
            progress.dispose();
            Util.erro("Falha ao gerar relatório", ex);
            return null;
        }

    }

    /**
     * Bean for one detail row of the lot description report.
     */
    public class Tabela {

        private String descricaoLote;
        private String idMaterial;
        private String descricao;
        private Double quantidade;

        public String getDescricaoLote() {
            return descricaoLote;
        }

        public void setDescricaoLote(String descricaoLote) {
            this.descricaoLote = descricaoLote;
        }

        public String getIdMaterial() {
            return idMaterial;
        }

        public void setIdMaterial(String idMaterial) {
            this.idMaterial = idMaterial;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public Double getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(Double quantidade) {
            this.quantidade = quantidade;
        }
    }
}
