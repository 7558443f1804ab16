/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * A JDBC connection to the system's database; its statements take the maker's SQL
 * dialect (see EddyStatement.traduzir).
 */
package componente;

import java.sql.*;
import java.util.Map;
import java.util.Properties;

/**
 * Wraps a JDBC connection and forwards each call to it; prepareStatement, prepareCall and
 * nativeSQL first pass their SQL through EddyStatement.traduzir, and only the no-argument
 * createStatement gives an EddyStatement.
 */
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

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        conexao.abort(executor);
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

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return conexao.createArrayOf(typeName, elements);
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

    /**
     * These createStatement overloads return the driver's own statement, so SQL run on them is
     * sent as written and not passed through traduzir.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return conexao.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return conexao.createStatement(resultSetType, resultSetConcurrency);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return conexao.createStruct(typeName, attributes);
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

    public String getClientInfo(String name) throws SQLException {
        return conexao.getClientInfo(name);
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

    public boolean isValid(int timeout) throws SQLException {
        return conexao.isValid(timeout);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return conexao.isWrapperFor(iface);
    }

    public String nativeSQL(String sql) throws SQLException {
        return conexao.nativeSQL(EddyStatement.traduzir(sql));
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return conexao.prepareCall(EddyStatement.traduzir(sql), resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return conexao.prepareCall(EddyStatement.traduzir(sql));
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return conexao.prepareCall(EddyStatement.traduzir(sql), resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(sql), columnNames);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(sql), autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(sql), resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(sql), columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(sql));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return conexao.prepareStatement(EddyStatement.traduzir(sql), resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        conexao.releaseSavepoint(savepoint);
    }

    public void rollback() throws SQLException {
        conexao.rollback();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        conexao.rollback(savepoint);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conexao.setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException {
        conexao.setCatalog(catalog);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        conexao.setClientInfo(properties);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        conexao.setClientInfo(name, value);
    }

    public void setHoldability(int holdability) throws SQLException {
        conexao.setHoldability(holdability);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        conexao.setNetworkTimeout(executor, milliseconds);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        conexao.setReadOnly(readOnly);
    }

    public Savepoint setSavepoint() throws SQLException {
        return conexao.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return conexao.setSavepoint(name);
    }

    public void setSchema(String schema) throws SQLException {
        conexao.setSchema(schema);
    }

    public void setTransactionIsolation(int level) throws SQLException {
        conexao.setTransactionIsolation(level);
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        conexao.setTypeMap(map);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return conexao.unwrap(iface);
    }
}
