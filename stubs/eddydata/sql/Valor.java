/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A combo item: the value it stands for and the text (alias) it shows.
 */
package eddydata.sql;

public class Valor {

    private Object valor;
    private String alias;

    public Valor() {
    }

    public Valor(Object valor, String alias) {
        this.valor = valor;
        this.alias = alias;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias;
    }
}
