package obtanix;

import componente.Acesso;
import componente.EddyDataSource;

/**
 * Edital of homologation (three models, one template each): the winners of the process with
 * their totals, homologated by the prefeito named in the settings.
 */
public class RptEditalHomologacao extends RptModelo {

    /**
     * @param param_vet 0 process, 1 modality, 2 masked id, 3 object, 4 committee, 5 date,
     * 6 committee's ordinance, 7 its kind of licitation
     */
    public RptEditalHomologacao(Acesso acesso, String sql, String[] param_vet, String caminho) {
        super(acesso, sql, caminho);
        processo(param_vet);
        parametro("objeto", param_vet[3]);
        parametro("data", param_vet[5]);
        parametro("portaria", param_vet[6]);
        parametro("tipolicitacao", param_vet[7]);
        // The prefeito and his office come from the settings, positions 2 and 6, not from the
        // dialog's param_vet.
        parametro("prefeito", Global.configuracao[2]);
        parametro("cargo", Global.configuracao[6]);
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // Homologation rows have no item order, so item stays null.
        return new RptEditalAdjudicacao.Vencedor(qry.getString(1), qry.getDouble(2), null);
    }
}
