/*
 * Stand-in for the maker's comum library (comum_administracao.jar), which can't be had.
 * Brings the database structure up to the system's schema (/schema.sql): one statement per run
 * of lines ending in ";". The schema only creates what is missing; it runs only when it differs
 * from the one last applied (kept in ESTRUTURA_BD), so that a login takes no table locks that
 * other sessions' open transactions would hold up.
 */
package comum.basedados;

import componente.Acesso;
import componente.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Atualizacoes2 {

    public Atualizacoes2(Acesso acesso) throws Exception {
        String schema = Util.lerTxt("/schema.sql", Atualizacoes2.class);
        String versao = Integer.toHexString(schema.hashCode());
        try (Statement s = acesso.getEddyConexao().createStatement()) {
            try {
                ResultSet rs = s.executeQuery("SELECT VERSAO FROM ESTRUTURA_BD WHERE ID = 1");
                if (rs.next() && versao.equals(rs.getString(1))) {
                    return;
                }
            } catch (SQLException e) {
                // no structure yet
            }
            StringBuilder comando = new StringBuilder();
            for (String linha : schema.split("\n")) {
                if (linha.trim().startsWith("--") || linha.trim().isEmpty()) {
                    continue;
                }
                comando.append(linha).append('\n');
                if (linha.trim().endsWith(";")) {
                    s.execute(comando.toString().trim().replaceAll(";$", ""));
                    comando.setLength(0);
                }
            }
        }
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement("REPLACE INTO ESTRUTURA_BD (ID, VERSAO) VALUES (1, ?)")) {
            ps.setString(1, versao);
            ps.executeUpdate();
        }
    }
}
