/*
 * Builds a dialog that collects the options for a report on one process and then hands them to
 * RptEditalAdjudicacao to print or preview. The constructor builds the form and gets the process
 * either from Global.processo or from a search dialog's callback. Both paths go through
 * preencherLabels, which stores id_processo and id_modalidade; the caller stores
 * exercicioEscolhido. fillListItens then reads those three fields to load the process items into
 * two parallel vectors, and pressing Delete on the list moves the chosen item ids into
 * vectorExcluded. The print and preview buttons and the F6/F7 handlers all call ok, which reads
 * the committee, builds a supplier-total query for the selected model that leaves out excluded
 * items, fills param_vet from the labels and disposes the dialog.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Holds its state in instance fields that are filled in a fixed order: the process ids first, then
 * the item vectors, then the report parameters at print time.
 */
public class RltEditalAdjudicacao extends HotkeyDialog {

    /**
     * Builds three regions in the content pane: a header in the north, the button bar in the south
     * and the body with process data, models and items in the center. The pack() at the end gives
     * a first size, but the constructor calls centralizar_form right after, which sets the final
     * size.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        Group = new javax.swing.ButtonGroup();
        rdMarca = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnVisualizar = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        txtNProcesso = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtProcesso = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        txtModalidade = new javax.swing.JLabel();
        txtObjeto = new javax.swing.JTextArea();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        txtData = new EddyFormattedTextField();
        jSeparator2 = new javax.swing.JSeparator();
        jPanel3 = new javax.swing.JPanel();
        rdModeloI = new javax.swing.JRadioButton();
        rdModeloII = new javax.swing.JRadioButton();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listItens = new javax.swing.JList<>();

        // rdMarca joins the same group as the model buttons but is never added to any panel,
        // so it is not visible.
        Group.add(rdMarca);
        rdMarca.setText("Marca");
        rdMarca.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // With DISPOSE_ON_CLOSE, closing the window frees the dialog just as fechar() does, so no
        // extra cleanup runs on either path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new java.awt.Color(249, 250, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("EDITAL DE ADJUDICAÇÃO");

        jLabel2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");

        // The icon is loaded from the classpath; if /img/imprimir_48.png is not on it, getResource
        // returns null and the ImageIcon constructor throws a NullPointerException while the form
        // is being built.
        jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The title and subtitle are stacked on the left, and the gap of 188 with Short.MAX_VALUE
        // as its maximum stretches, which keeps the icon pinned to the right edge as the dialog
        // widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 188, Short.MAX_VALUE)
                .add(jLabel7)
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
                    .add(jLabel7))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The header goes to NORTH, the button bar to SOUTH and pnlCorpo to CENTER, so only the
        // body takes extra height when the dialog is resized.
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        // The F5, F6 and F7 in the button texts match eventoF5, eventoF6 and eventoF7 further
        // down, which run the same actions as these buttons.
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnVisualizar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The buttons sit in one row under a separator that can stretch; the trailing container
        // gap of 131 grows so the buttons stay left-aligned.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(btnImprimir)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnVisualizar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancelar)
                        .addContainerGap(131, Short.MAX_VALUE)))
            )
        );
        // The buttons share a BASELINE group so their labels line up; two are fixed at 25 pixels
        // high while btnImprimir may stretch.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(3, 3, 3)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(249, 250, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setForeground(new java.awt.Color(153, 0, 0));
        jLabel1.setText("Processo:");

        txtNProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));

        jLabel3.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setForeground(new java.awt.Color(153, 0, 0));
        jLabel3.setText("Número:");

        txtProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));

        jLabel4.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setForeground(new java.awt.Color(153, 0, 0));
        jLabel4.setText("Modalidade:");

        txtModalidade.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));

        txtObjeto.setBackground(new java.awt.Color(249, 250, 255));
        txtObjeto.setColumns(20);
        // The object text is shown only, never edited or focused; ok() copies whatever it holds
        // into param_vet[3].
        txtObjeto.setEditable(false);
        txtObjeto.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        txtObjeto.setRows(5);
        txtObjeto.setBorder(null);
        txtObjeto.setFocusable(false);
        txtObjeto.setRequestFocusEnabled(false);

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setForeground(new java.awt.Color(153, 0, 0));
        jLabel5.setText("Objeto:");

        jLabel6.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel6.setForeground(new java.awt.Color(153, 0, 0));
        jLabel6.setText("Data Imp.");

        txtData.setForeground(new java.awt.Color(0, 0, 255));
        txtData.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        // The mask takes the same dd/MM/yyyy shape that the constructor writes through
        // SimpleDateFormat, so the prefilled date fits the mask exactly.
        txtData.setMask("##/##/####");
        txtData.setName("");

        jSeparator2.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator2.setForeground(new java.awt.Color(183, 206, 228));

        // The two model buttons and rdMarca are in the same ButtonGroup, so only one of them can
        // be selected at a time.
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Modelos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Bitstream Vera Sans", 1, 11)));
        jPanel3.setOpaque(false);

        Group.add(rdModeloI);
        rdModeloI.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        // Modelo 1 starts selected, so ok() takes its first branch unless the user switches to
        // Modelo 2.
        rdModeloI.setSelected(true);
        rdModeloI.setText("Modelo 1");
        rdModeloI.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModeloI.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rdModeloI.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModeloI.setOpaque(false);
        // The selection is not tracked here; ok() reads rdModeloI.isSelected() at the moment the
        // report is issued.
        rdModeloI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModeloIActionPerformed(evt);
            }
        });

        Group.add(rdModeloII);
        rdModeloII.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModeloII.setText("Modelo 2");
        rdModeloII.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModeloII.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rdModeloII.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModeloII.setOpaque(false);
        rdModeloII.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModeloIIActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(rdModeloI, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rdModeloII, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE)
                .add(22, 22, 22))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(rdModeloI)
                    .add(rdModeloII))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel5.setBackground(new java.awt.Color(250, 250, 250));
        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Itens a serem adjudicados", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Bitstream Vera Sans", 1, 11)));

        listItens.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        // Deleting items is done by key only: listItensKeyPressed reacts to the Delete key while
        // the list has focus.
        listItens.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                listItensKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(listItens);

        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // The captions are in one TRAILING-aligned column and the values in one LEADING-aligned
        // column beside it. Which caption belongs to which value is set only by the baseline pairs
        // in the vertical group below, not by their order here.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                .add(18, 18, 18)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 82, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel3)
                            .add(jLabel4)
                            .add(jLabel1)
                            .add(jLabel5)
                            .add(jLabel6))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 89, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(txtProcesso)
                            .add(txtNProcesso)
                            .add(txtModalidade)
                            .add(txtObjeto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 380, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The vertical order is process, number, modality, object, date, models and then the item
        // list. jPanel5 has Short.MAX_VALUE as its maximum, so it takes all spare height;
        // txtObjeto is fixed at 15 pixels although its full text goes to the report.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)))
                .add(8, 8, 8)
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
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(txtObjeto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * Preview button: ok(true) passes true through to rpt.emitir.
     */
    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnVisualizarActionPerformed
        ok(true);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    /**
     * Cancel button: only disposes the dialog; excluded items and the other choices are dropped
     * with it.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Print button: same path as preview, but ok(false) passes false to rpt.emitir.
     */
    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImprimirActionPerformed
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    private void rdModeloIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdModeloIActionPerformed
    }//GEN-LAST:event_rdModeloIActionPerformed

    private void rdModeloIIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdModeloIIActionPerformed
    }//GEN-LAST:event_rdModeloIIActionPerformed

    /**
     * Removes the selected rows from the list and keeps their item ids so that ok() can filter
     * them out of the report query.
     */
    private void listItensKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_listItensKeyPressed

        //se apertar delete
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE) {
            // The branch runs only when Util.confirmado returns true; otherwise no vector changes.
            if (Util.confirmado("Deseja exlcuir o(s) item(s) selecionado(s)?")) {

                //remove os índices do auxIndex
                int[] auxIndexes = listItens.getSelectedIndices();

                // getSelectedIndices returns indices in ascending order, and each removal shifts
                // later entries down by one, so the loop subtracts the count already removed.
                // Example: with selection [1, 3], the first pass removes index 1, and the former
                // index 3 is now at 3 - 1 = 2.
                for (int i = 0; i < auxIndexes.length; i++) {
                    vectorMat.remove(auxIndexes[i] - i);
                    // The id is read before vectorIds.remove so that vectorExcluded gets the
                    // removed item's id; vectorMat and vectorIds lose the same position, which
                    // keeps them parallel.
                    vectorExcluded.add(vectorIds.get(auxIndexes[i] - i));
                    vectorIds.remove(auxIndexes[i] - i);
                }

                //atualiza a lista
                listItens.setListData(vectorMat);
            }
        }
    }//GEN-LAST:event_listItensKeyPressed

    //teclas de atalho
    protected void eventoF7() {
        // Same as the preview button.
        ok(true);
    }

    /**
     * Same as the cancel button.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Same as the print button.
     */
    protected void eventoF6() {
        ok(false);
    }
    /*
     * id_processo
     * id_modalidade
     * (obs: estes dois devem ser setados no construtor para poder fazer consulta no banco de dados.)
     * 0 -> processo
     * 1 -> modalidade
     * 2 -> nprocesso
     * 3 -> objeto
     * 4 -> comissao
     * 5 -> data atual
     * 6 -> presidente
     * 7 -> membro1
     * 8 -> membro2
     * 9 -> membro3
     */
    private String[] param_vet = new String[10];
    /**
     * Process key as stored by preencherLabels, or "" after the search callback got null. It is
     * quoted into every query on the process. param_vet above holds the report parameters: slot 4
     * comes from preencherLabels and the other slots are filled in ok().
     */
    private String id_processo;
    /**
     * Display strings shown in listItens, in the form "ordem | descricao". The list is backed by
     * this vector, so it must change together with vectorIds.
     */
    private Vector<String> vectorMat = new Vector<String>();
    /**
     * Item ids parallel to vectorMat: position i in both vectors is the same item, which is how a
     * deleted row finds its id.
     */
    private Vector<Integer> vectorIds = new Vector<Integer>();
    /**
     * Ids the user deleted from the list. ok() turns each one into an extra id_processo_item <>
     * condition on the report query.
     */
    private Vector<Integer> vectorExcluded = new Vector<Integer>();
    /**
     * Set by preencherLabels, or set to -1 by the search callback when no process is chosen. The
     * value 7 sends ok() down the negotiation-table branch when Global.utilizarPregaoPresencial is
     * true.
     */
    private int id_modalidade;
    private Acesso acesso;
    /**
     * Connection taken from acesso in the constructor; every query in this dialog creates its
     * statement from it.
     */
    private EddyConnection transacao;
    /**
     * Year key for the item, committee and report queries. preencherLabels does not set this
     * field, so each caller assigns it right after calling it.
     */
    private int exercicioEscolhido = 0;

    /**
     * Creates new form RltEditalAdjudicacao
     */
    public RltEditalAdjudicacao(Acesso acesso) {
        // The owner is null and the flag is true, as HotkeyDialog receives them.
        super(null, true);

        this.acesso = acesso;
        // The connection must be stored before anything below runs a query through preencherLabels
        // or fillListItens.
        transacao = acesso.getEddyConexao();

        // Components must exist before preencherLabels and the search callback write into the
        // labels.
        initComponents();

        // Replaces the size that pack() gave with a fixed 550x600 and centers the dialog on the
        // screen.
        centralizar_form();

        // A process already held in Global.processo is used directly; otherwise the user is asked
        // to pick one through the search dialog.
        if (Global.processo != null) {
            preencherLabels(Global.processo.getId_processo(), Global.processo.getId_modalidade(), Global.processo.getId_exercicio());
            // Assigned after preencherLabels, which uses its own parameter; fillListItens below
            // reads this field.
            exercicioEscolhido = Global.processo.getId_exercicio();
        } else {
            buscarProcesso();
        }

        //formata o label data
        Date date = new Date();
        // The print date starts as today in dd/MM/yyyy and can be edited before printing; ok()
        // reads whatever the field holds then.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        txtData.setText(sdf.format(date));

        // Runs last because it needs id_processo, id_modalidade and exercicioEscolhido as the step
        // above left them.
        fillListItens();

    }

    /**
     * Loads the items of the current process into the two parallel vectors, ordered by the first
     * column, ordem. It appends to the vectors without clearing them; it is called only once, from
     * the constructor.
     */
    private void fillListItens() {

        try {
            String sql =
                    "select lpi.ordem, lpi.descricao, lpi.id_processo_item from obtanix_processo_item lpi "
                    + "where lpi.id_processo=" + Util.quotarStr(id_processo) + " and lpi.id_modalidade=" + id_modalidade
                    + " and lpi.id_exercicio=" + exercicioEscolhido + " and lpi.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " "
                    + "order by 1";

            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            while (qry.next()) {
                // Example: a row with ordem 3 and descricao Cadeira becomes the entry "3 |
                // Cadeira"; its id_processo_item goes to the same position in vectorIds.
                vectorMat.add(qry.getString(1) + " | " + qry.getString(2));
                vectorIds.add(qry.getInt(3));
            }

            // Closing the statement also closes its ResultSet under JDBC, and closing an already
            // closed ResultSet does nothing, so the second call is harmless.
            qry.getStatement().close();
            qry.close();

        } catch (Exception e) {
            // On any failure the rows read so far stay in the vectors, and the list below is still
            // set from them.
            e.printStackTrace();
        }

        // Outside the try, so the list shows the vector even when the query failed, possibly
        // empty.
        listItens.setListData(vectorMat);
    }

    private void fechar() {
        // Called by cancel, F5 and at the end of ok(), so the dialog closes after every report
        // attempt that gets past the committee query.
        dispose();
    }

    /**
     * Centraliza o formulario
     */
    public void centralizar_form() {

        // Sets the size first so that the position below is computed from 550x600 and not from the
        // size pack() chose.
        setSize(550, 600);
        Dimension dimension = getToolkit().getScreenSize();
        // The cast applies to the difference, so the division by 2 is an integer division.
        // Example: on a 1920x1080 screen, x = (1920 - 550) / 2 = 685 and y = (1080 - 600) / 2 =
        // 240; a width of 1365 gives 815 / 2 = 407.
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;
        setLocation(x, y);
    }

    /**
     * Opens DlgBuscaProcesso and reacts to the choice through its callback, which sets the labels
     * and the process fields.
     */
    private void buscarProcesso() {
        // BUSCA O PROCESSO INFORMADO
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao, new DlgBuscaProcesso.Callback() {
            @Override
            public void acao(DlgBuscaProcesso.Processo processo) {
                // When no process is chosen, the labels are cleared and the ids reset, but
                // txtObjeto, param_vet[4] and exercicioEscolhido keep their previous values.
                if (processo == null) {
                    txtProcesso.setText("");
                    txtNProcesso.setText("");
                    txtModalidade.setText("");
                    id_processo = "";
                    id_modalidade = -1;
                } else {
                    // Seta os dados do processo de acordo com o processo escolhido
                    preencherLabels(processo.getId_processo(), processo.getId_modalidade(), processo.getId_exercicioEscolhido());
                    // Assigned after preencherLabels, because that method stores only the process
                    // id and modality in the fields.
                    exercicioEscolhido = (processo.getId_exercicioEscolhido());
                }
            }
        });
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * The parameters shadow the fields of the same names. The first query fills the process
     * number, the object and param_vet[4]; the second fills the modality name. Each query has its
     * own try, so a failure in the first does not stop the second.
     */
    private void preencherLabels(String id_processo, int id_modalidade, int exercicioEscolhido) {
        //seta o processo e a portaria da comissão
        String sql =
                "select lp.processo, lp.objeto, lc.portaria from obtanix_processo lp \n"
                + "left join obtanix_comissao lc on lp.id_comissao = lc.id_comissao \n"
                + "where id_processo=" + Util.quotarStr(id_processo) + " \n"
                + "and lp.id_modalidade = " + id_modalidade + " \n"
                + "and lp.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " \n"
                + "and lp.id_exercicio=" + exercicioEscolhido;

        try {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            if (qry.next()) {
                //seta o label para número do processo
                txtProcesso.setText(qry.getString(1));
                //seta o label para objeto do processo
                txtObjeto.setText(qry.getString(2));
                //seta portaria para parametros de impressão
                param_vet[4] = qry.getString(3);
            } else {
                // With no matching process the labels are emptied, so the report would get empty
                // strings for those parameters.
                txtProcesso.setText("");
                txtObjeto.setText("");
                param_vet[4] = "";
            }
            // The number label is masked from the id that was passed in, whether or not the query
            // found a row.
            txtNProcesso.setText(Util.mascarar("####/####", id_processo));

            // The fields are set only after executeQuery succeeds; if the query throws, the
            // previous ids stay in place.
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;

            qry.getStatement().close();
            qry.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //seta o modalidade
        sql = "select nome from obtanix_modalidade where id_modalidade =" + id_modalidade;

        try {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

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
     * Reads the committee and builds the report query and the parameters for the selected model,
     * then runs the report. visualizar is passed unchanged to rpt.emitir: true from preview and
     * F7, false from print and F6.
     */
    private void ok(Boolean visualizar) {
        //formato
        int modelo = 1;
        //caminho do relatório
        String caminho = "/rpt/edital_adjudicacao.jasper";
        //caminho do jasper depende de qual modelo o usuário escolheu

        String sql =
                "select lc.presidente, lc.membro_01, lc.membro_02, lc.membro_03 "
                + "from obtanix_comissao lc "
                + "inner join  obtanix_processo lp on lc.id_comissao=lp.id_comissao "
                + " where lp.id_processo=" + Util.quotarStr(id_processo) + " and lp.id_modalidade=" + id_modalidade + " and lp.id_exercicio=" + exercicioEscolhido + " and lp.id_orgao=" + Util.quotarStr(Global.Orgao.id);
        try {
            System.out.println(sql);
            //consulta para preencher os parâmetros
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            // The result of next() is not checked; the model 1 branch reads the current row right
            // away.
            qry.next();

            //modelo 1
            if (rdModeloI.isSelected()) {
                //parans
                param_vet[6] = qry.getString(1) + " - Presidente";
                param_vet[7] = qry.getString(2) + " - Membro";
                param_vet[8] = qry.getString(3) + " - Membro";
                // The third member is optional: a null or empty value gives an empty parameter
                // with no suffix. The other names are always suffixed, and a null among them would
                // be joined as the text null.
                if (qry.getObject(4) != null && !qry.getString(4).equals("")) {
                    param_vet[9] = qry.getString(4) + " - Membro";
                } else {
                    param_vet[9] = "";
                }

                //query de dados
                //assumindo inicialmente que o fornecedor é obtanix_cotacao, porém pode ser negociação do pregão
                String aux = "lc";
                // Only modality 7, with Global.utilizarPregaoPresencial set, sums valor_total from
                // the negotiation table with status=3. Every other case sums
                // vl_unitario*quantidade over cotacao rows with vencedor=2.
                if (id_modalidade == 7 && Global.utilizarPregaoPresencial) {
                    sql = "SELECT f.nome, sum(lpn.valor_total) FROM fornecedor f INNER JOIN OBTANIX_PREGAO_NEGOCIACAO LPN "
                            + "ON  (LPN.id_fornecedor = f.id_fornecedor and LPN.id_orgao=f.id_orgao) "
                            + "where lpn.id_processo_item in (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO=" + Util.quotarStr(id_processo)
                            + " and id_modalidade=" + id_modalidade + " and id_exercicio=" + exercicioEscolhido + " and id_orgao=" + Util.quotarStr(Global.Orgao.id) + ") and lpn.status=3";//status =3 atualizar pro lista menor

                    // aux holds the alias of the table that carries id_processo_item and id_orgao,
                    // so the filters added below apply to the table chosen above.
                    aux = "lpn";
                } else {
                    sql = "select f.nome, sum((lc.vl_unitario*lc.quantidade)) from fornecedor f inner join obtanix_cotacao lc "
                            + "on (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao)  where lc.id_processo=" + Util.quotarStr(id_processo)
                            + " and lc.id_modalidade=" + id_modalidade + " and lc.id_exercicio=" + exercicioEscolhido + " and lc.vencedor=2";
                }

                //retira os itens que foram marcados para remoção
                for (int aux2 = 0; aux2 < vectorExcluded.size(); aux2++) {
                    // Each branch above ends inside its WHERE clause, so these fragments can start
                    // with and. Example: with excluded ids 12 and 15 the text gets " and
                    // lc.id_processo_item <>12 and lc.id_processo_item <>15".
                    sql = sql + " and " + aux + ".id_processo_item <>" + vectorExcluded.get(aux2);
                }
                // Adds the organ filter, then groups by supplier name and orders by it, so each
                // supplier appears once with its summed total.
                sql = sql + " and " + aux + ".id_orgao=" + Util.quotarStr(Global.Orgao.id) + " group by f.nome order by 1";
            } // modelo 2
            else {
                //modelo
                modelo = 2;
                //caminho do relatório
                caminho = "/rpt/edital_adjudicacao2.jasper";

                //parans
                param_vet[6] = Global.configuracao[2];
                param_vet[7] = Global.configuracao[6];

                //consulta no banco de dados
                //assumindo inicialmente que o fornecedor é obtanix_cotacao, porém pode ser negociação do pregão
                String aux = "lc";
                // Same branch condition as model 1, but this query also joins
                // obtanix_processo_item to get ordem as a third column.
                if (id_modalidade == 7 && Global.utilizarPregaoPresencial) {
                    // Seleciona as negociações
                    sql = "SELECT f.nome, sum(lpn.valor_total), lpi.ordem FROM fornecedor f INNER JOIN OBTANIX_PREGAO_NEGOCIACAO LPN "
                            + "ON  (LPN.id_fornecedor = f.id_fornecedor and LPN.id_orgao=f.id_orgao) "
                            + "inner join obtanix_processo_item lpi on (lpn.id_processo_item=lpi.id_processo_item) "
                            + "where lpn.id_processo_item in (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO=" + Util.quotarStr(id_processo)
                            + " and id_modalidade=" + id_modalidade + " and id_exercicio=" + exercicioEscolhido + " and id_orgao=" + Util.quotarStr(Global.Orgao.id) + ") and lpn.status=3";
                    aux = "lpn";
                } else {
                    sql = "select f.nome, sum((lc.vl_unitario*lc.quantidade)), lpi.ordem ";
                    // The match on "sqlserver" is exact and case-sensitive. That value gets one ON
                    // clause per join; any other value gets the nested join form in the else
                    // branch.
                    if (acesso.getSgbd().equals("sqlserver")) {
                        sql = sql + "FROM obtanix_cotacao lc\n"
                                + "INNER JOIN fornecedor f ON f.id_fornecedor = lc.id_fornecedor and f.id_orgao = lc.id_orgao \n"
                                + "INNER JOIN obtanix_processo_item lpi  ON lpi.id_processo_item  = lc.id_processo_item";
                    } else {
                        //outro
                        sql = sql + "from fornecedor f inner join obtanix_cotacao lc "
                                + " inner join obtanix_processo_item lpi "
                                + " on (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao) "
                                + " on (lc.id_processo_item=lpi.id_processo_item)";
                    }
                    //continua sql
                    sql = sql + " where lc.id_processo=" + Util.quotarStr(id_processo) + " and lc.id_modalidade="
                            + id_modalidade + " and lc.id_exercicio=" + exercicioEscolhido + " and lc.vencedor=2";
                }

                //retira os itens que foram marcados para remoção
                for (int aux2 = 0; aux2 < vectorExcluded.size(); aux2++) {
                    sql = sql + " and " + aux + ".id_processo_item <>" + vectorExcluded.get(aux2);
                }

                //termina a query
                sql = sql + " and " + aux + ".id_orgao=" + Util.quotarStr(Global.Orgao.id) + " group by f.nome, lpi.ordem order by 3";
            }

            // The committee result is closed only after the report query text is built; the text
            // needs none of its data.
            qry.getStatement().close();
            qry.close();

        } catch (SQLException ex) {
            ex.printStackTrace();
            // After the alert the method returns without disposing, so the dialog stays open and
            // the user can try again.
            Util.mensagemAlerta("Não foi possível obter os dados da comissão do processo.");
            return;
        }

        //parans
        param_vet[0] = txtProcesso.getText();
        param_vet[1] = txtModalidade.getText();
        param_vet[2] = txtNProcesso.getText();
        param_vet[3] = txtObjeto.getText();
        param_vet[5] = txtData.getText();

        // The report gets the finished query, the parameters, the model number and the template
        // path, which change together in the model 2 branch.
        RptEditalAdjudicacao rpt = new RptEditalAdjudicacao(acesso, sql, param_vet, modelo, caminho);
        System.out.println(sql);
        //emite o relatório
        try {
            // A failure while issuing the report is only printed; the dialog still closes on the
            // next line.
            rpt.emitir(visualizar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fechar();
    }
    //Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup Group;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    /**
     * Backed by vectorMat through setListData; listItensKeyPressed relies on row i being vectorIds
     * position i.
     */
    private javax.swing.JList listItens;
    private javax.swing.JPanel pnlCorpo;
    /**
     * The only model selector that ok() reads: if it is not selected, model 2 is used.
     */
    private javax.swing.JRadioButton rdModeloI;
    private javax.swing.JRadioButton rdModeloII;
    private javax.swing.JRadioButton rdMarca;
    /**
     * Its text becomes param_vet[5] as typed; the mask keeps it in the ##/##/#### shape.
     */
    private EddyFormattedTextField txtData;
    private javax.swing.JLabel txtModalidade;
    private javax.swing.JLabel txtNProcesso;
    /**
     * The process object shown in the body; its full text is sent as param_vet[3] even though the
     * layout shows only about one line.
     */
    private javax.swing.JTextArea txtObjeto;
    private javax.swing.JLabel txtProcesso;
    // End of variables declaration//GEN-END:variables

}
