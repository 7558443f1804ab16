/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only EddyDataSource.Query is used: the rows of a query, read into memory at once.
 */
package componente;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only the nested Query, which reads every row of a ResultSet into memory and closes it;
 * column labels match regardless of case, and a repeated label maps to its first column because
 * labels are stored from last to first.
 */
public class EddyDataSource {

    public static class Query {

        private final List<Object[]> linhas = new ArrayList<Object[]>();
        private final Map<String, Integer> colunas = new HashMap<String, Integer>();
        private int atual = -1;

        public Query(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            for (int i = n; i >= 1; i--) {
                colunas.put(md.getColumnLabel(i).toUpperCase(), i);
            }
            while (rs.next()) {
                Object[] linha = new Object[n];
                for (int i = 0; i < n; i++) {
                    linha[i] = rs.getObject(i + 1);
                }
                linhas.add(linha);
            }
            rs.close();
        }

        public boolean next() {
            if (atual + 1 >= linhas.size()) {
                atual = linhas.size();
                return false;
            }
            atual++;
            return true;
        }

        public int getRowCount() {
            return linhas.size();
        }

        public Object getObject(int coluna) {
            return linhas.get(atual)[coluna - 1];
        }

        public Object getObject(String coluna) {
            Integer i = colunas.get(coluna.toUpperCase());
            if (i == null) {
                throw new IllegalArgumentException("Coluna inexistente: " + coluna);
            }
            return getObject(i);
        }

        public String getString(int coluna) {
            Object o = getObject(coluna);
            return o == null ? null : o.toString();
        }

        public String getString(String coluna) {
            Object o = getObject(coluna);
            return o == null ? null : o.toString();
        }

        public int getInt(int coluna) {
            return (int) getDouble(coluna);
        }

        public int getInt(String coluna) {
            return (int) numero(getObject(coluna));
        }

        public double getDouble(int coluna) {
            return numero(getObject(coluna));
        }

        public double getDouble(String coluna) {
            return numero(getObject(coluna));
        }

        private static double numero(Object o) {
            if (o == null) {
                return 0;
            }
            if (o instanceof Number) {
                return ((Number) o).doubleValue();
            }
            if (o instanceof Boolean) {
                return ((Boolean) o) ? 1 : 0;
            }
            return Double.parseDouble(o.toString().trim());
        }
    }
}
