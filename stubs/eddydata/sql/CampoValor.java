/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A column of a table with its SQL type (java.sql.Types) and its value.
 */
package eddydata.sql;

public class CampoValor {

    private String campo;
    private int tipo;
    private Object valor;

    public CampoValor() {
    }

    public CampoValor(String campo, int tipo, Object valor) {
        this.campo = campo;
        this.tipo = tipo;
        this.valor = valor;
    }

    public String getCampo() {
        return campo;
    }

    public int getTipo() {
        return tipo;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }
}
