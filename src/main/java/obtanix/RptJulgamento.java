/*
 * Builds a bid-judgment report with JasperReports and either shows it in a viewer or sends it
 * straight to the printer. A caller constructs RptJulgamento with the SQL texts and parameters,
 * may call setAnd_fase, and then calls exibirRelatorio. Construction already shows a progress
 * dialog. exibirRelatorio reads the organ's name, coat-of-arms image and state, sums a grand total
 * over sqlSum, and fills the template from the Tabela beans that getRelatorio builds out of
 * sqlSum, sql2 and per-item follow-up queries.
 */
package obtanix;

import componente.EddyConnection;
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

public class RptJulgamento {

	private EddyConnection transacao;
	/**
	 * Positions 0, 1 and 2 become the report parameters processo, modalidade and id_processo, so
	 * the array needs at least three elements.
	 */
	private String[] param_vet;
	private String sqlSum = "";
	private String sql2 = "";
	private String idProcesso = "";
	private int idModalidade;
	/**
	 * Set only for the julgamento4 and julgamento6 templates; it makes every sqlSum row count
	 * toward the grand total and fills the rcms column of each row.
	 */
	private boolean rcmsRelat = false;
	private boolean visualizar;
	private String relatorio;
	private DlgProgresso progress;
	/**
	 * When true, column 8 of sqlSum is read as the brand, with quotes turned into spaces, then
	 * trimmed and upper-cased.
	 */
	private boolean relatorio5;
	/**
	 * SQL text appended as-is right after the vl_unitario condition in sql3, so it must begin with
	 * its own connector such as "and". It is empty unless setAnd_fase is called.
	 */
	private String and_fase = "";
	/**
	 * Year filter used only by sql3; the first constructor takes it from Global.exercicio.
	 */
	private int exercicioEscolhido = 0;

	/**
	 * Creating the object already opens the progress dialog, so exibirRelatorio should follow,
	 * since that is where the dialog is hidden or disposed.
	 */
	public RptJulgamento(EddyConnection transacao, boolean visualizar,
			String sqlSum, String sql2, String[] param_vet, String relatorio,
			String idProcesso, int idModalidade, boolean relatorio5) {
		if (relatorio.equals("/rpt/julgamento4.jasper")
				|| relatorio.equals("/rpt/julgamento6.jasper")) {
			rcmsRelat = true;
		}

		this.transacao = transacao;
		this.param_vet = param_vet;
		this.relatorio = relatorio;
		this.visualizar = visualizar;
		this.sqlSum = sqlSum;
		this.sql2 = sql2;
		this.idProcesso = idProcesso;
		this.idModalidade = idModalidade;
		this.relatorio5 = relatorio5;
		this.exercicioEscolhido = Global.exercicio;

		progress = new DlgProgresso(null);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Painting through getGraphics draws the dialog immediately instead of waiting for the
		// event queue.
		progress.update(progress.getGraphics());
	}

	/**
	 * Same as the other constructor, but the exercise year used by sql3 is passed in explicitly.
	 */
	public RptJulgamento(EddyConnection transacao, boolean visualizar,
			String sqlSum, String sql2, String[] param_vet, String relatorio,
			String idProcesso, int idModalidade, boolean relatorio5,
			int exercicioEscolhido) {
		if (relatorio.equals("/rpt/julgamento4.jasper")
				|| relatorio.equals("/rpt/julgamento6.jasper")) {
			rcmsRelat = true;
		}

		this.transacao = transacao;
		this.param_vet = param_vet;
		this.relatorio = relatorio;
		this.visualizar = visualizar;
		this.sqlSum = sqlSum;
		this.sql2 = sql2;
		this.idProcesso = idProcesso;
		this.idModalidade = idModalidade;
		this.relatorio5 = relatorio5;
		this.exercicioEscolhido = exercicioEscolhido;

		progress = new DlgProgresso(null);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		progress.update(progress.getGraphics());
	}

