/*
 * Lists the processes of the current organ and year that have at least one item, and switches
 * between that search grid and a MemorialCad editing panel for a chosen process. The base search
 * model is driven by the overrides here, which give the table, query, columns, filter and sort
 * fields and key. When Global.processo is set, the grid is skipped and the editor opens straight
 * on that process, and when the editor finishes, control goes back to the caller's callback
 * instead of to the grid. Removal deletes the process's quotations, RCMS links and items in one
 * transaction and sets the linked RCMS rows back to BAIXA 'N'.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyStatement;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Memorial extends ModeloAbstratoBusca{

    /**
     * Called when the editor finishes while Global.processo is set, and when the search screen
     * closes; it may be null, and each use checks for that.
     */
    private Callback callback;
    private Acesso acesso;

    public Memorial(Acesso acesso, final Callback callback) {
        super(acesso, "Memorial");

        this.callback = callback;
        this.acesso = acesso;

        //formata o número do processo exibido na coluna 1
        super.addExternalFilter(new EddyTableModel.ExternalFilter() {

            @Override
            public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
                // Only column 1, the 'Número' column, gets the ####/#### mask; every other value
                // is returned unchanged.
                if (col == 1) {
                    return Util.mascarar("####/####", val.toString());
                } else {
                    return val;
                }
            }
        });

        // With no preselected process the grid is loaded; otherwise the editor opens at once. The
        // key follows the order of getChavePrimaria, and its text parts are quoted because key
        // elements are pasted into SQL as literals, as remover shows. The year here comes from the
        // process itself.
        if (Global.processo == null) {
            preencherGrid();
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, new String[]{Util.quotarStr(Global.processo.getId_processo()), Global.processo.getId_modalidade() + "", Global.processo.getId_exercicio() + "", Util.quotarStr(Global.Orgao.id)});
        }
    }

    @Override
    protected String condicoesSqlGrid() {
        // Limits the grid to the current organ, quoted as text, and to the current year in
        // Global.exercicio.
        return "P.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " and P.id_exercicio = " + Global.exercicio;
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

    /**
     * Replaces the grid with a MemorialCad panel, and an insert always hands the editor a null
     * key. When the editor reports it is done with no preselected process, the panel is removed,
     * the grid and main menu come back, and the data is reloaded. With a preselected process, only
     * the outer callback runs and the panel stays.
     */
    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }
        final MemorialCad cad = new MemorialCad(acesso, chave);
        cad.setCallback(new Callback() {

            @Override
            public void acao() {
                if (Global.processo == null) {
                    Memorial.this.remove(cad);
                    Memorial.this.exibirGrid(true);
                    Memorial.this.pnlMenuPrincipal.setVisible(true);

                    preencherGrid();
                } else {
                    if (callback != null) {
                        callback.acao();
                    }
                }

            }
        });

        // The grid and main menu are hidden before the panel is added, so only the editor shows.
        // The callback above restores both.
        exibirGrid(false);
        pnlMenuPrincipal.setVisible(false);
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
        return new String[]{"Processo", "Número", "Descrição"};
    }

    @Override
    protected String getGridSql() {
        // The inner join on all four key columns keeps only processes that have items. DISTINCT
        // then folds the one row per item back into one row per process.
        return " SELECT DISTINCT \n"
                + "P.processo, P.id_processo, P.objeto, P.id_modalidade, P.id_exercicio, P.id_orgao \n"
                + "FROM obtanix_processo P \n"
                + "INNER JOIN obtanix_processo_item PI on PI.id_processo = P.id_processo \n"
                + "and PI.id_modalidade = P.id_modalidade \n"
                + "and PI.id_exercicio = P.id_exercicio\n"
                + "and PI.id_orgao = P.id_orgao ";
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // Widths in the same order as getGridColunas: process, number, description.
        return new int[]{65, 65, 400};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        // These expressions follow the column order of getGridColunas, so the names from
        // getFiltrarNomes and getOrdenarNomes line up one to one with them.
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
        // The order matters: the constructor and remover index keys as 0 process, 1 modality, 2
        // year and 3 organ.
        return new String[]{"id_processo", "id_modalidade", "id_exercicio", "id_orgao"};
    }

    /**
     * Deletes cotations, memorial RCMS links and process items of one process on a single
     * transaction. It also puts linked RCMS BAIXA back to 'N'. Any exception rolls back
     * everything; only a failing rollback or close is logged.
     */
    @Override
    protected boolean remover(String[] chave) {
        String sql;
        String[] opcoes = {"Sim", "Não"};
        // The dialog returns the index of the chosen option. 'Sim' is index 0, which equals
        // JOptionPane.OK_OPTION, so only that choice deletes.
        if (JOptionPane.showOptionDialog(this, "Deseja exluir o memorial e possíveis cotações desse processo?", "Confirmacao", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.OK_OPTION) {
            // One transaction connection carries every query, update and delete below, so they
            // commit or roll back together.
            EddyConnection conn = acesso.novaTransacao();
            try {
                sql = "select count(id_processo_item) from obtanix_cotacao where "
                        + " id_processo=" + chave[0]
                        + " and "
                        + " id_modalidade=" + chave[1]
                        + " and "
                        + " id_exercicio=" + chave[2]
                        + " and "
                        + " id_orgao=" + chave[3];
                ResultSet qry = conn.createEddyStatement().executeQuery(sql);
                qry.next();
                // The quotation delete runs only when the count is above 0; with no quotations the
                // step is skipped.
                if (qry.getInt(1) > 0) {
                    sql = "delete from obtanix_cotacao where "
                            + " id_processo=" + chave[0]
                            + " and "
                            + " id_modalidade=" + chave[1]
                            + " and "
                            + " id_exercicio=" + chave[2]
                            + " and "
                            + " id_orgao=" + chave[3];
                    EddyStatement s = new EddyStatement(conn, conn.getSgbd());
                    s.executeUpdate(sql);
                    s.close();
                }
                qry.getStatement().close();
                qry.close();
                // The RCMS ids are gathered through the links before those links are deleted
                // below, because once the links are gone the ids can no longer be reached.
                String sql2 = "select DISTINCT L.ID_RCMS "
                        + "from OBTANIX_MEMORIAL_RCMS L "
                        + " inner join OBTANIX_PROCESSO_ITEM P on L.ID_PROCESSO_ITEM = P.ID_PROCESSO_ITEM "
                        + " where P.id_processo=" + chave[0]
                        + " and "
                        + " P.id_modalidade=" + chave[1]
                        + " and "
                        + " P.id_exercicio=" + chave[2]
                        + " and "
                        + " P.id_orgao=" + chave[3];

                ResultSet qry2 = conn.createEddyStatement().executeQuery(sql2);
                while (qry2.next()) {
                    // Each linked RCMS has BAIXA set back to 'N', matched on its id together with
                    // the organ and year taken from Global, not from the key.
                    sql = " update RCMS set BAIXA = 'N' where ID_RCMS = " + qry2.getInt(1) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and ID_EXERCICIO = " + Global.exercicio;
                    EddyStatement su = new EddyStatement(conn, conn.getSgbd());
                    su.executeUpdate(sql);
                    su.close();
                }
                qry2.getStatement().close();
                qry2.close();
                // Links in obtanix_memorial_rcms point at process items, so they are removed
                // before the items they reference.
                sql = "delete from obtanix_memorial_rcms where "
                        + " id_processo_item in (select id_processo_item from "
                        + " obtanix_processo_item where "
                        + " id_processo=" + chave[0]
                        + " and "
                        + " id_modalidade=" + chave[1]
                        + " and "
                        + " id_exercicio=" + chave[2]
                        + " and "
                        + " id_orgao=" + chave[3] + ")";
                EddyStatement s = new EddyStatement(conn, conn.getSgbd());
                s.executeUpdate(sql);
                s.close();

                sql = "delete from obtanix_processo_item where "
                        + " id_processo=" + chave[0]
                        + " and "
                        + " id_modalidade=" + chave[1]
                        + " and "
                        + " id_exercicio=" + chave[2]
                        + " and "
                        + " id_orgao=" + chave[3];
                System.out.println(sql);
                s = new EddyStatement(conn, conn.getSgbd());
                s.executeUpdate(sql);
                s.close();

                // The commit runs only after all steps have succeeded; any exception skips it and
                // goes to the rollback, and no message is shown to the user.
                conn.commit();
            } catch (Exception e) {
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                    Logger.getLogger(Memorial.class.getName()).log(Level.SEVERE, null, ex);
                }
            } finally {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger(Memorial.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // This runs whether the user confirmed or not, and whether the transaction committed or
        // rolled back; the method returns false in every case.
        super.preencherGrid();
        return false;
    }

    @Override
    protected void aoFechar() {
        // Lets the caller react when the search screen closes.
        if (callback != null) {
            callback.acao();
        }
    }

}
