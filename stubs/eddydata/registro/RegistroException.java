/*
 * Stand-in for the maker's eddydata library, which can't be had.
 */
package eddydata.registro;

/** The system's registration was refused. */
public class RegistroException extends Exception {

    public RegistroException(String mensagem) {
        super(mensagem);
    }
}
