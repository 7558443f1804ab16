/*
 * Lists the modality 7 processes of the current organ and year that have items and whose iniciado
 * is still null, and opens a PregaoCad panel to edit one or to insert a new one. As on the
 * memorial screen, a preselected Global.processo skips the grid and hands completion to the
 * caller's callback. The delete action is relabelled as a reset: it removes the bids,
 * negotiations, quotations and bidders of a process and clears the classification and status of
 * its items. Every statement and the commit run on the connection from acesso.getEddyConexao().
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyStatement;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import javax.swing.JOptionPane;

public class Pregao extends ModeloAbstratoBusca{

    private Callback callback;
    private Acesso acesso;
    private String login, id_aplicativo;
    private boolean administrador;

    public Pregao(Acesso acesso, final Callback callback, String login, String id_aplicativo, boolean administrador) {
        super(acesso, "Abertura de Sessão");

        this.login = login;
        this.callback = callback;
        this.id_aplicativo = id_aplicativo;
        this.administrador = administrador;
        this.acesso = acesso;

        // The delete label is shown and renamed because remover here resets the session rather
        // than deleting the process.
        lblExcluir.setVisible(true);
        lblExcluir.setText("F5 - Reiniciar");
        if (Global.processo == null) {
            preencherGrid();
        } else {
            // Unlike the memorial screen, the year in this key comes from Global.exercicio rather
            // than from the process. The text parts are quoted for the same literal SQL use.
            cadastro(ModeloCadastro.TipoOperacao.alteracao, new String[]{Util.quotarStr(Global.processo.getId_processo()), Global.processo.getId_modalidade() + "", Global.exercicio + "", Util.quotarStr(Global.Orgao.id)});
        }
    }

    @Override
    protected String condicoesSqlGrid() {
        // On top of the organ and year limits, only modality 7 processes whose iniciado is null
        // appear.
        return "P.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " and P.id_exercicio = " + Global.exercicio+" and P.id_modalidade = 7 and iniciado is null";
    }

    @Override
    protected void inserir() {
        cadastro(ModeloCadastro.TipoOperacao.insercao, null);
    }

    @Override
    protected void alterar() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
        }
    }

    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }
        // An insert passes a null key. When the editor finishes with no preselected process, the
        // panel is removed and the grid is shown and reloaded. The main menu is never hidden here,
        // so nothing restores it.
        final PregaoCad cad = new PregaoCad(acesso, chave, false);
        cad.setCallback(new Callback() {

            @Override
            public void acao() {
                if (Global.processo == null) {
                    Pregao.this.remove(cad);
                    Pregao.this.exibirGrid(true);
                    Pregao.this.preencherGrid();
                } else {
                    if (callback != null) {
                        callback.acao();
                    }
                }
            }
        });

        exibirGrid(false);
        add(cad); //adiciona o panel de cadastro (PNL)
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected String getTabela() {
        return "obtanix_processo";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Código","Descrição"};
    }

    @Override
    protected String getGridSql() {
        // The code column shows the first four characters, a slash and the next four, so
        // '00122024' becomes '0012/2024'. The raw id_processo is selected again at the end. The
        // inner join on all four key columns keeps only processes with items, and DISTINCT folds
        // the per-item rows back into one per process.
        return "SELECT DISTINCT \n"
                + "   CONCAT(substring(P.id_processo from 1 for 4), '/', substring(P.id_processo from 5 for 4)) as id_processo_formatado,\n"
                + "   P.objeto, \n"
                + "   P.id_modalidade, \n"
                + "   P.id_exercicio, \n"
                + "   P.id_orgao, \n"
                + "   p.id_processo \n"
                + "FROM obtanix_processo P\n"
            + "inner join obtanix_processo_item lpi\n"
                + "   on (p.id_processo=lpi.id_processo \n"
                + "       and p.id_orgao=lpi.id_orgao \n"
                + "       and p.id_exercicio=lpi.id_exercicio \n"
                + "       and p.id_modalidade=lpi.id_modalidade)";
        
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{65, 400};
    }

    //===================================FIltro grid================================================================
    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Filtering and sorting on 'Código' work on the raw P.id_processo, not on the
        // slash-formatted text shown in the grid.
        return new String[]{"P.id_processo",  "P.objeto"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return null;
    }

    @Override
    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        return getFiltrarCampos();
    }

    @Override
    protected String[] getChavePrimaria() {
        // The order matters: remover reads keys as 0 process, 1 modality, 2 year and 3 organ.
        return new String[]{"id_processo", "id_modalidade", "id_exercicio", "id_orgao"};
    }

    @Override
    protected boolean remover(String[] chave) {
        String sql;
        String[] opcoes = {"Sim", "Não"};
        // 'Sim' is option index 0, which equals JOptionPane.OK_OPTION, so only that choice starts
        // the reset.
        if (JOptionPane.showOptionDialog(this, "Deseja exluir os dados do pregão?", "Confirmacao", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.OK_OPTION) {
            try{
                
                // Bids go first; the subquery finds every item of the process through the four key
                // columns.
                sql = "delete from obtanix_pregao_lance lpi  \n"
                    + "where id_processo_item in  (select id_processo_item from \n"
                    + "obtanix_processo_item \n"
                    + "where \n"
                    + "id_processo=" + chave[0]+ " and \n"
                    + "id_modalidade=" + chave[1]+ " and \n"
                    + "id_exercicio=" + chave[2]+ " and \n"
                    + "id_orgao=" + chave[3]+ " )";
                // The connection from acesso.getEddyConexao() carries each step, and the commit
                // and rollback below act on that same connection.
                EddyStatement s = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                s.executeUpdate(sql);
                System.out.println(sql);
                
                sql = "delete from obtanix_pregao_negociacao lpn  \n"
                    + "where id_processo_item in  (select id_processo_item from \n"
                    + "obtanix_processo_item \n"
                    + "where \n"
                    + "id_processo=" + chave[0]+ " and \n"
                    + "id_modalidade=" + chave[1]+ " and \n"
                    + "id_exercicio=" + chave[2]+ " and \n"
                    + "id_orgao=" + chave[3]+ " )";
                s = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                s.executeUpdate(sql);
                System.out.println(sql);

                sql = "delete from obtanix_cotacao lc  \n"
                        + "where id_processo_item in  (select id_processo_item from \n"
                        + "obtanix_processo_item \n"
                        + "where \n"
                        + "id_processo=" + chave[0]+ " and \n"
                        + "id_modalidade=" + chave[1]+ " and \n"
                        + "id_exercicio=" + chave[2]+ " and \n"
                        + "id_orgao=" + chave[3]+ " )";
                s = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                s.executeUpdate(sql);
                System.out.println(sql);
                
                // The subquery returns the process's own id_processo when it exists, so bidders
                // are matched on that id together with modality, year and organ.
                sql = "delete from obtanix_proponente lp  \n"
                        + "where id_processo in  (select id_processo from \n"
                        + "obtanix_processo \n"
                        + "where \n"
                        + "id_processo=" + chave[0]+ " and \n"
                        + "id_modalidade=" + chave[1]+ " and \n"
                        + "id_exercicio=" + chave[2]+ " and \n"
                        + "id_orgao=" + chave[3]+ " ) and id_modalidade=" + chave[1]
                        + " and id_exercicio=" + chave[2] + " and id_orgao=" + chave[3];
                // The row count of this step alone decides the message. With 0 rows an error text
                // is shown, yet the method still goes on to the item reset and the commit.
                int itensAfetados = acesso.executarUpdate(acesso.getEddyConexao(), sql);
                if(itensAfetados > 0){
                    Util.mensagemInformacao("Item excluído!");
                }else{
                    Util.mensagemErro("Erro ao excluir item!");
                }
                
                System.out.println(sql);

                
                // The reset matches on process, modality, year and organ.
                sql = "update obtanix_processo_item lpi \n"
                        + "set lpi.ja_classificado = null, \n"
                        + "    lpi.pregao_status = null \n"
                        + "where id_processo="
                        +chave[0]
                        +"\nand id_modalidade=" + chave[1]
                        +"\nand id_exercicio=" + chave[2]
                        +"\nand id_orgao=" 
                        +chave[3];
                // The item rows themselves are kept; only ja_classificado and pregao_status are
                // set to null.
                s = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                s.executeUpdate(sql);
                System.out.println(sql);
                s.close();
                
                // The commit covers every step above and is reached only if none of them threw.
                acesso.getEddyConexao().commit();
            }catch(Exception e){
                e.printStackTrace();
                try {
                    acesso.getEddyConexao().rollback();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On any exception the stack trace is printed, a rollback is tried on the same
                // connection, and the user sees the reset error message; a failing rollback is
                // only printed.
                Util.mensagemErro("Erro ao reiniciar o pregão!");
            }
        }
        // The grid is reloaded on every path, and false is returned whatever happened.
        super.preencherGrid();
        return false;
    }

    @Override
    protected void aoFechar() {
        // Lets the caller react when the session screen closes.
        if (callback != null) {
            callback.acao();
        }
    }

}
