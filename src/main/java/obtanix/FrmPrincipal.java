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
    private JPanel tela;
    private final Callback fecharTela = new Callback() {

        @Override
        public void acao() {
            exibir(null);
        }
    };

    public FrmPrincipal(Acesso acesso) {
        super("Licitação - " + Global.Orgao.nome + " - " + Global.exercicio + " - " + Global.Usuario.nome);
        this.acesso = acesso;
        Global.atualizaConfiguracao(acesso);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JMenuBar menu = new JMenuBar();
        menu.add(mnuLicitacao);
        menu.add(mnuRelatorios);
        item(mnuLicitacao, "Configuração", () -> exibir(new Configuracao(acesso, fecharTela, Global.Usuario.login, "OBTANIX", Global.administrador)));
        item(mnuLicitacao, "Proponentes", () -> {
            ProponenteCad tela = new ProponenteCad(acesso, null);
            tela.setCallback(fecharTela);
            exibir(tela);
        });
        JMenu mnuSistema = new JMenu("Sistema");
        item(mnuSistema, "Sair", new Runnable() {

            @Override
            public void run() {
                dispose();
            }
        });
        menu.add(mnuSistema);
        setJMenuBar(menu);
        getContentPane().add(pnlTela);
        getContentPane().add(new JLabel(" Usuário: " + Global.Usuario.login), BorderLayout.SOUTH);
        setSize(1024, 740);
        setLocationRelativeTo(null);
    }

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
        if (tela != null) {
            pnlTela.remove(tela);
        }
        tela = nova;
        if (nova != null) {
            pnlTela.add(nova);
        }
        pnlTela.revalidate();
        pnlTela.repaint();
    }
}
