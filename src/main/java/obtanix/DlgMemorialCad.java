/*
 * Shows one process item (material code, description, quantity) and lets the user list, insert,
 * change and delete the rows of obtanix_memorial_rcms that tie that item to RCMS numbers, each
 * with a quantity. The constructor builds the widgets, keeps the connection and item id, sets up
 * the two-column EddyTableModel and loads the existing rows. The link labels go through a
 * ModeloTeclas subclass whose overrides call inserirItem, alterarItem, salvarItem, cancelarItem or
 * removerItem and receive the next StatusTabela. The fields linhaEdicao and linhaAntiga carry the
 * row under edit and its pre-edit values between those calls. Saves and deletes run SQL at once on
 * the passed connection, and Prosseguir sets resultado to true before disposing the dialog.
 */
package obtanix;

import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.EddyStatement;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgMemorialCad extends HotkeyDialog {

    private ButtonGroup Group;
    private JButton btnProsseguir;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JLabel labTitulo1;
    public EddyLinkLabel lblAlterar;
    public EddyLinkLabel lblCancelar;
    private EddydataLabel lblDescricao;
    public EddyLinkLabel lblInserir;
    private JLabel lblMaterial;
    private JLabel lblQuantidade;
    public EddyLinkLabel lblSalvar;
    private JPanel pnlCorpo;
    private JRadioButton rdMarca;
    private JTable tblRCMS;
    /**
     * Connection for every query, insert, update and delete in this dialog; nothing here commits
     * or closes it.
     */
    private EddyConnection transacao;
    /**
     * Key of the process item; fillTable filters on it and every insert, update and delete writes
     * or matches it.
     */
    private Integer id_processo_item;
    /**
     * Quantity passed to the constructor; the shown code reads it only to fill lblQuantidade.
     */
    private Double quantidade;

    /**
     * Builds a bottom bar holding the Prosseguir button and a central panel holding the title, the
     * three labelled values and the results panel with the table and four link labels. The table
     * model set here is replaced in initTable.
     */
    private void initComponents() {

        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnProsseguir = new JButton();
        jSeparator3 = new JSeparator();
        pnlCorpo = new JPanel();
        labTitulo = new JLabel();
        labTitulo1 = new JLabel();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tblRCMS = new JTable();
        lblCancelar = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblAlterar = new EddyLinkLabel();
        lblInserir = new EddyLinkLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        lblMaterial = new JLabel();
        lblQuantidade = new JLabel();
        lblDescricao = new EddydataLabel();

        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // formWindowClosing switches this value on every close attempt.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Alteração de Item");
        // Routes the close button to formWindowClosing, which runs before the default close
        // operation is applied to the same event.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel2.setPreferredSize(new Dimension(100, 50));

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnProsseguir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnProsseguir.setMnemonic('O');
        // The F6 in the caption matches eventoF6, which runs the same handler as this button.
        btnProsseguir.setText("F6 - Prosseguir");
        btnProsseguir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnProsseguirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator3, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
            .add(btnProsseguir))
            .addContainerGap())
            );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
            .add(3, 3, 3)
            .add(btnProsseguir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap())
            );

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("Alteração de Item Proveniente de RCMS");

        labTitulo1.setFont(new Font("Dialog", 1, 14));
        labTitulo1.setIcon(new ImageIcon(getClass().getResource("/img/log_rotation.gif"))); // NOI18N

        jPanel1.setBackground(new Color(247, 250, 255));
        jPanel1.setBorder(BorderFactory.createTitledBorder("Resultados"));

        // Four empty placeholder rows under generic titles; the constructor calls initTable after
        // this method, and initTable swaps in eddyModel.
        tblRCMS.setModel(new DefaultTableModel(
            new Object[][]{
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String[]{
                "Title 1", "Title 2", "Title 3", "Title 4"
            }));
        jScrollPane1.setViewportView(tblRCMS);

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblCancelar.setName(""); // NOI18N
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblSalvar.setName(""); // NOI18N
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblAlterar.setName(""); // NOI18N
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblInserir.setBackground(new Color(255, 255, 255));
        lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
        lblInserir.setText("Inserir");
        lblInserir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
            .add(jPanel1Layout.createSequentialGroup()
            .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
            );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(lblAlterar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
            .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            );

        jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setText("MATERIAL:");

        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Descrição:");

        jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setText("Quantidade:");

        lblMaterial.setFont(new Font("Monospaced", 0, 12));
        lblMaterial.setForeground(new Color(153, 0, 0));
        lblMaterial.setText(" ");

        lblQuantidade.setFont(new Font("Monospaced", 0, 12));
        lblQuantidade.setForeground(new Color(153, 0, 0));
        lblQuantidade.setText(" ");

        lblDescricao.setForeground(new Color(153, 0, 0));
        lblDescricao.setVerticalAlignment(1);
        lblDescricao.setCharSize(7.0);
        lblDescricao.setFont(new Font("Monospaced", 0, 12));

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(jLabel3)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lblQuantidade, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lblMaterial, GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(jLabel2)
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(lblDescricao, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
            .add(labTitulo, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(labTitulo1)))
            .addContainerGap())
            );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(labTitulo)
            .add(23, 23, 23)
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel1)
            .add(lblMaterial)))
            .add(labTitulo1))
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
            .add(7, 7, 7)
            .add(jLabel2))
            .add(pnlCorpoLayout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lblDescricao, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel3)
            .add(lblQuantidade))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap())
            );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // centralizar_form later calls setSize(370, 440), so the packed size only lasts until the
        // constructor ends.
        pack();
    }

    /**
     * resultado is left false on every other way out, so true means the user chose to proceed; the
     * dialog closes through dispose, so the close confirmation does not appear.
     */
    private void btnProsseguirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnProsseguirActionPerformed
        resultado = true;
        fechar();
    }//GEN-LAST:event_btnProsseguirActionPerformed

    /**
     * Each link label forwards to modeloTeclas, which is only created in initTable, so these
     * handlers depend on the constructor having finished.
     */
    private void lblCancelarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
        modeloTeclas.invocarCancelar();
    }//GEN-LAST:event_lblCancelarMouseClicked

    private void lblSalvarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
        modeloTeclas.invocarSalvar();
    }//GEN-LAST:event_lblSalvarMouseClicked

    private void lblAlterarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlterarMouseClicked
        modeloTeclas.invocarAlterar();
    }//GEN-LAST:event_lblAlterarMouseClicked

    private void lblInserirMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        modeloTeclas.invocarInserir();
    }//GEN-LAST:event_lblInserirMouseClicked

    private void formWindowClosing(WindowEvent evt) {
        // JDialog runs the window listeners before it applies the default close operation for the
        // same event. Switching to DO_NOTHING_ON_CLOSE here keeps the dialog open when the user
        // declines, and DISPOSE_ON_CLOSE lets it close.
        if (!Util.confirmado("ATENÇÃO: ISSO IRÁ EXLUIR A REFERÊNCIA DO ITEM ATUAL PARA A(S) REQUISIÇÃO(ÕES) ABAIXO RELACIONADAS")) {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        } else {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        }
    }

    /**
     * dispose does not fire windowClosing, so closing this way skips the confirmation and leaves
     * resultado false.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * The handler ignores its event, so null is passed.
     */
    protected void eventoF6() {
        btnProsseguirActionPerformed(null);
    }
    /**
     * Backing model of tblRCMS: cell 0 holds the RCMS number, cell 1 the quantity text.
     */
    private EddyTableModel eddyModel = new EddyTableModel();
    /**
     * Read from outside after the dialog closes; only btnProsseguirActionPerformed sets it to
     * true.
     */
    public boolean resultado = false;
    private ModeloTeclas modeloTeclas;
    /**
     * Row currently being inserted or altered; save and cancel set it back to null when the table
     * returns to browsing.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Copy of the row's cell values taken in alterarItem, used to undo an edit and to find the
     * stored row by its old id_rcms in the update.
     */
    private EddyTableModel.Row linhaAntiga;

    /**
     * initComponents must run first because it creates the labels written below; a null quantidade
     * makes toString throw a NullPointerException. initTable has to run before fillTable, which
     * fills the columns initTable adds.
     */
    public DlgMemorialCad(EddyConnection transacao, Integer id_processo_item, String id_material, String descricao, Double quantidade) {
        initComponents();


        this.transacao = transacao;
        this.id_processo_item = id_processo_item;
        this.quantidade = quantidade;
        lblMaterial.setText(id_material);
        lblDescricao.setText(descricao);
        lblQuantidade.setText(quantidade.toString());

        initTable();
        fillTable();

        centralizar_form();
    }

    /**
     * Defines column 0 as the RCMS number and column 1 as text, since fillTable and the editor put
     * formatted strings there.
     */
    private void initTable() {

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("RCMS");

        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.NUMERIC);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Quantidade");

        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblRCMS.setModel(eddyModel);

        // One width per column: the loop indexes this array by column, so adding a column without
        // adding an entry throws ArrayIndexOutOfBoundsException.
        int[] tamanhoColunas = {10, 10};

        for (int i = 0; i < tblRCMS.getColumnModel().getColumnCount(); i++) {
            tblRCMS.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblRCMS.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // Anonymous ModeloTeclas whose operations forward to this dialog's Item methods, each
        // returning the status to switch to.
        modeloTeclas = new ModeloTeclas() {

            @Override
            public StatusTabela inserir() {
                return inserirItem();
            }

            @Override
            public StatusTabela salvar() {
                return salvarItem();
            }

            @Override
            public StatusTabela cancelar() {
                return cancelarItem();
            }

            @Override
            public StatusTabela remover() {
                return removerItem();
            }

            @Override
            public StatusTabela alterar() {
                return alterarItem();
            }

            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                // Acts only when the status really changes. INSERCAO and ALTERACAO both disable
                // Inserir and Alterar and enable Salvar and Cancelar, while NAVEGACAO reverses
                // that; any other value leaves the labels as they were but is still recorded by
                // super.
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:
                            lblInserir.setEnabled(false);
                            lblAlterar.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);
                            break;
                        case NAVEGACAO:
                            lblInserir.setEnabled(true);
                            lblAlterar.setEnabled(true);
                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);
                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }
            }
        };
        modeloTeclas.instalar(tblRCMS);



    }

    /**
     * Loads every link row of this item, with id_rcms as text in cell 0 and the quantity in cell 1
     * as a string from Util.formatarDecimal with pattern #,##0.00, which salvarItem later parses
     * back with Util.extrairDouble.
     */
    private void fillTable() {
        try {
            String sql = "select id_rcms, quantidade from obtanix_memorial_rcms  where id_processo_item=" + this.id_processo_item;

            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            while (qry.next()) {


                EddyTableModel.Row r = eddyModel.addRow();

                r.setCellData(0, qry.getString(1));
                r.setCellData(1, Util.formatarDecimal("#,##0.00", qry.getDouble(2)));



            }
            // Closes the statement through the result set once all rows are read. If anything
            // throws, the stack trace is printed, the rows already added stay, and
            // fireTableDataChanged is skipped.
            qry.getStatement().close();
            eddyModel.fireTableDataChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends an empty row, marks it with the insertion colour, selects it and makes it editable.
     * linhaAntiga is not set here, because the INSERCAO status sends salvarItem down the insert
     * branch.
     */
    private StatusTabela inserirItem() {

        linhaEdicao = eddyModel.addRow();
        final int posicao = eddyModel.getRowIndex(linhaEdicao);
        linhaEdicao.setRowForeground(CorTabela.CorInsercao);
        eddyModel.fireTableRowsInserted(posicao, posicao);
        tblRCMS.setRowSelectionInterval(posicao, posicao);
        tblRCMS.setEditingRow(posicao);
        linhaEdicao.setRowEditable(true);
        eddyModel.fireTableRowsUpdated(posicao, posicao);

        return StatusTabela.INSERCAO;
    }

    /**
     * Needs a selected row, otherwise it alerts and keeps the current status. It copies every cell
     * into linhaAntiga, clears the cell in the selected column so the user retypes it, and opens
     * both cells for editing.
     */
    private StatusTabela alterarItem() {
        if (tblRCMS.getSelectedRow() != -1) {
            tblRCMS.setEditingRow(tblRCMS.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblRCMS.getEditingRow());

            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }
            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            final int i = eddyModel.getRowIndex(linhaEdicao);
            linhaEdicao.setCellData(tblRCMS.getSelectedColumn(), "");
            linhaEdicao.getCell(0).setEditable(true);
            linhaEdicao.getCell(1).setEditable(true);
            eddyModel.fireTableRowsUpdated(i, i);
            return StatusTabela.ALTERACAO;
        }
        Util.mensagemAlerta("Selecione um item!");
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Copies linhaAntiga back into linhaEdicao cell by cell, so it relies on alterarItem having
     * filled linhaAntiga; only the ALTERACAO branch of cancelarItem calls it.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * With no row under edit it just returns NAVEGACAO. Otherwise it drops an inserted row or
     * restores an altered one, and if the table is then empty it starts a new insertion, so
     * cancelling the only blank row leaves a fresh blank row in INSERCAO.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            // JTable.editCellAt stops the active cell editor before rejecting the invalid cell,
            // which ends any typing in progress; an altered row is then overwritten by the restore
            // below.
            tblRCMS.editCellAt(-1, -1);
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                int idx = eddyModel.getRowIndex(linhaEdicao);
                if (idx != -1) {
                    eddyModel.removeRow(idx);
                }
            } else {
                desfazerEdicaoLinha();
                eddyModel.fireTableDataChanged();
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowBackground(null);
                linhaEdicao.setRowForeground(null);
                final int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);

            }
            linhaEdicao = null;
            if (eddyModel.getRowCount() == 0) {
                return inserirItem();
            } else {
                return StatusTabela.NAVEGACAO;
            }
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Returns true in every case, so the checks that can stop a save are the two parses in
     * salvarItem.
     */
    private boolean podeSalvarItem() {
        return true;
    }

    /**
     * Commits the pending edit, parses both cells, then inserts a row when in INSERCAO or updates
     * one otherwise. A parse or SQL failure alerts and returns the current status, so the row
     * stays editable; success locks the row and returns NAVEGACAO.
     */
    private StatusTabela salvarItem() {
        try {
            // getCellEditor returns null when no cell is being edited, and the empty catch absorbs
            // the resulting exception.
            tblRCMS.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        if (podeSalvarItem()) {
            try {

                // Index taken before the SQL runs and reused afterwards to fetch and refresh the
                // same row.
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);


                Double quantidade_nova = 0.0;


                // A failed parse returns the unchanged status, so the user can correct the cell
                // and save again.
                try {
                    quantidade_nova = Util.extrairDouble(linhaEdicao.getCell(1).getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.mensagemAlerta("Quantidade inválida!");
                    return modeloTeclas.getStatusTabela();
                }


                Integer RCMS = -1;
                try {
                    // new Integer accepts only a whole number, so text such as 12a or 1.5 throws
                    // NumberFormatException, and a null cell throws NullPointerException; both
                    // lead to the alert.
                    RCMS = new Integer(linhaEdicao.getCell(0).getData().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.mensagemAlerta("RCMS inválida!");
                    return modeloTeclas.getStatusTabela();
                }

                String sql = "";
                // The update matches on the id_rcms saved in linhaAntiga, so changing the number
                // rewrites the stored row; for example, editing 15 to 20 sets id_rcms=20 where
                // id_rcms=15.
                if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) {
                    sql = "insert into obtanix_memorial_rcms (ID_PROCESSO_ITEM,  ID_RCMS, QUANTIDADE) VALUES (" + id_processo_item + ", " + RCMS + ", " + quantidade_nova + ")";
                } else {
                    sql = "update obtanix_memorial_rcms set  id_rcms=" + RCMS + ",  quantidade=" + quantidade_nova + " where id_processo_item=" + id_processo_item + " and id_rcms=" + linhaAntiga.getCell(0).getData();
                }
                try {
                    System.out.println(sql);
                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());

                    // Failures here are printed and reported, and the row stays in edit.
                    s.executeUpdate(sql);
                    s.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.mensagemAlerta("Erro ao salvar o item!");
                    return modeloTeclas.getStatusTabela();
                }

                // The cell keeps the text as the user typed it; only fillTable applies the
                // #,##0.00 formatting.
                final EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
                row.setRowEditable(false);
                row.setRowForeground(null);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
                linhaEdicao = null;
                return StatusTabela.NAVEGACAO;

            } catch (Exception ex) {
                // Any other failure is rethrown unchecked to whatever called salvar on
                // modeloTeclas.
                throw new RuntimeException(ex);
            }
        }
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Needs a selection and a confirmation. Each selected row is deleted in the database first and
     * only then removed from the model.
     */
    private StatusTabela removerItem() {
        if (tblRCMS.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
        if (Util.confirmado("Deseja remover o(s) item(s) selecionado(s)?")) {
            int[] aux_index = tblRCMS.getSelectedRows();
            int removidos = 0;
            for (int j = 0; j < aux_index.length; j++) {
                try {

                    Integer RCMS = -1;
                    try {
                        // Selected rows come back in ascending order, and each earlier delete
                        // shifts the later rows up by one, so the j-th index is reduced by the
                        // number of rows removed so far. For example, with rows 2 and 5 selected,
                        // row 2 is removed first and the second pass removes row 5 - 1 = 4.
                        RCMS = new Integer(eddyModel.getCellAt(aux_index[j] - removidos, 0).getData().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String sql = "delete from OBTANIX_MEMORIAL_RCMS where ID_PROCESSO_ITEM = " + id_processo_item + " and id_rcms=" + RCMS;
                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
                    s.executeUpdate(sql);
                    s.close();

                    eddyModel.removeRow(aux_index[j] - removidos);
                    removidos++;

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs even when the user declined, and the status is returned unchanged either way.
        eddyModel.fireTableDataChanged();
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Shared by Prosseguir and F5; dispose bypasses formWindowClosing, so neither path asks for
     * confirmation.
     */
    private void fechar() {
        this.dispose();
    }

    /*CENTRALIZA O FORMULÁRIO*/
    public void centralizar_form() {
        // Fixes the size and centres it with integer division; on a 1920x1080 screen x = (1920 -
        // 370) / 2 = 775 and y = (1080 - 440) / 2 = 320, and an odd difference such as 995 gives
        // 497.
        setSize(370, 440);
        Dimension dimension = getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;

        this.setLocation(x, y);
    }
}
