/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import javax.swing.JFileChooser;

/** A file chooser that picks folders. */
public class JDirectoryChooser extends JFileChooser {

    public JDirectoryChooser() {
        setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        setAcceptAllFileFilterUsed(false);
    }
}
