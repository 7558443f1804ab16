/*
 * Builds a JasperReports report of items and prices and shows it in a viewer window. The
 * constructor opens a progress dialog at once and keeps the caller's SQL. exibirRelatorio reads
 * the organ's name, state and coat of arms from CONTABIL_ORGAO as report parameters. It then turns
 * each row of the caller's SQL into a Tabela bean through getRelatorio, fills the compiled
 * /rpt/rpl.jasper template and hides the progress dialog before showing the result.
 * parametrosRelatorio and obterFonteDados offer the same parameter and data steps separately to
 * subclasses and callers in the package.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptRpl {
    
    /**
     * Connection used only for the CONTABIL_ORGAO lookup; item rows go through acesso.newQuery
     * instead.
     */
    private final EddyConnection transacao;
    /**
     * Caller-supplied item query; getRelatorio reads it by column position, so it must return at
     * least ten columns in the order mapped there.
     */
    private String sql2 = "";
    private final Acesso acesso;    
    private final DlgProgresso progress;

    /**
     * The progress dialog is shown before any query runs, and calling update with its own Graphics
     * paints it at once, so the label appears even while the calling thread stays busy.
     */
    public RptRpl(Acesso acesso, boolean visualizar, String sql) {
        this.acesso = acesso;
        this.transacao = acesso.getEddyConexao();
        this.sql2 = sql;
        this.progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }   

    /**
     * Maps each row by position: 1 item id, 2 description, 3 unit, 4 quantity, 5 both quotation
     * fields, 7 estimated value, 8 process id, 9 process, 10 modality; column 6 is not read. An
     * empty result gives an empty list and a report with no detail rows.
     */
    private List getRelatorio() {
        List lista = new ArrayList();
        
        EddyDataSource.Query qry = acesso.newQuery(sql2);        
        while(qry.next()) {
            Tabela tab = new Tabela();            
            tab.setId_item(qry.getInt(1));
            tab.setUnidade(qry.getString(3));
            tab.setQuantidade(qry.getDouble(4));        
            tab.setDescricao(qry.getString(2));        
            tab.setCotacao1(qry.getDouble(5));        
            tab.setCotacao2(qry.getDouble(5));        
            tab.setVl_estimado(qry.getDouble(7));   
            tab.setId_processo(qry.getString(8));
            tab.setProcesso(qry.getString(9));
            tab.setModalidade(qry.getString(10));            
            lista.add(tab);        	
        }
        return lista;    
    }

    /**
     * Exibe o relatório na tela do usuário
     */
    public void exibirRelatorio() {
        try {   
            String setor  = "Divisão de Licitações e Compras";
            ImageIcon brasao = new ImageIcon();
            // The organ id is quoted by Util.quotarStr before concatenation. If no organ row
            // matches, reading column 1 throws and the catch block reports the failure.
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);        
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql); 
            qry.next();          
            String orgao = qry.getString(1);             
            byte[] brasao_bytes = qry.getBytes(2);
            String estado = qry.getString(4);
                
            Map parametros = new HashMap();
            parametros.put("estado", estado);          
            // Without stored bytes the icon holds no image, so the logo parameter is null.
            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }
            parametros.put("orgao", orgao);
            parametros.put("setor", setor);
            parametros.put("logo", brasao.getImage());
            
            // The organ statement is closed before the item query runs, so the two result sets are
            // not open together.
            qry.getStatement().close();
            List lista = getRelatorio();
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
            
            java.io.InputStream input = getClass().getResourceAsStream("/rpt/rpl.jasper");            
            // JRBeanCollectionDataSource reads values through Tabela's getters, so its property
            // names must match the field names declared in rpl.jasper.
            JasperPrint impressao = JasperFillManager.fillReport(input, parametros, ds);   
            
            // On success the progress dialog is only hidden; the failure branch disposes of it.
            progress.setVisible(false);
            // Passing false keeps a closed viewer from exiting the whole application.
            JasperViewer viewer = new JasperViewer(impressao, false);
            viewer.setVisible(true);       
            
        } catch(Exception ex) {        	
            // Failures from either query, the template lookup or the fill all end here.
            progress.dispose();
            Util.erro("Falha ao gerar relatório", ex);
        }    
    }
   
    
    
    
    /**
     * Fills the caller's map with the same estado, orgao, setor and logo entries as
     * exibirRelatorio. An SQLException is printed and rethrown unchecked.
     */
    protected void parametrosRelatorio(Map parametros) {
        try {            
            String setor  = "Divisão de Licitações e Compras";
            String orgao = null;
            String estado = null;            
            ImageIcon brasao = new ImageIcon();
            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            byte[] brasao_bytes = null;            
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();   
            orgao = qry.getString(1);             
            brasao_bytes = qry.getBytes(2);
            estado = qry.getString(4);
                
            parametros.put("estado", estado);          
            if (brasao_bytes != null) {
                brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
            }
            parametros.put("orgao", orgao);
            parametros.put("setor", setor);
            parametros.put("logo", brasao.getImage());                   
            qry.getStatement().close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }   
    
    
    /**
     * Each call runs sql2 again, so the source reflects the data at call time.
     */
    protected JRDataSource obterFonteDados() {
        return new JRBeanCollectionDataSource(getRelatorio());
    }    
    
    
    /**
     * Bean for one report row; as an inner class, each instance belongs to the RptRpl whose
     * getRelatorio created it.
     */
    public class Tabela {
		private Integer id_item;
		private String modalidade;
		private Double vl_estimado;
		private String unidade;
		private Double quantidade;
		private String descricao;
		private String processo;
		private String id_processo;
		private Double cotacao1;
		private Double cotacao2;   		
		
		public String getModalidade() {
			return modalidade;
		}
		public void setModalidade(String modalidade) {
			this.modalidade = modalidade;
		}
		public String getProcesso() {
			return processo;
		}
		public void setProcesso(String processo) {
			this.processo = processo;
		}
		public String getId_processo() {
			return id_processo;
		}
		public void setId_processo(String id_processo) {
			this.id_processo = id_processo;
		}
		public Double getVl_estimado() {
			return vl_estimado;
		}
		public void setVl_estimado(Double vl_estimado) {
			this.vl_estimado = vl_estimado;
		}
		public Integer getId_item() {
			return id_item;
		}
		public void setId_item(Integer id_item) {
			this.id_item = id_item;
		}
		public String getUnidade() {
			return unidade;
		}
		public void setUnidade(String unidade) {
			this.unidade = unidade;
		}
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
		public Double getCotacao1() {
			return cotacao1;
		}
		public void setCotacao1(Double cotacao1) {
			this.cotacao1 = cotacao1;
		}
		public Double getCotacao2() {
			return cotacao2;
		}
		public void setCotacao2(Double cotacao2) {
			this.cotacao2 = cotacao2;
		}
			
    }    
    
}
