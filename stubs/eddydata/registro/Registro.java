/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * The system's registration (licence) check. This stand-in has no registration service to ask,
 * so it always refuses: no key, setting or date passes it.
 */
package eddydata.registro;

public class Registro {

    private String nomeEntidade;
    private int idParceiro;

    public Registro(int codigo, String sistema, int modulo) throws RegistroException {
        throw new RegistroException("Registro do sistema não encontrado.");
    }

    public String getNomeEntidade() {
        return nomeEntidade;
    }

    public int getIdParceiro() {
        return idParceiro;
    }
}
