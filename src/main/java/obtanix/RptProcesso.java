/*
 * Builds the rows and header for the Jasper list of purchasing processes, choosing one of two
 * layouts by constructor. With encerrados false, each query row maps directly to a Tabela bean and
 * its value comes from column 5. With encerrados true, each row also gets contract data,
 * ratification date, sector, winning total and winner names. The total and the names come from
 * extra queries per row, and the list can be sorted by value. acesso supplies both the newQuery
 * API and the raw connection used for the extra queries. parametrosRelatorio fills the header from
 * CONTABIL_ORGAO and Global.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class RptProcesso extends ModeloAbstratoRelatorio {
	private EddyConnection transacao;
	private String sql = "";
	private String titulo = "Processos Licitatórios";
	private String periodo;
	/**
	 * Selects the branch in getRelatorio. Only the second constructor can set it, and only
	 * together with processos2.jasper.
	 */
	private boolean encerrados = false;
	/**
	 * Value 1 sorts the closed-process list by ascending valor. It has no effect when encerrados
	 * is false.
	 */
	private int ordenation = 0;
	/**
	 * Exercise year that scopes the per-row total and winner queries.
	 */
	private int exercEscolhido;
	private Acesso acesso;

	public RptProcesso(Acesso acesso, String sql, String periodo,
			Integer exercEscolhido) {
		super(1, "/rpt/processos.jasper");
		this.acesso = acesso;
		this.transacao = acesso.getEddyConexao();
		this.sql = sql;
		this.periodo = periodo;
		this.exercEscolhido = exercEscolhido;
	}

	public RptProcesso(Acesso acesso, String sql, String periodo,
			boolean encerrados, int ordenation, Integer exercEscolhido) {
		super(1, "/rpt/processos2.jasper");
		this.acesso = acesso;
		this.transacao = acesso.getEddyConexao();
		this.sql = sql;
		this.periodo = periodo;
		this.encerrados = encerrados;
		this.ordenation = ordenation;
		this.exercEscolhido = exercEscolhido;

	}

	/**
	 * The row count is set before the loop so each incrementarProgresso call has a known total.
	 */
	private List getRelatorio() {
		try {
			List lista = new ArrayList();
			if (!encerrados) {
				EddyDataSource.Query qry = acesso.newQuery(sql);
				super.setQuantidadeRegistro(qry.getRowCount());

				while (qry.next()) {
					
					Tabela tab = new Tabela();

					// Any exception on a row is printed and that row is skipped, so one bad row
					// does not abort this branch.
					try {
						tab.setNumero(Util.mascarar("####/####", qry
								.getString(1)));
						tab.setProcesso(qry.getString(2));
						// A null or empty opening date is stored as null rather than parsed.
						tab.setDt_abertura((qry.getString(3) != null && !qry
								.getString(3).isEmpty()) ? Util.parseSqlToBrDate(qry
								.getString(3)) : null);
						tab.setObjeto(qry.getString(4));
						tab.setValor(qry.getDouble(5));
						tab.setTipo(qry.getString(6));

						lista.add(tab);
						super.incrementarProgresso();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return lista;
			}

			// Closed-process branch. The column layout differs: 5 is tipo, 6 the modality id, 8
			// the sector code, 9 the contract number, and 10 and 11 the contract and ratification
			// dates.
			EddyDataSource.Query qry = acesso.newQuery(sql);
			super.setQuantidadeRegistro(qry.getRowCount());
			while (qry.next()) {
				Tabela tab = new Tabela();
				tab.setNumero(Util.mascarar("####/####", qry.getString(1)));
				tab.setProcesso(qry.getString(2));

				tab.setDt_abertura((qry.getString(3) != null && !qry
						.getString(3).isEmpty()) ? Util.parseSqlToBrDate(qry.getString(3)) : null);
				
				tab.setObjeto(qry.getString(4));

				tab.setTipo(qry.getString(5));
				String c = "";
				// A contract number of at least 8 characters gets a "/" after its fourth
				// character, so "00120001" becomes "0012/0001". Shorter values and null pass
				// through unchanged.
				if (qry.getObject(9) != null &&  qry.getString(9).length() >= 8){
					c = qry.getString(9).substring(0, 4)
							+ "/"
							+ qry.getString(9).substring(4,
									qry.getString(9).length());
				}else{
					c = qry.getString(9);
				}

				tab.setNumero_contrato(c);

				
				// An empty or null column 10 or 11 means no date.
				if("".equals(qry.getString(10))){
					tab.setDt_contrato("");	
				}else{
					tab.setDt_contrato(Util.parseSqlToBrDate(qry.getString(10)));
					
				}
				
				if("".equals(qry.getString(11))){
					tab.setRatificacao("");
				}else{
					tab.setRatificacao(Util.parseSqlToBrDate(qry.getString(11)));
				}
				
				

				String setor = "";

				// Sector code 0 is Saúde, 1 is Ensino and 2 is Outros. Any other code leaves the
				// sector empty.
				if (qry.getInt(8) == 0) {
					setor = "Saúde";

				} else {
					if (qry.getInt(8) == 1) {
						setor = "Ensino";

					} else {
						if (qry.getInt(8) == 2) {
							setor = "Outros";

						}
					}
				}

				tab.setSetor(setor);

				// Replaces the value with the sum of unit price times quantity over winning quotes
				// (vencedor = 2) for this process, modality, organ and year. For example, quotes
				// 10.0×3 and 5.0×2 give 40.0. With no winning quote the SUM is NULL, and getDouble
				// returns 0.0.
				String sql2 = "select sum(vl_unitario*quantidade) from obtanix_cotacao lc "
						+ "where lc.id_processo="
						+ Util.quotarStr(qry.getString(1))
						+ " and LC.ID_MODALIDADE="
						+ qry.getInt(6)
						+ " and LC.ID_ORGAO="
						+ Util.quotarStr(Global.Orgao.id)
						+ " AND LC.ID_EXERCICIO=" + exercEscolhido +" AND LC.VENCEDOR = 2";
				ResultSet qry2 = transacao.createEddyStatement().executeQuery(
						sql2);

				qry2.next();
				tab.setValor(qry2.getDouble(1));

				qry2.getStatement().close();

				// Distinct winning supplier names in name order, each followed by a newline, so
				// two winners give "A\nB\n".
				sql2 = "select distinct(f.nome) from fornecedor f "
						+ "inner join obtanix_cotacao lc  on (lc.id_fornecedor = f.id_fornecedor and lc.id_orgao=f.id_orgao)"
						+ " where lc.id_processo="
						+ Util.quotarStr(qry.getString(1))
						+ " and LC.ID_MODALIDADE="
						+ qry.getInt(6)
						+ " and LC.ID_ORGAO="
						+ Util.quotarStr(Global.Orgao.id)
						+ " AND LC.ID_EXERCICIO="
						+ exercEscolhido
						+ " AND LC.VENCEDOR = 2 order by 1"; 

				qry2 = transacao.createEddyStatement().executeQuery(sql2);
				String vencedores = "";
				while (qry2.next()) {
					vencedores += qry2.getString(1) + '\n';
				}
				qry2.getStatement().close();

				tab.setVencedores(vencedores);
				lista.add(tab);
				super.incrementarProgresso();
		
			}

			// Sorting runs only after every row's valor has been replaced by the winning total.
			if (ordenation == 1) {

				Collections.sort(lista, new Order_Values());
			}

			return lista;

		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Orders Tabela beans by ascending valor; for example, 10.0 against 40.0 returns -1. Both
	 * values must be non-null because they are unboxed.
	 */
	private class Order_Values implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {

			Tabela ob1 = (Tabela) o1;
			Tabela ob2 = (Tabela) o2;

			if (ob1.getValor() > ob2.getValor()) {
				return 1;
			} else {
				if (ob1.getValor().doubleValue() == ob2.getValor().doubleValue()) {
					return 0;
				} else {
					return -1;
				}
			}

		}
	}

	/**
	 * Reads the organ row for Global.Orgao.id and expects it to exist. The exercicio parameter
	 * comes from Global.exercicio, not from exercEscolhido.
	 */
	protected void parametrosRelatorio(Map parametros) {
		try {
			String orgao = null;
			String estado = null;
			String setor = "Divisão de Licitações e Compras";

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

			// Without stored crest bytes, the logo parameter gets the image of an empty ImageIcon.
			if (brasao_bytes != null)
				brasao.setImage(Toolkit.getDefaultToolkit().createImage(
						brasao_bytes));

			parametros.put("orgao", orgao);
			parametros.put("estado", estado);
			parametros.put("setor", setor);

			parametros.put("logo", brasao.getImage());
			parametros.put("empresa", Global.getRodape());
			parametros.put("data", Global.getDate());
			parametros.put("titulo", titulo);
			parametros.put("exercicio", Util
					.extrairStr(Global.exercicio));
			parametros.put("periodo", periodo);

			qry.getStatement().close();

		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Each call reruns all the queries in getRelatorio.
	 */
	protected JRDataSource obterFonteDados() {
		return new JRBeanCollectionDataSource(getRelatorio());
	}

	/**
	 * Bean read by JRBeanCollectionDataSource through its getters. In the open-process branch, the
	 * contract, sector, ratification and vencedores fields stay null.
	 */
	public class Tabela {
		private String numero;
		private String processo;
		private String dt_abertura;
		private String objeto;
		private Double valor;
		private String tipo;
		private String vencedores;
		private String setor;
		private String dt_contrato;
		private String numero_contrato;
		private String ratificacao;

		public String getNumero() {
			return numero;
		}

		public void setNumero(String numero) {
			this.numero = numero;
		}

		public String getProcesso() {
			return processo;
		}

		public void setProcesso(String processo) {
			this.processo = processo;
		}

		public String getDt_abertura() {
			return dt_abertura;
		}

		public void setDt_abertura(String dt_abertura) {
			this.dt_abertura = dt_abertura;
		}

		public String getObjeto() {
			return objeto;
		}

		public void setObjeto(String objeto) {
			this.objeto = objeto;
		}

		public Double getValor() {
			return valor;
		}

		public void setValor(Double valor) {
			this.valor = valor;
		}

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

		public String getVencedores() {
			return vencedores;
		}

		public void setVencedores(String vencedores) {
			this.vencedores = vencedores;
		}

		public String getSetor() {
			return setor;
		}

		public void setSetor(String setor) {
			this.setor = setor;
		}

		public String getDt_contrato() {
			return dt_contrato;
		}

		public void setDt_contrato(String dt_contrato) {
			this.dt_contrato = dt_contrato;
		}

		public String getNumero_contrato() {
			return numero_contrato;
		}

		public void setNumero_contrato(String numero_contrato) {
			this.numero_contrato = numero_contrato;
		}

		/**
		 * @return the ratificacao
		 */
		public String getRatificacao() {
			return ratificacao;
		}

		/**
		 * @param ratificacao
		 *            the ratificacao to set
		 */
		public void setRatificacao(String ratificacao) {
			this.ratificacao = ratificacao;
		}

	}
}
