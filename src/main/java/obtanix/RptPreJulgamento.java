/*
 * Builds the rows and header values for a Jasper report that lists the items of one purchasing
 * process. Each item appears with its supplier and prices, followed by items with no proposal,
 * items with no winner, and tied items. getRelatorio runs the caller's sql and sql2 and then two
 * grouping queries over obtanix_cotacao, turning each result row into a Tabela bean.
 * obterFonteDados wraps those beans in a JRBeanCollectionDataSource. parametrosRelatorio fills the
 * header from CONTABIL_ORGAO, the data field and param_vet. Every query goes through the shared
 * transacao connection, and the grouping queries are scoped by id_processo, id_modalidade,
 * exercicioEscolhido and Global.Orgao.id.
 */
package obtanix;

import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class RptPreJulgamento extends ModeloAbstratoRelatorio {
	private EddyConnection transacao;
	private String empresa;
	private String endereco;
	private String numero;
	private String estado;
	private String cnpj;
	private String atividade;
	/**
	 * Positions 0, 1 and 2 become the processo, modalidade and id_processo header parameters, so
	 * the array needs at least three entries.
	 */
	private String param_vet[];
	private String sql = "";
	private String sql2 = "";
	private String id_processo = "";
	private String data = "";
	private int id_modalidade;
	/**
	 * When true, getRelatorio also reads column 7 of the first query into rcms; otherwise rcms
	 * stays null.
	 */
	private boolean rcms_relat = false;
	/**
	 * Exercise year used as lc.id_exercicio in the tied-item queries of getRelatorio.
	 */
	private int exercicioEscolhido = 0;

	/**
	 * Takes the exercise year from Global.exercicio at construction time, so later changes to
	 * Global.exercicio do not affect this instance.
	 */
	public RptPreJulgamento(EddyConnection transacao, boolean visualizar,
			String sql, String sql2, String[] param_vet, String relatorio,
			String id_processo, int id_modalidade, String data) {
		super(1, relatorio);
		this.transacao = transacao;
		this.param_vet = param_vet;
		this.sql = sql;
		this.sql2 = sql2;
		this.data = data;
		this.id_processo = id_processo;
		this.id_modalidade = id_modalidade;
		this.exercicioEscolhido = Global.exercicio;
	}

	/**
	 * Same as the other constructor, but the caller picks the exercise year.
	 */
	public RptPreJulgamento(EddyConnection transacao, boolean visualizar,
			String sql, String sql2, String[] param_vet, String relatorio,
			String id_processo, int id_modalidade, String data,
			int exercicioEscolhido) {
		super(1, relatorio);
		this.transacao = transacao;
		this.param_vet = param_vet;
		this.sql = sql;
		this.sql2 = sql2;
		this.data = data;
		this.id_processo = id_processo;
		this.id_modalidade = id_modalidade;
		this.exercicioEscolhido = exercicioEscolhido;

	}

	/**
	 * Returns the beans in report order: proposals, items without proposal (-2), items without
	 * winners (-3), then tied winners. Each bean advances the progress bar, and an SQLException is
	 * rethrown unchecked.
	 */
	private List getRelatorio() {
		try {
			List lista = new ArrayList();

			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			System.out.println(sql);
			while (qry.next()) {
				Tabela tab = new Tabela();
				tab.setQuantidade(qry.getDouble(1));
				// The first query is read by position: quantity, description, supplier name,
				// supplier id, unit price, item order. The label is order then text, so order 3
				// with text "Caneta" gives "3 - Caneta".
				tab.setDescricao(qry.getInt(6) + " - " + qry.getString(2));
				tab.setDescricao_fornecedor(qry.getString(3));
				tab.setId_fornecedor(qry.getInt(4));
				tab.setP_unitario(qry.getDouble(5));
				// The total is computed here and not read from the query; for example, unit price
				// 2.5 times quantity 4 gives 10.0.
				tab.setP_total(qry.getDouble(5) * qry.getDouble(1));
				if (rcms_relat) {
					tab.setRcms(qry.getInt(7));
				}
				lista.add(tab);
				super.incrementarProgresso();
			}
			// The statement is closed before qry is reassigned, so no cursor from the previous
			// pass stays open.
			qry.getStatement().close();
			qry.close();
			System.out.println(sql2);

			qry = transacao.createEddyStatement().executeQuery(sql2);
			while (qry.next()) {
				Tabela tab = new Tabela();
				tab.setQuantidade(qry.getDouble(1));
				// sql2 supplies quantity, description and order in columns 1, 2 and 3, so the
				// column indexes differ from the first pass.
				tab.setDescricao(qry.getInt(3) + " - " + qry.getString(2));

				tab.setDescricao_fornecedor("Itens sem Proposta");
				// Fixed id -2 and zero prices mark rows that have no quoting supplier.
				tab.setId_fornecedor(-2);
				tab.setP_unitario(0.0);
				tab.setP_total(0.0);
				lista.add(tab);

				super.incrementarProgresso();
			}
			qry.getStatement().close();
			qry.close();

			// //////////////////////////////////////////////////////////
			// itens empatados /////////////////////////////////////
			// //////////////////////////////////////////////////////////

			String sql3 = " select lc.id_PROCESSO_ITEM, LC.VENCEDOR, lpi.ordem "
					+ "from obtanix_cotacao lc "
					+ " LEFT join obtanix_processo_item lpi on lpi.id_processo_item = lc.id_processo_item "
					+ " where lc.id_processo="
					+ Util.quotarStr(id_processo)
					+ " and lc.id_modalidade="
					+ id_modalidade
					+ " and lc.id_exercicio="
					+ exercicioEscolhido
					+ " and lc.id_orgao="
					+ Util.quotarStr(Global.Orgao.id)
					+ " and lc.vl_unitario IS NOT NULL  "
					+ "and lc.vl_unitario <> 0  "
					+ "group by 1,2,3  "
					+ "having count(lpi.ordem) > 1 "
					+ "and lc.vencedor = 1";

			// sql3 keeps groups of quotes with a non-zero unit price and vencedor = 1 that share
			// item and order, when a group has more than one quote. Each such item is then checked
			// for any quote marked vencedor = 2.
			System.out.println(sql3);
			qry = transacao.createEddyStatement().executeQuery(sql3);
			while (qry.next()) {

				String loc_item = " select distinct lpi.quantidade, "
						+ "lpi.descricao, lpi.ordem  "
						+ " from obtanix_cotacao lc "
						+ " INNER JOIN obtanix_processo_item lpi ON lpi.ID_PROCESSO_ITEM = lc.ID_PROCESSO_ITEM\n"
						+ "INNER JOIN fornecedor f ON lc.ID_FORNECEDOR = f.id_fornecedor"
						+ " where lc.vencedor = 2 and lc.id_processo_item="
						+ qry.getInt(1);

				// Only whether this query returns a row matters: a row means the item already has
				// a vencedor = 2 quote, so it is skipped here.
				ResultSet qry_loc_item = transacao.createEddyStatement()
						.executeQuery(loc_item);

				// With no vencedor = 2 quote, the item is listed under "Itens sem vencedores" with
				// id -3. DISTINCT on the item columns merges the rows that the per-supplier join
				// would otherwise repeat.
				if (!qry_loc_item.next()) {

					String item = " select distinct lpi.quantidade, "
							+ "lpi.descricao, lpi.ordem  "
							+ " from obtanix_cotacao lc "
							+ " INNER JOIN obtanix_processo_item lpi ON lpi.ID_PROCESSO_ITEM = lc.ID_PROCESSO_ITEM\n"
							+ "INNER JOIN fornecedor f ON lc.ID_FORNECEDOR = f.id_fornecedor"
							+ " where lc.id_processo_item=" + qry.getInt(1);
					ResultSet qry_item = transacao.createEddyStatement()
							.executeQuery(item);
					while (qry_item.next()) {
						Tabela tab = new Tabela();
						tab.setQuantidade(qry_item.getDouble(1));
						tab.setDescricao(qry_item.getInt(3) + " - "
								+ qry_item.getString(2));

						tab.setDescricao_fornecedor("Itens sem vencedores");
						tab.setId_fornecedor(-3);
						tab.setP_unitario(0.0);
						tab.setP_total(0.0);
						lista.add(tab);

						super.incrementarProgresso();
					}
					qry_item.getStatement().close();
					qry_item.close();
				}

				// Closed whether or not the item had a winner, because it was opened before the
				// check.
				qry_loc_item.getStatement().close();
				qry_loc_item.close();
			}

			qry.getStatement().close();
			qry.close();

			// sql4 repeats the sql3 grouping for vencedor = 2, so it finds items with more than
			// one winning quote, which are ties.
			String sql4 = " select lc.id_PROCESSO_ITEM, LC.VENCEDOR, lpi.ordem "
					+ "from obtanix_cotacao lc "
					+ " LEFT join obtanix_processo_item lpi on lpi.id_processo_item = lc.id_processo_item "
					+ " where lc.id_processo="
					+ Util.quotarStr(id_processo)
					+ " and lc.id_modalidade="
					+ id_modalidade
					+ " and lc.id_exercicio="
					+ exercicioEscolhido
					+ " and lc.id_orgao="
					+ Util.quotarStr(Global.Orgao.id)
					+ " and lc.vl_unitario IS NOT NULL  "
					+ "and lc.vl_unitario <> 0  "
					+ "group by 1,2,3  "
					+ "having count(lpi.ordem) > 1 "
					+ "and lc.vencedor = 2";

			System.out.println(sql4);
			qry = transacao.createEddyStatement().executeQuery(sql4);

			while (qry.next()) {
				String item = " select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lc.vl_unitario, lpi.ordem  "
						+ " from obtanix_cotacao lc "
						+ " INNER JOIN obtanix_processo_item lpi ON lpi.ID_PROCESSO_ITEM = lc.ID_PROCESSO_ITEM\n"
						+ "INNER JOIN fornecedor f ON lc.ID_FORNECEDOR = f.id_fornecedor"
						+ " where lc.vencedor = 2 and lc.id_processo_item="
						+ qry.getInt(1);

				ResultSet qry_item = transacao.createEddyStatement()
						.executeQuery(item);
				// Each winning quote of a tied item becomes its own row with the real supplier id
				// and price, so an item won by two suppliers yields two rows.
				while (qry_item.next()) {
					Tabela tab = new Tabela();
					tab.setQuantidade(qry_item.getDouble(1));
					tab.setDescricao(qry_item.getInt(6) + " - "
							+ qry_item.getString(2));

					// The label joins the fixed text and the supplier name, giving "Itens
					// empatados - " followed by the name.
					tab.setDescricao_fornecedor("Itens empatados"
							+ " - "
							+ qry_item.getString(3));
					tab.setId_fornecedor(qry_item.getInt(4));
					tab.setP_unitario(qry_item.getDouble(5));
					tab.setP_total(qry_item.getDouble(5)
							* qry_item.getDouble(1));
					lista.add(tab);

					super.incrementarProgresso();
				}
				qry_item.getStatement().close();
				qry_item.close();

			}
			qry.getStatement().close();
			qry.close();

			return lista;

		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Reads the first row of CONTABIL_ORGAO for Global.Orgao.id and expects that row to exist.
	 * Column 3 (city) and column 5 (address) are selected but not read.
	 */
	protected void parametrosRelatorio(Map parametros) {
		try {
			String estado = null;
			String orgao = null;

			ImageIcon brasao = new ImageIcon();
			String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO "
					+ "FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
					+ Util.quotarStr(Global.Orgao.id);

			byte[] brasao_bytes = null;
			ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
			qry.next();

			orgao = qry.getString(1);
			brasao_bytes = qry.getBytes(2);

			estado = qry.getString(4);

			// usuario_data is built from the user name and the current date but is not put into
			// parametros.
			String usuario_data = Global.Usuario.nome + " - ";

			usuario_data += Util.parseSqlToBrDate(new Date());

			// Without stored crest bytes, the logo parameter gets the image of an empty ImageIcon.
			if (brasao_bytes != null)
				brasao.setImage(Toolkit.getDefaultToolkit().createImage(
						brasao_bytes));

			parametros.put("orgao", orgao);
			parametros.put("logo", brasao.getImage());
			 parametros.put("estado", estado);
			// A date that still matches the unfilled "  /  /    " mask text is sent as a single
			// space, so the report prints no empty mask.
			if (data.equals("  /  /    ")) {
				data = " ";
			}
			parametros.put("data", data);
			parametros.put("processo", param_vet[0]);
			parametros.put("modalidade", param_vet[1]);
			parametros.put("id_processo", param_vet[2]);

			qry.getStatement().close();

		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Expects Global.getDate() to return day/month/year separated by "/". For day 05 and month 03
	 * it returns the city, ",  05  de  Março  de  " and the year.
	 */
	private String formataData(String cidade) {

		String aux = Global.getDate();
		String[] aux2 = aux.split("/");
		Integer i = new Integer(aux2[1]);
		String mes = "";
		// A month outside 1 to 12 leaves mes empty, and the returned text has a blank month.
		switch (i) {
		case 1:
			mes = "Janeiro";
			break;
		case 2:
			mes = "Fevereiro";
			break;
		case 3:
			mes = "Março";
			break;
		case 4:
			mes = "Abril";
			break;
		case 5:
			mes = "Maio";
			break;
		case 6:
			mes = "Junho";
			break;
		case 7:
			mes = "Julho";
			break;
		case 8:
			mes = "Agosto";
			break;
		case 9:
			mes = "Setembro";
			break;
		case 10:
			mes = "Outubro";
			break;
		case 11:
			mes = "Novembro";
			break;
		case 12:
			mes = "Dezembro";
			break;
		}
		;
		return cidade + ",  " + aux2[0] + "  de  " + mes + "  de  " + aux2[2];

	}

	/**
	 * Each call reruns every query in getRelatorio.
	 */
	protected JRDataSource obterFonteDados() {
		return new JRBeanCollectionDataSource(getRelatorio());
	}

	/**
	 * JRBeanCollectionDataSource reads these beans through their getters, so report fields must
	 * match property names such as p_unitario and descricao_fornecedor.
	 */
	public class Tabela {
		private Double quantidade;
		private String descricao;
		private int id_fornecedor;
		private String descricao_fornecedor;
		private Double p_unitario;
		private Double p_total;
		/**
		 * A boxed Integer, so it stays null when rcms_relat is false.
		 */
		private Integer rcms;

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

		public Integer getRcms() {
			return rcms;
		}

		public void setRcms(Integer rcms) {
			this.rcms = rcms;
		}

	}
}
