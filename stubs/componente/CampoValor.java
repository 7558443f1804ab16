/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

/** A combo item: the text shown and the value it stands for. */
public class CampoValor {

    private final String campo;
    private final String valor;

    public CampoValor(String campo, String valor) {
        this.campo = campo;
        this.valor = valor;
    }

    public String getCampo() {
        return campo;
    }

    public String getValor() {
        return valor;
    }

    @Override
    public String toString() {
        return campo;
    }
}
