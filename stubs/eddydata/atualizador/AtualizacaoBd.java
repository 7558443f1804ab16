/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * Plain stand-in for the update service, a server that can't be had: one file of the system
 * and the version it is at.
 */
package eddydata.atualizador;

public class AtualizacaoBd {

    private final String sistema;
    private final String arquivo;
    private final int versao;

    public AtualizacaoBd(Object transacao, String sistema, String arquivo, int versao) {
        this.sistema = sistema;
        this.arquivo = arquivo;
        this.versao = versao;
    }

    @Override
    public String toString() {
        return sistema + " " + arquivo + " " + versao;
    }
}
