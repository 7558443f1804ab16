/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * The keys of an editable table and the state they move it through. While browsing, Insert
 * inserts a row, F2 alters the selected one and Delete removes it; while editing, Enter saves
 * and Escape cancels. Any other key goes to personalizado. The screens' links call the same
 * actions through invocarInserir, invocarAlterar, ... with the same state rules.
 */
package eddydata.modelo.tabela;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

public abstract class ModeloTeclas {

    private StatusTabela statusTabela;

    public abstract StatusTabela inserir();

    public abstract StatusTabela salvar();

    public abstract StatusTabela cancelar();

    public abstract StatusTabela remover();

    public abstract StatusTabela alterar();

    /** Any key without an action of its own; the state it returns becomes the table's. */
    public StatusTabela personalizado(KeyEvent e) {
        return getStatusTabela();
    }

    public StatusTabela getStatusTabela() {
        return statusTabela;
    }

    public void setStatusTabela(StatusTabela statusTabela) {
        this.statusTabela = statusTabela;
    }

    /** Binds the table's keys and starts browsing (setStatusTabela lets the screen set its links). */
    public void instalar(JTable tabela) {
        tabela.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                boolean navegando = getStatusTabela() == StatusTabela.NAVEGACAO;
                int k = e.getKeyCode();
                if (navegando && k == KeyEvent.VK_INSERT) {
                    invocarInserir();
                } else if (navegando && k == KeyEvent.VK_F2) {
                    invocarAlterar();
                } else if (navegando && k == KeyEvent.VK_DELETE) {
                    invocarRemover();
                } else if (!navegando && k == KeyEvent.VK_ENTER) {
                    invocarSalvar();
                } else if (!navegando && k == KeyEvent.VK_ESCAPE) {
                    invocarCancelar();
                } else {
                    setStatusTabela(personalizado(e));
                    return;
                }
                e.consume();
            }
        });
        setStatusTabela(StatusTabela.NAVEGACAO);
    }

    public void invocarInserir() {
        if (getStatusTabela() == StatusTabela.NAVEGACAO) {
            setStatusTabela(inserir());
        }
    }

    public void invocarAlterar() {
        if (getStatusTabela() == StatusTabela.NAVEGACAO) {
            setStatusTabela(alterar());
        }
    }

    public void invocarRemover() {
        if (getStatusTabela() == StatusTabela.NAVEGACAO) {
            setStatusTabela(remover());
        }
    }

    public void invocarSalvar() {
        if (getStatusTabela() != StatusTabela.NAVEGACAO) {
            setStatusTabela(salvar());
        }
    }

    public void invocarCancelar() {
        if (getStatusTabela() != StatusTabela.NAVEGACAO) {
            setStatusTabela(cancelar());
        }
    }
}
