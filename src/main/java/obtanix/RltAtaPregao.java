/*
 * Lets the user pick a procurement process and emit its public-session minutes report. The process
 * comes from Global.processo if one is set, or else from a DlgBuscaProcesso search.
 * preencherLabels runs two queries and fills the labels plus the commission, judging and note
 * fields. ok then turns those fields and the model and phase choices into two SQL strings and a
 * 13-entry parameter array, and hands them to RptAtaPregao. The keys id_processo, id_modalidade
 * and exercicioEscolhido are shared by every query builder, so they must be kept in step. An empty
 * process-number label means no process is loaded, and ok refuses to emit in that case.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.Dimension;
import java.sql.ResultSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

public class RltAtaPregao extends HotkeyDialog
{
    /**
     * Kept so ok can pass it to RptAtaPregao; the constructor also takes the database connection
     * from it.
     */
    private Acesso acesso;
    /**
     * Connection taken from acesso in the constructor; both process queries and the search dialog
     * use it.
     */
    private EddyConnection transacao;

    /**
     * F7 does the same as the Visualizar button: it calls ok with TRUE, which RptAtaPregao.emitir
     * receives as its visualizar flag.
     */
    protected void eventoF7 ()
    {
        ok (Boolean.TRUE);
    }

    /**
     * Builds the dialog in three bands: a title header in the north, the
     * Imprimir/Visualizar/Cancelar button bar in the south, and the body in the center. The body
     * holds the model box, the process labels, the object text and the search link. The button
     * captions name F5, F6 and F7, which match the eventoF5, eventoF6 and eventoF7 hooks below.
     */
    private void initComponents ()
    {//GEN-BEGIN:initComponents
        Group = new javax.swing.ButtonGroup();
        rdMarca = new javax.swing.JRadioButton();
        GroupFase = new javax.swing.ButtonGroup();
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
        jLabel5 = new javax.swing.JLabel();
        lblBuscarProcesso = new componente.EddyLinkLabel();
        jPanel3 = new javax.swing.JPanel();
        rdModelo1 = new javax.swing.JRadioButton();
        rdModelo2 = new javax.swing.JRadioButton();
        ckFase1 = new javax.swing.JCheckBox();
        ckFase2 = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtObjeto = new javax.swing.JTextArea();

        // rdMarca joins the same ButtonGroup as the two model radios and starts selected. The
        // constructor's later rdModelo1.setSelected(true) therefore clears it, leaving exactly one
        // model chosen.
        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // DISPOSE_ON_CLOSE makes closing the window behave like fechar, which also calls dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new java.awt.Color(250, 250, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
        labTitulo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("Ata de Sessão Pública");

        jLabel2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 200, Short.MAX_VALUE)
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
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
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
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(22, 22, 22)
                .add(btnImprimir)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(btnVisualizar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancelar)
                        .addContainerGap())
                    .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
            )
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnVisualizar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(25, 25, 25))
        );
        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 255));
        pnlCorpo.setPreferredSize(new java.awt.Dimension(400, 305));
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

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setForeground(new java.awt.Color(153, 0, 0));
        jLabel5.setText("Objeto:");

        lblBuscarProcesso.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/lupa_16.png")));
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblBuscarProcesso.setOpaque(false);
        // A click on the search link opens the process search again, so the user can replace the
        // loaded process.
        lblBuscarProcesso.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        jPanel3.setBackground(new java.awt.Color(250, 250, 255));
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Modelo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Bitstream Vera Sans", 1, 11)));
        rdModelo1.setBackground(new java.awt.Color(250, 250, 255));
        // Modelo 1 and Modelo 2 share Group, so only one can be selected. ok picks the .jasper
        // file from whichever one is selected.
        Group.add(rdModelo1);
        rdModelo1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo1.setText("Modelo 1");
        rdModelo1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rdModelo1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo2.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo2);
        rdModelo2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo2.setText("Modelo 2");
        rdModelo2.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rdModelo2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        ckFase1.setBackground(new java.awt.Color(255, 255, 255));
        ckFase1.setFont(new java.awt.Font("Dialog", 1, 11));
        ckFase1.setText("Fase 1");
        // Phase checkboxes are not grouped, so both can be ticked. ok then applies only phase 1,
        // because it tests ckFase1 first.
        ckFase1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ckFase1StateChanged(evt);
            }
        });
        ckFase1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckFase1ActionPerformed(evt);
            }
        });

        ckFase2.setBackground(new java.awt.Color(255, 255, 255));
        ckFase2.setFont(new java.awt.Font("Dialog", 1, 11));
        ckFase2.setText("Fase 2");
        ckFase2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ckFase2ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(rdModelo1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rdModelo2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(jPanel3Layout.createSequentialGroup()
                .add(52, 52, 52)
                .add(ckFase1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(ckFase2)
                .add(56, 56, 56))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(rdModelo1)
                    .add(rdModelo2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(ckFase1)
                    .add(ckFase2))
                .addContainerGap())
        );
        // Read-only and line-wrapped, because it only shows the process object that
        // preencherLabels loads.
        txtObjeto.setEditable(false);
        txtObjeto.setColumns(20);
        txtObjeto.setLineWrap(true);
        txtObjeto.setRows(5);
        txtObjeto.setAutoscrolls(false);

        jScrollPane1.setViewportView(txtObjeto);

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel5)
                            .add(jLabel4)
                            .add(jLabel3)
                            .add(jLabel1))
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(92, 92, 92)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(txtNProcesso)
                                    .add(txtModalidade)
                                    .add(txtProcesso)))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 291, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .add(0, 28, Short.MAX_VALUE)))
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(23, 23, 23)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtProcesso))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtNProcesso))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtModalidade))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel5)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18))
        );
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Fixed starting size, centered on screen by setLocationRelativeTo(null). centralizar_form
        // can later resize and re-center the dialog.
        setSize(new java.awt.Dimension(430, 486));
        setLocationRelativeTo(null);
    }//GEN-END:initComponents

    private void ckFase1StateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_ckFase1StateChanged
    {
    }//GEN-LAST:event_ckFase1StateChanged

    private void ckFase1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ckFase1ActionPerformed
    {
    }//GEN-LAST:event_ckFase1ActionPerformed

    private void ckFase2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ckFase2ActionPerformed
    {
    }//GEN-LAST:event_ckFase2ActionPerformed

    /**
     * Reopens the search dialog. Its callback refreshes the labels and keys, or clears them if it
     * gets null.
     */
    private void lblBuscarProcessoMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_lblBuscarProcessoMouseClicked
    {//GEN-HEADEREND:event_lblBuscarProcessoMouseClicked
        buscarProcesso ();
    }//GEN-LAST:event_lblBuscarProcessoMouseClicked

    /**
     * Visualizar calls ok with TRUE, Imprimir calls it with FALSE; emitir receives that flag
     * unchanged.
     */
    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnVisualizarActionPerformed
    {//GEN-HEADEREND:event_btnVisualizarActionPerformed
        ok (Boolean.TRUE);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {//GEN-HEADEREND:event_btnCancelarActionPerformed
        fechar ();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnImprimirActionPerformed
    {//GEN-HEADEREND:event_btnImprimirActionPerformed
        ok (Boolean.FALSE);
    }//GEN-LAST:event_btnImprimirActionPerformed

    /**
     * F5 closes the dialog without emitting anything, the same as the Cancelar button.
     */
    protected void eventoF5 ()
    {
        fechar ();
    }

    /**
     * F6 does the same as the Imprimir button: it calls ok with FALSE.
     */
    protected void eventoF6 ()
    {
        ok (Boolean.FALSE);
    }


    private ButtonGroup Group;
    private ButtonGroup GroupFase;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JCheckBox ckFase1;
    private JCheckBox ckFase2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private EddyLinkLabel lblBuscarProcesso;
    private JPanel pnlCorpo;
    private JRadioButton rdModelo1;
    private JRadioButton rdModelo2;
    private JRadioButton rdMarca;
    private JLabel txtModalidade;
    private JLabel txtNProcesso;
    private JTextArea txtObjeto;
    private JLabel txtProcesso;
    
    /**
     * Process key used in every WHERE clause. It is set by preencherLabels once the first query
     * succeeds, and reset to empty when the search returns null.
     */
    private String id_processo = "";
    /**
     * -1 means no modality is loaded. The search callback resets it to this value when it receives
     * a null process.
     */
    private int id_modalidade = -1;
    /**
     * These fields hold the commission members, judging time and date, and notes from the first
     * query in preencherLabels. ok copies them into the report parameters. A row without a
     * commission gives null member values because of the left join.
     */
    private String presidente = "";
    private String membro1 = "";
    private String membro2 = "";
    private String membro3 = "";
    private String membro4 = "";
    private String membro5 = "";
    private String hr_julgamento = "";
    private String dt_julgamento = "";
    private String obs_descricao = "";
    private String obs_habilitacao = "";
    
    /**
     * Exercise year for the three process queries. Each caller assigns it right after
     * preencherLabels returns, because that method uses its own parameter of the same name and
     * never writes this field.
     */
    private int exercicioEscolhido = 0;

    /**
     * initComponents must run before anything touches the widgets, since preencherLabels writes
     * into the labels. The phase checkboxes start hidden, and only preencherLabels can reveal
     * them.
     */
    public RltAtaPregao (Acesso acesso)
    {
        super (null, true);

        this.acesso = acesso;
        this.transacao = acesso.getEddyConexao ();

        initComponents ();
        ckFase1.setVisible(false);
        ckFase2.setVisible(false);
        
        // With a global process already chosen, its keys are loaded straight away. Otherwise the
        // search dialog opens from inside the constructor, before the dialog itself is shown.
        if (Global.processo != null)
        {
            preencherLabels (
                Global.processo.getId_processo (),
                Global.processo.getId_modalidade(),
                Global.processo.getId_exercicio ());
            
            exercicioEscolhido = Global.processo.getId_exercicio();
        }
        else
        {
            buscarProcesso ();
        }

        // Selecting Modelo 1 last guarantees that ok finds a selected model. If neither model
        // radio were selected, ok would build its queries and then return without emitting or
        // closing.
        rdModelo1.setSelected (true);
    }

    /**
     * Opens DlgBuscaProcesso with a callback that receives the chosen process, or null.
     * setExibirProcessosComItens(true) is set before the dialog is shown.
     */
    private void buscarProcesso ()
    {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso (transacao,
                                                     new DlgBuscaProcesso.Callback()
        {
            public void acao (DlgBuscaProcesso.Processo processo)
            {
                // A null result clears all three labels and resets the keys to "" and -1. Because
                // the number label becomes empty, ok will then refuse to emit.
                if (processo == null)
                {
                    txtProcesso.setText("");
                    txtNProcesso.setText("");
                    txtModalidade.setText("");
                    
                    id_processo = "";
                    id_modalidade = -1;
                }
                else
                {
                    // The exercise year passed here is also stored in the field right after, so
                    // the report queries use the same year that filled the labels.
                    preencherLabels (
                            processo.getId_processo(),
                            processo.getId_modalidade(),
                            processo.getId_exercicioEscolhido());
                    
                    exercicioEscolhido = processo.getId_exercicioEscolhido();
                }
            }
        }
        );

        dlg.setExibirProcessosComItens (true);
        dlg.setVisible (true);
    }

    /**
     * Runs two separate queries, each in its own try block, so a failure in the first does not
     * stop the modality name from loading. The first query is filtered by process, modality, the
     * global organ id and exercise year. It joins the commission to get member names; the left
     * join keeps processes that have no commission. The process keys are stored on the instance
     * only after that first query succeeds.
     */
    private void preencherLabels (String id_processo, int id_modalidade, int exercicioEscolhido)
    {
        String sql = (  "\n" +
                        "select lp.processo, lp.objeto, lc.presidente, lc.membro_01, lc.membro_02, lc.membro_03, lp.hr_julgamento,\n" +
                        "lp.dt_julgamento, lp.obs_descricao, lp.obs_habilitacao, lc.membro_04, lc.membro_05, NULL as APLICAR_LEI\n" +
                        "from obtanix_processo lp\n" +
                        "left join obtanix_comissao lc on lp.id_comissao = lc.id_comissao\n" +
                        "where lp.id_processo = " + Util.quotarStr(id_processo) + "\n" +
                        "and lp.id_modalidade = " + id_modalidade + "\n" +
                        "and lp.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                        "and lp.id_exercicio = " + exercicioEscolhido);

        try
        {
            ResultSet qry = transacao.createEddyStatement ().executeQuery (sql);

            // Only the first matching row is read. Columns are read by position 1 to 12, so the
            // SELECT list order must stay matched to these getString and getObject calls.
            if (qry.next ())
            {
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
                presidente = qry.getString(3);
                membro1 = qry.getString(4);
                membro2 = qry.getString(5);
                membro3 = qry.getString(6);
                // Time and date come in as raw objects and are stored as display strings built by
                // Util helpers. ok passes them to the report unchanged.
                hr_julgamento = Util.parseSqlToBrTime(qry.getObject(7));
                dt_julgamento = Util.parseSqlToBrDate(qry.getObject(8));
                obs_descricao = qry.getString(9);
                obs_habilitacao = qry.getString(10);
                membro4 = qry.getString(11);
                membro5 = qry.getString(12);
                // The phase checkboxes become visible only when APLICAR_LEI is the string "S"; a
                // null value leaves them hidden. They are never hidden again here, so once shown
                // they stay visible for later searches.
                if(qry.getString("APLICAR_LEI")!= null && qry.getString("APLICAR_LEI").equals("S"))
                {
                    ckFase1.setVisible(true);
                    ckFase2.setVisible(true);
                }
            }
            else
            {
                txtProcesso.setText("");
                txtObjeto.setText("");
            }
            
            // The number label and the key fields are set whether or not a row was found. If the
            // query throws before this point, they keep their previous values, and an empty label
            // makes ok refuse.
            txtNProcesso.setText(Util.mascarar("####/####",id_processo));

            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;

            // The statement is closed through the result set before the result set itself is
            // closed.
            qry.getStatement ().close ();
            qry.close ();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // The modality name is looked up on its own. With no match the label is cleared, so it
        // never keeps the name of a previous process.
        sql = "select nome from obtanix_modalidade where id_modalidade =" + id_modalidade;
        try
        {
            ResultSet qry = transacao.createEddyStatement ().executeQuery (sql);

            if (qry.next ())
            {
                txtModalidade.setText (qry.getString(1));
            }
            else
            {
                txtModalidade.setText("");
            }

            qry.getStatement ().close ();
            qry.close ();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Disposes the dialog. It is used by Cancelar, F5, and by ok after each emit attempt.
     */
    private void fechar ()
    {
        this.dispose ();
    }

    /**
     * Returns the largest of three ints. Ties go to the later argument: max(4, 4, 2) takes the
     * else branch and returns i2, and max(3, 5, 5) returns i3. The returned value is the same
     * either way.
     */
    private int max (int i1, int i2, int i3)
    {
        if (i1 > i2) //I1 > I2 -> I1 or I3
            {
            if (i1 > i3)
            {
                return i1;
            }
            else
            {
                return i3;
            }
        }
        else //I1 <= I2 -> I2 or I3
            {
            if (i2 > i3)
            {
                return i2;
            }
            else
            {
                return i3;
            }
        }
    }


    /**
     * Sizes the dialog to fit the object text, then centers it on the screen. Height is the text
     * area plus the header and button panels, plus 15 pixels for each "<br>"-separated segment of
     * the text. Width starts as the widest of those three components.
     */
    public void centralizar_form ()
    {
        int nr_lines = txtObjeto.getText ().split ("<br>").length;

        int height = txtObjeto.getHeight () + jPanel1.getHeight () + jPanel2.getHeight () + (nr_lines
                * 15);
        int width =
                max (txtObjeto.getWidth (), jPanel1.getWidth (), jPanel2.getWidth ());

        // Trades height for width in steps of 100 until the total is at most 620. For example, a
        // 200-high text area, a 65 header, a 50 button bar and 30 lines give 765. The first step
        // makes the text area 100, and the recomputed height is 665. The second step makes it 0,
        // giving 565, with the width grown by 200. The height -= 100 line is overwritten by the
        // recomputation each time.
        while (true)
        {
            if (height > 620)
            {
                width = width + 100;
                height = height - 100;
                txtObjeto.setSize (width, txtObjeto.getHeight () - 100);
                nr_lines = txtObjeto.getText ().split ("<br>").length;
                height = txtObjeto.getHeight () + jPanel1.getHeight () + jPanel2.getHeight () +
                        (nr_lines * 15);
            }
            else
            {
                // Once the height fits, a width above 800 is capped at 800 and the text switches
                // to a 10-point monospaced font to make up for the narrower space.
                if (width > 800)
                {
                    txtObjeto.setFont (new java.awt.Font ("Monospaced", 0, 10));
                    width = 800;
                }
                break;
            }
        }

        setSize (width, height);

        Dimension dimension = getToolkit ().getScreenSize ();

        // Centers the dialog using integer halves of the free screen space. A 1280-wide screen and
        // an 800-wide dialog give x = 240.
        int x = (int) (dimension.getWidth () - getSize ().getWidth ()) / 2;
        int y = (int) (dimension.getHeight () - getSize ().getHeight ()) / 2;

        setLocation (x, y);
    }

    /**
     * Validates that a process is loaded, then builds the report inputs from the current fields
     * and emits with the selected model. The visualizar flag goes to emitir unchanged. Exceptions
     * from emitir are printed, and the dialog closes anyway, so a failed emit is not retried here.
     */
    private void ok (Boolean visualizar)
    {
        // The number label is the loaded-process marker. It is empty after construction without a
        // process, after a null search result, or when the first query in preencherLabels failed.
        if (txtNProcesso.getText ().length () == 0)
        {
            Util.mensagemErro ("Selecione um processo licitatório!");
            return ;
        }
        
        // Array positions are fixed. Entries 0 to 2 are the title, modality and number labels.
        // Entries 3 to 10 are the president, members 1 to 3, time, date and the two notes. Entries
        // 11 and 12 hold members 4 and 5, which follows the column order of the first query in
        // preencherLabels.
        String[]param_vet = new String[13];
        param_vet[0] = txtProcesso.getText();
        param_vet[1] = txtModalidade.getText();
        param_vet[2] = txtNProcesso.getText();
        param_vet[3] = presidente;
        param_vet[4] = membro1;
        param_vet[5] = membro2;
        param_vet[6] = membro3;
        param_vet[7] = hr_julgamento;
        param_vet[8] = dt_julgamento;
        param_vet[9] = obs_descricao;
        param_vet[10] = obs_habilitacao;
        param_vet[11] = membro4;
        param_vet[12] = membro5;
        
        // The phase filter is added to both queries. Phase 1 wins when both boxes are ticked, and
        // with neither ticked there is no phase filter. While the boxes are hidden they keep their
        // default unchecked state, so no filter is added.
        String and_fase = "";
        if(ckFase1.isSelected())
        {
            and_fase = "\nand fase = 1";
        }
        else if (ckFase2.isSelected())
        {
            and_fase = "\nand fase = 2";
        }
        
        // Lists each supplier name and representative once, for suppliers with a quotation on this
        // process, sorted by name. Supplier and quotation are joined on both supplier id and organ
        // id, so a supplier only matches quotations from its own organ.
        String sql = "select distinct(f.nome), f.representante  " +
                     "\nfrom fornecedor f " +
                     "\ninner join obtanix_cotacao lc on (f.id_fornecedor = lc.id_fornecedor and f.id_orgao = lc.id_orgao) " +
                     "\nwhere lc.id_processo = " + Util.quotarStr(id_processo)+ 
                     "\nand lc.id_modalidade = " + id_modalidade + 
                     "\nand lc.id_exercicio = " + exercicioEscolhido + 
                     "\nand lc.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
                     and_fase +
                     "\norder by f.nome";
        
        // Lists the process items with their material unit in the item order field. The left join
        // keeps items that have no material record; their unit is then null.
        String sql2 = "select em.unidade, lpi.descricao, lpi.quantidade, lpi.id_processo_item, lpi.ordem " +
                      "\nfrom obtanix_processo_item lpi " +
                      "\nleft join estoque_material em on lpi.id_material = em.id_material" +
                      "\nwhere lpi.id_processo = " + Util.quotarStr(id_processo) + 
                      "\nand lpi.id_modalidade = " + id_modalidade + 
                      "\nand lpi.id_exercicio = " + exercicioEscolhido + 
                      "\nand lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + 
                        and_fase +
                      "\norder by lpi.ordem asc";
     
        
        // The two branches differ only in the .jasper resource. If neither model radio is
        // selected, nothing is emitted and the dialog stays open.
        if (rdModelo1.isSelected () )
        {
                
                RptAtaPregao rpt = new RptAtaPregao (acesso, sql, sql2, param_vet,
                        "/rpt/ata_pregao.jasper");

                try
                {
                    rpt.emitir (visualizar);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace ();
                }

                // The dialog closes even when emitir threw, since the catch only prints the stack
                // trace.
                fechar ();
        
        }
        else if (rdModelo2.isSelected () )
        {
                
                // Modelo 2 uses the same queries and parameters with a different report layout
                // file.
                RptAtaPregao rpt = new RptAtaPregao (acesso, sql, sql2, param_vet,
                        "/rpt/ata_pregao3.jasper");

                try
                {
                    rpt.emitir (visualizar);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace ();
                }

                fechar ();
        }
    }

}
