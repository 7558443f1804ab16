/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * The opening image: shown for a while, then closed, and the callback runs.
 */
package eddydata.modelo;

import componente.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class Splash extends JWindow {

    private final Timer timer;

    public Splash(String imagem, int milissegundos, final Callback callback) {
        getContentPane().add(new JLabel(new ImageIcon(getClass().getResource(imagem))));
        pack();
        setLocationRelativeTo(null);
        timer = new Timer(milissegundos, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
                callback.acao();
            }
        });
        timer.setRepeats(false);
    }

    @Override
    public void setVisible(boolean visivel) {
        super.setVisible(visivel);
        if (visivel) {
            timer.start();
        }
    }
}
