/*
 * Loads a process item's observation into a text area when the dialog is built and saves edits
 * through the caller's connection. Salvar runs the UPDATE without committing, so the change lasts
 * only if the owner of that connection commits. The body and both buttons are handed to
 * PregaoEncerrarItem.montar.
 */
package obtanix;

import componente.Acesso;
import componente.Util;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the observation of a process item (OBTANIX_PROCESSO_ITEM.OBSERVACAO) during the session
 * and saves a change in the session's transaction, which commits it with the item.
 */
public class DlgObservacaoItem extends JDialog {

    private final JTextArea txtObservacao = new JTextArea(10, 50);

    public DlgObservacaoItem(Frame parent, boolean modal, Acesso acesso, final Connection transacao, final int id_item) {
        super(parent, "Observação do Item", modal);
        txtObservacao.setLineWrap(true);
        txtObservacao.setWrapStyleWord(true);
        // Reads through the caller's transaction, so uncommitted changes made in it are visible
        // here.
        try (PreparedStatement ps = transacao.prepareStatement("SELECT OBSERVACAO FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = ?")) {
            ps.setInt(1, id_item);
            ResultSet rs = ps.executeQuery();
            // With no item row the text area stays empty.
            if (rs.next()) {
                txtObservacao.setText(Util.extrairStr(rs.getString(1)));
            }
        } catch (SQLException e) {
            // A load failure propagates as an unchecked exception, and the dialog is never built.
            throw new RuntimeException(e);
        }
        JButton btnSalvar = new JButton("Salvar");
        btnSalvar.addActionListener(e -> {
            try (PreparedStatement ps = transacao.prepareStatement("UPDATE OBTANIX_PROCESSO_ITEM SET OBSERVACAO = ? WHERE ID_PROCESSO_ITEM = ?")) {
                // The text is stored untrimmed, exactly as typed.
                ps.setString(1, txtObservacao.getText());
                ps.setInt(2, id_item);
                ps.executeUpdate();
                // Closes only after the update succeeded; on failure the error is shown and the
                // dialog stays open so the text is not lost.
                dispose();
            } catch (SQLException ex) {
                Util.erro("Falha ao salvar a observação do item.", ex);
            }
        });
        JScrollPane scrl = new JScrollPane(txtObservacao);
        scrl.setBorder(BorderFactory.createTitledBorder("Observação"));
        PregaoEncerrarItem.montar(this, scrl, btnSalvar, new JButton("Fechar"));
    }
}
