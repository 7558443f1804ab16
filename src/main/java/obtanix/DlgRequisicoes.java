/*
 * Runs the caller's query and hands one "RCMS Nº." line per row, built from the first column, to
 * the DlgImportarLOG list.
 */
package obtanix;

import componente.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/** Lists the requisitions (RCMS) the given query returns: those brought into a memorial. */
public class DlgRequisicoes extends DlgImportarLOG {

    public DlgRequisicoes(Connection transacao, String sql) {
        super("Requisições", requisicoes(transacao, sql));
    }

    private static Vector requisicoes(Connection transacao, String sql) {
        Vector lista = new Vector();
        try (Statement s = transacao.createStatement()) {
            ResultSet rs = s.executeQuery(sql);
            while (rs.next()) {
                lista.add("RCMS Nº. " + rs.getString(1));
            }
        } catch (SQLException e) {
            // When the query fails the user is told, and the rows read so far are still returned.
            Util.erro("Falha ao buscar as requisições.", e);
        }
        return lista;
    }
}
