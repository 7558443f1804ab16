/*
 * Search screen that lists the processes of the current organ and fiscal year that have at least
 * one price estimate, and starts creating, editing and removing those estimates. Editing opens an
 * EstimativaCad form inside this panel in place of the grid. When the form reports back, the grid
 * returns and reloads, unless a process was preset in Global.processo. In that case the
 * constructor opens that process straight away, and the outer callback is notified instead.
 * Removing deletes every estimate row of the process's items in one transaction.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Estimativa extends ModeloAbstratoBusca {

    /**
     * Outer listener, possibly null; fired when the screen closes and, with a preset process, when
     * the edit form finishes.
     */
    private Callback callback;
    private Acesso acesso;
    private String login;
    private String id_aplicativo;
    private boolean administrador;

    public Estimativa(final Acesso acesso, final Callback callback, String login, String id_aplicativo, boolean administrador) {
        super(acesso, "Estimativa de Preços");
        this.login = login;
        this.callback = callback;
        this.id_aplicativo = id_aplicativo;
        this.administrador = administrador;
        this.acesso = acesso;
        // Column 1 (Número, from P.id_processo) is shown through the ####/#### mask and other
        // columns pass through unchanged; because of val.toString(), a null cell in that column
        // would throw.
        super.addExternalFilter(new EddyTableModel.ExternalFilter() {
            @Override
            public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
                if (col == 1) {
                    return Util.mascarar("####/####", val.toString());
                }
                return val;
            }
        });
        // With no preset process the grid is filled; otherwise the edit form opens at once, with a
        // key in getChavePrimaria order: quoted process id, modality, year, quoted organ.
        if (Global.processo == null) {
            preencherGrid();
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, new String[]{Util.quotarStr(Global.processo.getId_processo()), Global.processo.getId_modalidade() + "", Global.exercicio + "", Util.quotarStr(Global.Orgao.id)});
        }
    }

    @Override
    protected String condicoesSqlGrid() {
        // Uses the alias P from getGridSql, so both must keep it; limits the grid to the organ and
        // year held in Global.
        return "P.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " and P.id_exercicio = " + Global.exercicio;
    }

    @Override
    protected void inserir() {
        cadastro(ModeloCadastro.TipoOperacao.insercao, null);
    }

    @Override
    protected void alterar() {
        // A null key means no row is selected; the user is told and nothing opens.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
        }
    }

    @Override
    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        // Insertion always starts from a null key, whatever the caller passed.
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }
        final EstimativaCad cad = new EstimativaCad(acesso, chave);
        // Runs when the form reports back. Without a preset process, the form is removed and the
        // grid shown again and reloaded so that changes appear; with one, the form stays and the
        // outer callback, if set, takes over.
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                if (Global.processo == null) {
                    remove(cad);
                    exibirGrid(true);
                    preencherGrid();
                } else if (callback != null) {
                    callback.acao();
                }
            }
        });
        // The grid is hidden before the form is added, so only one of the two shows.
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    protected String getTabela() {
        return "obtanix_processo";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Processo", "Número", "Descrição"};
    }

    @Override
    protected String getGridSql() {
        // The join with OBTANIX_ESTIMATIVA plus DISTINCT lists each process once, and only when
        // it has estimates. Column order must line up with getGridColunas and getChavePrimaria.
        return "SELECT DISTINCT  P.processo, P.id_processo, P.objeto, P.id_modalidade, P.id_exercicio, P.id_orgao FROM obtanix_processo P\nINNER JOIN obtanix_processo_item PI on (PI.id_processo = P.id_processo and PI.id_modalidade = P.id_modalidade and PI.id_exercicio = P.id_exercicio and PI.id_orgao = P.id_orgao) INNER JOIN OBTANIX_ESTIMATIVA LE ON (PI.ID_PROCESSO_ITEM=LE.ID_PROCESSO_ITEM)";
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{65, 65, 400};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{"P.processo", "P.id_processo", "P.objeto"};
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
        // The constructor's key array and the indexes in remover (0 process, 1 modality, 2 year, 3
        // organ) follow this order.
        return new String[]{"id_processo", "id_modalidade", "id_exercicio", "id_orgao"};
    }

    @Override
    protected boolean remover(String[] chave) {
        // The selected row supplies the confirmation text: cells 0, 1 and 2 are process, number
        // and description.
        int selecao = super.getPosicaoSelecao();
        EddyTableModel.Row linha = super.getEddyTableModel().getRow(selecao);

        // DISTINCT yields each item id once even when it has several estimates. Example: items 10
        // and 11 with three estimates between them give two rows, and so two DELETE statements.
        String sql = " SELECT  DISTINCT LE.ID_PROCESSO_ITEM FROM obtanix_processo_item PI "
                + " INNER JOIN OBTANIX_ESTIMATIVA LE ON (PI.ID_PROCESSO_ITEM=LE.ID_PROCESSO_ITEM) "
                + " WHERE PI.ID_PROCESSO = " + chave[0] + " AND PI.ID_MODALIDADE = " + chave[1] + " AND PI.ID_EXERCICIO = " + chave[2] + " AND PI.ID_ORGAO = " + chave[3];
        
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (Util.confirmado("Deseja realmente remover a estimativa do Processo:" + linha.getCell(0).getData() + ", Nº.:" + linha.getCell(1).getData()
                + " - " + linha.getCell(2).getData())) {

            // All deletes share one transaction: any SQLException rolls back the whole removal and
            // is only logged, and the connection is closed in every case.
            EddyConnection conn = acesso.novaTransacao();

            try {
                while (qry.next()) {

                    String delete = "DELETE FROM OBTANIX_ESTIMATIVA WHERE  ID_PROCESSO_ITEM = " + qry.getInt(1);

                    conn.createEddyStatement().execute(delete);
                }
                conn.commit();
            } catch (SQLException ex) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    Logger.getLogger(Estimativa.class.getName()).log(Level.SEVERE, null, ex1);
                }
                Logger.getLogger(Estimativa.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger(Estimativa.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // The grid refreshes after a confirmed removal whether or not it succeeded; declining
            // the prompt changes nothing. The method returns false on every path.
            atualizarGrid();
        }
        return false;
    }

    @Override
    protected void aoFechar() {
        // Tells the outer listener, if any, that the screen closed.
        if (callback != null) {
            callback.acao();
        }
    }
}
