/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * A statement on an EddyConnection that makes MariaDB take the few constructs of the
 * maker's SQL dialect it lacks (see traduzir); everything else goes to the JDBC driver.
 */
package componente;

import java.sql.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps the driver statement obtained from its EddyConnection and forwards each call; every method
 * that takes SQL (executeQuery, executeUpdate, execute, addBatch) passes it through traduzir
 * first.
 */
public class EddyStatement implements Statement {

    private static final Pattern NOLOCK = Pattern.compile("\\s*\\(\\s*NOLOCK\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FIRST = Pattern.compile("\\bSELECT\\s+FIRST\\s*(?:\\(\\s*(\\d+)\\s*\\)|(\\d+))\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern ISNULL = Pattern.compile("\\bISNULL\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern DATA_MDY = Pattern.compile("'(\\d{2})-(\\d{2})-(\\d{4})'");
    private static final Pattern DELETE_ALIAS = Pattern.compile("^(\\s*)DELETE\\s+FROM\\s+(\\w+)\\s+(?!WHERE\\b)(\\w+)(?=\\s)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PALAVRA = Pattern.compile("\\b(?:ON|(?:(?:LEFT|RIGHT|FULL)(?:\\s+OUTER)?\\s+|INNER\\s+|CROSS\\s+)?JOIN|WHERE|GROUP|ORDER|HAVING|UNION|LIMIT)\\b", Pattern.CASE_INSENSITIVE);

    private final EddyConnection conexao;
    private final Statement stmt;

    /**
     * The sgbd argument is not used, so the rewrite done by traduzir is the same whatever value
     * the connection holds.
     */
    public EddyStatement(EddyConnection conexao, String sgbd) throws SQLException {
        this.conexao = conexao;
        this.stmt = conexao.createJdbcStatement();
    }

    /**
     * Rewrites the dialect MariaDB lacks: "(NOLOCK)" is dropped, a two-argument ISNULL(a, b)
     * becomes IFNULL(a, b), and "SELECT FIRST N" or "SELECT FIRST(N)" becomes a LIMIT N at the
     * end of that select. Joins nested without parentheses ("JOIN b JOIN c ON x ON y", where x may
     * name the outer tables) become "JOIN b JOIN c ON (x) AND (y)", a date written 'MM-dd-yyyy'
     * becomes 'yyyy-MM-dd', and "DELETE FROM t a WHERE" becomes "DELETE a FROM t a WHERE". "||"
     * concatenates through the connection's sql_mode PIPES_AS_CONCAT.
     */
    public static String traduzir(String sql) {
        if (sql == null) {
            return null;
        }
        sql = NOLOCK.matcher(sql).replaceAll("");
        Matcher m = ISNULL.matcher(sql);
        int inicio = 0;
        while (m.find(inicio)) {
            int fim = fimDoEscopo(sql, m.end());
            inicio = m.end();
            if (fim < sql.length() && virgulasNoNivel(sql, m.end(), fim) == 1) {
                sql = sql.substring(0, m.start()) + "IFNULL(" + sql.substring(m.end());
                m = ISNULL.matcher(sql);
            }
        }
        m = FIRST.matcher(sql);
        while (m.find()) {
            String n = m.group(1) != null ? m.group(1) : m.group(2);
            String resto = sql.substring(m.end());
            int fim = fimDoEscopo(resto, 0);
            String corpo = resto.substring(0, fim);
            String sufixo = "";
            Matcher fimCorpo = Pattern.compile("[\\s;]*$").matcher(corpo);
            if (fimCorpo.find()) {
                sufixo = corpo.substring(fimCorpo.start());
                corpo = corpo.substring(0, fimCorpo.start());
            }
            sql = sql.substring(0, m.start()) + "SELECT " + corpo + " LIMIT " + n + sufixo + resto.substring(fim);
            m = FIRST.matcher(sql);
        }
        sql = DATA_MDY.matcher(sql).replaceAll("'$3-$1-$2'");
        sql = DELETE_ALIAS.matcher(sql).replaceFirst("$1DELETE $3 FROM $2 $3");
        return juntarOnsSeguidos(sql);
    }

    /** Rewrites each run of ON clauses with no join between them into one ON (x) AND (y). */
    private static String juntarOnsSeguidos(String sql) {
        int[] nivel = new int[sql.length() + 1];
        boolean aspas = false;
        for (int i = 0, n = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                aspas = !aspas;
            }
            if (!aspas && c == ')') {
                n--;
            }
            nivel[i] = aspas ? Integer.MIN_VALUE : n;
            if (!aspas && c == '(') {
                n++;
            }
        }
        // ON clauses and the keywords that end them, each with its depth
        java.util.List<int[]> marcas = new java.util.ArrayList<int[]>();
        Matcher m = PALAVRA.matcher(sql);
        while (m.find()) {
            if (nivel[m.start()] != Integer.MIN_VALUE) {
                marcas.add(new int[]{m.start(), m.end(), nivel[m.start()], m.group().equalsIgnoreCase("ON") ? 1 : 0});
            }
        }
        // edits {position, length replaced, text}: applied from the end, a replacement before an
        // insertion at the same place
        java.util.List<Object[]> edicoes = new java.util.ArrayList<Object[]>();
        for (int i = 1; i < marcas.size(); i++) {
            int[] on = marcas.get(i);
            int anterior = i - 1;
            while (anterior >= 0 && marcas.get(anterior)[2] > on[2]) {
                anterior--;
            }
            if (on[3] == 0 || anterior < 0 || marcas.get(anterior)[3] == 0 || marcas.get(anterior)[2] != on[2]) {
                continue;
            }
            int fim = fimDoEscopo(sql, on[1]);
            for (int j = i + 1; j < marcas.size(); j++) {
                if (marcas.get(j)[2] == on[2] && marcas.get(j)[0] < fim) {
                    fim = marcas.get(j)[0];
                    break;
                }
            }
            edicoes.add(new Object[]{marcas.get(anterior)[1], 0, " ("});
            edicoes.add(new Object[]{on[0], on[1] - on[0], ") AND ("});
            edicoes.add(new Object[]{fim, 0, ")"});
        }
        edicoes.sort((x, y) -> (Integer) x[0] != (Integer) y[0] ? (Integer) y[0] - (Integer) x[0] : (Integer) y[1] - (Integer) x[1]);
        StringBuilder sb = new StringBuilder(sql);
        for (Object[] e : edicoes) {
            sb.replace((Integer) e[0], (Integer) e[0] + (Integer) e[1], (String) e[2]);
        }
        return sb.toString();
    }

    /** Index of the ")" closing the scope that starts at inicio, or the length of sql. */
    private static int fimDoEscopo(String sql, int inicio) {
        int nivel = 0;
        boolean aspas = false;
        for (int i = inicio; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                aspas = !aspas;
            } else if (!aspas && c == '(') {
                nivel++;
            } else if (!aspas && c == ')') {
                if (nivel == 0) {
                    return i;
                }
                nivel--;
            }
        }
        return sql.length();
    }

    private static int virgulasNoNivel(String sql, int inicio, int fim) {
        int nivel = 0, virgulas = 0;
        boolean aspas = false;
        for (int i = inicio; i < fim; i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                aspas = !aspas;
            } else if (!aspas && c == '(') {
                nivel++;
            } else if (!aspas && c == ')') {
                nivel--;
            } else if (!aspas && c == ',' && nivel == 0) {
                virgulas++;
            }
        }
        return virgulas;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return stmt.executeQuery(traduzir(sql));
    }

