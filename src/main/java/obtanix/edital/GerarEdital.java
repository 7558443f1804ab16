package obtanix.edital;

import componente.Acesso;
import componente.Util;

import java.io.File;

import javax.swing.JFileChooser;

import obtanix.DlgBuscaProcesso;
import obtanix.Global;

/**
 * Generates an edital: a process is chosen in DlgBuscaProcesso, then the template and the file to
 * write; the template's tags are filled by SubstituidorTag for that process.
 */
public class GerarEdital implements DlgBuscaProcesso.Callback {

    private final Acesso acesso;

    public GerarEdital(Acesso acesso) {
        this.acesso = acesso;
    }

    public void exibir() {
        new DlgBuscaProcesso(acesso.getEddyConexao(), this).setVisible(true);
    }

    @Override
    public void acao(DlgBuscaProcesso.Processo processo) {
        // A null process means the search was closed without a choice.
        if (processo == null) {
            return;
        }
        JFileChooser modelo = new JFileChooser();
        modelo.setDialogTitle("Modelo do edital");
        // Cancelling either chooser ends without writing anything.
        if (modelo.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The save dialog opens in the template's folder.
        JFileChooser saida = new JFileChooser(modelo.getCurrentDirectory());
        saida.setDialogTitle("Salvar edital como");
        if (saida.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File arquivo = saida.getSelectedFile();
        // SubstituidorTag's queries read the exercício from Global: the chosen process's, while it writes.
        int exercicio = Global.exercicio;
        Global.exercicio = processo.getId_exercicioEscolhido();
        try {
            new GerarEditalParser(new SubstituidorTag(acesso.getEddyConexao(), processo)).gerar(modelo.getSelectedFile(), arquivo);
        } catch (Exception e) {
            Util.erro("Falha ao gerar o edital.", e);
            // The finally block still restores the exercício before this return, and no success
            // message is shown.
            return;
        } finally {
            // Global is shared by the whole program, so the exercício is restored even when
            // generation fails.
            Global.exercicio = exercicio;
        }
        Util.mensagemInformacao("Edital gerado em " + arquivo.getAbsolutePath());
    }
}
