/*
 * Turns each row of a seven-column query into a Tabela bean for the cronograma template, with the
 * period passed in as a report parameter.
 */
package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

/**
 * Timetable of the licitations: for each process its opening date, object, envelope opening,
 * requesting sector, value and the end of its contract, in the order of RltCronograma's query.
 */
public class RptCronograma extends RptModelo {

    /**
     * periodo goes to the template only as a parameter; the rows come from sql alone.
     */
    public RptCronograma(Acesso acesso, String sql, String periodo) {
        super(acesso, sql, "/rpt/cronograma.jasper");
        parametro("periodo", periodo);
    }

    /**
     * Columns 2, 4 and 7 are dates read with getObject and turned into Brazilian date strings;
     * column 6 is the value.
     */
    @Override
    protected Object linha(EddyDataSource.Query qry) {
        Tabela t = new Tabela();
        t.processo = qry.getString(1);
        t.dt_abertura = Util.parseSqlToBrDate(qry.getObject(2));
        t.objeto = qry.getString(3);
        t.dt_envelopes = Util.parseSqlToBrDate(qry.getObject(4));
        t.setor = qry.getString(5);
        t.valor = qry.getDouble(6);
        t.dt_termino = Util.parseSqlToBrDate(qry.getObject(7));
        return t;
    }

    /**
     * JRBeanCollectionDataSource reads these beans through their getters, so each getter's name
     * has to match a field of the template.
     */
    public static class Tabela {

        private String processo, dt_abertura, objeto, dt_envelopes, setor, dt_termino;
        private Double valor;

        public String getProcesso() {
            return processo;
        }

        public String getDt_abertura() {
            return dt_abertura;
        }

        public String getObjeto() {
            return objeto;
        }

        public String getDt_envelopes() {
            return dt_envelopes;
        }

        public String getSetor() {
            return setor;
        }

        public String getDt_termino() {
            return dt_termino;
        }

        public Double getValor() {
            return valor;
        }
    }
}
