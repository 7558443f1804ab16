package obtanix;

import componente.Acesso;
import componente.EddyDataSource;

/**
 * Attendance list of a session: one line for each bidder of the process, with room for its
 * representative and signature.
 */
public class RptListagemPresenca extends RptModelo {

    /** @param param_vet process, modality and masked process id */
    public RptListagemPresenca(Acesso acesso, String sql, String[] param_vet) {
        super(acesso, sql, "/rpt/listagem_presenca.jasper");
        processo(param_vet);
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // One line per query row. A bidder that the query returns twice is listed twice.
        return new Tabela(qry.getString(1));
    }

    /**
     * The supplier is the template's only field.
     */
    public static class Tabela {

        private final String fornecedor;

        Tabela(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getFornecedor() {
            return fornecedor;
        }
    }
}
