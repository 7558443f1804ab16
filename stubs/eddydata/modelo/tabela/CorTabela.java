/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * The text colours of a table row being altered or inserted.
 */
package eddydata.modelo.tabela;

import java.awt.Color;

public class CorTabela {

    public static final Color CorAlteracao = new Color(204, 0, 0);
    public static final Color CorInsercao = new Color(0, 0, 204);

    private CorTabela() {
    }
}
