/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * A JDBC connection to the system's database; its statements take the maker's SQL
 * dialect (see EddyStatement.traduzir).
 */
package componente;

import java.sql.*;
import java.util.Map;
import java.util.Properties;

public class EddyConnection implements Connection {

    private final Connection conexao;
    private final String sgbd;

    public EddyConnection(Connection conexao, String sgbd) {
        this.conexao = conexao;
        this.sgbd = sgbd;
    }

    public String getSgbd() {
        return sgbd;
    }

    public EddyStatement createEddyStatement() throws SQLException {
        return new EddyStatement(this, sgbd);
    }

    Statement createJdbcStatement() throws SQLException {
        return conexao.createStatement();
    }

    @Override
    public Statement createStatement() throws SQLException {
        return createEddyStatement();
    }

    public void abort(java.util.concurrent.Executor a0) throws SQLException {
        conexao.abort(a0);
    }

    public void clearWarnings() throws SQLException {
        conexao.clearWarnings();
    }

    public void close() throws SQLException {
        conexao.close();
    }

    public void commit() throws SQLException {
        conexao.commit();
    }

    public Array createArrayOf(String a0, Object[] a1) throws SQLException {
        return conexao.createArrayOf(a0, a1);
    }

    public Blob createBlob() throws SQLException {
        return conexao.createBlob();
    }

    public Clob createClob() throws SQLException {
        return conexao.createClob();
    }

    public NClob createNClob() throws SQLException {
        return conexao.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return conexao.createSQLXML();
    }

    public Statement createStatement(int a0, int a1, int a2) throws SQLException {
        return conexao.createStatement(a0, a1, a2);
    }

    public Statement createStatement(int a0, int a1) throws SQLException {
        return conexao.createStatement(a0, a1);
    }

    public Struct createStruct(String a0, Object[] a1) throws SQLException {
        return conexao.createStruct(a0, a1);
    }

    public boolean getAutoCommit() throws SQLException {
        return conexao.getAutoCommit();
    }

    public String getCatalog() throws SQLException {
        return conexao.getCatalog();
    }

    public Properties getClientInfo() throws SQLException {
        return conexao.getClientInfo();
    }

    public String getClientInfo(String a0) throws SQLException {
        return conexao.getClientInfo(a0);
    }

    public int getHoldability() throws SQLException {
        return conexao.getHoldability();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return conexao.getMetaData();
    }

    public int getNetworkTimeout() throws SQLException {
        return conexao.getNetworkTimeout();
    }

    public String getSchema() throws SQLException {
        return conexao.getSchema();
    }

    public int getTransactionIsolation() throws SQLException {
        return conexao.getTransactionIsolation();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return conexao.getTypeMap();
    }

    public SQLWarning getWarnings() throws SQLException {
        return conexao.getWarnings();
    }

    public boolean isClosed() throws SQLException {
        return conexao.isClosed();
    }

    public boolean isReadOnly() throws SQLException {
        return conexao.isReadOnly();
    }

    public boolean isValid(int a0) throws SQLException {
        return conexao.isValid(a0);
    }

    public boolean isWrapperFor(Class<?> a0) throws SQLException {
        return conexao.isWrapperFor(a0);
    }

    public String nativeSQL(String a0) throws SQLException {
        return conexao.nativeSQL(EddyStatement.traduzir(a0));
    }

    public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
        return conexao.prepareCall(EddyStatement.traduzir(a0), a1, a2);
    }

    public CallableStatement prepareCall(String a0) throws SQLException {
        return conexao.prepareCall(EddyStatement.traduzir(a0));
    }

    public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
        return conexao.prepareCall(EddyStatement.traduzir(a0), a1, a2, a3);
    }

    public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(a0), a1);
    }

    public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(a0), a1);
    }

    public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(a0), a1, a2);
    }

    public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(a0), a1);
    }

    public PreparedStatement prepareStatement(String a0) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(a0));
    }

    public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(a0), a1, a2, a3);
    }

    public void releaseSavepoint(Savepoint a0) throws SQLException {
        conexao.releaseSavepoint(a0);
    }

    public void rollback() throws SQLException {
        conexao.rollback();
    }

    public void rollback(Savepoint a0) throws SQLException {
        conexao.rollback(a0);
    }

    public void setAutoCommit(boolean a0) throws SQLException {
        conexao.setAutoCommit(a0);
    }

    public void setCatalog(String a0) throws SQLException {
        conexao.setCatalog(a0);
    }

    public void setClientInfo(Properties a0) throws SQLClientInfoException {
        conexao.setClientInfo(a0);
    }

    public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
        conexao.setClientInfo(a0, a1);
    }

    public void setHoldability(int a0) throws SQLException {
        conexao.setHoldability(a0);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException {
        conexao.setNetworkTimeout(a0, a1);
    }

    public void setReadOnly(boolean a0) throws SQLException {
        conexao.setReadOnly(a0);
    }

    public Savepoint setSavepoint() throws SQLException {
        return conexao.setSavepoint();
    }

    public Savepoint setSavepoint(String a0) throws SQLException {
        return conexao.setSavepoint(a0);
    }

    public void setSchema(String a0) throws SQLException {
        conexao.setSchema(a0);
    }

    public void setTransactionIsolation(int a0) throws SQLException {
        conexao.setTransactionIsolation(a0);
    }

    public void setTypeMap(Map<String, Class<?>> a0) throws SQLException {
        conexao.setTypeMap(a0);
    }

    public <T> T unwrap(Class<T> a0) throws SQLException {
        return conexao.unwrap(a0);
    }
}
