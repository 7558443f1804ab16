/*
 * Collects filters for a price-quotation report, builds the matching SQL and hands it to
 * RptConsultaPrecos inside a modal form. The user checks either Fornecedor, which picks a supplier
 * from a combo loaded at construction from the current órgão's fornecedor rows, or Material, which
 * needs a material found through DlgBuscaMaterial and kept in id_material. The user also picks an
 * exercise year in the spinner. ok turns that choice, the órgão and the year into one of two joins
 * over quotations, processes and materials, runs the report and disposes the dialog. The supplier
 * search depends on ht1, the id-to-index map that preencherCombo fills, to select the chosen
 * supplier in the combo.
 */
package obtanix;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import comum.DlgBuscaMaterial;

import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RltConsultaPrecos extends HotkeyDialog {

    /**
     * Maps each supplier id, boxed from ResultSet.getInt, to that supplier's position in
     * txtFornecedores. preencherCombo fills it and buscarFornecedor reads it, so it holds a valid
     * index only for suppliers loaded by the constructor.
     */
    private Hashtable ht1 = new Hashtable();
    /**
     * Id of the material returned by the last lookup callback. Null means no material is chosen,
     * and in material mode ok refuses to build a report while it is null.
     */
    private String id_material = null;
    private int exercicioEscolhido = 0;

    /**
     * F7 does the same as the Visualizar button and calls ok with true.
     */
    @Override
    protected void eventoF7() {
        this.ok(true);
    }
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labExercicio;
    private JLabel labTitulo;
    private EddyLinkLabel lblBuscarFornecedor;
    private EddyLinkLabel lblBuscarMaterial;
    private JPanel pnlCorpo;
    private JCheckBox rdFornecedor;
    private JCheckBox rdMaterial;
    private JRadioButton rdMarca;
    private JSpinner spiAno;
    private JTextField txtDescMaterial;
    private JComboBox txtFornecedores;
    private JTextField txtMateriais;

    /**
     * Builds three regions: a header in the north, a button bar in the south and the filter form
     * in the center. Material starts checked and the supplier combo disabled, so the dialog opens
     * in material mode. The constructor resizes the dialog after the pack at the end.
     */
    private void initComponents() {

        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel8 = new JLabel();
        txtFornecedores = new JComboBox();
        lblBuscarFornecedor = new EddyLinkLabel();
        jSeparator2 = new JSeparator();
        rdFornecedor = new JCheckBox();
        rdMaterial = new JCheckBox();
        jLabel9 = new JLabel();
        lblBuscarMaterial = new EddyLinkLabel();
        txtDescMaterial = new JTextField();
        txtMateriais = new JTextField();
        spiAno = new JSpinner();
        labExercicio = new JLabel();

        // rdMarca is placed in the group but never added to any panel, so it is not shown.
        Group.add(rdMarca);

        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");



        jPanel1.setBackground(new Color(249, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12)); // NOI18N
        labTitulo.setText("Certificado de Habilitação");

        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED, 110, Short.MAX_VALUE).add(jLabel6).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel6).add(jPanel1Layout.createSequentialGroup().add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel2))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // The header with title, hint text and icon sits in the north of the content pane.
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Cancel only disposes the dialog; no report is built.
        btnCancelar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setFont(new Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        // Imprimir calls ok with false, like F6.
        btnImprimir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnVisualizar.setFont(new Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        // Visualizar calls ok with true, like F7.
        btnVisualizar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().addContainerGap().add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jSeparator3, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE).add(jPanel4Layout.createSequentialGroup().add(btnImprimir).addPreferredGap(LayoutStyle.RELATED).add(btnVisualizar).addPreferredGap(LayoutStyle.RELATED).add(btnCancelar).addContainerGap(63, Short.MAX_VALUE)))));
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(9, 9, 9)));

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(249, 250, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel8.setFont(new Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel8.setForeground(new Color(153, 0, 0));
        jLabel8.setText("Fornecedor:");

        txtFornecedores.setBackground(new Color(250, 250, 255));
        txtFornecedores.setFont(new Font("Bitstream Vera Sans", 1, 11));
        txtFornecedores.setForeground(new Color(0, 0, 102));
        // Disabled at start to match the default material mode. Only the two check-box handlers
        // enable or disable it afterwards.
        txtFornecedores.setEnabled(false);
        txtFornecedores.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                txtFornecedoresItemStateChanged(evt);
            }
        });

        lblBuscarFornecedor.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png"))); // NOI18N
        lblBuscarFornecedor.setOpaque(false);
        lblBuscarFornecedor.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                lblBuscarFornecedorMouseClicked(evt);
            }
        });

        jSeparator2.setBackground(new Color(239, 243, 231));
        jSeparator2.setForeground(new Color(183, 206, 228));

        rdFornecedor.setBackground(new Color(249, 250, 255));
        rdFornecedor.setFont(new Font("SansSerif", 0, 11));
        rdFornecedor.setText("Fornecedor");
        // The two check boxes share no ButtonGroup, so these action handlers keep them exclusive.
        rdFornecedor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                rdFornecedorActionPerformed(evt);
            }
        });

        rdMaterial.setBackground(new Color(249, 250, 255));
        rdMaterial.setFont(new Font("SansSerif", 0, 11));
        // Preselected so the initial state matches the disabled supplier combo and the enabled
        // material code field.
        rdMaterial.setSelected(true);
        rdMaterial.setText("Material");
        rdMaterial.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                rdMaterialActionPerformed(evt);
            }
        });

        jLabel9.setFont(new Font("Bitstream Vera Sans", 0, 11)); // NOI18N
        jLabel9.setForeground(new Color(153, 0, 0));
        jLabel9.setText("Material:");

        lblBuscarMaterial.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png"))); // NOI18N
        lblBuscarMaterial.setOpaque(false);
        // Clicking the magnifier icon opens the material search dialog.
        lblBuscarMaterial.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                lblBuscarMaterialMouseClicked(evt);
            }
        });

        // Read-only because only a lookup callback fills it. ok copies its text into the report
        // title.
        txtDescMaterial.setEditable(false);

        // Key releases go to txtMateriaisKeyReleased, which reacts only to Enter.
        txtMateriais.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                txtMateriaisKeyReleased(evt);
            }
        });

        // The constructor sets the spinner to Global.exercicio. Its value then filters the Enter
        // lookup and both report queries.
        spiAno.setFont(new Font("Dialog", 1, 11)); // NOI18N

        labExercicio.setFont(new Font("Dialog", 0, 11)); // NOI18N
        labExercicio.setText("Exercício:");

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1).addPreferredGap(LayoutStyle.RELATED).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(rdFornecedor).add(0, 0, Short.MAX_VALUE)).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(10, 10, 10).add(rdMaterial).addPreferredGap(LayoutStyle.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(labExercicio, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(spiAno, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)).add(pnlCorpoLayout.createSequentialGroup().add(jLabel9).add(16, 16, 16).add(lblBuscarMaterial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)).add(pnlCorpoLayout.createSequentialGroup().add(2, 2, 2).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jLabel8).addPreferredGap(LayoutStyle.RELATED).add(lblBuscarFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(0, 273, Short.MAX_VALUE)).add(txtFornecedores, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).add(pnlCorpoLayout.createSequentialGroup().add(txtMateriais, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtDescMaterial))).addContainerGap()))));
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(rdMaterial).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(spiAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(labExercicio))).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING).add(jLabel9).add(lblBuscarMaterial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(txtDescMaterial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(txtMateriais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED, 6, Short.MAX_VALUE).add(rdFornecedor).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jLabel8).add(lblBuscarFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(txtFornecedores, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // The filter form fills the center between the header and the button bar.
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack sizes the dialog from its layouts. centralizar_form, called next in the
        // constructor, replaces that size with a fixed 450x330.
        pack();
    }

    /**
     * Clicking the supplier magnifier opens the supplier search.
     */
    private void lblBuscarFornecedorMouseClicked(MouseEvent evt) {
        buscarFornecedor();
    }

    private void txtFornecedoresItemStateChanged(ItemEvent evt) {
    }

    private void btnVisualizarActionPerformed(ActionEvent evt) {
        this.ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        this.ok(false);
    }

    /**
     * Checking Fornecedor unchecks Material and switches the enabled field to the combo.
     * Unchecking it falls back to material mode, so after a click exactly one box is checked.
     * setSelected on the other box fires no ActionEvent, so the two handlers never call each
     * other.
     */
    private void rdFornecedorActionPerformed(ActionEvent evt) 
    {
        if(rdFornecedor.isSelected())
        {
            txtFornecedores.setEnabled(true);
            txtMateriais.setEnabled(false);
            rdMaterial.setSelected(false);
        } else
        {
            txtFornecedores.setEnabled(false);
            txtMateriais.setEnabled(true);
            rdMaterial.setSelected(true);
        }
    }

    /**
     * Mirror of rdFornecedorActionPerformed. Unchecking Material switches to supplier mode, and
     * checking it switches back, so one mode is always active.
     */
    private void rdMaterialActionPerformed(ActionEvent evt) 
    {
        if(!rdMaterial.isSelected())
        {
            txtFornecedores.setEnabled(true);
            txtMateriais.setEnabled(false);
            rdFornecedor.setSelected(true);
        } else
        {
            txtFornecedores.setEnabled(false);
            txtMateriais.setEnabled(true);
            rdFornecedor.setSelected(false);
        }
    }

    /**
     * Opens the material search with Global.exercicio as the year. The Enter lookup uses the
     * spinner year instead. On a result the callback writes the id into both id_material and the
     * code field and the name into the description. A null result clears all three, so a later ok
     * in material mode stops at its guard.
     */
    private void lblBuscarMaterialMouseClicked(MouseEvent evt) {
        DlgBuscaMaterial dlg = new DlgBuscaMaterial(acesso.getEddyConexao(), Global.id_estoque, -1, false, new DlgBuscaMaterial.Callback() {

            @Override
            public void acao(DlgBuscaMaterial.Material m) {
                if (m == null) {
                    id_material = null;
                    txtDescMaterial.setText("");
                    txtMateriais.setText("");
                } else {
                    txtDescMaterial.setText(m.getNome());
                    id_material = m.getId_material();
                    txtMateriais.setText(id_material);
                }
            }
        }, Global.exercicio, Global.Orgao.id, false, false, null, false, false);
        // Starts the search with an empty term.
        dlg.buscar("");
    }

    /**
     * Only Enter looks up the typed code, using the spinner year. Editing
     * the text without Enter leaves the previous id_material in place.
     */
    private void txtMateriaisKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            DlgBuscaMaterial dlg = new DlgBuscaMaterial(acesso.getEddyConexao(), Global.id_estoque, -1, false, new DlgBuscaMaterial.Callback() {

                @Override
                public void acao(DlgBuscaMaterial.Material m) {
                    if (m == null) {
                        id_material = null;
                        txtDescMaterial.setText("");
                        txtMateriais.setText("");
                    } else {
                        txtDescMaterial.setText(m.getNome());
                        id_material = m.getId_material();
                        txtMateriais.setText(id_material);
                    }
                }
            }, Util.extrairInteiro(spiAno.getValue()), Global.Orgao.id, false, false, null, false, false);
            // Looks up the typed code. The callback rewrites the code field with the returned id,
            // or clears it and id_material when nothing is returned.
            dlg.buscarPorId(txtMateriais.getText());
        }
    }

    /**
     * F5 closes the dialog, like the Cancelar button.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    /**
     * F6 calls ok with false, like the Imprimir button.
     */
    @Override
    protected void eventoF6() {
        this.ok(false);
    }
    /**
     * Source of the database connection for the combo query and the lookups. ok also passes it on
     * to the report.
     */
    private Acesso acesso;

    /**
     * Creates new form RltConsultaPrecos
     */
    public RltConsultaPrecos(Acesso acesso) {
        super(null, true);
        // Must be set before preencherCombo runs, because that method queries through acesso.
        this.acesso = acesso;
        // Creates the components that every following call uses, so it has to come first.
        initComponents();
        // Runs after pack inside initComponents, so its fixed size wins.
        centralizar_form();
        preencherCombo();
        // The spinner starts at the global exercise year; the user can change it before running
        // the report.
        spiAno.setValue(Global.exercicio);
    }

    /**
     * Opens the supplier search for the current órgão. When a supplier is chosen, the callback
     * turns its id into a combo index through ht1 and selects that row. This works only because
     * preencherCombo loaded the same órgão's suppliers and recorded each index. A null result
     * leaves the current selection unchanged.
     */
    private void buscarFornecedor() {
        DlgBuscaFornecedor dlg = new DlgBuscaFornecedor(acesso.getEddyConexao(), Global.Orgao.id, new DlgBuscaFornecedor.Callback() {

            @Override
            public void acao(DlgBuscaFornecedor.Fornecedor fornecedor) {
                if (fornecedor != null) {
                    txtFornecedores.setSelectedIndex((Integer) ht1.get(fornecedor.id_fornecedor));
                }
            }
        }, null, "asasasas");
        dlg.setVisible(true);
    }

    /**
     * Loads every supplier of the current órgão, ordered by name, into the combo. Each Valor
     * carries the name as alias and the raw id as value. The counter i advances once per row, so
     * ht1 records each id at its exact combo position: the third row read, for example, is stored
     * with index 2. Any failure is printed and rethrown unchecked, which aborts the constructor.
     */
    private void preencherCombo() {
        try {
            String sql = "SELECT id_fornecedor, nome FROM fornecedor where id_orgao=" + Util.quotarStr(Global.Orgao.id) + " order by nome";
            ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
            int i = 0;
            while (qry.next()) {
                Valor valor = new Valor();
                valor.setAlias(qry.getString(2));
                valor.setValor(qry.getObject(1));
                txtFornecedores.addItem(valor);
                // mapeia o id do fornecedor para o seu índice no combo
                ht1.put(qry.getInt(1), i++);
            }
            // Closing the statement also closes its result set under standard JDBC rules.
            qry.getStatement().close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // setSelectedIndex(0) on an empty combo throws IllegalArgumentException, so the first
        // supplier is selected only when at least one row was loaded.
        if (txtFornecedores.getItemCount() > 0) {
            txtFornecedores.setSelectedIndex(0);
        }
    }

    private void fechar() {
        // dispose releases the window. The cancel button, F5 and the end of ok all close the
        // dialog here.
        this.dispose();
    }

    /**
     * Fixes the size at 450x330 and centers the dialog on the screen. On a 1920x1080 screen, x =
     * (1920 - 450) / 2 = 735 and y = (1080 - 330) / 2 = 375.
     */
    public void centralizar_form() {
        setSize(450, 330);
        Dimension dimension = getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Builds the report query for whichever mode is checked, runs the report and then disposes the
     * dialog. Both queries filter by the current órgão and by the spinner year on the quotation.
     */
    private void ok(Boolean visualizar) {

        String sql = "";
        String titulo = "";
        // Supplier mode returns material name, unit price and process for every quotation of the
        // selected supplier. The selected combo item is a Valor, whose value is the supplier id
        // and whose alias is the supplier name.
        if (rdFornecedor.isSelected()) {
            sql = "SELECT M.NOME, C.VL_UNITARIO, PR.PROCESSO FROM ESTOQUE_MATERIAL M INNER JOIN OBTANIX_PROCESSO_ITEM P ON P.ID_MATERIAL = M.ID_MATERIAL INNER JOIN OBTANIX_COTACAO C ON C.ID_PROCESSO_ITEM = P.ID_PROCESSO_ITEM INNER JOIN OBTANIX_PROCESSO PR ON PR.ID_PROCESSO = C.ID_PROCESSO AND C.ID_MODALIDADE = PR.ID_MODALIDADE AND C.ID_EXERCICIO = PR.ID_EXERCICIO AND C.ID_ORGAO = PR.ID_ORGAO WHERE C.ID_FORNECEDOR = " + ((Valor) txtFornecedores.getSelectedItem()).getValor() + " and C.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id)+" and C.ID_EXERCICIO = "+Util.extrairInteiro(spiAno.getValue());
            titulo += " - FORNECEDOR: " + ((Valor) txtFornecedores.getSelectedItem()).getAlias();
        } else {
            // Material mode needs a material from a lookup. Without one the user gets an alert and
            // the dialog stays open with nothing built.
            if(id_material == null)
            {
                Util.mensagemAlerta("Selecione o material!");
                return;
            }
            // Material mode returns supplier name, unit price and process for every quotation of
            // the chosen material. FORNECEDOR is joined on both supplier id and órgão to supply
            // the name.
            sql = "SELECT F.NOME, C.VL_UNITARIO, PR.PROCESSO FROM ESTOQUE_MATERIAL M INNER JOIN OBTANIX_PROCESSO_ITEM P ON P.ID_MATERIAL = M.ID_MATERIAL INNER JOIN OBTANIX_COTACAO C ON C.ID_PROCESSO_ITEM = P.ID_PROCESSO_ITEM INNER JOIN OBTANIX_PROCESSO PR ON PR.ID_PROCESSO = C.ID_PROCESSO AND C.ID_MODALIDADE = PR.ID_MODALIDADE AND C.ID_EXERCICIO = PR.ID_EXERCICIO AND C.ID_ORGAO = PR.ID_ORGAO INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR AND F.ID_ORGAO = C.ID_ORGAO WHERE M.ID_MATERIAL = " + id_material+" and C.ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+" and C.ID_EXERCICIO = "+Util.extrairInteiro(spiAno.getValue());
            // The title suffix uses the shown description, which the lookup callback set together
            // with id_material.
            titulo += " - MATERIAL: " + txtDescMaterial.getText();
        }

        // The boolean tells the report which of the two queries it received.
        RptConsultaPrecos rpt = new RptConsultaPrecos(acesso, sql, rdFornecedor.isSelected(),titulo);
        try {
            // An exception while showing the report is only printed. Execution still reaches
            // fechar below.
            rpt.exibirRelatorio();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog closes after each report attempt, so one opening of the dialog produces at
        // most one report.
        fechar();
    }
}
