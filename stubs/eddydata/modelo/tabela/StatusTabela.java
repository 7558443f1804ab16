/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * The state of an editable table: browsing, altering a row or inserting one.
 */
package eddydata.modelo.tabela;

public enum StatusTabela {
    NAVEGACAO, ALTERACAO, INSERCAO
}
