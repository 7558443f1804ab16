/*
 * Lists the current órgão's processes that have at least one item and opens a MapaPrecoCad form
 * for the chosen one. When Global.processo is set, the constructor skips the list and opens that
 * process's form directly, and closing the form then calls the outer callback. When it is null,
 * closing the form brings back the refreshed grid. Unlike the judgement screen, no modality needs
 * confirmation and the main menu is never hidden.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

public class MapaPreco extends ModeloAbstratoBusca  {

    private Callback callback;
    private Acesso acesso;
    private String login;
    private String id_aplicativo;
    private boolean administrador;

    public MapaPreco(Acesso acesso, Callback callback, String login, String id_aplicativo, boolean administrador) {
        super(acesso, "Mapa de preço");
        this.login = login;
        this.callback = callback;
        this.id_aplicativo = id_aplicativo;
        this.administrador = administrador;
        this.acesso = acesso;
        
        // Model column 1 is id_processo, displayed under "Número", so it alone gets the
        // "####/####" mask.
        super.addExternalFilter(new EddyTableModel.ExternalFilter(){
            @Override
            public Object filter(EddyTableModel eddyModel, Object val, int rowIndex, int modelIndex) {
                if (modelIndex == 1) {
                    return Util.mascarar("####/####", val.toString() );
                }
                return val;
            }
        });                
        
        if (Global.processo==null) {
            preencherGrid();
        } else {
            // The key follows getChavePrimaria order, with the text fields quoted and modality and
            // year as plain numbers.
            cadastro(ModeloCadastro.TipoOperacao.alteracao, new String[]{ 
                    Util.quotarStr(Global.processo.getId_processo()), 
                    Global.processo.getId_modalidade()+"", 
                    Global.processo.getId_exercicio()+"", 
                    Util.quotarStr(Global.Orgao.id)
             });
        }
        
        // Hides the include label, so processes are only picked from the list or preselected.
        lblIncluir.setVisible(false);
    }

    @Override
    protected String condicoesSqlGrid() {
        // Only the current órgão is filtered here. The credenciamento restriction of the judgement
        // screen is absent.
        return "P.id_orgao = " + Util.quotarStr(Global.Orgao.id);
    }

    @Override
    protected void inserir() {
        cadastro(ModeloCadastro.TipoOperacao.insercao, null);
    }

    @Override
    protected void alterar() {
        // A null key means no row is selected, so the user is told to pick one instead of opening
        // an empty form.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
        }
    }

    @Override
    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        // Insertion always opens the form with a null key.
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }

        MapaPrecoCad cad = new MapaPrecoCad(acesso, chave);
        // In grid mode the form panel is removed and the grid shown and reloaded. Otherwise the
        // outer callback, if any, takes over.
        cad.setCallback(new Callback() {
            @Override
            public void acao() {
                if (Global.processo==null) {
                    remove(cad);
                    exibirGrid(true);
                    preencherGrid();
                } else {
                    if (callback != null) {
                        callback.acao();
                    }
                }
            }
        });
        // Only the grid is hidden before the form is added. The callback above shows it again in
        // grid mode.
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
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
        // The inner join with obtanix_processo_item on the four key columns keeps processes with
        // items, and DISTINCT gives one row per process however many items it has.
        return 
            "SELECT DISTINCT P.processo, P.id_processo, P.objeto, P.id_modalidade, P.id_exercicio, P.id_orgao FROM obtanix_processo P\n" +
            "INNER JOIN obtanix_processo_item PI on PI.id_processo = P.id_processo and PI.id_modalidade = P.id_modalidade and PI.id_exercicio = P.id_exercicio and PI.id_orgao = P.id_orgao";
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
        // Filter and sort fields match the column titles one to one.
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
        // Same key order the constructor uses when it builds the key from Global.processo.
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
        // Closing the screen notifies the outer callback when one was given.
        if (callback != null) {
            callback.acao();
        }
    }
}
