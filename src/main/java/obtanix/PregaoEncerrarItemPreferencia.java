/*
 * Runs the preference step for closing an auction item as a Swing dialog: it lists suppliers
 * flagged EPP_ME whose declined bids lie from 0% to 5% above the lowest price, and lets the
 * operator record a lower offer from one of them. The constructor builds the widgets, shows the
 * lowest price per unit or as a total by the item's judging mode, then loads the qualifying
 * suppliers cheapest first and selects the first. Declinar steps forward through that list.
 * Confirmar checks the typed offer, stores it as a unit price on the selected supplier, sets
 * resultado and disposes the dialog.
 */
package obtanix;

import componente.HotkeyDialog;
import componente.Util;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Takes the item, its lowest unit price and a connection at construction, and leaves the outcome
 * in the public fields resultado and fornecedor, which can be read after disposal.
 */
public class PregaoEncerrarItemPreferencia extends HotkeyDialog {

    /**
     * Row of the candidate list built by preencherFornecedores. Being a non-static inner class,
     * each instance is tied to the dialog that created it.
     */
    public class Fornecedor {

        public int id_fornecedor;

        public String nome;

        /**
         * Unit price of the accepted offer. It stays 0.0 until Confirmar succeeds, and for items
         * judged by total it holds the typed total divided by the quantity.
         */
        public double proposta;

        /**
         * Takes only the identity columns; proposta is filled in later by the confirm handler.
         */
        public Fornecedor(int id_fornecedor, String nome) {
            this.id_fornecedor = id_fornecedor;
            this.nome = nome;
        }
    }

    /**
     * Becomes true only when Confirmar passes every check. Cancelar, closing the window and a list
     * exhausted by Declinar all leave it false.
     */
    public boolean resultado = false;

    /**
     * Supplies the name, id, quantity and judging mode used by the query, the labels and the
     * conversions between total and unit price.
     */
    private final PregaoItem item_atual;

    /**
     * Lowest price per unit. Every total shown or compared here is this value times
     * item_atual.quantidade, and it is the denominator of the 5% test.
     */
    private final double preco_minimo;

    /**
     * Raw Vector of Fornecedor in ascending unit value, rebuilt by preencherFornecedores and read
     * by position in the declining handler.
     */
    private final Vector vetor_fornecedores = new Vector();

    /**
     * Position in vetor_fornecedores of the supplier on screen. After the constructor's load it
     * only grows, so an earlier supplier is never offered again.
     */
    private int indice_fornecedor;

    /**
     * Connection passed in by the caller. The supplier query runs on it, and it is neither
     * committed nor closed here, so its lifetime belongs to the caller.
     */
    private final Connection transacao;

    public List<String> insertsDeclinaram = new ArrayList<String>();
    
    public String insertConfirmado = "";

    /**
     * Supplier currently offered the preference. It is null until the list has at least one entry,
     * is replaced on each successful decline, and carries the proposta set on confirm.
     */
    public Fornecedor fornecedor;

    /**
     * The order matters: initComponents must run first because every label written below is
     * created there, and preencherFornecedores comes last because it fills lbFornecedor and sets
     * the visibility of btnDeclinar.
     */
    public PregaoEncerrarItemPreferencia(Connection transacao, DlgBuscaProcesso.Processo processo, PregaoItem item_atual, double preco_minimo) {
        super();
        this.transacao = transacao;
        this.item_atual = item_atual;
        this.preco_minimo = preco_minimo;
        initComponents();
        centralizar();
        txtLance.requestFocus();

        lbItem.setText(item_atual.nome);
        // The offer label starts at zero and is later rewritten by txtLanceFocusLost with whatever
        // value is typed.
        lbPreco.setText("R$" + Util.formatarDecimal("#,##0.0000", 0));
        // For an item judged by total, the lowest price is shown as a total. A unit price of 2.50
        // with quantity 100 shows 250, the same scale as the value typed into txtLance.
        if (!item_atual.julgar_total) {
            lbDetalhe.setText("Preço Unitário");
            lbPrecoMinimo.setText("R$" + Util.formatarDecimal("#,##0.0000", preco_minimo));
        } else {
            lbDetalhe.setText("Preço Total");
            lbPrecoMinimo.setText("R$" + Util.formatarDecimal("#,##0.0000", preco_minimo * item_atual.quantidade));
        }
        preencherFornecedores();

    }

