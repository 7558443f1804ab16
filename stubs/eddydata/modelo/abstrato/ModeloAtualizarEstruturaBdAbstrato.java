/*
 * Stand-in for the maker's eddydata library, which can't be had.
 */
package eddydata.modelo.abstrato;

import componente.Acesso;

/** Brings the database structure up to date; Login2 calls it once connected. */
public abstract class ModeloAtualizarEstruturaBdAbstrato {

    public abstract void atualizar(Acesso acesso);
}
