/*
 * Drives the Configuração screen from the main window's menu. It ticks the pregão presencial box,
 * types a new licitação room and saves, then checks the OBTANIX_CONFIGURACAO row and the values
 * held in Global. The listed columns of row 1 are read first and written back in the finally
 * block, and Global is reloaded from them, so later tests see the old configuration.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ConfiguracaoTest {

    /**
     * One column order serves both the snapshot SELECT and the restoring UPDATE, so each saved
     * value goes back to its own column. SALA_LICITACOES is at index 5 and
     * UTILIZAR_PREGAO_PRESENCIAL at 16, the indexes read from Global.configuracao below.
     */
    private static final String[] COLUNAS = ("JULGAR_SEMPRE, EDITOR_EXTERNO, PREFEITO, DIRETOR_JURIDICO, REGISTRO_OAB, SALA_LICITACOES, CARGO, "
            + "RETIRAR_LISTA, VENCIMENTO, USAR_DESCRICAO, LIBERA_JULGAMENTO, PRESIDENTE_OBTANIX, CARGO_SECRETARIO, LIBERA_MEMORIAL, SECRETARIO, "
            + "PRECO_REFERENCIA, UTILIZAR_PREGAO_PRESENCIAL, ORDER_CLASSIFICACAO, DESCLASSIFICAR_ITEM, BUSCA_FORNECEDOR_CNPJ, DIRETORIA_REQUISITANTE, "
            + "PROPONENTE_CHECK, INCLUIR_VALOR_REFERENCIA, VALIDAR_PROPOSTA_ESCRITA").split(", ");

    @Test
    void salvarConfiguracaoAtualizaGlobal() throws Exception {
        FrmPrincipal p = Sessao.principal();
        Object[] antes = Sessao.linhas("SELECT " + String.join(", ", COLUNAS) + " FROM OBTANIX_CONFIGURACAO WHERE ID_CONFIGURACAO = 1").get(0);
        boolean presencial = Global.utilizarPregaoPresencial;
        try {
            Sessao.menu("Licitação", "Configuração");
            Configuracao tela = Sessao.esperar(() -> Sessao.achar(p.getContentPane(), Configuracao.class, null));
            Sessao.noEdt(() -> {
                Sessao.achar(tela, JCheckBox.class, "Utilizar Módulo de Pregão Presencial").doClick();
                JTabbedPane abas = Sessao.achar(tela, JTabbedPane.class, null);
                // The first text field of the Endereços tab is the one the assertions below expect
                // to be stored as SALA_LICITACOES.
                Sessao.achar((Container) abas.getComponentAt(abas.indexOfTab("Endereços")), JTextField.class, null).setText("SALA D'ÁGUA 4");
                Sessao.achar(tela, JButton.class, "Salvar & Fechar").doClick();
            });
            // doClick runs synchronously on the event thread, so by now Salvar & Fechar has
            // already removed the screen from the content pane.
            assertNull(Sessao.achar(p.getContentPane(), Configuracao.class, null));
            assertEquals("SALA D'ÁGUA 4", Sessao.valor("SELECT SALA_LICITACOES FROM OBTANIX_CONFIGURACAO WHERE ID_CONFIGURACAO = 1"));
            assertEquals("SALA D'ÁGUA 4", Global.configuracao[5]);
            // The box was clicked once, so the flag must flip: a run that starts with presencial
            // true expects "0", and one that starts false expects "1".
            assertEquals(presencial ? "0" : "1", Global.configuracao[16]);
            assertEquals(!presencial, Global.utilizarPregaoPresencial);
        } finally {
            // Joining with " = ?, " and adding a final " = ?" gives "JULGAR_SEMPRE = ?,
            // EDITOR_EXTERNO = ?, ... VALIDAR_PROPOSTA_ESCRITA = ?", with one placeholder per
            // value in antes, in the same order.
            Sessao.sql("UPDATE OBTANIX_CONFIGURACAO SET " + String.join(" = ?, ", COLUNAS) + " = ? WHERE ID_CONFIGURACAO = 1", antes);
            Global.atualizaConfiguracao(Sessao.acesso());
        }
    }
}
