/*
 * Starts the application and logs in through the login window. It checks the state a successful
 * login leaves in Global, the warnings for a wrong password or a missing órgão, and that the
 * system's SQL dialect runs on the test database. Each expected message is armed with
 * Sessao.responder before the action that shows it, and is then awaited for up to 30 seconds.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import componente.Acesso;

import eddydata.modelo.Login2;

import java.security.Permission;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void registroRecusaOInicio() throws Exception {
        SecurityManager anterior = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException that
        // carries the status. Main.main can then end without stopping the test JVM, and its exit
        // status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CompletableFuture<String> mensagem = Sessao.responder("Falha no registro do sistema", "OK");
            // Main.main runs on another thread because it stays busy until the registration
            // message is answered. Whatever it throws becomes the value of the future instead of
            // failing that thread.
            CompletableFuture<Throwable> fim = CompletableFuture.supplyAsync(() -> {
                try {
                    Main.main(new String[0]);
                    return null;
                } catch (Throwable t) {
                    return t;
                }
            });
            assertTrue(mensagem.get(30, TimeUnit.SECONDS).contains("Falha no registro do sistema"));
            // "exit 0" shows that Main called System.exit(0) after the registration message was
            // dismissed.
            assertEquals("exit 0", fim.get(30, TimeUnit.SECONDS).getMessage());
        } finally {
            // The previous manager is put back even if an assertion failed, so later tests can
            // exit normally.
            System.setSecurityManager(anterior);
        }
    }

    @Test
    void usuarioNovoChegaAJanelaPrincipal() throws Exception {
        // The method reference runs Sessao.abrirLogin() at once on the test thread; only the
        // dispose runs on the event thread.
        Sessao.noEdt(Sessao.abrirLogin()::dispose);
        // The parameter is switched on for this órgão and exercício, so Global.utilizarCondPgto
        // being true shows the parameters were loaded for that pair. The finally block sets it
        // back to 'N'.
        Sessao.sql("UPDATE COMPRA_PARAMETRO SET UTILIZAR_COND_PGTO = 'S' WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?",
                Sessao.ORGAO, Sessao.EXERCICIO);
        try {
            // Any main window left by an earlier test is disposed first, so the checks below read
            // state produced by this login.
            if (Global.principal != null) {
                Sessao.noEdt(Global.principal::dispose);
            }
            FrmPrincipal principal = Sessao.principal();
            assertTrue(principal.isShowing());
            assertEquals(Sessao.ORGAO, Global.Orgao.id);
            assertNotNull(Global.Orgao.nome);
            assertEquals(Sessao.EXERCICIO, Global.exercicio);
            assertEquals(Sessao.EXERCICIO, Global.Competencia.ano);
            assertEquals("TESTE", Global.Usuario.login);
            assertEquals("USUÁRIO DE TESTE", Global.Usuario.nome);
            assertTrue(Global.administrador);
            assertTrue(Global.utilizarCondPgto, "parâmetros de compra do órgão e exercício");
            assertNotNull(Global.configuracao[5], "configuração carregada");
        } finally {
            Sessao.sql("UPDATE COMPRA_PARAMETRO SET UTILIZAR_COND_PGTO = 'N' WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?",
                    Sessao.ORGAO, Sessao.EXERCICIO);
        }
    }

    @Test
    void senhaErradaERecusada() throws Exception {
        Login2 login = Sessao.abrirLogin();
        CompletableFuture<String> aviso = Sessao.responder("Usuário ou senha inválidos", "OK");
        // The login window must still be showing after the warning, since a failed login does not
        // go on to the main window.
        Sessao.logar(login, "ADMIN", "errada", Sessao.ORGAO, Sessao.EXERCICIO);
        aviso.get(30, TimeUnit.SECONDS);
        assertTrue(login.isShowing());
        Sessao.noEdt(login::dispose);
    }

    @Test
    void semOrgaoOLoginERecusado() throws Exception {
        Login2 login = Sessao.abrirLogin();
        CompletableFuture<String> aviso = Sessao.responder("Selecione um órgão!", "OK");
        // No órgão and no exercício are chosen, which must produce the "Selecione um órgão!"
        // warning instead of a login.
        Sessao.logar(login, "ADMIN", "admin", null, null);
        aviso.get(30, TimeUnit.SECONDS);
        assertTrue(login.isShowing());
        Sessao.noEdt(login::dispose);
    }

    @Test
    void dialetoDoSistemaRodaNoMariaDb() throws Exception {
        Sessao.abrirLogin().dispose();
        Acesso a = Sessao.acesso();
        try (Statement s = a.createEddyStatement()) {
            // The test expects "first 1" and the (NOLOCK) hint, as sent through
            // createEddyStatement, to run on MariaDB. The result must be exactly one row: the
            // lowest ID_USUARIO, whose login is ADMIN.
            ResultSet rs = s.executeQuery("select first 1 LOGIN from USUARIO (NOLOCK) order by ID_USUARIO");
            assertTrue(rs.next());
            assertEquals("ADMIN", rs.getString(1));
            assertFalse(rs.next());
            // The function form FIRST(1), || concatenation and ISNULL(NULL, 'x') are combined
            // here, so the value must be the highest user's login followed by "-x".
            rs = s.executeQuery("select (select FIRST(1) LOGIN from USUARIO U (NOLOCK) order by ID_USUARIO desc) || '-' || ISNULL(NULL, 'x') from VERSAO");
            assertTrue(rs.next());
            assertTrue(rs.getString(1).endsWith("-x"), rs.getString(1));
        }
    }
}
