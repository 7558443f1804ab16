/*
 * Records why and when a pregão session was paused, then runs the callback. The moment is taken
 * when the dialog is built and both shown and stored. Confirmar requires a reason, inserts the row
 * in a transaction of its own that is committed at once, closes, and only then runs the callback.
 * The body and both buttons are handed to PregaoEncerrarItem.montar.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Records the pause of a pregão session (OBTANIX_PREGAO_PARALISACAO: now and the reason, committed
 * at once) and then runs the callback, which leaves the session. Opening the process again
 * resumes it.
 */
public class DlgParalisacao extends JDialog {

    private final JTextArea txtMotivo = new JTextArea(5, 40);

    public DlgParalisacao(final Acesso acesso, final String id_processo, final int id_modalidade, final Callback callback) {
        super((Frame) null, "Paralisação de Sessão", true);
        // Captured once in the constructor, so the stored time is when the dialog opened, not when
        // Confirmar was pressed: opened at 10:00:00 and confirmed at 10:05 still stores 10:00:00.
        final Date agora = new Date();
        txtMotivo.setLineWrap(true);
        JPanel pnlCorpo = new JPanel(new BorderLayout(5, 5));
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlCorpo.add(new JLabel("Sessão paralisada em " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(agora) + ". Motivo:"), BorderLayout.NORTH);
        pnlCorpo.add(new JScrollPane(txtMotivo), BorderLayout.CENTER);
        JButton btnConfirmar = new JButton("Confirmar");
        btnConfirmar.addActionListener(e -> {
            // A blank or whitespace-only reason shows a warning and keeps the dialog open.
            if (txtMotivo.getText().trim().isEmpty()) {
                Util.mensagemAlerta("Informe o motivo da paralisação!");
                return;
            }
            // A fresh transaction from acesso.novaTransacao, committed here, keeps the record
            // apart from any other transaction. Try-with-resources closes the statement, then the
            // connection.
            try (Connection c = acesso.novaTransacao(); PreparedStatement ps = c.prepareStatement("INSERT INTO OBTANIX_PREGAO_PARALISACAO "
                    + "(ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, DATA, HORA, MOTIVO) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, id_processo);
                ps.setInt(2, id_modalidade);
                ps.setInt(3, Global.exercicio);
                ps.setString(4, Global.Orgao.id);
                // Date and time go to separate columns, both taken from the same instant.
                ps.setDate(5, new java.sql.Date(agora.getTime()));
                ps.setTime(6, new java.sql.Time(agora.getTime()));
                ps.setString(7, txtMotivo.getText().trim());
                ps.executeUpdate();
                c.commit();
            } catch (SQLException ex) {
                // On failure the error is shown and the method returns, so the dialog stays open
                // and the callback does not run.
                Util.erro("Falha ao registrar a paralisação.", ex);
                return;
            }
            // The callback runs only after the row is committed and the dialog has closed.
            dispose();
            callback.acao();
        });
        PregaoEncerrarItem.montar(this, pnlCorpo, btnConfirmar, new JButton("Cancelar"));
    }
}