    /** The flag chose the maker's dialect conversion; on MariaDB the rewrite is always needed. */
    public ResultSet executeQuery(String sql, boolean converter) throws SQLException {
        return executeQuery(sql);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return stmt.executeUpdate(traduzir(sql));
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return stmt.execute(traduzir(sql));
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        stmt.addBatch(traduzir(sql));
    }

    @Override
    public Connection getConnection() throws SQLException {
        return conexao;
    }

    public void cancel() throws SQLException {
        stmt.cancel();
    }

    public void clearBatch() throws SQLException {
        stmt.clearBatch();
    }

    public void clearWarnings() throws SQLException {
        stmt.clearWarnings();
    }

    public void close() throws SQLException {
        stmt.close();
    }

    public void closeOnCompletion() throws SQLException {
        stmt.closeOnCompletion();
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return stmt.execute(traduzir(sql), columnNames);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return stmt.execute(traduzir(sql), columnIndexes);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return stmt.execute(traduzir(sql), autoGeneratedKeys);
    }

    public int[] executeBatch() throws SQLException {
        return stmt.executeBatch();
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return stmt.executeUpdate(traduzir(sql), columnNames);
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return stmt.executeUpdate(traduzir(sql), autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return stmt.executeUpdate(traduzir(sql), columnIndexes);
    }

    public int getFetchDirection() throws SQLException {
        return stmt.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return stmt.getFetchSize();
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return stmt.getGeneratedKeys();
    }

    public int getMaxFieldSize() throws SQLException {
        return stmt.getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException {
        return stmt.getMaxRows();
    }

    public boolean getMoreResults(int current) throws SQLException {
        return stmt.getMoreResults(current);
    }

    public boolean getMoreResults() throws SQLException {
        return stmt.getMoreResults();
    }

    public int getQueryTimeout() throws SQLException {
        return stmt.getQueryTimeout();
    }

    public ResultSet getResultSet() throws SQLException {
        return stmt.getResultSet();
    }

    public int getResultSetConcurrency() throws SQLException {
        return stmt.getResultSetConcurrency();
    }

    public int getResultSetHoldability() throws SQLException {
        return stmt.getResultSetHoldability();
    }

    public int getResultSetType() throws SQLException {
        return stmt.getResultSetType();
    }

    public int getUpdateCount() throws SQLException {
        return stmt.getUpdateCount();
    }

    public SQLWarning getWarnings() throws SQLException {
        return stmt.getWarnings();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return stmt.isCloseOnCompletion();
    }

    public boolean isClosed() throws SQLException {
        return stmt.isClosed();
    }

    public boolean isPoolable() throws SQLException {
        return stmt.isPoolable();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return stmt.isWrapperFor(iface);
    }

    public void setCursorName(String name) throws SQLException {
        stmt.setCursorName(name);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        stmt.setEscapeProcessing(enable);
    }

    public void setFetchDirection(int direction) throws SQLException {
        stmt.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        stmt.setFetchSize(rows);
    }

    public void setMaxFieldSize(int max) throws SQLException {
        stmt.setMaxFieldSize(max);
    }

    public void setMaxRows(int max) throws SQLException {
        stmt.setMaxRows(max);
    }

    public void setPoolable(boolean poolable) throws SQLException {
        stmt.setPoolable(poolable);
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        stmt.setQueryTimeout(seconds);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return stmt.unwrap(iface);
    }
}
