/*
 * Lists the current órgão's processes that have at least one proponent and are not credenciamento,
 * and opens a JulgamentoCad form to edit the chosen one. Global.processo decides the mode. When it
 * is null the screen starts as a searchable grid, and each form that closes returns to that
 * refreshed grid. When it is set, the constructor skips the grid and opens that process's form at
 * once, and closing the form hands control to the outer callback. Keys are always passed in
 * getChavePrimaria order.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

public class Julgamento extends ModeloAbstratoBusca  {

    /**
     * Outer callback, which may be null. It runs on close and when a form opened for a preselected
     * process finishes, so every use checks it first.
     */
    private Callback callback;
    private Acesso acesso;

    public Julgamento(Acesso acesso, Callback callback, String login, String id_aplicativo, boolean administrador) {
        super(acesso, "Julgamento");
        this.callback = callback;
        this.acesso = acesso;
        
        // Model column 1 holds id_processo, shown under "Número", so only that column goes through
        // the "####/####" mask. Every other value is returned unchanged.
        super.addExternalFilter(new EddyTableModel.ExternalFilter(){
            @Override
            public Object filter(EddyTableModel eddyModel, Object val, int rowIndex, int modelIndex) {
                if (modelIndex == 1) {
                    return Util.mascarar("####/####", val.toString() );
                }
                return val;
            }
        });                
        
        // The key is built in getChavePrimaria order: process and órgão are quoted with
        // Util.quotarStr, while modality and year are appended as plain numbers.
        if (Global.processo==null) {
            preencherGrid();
        } else {
            if (Global.processo.getId_modalidade() != 7) {
                cadastro(ModeloCadastro.TipoOperacao.alteracao, new String[]{ 
                    Util.quotarStr(Global.processo.getId_processo()), 
                    Global.processo.getId_modalidade()+"", 
                    Global.processo.getId_exercicio()+"", 
                    Util.quotarStr(Global.Orgao.id)
                 });
            } else {
                // Modality 7 needs the user to confirm the warning first. Declining returns from
                // the constructor before anything below it runs.
                if (!Util.confirmado("Atenção! Pregão não pode ser julgado automaticamente! Continuar assim mesmo?")) {
                    return;
                }
                cadastro(ModeloCadastro.TipoOperacao.alteracao, new String[]{ 
                    Util.quotarStr(Global.processo.getId_processo()), 
                    Global.processo.getId_modalidade()+"", 
                    Global.processo.getId_exercicio()+"", 
                    Util.quotarStr(Global.Orgao.id)
                 });                
            }
        }
        // Hides the include label so this list is only used to pick existing processes.
        lblIncluir.setVisible(false);
    }

    @Override
    protected String condicoesSqlGrid() {
        // Limits the grid to the current órgão and to processes whose credenciamento flag is null
        // or 'N'.
        return "P.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
                " and (P.credenciamento is null or P.credenciamento = 'N')";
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
            // Index 1 is id_modalidade because of the getChavePrimaria order. A selected row with
            // modality "7" asks the same confirmation as the constructor, and cancelling leaves
            // the grid untouched.
            if (!chave[1].equals("7")) {
                cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
            } else {
                if (!Util.confirmado("Atenção! Pregão não pode ser julgado automaticamente! Continuar assim mesmo?")) {
                    return;
                }
                cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
            }
        }
    }

    @Override
    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        // Insertion always opens the form with a null key, discarding whatever key was passed.
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }

        try {
            JulgamentoCad cad = new JulgamentoCad(acesso, chave);
            // In grid mode, finishing the form removes its panel, shows the grid and main menu
            // again and reloads the rows so edits appear. In preselected mode it defers to the
            // outer callback instead.
            cad.setCallback(new Callback() {
                @Override
                public void acao() {
                    if (Global.processo == null) {
                        remove(cad);
                        exibirGrid(true);
                        pnlMenuPrincipal.setVisible(true);
                        preencherGrid();
                    } else {
                        if (callback != null) {
                            callback.acao();
                        }
                    }
                }
            });
            // Grid and main menu are hidden before the form is added so only the form shows. The
            // callback above reverses this in grid mode.
            exibirGrid(false);
            pnlMenuPrincipal.setVisible(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTabela() {
        return "obtanix_processo";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{
                    "Processo", "Número", "Descrição"
                };
    }

    @Override
    protected String getGridSql() {
        // The inner join with obtanix_proponente on all four key columns keeps only processes that
        // have proponents. DISTINCT folds a process with several proponents into one row.
        return 
            "SELECT DISTINCT \n" +                
            "   P.processo, \n" +
            "   P.id_processo, \n" +
            "   P.objeto, \n" +
            "   P.id_modalidade, \n" +
            "   P.id_exercicio, \n" +
            "   P.id_orgao \n" +
            "FROM obtanix_processo P\n" + 
            "INNER JOIN obtanix_proponente PR \n" +
            "   on PR.id_processo = P.id_processo \n" +
            "   and PR.id_modalidade = P.id_modalidade \n" +
            "   and PR.id_exercicio = P.id_exercicio \n" +
            "   and PR.id_orgao = P.id_orgao";
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // Widths follow the order of getGridColunas.
        return new int[]{65, 65, 400};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Filter and sort share these three fields, aligned one to one with the column titles.
        return new String[]{
                    "P.processo", "P.id_processo", "P.objeto"
                };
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
        // alterar and the constructor both depend on this order, with modality at index 1.
        return new String[]{
                    "id_processo", "id_modalidade", "id_exercicio", "id_orgao"
                };
    }

    @Override
    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
}
