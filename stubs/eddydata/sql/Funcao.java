/*
 * Stand-in for the maker's eddydata library, which can't be had.
 */
package eddydata.sql;

import componente.Versao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Funcao {

    /** Records the minimum version of the system in VERSAO; the caller commits. */
    public static void setVersaoMinima(Connection transacao, Versao versaoMinima, String sistema) {
        try (PreparedStatement ps = transacao.prepareStatement("UPDATE VERSAO SET MIN_VERSAO = ? WHERE SISTEMA = ?")) {
            ps.setInt(1, versaoMinima.getIntValue());
            ps.setString(2, sistema);
            if (ps.executeUpdate() == 0) {
                try (PreparedStatement ins = transacao.prepareStatement("INSERT INTO VERSAO (SISTEMA, MIN_VERSAO) VALUES (?, ?)")) {
                    ins.setString(1, sistema);
                    ins.setInt(2, versaoMinima.getIntValue());
                    ins.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
