/*
 * Swing dialog that prints or previews a homologation notice for one procurement process. The
 * constructor takes the process from Global.processo or from a search dialog, then fills the
 * header labels and the item list from the database. Three parallel vectors hold the item display
 * strings, their ids and the ids the user deleted with the Delete key. ok() turns the process ids,
 * the deleted ids and the chosen model into a per-supplier total query and a parameter array, and
 * passes them to RptEditalHomologacao. initComponents must run before any label is filled, and the
 * ids must be set before fillListItens and ok() run.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal-style print dialog keyed to F5 (cancel), F6 (print) and F7 (preview) through the
 * HotkeyDialog overrides.
 */
public class RltEditalHomologacao extends HotkeyDialog {

    /**
     * Session handle kept so ok() can pass it to the report; the constructor also takes the
     * database connection from it.
     */
    private Acesso acesso;

    /**
     * F7 previews the report rather than printing, matching the "F7 - Visualizar" button.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Builds the three regions: header in NORTH, button bar in SOUTH and process details, model
     * choice and item list in CENTER; every label the constructor later fills is created here.
     */
    private void initComponents() {
        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel7 = new JLabel();
        txtIdModalidade = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        txtNProcesso = new JLabel();
        jLabel3 = new JLabel();
        txtProcesso = new JLabel();
        jLabel4 = new JLabel();
        txtModalidade = new JLabel();
        txtObjeto = new JTextArea();
        jLabel5 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel6 = new JLabel();
        jSeparator2 = new JSeparator();
        jPanel3 = new JPanel();
        rdModeloI = new JRadioButton();
        rdModeloII = new JRadioButton();
        rdModeloIII = new JRadioButton();
        jPanel5 = new JPanel();
        jScrollPane1 = new JScrollPane();
        listItens = new JList<String>();
        // rdMarca joins the same single-selection group as the model buttons, so selecting
        // rdModeloI further down clears this selection.
        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);
        // Closing the window disposes it, with the same effect as fechar().
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(249, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));
        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("EDITAL DE HOMOLOGAÇÃO");
        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");
        // Header icon loaded from the classpath root, so the image must be packaged under /img.
        jLabel7.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));
        txtIdModalidade.setFont(new Font("Bitstream Vera Sans", 0, 11));
        // Holds placeholder text only; the constructor hides this label right after building the
        // form.
        txtIdModalidade.setText("m");
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Title and subtitle stack on the left, a stretchable gap pushes the hidden id label and
        // the icon to the right edge.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(labTitulo, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel2))
                                .addPreferredGap(LayoutStyle.RELATED, 175, Short.MAX_VALUE)
                                .add(txtIdModalidade)
                                .add(115, 115, 115)
                                .add(jLabel7)
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel7)
                                        .add(jPanel1Layout.createSequentialGroup()
                                                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                                        .add(txtIdModalidade))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jLabel2)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The header goes in NORTH so the body in CENTER receives all extra height when the dialog
        // grows.
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());
        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button handler calls the same method as its function key, so mouse and keyboard
        // paths behave alike.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        btnImprimir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));
        btnVisualizar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Buttons run left to right as Imprimir, Visualizar, Cancelar under a full-width
        // separator; the trailing gap absorbs extra width.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel4Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(btnImprimir)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnVisualizar)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnCancelar)
                                .addContainerGap(265, Short.MAX_VALUE))
                        .add(GroupLayout.TRAILING, jSeparator3, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel4Layout.createSequentialGroup()
                                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                        .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                        .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(13, 13, 13))
        );
        // jPanel4 fills jPanel2, whose fixed preferred height of 50 sets the size of the button
        // bar.
        jPanel2.add(jPanel4, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pnlCorpo.setBackground(new Color(249, 250, 255));
        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));
        jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setForeground(new Color(153, 0, 0));
        jLabel1.setText("Processo:");
        txtNProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setForeground(new Color(153, 0, 0));
        jLabel3.setText("Número:");
        txtProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setForeground(new Color(153, 0, 0));
        jLabel4.setText("Modalidade:");
        txtModalidade.setFont(new Font("Bitstream Vera Sans", 0, 11));
        // Read-only, non-focusable and painted in the panel colour, so the object text looks like
        // a label but can wrap over several rows.
        txtObjeto.setBackground(new Color(249, 250, 255));
        txtObjeto.setColumns(20);
        txtObjeto.setEditable(false);
        txtObjeto.setFont(new Font("Bitstream Vera Sans", 0, 11));
        txtObjeto.setRows(5);
        txtObjeto.setBorder(null);
        txtObjeto.setFocusable(false);
        txtObjeto.setRequestFocusEnabled(false);
        jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setForeground(new Color(153, 0, 0));
        jLabel5.setText("Objeto:");
        txtData.setForeground(new Color(0, 0, 255));
        txtData.setFont(new Font("Bitstream Vera Sans", 0, 12));
        // The mask has the same digit layout as the dd/MM/yyyy date the constructor writes into
        // this field.
        txtData.setMask("##/##/####");
        txtData.setName("");
        jLabel6.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel6.setForeground(new Color(153, 0, 0));
        jLabel6.setText("Data Imp.");
        jSeparator2.setBackground(new Color(239, 243, 231));
        jSeparator2.setForeground(new Color(183, 206, 228));
        // Titled box for the three report models; which one is selected decides the .jasper file
        // in ok().
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Modelos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));
        jPanel3.setOpaque(false);
        Group.add(rdModeloI);
        rdModeloI.setFont(new Font("Bitstream Vera Sans", 0, 11));
        // Default model; ok() falls back to edital_homologacao.jasper whenever neither Modelo 2
        // nor Modelo 3 is selected.
        rdModeloI.setSelected(true);
        rdModeloI.setText("Modelo 1");
        rdModeloI.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModeloI.setHorizontalAlignment(SwingConstants.CENTER);
        rdModeloI.setMargin(new Insets(0, 0, 0, 0));
        rdModeloI.setOpaque(false);
        rdModeloI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModeloIActionPerformed(evt);
            }
        });
        Group.add(rdModeloII);
        rdModeloII.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdModeloII.setText("Modelo 2");
        rdModeloII.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModeloII.setHorizontalAlignment(SwingConstants.CENTER);
        rdModeloII.setMargin(new Insets(0, 0, 0, 0));
        rdModeloII.setOpaque(false);
        rdModeloII.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModeloIIActionPerformed(evt);
            }
        });
        Group.add(rdModeloIII);
        rdModeloIII.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdModeloIII.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModeloIII.setHorizontalAlignment(SwingConstants.CENTER);
        // setLabel sets the button text, as setText does on the other two models.
        rdModeloIII.setLabel("Modelo 3");
        rdModeloIII.setMargin(new Insets(0, 0, 0, 0));
        rdModeloIII.setOpaque(false);
        rdModeloIII.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModeloIIIActionPerformed(evt);
            }
        });
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(rdModeloI, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(rdModeloII, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE)
                                .add(27, 27, 27)
                                .add(rdModeloIII, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(32, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel3Layout.createSequentialGroup()
                                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(rdModeloI)
                                        .add(rdModeloII)
                                        .add(rdModeloIII))
                                .addContainerGap(12, Short.MAX_VALUE))
        );
        jPanel5.setBackground(new Color(250, 250, 250));
        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Itens a serem homologados", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));
        listItens.setFont(new Font("Bitstream Vera Sans", 0, 11));
        // The Delete key on the list drives item exclusion through listItensKeyPressed.
        listItens.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                listItensKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(listItens);
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel5Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
                                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel5Layout.createSequentialGroup()
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                                .addContainerGap())
        );
        // Horizontally, labels share one right-aligned column and values a left-aligned column;
        // the model box and item list span the full width.
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE))
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(jLabel3)
                                        .add(jLabel4)
                                        .add(jLabel1)
                                        .add(jLabel5)
                                        .add(jLabel6))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(txtProcesso))
                                        .add(txtNProcesso)
                                        .add(txtModalidade)
                                        .add(txtData, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 474, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        // Vertically, the detail rows come first, then the model box at its preferred height, and
        // last the item list, which takes all remaining height.
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING, false)
                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                                .add(6, 6, 6)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(txtProcesso)
                                                        .add(jLabel1))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(txtNProcesso)
                                                        .add(jLabel3))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel4)
                                                        .add(txtModalidade))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(jLabel5)
                                                        .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                                        .add(jLabel6)))
                                        .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        // pack() computes a size from the layouts; the constructor then replaces it with the fixed
        // size set in centralizar_form().
        pack();
    }

    /**
     * Preview path: ok(true) asks the report to display rather than print.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * Print path: ok(false) sends the report to the printer path of emitir.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {
        ok(false);
    }

    /**
     * The chosen model is read only when ok() runs, so clicking a model takes no action here.
     */
    private void rdModeloIActionPerformed(ActionEvent evt) {

    }

    private void rdModeloIIActionPerformed(ActionEvent evt) {

    }

    /**
     * Removes the selected items from the list and records their ids so ok() leaves them out of
     * the supplier totals.
     */
    private void listItensKeyPressed(KeyEvent evt) {

        // Runs only on Delete and only after the user confirms the prompt; any other key or a
        // refusal leaves all three vectors untouched.
        if ((evt.getKeyCode() == KeyEvent.VK_DELETE) && (Util.confirmado("Deseja exlcuir o(s) item(s) selecionado(s)?"))) {
            // getSelectedIndices returns ascending indices; for selection [1, 3, 4] the loop
            // removes positions 1, 3-1=2 and 4-2=2, which are the original items 1, 3 and 4.
            int[] auxIndexes = listItens.getSelectedIndices();

            // each removal shifts the following indices down by one
            for (int i = 0; i < auxIndexes.length; i++) {
                vectorMat.remove(auxIndexes[i] - i);
                // The id must be read before the next line removes it from vectorIds, or the wrong
                // id would be recorded.
                vectorExcluded.add(vectorIds.get(auxIndexes[i] - i));
                vectorIds.remove(auxIndexes[i] - i);
            }

            // Refreshes the list from the shortened vector so the display stays aligned with
            // vectorIds.
            listItens.setListData(vectorMat);
        }

    }

    private void rdModeloIIIActionPerformed(ActionEvent evt) {

    }
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    /**
     * Shows the strings in vectorMat; a row's index is also the index of its id in vectorIds.
     */
    private JList listItens;
    private JPanel pnlCorpo;
    private JRadioButton rdModeloI;
    private JRadioButton rdModeloII;
    private JRadioButton rdModeloIII;
    private JRadioButton rdMarca;
    /**
     * Printing date entered by the user; ok() copies its text into param_vet[5].
     */
    private EddyFormattedTextField txtData;
    private JLabel txtIdModalidade;
    private JLabel txtModalidade;
    private JLabel txtNProcesso;
    private JTextArea txtObjeto;
    private JLabel txtProcesso;
    /**
     * Connection taken from acesso in the constructor; every query in this dialog runs through it.
     */
    private EddyConnection transacao;

    @Override
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF6() {
        ok(false);
    }
    /**
     * Key of the selected process; set by preencherLabels, or set to an empty string when the
     * search returns nothing.
     */
    private String id_processo;
    /**
     * Modality of the selected process; -1 after an empty search, and in ok() the value 7 selects
     * the alternative query.
     */
    private int id_modalidade;
    /**
     * Report parameters: slots 4, 6 and 7 come from preencherLabels, and slots 0, 1, 2, 3 and 5
     * from the form fields in ok().
     */
    private String[] param_vet = new String[8];
    /**
     * Display strings "ordem | descricao", kept index-aligned with vectorIds.
     */
    private Vector<String> vectorMat = new Vector<String>();
    /**
     * Item ids in the same order as vectorMat; removals must happen at the same index in both.
     */
    private Vector<Integer> vectorIds = new Vector<Integer>();
    /**
     * Ids of items deleted by the user; each one becomes an extra exclusion condition in the query
     * built by ok().
     */
    private Vector<Integer> vectorExcluded = new Vector<Integer>();
    /**
     * Exercise used in the item and total queries; stays 0 until a process is chosen.
     */
    private int exercicioEscolhido = 0;

    /**
     * Creates new form RltEditalHomologacao
     */
    public RltEditalHomologacao(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        // The connection must be in place before preencherLabels or buscarProcesso issue queries.
        transacao = acesso.getEddyConexao();
        // Components are built before any branch below calls setText on them.
        initComponents();
        centralizar_form();
        // The modality id label stays hidden for the whole life of the dialog.
        this.txtIdModalidade.setVisible(false);
        // A process already held in Global.processo skips the search dialog; the exercise is
        // copied from the same object.
        if ((Global.processo) != null) {
            preencherLabels(Global.processo.getId_processo(), Global.processo.getId_modalidade(), Global.processo.getId_exercicio());
            // preencherLabels queries with the exercise it is given; the field is stored after it
            // for the item list and the report.
            this.exercicioEscolhido = Global.processo.getId_exercicio();
        } else {
            // Without a current process the user picks one; the callback sets the ids and labels.
            buscarProcesso();
        }
        // Defaults the printing date to today in dd/MM/yyyy, the digit layout the field mask
        // accepts.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
       
        txtData.setText(sdf.format(date));
        // Runs last so the query uses id_processo, id_modalidade and exercicioEscolhido as set
        // above.
        fillListItens();
    }

    /**
     * Loads the items of the current process, modality, exercise and organ, ordered by their ordem
     * column, into the parallel vectors.
     */
    private void fillListItens() {
        try {
            String sql = "select lpi.ordem, lpi.descricao, lpi.id_processo_item from obtanix_processo_item lpi \n"
                    + "where lpi.id_processo=" + Util.quotarStr(id_processo) + "\n"
                    + "and lpi.id_modalidade=" + this.id_modalidade + "\n"
                    + "and lpi.id_exercicio=" + this.exercicioEscolhido + "\n"
                    + "and lpi.id_orgao=" + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "order by 1";
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            while (qry.next()) {
                // A row with ordem 3 and descricao "Caneta" is shown as "3 | Caneta", and its id
                // goes to the same index in vectorIds.
                vectorMat.add(qry.getString(1) + " | " + qry.getString(2));
                vectorIds.add(qry.getInt(3));
            }

            // Closes the statement behind the result set as well as the set itself.
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after an exception, so the list always reflects the current contents of
        // vectorMat.
        listItens.setListData(vectorMat);
    }

    private void fechar() {
        this.dispose();
    }

    /**
     * Gives the dialog a fixed 550x570 size and centres it; on a 1920x1080 screen x = (1920-550)/2
     * = 685 and y = (1080-570)/2 = 255.
     */
    public void centralizar_form() {
        setSize(550, 570);
        Dimension dimension = getToolkit().getScreenSize();
        // The cast applies to the difference, so the division by 2 is integer division and drops
        // any half pixel.
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Opens the process search and applies its result through a callback, which is the only place
     * this dialog receives a searched process.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao,
                new DlgBuscaProcesso.Callback() {
            @Override
            public void acao(DlgBuscaProcesso.Processo processo) {
                // No process chosen: the visible labels and the ids are blanked, with the modality
                // set to -1.
                if (processo == null) {
                    txtProcesso.setText("");
                    txtNProcesso.setText("");
                    txtModalidade.setText("");
                    id_processo = "";
                    id_modalidade = -1;
                } else {
                    // The exercise from the search result is passed to the query and then stored
                    // for fillListItens and ok().
                    preencherLabels(processo.getId_processo(), processo.getId_modalidade(), processo.getId_exercicioEscolhido());
                    exercicioEscolhido = processo.getId_exercicioEscolhido();

                }
            }
        });
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Fills the header labels and report slots 4, 6 and 7 from the process and its commission,
     * then looks up the modality name.
     */
    private void preencherLabels(String id_processo, int id_modalidade, int exercicioEscolhido) {
        // The inner join means a process whose commission row is missing takes the not-found
        // branch below.
        String sql = "select lp.processo, lp.objeto, lp.id_comissao, lc.portaria, lc.tipolicitacao from obtanix_processo lp \n"
                + "inner join obtanix_comissao lc on lc.id_comissao = lp.id_comissao \n"
                + "where id_processo=" + Util.quotarStr(id_processo) + " \n" + "and lp.id_modalidade = " + id_modalidade + " \n"
                + "and lp.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " \n"
                + "and lp.id_exercicio=" + exercicioEscolhido;
        try {
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            // Only the first matching row is used; with no row, labels and slots are blanked
            // rather than left with earlier values.
            if (qry.next()) {
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
                // Commission id, portaria and tipolicitacao go into slots 4, 6 and 7, which ok()
                // does not overwrite.
                param_vet[4] = qry.getString(3);
                param_vet[6] = qry.getString(4);
                param_vet[7] = qry.getString(5);
            } else {
                txtProcesso.setText("");
                txtObjeto.setText("");
                param_vet[4] = "";
                param_vet[6] = "";
                param_vet[7] = "";
            }
            // The process number label is built from the id argument with the ####/#### pattern,
            // whether or not a row was found.
            txtNProcesso.setText(Util.mascarar("####/####", id_processo));
            // The parameters shadow the fields; they are stored only when the first query
            // completes without an exception.
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate lookup so the modality name is filled even when the process query found
        // nothing.
        sql = "select nome from obtanix_modalidade where id_modalidade =" + id_modalidade;
        try {
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                txtModalidade.setText(qry.getString(1));
            } else {
                txtModalidade.setText("");
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a query of total value per supplier, fills the remaining parameters, picks the
     * template, emits the report and closes the dialog.
     */
    private void ok(Boolean visualizar) {
        // Table alias for the exclusion clauses; it changes to "lpn" when the negotiation table is
        // queried.
        String aux = "lc";
        String sql;
        // With modality 7 and Global.utilizarPregaoPresencial set, totals come from negotiation
        // rows with status 3; otherwise from cotacao rows with vencedor=2, summing unit price
        // times quantity.
        if (id_modalidade == 7 && Global.utilizarPregaoPresencial) {
            // The process, modality, exercise and organ filters sit inside the subquery; the
            // closing parenthesis leaves the outer WHERE open for the exclusions.
            sql = "SELECT f.nome, sum(lpn.valor_total) FROM fornecedor f INNER JOIN OBTANIX_PREGAO_NEGOCIACAO LPN \n"
                    + "ON (LPN.id_fornecedor = f.id_fornecedor and LPN.id_orgao=f.id_orgao and LPN.status = 3)\n"
                    + "where lpn.id_processo_item in (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO="
                    + Util.quotarStr(id_processo) + " and id_modalidade=" + id_modalidade + " and id_exercicio="
                    + this.exercicioEscolhido + " and id_orgao=" + Util.quotarStr(Global.Orgao.id) + ")";
            aux = "lpn";
        } else {
            sql = "select f.nome, sum((lc.vl_unitario*lc.quantidade)) from fornecedor f inner join obtanix_cotacao lc \n"
                    + "on (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao)  where lc.id_processo=" + Util.quotarStr(id_processo)
                    + " and lc.id_modalidade=" + id_modalidade + " and lc.id_exercicio=" + this.exercicioEscolhido + " and lc.vencedor=2";
        }
        // Excluded ids [12, 15] with alias lc append " and lc.id_processo_item <>12 and
        // lc.id_processo_item <>15"; they must come before the group by added below.
        for (int i = 0; i < this.vectorExcluded.size(); i++) {
            sql += " and " + aux + ".id_processo_item <>" + vectorExcluded.get(i);
        }
        // Only the cotacao branch needs the organ filter here; the other branch already applies it
        // inside the subquery and in its join.
        if (aux.equals("lc")) {
            sql += " and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id);
        }
        sql += " group by f.nome order by 1";
        // Slots 0 to 3 and 5 take the text the form shows at print time, including any date the
        // user typed.
        param_vet[0] = txtProcesso.getText();
        param_vet[1] = txtModalidade.getText();
        param_vet[2] = txtNProcesso.getText();
        param_vet[3] = txtObjeto.getText();
        param_vet[5] = txtData.getText();
        String caminho = "/rpt/edital_homologacao.jasper";
        // Modelo 3 is checked last, but the button group lets only one model be selected, so the
        // order does not decide the result.
        if (rdModeloII.isSelected()) {
            caminho = "/rpt/edital_homologacao2.jasper";
        }
        if (rdModeloIII.isSelected()) {
            caminho = "/rpt/edital_homologacao3.jasper";
        }
        // The report receives the finished SQL, the eight-slot parameter array and the classpath
        // path of the chosen template.
        RptEditalHomologacao rpt = new RptEditalHomologacao(acesso, sql, param_vet, caminho);
        // The final SQL is written to standard output on every run.
        System.out.println(sql);
        try {
            // true comes from the preview button and F7, false from the print button and F6; a
            // failure is only printed.
            rpt.emitir(visualizar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The dialog closes whether or not the report succeeded, so a new attempt needs a new
        // dialog.
        fechar();
    }
}
