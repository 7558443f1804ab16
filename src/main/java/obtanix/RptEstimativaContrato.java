/*
 * Builds and shows a JasperReports listing of the current agency's contracts whose start date lies
 * in a chosen period, with each contract's licensed and estimated values. The constructor opens a
 * progress dialog at once. exibirRelatorio then reads the agency name and crest and calls
 * getRelatorio, which turns each query row into a Tabela bean while advancing that dialog. It then
 * fills the compiled report and either opens a viewer or prints it, and finally disposes the
 * dialog.
 */
package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptEstimativaContrato {

	private Acesso acesso;
	private DlgProgresso progress;
	/**
	 * True opens the filled report in a viewer window; false sends it straight to printing with no
	 * print dialog.
	 */
	private boolean ver_tela = true;
	private String dtInicio;
	private String dtFim;
	
	public RptEstimativaContrato(Acesso a, boolean visualizar, Dialog dlg, String dtInicio, String dtFim) {
		this.acesso = a;
		this.ver_tela = visualizar;
		this.dtInicio = dtInicio;
		this.dtFim = dtFim;
		
		// The dialog stays open from construction until exibirRelatorio disposes it; getRelatorio
		// sets its maximum and position.
		progress = new DlgProgresso(dlg, 0, 0);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Paints the dialog immediately so its label shows before the blocking queries start.
		progress.update(progress.getGraphics());
	}
	
	public void exibirRelatorio() {
		String orgao = null;
		
		String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO \n"
			+ "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		
		ResultSet qry = acesso.getQuery(sql);

		byte[] brasao_bytes = null;
		
		try {
			// Only the first row is read, and of it only NOME and BRASAO. If no row exists,
			// getString throws SQLException, which is caught here, leaving orgao null and no
			// crest.
			qry.next();
			orgao = qry.getString(1);
			brasao_bytes = qry.getBytes(2);
		} catch (SQLException e) {
			System.out.println("Falha ao obter orgao. " + e);
		}
		
		// With no crest bytes the icon holds no image, so the "brasao" parameter is null.
		ImageIcon brasao = new ImageIcon();
		if(brasao_bytes != null)
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		
		List lista = getRelatorio();
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
		Map parametros = new HashMap();
		parametros.put("orgao", orgao);
		parametros.put("brasao", brasao.getImage());
		parametros.put("periodo", "De " + dtInicio + " à " + dtFim);
		
		JasperPrint impressao = null;
		
		try {
			// Hidden before filling so the dialog does not sit over the viewer; it is disposed
			// only at the end.
			progress.setVisible(false);
			InputStream input = this.getClass().getResourceAsStream("/rpt/contrato_preco_referencia.jasper");
			impressao = JasperFillManager.fillReport(input, parametros, ds);
			
			if (ver_tela) {
				JasperViewer viewer = new JasperViewer(impressao, false);
				viewer.setVisible(true);
			} else {
				JasperPrintManager.printReport(impressao, false);
			}
		} catch (JRException e) {
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro",
					JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}
		
		// Reached after success or a JRException; any other exception skips disposal.
		progress.dispose();
	}
	
	public List getRelatorio() {
		List lista = new ArrayList();
		
		String sql = "SELECT C.DT_INICIO, C.ID_CONTRATO, F.NOME AS FORNECEDOR, \n"
				   + "P.VL_LICITADO AS VL_CONTRATO, P.VL_ESTIMADO\n"
				   + "FROM CONTABIL_CONTRATO C \n"
				   + "INNER JOIN OBTANIX_PROCESSO P ON P.PROCESSO = C.ID_PROCESSO\n"
				   + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR\n"
				   + "WHERE C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
				   + "AND (P.VL_LICITADO > 0 OR P.VL_ESTIMADO > 0)\n"
				   + "AND C.DT_INICIO BETWEEN " + Util.parseSqlDate(dtInicio, acesso.getSgbd()) + " AND " + Util.parseSqlDate(dtFim, acesso.getSgbd()) + "\n"
				   + "ORDER BY C.DT_INICIO, C.ID_CONTRATO";
		EddyDataSource.Query qry = acesso.newQuery(sql);
		
		// Progress is set to the row index before incrementing, so for 5 rows it reaches 4 of 5.
		progress.setMaxProgress(qry.getRowCount());
		
		// An empty list still fills the report, just with no detail rows.
		if (qry.getRowCount() == 0) {
			return lista;
		}
		
		int i = 0;
		
		while (qry.next()) {
			progress.setProgress(i);
			i++;
			
			Tabela tab = new Tabela();
			tab.setData(Util.parseSqlToBrDate(qry.getString("DT_INICIO")));
			// Applies the mask "####/####" to the raw contract identifier.
			tab.setContrato(Util.mascarar("####/####", qry.getString("ID_CONTRATO")));
			tab.setFornecedor(qry.getString("FORNECEDOR"));
			tab.setVl_estimado(qry.getDouble("VL_ESTIMADO"));
			tab.setVl_contrato(qry.getDouble("VL_CONTRATO"));
			
			lista.add(tab);
		}
		
		return lista;
	}
	
	/**
	 * Bean read by JRBeanCollectionDataSource through its getters, so the report's field names
	 * must match data, contrato, fornecedor, vl_estimado and vl_contrato. As a non-static inner
	 * class it needs an enclosing report instance to be created.
	 */
	public class Tabela {
		private String data;
		private String contrato;
		private String fornecedor;
		private double vl_estimado;
		private double vl_contrato;
		
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public String getContrato() {
			return contrato;
		}
		public void setContrato(String contrato) {
			this.contrato = contrato;
		}
		public String getFornecedor() {
			return fornecedor;
		}
		public void setFornecedor(String fornecedor) {
			this.fornecedor = fornecedor;
		}
		public double getVl_estimado() {
			return vl_estimado;
		}
		public void setVl_estimado(double vl_estimado) {
			this.vl_estimado = vl_estimado;
		}
		public double getVl_contrato() {
			return vl_contrato;
		}
		public void setVl_contrato(double vl_contrato) {
			this.vl_contrato = vl_contrato;
		}
	}
}
