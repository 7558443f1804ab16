package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

/**
 * "Extrato Simplificado 2": one line per contract or aditivo. The query gives contract, process,
 * object, start, end, value, supplier and the contract it adds to.
 */
public class RptContratoSimples extends RptContrato {

    public RptContratoSimples(Acesso acesso, String sql, String periodo) {
        this(acesso, sql, periodo, "/rpt/contrato_simples.jasper");
    }

    /**
     * Lets Modelo III reuse these columns with its own template.
     */
    protected RptContratoSimples(Acesso acesso, String sql, String periodo, String relatorio) {
        super(acesso, sql, periodo, relatorio);
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        Contrato c = ler(qry, 1, 2, 3, 4, 5, 6, 7);
        // A null column 8 marks a contract. Otherwise it is an aditivo, and the number of the
        // contract it adds to is masked as ####/####.
        c.parente = qry.getObject(8) == null ? null : Util.mascarar("####/####", qry.getString(8));
        return c;
    }
}
