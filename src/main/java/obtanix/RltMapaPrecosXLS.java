/*
 * Shows a modal dialog for choosing a procurement process and exports that process's items as an
 * XLS price map built with Apache POI. The process comes either from Global.processo or from a
 * search dialog. preencherLabels then fills the labels and sets the shared fields id_processo,
 * id_modalidade, exercicioEscolhido and aplicar_lei, which exportar later reads. The button, F6
 * and F7 all call ok(), which runs exportar once for all phases or twice, for phases 1 and 2, when
 * aplicar_lei is set. Each exportar call writes the header rows, a title row and one row per item,
 * asks for a target file, writes the workbook there and disposes the dialog in its finally block.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The dialog subclasses HotkeyDialog and overrides eventoF5, eventoF6 and eventoF7 to close the
 * dialog or export. Every field it reads while exporting is set by the constructor or by the
 * search callback.
 */
public class RltMapaPrecosXLS extends HotkeyDialog {

    /**
     * F7 runs the same export as the "F7 - Gerar XLS" button.
     */
    protected void eventoF7() {
        ok();
    }

    /**
     * Places the header panel in the north, the process details panel in the center and the
     * buttons in the south. The closing pack() gives the panels real sizes, and centralizar_form
     * depends on those sizes when it reads their heights and widths.
     */
    private void initComponents() {

        Group = new javax.swing.ButtonGroup();
        rdMarca = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnGerarXls = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        txtNProcesso = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtProcesso = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        txtModalidade = new javax.swing.JLabel();
        // Clicking this link label opens the process search, which can fill or clear the details
        // below it.
        lblBuscarProcesso = new EddyLinkLabel();
        jLabel5 = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        // centralizar_form estimates this label's height by splitting its text on "<br>", so each
        // break counts as one displayed line.
        txtObjeto = new EddydataLabel();

        Group.add(rdMarca);
        rdMarca.setText("Marca");
        rdMarca.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // Closing the window with the title-bar button disposes the dialog, just as fechar() does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new java.awt.Color(249, 250, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        labTitulo.setText("MAPA DE PREÇOS PARA IMPORTAÇÃO DE DADOS");

        jLabel2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(labTitulo)
            .add(jLabel2))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jLabel6)
            .addContainerGap())
            );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(labTitulo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jLabel2))
            .add(jLabel6))
            .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnGerarXls.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnGerarXls.setMnemonic('O');
        btnGerarXls.setText("F7 - Gerar XLS");
        btnGerarXls.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGerarXlsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .addContainerGap()
            .add(btnGerarXls)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(btnCancelar)
            .addContainerGap(135, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
            );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(btnGerarXls, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(13, 13, 13))
            );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(249, 250, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(153, 0, 0));
        jLabel1.setText("Processo:");

        txtNProcesso.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N

        jLabel3.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(153, 0, 0));
        jLabel3.setText("Número:");

        txtProcesso.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N

        jLabel4.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(153, 0, 0));
        jLabel4.setText("Modalidade:");

        txtModalidade.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N

        lblBuscarProcesso.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/lupa_16.png"))); // NOI18N
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        lblBuscarProcesso.setOpaque(false);
        // Clicking the label runs buscarProcesso, which replaces or clears the process shown in
        // the dialog.
        lblBuscarProcesso.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel5.setForeground(new java.awt.Color(153, 0, 0));
        jLabel5.setText("Objeto:");

        jSeparator2.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator2.setForeground(new java.awt.Color(183, 206, 228));

        // Top alignment makes multi-line object text start at the top of its cell instead of being
        // centered beside the "Objeto:" caption.
        txtObjeto.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        txtObjeto.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        txtObjeto.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                txtObjetoComponentResized(evt);
            }
        });
        txtObjeto.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                txtObjetoPropertyChange(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
            .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
            .add(18, 18, 18)
            .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 82, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(16, 16, 16)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(jLabel3)
            .add(jLabel1))
            .add(jLabel4)
            .add(jLabel5))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(txtProcesso)
            .add(txtNProcesso)
            .add(txtModalidade)
            .add(txtObjeto, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
            .addContainerGap(243, Short.MAX_VALUE)
            .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
            );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(6, 6, 6)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(txtProcesso)
            .add(jLabel1))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(txtNProcesso)
            .add(jLabel3))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jLabel4)
            .add(txtModalidade))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(txtObjeto)
            .add(jLabel5)))
            .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(80, 80, 80))
            );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Sizes the window to its preferred layout. The constructor calls centralizar_form only
        // after this step.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The click handler delegates to buscarProcesso, which is the same search the constructor
     * opens when no global process is set.
     */
    private void lblBuscarProcessoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblBuscarProcessoMouseClicked
        buscarProcesso();
    }//GEN-LAST:event_lblBuscarProcessoMouseClicked

    /**
     * The button handler calls ok(), so the button and the F6 and F7 keys share a single export
     * path.
     */
    private void btnGerarXlsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnGerarXlsActionPerformed
        ok();
    }//GEN-LAST:event_btnGerarXlsActionPerformed

    /**
     * The cancel button closes the dialog without exporting anything.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void txtObjetoPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_txtObjetoPropertyChange
    }//GEN-LAST:event_txtObjetoPropertyChange

    private void txtObjetoComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_txtObjetoComponentResized
    }//GEN-LAST:event_txtObjetoComponentResized
    /**
     * F5 matches the "F5 - Cancelar" button.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * F6 triggers the export, the same as F7.
     */
    protected void eventoF6() {
        ok();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup Group;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnGerarXls;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    private componente.EddyLinkLabel lblBuscarProcesso;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdMarca;
    private javax.swing.JLabel txtModalidade;
    private javax.swing.JLabel txtNProcesso;
    private EddydataLabel txtObjeto;
    private javax.swing.JLabel txtProcesso;
    // End of variables declaration//GEN-END:variables
    private EddyConnection transacao;
    /**
     * Set by preencherLabels, and reset to -1 when the search returns no process. Both the process
     * query and the item query use it.
     */
    private int id_modalidade;
    /**
     * Set by preencherLabels, and reset to "" when the search returns no process. It filters the
     * item query in exportar.
     */
    private String id_processo;
    private Acesso acesso;
    /**
     * A progress dialog that stays hidden until exportar starts looping over the items, and is
     * hidden again once all rows are built.
     */
    private DlgProgresso progress;

    /**
     * True only when the selected process row has aplicar_lei equal to "S". It makes ok() export
     * phases 1 and 2 separately.
     */
    private boolean aplicar_lei = false;
    
    /**
     * The exercise id used in both the process query and the item query. It stays 0 until a
     * process is chosen, and a cancelled search leaves it unchanged.
     */
    private int exercicioEscolhido = 0;
    
    /**
     * initComponents must run first because preencherLabels writes into the labels. When no global
     * process exists, the search dialog opens during construction. centralizar_form runs last so
     * that it measures the object text that has just been loaded.
     */
    public RltMapaPrecosXLS(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        this.transacao = acesso.getEddyConexao();
        initComponents();
        if (Global.processo != null) {
            preencherLabels(Global.processo.getId_processo(), Global.processo.getId_modalidade(), Global.processo.getId_exercicio());
            exercicioEscolhido = Global.processo.getId_exercicio();
        } else {
            buscarProcesso();        
        }
        // The progress dialog is created hidden with a minimum of 0. exportar sets its maximum
        // once it knows how many items there are.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(false);
        progress.update(progress.getGraphics());
        centralizar_form();
    }

    private void fechar() {
        this.dispose();
    }

    /**
     * Returns the largest of the three values, using strict comparisons. For a=5, b=5, c=3, the
     * test a>b fails and the test b>c passes, so the method returns b, which is 5. When all three
     * are equal, it returns c.
     */
    private int max(int a, int b, int c) {
        if (a > b) {
            if (a > c) {
                return a;
            } else {
                return c;
            }
        } else if (b > c) {
            return b;
        }

        return c;
    }

    /**
     * Sizes the dialog from the panel heights plus 15 pixels for each "<br>" line of the object
     * text, widens it if the text is too tall, caps the width, and centers the dialog on the
     * screen. For example, panels of 200, 65 and 50 pixels with 4 lines give 315 + 60 = 375, so no
     * widening is needed.
     */
    public void centralizar_form() {
        // String.split on text with no "<br>", including empty text, returns a single element, so
        // at least one line of 15 pixels is always counted.
        int nr_lines = txtObjeto.getText().split("<br>").length;
        int height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + (nr_lines * 15);
        int width = max(pnlCorpo.getWidth(), jPanel1.getWidth(), jPanel2.getWidth());

        // Each pass trades 100 pixels of height for 100 of width and re-measures the wrapped text,
        // until the total height is 560 or less, or stops shrinking.
        while (height > 560) {
            int alturaAnterior = height;
            width += 100;
            height -= 100;
            txtObjeto.setSize(width, height);
            txtObjeto.forceResized();
            nr_lines = txtObjeto.getText().split("<br>").length;
            height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + (nr_lines * 15);
            // Rewrapping may fail to reduce the line count, for example when one long line cannot
            // wrap further. Without this check the loop would keep widening without end.
            if (height >= alturaAnterior) {
                break;
            }
        }

        // Widths above 800 are clamped to 800. The object text switches to a 10-point Monospaced
        // font and one less character size, then rewraps to fit the narrower window. The height
        // computed earlier is not recalculated after this step.
        if (width > 800) {
            txtObjeto.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 10));
            txtObjeto.setCharSize(txtObjeto.getCharSize() - 1);
            txtObjeto.forceResized();
            width = 800;
        }

        // The window height is set to the estimated height plus 30 pixels.
        this.setSize(width, height + 30);
        java.awt.Dimension dimension = this.getToolkit().getScreenSize();
        // Centers the window on the screen. A 1366x768 screen with a 600x400 dialog gives x = 383
        // and y = 184.
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Opens the search dialog with a callback. A null result clears the process, number and
     * modality labels, sets id_processo to "" and sets id_modalidade to -1. txtObjeto, aplicar_lei
     * and exercicioEscolhido keep their earlier values. A chosen process refills everything
     * through preencherLabels.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao, new DlgBuscaProcesso.Callback() {
            @Override
            public void acao(DlgBuscaProcesso.Processo processo) {
                if (processo == null) {
                    txtProcesso.setText("");
                    txtNProcesso.setText("");
                    txtModalidade.setText("");
                    id_processo = "";
                    id_modalidade = -1;
                } else {
                    // preencherLabels receives the exercise id as an argument and uses it in its
                    // query, but it does not store it in the field, so the next line records it.
                    preencherLabels(processo.getId_processo(), processo.getId_modalidade(), processo.getId_exercicioEscolhido());
                    exercicioEscolhido = processo.getId_exercicioEscolhido();
                }
            }
        });

        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Runs two queries: one for the process row, matched on id, modality, organ and exercise, and
     * one for the modality name. A missing row blanks the related labels. Exceptions are printed
     * and not rethrown, so if the first query fails before the assignments below, the stored ids
     * keep their previous values.
     */
    private void preencherLabels(String id_processo, int id_modalidade, int exercicioEscolhido) {
        // COALESCE with a leading NULL returns aplicar_lei itself, and the alias keeps the column
        // name readable by getString("aplicar_lei").
        String sql_ = "select processo, objeto, COALESCE(NULL, aplicar_lei) as aplicar_lei\n"
                + "from obtanix_processo \n"
                + "where id_processo = " + Util.quotarStr(id_processo) + "\n"
                + "and id_modalidade = " + id_modalidade + " \n"
                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and id_exercicio = " + exercicioEscolhido;
        try {
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql_);
            // The flag is reset before the row is read, so a "S" from a previously selected
            // process cannot carry over to this one.
            aplicar_lei = false;
            if (qry.next()) {
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
                // Only the exact string "S" turns the flag on. Null, lowercase or any other value
                // leaves it false.
                if (qry.getString("aplicar_lei") != null && qry.getString("aplicar_lei").equals("S")) {
                    aplicar_lei = true;
                }
            } else {
                txtProcesso.setText("");
                txtObjeto.setText("");
            }

            // The number label shows id_processo through the "####/####" mask. exportar copies
            // this masked text into the spreadsheet title.
            txtNProcesso.setText(Util.mascarar("####/####", id_processo));
            // The ids are stored even when no process row matched, so a later export still filters
            // items by them.
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // id_modalidade is an int, so it is concatenated without quoting.
        sql_ = "select nome from obtanix_modalidade where id_modalidade =" + id_modalidade;

        try {
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql_);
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
     * Builds one workbook. Rows 0 to 4 hold the header in column D, row 5 holds the column titles,
     * and each item follows from row 6 on. A fase of 0 exports every phase, while any other value
     * restricts items to that phase. The finally block disposes the dialog whether the file is
     * written, the chooser is cancelled or a query fails.
     */
    public void exportar(int fase) {
        try {
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();

            int r = 0;

            String estado = null;
            String orgao = null;

            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            java.sql.ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            // The return value of next() is not checked, so the organ row for Global.Orgao.id must
            // exist before the reads below.
            rs.next();

            orgao = rs.getString(1);
            estado = rs.getString(4);

            HSSFRow linha = sheet.createRow(r++);
            HSSFCell cell = linha.createCell(3);
            cell.setCellValue(orgao);
            // A single centered, bold Arial style is shared by all five header cells and all seven
            // column titles.
            HSSFCellStyle estilo = workbook.createCellStyle();
            estilo.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            HSSFFont fonte = workbook.createFont();
            fonte.setFontName("Arial");

            fonte.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

            estilo.setFont(fonte);

            cell.setCellStyle(estilo);

            linha = sheet.createRow(r++);
            cell = linha.createCell(3);
            cell.setCellValue(estado);
            cell.setCellStyle(estilo);

            linha = sheet.createRow(r++);
            cell = linha.createCell(3);
            cell.setCellValue("Divisão de Licitações e Compras");
            cell.setCellStyle(estilo);

            linha = sheet.createRow(r++);
            cell = linha.createCell(3);
            cell.setCellValue("PROCESSO ADMINISTRATIVO N.º  " + txtProcesso.getText());
            cell.setCellStyle(estilo);

            linha = sheet.createRow(r++);
            cell = linha.createCell(3);
            cell.setCellValue("MAPA DE PREÇOS - " + txtModalidade.getText() + " N.º " + txtNProcesso.getText());
            cell.setCellStyle(estilo);

            // The organ query's statement is closed here, once its two values have been copied
            // into the header.
            rs.getStatement().close();

            // Row index 5 holds the column titles, columns A to G. These titles fix which column
            // each item value goes into below.
            linha = sheet.createRow(r++);

            cell = linha.createCell(0);
            cell.setCellValue("ITEM");
            cell.setCellStyle(estilo);

            cell = linha.createCell(1);
            cell.setCellValue("UNIDADE");
            cell.setCellStyle(estilo);

            cell = linha.createCell(2);
            cell.setCellValue("QUANTIDADE");
            cell.setCellStyle(estilo);

            cell = linha.createCell(3);
            cell.setCellValue("DESCRIÇÃO DAS MERCADORIAS OU SERVIÇOS");
            cell.setCellStyle(estilo);

            cell = linha.createCell(4);
            cell.setCellValue("VALOR UNITÁRIO");
            cell.setCellStyle(estilo);

            cell = linha.createCell(5);
            cell.setCellValue("MARCA");
            cell.setCellStyle(estilo);

            cell = linha.createCell(6);
            cell.setCellValue("VALOR TOTAL");
            cell.setCellStyle(estilo);

            String and_sql = "";
            // A non-zero phase appends an extra filter. With fase = 2, the query gains "and
            // lpi.fase = 2".
            if (fase != 0) {
                and_sql = "\nand lpi.fase = " + fase;
            }
            // Result columns are: 0 unit, 1 description, 2 quantity, 3 item id and 4 order. The
            // description is trimmed, and " - " plus the observation is appended only when the
            // observation has at least one character. Rows come back sorted by order.
            sql = "select lpi.unidade, TRIM(lpi.descricao) || CASE WHEN char_length(LPI.OBSERVACAO)>0 THEN ' - ' || lpi.observacao ELSE '' END, lpi.quantidade, lpi.id_processo_item, lpi.ordem \n"
                    + "from obtanix_processo_item lpi \n"
                    + "where lpi.id_processo = " + Util.quotarStr(id_processo) + "\n"
                    + "and lpi.id_modalidade = " + id_modalidade + "\n"
                    + "and lpi.id_exercicio = " + exercicioEscolhido + "\n"
                    + "and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + and_sql + "\n"
                    + "order by lpi.ordem";

            // Each element of the Vector is an Object[] holding one result row, in the select-list
            // order above.
            Vector qry = acesso.getVector(sql);
            // The maximum is size - 1 so that the last loop index reaches it exactly. With 10
            // items, progress runs from 0 to 9.
            progress.setMaxProgress(qry.size() - 1);
            for (int i = 0; i < qry.size(); i++) {
                progress.setVisible(true);
                progress.setProgress(i);
                Object itm[] = (Object[]) qry.get(i);

                linha = sheet.createRow(r++);

                // Each row gets new centered, non-bold Arial styles, kept separate from the bold
                // header style.
                estilo = workbook.createCellStyle();
                estilo.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                fonte = workbook.createFont();
                fonte.setFontName("Arial");
                estilo.setFont(fonte);

                cell = linha.createCell(0);
                // The ITEM column shows the item's order value (itm[4]), not its database id.
                cell.setCellValue(Util.extrairStr(itm[4]));
                cell.setCellStyle(estilo);

                cell = linha.createCell(1);
                cell.setCellValue(Util.extrairStr(itm[0]));
                cell.setCellStyle(estilo);

                cell = linha.createCell(2);
                // The cast requires the quantity column to arrive as a BigDecimal or null.
                BigDecimal qtd = (java.math.BigDecimal) itm[2];
                // Quantity is written as text with its fractional part after a decimal comma, as the
                // XLS import of the price map reads it back, so 2.75 becomes "2,75" and a null
                // quantity becomes "0"; because the cell holds a string, the total formula depends
                // on the spreadsheet coercing it to a number.
                cell.setCellValue(itm[2] != null ? Util.formatarDecimal("0.####", qtd) : "0");
                cell.setCellStyle(estilo);

                // The description in column D is left-aligned.
                estilo = workbook.createCellStyle();
                estilo.setAlignment(HSSFCellStyle.ALIGN_LEFT);

                cell = linha.createCell(3);
                cell.setCellValue(Util.extrairStr(itm[1]));
                cell.setCellStyle(estilo);

                // Columns E, F and G share a right-aligned style. E (unit value) and F (brand) are
                // written blank so they can be filled in.
                estilo = workbook.createCellStyle();
                estilo.setAlignment(HSSFCellStyle.ALIGN_RIGHT);

                cell = linha.createCell(4);
                cell.setCellValue(Util.extrairStr(""));
                cell.setCellStyle(estilo);

                cell = linha.createCell(5);
                cell.setCellValue(Util.extrairStr(""));
                cell.setCellStyle(estilo);

                cell = linha.createCell(6);
                cell.setCellValue(Util.extrairStr(""));
                cell.setCellStyle(estilo);

                // Item rows start at spreadsheet row 7: total = quantity (C) * unit value (E)
                int calc = i + 7;
                // For the third item, i is 2, so calc is 9 and the formula is "(C9*E9)", which
                // points at the row just created at 0-based index 8.
                String formula = "(C" + calc + "*E" + calc + ")";
                // Setting the formula replaces the blank text just written to the total cell.
                cell.setCellFormula(formula);
            }

            // The sheet has seven columns (0 to 6)
            for (int i = 0; i <= 6; i++) {
                // Auto-sizing runs after all rows exist because it measures the cell contents
                // already present.
                sheet.autoSizeColumn(i);
            }

            progress.setVisible(false);
            try {
                // An open dialog is used to pick the target path. The chosen name is used exactly
                // as given, with no extension added.
                JFileChooser arquivo = new JFileChooser();
                if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
                    String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
                    File f = new File(cam);
                    Util.criarArquivoBranco(cam);
                    // FileOutputStream replaces the contents of an existing file at that path.
                    FileOutputStream saida = new FileOutputStream(f);

                    workbook.write(saida);

                    saida.close();
                }

            } catch (FileNotFoundException ex) {
                Util.erro("Falha ao criar arquivo.", ex);
            } catch (IOException ex2) {
                Util.erro("Falha ao escrever no arquivo.", ex2);
            }

        } catch (SQLException ex) {
            Util.mensagemErro("Erro ao gerar relatório.");
            Logger.getLogger(RltMapaPrecosXLS.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Every call ends by disposing the dialog, including when the user cancels the file
            // chooser.
            fechar();
        }

    }

    /**
     * When aplicar_lei is true, two separate workbooks are produced, phase 1 first and then phase
     * 2, each with its own file chooser. Otherwise a single workbook covers all phases.
     */
    private void ok() {
        if (aplicar_lei) {
            exportar(1);
            exportar(2);
        } else {
            exportar(0);
        }
    }

    /**
     * Fills the map with the organ name, its state, a fixed sector text and the texts of the three
     * process labels. It runs the same organ query as exportar, and it also requires that row to
     * exist. On an SQLException the failure is logged, and the map keeps whatever entries were
     * added before it.
     */
    protected void parametrosRelatorio(Map parametros) {
        try {
            String estado = null;
            String orgao = null;

            String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            java.sql.ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();

            orgao = qry.getString(1);
            estado = qry.getString(4);

            parametros.put("orgao", orgao);
            parametros.put("estado", estado);
            parametros.put("setor", "Divisão de Licitações e Compras");
            parametros.put("processo", txtProcesso.getText());
            parametros.put("modalidade", txtModalidade.getText());
            // The "id_processo" key receives the masked text from the number label, not the raw
            // id.
            parametros.put("id_processo", txtNProcesso.getText());
            qry.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RltMapaPrecosXLS.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * An inner class that holds one item's id, unit, quantity, description, unit value and total
     * as nullable wrappers. Each getter returns exactly what its setter last stored, or null if
     * nothing was stored.
     */
    public class Tabela {

        private Integer id_item;
        private String unidade;
        private Double quantidade;
        private String descricao;
        private Double valorUnitario;
        private Double valorTotal;

        public Integer getId_item() {
            return id_item;
        }

        public void setId_item(Integer id_item) {
            this.id_item = id_item;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public Double getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(Double quantidade) {
            this.quantidade = quantidade;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public Double getValorUnitario() {
            return valorUnitario;
        }

        public void setValorUnitario(Double valorUnitario) {
            this.valorUnitario = valorUnitario;
        }

        public Double getValorTotal() {
            return valorTotal;
        }

        public void setValorTotal(Double valorTotal) {
            this.valorTotal = valorTotal;
        }
    }
}
