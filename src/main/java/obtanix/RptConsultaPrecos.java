package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

/**
 * Price consultation: the unit prices quoted, with their process, either by one supplier for each
 * material (fornecedor true: the first column is the material) or for one material by each
 * supplier (the first column is the supplier).
 */
public class RptConsultaPrecos extends RptModelo {

    private final boolean fornecedor;

    public RptConsultaPrecos(Acesso acesso, String sql, boolean fornecedor, String titulo) {
        super(acesso, sql, "/rpt/consulta_precos.jasper");
        this.fornecedor = fornecedor;
        // titulo is appended with no separator, so the caller supplies any leading space.
        parametro("titulo", "CONSULTA DE PREÇOS" + titulo);
        parametro("coluna", fornecedor ? "Material" : "Fornecedor");
    }

    /** Shows the report in the preview; a failure is told to the user. */
    public void exibirRelatorio() {
        try {
            emitir(true);
        } catch (Exception ex) {
            Util.erro("Falha ao gerar relatório", ex);
        }
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // Columns are name, unit price and process. The name is the material or the supplier,
        // depending on the query.
        return new Preco(qry.getString(1), qry.getDouble(2), qry.getString(3));
    }

    public static class Preco {

        private final String nome, processo;
        private final Double vl_unitario;

        Preco(String nome, Double vl_unitario, String processo) {
            this.nome = nome;
            this.vl_unitario = vl_unitario;
            this.processo = processo;
        }

        public String getNome() {
            return nome;
        }

        public Double getVl_unitario() {
            return vl_unitario;
        }

        public String getProcesso() {
            return processo;
        }
    }
}
