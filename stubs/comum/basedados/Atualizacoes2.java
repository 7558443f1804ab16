/*
 * Stand-in for the maker's comum library (comum_administracao.jar), which can't be had.
 * Applies the system's schema (/schema.sql): one statement per run of lines ending in ";".
 * The schema only creates what is missing, so applying it again changes nothing.
 */
package comum.basedados;

import componente.Acesso;
import componente.Util;

import java.sql.Statement;

public class Atualizacoes2 {

    public Atualizacoes2(Acesso acesso) throws Exception {
        StringBuilder comando = new StringBuilder();
        try (Statement s = acesso.getEddyConexao().createStatement()) {
            for (String linha : Util.lerTxt("/schema.sql", Atualizacoes2.class).split("\n")) {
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
    }
}
