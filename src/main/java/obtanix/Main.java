/*
 * Starts the application and turns a successful login into a set of static Global values. main
 * checks the registration, copies standard error into an error log, loads acesso.ini and shows a
 * splash screen whose callback opens the login window. That window is an anonymous Login2
 * subclass. After connecting, it registers jar updates, downloads a library, fills the órgão and
 * exercise combos and enforces the minimum version stored in the database. After login, it reads
 * the user, stock, unit and órgão data into Global, loads purchase and accounting flags through
 * inicializarGlobal and opens FrmPrincipal.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.InfoComponente;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;

import comum.basedados.Atualizacoes2;

import eddydata.atualizador.AtualizacaoBd;
import eddydata.atualizador.Atualizador;
import eddydata.errorlog.ErrorLog;
import eddydata.modelo.Login2;
import eddydata.modelo.Splash;
import eddydata.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;
import eddydata.registro.Registro;
import eddydata.registro.RegistroException;
import eddydata.sql.Funcao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Main {

    /**
     * Reads on/off flags from COMPRA_PARAMETRO and CONTABIL_PARAMETRO for the current órgão and
     * exercise into Global, rethrowing any SQLException unchecked. It needs Global.Orgao.id and
     * Global.exercicio set first, which aposLogar does before calling it.
     */
    public static void inicializarGlobal(EddyConnection c) {

        String sql = "SELECT COTA_MENSAL, SALVAR_IMPRIMIR, RCMS_CADASTRO_OF, COTA_ANUAL, CAD_GRUPO, ASSINATURA, "
                + "BLOQUEAR_MES, CARGO, MODELO2_OF FROM COMPRA_PARAMETRO "
                + " WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;
        try {
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            // With no matching row, cotaMensal, modelo2OF and cotaAnual keep whatever values they
            // already had. Only columns 1, 9 and 4 of the nine selected are read.
            if (rs.next()) {
                String tmp = Util.extrairStr(rs.getString(1));
                // Empty text counts as false, otherwise only the first character is tested. So
                // "SIM" gives true here, while modelo2OF below needs the whole text to equal "S"
                // and would give false for "SIM".
                if (tmp.length() == 0) {
                    Global.cotaMensal = false;
                } else {
                    Global.cotaMensal = tmp.charAt(0) == 'S';
                }

                tmp = Util.extrairStr(rs.getString(9));
                if (tmp.length() == 0) {
                    Global.modelo2OF = false;
                } else {
                    Global.modelo2OF = tmp.equals("S");
                }

                tmp = Util.extrairStr(rs.getString(4));
                if (tmp.length() == 0) {
                    Global.cotaAnual = false;
                } else {
                    Global.cotaAnual = tmp.charAt(0) == 'S';
                }
            }
            rs.getStatement().close();
            
            sql = " SELECT EXIGE_INCORP_GRUPO, UTILIZAR_COND_PGTO "
                    + " FROM COMPRA_PARAMETRO WHERE ID_ORGAO = "
                    + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = "
                    + Global.exercicio;
            
            rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                String tmp;
                tmp = Util.extrairStr(rs.getString(1));
                if (tmp.length() == 0) {
                    Global.exigeIncorpGrupo = false;
                } else {
                    Global.exigeIncorpGrupo = tmp.charAt(0) == 'S';
                }
                tmp = Util.extrairStr(rs.getString(2));
                if (tmp.length() == 0) {
                    Global.utilizarCondPgto = false;
                } else {
                    Global.utilizarCondPgto = tmp.charAt(0) == 'S';
                }
            } else {
                Global.exigeIncorpGrupo = false;
                Global.utilizarCondPgto = false;
            }
            
            sql = "SELECT PRAZO_PGTO, VALIDAR_DT_HOMOLOGA\n"
                    + " FROM CONTABIL_PARAMETRO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND ID_EXERCICIO = " + Global.exercicio;
            rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                // These flags need the exact text "S". With no row they keep their previous
                // values.
                Global.prazoPgto = Util.extrairStr(rs.getString(1)).equals("S");
                Global.validarDtHomologa = Util.extrairStr(rs.getString(2)).equals("S");
            }
            rs.getStatement().close();

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Stores propriedades in Global and builds the login window, whose overridden callbacks drive
     * the rest of startup. corpoLogin is only created in aposInstanciar, and the other callbacks
     * dereference it, so they depend on running after it.
     */
    public static void exibirLogin(Propriedades propriedades) {
        Global.propriedades = propriedades;

        // Structure-update hook passed to Login2. It runs Atualizacoes2 on the access, and any
        // exception is only shown as an error message, not propagated.
        ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd = new ModeloAtualizarEstruturaBdAbstrato() {

            @Override
            public void atualizar(Acesso acesso) {
                try {
                    new Atualizacoes2(acesso);
                } catch (Exception e) {
                    Util.mensagemErro(e.getMessage());
                }
            }
        };

        new Login2("Exemplo Licitação", propriedades, "OBTANIX", Global.versao, Global.versaoMinima, atualizarEstruturaBd) {

            private CorpoLogin corpoLogin;
            private Atualizador atualizador;

            // Builds the list of jars to update, chosen by the access path. When the upper-cased
            // path contains the tested marker, the development channel names and a version note
            // are used. Otherwise an Atualizador built from Global.versao is used. Either branch
            // registers obtanix.jar, comum_administracao.jar and componente.jar, then downloads
            // java-json.jar and runs the updates.
            private void atualizar(Acesso acesso, EddyConnection conn) {

                if (acesso.getCaminho().toUpperCase().contains("FRANCA")) {
                    atualizador = new Atualizador(acesso, conn);
                    try {
                        // nota de versão
                        atualizador.setNotaVersao(Util.lerTxt("/obtanix/notasversao/" + Global.versao.getIntValue() + ".txt", getClass()));
                    } catch(Exception ex) {
                        // A missing or unreadable note is only printed and does not stop the
                        // update.
                        System.out.println("Versão não possui nota de versão.");
                    }
                    
                    AtualizacaoBd upt = new AtualizacaoBd(
                            atualizador.getTransacao(), "OBTANIX_DEV_FRANCA",
                            "./obtanix.jar", Global.versao.getIntValue());
                    atualizador.addAtualizacao(upt);

                    upt = new AtualizacaoBd(
                            atualizador.getTransacao(), "OBTANIX_DEV_FRANCA",
                            "./lib/comum_administracao.jar", Global.versao.getIntValue());
                    atualizador.addAtualizacao(upt);
                    
                    // componente.jar is versioned by InfoComponente's version, not by
                    // Global.versao like the other two jars.
                    upt = new AtualizacaoBd(
                            atualizador.getTransacao(), "COMP_DEV_FRANCA",
                            "./lib/componente.jar", InfoComponente.getVersaoComponente().getIntValue());
                    atualizador.addAtualizacao(upt);
                    
                } else {

                    atualizador = new Atualizador(acesso, Global.versao);

                    AtualizacaoBd upt = new AtualizacaoBd(
                            atualizador.getTransacao(), "OBTANIX",
                            "./obtanix.jar", Global.versao.getIntValue());
                    atualizador.addAtualizacao(upt);
                    upt = new AtualizacaoBd(
                            atualizador.getTransacao(), InfoComponente.getId_aplicativo(),
                            "./lib/componente.jar", InfoComponente.getVersaoComponente().getIntValue());
                    atualizador.addAtualizacao(upt);
                    upt = new AtualizacaoBd(
                            atualizador.getTransacao(), "OBTANIX",
                            "./lib/comum_administracao.jar", Global.versao.getIntValue());
                    atualizador.addAtualizacao(upt);
                }
                // baixa a biblioteca java-json para a pasta lib
                try {
                    // Overwrites ./lib/java-json.jar on every call, copying in 4096-byte chunks
                    // until read returns -1. An IOException is only printed, so login continues
                    // without the file.
                    File f_ = new File("./lib/java-json.jar");
                    URL url = new URL("https://www2.atualizador.example/atualizacao_javase/contabil_dev_franca/sqlserver/java-json.jar");
                    InputStream is = url.openStream();
                    FileOutputStream fos = new FileOutputStream(f_);
                    try {
                        byte[] buffer = new byte[4096];
                        int readCount;
                        while( (readCount = is.read(buffer)) != -1 ){
                            fos.write(buffer, 0, readCount);
                        }
                    } finally{
                        is.close();
                        fos.close();
                    }                    
                } catch(IOException io) {
                    System.out.println("Erro -> " + io);
                }          
                try {
                    // SQLException and IOException from the update run are discarded, so a failed
                    // update does not interrupt the connection flow.
                    atualizador.atualizar();
                } catch (SQLException ex) {} catch (IOException ex) {}
            }

            @Override
            public void aposConectar(Acesso acesso, EddyConnection transacao) {
                atualizar(acesso, transacao);

                corpoLogin.preencherCombos(transacao);

                rotinasVersao(transacao);

                super.iniciarAnimacao();
            }

            @Override
            public boolean permitirLogar() {
                if (corpoLogin.getOrgao() == null) {
                    Util.mensagemAlerta("Selecione um órgão!");
                    return false;
                } else if (corpoLogin.getExercicio() == null) {
                    Util.mensagemAlerta("Selecione um exercício!");
                    return false;
                }
                return true;
            }

            @Override
            protected void aposInstanciar() {
                // The extra panel is attached and the window height grown by the panel's height
                // before pack recomputes the final size.
                corpoLogin = new CorpoLogin(this);
                setExtra(corpoLogin);
                corpoLogin.setVisible(true);
                setSize(getWidth(), getHeight() + corpoLogin.getHeight());
                pack();
                super.aposInstanciar();
            }

            @Override
            public void aposLogar(Acesso acesso, EddyConnection c, int id_usuario, int id_perfil) {
                new Thread() {

                    @Override
                    public void run() {
                    }
                }.start();

                corpoLogin.salvarPropriedades();

                // Any profile id of zero or below marks an administrator: 0 or -1 gives true, 1
                // gives false.
                Global.administrador = id_perfil <= 0;
                Global.Usuario.perfil = id_perfil;
                String sql = "select NOME, LOGIN from USUARIO where ID_USUARIO = " + id_usuario;

                try {
                    ResultSet rs = c.createEddyStatement().executeQuery(sql);
                    rs.next();
                    Global.Usuario.nome = rs.getString(1);
                    Global.Usuario.login = rs.getString(2);
                    rs.getStatement().close();

                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }

                // The cast requires the selected exercise to be an Integer.
                Global.exercicio = (Integer) corpoLogin.getExercicio();

                try {
                    sql = "select ID_ESTOQUE, ID_UNIDADE from ADMINISTRACAO_USUARIO where ID_USUARIO = " + id_usuario + " and ID_EXERCICIO = " + Global.exercicio;
                    ResultSet rs = c.createEddyStatement().executeQuery(sql);
                    // If the user has no row for this exercise, id_estoque and id_unidade keep
                    // their previous values.
                    if (rs.next()) {
                        Global.id_estoque = rs.getInt("ID_ESTOQUE");
                        Global.id_unidade = rs.getString("ID_UNIDADE");
                    }
                    rs.getStatement().close();

                    Global.Orgao.id = corpoLogin.getOrgao().toString();
                    sql = "select NOME from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    rs = c.createEddyStatement().executeQuery(sql);
                    if (rs.next()) {
                        Global.Orgao.nome = rs.getString(1);
                    }
                    rs.getStatement().close();

                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }

                Global.Competencia.ano = Global.exercicio;
                // Must stay after Global.Orgao.id and Global.exercicio are assigned above, because
                // its queries filter on both.
                inicializarGlobal(c);

                FrmPrincipal principal = new FrmPrincipal(acesso);
                Global.principal = principal;
                principal.setVisible(true);
            }
        };
    }
    
    /**
     * Enforces and raises the minimum version recorded for OBTANIX. If the stored minimum exceeds
     * the running version, it alerts and exits with status 109. Then, if the stored minimum (0
     * when there is no row) is below Global.versaoMinima, it writes the new minimum and commits.
     * Example: stored 100, running 120, versaoMinima 110 gives no exit, and 100 < 110 so 110 is
     * written. Stored 130 with running 120 exits.
     */
    private static void rotinasVersao(EddyConnection transacao) {

        int versaoMinima = 0;
        try {
            String sql = "select MIN_VERSAO from VERSAO"
                    + " where SISTEMA = " + Util.quotarStr("OBTANIX");
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                versaoMinima = qry.getInt(1);
                if (versaoMinima > Global.versao.getIntValue()) {

                    Util.mensagemAlerta("O sistema está desatualizado! Atualize antes de prosseguir.\n"
                            + "Versão mínima suportada: " + versaoMinima + "\n"
                            + "Versão atual: " + Global.versao.getVersao());
                    System.exit(109);
                }
            }
            qry.getStatement().close();
        } catch (Exception e) {
            // Any failure during the check, SQL or otherwise, is rethrown as a RuntimeException
            // with this message.
            throw new RuntimeException("Falha ao verificar versao minima.", e.getCause());
        }

        if (versaoMinima < Global.versaoMinima.getIntValue()) {

            Funcao.setVersaoMinima(transacao, Global.versaoMinima, "OBTANIX");

            try {
                // A failed commit is only printed, so the login flow continues.
                transacao.commit();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Entry point. The registration must succeed before anything else, since Global.entidade and
     * the partner feed the error log and the rest of the program.
     */
    public static void main(String[] args) {

        Registro reg = null;
        try {
            reg = new Registro(234523, "obtanix", 96);
            Global.entidade = reg.getNomeEntidade();
            // The partner is chosen by using the registration's partner id as an index into
            // Parceiria.values(), so the id must fall within that array.
            Global.setParceiro(new Parceiro(Parceiro.Parceiria.values()[reg.getIdParceiro()]));
        } catch (RegistroException ex) {
            Util.mensagemErro("Falha no registro do sistema.\n\nCausa: '" + ex.getMessage() + "'");
            // A registration failure shows the cause and ends the process with status 0 before any
            // window opens.
            System.exit(0);
        }

        try {
            FileOutputStream fos = ErrorLog.iniciarErrorlog("OBTANIX", Global.versao, Global.entidade, null);
            // Every write to standard error is sent both to the error-log stream and to standard
            // output. If the log cannot be started, standard error is left as it was.
            System.setErr(new PrintStream(fos) {
                @Override
                public void write(byte[] buf, int off, int len) {
                    super.write(buf, off, len);
                    System.out.write(buf, off, len);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final Propriedades propriedades = new Propriedades("acesso.ini");
        try {
            // A missing or unreadable acesso.ini is only printed, and startup continues with
            // whatever properties were loaded.
            propriedades.carregar();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The login window is opened only when the splash invokes this callback, so exibirLogin
        // runs after the splash rather than directly from main.
        Callback aposExibirSplash = new Callback() {

            @Override
            public void acao() {
                exibirLogin(propriedades);
            }
        };

        String caminhoSplash = "/img/splash.png";

        Splash splash = new Splash(caminhoSplash, 3000, aposExibirSplash);
        splash.setVisible(true);
    }
}
