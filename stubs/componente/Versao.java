/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

/** A system version: major.minor.release, also as one comparable number. */
public class Versao {

    private final int maior;
    private final int menor;
    private final int revisao;

    public Versao(int maior, int menor, int revisao) {
        this.maior = maior;
        this.menor = menor;
        this.revisao = revisao;
    }

    public int getIntValue() {
        return maior * 10000 + menor * 100 + revisao;
    }

    public String getVersao() {
        return maior + "." + menor + "." + revisao;
    }

    @Override
    public String toString() {
        return getVersao();
    }
}
