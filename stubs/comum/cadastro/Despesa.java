/*
 * Stand-in for the maker's comum library (comum_administracao.jar), which can't be had.
 * The budget items (CONTABIL_DESPESA): only the mask of their codes is used here.
 */
package comum.cadastro;

public class Despesa {

    /** The code of a sub-element (level 5) of the expense plan before 2013, such as 3.3.90.30.01. */
    public static final String mascara = "#.#.##.##.##";
}
