package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Price estimates of a process: one line per item with the price of each estimate (id 0 means the
 * item has none), their average and the item's total at that average. The query gives unit,
 * description, quantity, item id, price, estimate id and the process's estimated value, one row
 * per item and estimate. Ordering 3 sorts the items by quantity and 4 by average; any other keeps
 * the query's order.
 */
public class RptEstimativa extends RptModelo {

    /**
     * 3 sorts by quantity, 4 by average, anything else keeps the query's order.
     */
    private final int ordenation;

    /** @param param_vet process, modality and masked process id */
    public RptEstimativa(Acesso acesso, String sql, String[] param_vet, int ordenation) {
        super(acesso, sql, "/rpt/estimativa.jasper");
        this.ordenation = ordenation;
        processo(param_vet);
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        Item i = new Item();
        i.unidade = qry.getString(1);
        i.descricao = qry.getString(2);
        i.quantidade = qry.getDouble(3);
        i.vl_estimado = qry.getDouble(7);
        return i;
    }

    @Override
    protected List lista(EddyDataSource.Query qry) {
        Map<Integer, Item> itens = new LinkedHashMap<Integer, Item>();
        while (qry.next()) {
            // Rows are grouped by item id (column 4). linha runs only on an item's first row, so
            // unit, description, quantity and estimated value come from that row.
            Item i = itens.computeIfAbsent(qry.getInt(4), k -> (Item) linha(qry));
            // Estimate id 0 adds nothing. An item with no estimates gets an empty list, average 0
            // and total 0.
            if (qry.getInt(6) != 0) {
                // n++ == 0 keeps a newline off the first line.
                i.estimativas += (i.n++ == 0 ? "" : "\n") + qry.getInt(6) + ": " + Util.parseSqlToBrFloat(qry.getDouble(5));
                i.soma += qry.getDouble(5);
            }
            incrementarProgresso();
        }
        List<Item> lista = new ArrayList<Item>(itens.values());
        // List.sort is stable, so items with equal keys keep the query's order.
        if (ordenation == 3) {
            lista.sort(Comparator.comparing(Item::getQuantidade));
        } else if (ordenation == 4) {
            lista.sort(Comparator.comparing(Item::getMedia));
        }
        return lista;
    }

    public static class Item {

        private String unidade, descricao, estimativas = "";
        private double quantidade, soma, vl_estimado;
        /**
         * The number of estimates counted in soma.
         */
        private int n;

        public String getUnidade() {
            return unidade;
        }

        public String getDescricao() {
            return descricao;
        }

        /** The price of each estimate, one "id: price" a line. */
        public String getEstimativas() {
            return estimativas;
        }

        public Double getQuantidade() {
            return quantidade;
        }

        /**
         * For example, estimates of 10 and 14 give an average of 12, and a quantity of 5 gives a
         * total of 60.
         */
        public Double getMedia() {
            return n == 0 ? 0 : soma / n;
        }

        public Double getTotal() {
            return getMedia() * quantidade;
        }

        public Double getVl_estimado() {
            return vl_estimado;
        }
    }
}
