/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

/** What the component library says of itself. */
public class InfoComponente {

    private static final Versao VERSAO = new Versao(1, 0, 0);

    public static Versao getVersaoComponente() {
        return VERSAO;
    }

    public static String getId_aplicativo() {
        return "COMPONENTE";
    }
}
