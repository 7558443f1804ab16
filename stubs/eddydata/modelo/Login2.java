/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * The login window: connects with the settings file, brings the database structure up to date,
 * checks login and password against USUARIO and calls the hooks the system overrides.
 */
package eddydata.modelo;

import componente.Acesso;
import componente.EddyConnection;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import eddydata.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Login2 extends JFrame {

    private final Propriedades propriedades;
    private final ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd;
    private final JTextField txtLogin = new JTextField(15);
    private final JPasswordField txtSenha = new JPasswordField(15);
    private final JButton btnEntrar = new JButton("Entrar");
    private final JPanel pnlExtra = new JPanel(new BorderLayout());
    private Acesso acesso;
    private EddyConnection transacao;

    public Login2(String titulo, Propriedades propriedades, String sistema, Versao versao, Versao versaoMinima,
            ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd) {
        super(titulo + " - " + sistema + " " + versao.getVersao());
        this.propriedades = propriedades;
        this.atualizarEstruturaBd = atualizarEstruturaBd;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        txtLogin.setName("login");
        txtSenha.setName("senha");
        JPanel campos = new JPanel(new GridLayout(2, 2, 4, 4));
        campos.add(new JLabel("Usuário:"));
        campos.add(txtLogin);
        campos.add(new JLabel("Senha:"));
        campos.add(txtSenha);
        JPanel corpo = new JPanel(new BorderLayout(4, 4));
        corpo.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        corpo.add(campos, BorderLayout.NORTH);
        corpo.add(pnlExtra, BorderLayout.CENTER);
        corpo.add(btnEntrar, BorderLayout.SOUTH);
        getContentPane().add(corpo);
        ActionListener entrar = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                logar();
            }
        };
        btnEntrar.addActionListener(entrar);
        txtSenha.addActionListener(entrar);
        habilitar(false);
        aposInstanciar();
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
        conectar();
    }

    private void habilitar(boolean habilitado) {
        txtLogin.setEnabled(habilitado);
        txtSenha.setEnabled(habilitado);
        btnEntrar.setEnabled(habilitado);
    }

    private void conectar() {
        acesso = new Acesso(propriedades.getPropriedade("sgbd"), propriedades.getPropriedade("caminho"),
                propriedades.getPropriedade("usuario"), propriedades.getPropriedade("senha"));
        try {
            acesso.conectar();
        } catch (SQLException e) {
            Util.erro("Não foi possível conectar ao banco de dados.", e);
            return;
        }
        atualizarEstruturaBd.atualizar(acesso);
        transacao = acesso.novaTransacao();
        aposConectar(acesso, transacao);
    }

    /** Checks the user and password; a refused login leaves the window open. */
    private void logar() {
        if (!permitirLogar()) {
            return;
        }
        try (PreparedStatement ps = transacao.prepareStatement(
                "SELECT ID_USUARIO, ID_PERFIL FROM USUARIO WHERE LOGIN = ? AND SENHA = ?")) {
            ps.setString(1, txtLogin.getText().trim());
            ps.setString(2, new String(txtSenha.getPassword()));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                Util.mensagemAlerta("Usuário ou senha inválidos!");
                txtSenha.setText("");
                return;
            }
            int idUsuario = rs.getInt(1);
            int idPerfil = rs.getInt(2);
            dispose();
            aposLogar(acesso, transacao, idUsuario, idPerfil);
        } catch (SQLException e) {
            Util.erro("Falha ao verificar o usuário.", e);
        }
    }

    /** Runs once the window is built, before it connects. */
    protected void aposInstanciar() {
    }

    /** Runs once connected and the structure is up to date. */
    public void aposConectar(Acesso acesso, EddyConnection transacao) {
        iniciarAnimacao();
    }

    public boolean permitirLogar() {
        return true;
    }

    public void aposLogar(Acesso acesso, EddyConnection c, int id_usuario, int id_perfil) {
    }

    /** Puts a component of the system's own below the login fields. */
    public void setExtra(JComponent extra) {
        pnlExtra.removeAll();
        pnlExtra.add(extra);
    }

    /** The login comes to life: its fields are enabled and take the focus. */
    public void iniciarAnimacao() {
        habilitar(true);
        txtLogin.requestFocusInWindow();
    }
}
