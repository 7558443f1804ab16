package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

/**
 * General listing of the contracts, grouped by modality. The query of RltContrato gives, in this
 * order: contract, process, signing date, object, modality name, modality id, supplier, value,
 * start and end dates.
 */
public class RptContrato extends RptModelo {

    public RptContrato(Acesso acesso, String sql, String periodo) {
        // The general listing's template. Subclasses pass their own through the protected
        // constructor.
        this(acesso, sql, periodo, "/rpt/contrato.jasper");
    }

    protected RptContrato(Acesso acesso, String sql, String periodo, String relatorio) {
        super(acesso, sql, relatorio);
        parametro("periodo", periodo);
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // Maps the RltContrato columns onto ler's order: object 4, start 9, end 10, value 8,
        // supplier 7. The modality id in column 6 is not read.
        Contrato c = ler(qry, 1, 2, 4, 9, 10, 8, 7);
        c.dt_assinatura = Util.parseSqlToBrDate(qry.getObject(3));
        c.modalidade = qry.getString(5);
        return c;
    }

    /**
     * A contract from the columns given in this order: contract, process, object, start, end,
     * value and supplier.
     */
    static Contrato ler(EddyDataSource.Query qry, int... col) {
        // col needs at least seven positions. The contract number is masked as ####/####, while
        // the process is kept as read.
        Contrato c = new Contrato();
        c.contrato = Util.mascarar("####/####", qry.getString(col[0]));
        c.processo = qry.getString(col[1]);
        c.objeto = qry.getString(col[2]);
        c.dt_inicio = Util.parseSqlToBrDate(qry.getObject(col[3]));
        c.dt_termino = Util.parseSqlToBrDate(qry.getObject(col[4]));
        c.valor = qry.getDouble(col[5]);
        c.fornecedor = qry.getString(col[6]);
        return c;
    }

    public static class Contrato {

        String contrato, processo, objeto, dt_inicio, dt_termino, fornecedor, dt_assinatura, modalidade;
        /**
         * ler leaves these null. Only subclasses fill them.
         */
        String parente, fundamento, recurso, texto;
        Double valor;

        public String getContrato() {
            return contrato;
        }

        public String getProcesso() {
            return processo;
        }

        public String getObjeto() {
            return objeto;
        }

        public String getDt_inicio() {
            return dt_inicio;
        }

        public String getDt_termino() {
            return dt_termino;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public String getDt_assinatura() {
            return dt_assinatura;
        }

        public String getModalidade() {
            return modalidade;
        }

        /** The contract this one adds to (an aditivo), or null. */
        public String getParente() {
            return parente;
        }

        public String getFundamento() {
            return fundamento;
        }

        public String getRecurso() {
            return recurso;
        }

        /** The extract as published. */
        public String getTexto() {
            return texto;
        }

        public Double getValor() {
            return valor;
        }
    }
}