	public void exibirRelatorio() {
		try {
			String estado = null;
			String orgao = null;
			ImageIcon brasao = new ImageIcon();
			String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO "
					+ "FROM CONTABIL_ORGAO WHERE " + "ID_ORGAO = "
					+ Util.quotarStr(Global.Orgao.id);

			byte[] brasao_bytes = null;
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			// Only the first row of the organ query is read.
			qry.next();
			orgao = qry.getString(1);
			brasao_bytes = qry.getBytes(2);
			estado = qry.getString(4);

			// Without stored image bytes the icon stays empty, and its image is what goes into the
			// logo parameter.
			if (brasao_bytes != null)
				brasao.setImage(Toolkit.getDefaultToolkit().createImage(
						brasao_bytes));

			Map parametros = new HashMap();
			parametros.put("orgao", orgao);
			parametros.put("logo", brasao.getImage());
			parametros.put("estado", estado);
			parametros.put("processo", param_vet[0]);
			parametros.put("modalidade", param_vet[1]);
			parametros.put("id_processo", param_vet[2]);

			qry = transacao.createEddyStatement().executeQuery(sqlSum);
			double total_geral = 0;

			// Column 7 decides whether a row counts: with rcmsRelat every row does, otherwise only
			// values 1, 5000 or 10000. A counted row adds column 5 times column 1, for example a
			// unit price of 2.50 times a quantity of 4 adds 10.00.
			while (qry.next()) {
				if (rcmsRelat || qry.getInt(7) == 1) {
					total_geral += (qry.getDouble(5) * qry.getDouble(1));
				} else if (qry.getInt(7) == 5000 || qry.getInt(7) == 10000) {
					total_geral += (qry.getDouble(5) * qry.getDouble(1));
				}
			}

			parametros.put("total_geral", total_geral);

			// sqlSum is executed again inside getRelatorio, which builds the rows.
			qry.getStatement().close();

			List lista = getRelatorio();
			JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(
					lista);
			// The template is loaded from the classpath using the relatorio path.
			InputStream input = getClass().getResourceAsStream(relatorio);
			JasperPrint impressao = null;
			impressao = JasperFillManager.fillReport(input, parametros, ds);
			// The dialog stays up during the fill. Passing false to printReport prints without
			// showing a print dialog.
			progress.setVisible(false);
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
	 * Rows come in three groups, added in order: ranked proposals from sqlSum, items without
	 * proposals from sql2, and items without winners found through sql3. On an SQL error the
	 * dialog is disposed, the error is shown and null is returned.
	 */
	private List getRelatorio() {
		try {
			List lista = new ArrayList();
			ResultSet qry = transacao.createEddyStatement().executeQuery(
					sqlSum);
			System.out.println(sqlSum);

			// The rank restarts whenever column 6, the item order, changes, so rows must arrive
			// grouped by item. Column 6 values 1, 1, 2 produce 1º, 2º and 1º.
			int classificacao = 1;
			int ordemItem = 0;

			while (qry.next()) {
				if (ordemItem == 0)
					ordemItem = qry.getInt(6);
				if (ordemItem != (qry.getInt(6))) {
					classificacao = 1;
					ordemItem = 0;
				}

				Tabela tab = new Tabela();
				tab.setQuantidade(qry.getDouble(1));
				// Builds the text as item order, " - ", then column 2. For julgamento3 with a
				// modality other than 7, " - " and column 8 are appended.
				tab
						.setDescricao(qry.getInt(6)
								+ " - "
								+ qry
										.getString(2)
								+ (relatorio
										.equals("/rpt/julgamento3.jasper") && idModalidade != 7 ? (" - " + qry
										.getString(8))
										: ""));
				tab.setDescricao_fornecedor(classificacao + "º "
						+ qry.getString(3));
				tab.setId_fornecedor(qry.getInt(4));
				tab.setP_unitario(qry.getDouble(5));
				// The line total is computed here as unit price times quantity, the same product
				// used for the grand total.
				tab.setP_total(qry.getDouble(5) * qry.getDouble(1));

				// Column 7, followed by " - " and column 8 when column 8 is not null.
				if (rcmsRelat) {
					tab
							.setRcms(qry.getInt(7)
									+ (qry.getString(8) != null ? (" - " + qry
											.getString(8)) : ""));
				}

				if (relatorio5) {
					tab.setMarca(qry.getString(8).replaceAll("'", " ").trim()
							.toUpperCase());
				}

				lista.add(tab);

				ordemItem = qry.getInt(6);
				classificacao++;
			}

			qry.getStatement().close();
			qry.close();

			System.out.println(sql2);
			// Each sql2 row becomes an "Itens sem Proposta" entry with supplier id -2 and zero
			// prices. Column 3 is the order, column 2 the description and column 1 the quantity.
			qry = transacao.createEddyStatement().executeQuery(sql2);

			while (qry.next()) {
				Tabela tab = new Tabela();
				tab.setQuantidade(qry.getDouble(1));
				tab.setDescricao(qry.getInt(3) + " - " + qry.getString(2));
				tab.setDescricao_fornecedor("Itens sem Proposta");
				tab.setId_fornecedor(-2);
				tab.setP_unitario(0.00);
				tab.setP_total(0.00);

				lista.add(tab);
			}
			qry.getStatement().close();
			qry.close();

			// Selects winning quotes (vencedor = 1) with a nonzero unit price for this process,
			// modality, year and organ. They are grouped by item, winner flag and order, and only
			// groups with more than one counted order are kept.
			String sql3 = " select lc.id_PROCESSO_ITEM, LC.VENCEDOR, lpi.ordem \n"
					+ "from obtanix_cotacao lc \n"
					+ "LEFT join obtanix_processo_item lpi on lpi.id_processo_item = lc.id_processo_item \n"
					+ "where lc.id_processo="
					+ Util.quotarStr(idProcesso)
					+ "\n"
					+ "and lc.id_modalidade="
					+ idModalidade
					+ "\n"
					+ "and lc.id_exercicio="
					+ exercicioEscolhido
					+ "\n"
					+ "and lc.id_orgao="
					+ Util.quotarStr(Global.Orgao.id)
					+ "\n"
					+ "and lc.vl_unitario IS NOT NULL  \n"
					+ "and lc.vl_unitario <> 0 "
					+ and_fase
					+ "\n"
					+ "group by 1,2,3 \n"
					+ "having count(lpi.ordem) > 1 and lc.vencedor = 1";

			System.out.println(sql3);

			qry = transacao.createEddyStatement().executeQuery(sql3);

			// For each such item, if no quote has vencedor = 2, every distinct quantity,
			// description and order of the item is added as "Itens sem vencedores" with supplier
			// id -3.
			while (qry.next()) {
				String loc_item = " select distinct lpi.quantidade, lpi.descricao, lpi.ordem   from obtanix_cotacao lc INNER JOIN fornecedor f ON f.id_fornecedor = lc.id_fornecedor \n"
						+ "INNER JOIN obtanix_processo_item lpi  ON lpi.id_processo_item  = lc.id_processo_item where lc.vencedor = 2 and lc.id_processo_item="
						+ qry.getInt(1);
				ResultSet qry_loc_item = transacao.createEddyStatement()
						.executeQuery(loc_item);

				if (!qry_loc_item.next()) {
					String item = " select distinct lpi.quantidade, lpi.descricao, lpi.ordem   from obtanix_cotacao lc INNER JOIN fornecedor f ON f.id_fornecedor = lc.id_fornecedor \n"
							+ "INNER JOIN obtanix_processo_item lpi  ON lpi.id_processo_item  = lc.id_processo_item where lc.id_processo_item="
							+ qry.getInt(1);
					ResultSet qry_item = transacao.createEddyStatement()
							.executeQuery(item);
					while (qry_item.next()) {
						Tabela tab = new Tabela();
						tab.setQuantidade(qry_item.getDouble(1));
						tab.setDescricao(qry_item.getInt(3) + " - "
								+ qry_item.getString(2));
						tab.setDescricao_fornecedor("Itens sem vencedores");
						tab.setId_fornecedor(-3);
						tab.setP_unitario(0.00);
						tab.setP_total(0.00);

						lista.add(tab);
					}
					qry_item.getStatement().close();
					qry_item.close();
				}
				qry_loc_item.getStatement().close();
				qry_loc_item.close();

			}

			qry.getStatement().close();
			qry.close();

			// When every query returns nothing, one blank bean is added, so the data source still
			// holds a row.
			if (lista.isEmpty())
				lista.add(new Tabela());

			return lista;
		} catch (SQLException ex) {
			progress.dispose();
			Util.erro("Falha ao gerar relatório", ex);
			return null;
		}
	}

	/**
	 * Takes effect only if called before exibirRelatorio, because the fragment is read while sql3
	 * is being built.
	 */
	public void setAnd_fase(String and_fase) {
		this.and_fase = and_fase;
	}

	/**
	 * One report row. The template reads its values through these getters. A supplier id of -2
	 * marks items without proposals, -3 marks items without winners, and the blank placeholder row
	 * keeps 0.
	 */
	public class Tabela {
		private Double quantidade;
		private String descricao;
		private int id_fornecedor;
		private String descricao_fornecedor;
		private Double p_unitario;
		private Double p_total;
		private String rcms;
		private String marca;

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

		public String getDescricao_fornecedor() {
			return descricao_fornecedor;
		}

		public void setDescricao_fornecedor(String descricao_fornecedor) {
			this.descricao_fornecedor = descricao_fornecedor;
		}

		public Double getP_unitario() {
			return p_unitario;
		}

		public void setP_unitario(Double p_unitario) {
			this.p_unitario = p_unitario;
		}

		public Double getP_total() {
			return p_total;
		}

		public void setP_total(Double p_total) {
			this.p_total = p_total;
		}

		public String getRcms() {
			return rcms;
		}

		public void setRcms(String rcms) {
			this.rcms = rcms;
		}

		public String getMarca() {
			return marca;
		}

		public void setMarca(String marca) {
			this.marca = marca;
		}
	}

}
