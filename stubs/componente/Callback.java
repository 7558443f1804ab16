/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

/** An action handed to a screen or dialog, run when it is done. */
public interface Callback {

    void acao();
}
