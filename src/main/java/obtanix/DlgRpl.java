/*
 * Dialog that takes a process number and either previews an RPL report for it or writes a file
 * into a chosen folder. The Visualizar button and the F6/F7 keys lead to ok(true, false); the
 * Gerar XLS button and F4 lead to ok(false, true). Each button first checks its own input. ok then
 * builds one SQL query over the process, its items, modality and RPL requisition items, runs
 * RptRpl or RptRplCsv, and disposes the dialog. The folder reaches txtCaminho only through
 * selecionarCaminho, and F5, Cancelar or closing the window dispose the dialog without output.
 */
package obtanix;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.JDirectoryChooser;
import componente.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;

public class DlgRpl extends HotkeyDialog {

    /**
     * Database access handed to whichever report class ok creates; the dialog runs no query of its
     * own.
     */
    private final Acesso acesso;

    /**
     * F7 goes straight to ok with the same flags as the Visualizar button, so the empty-process
     * check in btnVisualizarActionPerformed is not applied on this path.
     */
    @Override
    protected void eventoF7() {       
        ok(true, false);
    }
    
    /**
     * F4 runs the file export through ok directly, passing txtCaminho as it stands at that moment.
     */
    @Override
    protected void eventoF4() {
        ok(false, true);
    }

    /**
     * Builds three regions in the content pane's BorderLayout: the header (title, subtitle, print
     * icon) at NORTH, the button bar at SOUTH and the input panel pnlCorpo at CENTER, then packs.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        LabelSub = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnVisualizar = new javax.swing.JButton();
        btnGerarXLS = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        txtRpl = new javax.swing.JTextField();
        Label = new javax.swing.JLabel();
        btnProcurar = new javax.swing.JButton();
        txtCaminho = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();

        // Closing from the title bar disposes the dialog, the same end as fechar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir - Tabela de Itens e Preços Médios");

        jPanel1.setBackground(new java.awt.Color(249, 250, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("RPL");

        LabelSub.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        LabelSub.setText("Selecione as opções para a impressão");

        // The icon must be on the classpath under /img; otherwise getResource returns null and the
        // ImageIcon constructor throws.
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Title and subtitle stack on the left and the icon sits on the right; the gap between
        // them prefers 122 pixels and grows without limit to absorb extra width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 246, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(LabelSub))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 122, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel6)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(LabelSub)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        // BorderLayout at SOUTH uses only this preferred height of 50; the width is stretched to
        // the dialog.
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.setMaximumSize(new java.awt.Dimension(103, 23));
        btnCancelar.setMinimumSize(new java.awt.Dimension(103, 23));
        btnCancelar.setPreferredSize(new java.awt.Dimension(103, 23));
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnVisualizar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        btnGerarXLS.setFont(new java.awt.Font("Dialog", 0, 11));
        btnGerarXLS.setMnemonic('O');
        btnGerarXLS.setText(" Gerar XLS");
        btnGerarXLS.setToolTipText("");
        btnGerarXLS.setMaximumSize(new java.awt.Dimension(103, 23));
        btnGerarXLS.setMinimumSize(new java.awt.Dimension(103, 23));
        btnGerarXLS.setPreferredSize(new java.awt.Dimension(103, 23));
        btnGerarXLS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGerarXLSActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Visualizar, an 18-pixel gap, then Gerar XLS on the left; a stretching gap pushes
        // Cancelar to the right edge, and the separator spans the full width above them.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(btnVisualizar)
                        .add(18, 18, 18)
                        .add(btnGerarXLS, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE))
                )
        );
        // A 10-pixel separator sits on top, with the buttons below it and 9 pixels beneath them;
        // Cancelar and Visualizar share a text baseline.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, btnGerarXLS, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(btnVisualizar)))
                .add(9, 9, 9))
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(249, 250, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jSeparator2.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator2.setForeground(new java.awt.Color(183, 206, 228));

        txtRpl.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtRplKeyReleased(evt);
            }
        });

        Label.setFont(new java.awt.Font("Tahoma", 1, 12));
        Label.setText("Processo:");

        btnProcurar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnProcurar.setText("Procurar");
        btnProcurar.setActionCommand("");
        btnProcurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        // Read-only so the path can only come from the directory chooser;
        // btnGerarXLSActionPerformed relies on it being empty until a folder is picked.
        txtCaminho.setEditable(false);
        txtCaminho.setFont(new java.awt.Font("Dialog", 0, 11));

        jLabel7.setFont(new java.awt.Font("SansSerif", 0, 11));
        jLabel7.setText("Informe o caminho para gerar o arquivo XLS");

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Three left-aligned rows: the Processo label with the 101-wide process field indented 26
        // pixels, the hint label, and the 318-wide path field beside the 88-wide Procurar button;
        // the two separators sit side by side on top.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 82, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(26, 26, 26)
                        .add(Label)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtRpl, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 101, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 318, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnProcurar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel7)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically: separators, 18 pixels, the process row, a 40-pixel gap, the hint label, then
        // the path row on a shared baseline, with at least 43 pixels below.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(Label, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtRpl, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(40, 40, 40)
                .add(jLabel7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnProcurar))
                .addContainerGap(43, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from these layouts, but the constructor then calls
        // centralizar_form, which replaces that size with 500 by 320.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A blank or space-only process number raises an alert and keeps the dialog open; the trim
     * applies only to this check, and ok reads the field again as typed.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
        if (txtRpl.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Informe uma RPL para Visualização");
            return;
        }
        ok(true, false);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    /**
     * Same end as F5 and the close box: the dialog is disposed with no report.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void txtRplKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtRplKeyReleased
    }//GEN-LAST:event_txtRplKeyReleased

    /**
     * Only the folder is checked on this path; the process number goes to ok as typed.
     */
    private void btnGerarXLSActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnGerarXLSActionPerformed
        if (txtCaminho.getText().equals("")) {
            Util.mensagemAlerta("Selecione um caminho para salvar o arquivo CSV");
            return;
        }
        ok(false, true);
    }//GEN-LAST:event_btnGerarXLSActionPerformed

    private void btnProcurarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnProcurarActionPerformed
        selecionarCaminho();
    }//GEN-LAST:event_btnProcurarActionPerformed

    /**
     * Matches the F5 label on the Cancelar button.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    /**
     * F6 triggers the same preview as F7, also calling ok directly.
     */
    @Override
    protected void eventoF6() {
        ok(true, false);
    }

    /**
     * Creates new form DlgRpl
     *
     * @param acesso
     */
    public DlgRpl(Acesso acesso) {
        // The cast selects the constructor overload that takes a Frame, because a bare null would
        // fit more than one; with no owner window, placement comes from centralizar_form.
        super((Frame) null, true);
        this.acesso = acesso;
        // initComponents must run first, so that centralizar_form can replace the packed size and
        // centre the result.
        initComponents();
        centralizar_form();
    }

    /**
     * Single exit used by Cancelar, F5 and both branches of ok.
     */
    private void fechar() {
        this.dispose();
    }

    /**
     * Fixes the size at 500 by 320 and centres the dialog on the screen size reported by the
     * toolkit. Example: on a 1366 by 768 screen, x = (1366 - 500) / 2 = 433 and y = (768 - 320) /
     * 2 = 224. The cast applies to the difference before dividing, so the division is integer and
     * an odd remainder is dropped: a width of 1365 gives 432.
     */
    public void centralizar_form() {
        setSize(500, 320);//Define o tamanho do formulário
        Dimension dimension = getToolkit().getScreenSize();//Obtem o tamnho da tela
        //Define a posição do formulário na tela
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Monta a consulta do processo informado e exibe o relatório ou gera o arquivo
     */
    private void ok(Boolean visualizar, Boolean gerarCsv) {
        // Only two flag combinations act: (true, false) previews and (false, true) exports; both
        // true or both false return without doing anything. The flags are Boolean objects, so a
        // null argument would throw when unboxed in the tests below.
        String requisicao = txtRpl.getText();
        // For the process whose number equals the field text, lists each process item with the RPL
        // requisition item at the same position (RI.SEQ = LPI.ORDEM), taken from the requisition
        // the process points to (LP.ID_RPL), plus the modality name. Process and item are matched
        // on process, fiscal year, organ and modality, and rows are ordered by item id, then
        // position.
        String sql = "SELECT DISTINCT RI.SEQ, RI.DESCRICAO, RI.UNIDADE, RI.QUANTIDADE, \n"
                + "                   LPI.REFERENCIA, RI.ID_MATERIAL, R.NUMERO_RPL, \n"
                + "                   LP.ID_PROCESSO, LP.PROCESSO, LM.NOME, LPI.ID_PROCESSO_ITEM, \n"
                + "                   LPI.ORDEM \n"
                + "FROM OBTANIX_PROCESSO_ITEM LPI \n"
                + "    INNER JOIN OBTANIX_PROCESSO LP ON LP.ID_PROCESSO = LPI.ID_PROCESSO \n"
                + "        AND LP.ID_EXERCICIO = LPI.ID_EXERCICIO \n"
                + "        AND LP.ID_ORGAO = LPI.ID_ORGAO \n"
                + "        AND LPI.ID_MODALIDADE = LP.ID_MODALIDADE \n"
                + "    INNER JOIN OBTANIX_MODALIDADE LM ON LP.ID_MODALIDADE = LM.ID_MODALIDADE \n"
                + "    INNER JOIN RPL_ITEM RI ON RI.ID_REQUISICAO = LP.ID_RPL \n"
                + "        AND RI.SEQ = LPI.ORDEM \n"
                + "    INNER JOIN RPL_REQUISICAO R ON R.ID = RI.ID_REQUISICAO \n"
                + "WHERE LP.PROCESSO = " + Util.quotarStr(requisicao) + "\n"
                + "ORDER BY LPI.ID_PROCESSO_ITEM, LPI.ORDEM";

        // Preview: RptRpl receives the finished SQL. A failure is printed and shown through
        // Util.erro, and the dialog is disposed either way, so a retry needs a new dialog.
        if (visualizar && !gerarCsv) {
            RptRpl rpt = new RptRpl(acesso, true, sql);
            try {
                rpt.exibirRelatorio();
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.erro("Falha ao gerar relatório", ex);
            }
            fechar();
        
        } else if (gerarCsv && !visualizar) {
            // Export: RptRplCsv is built from the process text and this dialog, and is given the
            // chosen folder before exibirRelatorio runs; errors are reported and the dialog is
            // disposed, as in the preview.
            RptRplCsv rpt = new RptRplCsv(acesso, gerarCsv, requisicao, this);
            try {
                 if (gerarCsv) {
                rpt.setCaminhoCsv(txtCaminho.getText());
                 }
                 
                rpt.exibirRelatorio();
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.erro("Falha ao gerar relatório", ex);
            }
            fechar();
        }
    }

    /**
     * Opens the directory chooser and copies the absolute path of an approved selection into
     * txtCaminho; cancelling leaves the previous value unchanged.
     */
    private void selecionarCaminho() {
        JDirectoryChooser dlg = new JDirectoryChooser();
        dlg.setVisible(true);

        int retorno = dlg.showOpenDialog(dlg);

        if (retorno == JFileChooser.APPROVE_OPTION) {
            String cam = dlg.getSelectedFile().getAbsoluteFile().toString();
            txtCaminho.setText(cam);
        }

    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel Label;
    private javax.swing.JLabel LabelSub;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnGerarXLS;
    private javax.swing.JButton btnProcurar;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JPanel pnlCorpo;
    /**
     * Target folder for the export, filled only by selecionarCaminho.
     */
    private javax.swing.JTextField txtCaminho;
    /**
     * Process number typed by the user; ok compares it with OBTANIX_PROCESSO.PROCESSO.
     */
    private javax.swing.JTextField txtRpl;
    // End of variables declaration//GEN-END:variables
}
