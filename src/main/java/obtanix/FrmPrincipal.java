/*
 * Main window that swaps one screen panel at a time into its centre and opens report windows on
 * top of it. Every screen gets the shared fecharTela callback, which leads to exibir(null) and
 * empties the centre; exibir is the only place that replaces the panel and tracks it in tela. The
 * Global session values (órgão, exercício, user) must be filled in before construction, because
 * the title and the status line read them there.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The main window: a menu with the system's screens. A screen panel fills the window until it
 * closes; the options dialogs of the reports open over it.
 */
public class FrmPrincipal extends JFrame {

    private final Acesso acesso;
    private final JPanel pnlTela = new JPanel(new BorderLayout());
    private final JMenu mnuLicitacao = new JMenu("Licitação");
    private final JMenu mnuRelatorios = new JMenu("Relatórios");
    /**
     * The panel now shown in pnlTela, or null; exibir needs it to remove the old panel.
     */
    private JPanel tela;
    /**
     * Handed to every screen opened from the menu; calling acao removes that screen from the
     * window.
     */
    private final Callback fecharTela = new Callback() {

        @Override
        public void acao() {
            exibir(null);
        }
    };

    public FrmPrincipal(Acesso acesso) {
        // Global.Orgao.nome, Global.exercicio and Global.Usuario.nome are read once here, so later
        // changes do not reach the title.
        super("Licitação - " + Global.Orgao.nome + " - " + Global.exercicio + " - " + Global.Usuario.nome);
        this.acesso = acesso;
        // Loads the settings row and its flags before any menu item can open a screen that reads
        // them, such as exibe_valor_referencia, which is used when the pregão bids start.
        Global.atualizaConfiguracao(acesso);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JMenuBar menu = new JMenuBar();
        menu.add(mnuLicitacao);
        menu.add(mnuRelatorios);
        // Each click builds a new screen, so reopening a menu item starts it fresh instead of
        // resuming the earlier instance.
        item(mnuLicitacao, "Memorial", () -> exibir(new Memorial(acesso, fecharTela)));
        item(mnuLicitacao, "Proponentes", () -> {
            ProponenteCad tela = new ProponenteCad(acesso, null);
            // The callback is set after construction because this constructor does not take one.
            tela.setCallback(fecharTela);
            exibir(tela);
        });
        item(mnuLicitacao, "Estimativa de Preços", () -> exibir(new Estimativa(acesso, fecharTela, Global.Usuario.login, "OBTANIX", Global.administrador)));
        item(mnuLicitacao, "Mapa de Preço", () -> exibir(new MapaPreco(acesso, fecharTela, Global.Usuario.login, "OBTANIX", Global.administrador)));
        item(mnuLicitacao, "Julgamento", () -> exibir(new Julgamento(acesso, fecharTela, Global.Usuario.login, "OBTANIX", Global.administrador)));
        item(mnuLicitacao, "Pregão", () -> exibir(new Pregao(acesso, fecharTela, Global.Usuario.login, "OBTANIX", Global.administrador)));
        item(mnuLicitacao, "Ordem de Compra", () -> {
            CompraCad compra = new CompraCad(acesso, null);
            compra.setCallback(fecharTela);
            exibir(compra);
        });
        item(mnuLicitacao, "Configuração", () -> exibir(new Configuracao(acesso, fecharTela, Global.Usuario.login, "OBTANIX", Global.administrador)));
        // The edital and the reports open their own windows and leave the current screen in place.
        item(mnuLicitacao, "Gerar Edital", () -> new obtanix.edital.GerarEdital(acesso).exibir());
        item(mnuRelatorios, "Processos", () -> new RltProcesso(acesso).setVisible(true));
        item(mnuRelatorios, "Julgamento", () -> new RltJulgamento(acesso).setVisible(true));
        item(mnuRelatorios, "Ata do Pregão", () -> new RltAtaPregao(acesso).setVisible(true));
        item(mnuRelatorios, "Descrição dos Lotes", () -> new RltDescricaoLotes(acesso).setVisible(true));
        item(mnuRelatorios, "RPL", () -> new DlgRpl(acesso).setVisible(true));
        item(mnuRelatorios, "Mapa de Preços (XLS)", () -> new RltMapaPrecosXLS(acesso).setVisible(true));
        item(mnuRelatorios, "Contratos", () -> new RltContrato(acesso).setVisible(true));
        item(mnuRelatorios, "Cronograma", () -> new RltCronograma(acesso).setVisible(true));
        item(mnuRelatorios, "Edital de Adjudicação", () -> new RltEditalAdjudicacao(acesso).setVisible(true));
        item(mnuRelatorios, "Edital de Homologação", () -> new RltEditalHomologacao(acesso).setVisible(true));
        item(mnuRelatorios, "Estimativa", () -> new RltEstimativa(acesso).setVisible(true));
        item(mnuRelatorios, "Listagem de Presença", () -> new RltListagemPresenca(acesso).setVisible(true));
        item(mnuRelatorios, "Consulta de Preços", () -> new RltConsultaPrecos(acesso).setVisible(true));
        // The same class serves two reports, chosen by the boolean: false gives Pré-Julgamento,
        // true the ata of the session.
        item(mnuRelatorios, "Pré-Julgamento", () -> new RltPorProcesso(acesso, false).exibir());
        item(mnuRelatorios, "Ata da Sessão do Pregão", () -> new RltPorProcesso(acesso, true).exibir());
        item(mnuRelatorios, "Contratos x Preço de Referência", () -> new RltEstimativaContrato(acesso).setVisible(true));
        JMenu mnuSistema = new JMenu("Sistema");
        item(mnuSistema, "Sair", new Runnable() {

            @Override
            public void run() {
                // Disposes this frame.
                dispose();
            }
        });
        menu.add(mnuSistema);
        setJMenuBar(menu);
        getContentPane().add(pnlTela);
        // Fixed at the bottom outside pnlTela, so swapping screens never removes it.
        getContentPane().add(new JLabel(" Usuário: " + Global.Usuario.login), BorderLayout.SOUTH);
        setSize(1024, 740);
        setLocationRelativeTo(null);
    }

    /**
     * Adapts a Runnable to the item's click, adds the item to the menu in call order (the order
     * shown) and returns it.
     */
    private JMenuItem item(JMenu menu, String texto, final Runnable acao) {
        JMenuItem item = new JMenuItem(texto);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                acao.run();
            }
        });
        menu.add(item);
        return item;
    }

    /** Shows a screen panel in place of the one open; null only closes it. */
    private void exibir(JPanel nova) {
        // The old panel must leave first: adding a new one without removing it would keep the old
        // one as a child of pnlTela.
        if (tela != null) {
            pnlTela.remove(tela);
        }
        tela = nova;
        if (nova != null) {
            pnlTela.add(nova);
        }
        // Adding or removing components in a visible container does not lay it out or repaint it,
        // so both calls are needed for the change to show.
        pnlTela.revalidate();
        pnlTela.repaint();
    }
}
