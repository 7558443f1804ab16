/*
 * Collects a supplier's corporate name, CPF/CNPJ, type and representative, and inserts one
 * FORNECEDOR row for Global.Orgao.id after checking it against existing rows. The constructor
 * builds and packs the components, centres the window and fills the type list. The save button
 * goes through eventoF6, which clears salvo, runs salvar, and disposes the dialog only if salvar
 * set salvo after its INSERT. salvar validates in a fixed order and stops at the first failing
 * check with an alert, so later checks and queries run only once the earlier ones pass. The cancel
 * button disposes the dialog without saving.
 */
package obtanix;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgCadFornecedor extends HotkeyDialog 
{
    /**
     * Connection used for every lookup query and for the INSERT in salvar; the constructor sets it
     * once.
     */
    private Acesso acesso;
    /**
     * Outcome of the latest salvar call. eventoF6 clears it first, and only the path that reaches
     * executarSQL sets it, so an alert, a declined confirmation or a thrown exception leaves it
     * false.
     */
    private boolean salvo;
    private static String orgao;
    private JButton btnCancelar3;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel40;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JPanel pnlCorpo;
    private JTextField txtCnpj;
    private JTextField txtRazao;
    private JTextField txtRepresentante;
    private JComboBox txtTipo;
    
    /**
     * initComponents must run first: it creates txtTipo, which preencherTipo fills, and it ends
     * with pack(), which gives the window the size used to centre it.
     */
    public DlgCadFornecedor(Acesso acesso, String Orgao) {
        super(null, true);

        initComponents();

        // Centres the dialog using half the spare width and height. For example, a 1366x768 screen
        // and a 464x250 dialog give x = (1366 - 464) / 2 = 451 and y = (768 - 250) / 2 = 259. The
        // int cast drops fractions, and a dialog larger than the screen gets negative coordinates.
        java.awt.Dimension dimension = getToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - getSize().getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - getSize().getHeight()) / 2);
        setLocation(x, y);

        this.acesso = acesso;
        this.orgao = Orgao;
        preencherTipo();
    }
    
    /**
     * Adds the three supplier types in a fixed order. salvar maps selected index 0, 1 and 2 to the
     * codes EPP, MIC and OUT, so reordering or inserting items here means changing that mapping
     * too. Adding the first item to an empty JComboBox selects it, so index 0 is selected when the
     * dialog opens.
     */
    private void preencherTipo()
    {
        txtTipo.addItem(new CampoValor("EMPRESA DE PEQUENO PORTE", "EPP"));
        txtTipo.addItem(new CampoValor("MICRO EMPRESA", "MIC"));
        txtTipo.addItem(new CampoValor("OUTROS", "OUT"));
    }

    /**
     * Closes the dialog only when salvar() stored the supplier, so the typed data stays after a
     * validation message or a declined confirmation.
     */
    protected void eventoF6() {
        salvo = false;
        salvar();
        if (salvo)
            fechar();
    }

    /**
     * Runs the checks and the INSERT. The method returns nothing: callers learn the result only
     * through the salvo field, and every refusal is reported to the user with an alert or a
     * confirmation dialog.
     */
    public void salvar() 
    {
        // Only the length is tested, so a name made of spaces counts as filled; the same holds for
        // the CPF/CNPJ and representative checks.
        if(txtRazao.getText().length() != 0)
        {

            // A matching name is not fatal: the user may confirm and continue, while declining
            // returns with nothing saved.
            String sql_rz = "SELECT NOME FROM FORNECEDOR WHERE NOME = "+Util.quotarStr(txtRazao.getText());
            EddyDataSource.Query qry_rz = acesso.newQuery(sql_rz);
            if(qry_rz.next())
            {
                if(!Util.confirmado("Razão Social já inclusa no sistema, continuar assim mesmo?"))
                    return;
            }

            if(txtCnpj.getText().length() != 0)
            {
                // The CPF/CNPJ goes through Util.desmascarar with the same character set here and
                // in the INSERT, so the lookup compares the value in the form it is stored. A
                // match aborts with no override, unlike the name check.
                String sql_cnpj = "SELECT CPF_CNPJ FROM FORNECEDOR WHERE CPF_CNPJ = "+Util.quotarStr(Util.desmascarar(" \\./-", txtCnpj.getText()));
                EddyDataSource.Query qry_cnpj = acesso.newQuery(sql_cnpj);
                if(qry_cnpj.next())
                    {Util.mensagemAlerta("CPF/CNPJ já cadastrado. Verifique!");return;}
                else
                {
                    // An index of -1 means nothing is selected; with the items added by
                    // preencherTipo, this branch is reached when the selection has been cleared.
                    if(txtTipo.getSelectedIndex() == -1)
                        {Util.mensagemAlerta("Selecione o tipo de fornecedor!"); return;}
                    else
                    {
                        if(txtRepresentante.getText().length() == 0)
                        {
                            Util.mensagemAlerta("Preencha o Representante!"); return;
                        }
                        else
                        {
                            String sql = "SELECT MAX(ID_FORNECEDOR) FROM FORNECEDOR WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
                            EddyDataSource.Query qry = acesso.newQuery(sql);
                            qry.next();
                            int id_fornecedor = qry.getInt(1)+1;

                            // The organ id is read from Global.Orgao.id at save time.
                            String id_orgao = Global.Orgao.id;
                            String razao = txtRazao.getText();
                            String cnpj = Util.desmascarar(" \\./-", txtCnpj.getText());
                            String tipo = "";
                            // Maps the selected index to its code by position, matching the order
                            // in preencherTipo. For example, picking the second item, MICRO
                            // EMPRESA, gives index 1 and tipo MIC.
                            if(txtTipo.getSelectedIndex()==0)
                                tipo = "EPP";
                            else
                                if(txtTipo.getSelectedIndex()==1)
                                    tipo = "MIC";
                                else
                                    if(txtTipo.getSelectedIndex()==2)
                                        tipo = "OUT";
                            String representante = txtRepresentante.getText();

                            // The corporate name and the representative are wrapped in SQL
                            // upper(), so the database stores them in upper case. Every text value
                            // goes through Util.quotarStr before concatenation, and the last three
                            // columns get fixed literals.
                            String insert = " INSERT INTO FORNECEDOR (ID_ORGAO, "
                                                    + "NOME, "
                                                    + "CPF_CNPJ, "
                                                    + "TIPO_FORNECEDOR, "
                                                    + "REPRESENTANTE, "
                                                    + "COMP_CADASTRO, "
                                                    + "CREDOR, "
                                                    + "AUTORIZADO) "
                                                + " VALUES ("
                                                    + Util.quotarStr(id_orgao) + ","
                                                    + "upper(" + Util.quotarStr(razao) + "),"
                                                    + Util.quotarStr(cnpj) + ","
                                                    + Util.quotarStr(tipo) + ","
                                                    + "upper(" + Util.quotarStr(representante) + "),"
                                                    + "1,"
                                                    + "1,"
                                                    +"'N')";
                            System.out.println(insert);
                            // salvo is set only after executarSQL returns. If the statement
                            // throws, the exception leaves salvo false and eventoF6 keeps the
                            // dialog open.
                            acesso.executarSQL(insert);
                            salvo = true;

                        }
                    }
                }
            }
            else
            {
                // Reached when the name passed but the CPF/CNPJ is empty; no CPF/CNPJ query runs
                // in that case.
                Util.mensagemAlerta("Preencha o CPF/CNPJ");
                return;
            }
        }
        else
        {
            Util.mensagemAlerta("Preencha a Razão Social!");
        }
    }



    /**
     * Disposes the window; used both by the cancel button and by eventoF6 after a successful save.
     */
    private void fechar()
    {
        dispose();
    }

    /**
     * Builds the three areas of the content pane: a white header at NORTH, the button bar at SOUTH
     * and the form at CENTER. It then packs the window so the constructor can centre it by its
     * computed size.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jButton2 = new JButton();
        jSeparator3 = new JSeparator();
        btnCancelar3 = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel37 = new JLabel();
        txtRazao = new JTextField();
        jLabel40 = new JLabel();
        txtTipo = new JComboBox<>();
        txtCnpj = new JTextField();
        jLabel38 = new JLabel();
        jLabel39 = new JLabel();
        txtRepresentante = new JTextField();

        // Closing from the title bar disposes the dialog like the cancel button does, without
        // saving.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Meses encerrados");

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setText("CADASTRO DE FORNECEDORES");

        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Preencha os dados do fornecedor");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2))
                .addContainerGap(218, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel2)
                .add(13, 13, 13))
        );

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        jButton2.setFont(new Font("Dialog", 0, 12));
        jButton2.setMnemonic('O');
        jButton2.setText("F6 - Salvar");
        // The save button goes through eventoF6 rather than calling salvar directly, so it closes
        // the dialog only when the row was inserted.
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnCancelar3.setFont(new Font("Dialog", 0, 12));
        btnCancelar3.setMnemonic('C');
        btnCancelar3.setText("F5 - Cancelar");
        // Cancel discards the typed data: fechar disposes the dialog without calling salvar.
        btnCancelar3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelar3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // A flexible leading gap of at least 234 pushes Cancel and Save to the trailing edge,
        // while the separator spans the full width.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(234, Short.MAX_VALUE)
                .add(btnCancelar3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButton2)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButton2, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .add(btnCancelar3, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .add(14, 14, 14))
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel37.setFont(new Font("Dialog", 0, 11));
        jLabel37.setText("Razão Social:");

        txtRazao.setBackground(new Color(250, 250, 250));
        txtRazao.setFont(new Font("Dialog", 0, 11));
        txtRazao.setName("");
        txtRazao.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtRazaoFocusLost(evt);
            }
        });
        txtRazao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRazaoKeyPressed(evt);
            }
        });

        jLabel40.setFont(new Font("Dialog", 0, 11));
        jLabel40.setText("Tipo:");

        txtTipo.setFont(new Font("Dialog", 0, 11));
        txtTipo.setName("");
        txtTipo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtTipoKeyPressed(evt);
            }
        });

        txtCnpj.setBackground(new Color(250, 250, 250));
        txtCnpj.setFont(new Font("Dialog", 0, 11));
        txtCnpj.setName("");
        txtCnpj.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCnpjFocusLost(evt);
            }
        });
        txtCnpj.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCnpjKeyPressed(evt);
            }
        });

        jLabel38.setFont(new Font("Dialog", 0, 11));
        jLabel38.setText("CPF/CNPJ:");

        jLabel39.setFont(new Font("Dialog", 0, 11));
        jLabel39.setText("Representante:");

        txtRepresentante.setBackground(new Color(250, 250, 250));
        txtRepresentante.setFont(new Font("Dialog", 0, 11));
        txtRepresentante.setName("");
        txtRepresentante.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtRepresentanteFocusLost(evt);
            }
        });
        txtRepresentante.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRepresentanteKeyPressed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Each horizontal block holds two label/field rows. The labels sit in TRAILING groups so
        // their right edges line up next to the fields. Razão Social and Representante stretch
        // from 358, while CPF/CNPJ stays 140 wide and Tipo stays 251.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel37)
                    .add(jLabel38))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtRazao, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                    .add(txtCnpj, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel39)
                    .add(jLabel40))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtRepresentante, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                    .add(txtTipo, GroupLayout.PREFERRED_SIZE, 251, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Vertically the rows run Razão Social, CPF/CNPJ, Tipo, Representante, each label/field
        // pair aligned on its baseline, with the fields fixed at 21 pixels high.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel37)
                    .add(txtRazao, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtCnpj, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel38))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel40)
                    .add(txtTipo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtRepresentante, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel39))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack() must stay last so that the preferred sizes of all added panels decide the window
        // size the constructor reads.
        pack();
    }

    private void btnCancelar3ActionPerformed(ActionEvent evt)
    {
        fechar();
    }

    private void jButton2ActionPerformed(ActionEvent evt)
    {
        eventoF6();
    }

    private void txtRazaoFocusLost(FocusEvent evt)
    {
    }

    private void txtRazaoKeyPressed(KeyEvent evt)
    {
    }

    private void txtTipoKeyPressed(KeyEvent evt)
    {
    }

    private void txtCnpjFocusLost(FocusEvent evt)
    {
    }

    private void txtCnpjKeyPressed(KeyEvent evt)
    {
    }

    private void txtRepresentanteFocusLost(FocusEvent evt)
    {
    }

    private void txtRepresentanteKeyPressed(KeyEvent evt)
    {
    }
}
