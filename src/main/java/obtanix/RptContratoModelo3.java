package obtanix;

import componente.Acesso;
import componente.EddyDataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "Modelo III": the Simplificado 2 columns plus modality, legal ground and the resources of the
 * process's budget records. A contract paid from several resources comes in several rows; they
 * are joined into one, with one resource a line.
 */
public class RptContratoModelo3 extends RptContratoSimples {

    public RptContratoModelo3(Acesso acesso, String sql, String periodo) {
        super(acesso, sql, periodo, "/rpt/contrato_modelo3.jasper");
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // Columns 1 to 8 are read by the Simplificado 2 row. This adds columns 9 to 11, so the
        // query must return at least 11 columns.
        Contrato c = (Contrato) super.linha(qry);
        c.modalidade = qry.getString(9);
        c.fundamento = qry.getString(10);
        c.recurso = qry.getString(11);
        return c;
    }

    @Override
    protected List lista(EddyDataSource.Query qry) {
        Map<String, Contrato> contratos = new LinkedHashMap<String, Contrato>();
        while (qry.next()) {
            Contrato c = (Contrato) linha(qry);
            // putIfAbsent keeps the first row of each contract. Its modality and legal ground are
            // the ones shown, and later rows only add their resource.
            Contrato anterior = contratos.putIfAbsent(c.contrato, c);
            // A row with a null resource adds nothing. If the first row had none, the next
            // resource becomes its first line instead of following an empty one.
            if (anterior != null && c.recurso != null) {
                anterior.recurso = anterior.recurso == null ? c.recurso : anterior.recurso + "\n" + c.recurso;
            }
            // Progress counts query rows, not contracts, so it matches the row count set by
            // RptModelo.
            incrementarProgresso();
        }
        // The LinkedHashMap keeps contracts in the order of their first row in the query.
        return new ArrayList<Contrato>(contratos.values());
    }
}
