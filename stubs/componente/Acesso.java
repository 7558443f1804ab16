/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * The system's access to its database (MariaDB here): one shared connection for reads and
 * new connections for transactions, all taking the maker's SQL dialect through EddyStatement.
 */
package componente;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Acesso {

    private final String sgbd;
    private final String caminho;
    private final String usuario;
    private final String senha;
    private EddyConnection conexao;
    private String ultimaMensagem = "";

    /**
     * @param caminho host[:port]/database of the server
     */
    public Acesso(String sgbd, String caminho, String usuario, String senha) {
        this.sgbd = sgbd;
        this.caminho = caminho;
        this.usuario = usuario;
        this.senha = senha;
    }

    public String getSgbd() {
        return sgbd;
    }

    public String getCaminho() {
        return caminho;
    }

    public String getUsuario() {
        return usuario;
    }

    private EddyConnection conectar(boolean autoCommit) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:mariadb://" + caminho, usuario, senha);
        try (Statement s = c.createStatement()) {
            s.execute("SET SESSION sql_mode = CONCAT(@@sql_mode, ',PIPES_AS_CONCAT')");
        }
        c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        c.setAutoCommit(autoCommit);
        return new EddyConnection(c, sgbd);
    }

    /** Opens the shared connection; throws when the server refuses it. */
    public void conectar() throws SQLException {
        getConexao();
    }

    private EddyConnection getConexao() throws SQLException {
        if (conexao == null || conexao.isClosed()) {
            conexao = conectar(true);
        }
        return conexao;
    }

    /** The shared connection, in auto-commit. */
    public EddyConnection getEddyConexao() {
        try {
            return getConexao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new connection for one transaction: nothing is written until it commits. */
    public EddyConnection novaTransacao() {
        try {
            return conectar(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public EddyStatement createEddyStatement() throws SQLException {
        return getConexao().createEddyStatement();
    }

    public EddyDataSource.Query newQuery(String sql) {
        try {
            return new EddyDataSource.Query(createEddyStatement().executeQuery(sql));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public ResultSet getQuery(String sql) {
        try {
            return createEddyStatement().executeQuery(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every row of the query as an Object[]. */
    public Vector getVector(String sql) {
        Vector<Object[]> linhas = new Vector<Object[]>();
        try (Statement s = createEddyStatement()) {
            ResultSet rs = s.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Object[] linha = new Object[md.getColumnCount()];
                for (int i = 0; i < linha.length; i++) {
                    linha[i] = rs.getObject(i + 1);
                }
                linhas.add(linha);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return linhas;
    }

    public Vector getMatrizPura(String sql) {
        return getVector(sql);
    }

    /** Runs the statement in a transaction of its own; false (with getUltimaMensagem) when it fails. */
    public boolean executarSQL(String sql) {
        try (EddyConnection c = conectar(false)) {
            try {
                c.createEddyStatement().execute(sql);
                c.commit();
                ultimaMensagem = "";
                return true;
            } catch (SQLException e) {
                c.rollback();
                throw e;
            }
        } catch (SQLException e) {
            ultimaMensagem = e.getMessage();
            return false;
        }
    }

    /** Runs the statement on the given transaction and returns the rows it changed. */
    public int executarUpdate(EddyConnection transacao, String sql) {
        try (Statement s = transacao.createEddyStatement()) {
            return s.executeUpdate(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** As executarUpdate(transacao, sql); with lancarErro false a failure gives 0 (and getUltimaMensagem). */
    public int executarUpdate(EddyConnection transacao, String sql, boolean lancarErro) {
        try {
            return executarUpdate(transacao, sql);
        } catch (RuntimeException e) {
            if (lancarErro) {
                throw e;
            }
            ultimaMensagem = e.getCause().getMessage();
            return 0;
        }
    }

    public String getUltimaMensagem() {
        return ultimaMensagem;
    }

    /** The next value of the database sequence of that name. */
    public static int generatorFirebird(Connection transacao, String gerador) throws SQLException {
        try (Statement s = transacao.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT NEXTVAL(" + gerador + ")");
            rs.next();
            return rs.getInt(1);
        }
    }

    /** The first column of the query's first row as text, read on the given connection; null with no row. */
    public String getPrimeiroValorStr(EddyConnection transacao, String sql) {
        try (Statement s = transacao.createEddyStatement()) {
            ResultSet rs = s.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
