/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

/** The partner the registration names for this installation. */
public class Parceiro {

    public enum Parceiria {
        NENHUM
    }

    private final Parceiria parceiria;

    public Parceiro(Parceiria parceiria) {
        this.parceiria = parceiria;
    }

    public Parceiria getParceiria() {
        return parceiria;
    }
}
