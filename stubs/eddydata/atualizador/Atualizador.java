/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * Plain stand-in for the update service, a server that can't be had: it keeps the files to
 * update, and atualizar has no server to fetch newer versions from, so it changes nothing.
 */
package eddydata.atualizador;

import componente.Acesso;
import componente.Versao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Atualizador {

    private final Acesso acesso;
    private final List<AtualizacaoBd> atualizacoes = new ArrayList<AtualizacaoBd>();
    private String notaVersao;

    public Atualizador(Acesso acesso, Object transacaoOuVersao) {
        this.acesso = acesso;
    }

    public Object getTransacao() {
        return acesso.getEddyConexao();
    }

    public void addAtualizacao(AtualizacaoBd atualizacao) {
        atualizacoes.add(atualizacao);
    }

    public void setNotaVersao(String notaVersao) {
        this.notaVersao = notaVersao;
    }

    public void atualizar() throws SQLException, IOException {
    }
}
