package obtanix;

import componente.Acesso;
import componente.Propriedades;

import eddydata.modelo.Login2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test support: the program's start behind the registration check, the answering of its modal
 * dialogs from another thread, and plain SQL to set up and read the database.
 */
public final class Sessao {

    public static final String ORGAO = "01";
    public static final int EXERCICIO = 2026;
    private static Acesso acesso;

    private Sessao() {
    }

    /** A copy of the shipped acesso.ini, so that the login's saved choices leave it alone. */
    public static Propriedades propriedades() throws Exception {
        // createTempFile already makes the file, so the copy needs REPLACE_EXISTING or it fails
        // with FileAlreadyExistsException. The source path is relative to the working directory.
        Path copia = Files.createTempFile("acesso", ".ini");
        copia.toFile().deleteOnExit();
        Files.copy(Paths.get("acesso.ini"), copia, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Propriedades p = new Propriedades(copia.toString());
        p.carregar();
        return p;
    }

    /** The test's own access to the database named in acesso.ini. */
    public static synchronized Acesso acesso() throws Exception {
        // Built once per JVM. The method is synchronized so that concurrent callers share the same
        // Acesso.
        if (acesso == null) {
            Propriedades p = propriedades();
            acesso = new Acesso(p.getPropriedade("sgbd"), p.getPropriedade("caminho"),
                    p.getPropriedade("usuario"), p.getPropriedade("senha"));
        }
        return acesso;
    }

    /** Shows the login as Main does and waits until it is connected and usable. */
    public static Login2 abrirLogin() throws Exception {
        final Propriedades p = propriedades();
        SwingUtilities.invokeLater(() -> Main.exibirLogin(p));
        // A Login2 without a component named "login" gives null here. The NullPointerException
        // then ends the wait at once instead of timing out.
        return esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Login2 && w.isShowing() && achar(w, JTextField.class, "login").isEnabled()) {
                    return (Login2) w;
                }
            }
            return null;
        });
    }

    /** Fills the login and presses Entrar. */
    public static void logar(Login2 login, String usuario, String senha, String orgao, Integer exercicio) throws Exception {
        noEdt(() -> {
            achar(login, JTextField.class, "login").setText(usuario);
            achar(login, JTextField.class, "senha").setText(senha);
            JComboBox<?> cbxOrgao = achar(login, JComboBox.class, "orgao");
            // Clears the selection first, so that a null or unmatched orgao leaves nothing
            // selected. The loop has no break, so the last matching item wins.
            cbxOrgao.setSelectedIndex(-1);
            for (int i = 0; i < cbxOrgao.getItemCount(); i++) {
                // The trailing space keeps "01" from matching an item such as "010 ...".
                if (orgao != null && cbxOrgao.getItemAt(i).toString().startsWith(orgao + " ")) {
                    cbxOrgao.setSelectedIndex(i);
                }
            }
            if (exercicio != null) {
                achar(login, JComboBox.class, "exercicio").setSelectedItem(exercicio);
            }
        });
        // This is invokeLater, not invokeAndWait, because the click may open a modal dialog that
        // would block until it is closed. The caller must wait for the outcome itself.
        SwingUtilities.invokeLater(() -> achar(login, AbstractButton.class, "Entrar").doClick());
    }

    /** Logs in once per test run with a user of the tests' own and returns the main window. */
    public static synchronized FrmPrincipal principal() throws Exception {
        // A main window that has been disposed is replaced by a new login.
        if (Global.principal == null || !Global.principal.isDisplayable()) {
            // Cleared so that the wait below cannot return the old window.
            Global.principal = null;
            Login2 login = abrirLogin();
            // INSERT IGNORE lets later runs pass when user 900 already exists.
            sql("INSERT IGNORE INTO USUARIO (ID_USUARIO, NOME, LOGIN, SENHA, ID_PERFIL) VALUES (900, 'USUÁRIO DE TESTE', 'TESTE', 'teste', 0)");
            logar(login, "TESTE", "teste", ORGAO, EXERCICIO);
            esperar(() -> Global.principal != null && Global.principal.isShowing() ? Global.principal : null);
        }
        return Global.principal;
    }

    /** Clicks an entry of the main window's menu. */
    public static void menu(String menu, String item) throws Exception {
        FrmPrincipal p = principal();
        SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < p.getJMenuBar().getMenuCount(); i++) {
                JMenu m = p.getJMenuBar().getMenu(i);
                // Only menus with that exact text are searched. getItem gives null for separators,
                // hence the null check.
                for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                    JMenuItem it = m.getItem(j);
                    if (it != null && it.getText().equals(item)) {
                        it.doClick();
                        return;
                    }
                }
            }
            // This is thrown on the event thread, so it goes to that thread's handler and not to
            // the caller of menu.
            throw new IllegalArgumentException(menu + " > " + item);
        });
    }

    /** Waits (up to 20 s) for a value that is neither null nor false (a condition gives true). */
    public static <T> T esperar(Callable<T> condicao) throws Exception {
        // 20000 ms deadline. The condition is polled every 100 ms and always gets one last check
        // after the deadline.
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            AtomicReference<T> r = new AtomicReference<>();
            // The condition runs on the event thread. invokeAndWait throws an Error when called
            // from that thread, so esperar must be called from another one. An exception in the
            // condition ends the wait at once.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r.set(condicao.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            T valor = r.get();
            // Boolean.FALSE counts as not ready, so a Callable<Boolean> can serve as a condition.
            if (valor != null && !Boolean.FALSE.equals(valor)) {
                return valor;
            }
            if (System.currentTimeMillis() > fim) {
                StringBuilder abertas = new StringBuilder("tempo esgotado; janelas:");
                for (Window w : Window.getWindows()) {
                    JOptionPane op = w.isShowing() ? achar(w, JOptionPane.class, null) : null;
                    if (w.isShowing()) {
                        abertas.append(" [").append(w instanceof JDialog ? ((JDialog) w).getTitle() : w.getClass().getSimpleName())
                                .append(op == null ? "" : ": " + op.getMessage()).append(']');
                    }
                }
                throw new AssertionError(abertas.toString());
            }
            Thread.sleep(100);
        }
    }

    /**
     * Runs r on the event thread and waits. Like esperar, it must not be called from the event
     * thread.
     */
    public static void noEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The showing dialog of that title. */
    public static JDialog dialogo(String titulo) throws Exception {
        return esperar(() -> {
            for (Window w : Window.getWindows()) {
                // titulo must not be null.
                if (w instanceof JDialog && w.isShowing() && titulo.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /**
     * Answers, from another thread, the next message or question whose text holds the given
     * words, by pressing the given button; the future gives the whole text.
     */
    public static CompletableFuture<String> responder(String trecho, String botao) {
        // This runs on a pool thread because esperar cannot run on the event thread. Call it
        // before the action that opens the dialog, since that action blocks until the dialog is
        // answered.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return esperar(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            JOptionPane op = achar(w, JOptionPane.class, null);
                            if (op != null && String.valueOf(op.getMessage()).contains(trecho)) {
                                // With no button of that name, achar gives null. The future then
                                // completes exceptionally, as it does on a timeout.
                                achar(w, AbstractButton.class, botao).doClick();
                                return String.valueOf(op.getMessage());
                            }
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The first component of that type inside c whose name or text is nome (any, when null). */
    public static <T> T achar(Container c, Class<T> tipo, String nome) {
        // The search is depth-first with each component ahead of its children, and c itself is
        // never tested. A name matches getName or a button's text.
        List<T> todos = todos(c, tipo, x -> nome == null || nome.equals(x.getName())
                || (x instanceof AbstractButton && nome.equals(((AbstractButton) x).getText())));
        return todos.isEmpty() ? null : todos.get(0);
    }

    public static <T> List<T> todos(Container c, Class<T> tipo, Predicate<Component> filtro) {
        List<T> lista = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (tipo.isInstance(x) && filtro.test(x)) {
                lista.add(tipo.cast(x));
            }
            if (x instanceof Container) {
                lista.addAll(todos((Container) x, tipo, filtro));
            }
        }
        return lista;
    }

    /** Runs a statement with parameters on its own connection and commits it. */
    public static int sql(String sql, Object... valores) throws Exception {
        // Each call opens and closes a connection of its own. When the statement throws, commit is
        // never reached.
        try (Connection c = acesso().novaTransacao(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            int n = ps.executeUpdate();
            c.commit();
            return n;
        }
    }

    /** The rows of a query, each as an Object[]. */
    public static List<Object[]> linhas(String sql, Object... valores) throws Exception {
        // This is the shared connection, which is left open.
        return linhas(acesso().getEddyConexao(), sql, valores);
    }

    /** The rows of a query on that connection. */
    public static List<Object[]> linhas(Connection c, String sql, Object... valores) throws Exception {
        List<Object[]> linhas = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            // The ResultSet is closed with its statement.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Object[] l = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < l.length; i++) {
                    l[i] = rs.getObject(i + 1);
                }
                linhas.add(l);
            }
        }
        return linhas;
    }

    /** The first column of the first row, or null. */
    public static Object valor(String sql, Object... valores) throws Exception {
        List<Object[]> l = linhas(sql, valores);
        // Both "no row" and an SQL NULL give null.
        return l.isEmpty() ? null : l.get(0)[0];
    }
}