    /**
     * Rebuilds the candidate list from the database and selects its first entry. Both the vector
     * and the index are reset first, so a repeated call does not mix old and new candidates.
     */
    private void preencherFornecedores() {

        vetor_fornecedores.removeAllElements();
        indice_fornecedor = 0;

        // The query returns only the declined bids (STATUS 0) on this item from proponents flagged
        // EPP_ME = 1. They are sorted by unit value, so the vector is filled cheapest first and
        // the first entry is the first supplier offered the preference.
        String sql = "SELECT DISTINCT F.NOME, F.ID_FORNECEDOR, LPL.VALOR_UNITARIO\n"
                + "FROM OBTANIX_PREGAO_LANCE LPL \n"
                + "    INNER JOIN FORNECEDOR F ON LPL.ID_FORNECEDOR = F.ID_FORNECEDOR AND LPL.ID_ORGAO = F.ID_ORGAO \n"
                + "    INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON LPL.ID_PROCESSO_ITEM = LPI.ID_PROCESSO_ITEM \n"
                + "    INNER JOIN OBTANIX_PROPONENTE LP ON LPL.ID_FORNECEDOR = LP.ID_FORNECEDOR \n"
                + "        AND LPI.ID_ORGAO = LP.ID_ORGAO \n"
                + "        AND LPI.ID_EXERCICIO = LP.ID_EXERCICIO \n"
                + "        AND LPI.ID_PROCESSO = LP.ID_PROCESSO \n"
                + "        AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE \n"
                + "WHERE LPL.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "    AND LPL.ID_PROCESSO_ITEM = " + item_atual.id_item + "\n"
                + "    AND LPL.STATUS = 0 \n"
                + "   AND LP.EPP_ME = 1 \n"
                + "ORDER BY LPL.VALOR_UNITARIO";

        try {
            // The statement is created on the caller's connection and is reached again through
            // rs.getStatement() to close it after reading.
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            // The 5% test compares unit values in both modes, because multiplying both sides by
            // the quantity would not change the ratio. With a lowest price of 10.00, a bid of
            // 10.40 gives 4 and is kept, while 10.60 gives 6 and 9.90 gives -1, so both are
            // skipped. A lowest price of 0 makes the ratio infinite or NaN, so nothing is kept.
            // DISTINCT covers the value column too, so one supplier with two different declined
            // values yields two rows.
            while (rs.next()) {
                // fornecedores EPP/ME com lance até 5% acima do menor preço
                double percentual = (rs.getDouble(3) / preco_minimo) * 100 - 100;
                if (percentual >= 0 && percentual <= 5) {
                    Fornecedor f = new Fornecedor(rs.getInt("ID_FORNECEDOR"), rs.getString("NOME"));
                    vetor_fornecedores.add(f);
                }
            }

            // A supplier is selected only when at least one qualifies. Otherwise fornecedor stays
            // null and lbFornecedor keeps its designer text.
            if (vetor_fornecedores.size() > 0) {
                fornecedor = (Fornecedor) vetor_fornecedores.get(0);
                lbFornecedor.setText(fornecedor.nome);
            }

            // Declinar is hidden when no supplier qualifies. With one or more it stays visible
            // even on the last entry, where clicking it only shows an alert.
            btnDeclinar.setVisible(vetor_fornecedores.size() > 0);

            rs.getStatement().close();;
            rs.close();
        } catch (SQLException ex) {
            // SQL failures escape as an unchecked exception, so the constructor fails instead of
            // opening a dialog with no candidates.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only disposes the window; resultado and fornecedor keep whatever the handlers left in them.
     */
    private void fechar() {

        this.dispose();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Group = new javax.swing.ButtonGroup();
        rdMarca = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnConfirmar = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnCancelar = new javax.swing.JButton();
        btnDeclinar = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        lbItem = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        lbFornecedor = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        jLabel2 = new javax.swing.JLabel();
        lbDetalhe = new javax.swing.JLabel();
        lbPreco = new javax.swing.JLabel();
        txtLance = new componente.EddyNumericField();
        lbPrecoMinimo = new javax.swing.JLabel();
        lbDetalhe1 = new javax.swing.JLabel();

        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // Closing the window disposes it without touching resultado, so it counts the same as
        // Cancelar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Direito de Preferência");
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(250, 250, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        labTitulo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/court.gif"))); // NOI18N
        labTitulo.setText("    ENCERRAMENTO DO ITEM:");

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(labTitulo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(labTitulo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnConfirmar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnConfirmar.setMnemonic('O');
        btnConfirmar.setText("CONFIRMAR");
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('O');
        btnCancelar.setText("CANCELAR");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnDeclinar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnDeclinar.setMnemonic('O');
        btnDeclinar.setText("DECLINAR");
        btnDeclinar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeclinarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(btnConfirmar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(btnDeclinar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(btnCancelar)
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnConfirmar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(btnCancelar)
                    .add(btnDeclinar))
                .add(11, 11, 11))
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 255));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel8.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel8.setText("FORNECEDOR:");

        jLabel9.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel9.setText("ITEM:");

        lbItem.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        lbItem.setForeground(new java.awt.Color(102, 0, 0));
        lbItem.setText("ITEM:");

        jLabel10.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel10.setText("Registro da Proposta:");

        lbFornecedor.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        lbFornecedor.setForeground(new java.awt.Color(102, 0, 0));
        lbFornecedor.setText("ITEM:");

        jLabel2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel2.setText("O fornecedor abaixo será declarado vencedor");

        lbDetalhe.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        lbDetalhe.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbDetalhe.setText("Registro da Proposta / Lance:");

        lbPreco.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        lbPreco.setForeground(new java.awt.Color(102, 0, 0));
        lbPreco.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbPreco.setText("ITEM:");

        // Four decimal places, matching the format of the price labels.
        txtLance.setDecimalFormat("#,##0.0000");
        txtLance.setMaximumFractionDigits(4);
        txtLance.setName(""); // NOI18N
        // Losing focus copies the typed value into lbPreco; see txtLanceFocusLost.
        txtLance.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtLanceFocusLost(evt);
            }
        });

        lbPrecoMinimo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 11)); // NOI18N
        lbPrecoMinimo.setForeground(new java.awt.Color(102, 0, 0));
        lbPrecoMinimo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbPrecoMinimo.setText("ITEM:");

        lbDetalhe1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        lbDetalhe1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbDetalhe1.setText("Menor Preço");

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator2)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel9)
                            .add(jLabel8))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(lbFornecedor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(lbItem, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 409, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel2)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jLabel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 158, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(31, 31, 31)
                                        .add(txtLance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 97, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                .add(lbPreco, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(lbDetalhe, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 179, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                            .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                .add(lbPrecoMinimo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(lbDetalhe1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 179, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(lbItem))
                .add(14, 14, 14)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(lbFornecedor))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel10)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtLance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(lbDetalhe)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbPreco))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(lbDetalhe1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbPrecoMinimo)))
                .addContainerGap(17, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes of the three panels added above, so it must
        // come after them.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Validates and records the offer in three steps: it rejects blank text, then a value not
     * below the lowest price, and then stores the offer as a unit price. Each failure shows an
     * alert and returns, with the dialog still open and resultado false.
     */
    private void btnConfirmarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed

        // Any exception while reading the field ends in the invalid-value alert below. For an item
        // judged by total, with quantity 100 and a lowest unit price of 2.50, the limit is 250: an
        // offer of 240 is accepted and stored as proposta 2.40, while 250 is refused.
        try {
            // Blank text is rejected before any conversion is attempted.
            if (txtLance.getText().trim().equals("")) {
                Util.mensagemAlerta("Informe o valor da proposta!");
                return;
            }
            // The preference only applies if the new offer is strictly below the lowest price, the
            // total one for items judged by total. An offer equal to it is refused.
            if (txtLance.getDoubleValue() >= (item_atual.julgar_total ? preco_minimo * item_atual.quantidade : preco_minimo)) {
                Util.mensagemAlerta("O valor da proposta deve ser menor que o menor preço!");
                return;
            }

            // The offer is stored on the currently shown supplier, as a unit price, so declining
            // later moves on without carrying an earlier value forward.
            fornecedor.proposta = item_atual.julgar_total ? txtLance.getDoubleValue() / item_atual.quantidade : txtLance.getDoubleValue();
        } catch (Exception e) {
            // Reached when the typed text cannot be read as a number, or when any other exception
            // occurs in the block. The dialog stays open for another try.
            Util.mensagemAlerta("Valor da proposta inválido!");
            return;
        }
        
        // This is reached only when no check returned early and the offer was read.
        resultado = true;

        // Disposal happens only after resultado is set, so the outcome is in place once the window
        // is gone.
        fechar();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    /**
     * Moves the offer to the next supplier in the list. With three candidates, clicks take the
     * index from 0 to 1 and then 2, showing the second and third suppliers. The next click makes
     * it 3, which fails the check and only shows an alert, leaving the third supplier selected.
     */
    private void btnDeclinarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnDeclinarActionPerformed
        
        indice_fornecedor++;

        // Equivalent to indice_fornecedor < size.
        if (indice_fornecedor + 1 <= vetor_fornecedores.size()) {
            fornecedor = (Fornecedor) vetor_fornecedores.get(indice_fornecedor);
            lbFornecedor.setText(fornecedor.nome);
            // Clears the typed value, so the new supplier's offer must be entered afresh.
            txtLance.setText("");
        } else {
            // The index keeps growing on each further click, so this alert repeats and no earlier
            // supplier comes back.
            Util.mensagemAlerta("Não há mais fornecedores!");
        }
        
    }//GEN-LAST:event_btnDeclinarActionPerformed

    /**
     * Echoes a non-blank typed value into lbPreco with four decimals, exactly as typed, so for
     * items judged by total it shows the total, not the unit price. Text that cannot be read is
     * ignored and the previous label text stays.
     */
    private void txtLanceFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtLanceFocusLost
        if (!txtLance.getText().trim().equals("")) {
            try {
                lbPreco.setText("R$" + Util.formatarDecimal("#,##0.0000", txtLance.getDoubleValue()));
            } catch (Exception e) {
            }
        }
    }//GEN-LAST:event_txtLanceFocusLost

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup Group;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JButton btnDeclinar;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JLabel lbDetalhe;
    private javax.swing.JLabel lbDetalhe1;
    /**
     * Name of the supplier held in fornecedor, written by preencherFornecedores and the declining
     * handler.
     */
    private javax.swing.JLabel lbFornecedor;
    private javax.swing.JLabel lbItem;
    /**
     * Shows the offer from txtLance and is updated only on focus loss.
     */
    private javax.swing.JLabel lbPreco;
    /**
     * Lowest price, per unit or as a total, set once in the constructor.
     */
    private javax.swing.JLabel lbPrecoMinimo;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdMarca;
    /**
     * Offer entry, either a unit price or a total depending on item_atual.julgar_total, as
     * labelled by lbDetalhe.
     */
    private componente.EddyNumericField txtLance;
    // End of variables declaration//GEN-END:variables

}
