package obtanix;

import componente.Acesso;
import componente.EddyDataSource;

/**
 * Edital of adjudication. Model 1: the committee adjudicates to each winner its total (rows of
 * supplier and total), signed by the president and members. Model 2: the authority adjudicates
 * item by item (rows of supplier, total and item order), signed by the prefeito.
 */
public class RptEditalAdjudicacao extends RptModelo {

    private final int modelo;

    /**
     * @param param_vet 0 process, 1 modality, 2 masked id, 3 object, 4 committee's ordinance,
     * 5 date, 6 to 9 the signatures (model 1: president and members; model 2: prefeito and office)
     */
    public RptEditalAdjudicacao(Acesso acesso, String sql, String[] param_vet, int modelo, String caminho) {
        super(acesso, sql, caminho);
        this.modelo = modelo;
        processo(param_vet);
        parametro("objeto", param_vet[3]);
        parametro("portaria", param_vet[4]);
        parametro("data", param_vet[5]);
        // Model 1 reads param_vet 6 to 9 and needs at least 10 entries. Any other model reads only
        // 6 and 7. Every modelo but 1 is treated as model 2.
        String[] assinaturas = modelo == 1 ? new String[]{"presidente", "membro1", "membro2", "membro3"} : new String[]{"prefeito", "cargo"};
        for (int i = 0; i < assinaturas.length; i++) {
            parametro(assinaturas[i], param_vet[6 + i]);
        }
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // Only model 2's query has a third column. Model 1 leaves the item null instead of reading
        // a column that isn't there.
        return new Vencedor(qry.getString(1), qry.getDouble(2), modelo == 1 ? null : qry.getInt(3));
    }

    /**
     * Also used by the homologation edital. Its getters are the templates' field names.
     */
    public static class Vencedor {

        private final String fornecedor;
        private final Double valor;
        private final Integer item;

        Vencedor(String fornecedor, Double valor, Integer item) {
            this.fornecedor = fornecedor;
            this.valor = valor;
            this.item = item;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public Double getValor() {
            return valor;
        }

        /** The item's order in the process (model 2). */
        public Integer getItem() {
            return item;
        }
    }
}
