/*
 * Maintains the list of bidding suppliers (OBTANIX_PROPONENTE rows) for one procurement process,
 * chosen through DlgBuscaProcesso or passed in as a primary key. The grid lists each bidder joined
 * with its FORNECEDOR data, and the ModeloTeclas instance routes insert, edit, save, cancel and
 * remove actions to the *Item methods. Those methods write to the form's shared transaction from
 * getTransacao(), which stays open until "Salvar & Fechar" or "Salvar & Novo" commits it or
 * "Cancelar" rolls it back. Supplier contact and bank edits are instead written by
 * atualizaFornecedor and confirmaConta on transactions of their own, each committed at once. A
 * non-zero fase adds a FASE condition to every bidder and quotation query.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Registers obtanix_processo and its four key columns with ModeloCadastro, then builds every
 * statement itself. The base class supplies the transaction through getTransacao(), fills key
 * values through setValor/getValor, and closes the form through fechar().
 */
public class ProponenteCad extends ModeloCadastro {

    /**
     * Invoked by fechar() after the base class closes the form; it stays null unless setCallback
     * is called.
     */
    private Callback callback;
    private Acesso acesso;
    /**
     * Set to insercao when the form opens without a key and to alteracao when a key is given;
     * iniciarCadastro is the only code shown that assigns it.
     */
    private TipoOperacao operacao;
    /**
     * The selected process. SQL builders concatenate getId_processo() directly into statements, so
     * the value must already be an SQL literal; buscarProcesso wraps it with Util.quotarStr for
     * that reason. It is null until a process is chosen and after novoRegistro.
     */
    private DlgBuscaProcesso.Processo processo;
    /**
     * Stays 0 when the first constructor is used, which adds no phase condition; any other value
     * adds "FASE = fase" to the bidder and quotation statements and is written into new bidder
     * rows.
     */
    private int fase;
    /**
     * Taken from Global.exercicio for a new record, or from key index 2 when an existing process
     * is opened.
     */
    private int id_exercicio;
    private JTable tblItem;
    private JTextField edtFornecedor;
    private EddyNumericField edtCodFornecedor;
    private EddyTableModel eddyModel;
    /**
     * Serves as the phone cell editor, and its mask "(##) ####-####" is also read to format phone
     * numbers loaded from the database or from a supplier search.
     */
    private EddyFormattedTextField edtTelefone;
    /**
     * Holds the grid's state (INSERCAO, ALTERACAO, NAVEGACAO) and dispatches the link actions to
     * the *Item methods; it is built in iniciarTabela.
     */
    private ModeloTeclas modeloTeclas;
    /**
     * Row being inserted or altered. salvarItem and cancelarItem reset it to null, while the
     * desclassify and estorno handlers point it at the selected row. atualizaFornecedor and the
     * salvar action read its index, so it must be set before a save.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Snapshot of the cell values taken by alterarItem, which desfazerEdicaoLinha copies back when
     * an alteration is cancelled.
     */
    private EddyTableModel.Row linhaAntiga;

    /**
     * Builds the three stacked panels: a title bar at the top, the centre with the read-only
     * process fields, the item grid's scroll pane and the action links, and the bottom with the
     * three buttons. Each link and button only forwards to a handler method, so behaviour lives in
     * those handlers.
     */
    private void initComponents() {
        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        pnlCentro = new JPanel();
        jLabel3 = new JLabel();
        txtCodigo = new JTextField();
        scrlItem = new JScrollPane();
        txtObjeto = new JTextField();
        jLabel4 = new JLabel();
        txtModalidade = new JTextField();
        lblBuscarProcesso = new EddyLinkLabel();
        lblInserir = new EddyLinkLabel();
        lblAlterar = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblCancelar = new EddyLinkLabel();
        lblRemover = new EddyLinkLabel();
        lblCadastrarFornecedor = new EddyLinkLabel();
        lbDesclassificar = new EddyLinkLabel();
        lbEstornar = new EddyLinkLabel();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnSalvarNovo = new JButton();

        // When the form gains focus it passes focus on to the process number field.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 23));

        jLabel8.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 11));
        jLabel8.setText("Proponente");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
                pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 847, Short.MAX_VALUE)
                .add(pnlTopoLayout.createSequentialGroup()
                        .add(jLabel8)
                        .addContainerGap()));
        pnlTopoLayout.setVerticalGroup(
                pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                        .add(jLabel8)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        jLabel3.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel3.setText("Nº. Processo:");

        // The three process fields are read-only; only exibirProcesso fills them, from the
        // database.
        txtCodigo.setEditable(false);
        txtCodigo.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 12));
        txtCodigo.setName("");
        txtCodigo.setPreferredSize(new Dimension(128, 21));

        // The JTable is not created here; iniciarTabela puts it into this scroll pane later, which
        // is why the constructors call initComponents first.
        scrlItem.setBackground(new Color(250, 250, 250));

        txtObjeto.setEditable(false);
        txtObjeto.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 12));
        txtObjeto.setName("");
        txtObjeto.setPreferredSize(new Dimension(128, 21));

        jLabel4.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel4.setText("Modalidade:");

        txtModalidade.setEditable(false);
        txtModalidade.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 12));
        txtModalidade.setName("");
        txtModalidade.setPreferredSize(new Dimension(128, 21));

        lblBuscarProcesso.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png")));
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblBuscarProcesso.setOpaque(false);
        lblBuscarProcesso.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        lblInserir.setBackground(new Color(255, 255, 255));
        lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png")));
        lblInserir.setText("Inserir");
        lblInserir.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblInserir.setName("");
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png")));
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png")));
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblSalvar.setName("");
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png")));
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblCancelar.setName("");
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new Color(255, 255, 255));
        lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png")));
        lblRemover.setText("Remover");
        lblRemover.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblRemover.setName("");
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        lblCadastrarFornecedor.setBackground(new Color(255, 255, 255));
        lblCadastrarFornecedor.setIcon(new ImageIcon(getClass().getResource("/img/usuario_adicionar_16.png")));
        lblCadastrarFornecedor.setText("Cadastrar");
        lblCadastrarFornecedor.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblCadastrarFornecedor.setName("");
        lblCadastrarFornecedor.setOpaque(false);
        lblCadastrarFornecedor.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblCadastrarFornecedorMouseClicked(evt);
            }
        });

        lbDesclassificar.setBackground(new Color(255, 255, 255));
        lbDesclassificar.setIcon(new ImageIcon(getClass().getResource("/img/cadeado3_16.png")));
        lbDesclassificar.setText("Desclassificar");
        lbDesclassificar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lbDesclassificar.setName("");
        lbDesclassificar.setOpaque(false);
        lbDesclassificar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lbDesclassificarMouseClicked(evt);
            }
        });

        lbEstornar.setBackground(new Color(255, 255, 255));
        lbEstornar.setIcon(new ImageIcon(getClass().getResource("/img/cadeado4_16.png")));
        lbEstornar.setText("Estornar");
        lbEstornar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lbEstornar.setName("");
        lbEstornar.setOpaque(false);
        lbEstornar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lbEstornarMouseClicked(evt);
            }
        });

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
                pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, scrlItem)
                                .add(pnlCentroLayout.createSequentialGroup()
                                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
                                                .add(jLabel3)
                                                .add(jLabel4))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(pnlCentroLayout.createSequentialGroup()
                                                        .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(txtObjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .add(txtModalidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .add(GroupLayout.LEADING, pnlCentroLayout.createSequentialGroup()
                                        .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(lblCadastrarFornecedor, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(lbDesclassificar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(lbEstornar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED, 82, Short.MAX_VALUE)
                                        .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        pnlCentroLayout.setVerticalGroup(
                pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCentroLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel3)
                                .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel4)
                                .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(scrlItem, GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lblAlterar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lblCadastrarFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lbDesclassificar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(lbEstornar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvarNovo.setBackground(new Color(204, 204, 204));
        btnSalvarNovo.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnSalvarNovo.setMnemonic('O');
        btnSalvarNovo.setText("Salvar & Novo");
        btnSalvarNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator5)
                .add(pnlBaixoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(btnSalvarNovo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSalvarFechar)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(486, Short.MAX_VALUE)));
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                        .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnSalvarFechar)
                                .add(btnCancelar)
                                .add(btnSalvarNovo))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        add(pnlBaixo, BorderLayout.SOUTH);
    }

    /**
     * Opens the process search again; the link is disabled once a process is shown, so this only
     * responds before one is loaded.
     */
    private void lblBuscarProcessoMouseClicked(MouseEvent evt) {
        buscarProcesso();
    }

    private void lblRemoverMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarRemover();
    }

    private void lblCancelarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarCancelar();
    }

    /**
     * Writes the edited supplier data first, then runs the grid's save action. The salvar override
     * calls atualizaFornecedor again while the grid is inserting or altering.
     */
    private void lblSalvarMouseClicked(MouseEvent evt) {
        atualizaFornecedor();
        modeloTeclas.invocarSalvar();
    }

    private void lblAlterarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarAlterar();
    }

    private void lblInserirMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarInserir();
    }

    /**
     * Forwards focus to the process number field.
     */
    private void formFocusGained(FocusEvent evt) {
        txtCodigo.requestFocus();
    }

    /**
     * Abre o cadastro de fornecedores
     *
     * @param evt MouseEvent
     */
    private void lblCadastrarFornecedorMouseClicked(MouseEvent evt) {
        DlgCadFornecedor dlgCadFornecedor = new DlgCadFornecedor(acesso, Global.Orgao.id);
        dlgCadFornecedor.setVisible(true);
    }

    /**
     * Este método salva o item em edição (se houver), invoca o método
     * salvarRegistro(boolean novo) para gravar as alterações e fecha a janela
     *
     * @param evt ActionEvent
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {

        if (lblSalvar.isEnabled()) {
            modeloTeclas.invocarSalvar();
        }
        salvarRegistro(false);
    }

    /**
     * Este método invoca o método cancelar() para cancelar as alterações e
     * fechar a janela
     *
     * @param evt ActionEvent
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        cancelar();
    }

    /**
     * Este método invoca o método salvarRegistro(boolean novo) para salvar e
     * criar um novo registro de Proponente
     *
     * @param evt ActionEvent
     */
    private void btnSalvarNovoActionPerformed(ActionEvent evt) {
        salvarRegistro(true);
    }

    /**
     * Este método desclassifica o proponente selecionado na cotação:
     * classificação 5000 = estornado 10000 = desclassificado
     *
     * @param evt evento do Mouse(clique)
     */
    private void lbDesclassificarMouseClicked(MouseEvent evt) {
        if (tblItem.getSelectedRow() != -1) {
            linhaEdicao = eddyModel.getRow(tblItem.getSelectedRow());
            int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
            // Column 0 holds the supplier code, which identifies the quotation rows to update.
            int id_fornecedor = Util.extrairInteiro(linhaEdicao.getCell(0).getData());
            String sql = "update OBTANIX_COTACAO set \n"
                    + "CLASSIFICACAO = 10000\n"
                    + "where ID_PROCESSO = " + processo.getId_processo()
                    + "\nand ID_MODALIDADE = " + processo.getId_modalidade()
                    + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand ID_EXERCICIO = " + id_exercicio
                    + "\nand ID_FORNECEDOR = " + id_fornecedor;
            if (fase != 0) {
                sql += "\nand FASE = " + fase;
            }
            System.out.println(sql);
            acesso.executarUpdate(getTransacao(), sql);
            eddyModel.getRow(idx_edicao).setRowForeground(new Color(0, 51, 204));
            Util.mensagemInformacao("Fornecedor desclassificado com sucesso!");


        }
    }

    /**
     * Este método estorna o proponente selecionado na cotação: classificação
     * 5000 = estornado 10000 = desclassificado
     *
     * @param evt evento do Mouse(clique)
     */
    private void lbEstornarMouseClicked(MouseEvent evt) {
        if (tblItem.getSelectedRow() != -1) {
            linhaEdicao = eddyModel.getRow(tblItem.getSelectedRow());
            int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
            int id_fornecedor = Util.extrairInteiro(linhaEdicao.getCell(0).getData());
            String sql = " update OBTANIX_COTACAO set \n"
                    + "CLASSIFICACAO = 5000\n"
                    + "where ID_PROCESSO = " + processo.getId_processo()
                    + "\nand ID_MODALIDADE = " + processo.getId_modalidade()
                    + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand ID_EXERCICIO = " + id_exercicio
                    + "\nand ID_FORNECEDOR = " + id_fornecedor;
            if (fase != 0) {
                sql += "\nand FASE = " + fase;
            }
            System.out.println(sql);
            acesso.executarUpdate(getTransacao(), sql);
            eddyModel.getRow(idx_edicao).setRowForeground(new Color(0, 0, 0));
            Util.mensagemInformacao("Fornecedor estornado com sucesso!");
        }
    }

    /**
     * The order of calls matters. initComponents creates pnlCentro and scrlItem, which
     * iniciarTabela and iniciarCadastro use. iniciarTabela creates eddyModel and modeloTeclas
     * before iniciarCadastro may load rows or start an insertion. Without a phase argument, fase
     * stays 0 and no phase filter is applied.
     */
    public ProponenteCad(Acesso acesso, String[] valorChavePrimaria) {
        super(acesso);
        this.acesso = acesso;
        initComponents();
        iniciarTabela();
        iniciarCadastro(valorChavePrimaria);
    }

    /**
     * Same as the other constructor, but fase is assigned before iniciarCadastro so that the first
     * table load and every later statement are already limited to that phase.
     */
    public ProponenteCad(Acesso acesso, String[] valorChavePrimaria,
            int fase) {
        super(acesso);
        this.acesso = acesso;
        this.fase = fase;
        initComponents();
        iniciarTabela();
        iniciarCadastro(valorChavePrimaria);
    }

    /**
     * Opens the process search dialog. The callback ignores a null selection. Otherwise it stores
     * the process, quotes its id in place so later SQL can concatenate it, shows the process
     * header and loads the bidders. If the process has no bidders yet, it puts the grid straight
     * into insert mode.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(getTransacao(),
                new DlgBuscaProcesso.Callback() {
                    @Override
                    public void acao(DlgBuscaProcesso.Processo processo) {
                        if (processo != null) {
                            ProponenteCad.this.processo = processo;
                            // The parameter and the field refer to the same object at this point,
                            // so quoting here also changes the stored field; quoting twice would
                            // double the quotes, so this runs once per selection.
                            processo.setId_processo(Util.quotarStr(processo.getId_processo()));
                            exibirProcesso(processo);
                            preencherTabela();
                            if (eddyModel.getRowCount() == 0) {
                                modeloTeclas.setStatusTabela(inserirItem());
                            }
                            tblItem.requestFocus();
                        }
                    }
                });
        // Passes false to the dialog's setExibirProcessosComProponentes before showing it.
        dlg.setExibirProcessosComProponentes(false);
        dlg.setVisible(true);
    }

    /**
     * Reads the process number, subject and a "modality id - modality name" text for the given
     * process in the current organ, and fills the three header fields. The search link is disabled
     * only when a row is found; if none is found the fields keep their previous text. A database
     * error is rethrown unchecked.
     */
    private void exibirProcesso(DlgBuscaProcesso.Processo processo) {
        String sql = "select \n"
                + "   P.PROCESSO, \n"
                + "   P.OBJETO, \n"
                + "   CONCAT(P.ID_MODALIDADE, ' - ', M.NOME) as MODALIDADE \n"
                + "from OBTANIX_PROCESSO P (NOLOCK)\n"
                + "inner join OBTANIX_MODALIDADE M \n"
                + "   on M.ID_MODALIDADE = P.ID_MODALIDADE\n"
                + "where P.ID_PROCESSO = " + processo.getId_processo()
                + "\n   and P.ID_MODALIDADE = " + processo.getId_modalidade()
                + "\n   and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        try {
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql, false);
            if (rs.next()) {
                txtCodigo.setText(rs.getString(1));
                txtObjeto.setText(rs.getString(2));
                txtModalidade.setText(rs.getString(3));
                lblBuscarProcesso.setEnabled(false);
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Key fields are registered in the order id_processo, id_modalidade, id_exercicio, id_orgao,
     * so getValor() indices 0, 1 and 2 below are the process id, modality and fiscal year. A null
     * key starts a new record and opens the process search. A given key loads the stored record
     * and its bidders, and switches the grid to insertion if there are none.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        super.setTabela("obtanix_processo");
        super.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);
        super.setValor(valorChavePrimaria);
        super.addContainer(pnlCentro);
        if (valorChavePrimaria == null) {
            id_exercicio = Global.exercicio;
            operacao = TipoOperacao.insercao;
            buscarProcesso();
        } else {
            // Parses key index 2; a non-numeric value throws NumberFormatException before anything
            // is loaded.
            id_exercicio = Integer.parseInt(getValor()[2]);
            operacao = TipoOperacao.alteracao;
            lblBuscarProcesso.setEnabled(false);
            super.preencherCampos(true);
            processo = new DlgBuscaProcesso.Processo();
            processo.setId_modalidade(Integer.parseInt(getValor()[1]));
            // The id is used exactly as it comes from the key, without the quotarStr call applied
            // in buscarProcesso.
            processo.setId_processo(getValor()[0]);
            exibirProcesso(processo);
            preencherTabela();
            if (eddyModel.getRowCount() == 0) {
                modeloTeclas.setStatusTabela(inserirItem());
            }
        }
    }

    /**
     * The rollback undoes bidder inserts, updates and deletes and the quotation classification
     * changes made through getTransacao(). Supplier data written by atualizaFornecedor and
     * confirmaConta has already been committed on separate transactions and stays. A failed
     * rollback throws before the form closes.
     */
    private void cancelar() {
        try {
            getTransacao().rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        fechar();
    }

    /**
     * The callback runs after the base class has closed the form, and only if one was registered.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (getCallback() != null) {
            getCallback().acao();
        }
    }

    /**
     * Commits all grid changes. If the commit fails, a RuntimeException is thrown and the form
     * stays as it is. With novo the rows and chaveItem are cleared together so they stay aligned,
     * and a new process is requested; otherwise the form closes.
     */
    private void salvarRegistro(boolean novo) {
        try {
            getTransacao().commit();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        if (novo) {
            eddyModel.clearRows(true);
            chaveItem.clear();
            novoRegistro();
        } else {
            fechar();
        }
    }
    /**
     * One key per grid row, at the same index: supplier id, quoted organ id, fiscal year, modality
     * and process id, the values the update and delete statements filter on. preencherTabela
     * appends, salvarItem inserts at the edited row's index, and removerItem removes at the
     * removed row's index, keeping the list parallel to the grid.
     */
    private List<String[]> chaveItem = new ArrayList<String[]>();
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JButton btnSalvarNovo;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel8;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    public EddyLinkLabel lbDesclassificar;
    public EddyLinkLabel lbEstornar;
    private EddyLinkLabel lblAlterar;
    private EddyLinkLabel lblBuscarProcesso;
    public EddyLinkLabel lblCancelar;
    public EddyLinkLabel lblInserir;
    public EddyLinkLabel lblRemover;
    public EddyLinkLabel lblCadastrarFornecedor;
    public EddyLinkLabel lblSalvar;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo;
    private JScrollPane scrlItem;
    private JTextField txtCodigo;
    private JTextField txtModalidade;
    private JTextField txtObjeto;

    /**
     * Refuses to add a row until a process is selected and keeps the current status in that case.
     * Otherwise it appends an empty editable row coloured with CorInsercao, selects it and returns
     * INSERCAO, which callers pass to setStatusTabela to switch the links. No key is added to
     * chaveItem until the row is saved.
     */
    private StatusTabela inserirItem() {
        if (processo == null) {
            Util.mensagemAlerta("Selecione um processo!");
            return modeloTeclas.getStatusTabela();
        }
        linhaEdicao = eddyModel.addRow();
        int posicao = eddyModel.getRowIndex(linhaEdicao);
        linhaEdicao.setRowForeground(CorTabela.CorInsercao);
        eddyModel.fireTableRowsInserted(posicao, posicao);
        tblItem.setRowSelectionInterval(posicao, posicao);
        tblItem.setEditingRow(posicao);
        linhaEdicao.setRowEditable(true);
        eddyModel.fireTableRowsUpdated(posicao, posicao);
        return StatusTabela.INSERCAO;
    }

    /**
     * Starts editing the selected row. A cell-by-cell copy goes into linhaAntiga so that
     * cancelling can restore it, and the row is then coloured with CorAlteracao and made editable.
     * Without a selection it alerts and leaves the status unchanged.
     */
    private StatusTabela alterarItem() {
        if (tblItem.getSelectedRow() != -1) {
            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }
            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModel.getRowIndex(linhaEdicao);
            linhaEdicao.setRowEditable(true);
            if (isConfirmada(Util.parseSqlStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 0)))) {
            }
            eddyModel.fireTableRowsUpdated(i, i);
            return StatusTabela.ALTERACAO;
        } else {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
    }

    /**
     * Copies the snapshot back into the edited row; it relies on linhaAntiga having been filled by
     * alterarItem, so it is only called on the ALTERACAO path.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Ends the current edit. A row being inserted has no database row or key yet, so it is simply
     * removed from the grid. A row being altered gets its old values back and loses its colours
     * and editability. If the grid ends up empty, a new insertion starts right away. With no row
     * in edit it just returns NAVEGACAO.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            // JTable stops any active cell editor before rejecting the invalid -1 cell, so the
            // typed value is committed to the row before it is restored or removed.
            tblItem.editCellAt(-1, -1);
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
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            }
            linhaEdicao = null;
            if (eddyModel.getRowCount() == 0) {
                return inserirItem();
            }
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * A save needs a supplier code in column 0 and a selected process; each missing item shows its
     * own alert and blocks the save.
     */
    private boolean podeSalvarItem() {
        if (Util.extrairStr(linhaEdicao.getCell(0).getData()).trim().equals("")) {
            Util.mensagemAlerta("Selecione um fornecedor!");
            return false;
        }
        if (processo == null) {
            Util.mensagemAlerta("Selecione um processo!");
            return false;
        }
        return true;
    }

    /**
     * Writes the edited row to OBTANIX_PROPONENTE in the form's transaction. INSERCAO inserts a
     * row and records its key at the row's index. ALTERACAO updates the row found through its
     * stored key and then moves the key to the new supplier id. Exactly one affected row is
     * required. Zero or several rows show an error and keep the row in edit; one row locks it and
     * returns NAVEGACAO.
     */
    private StatusTabela salvarItem() {
        try {
            // getCellEditor() returns null when no cell is being edited, and the resulting
            // exception is swallowed, so this only commits a value that is still in an editor.
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }
        if (!podeSalvarItem()) {
            return modeloTeclas.getStatusTabela();
        }
        int id_fornecedor = Util.extrairInteiro(linhaEdicao.getCell(0).getData());
        int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
        // EPP_ME is stored as 1 when the column 7 checkbox holds Boolean.TRUE; a null or
        // non-Boolean cell throws inside the try, and the value stays 0.
        int eppME = 0;
        try {
            if ((Boolean) linhaEdicao.getCell(7).getData()) {
                eppME = 1;
            }
        } catch (Exception e) {
        }
        String sql = null;
        if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) {
            sql = "insert into OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, EPP_ME) VALUES ("
                    + id_fornecedor + ", "
                    + Util.quotarStr(Global.Orgao.id) + ", "
                    + id_exercicio + ", "
                    + processo.getId_modalidade() + ", "
                    + processo.getId_processo() + ", "
                    + eppME + ")";
            // With a phase the statement also writes FASE. Example: supplier 42 with the box
            // ticked and fase 2 gives VALUES (42, organ, year, modality, process, 1, 2).
            if (fase != 0) {
                sql = "insert into OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, EPP_ME, FASE) VALUES ("
                        + id_fornecedor + ", "
                        + Util.quotarStr(Global.Orgao.id) + ", "
                        + id_exercicio + ", "
                        + processo.getId_modalidade() + ", "
                        + processo.getId_processo() + ", "
                        + eppME + ", "
                        + fase
                        + ")";
            }
            String[] chave = {
                id_fornecedor + "",
                Util.quotarStr(Global.Orgao.id),
                id_exercicio + "",
                processo.getId_modalidade() + "",
                processo.getId_processo()};
            chaveItem.add(idx_edicao, chave);
        } else if (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) {
            // The stored key still holds the old supplier id, so the WHERE clause finds the
            // existing row even when the user has switched the code in column 0.
            String[] chave = chaveItem.get(idx_edicao);
            sql = "update OBTANIX_PROPONENTE set \n"
                    + "ID_FORNECEDOR = " + id_fornecedor + ", \n"
                    + "EPP_ME = " + eppME + "\n"
                    + "where ID_FORNECEDOR = " + chave[0] + "\n"
                    + "and ID_ORGAO = " + chave[1] + "\n"
                    + "and ID_EXERCICIO = " + chave[2] + "\n"
                    + "and ID_MODALIDADE = " + chave[3] + "\n"
                    + "and ID_PROCESSO = " + chave[4];
            if (fase != 0) {
                sql += "\nand FASE = " + fase;
            }
            // Updating the key in place makes later updates or a removal target the supplier now
            // in the row.
            chave[0] = id_fornecedor + "";
        }
        System.out.println(sql);
        int itensAfetados = acesso.executarUpdate(getTransacao(), sql, false);
        if (itensAfetados == 0) {
            Util.mensagemErro("Nenhum item inserido.");
            return modeloTeclas.getStatusTabela();
        } else if (itensAfetados > 1) {
            Util.mensagemErro("Múltiplos itens afetados.");
            return modeloTeclas.getStatusTabela();
        } else {
            EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
        }
        linhaEdicao = null;
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Reloads the grid from the bidders of the current process, organ, fiscal year and, when set,
     * phase. It rebuilds chaveItem in the same order and then colours rows. The phone column joins
     * FONE_DDD and FONE without dashes and masks the digits, the EPP/ME box is ticked only when
     * EPP_ME is 1, and each row costs two extra queries for its colour. A database error is
     * rethrown unchecked.
     */
    private void preencherTabela() {
        eddyModel.clearRows();
        chaveItem.clear();
        String and_fase = "";
        if (fase != 0) {
            and_fase = "\nand PI.FASE = " + fase;
        }
        String sql = "select \n"
                + "   PI.ID_FORNECEDOR, \n"
                + "   F.NOME, \n"
                + "   F.FONE_DDD, \n"
                + "   F.FONE, \n"
                + "   F.FEBRABAN, \n"
                + "   F.BANCO_AGENCIA, \n"
                + "   F.BANCO_CONTA, \n"
                + "   F.E_MAIL, \n"
                + "   PI.EPP_ME, \n"
                + "   F.REPRESENTANTE \n"
                + "from OBTANIX_PROPONENTE PI (NOLOCK)\n"
                + "inner join FORNECEDOR F (NOLOCK)\n"
                + "   on F.ID_FORNECEDOR = PI.ID_FORNECEDOR \n"
                + "   and F.ID_ORGAO = PI.ID_ORGAO\n"
                + "where PI.ID_PROCESSO = " + processo.getId_processo()
                + "\n   and PI.ID_MODALIDADE = " + processo.getId_modalidade()
                + "\n   and PI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n   and PI.ID_EXERCICIO = " + id_exercicio
                + and_fase;
        try {
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql, false);
            while (rs.next()) {
                EddyTableModel.Row r = eddyModel.addRow();
                r.setCellData(0, rs.getString("ID_FORNECEDOR"));
                r.setCellData(1, rs.getString("NOME"));
                r.setCellData(2, Util.mascarar(edtTelefone.getMask(),
                        (Util.extrairStr(rs.getString("FONE_DDD")) + Util.extrairStr(rs.getString("FONE"))).replace("-", "")));
                // Index 4 is FONE. A number starting with 9 switches to the nine-digit mask, so
                // DDD "11" with FONE "98765-4321" becomes "11987654321" and shows as "(11)
                // 98765-4321".
                if (rs.getString(4) != null && rs.getString(4).startsWith("9")) {
                    r.setCellData(2, Util.mascarar("(##) #####-####",
                            (Util.extrairStr(rs.getString("FONE_DDD")) + Util.extrairStr(rs.getString("FONE"))).replace("-", "")));
                }
                r.setCellData(3, rs.getString("FEBRABAN"));
                r.setCellData(4, rs.getString("BANCO_AGENCIA"));
                r.setCellData(5, rs.getString("BANCO_CONTA"));
                r.setCellData(6, rs.getString("E_MAIL"));
                r.setCellData(7, rs.getObject("EPP_ME") != null && rs.getInt("EPP_ME") == 1);
                r.setCellData(8, rs.getString("REPRESENTANTE"));
                String[] chave = {
                    rs.getString(1),
                    Util.quotarStr(Global.Orgao.id),
                    id_exercicio + "",
                    processo.getId_modalidade() + "",
                    processo.getId_processo()};
                chaveItem.add(chave);
                // The red colour comes from Funcao.defineTipoFornecedor returning true. The
                // desclassification check comes after it, so its blue takes precedence for a
                // supplier that matches both.
                if (Funcao.defineTipoFornecedor(getTransacao(), rs.getInt(1), Global.Orgao.id)) {
                    r.setRowForeground(new Color(255, 0, 0));
                }
                if (verificaFornecedorDesclassificado(getTransacao(), processo.getId_processo(), processo.getId_modalidade(), Global.Orgao.id, id_exercicio, rs.getInt(1))) {
                    r.setRowForeground(new Color(0, 51, 204));
                }

            }
            rs.getStatement().close();
            eddyModel.fireTableDataChanged();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Deletes the selected bidder through its stored key after a confirmation. If the supplier
     * already has quotations for this process (and phase), a second confirmation is asked;
     * declining cancels the whole removal, while accepting first deletes those quotations in the
     * form's transaction. The bidder delete must affect exactly one row before the grid row and
     * its key are dropped. If the grid becomes empty, insert mode starts. SQL errors are logged
     * and the status is left unchanged.
     */
    private StatusTabela removerItem() {
        if (tblItem.getSelectedRow() != -1) {
            if (Util.confirmado("Deseja remover o item selecionado?")) {
                try {
                    int posicaoEdicao;
                    // The grid row index is used directly as the chaveItem index, which depends on
                    // the two lists being kept in the same order.
                    String[] chave = chaveItem.get(posicaoEdicao = tblItem.getSelectedRow());
                    String sqlCotacao = "select * from obtanix_cotacao\n"
                            + "where ID_FORNECEDOR = " + chave[0] + "\n"
                            + "and ID_ORGAO = " + chave[1] + "\n"
                            + "and ID_EXERCICIO = " + chave[2] + "\n"
                            + "and ID_MODALIDADE = " + chave[3] + "\n"
                            + "and ID_PROCESSO = " + chave[4];
                    if (fase != 0) {
                        sqlCotacao += "\nand FASE = " + fase;
                    }

                    // This lookup runs on a statement from acesso instead of getTransacao(), while
                    // both deletes below go through the form's transaction.
                    ResultSet rsCotacao = acesso.createEddyStatement().executeQuery(sqlCotacao);
                    if (rsCotacao.next()) {
                        if (Util.confirmado("O Proponente tem cotações em aberto, deseja mesmo excluí-lo?")) {
                            String sql = "delete from obtanix_cotacao \n"
                                    + "where ID_FORNECEDOR = " + chave[0] + "\n"
                                    + "and ID_ORGAO = " + chave[1] + "\n"
                                    + "and ID_EXERCICIO = " + chave[2] + "\n"
                                    + "and ID_MODALIDADE = " + chave[3] + "\n"
                                    + "and ID_PROCESSO = " + chave[4];
                            if (fase != 0) {
                                sql += "\nand FASE = " + fase;
                            }
                            acesso.executarUpdate(getTransacao(), sql);
                        } else {
                            return modeloTeclas.getStatusTabela();
                        }
                    }

                    String sql = "delete from OBTANIX_PROPONENTE \n"
                            + "where ID_FORNECEDOR = " + chave[0] + "\n"
                            + "and ID_ORGAO = " + chave[1] + "\n"
                            + "and ID_EXERCICIO = " + chave[2] + "\n"
                            + "and ID_MODALIDADE = " + chave[3] + "\n"
                            + "and ID_PROCESSO = " + chave[4];
                    if (fase != 0) {
                        sql += "\nand FASE = " + fase;
                    }
                    int itensAfetados = acesso.executarUpdate(getTransacao(), sql);

                    if (itensAfetados == 0) {
                        Util.mensagemErro("Nenhum item removido!");
                        return modeloTeclas.getStatusTabela();
                    } else if (itensAfetados > 1) {
                        Util.mensagemErro("Múltiplos itens afetados!");
                        return modeloTeclas.getStatusTabela();
                    } else {
                        // The key and the grid row are removed at the same index so that later
                        // rows keep matching their keys.
                        chaveItem.remove(posicaoEdicao);
                        eddyModel.removeRow(posicaoEdicao);
                        eddyModel.fireTableRowsDeleted(posicaoEdicao, posicaoEdicao);
                        if (eddyModel.isEmpty()) {
                            modeloTeclas.setStatusTabela(inserirItem());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(ProponenteCad.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            Util.mensagemAlerta("Selecione um item!");
        }
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Runs when the user types into the name column. When configuration entry 19 is "1", only
     * digits and commas are kept and the result must be 11 to 14 characters long; for example
     * "12.345.678/0001-90" becomes "12345678000190", 14 characters, and is searched. Otherwise the
     * typed text is passed as it is. A null result clears the code and name cells. A match fills
     * code, name, phone, bank, agency, account and e-mail from result indices 0, 1, 3, 4, 6, 7, 8
     * and 10.
     */
    private void procurarFornecedor(final Object descricao, final int linha, final int coluna) {
        String cpfCnpj;
        if (Global.configuracao[19].equals("1")) {
            cpfCnpj = Util.extrairStr(descricao).replaceAll("[^,0-9]", "");
            if (cpfCnpj.length() < 11 || cpfCnpj.length() > 14) {
                Util.mensagemAlerta("Favor informar o numero completo do CPF\\CNPJ");
                return;
            }
        } else {
            cpfCnpj = Util.extrairStr(descricao);
        }
        String[] fornecedor = Funcao.buscarFornecedor(getTransacao(), Global.Orgao.id,
                cpfCnpj, "Busca de fornecedores", Global.configuracao[19].equals("1"));
        if (fornecedor == null) {
            // Cells are written straight through getCellAt rather than setValueAt, so the model's
            // column 0 branch, with its getFornecedor lookup and penalty check, does not run for a
            // supplier picked here.
            eddyModel.getCellAt(linha, 0).setData(null);
            eddyModel.getCellAt(linha, 1).setData(null);
            eddyModel.fireTableRowsUpdated(linha, linha);
        } else {
            eddyModel.getCellAt(linha, 0).setData(fornecedor[0]);
            eddyModel.getCellAt(linha, 1).setData(fornecedor[1]);
            eddyModel.getCellAt(linha, 2).setData(Util.mascarar(edtTelefone.getMask(),
                    (fornecedor[3] != null ? fornecedor[3].trim() : "")
                    + (fornecedor[4] != null ? fornecedor[4].trim().replace("-", "") : "")));

            if (fornecedor[4] != null && fornecedor[4].startsWith("9")) {
                eddyModel.getCellAt(linha, 2).setData(Util.mascarar("(##) #####-####",
                        fornecedor[3].trim() + fornecedor[4].trim().replace("-", "")));
            }
            eddyModel.getCellAt(linha, 3).setData(fornecedor[6]);
            eddyModel.getCellAt(linha, 4).setData(fornecedor[7]);
            eddyModel.getCellAt(linha, 5).setData(fornecedor[8]);
            eddyModel.getCellAt(linha, 6).setData(fornecedor[10]);
            eddyModel.fireTableRowsUpdated(linha, linha);
        }
    }

    /**
     * Aqui devemos carregar todos os dados do fornecedor para os campos
     * correspondentes
     *
     * @return Obtém um array com informações, de acordo com o código do
     * fornecedor
     */
    private String[] getFornecedor(Object id_fornecedor) {

        String sql = "select\n"
                + "   F.NOME,\n"
                + "   F.FONE_DDD,\n"
                + "   F.FONE,\n"
                + "   F.FEBRABAN,\n"
                + "   F.BANCO_AGENCIA,\n"
                + "   F.BANCO_CONTA,\n"
                + "   F.E_MAIL,\n"
                + "   F.TIPO_FORNECEDOR,\n"
                + "   F.REPRESENTANTE,\n"
                + "   P.IMPEDIDO_CONTRATAR\n"
                + "from FORNECEDOR F\n"
                + "LEFT JOIN FORNECEDOR_PENALIDADE P\n"
                + "   ON P.ID_FORNECEDOR = F.ID_FORNECEDOR\n"
                + "where F.ID_FORNECEDOR = " + Util.parseSqlStr(id_fornecedor) + "\n"
                + "   and F.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet rs = null;

        try {
            rs = getTransacao().createEddyStatement().executeQuery(sql);
            String[] saida = new String[9];
            if (rs.next()) {
                if (rs.getString(10) != null && rs.getString(10).equals("S")) {
                    Util.mensagemAlerta("Fornecedor penalizado e não pode ser contratado, consultar penalização de fornecedores.");
                    saida = null;

                } else {
                    saida[0] = rs.getString("NOME");
                    saida[1] = rs.getString("FONE_DDD");
                    saida[2] = rs.getString("FONE");
                    saida[3] = rs.getString("FEBRABAN");
                    saida[4] = rs.getString("BANCO_AGENCIA");
                    saida[5] = rs.getString("BANCO_CONTA");
                    saida[6] = rs.getString("E_MAIL");
                    saida[7] = rs.getString("TIPO_FORNECEDOR");
                    saida[8] = rs.getString("REPRESENTANTE");
                }
            } else {
                saida = null;
            }
            rs.getStatement().close();
            return saida;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void iniciarTabela() {
        tblItem = new JTable();
        // Overrides setValueAt so that editing column 0 loads the whole supplier into the row and
        // editing column 1 starts a search. All other columns are stored as typed.
        eddyModel = new EddyTableModel() {

            @Override
            public void setValueAt(Object object, int linha, int coluna) {
                if (coluna == 0) {
                    // código do fornecedor: carrega os demais dados do fornecedor
                    String[] aux = getFornecedor(object);
                    // An unknown or penalised code leaves descricao null, so the code itself is
                    // also cleared below and the row cannot be saved, because podeSalvarItem
                    // requires column 0.
                    String descricao = aux == null ? null : aux[0];

                    if (descricao == null) {
                        object = null;
                    }
                    super.setValueAt(descricao, linha, 1);
                    if (aux != null) {
                        super.setValueAt(Util.mascarar(edtTelefone.getMask(),
                                (Util.extrairStr(aux[1]) + Util.extrairStr(aux[2])).replace("-", "")), linha, 2);
                        if (aux[2] != null && aux[2].startsWith("9")) {
                            super.setValueAt(Util.mascarar("(##) #####-####",
                                    (Util.extrairStr(aux[1]) + Util.extrairStr(aux[2])).replace("-", "")), linha, 2);
                        }
                        super.setValueAt(aux[3], linha, 3);
                        super.setValueAt(aux[4], linha, 4);
                        super.setValueAt(aux[5], linha, 5);
                        super.setValueAt(aux[6], linha, 6);
                        // The EPP/ME box is ticked when the supplier type is "EPP" or "MIC".
                        super.setValueAt(aux[7] != null && (aux[7].equals("EPP") || aux[7].equals("MIC")), linha, 7);
                        super.setValueAt(aux[8], linha, 8);
                    }
                    // eddyModel is the field that holds this very model, already assigned by the
                    // time a user edit calls setValueAt.
                    eddyModel.fireTableRowsUpdated(linha, linha);
                    // The code cell is written last, after the dependent cells, and receives null
                    // when the lookup failed.
                    super.setValueAt(object, linha, coluna);
                } else if (coluna == 1) {
                    // o usuário digitou o nome, então deve fazer uma busca na lista de fornecedores!
                    procurarFornecedor(object, linha, coluna);
                } else {
                    super.setValueAt(object, linha, coluna);
                }
            }
        };


        tblItem.setFont(new Font("Dialog", 0, 11));
        scrlItem.setViewportView(tblItem);
        edtFornecedor = new JTextField();
        edtCodFornecedor = new EddyNumericField();
        edtTelefone = new EddyFormattedTextField();
        // Ten-digit mask; numbers starting with 9 are reformatted with "(##) #####-####" wherever
        // phones are shown.
        edtTelefone.setMask("(##) ####-####");
        edtCodFornecedor.setIntegerOnly(true);
        edtCodFornecedor.setDecimalFormat(null);
        edtFornecedor.setFont(new Font("Dialog", 0, 11));
        edtCodFornecedor.setFont(new Font("Dialog", 0, 11));

        // Nine columns are added in a fixed order that every index in the file relies on: 0 code,
        // 1 name, 2 phone, 3 bank, 4 agency, 5 account, 6 e-mail, 7 EPP/ME, 8 representative.
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Cód. fornecedor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Fornecedor");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Telefone");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Banco");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Agência");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);
        c = new EddyTableModel.Column();
        c.setColumn("Conta");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("E-mail");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("EPP/ME");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.BOOLEAN);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);
        c = new EddyTableModel.Column();
        c.setColumn("Representante");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);
        // The column editors can only be set once the model has created all nine columns in the
        // table's column model.
        tblItem.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtCodFornecedor));
        tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtFornecedor));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtTelefone));
        // The loop bound of 9 matches the column count and the width array. Column 7 is then given
        // JTable's Boolean renderer and editor so it appears as a checkbox, replacing the renderer
        // set in the loop.
        int[] tamanhoColunas = new int[]{20, 100, 60, 20, 20, 40, 60, 70, 70};
        for (int i = 0; i < 9; i++) {
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        tblItem.getColumnModel().getColumn(7).setCellRenderer(tblItem.getDefaultRenderer(Boolean.class));
        tblItem.getColumnModel().getColumn(7).setCellEditor(tblItem.getDefaultEditor(Boolean.class));
        tblItem.getColumnModel().getColumn(7).setPreferredWidth(10);

        // Maps each grid action to its method, and the value each returns becomes the new status
        // through setStatusTabela.
        modeloTeclas = new ModeloTeclas() {

            public StatusTabela inserir() {
                return inserirItem();
            }

            // Before saving the row it offers to mark the account as confirmed, but only when the
            // account column is filled. It then writes the supplier's contact and bank data while
            // the grid is inserting or altering, and finally saves the bidder row.
            @Override
            public StatusTabela salvar() {
                // Reads column 5 of the row in edit, so linhaEdicao must point to a row in the
                // grid.
                String conta = Util.extrairStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 5));
                if (conta != null && !conta.equals("")) {
                    if (Util.confirmado("Confirmar conta corrente?")) {
                        confirmaConta(linhaEdicao);
                    }
                }
                if ((modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) || (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO)) {
                    atualizaFornecedor();
                }
                return salvarItem();
            }

            public StatusTabela cancelar() {
                return cancelarItem();
            }

            public StatusTabela remover() {
                return removerItem();

            }

            @Override
            public StatusTabela alterar() {
                return alterarItem();
            }

            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:

                            lblInserir.setEnabled(false);
                            lblAlterar.setEnabled(false);
                            lblRemover.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);


                            break;
                        case NAVEGACAO:
                            lblInserir.setEnabled(true);
                            lblAlterar.setEnabled(true);
                            lblRemover.setEnabled(true);

                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);

                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }
            }
        };
        // Attaches the action model to the grid once all columns, editors and renderers exist.
        modeloTeclas.instalar(tblItem);


    }

    /**
     * Método que verifica se o fornecedor já foi desclassificado
     *
     * @param transacao
     * @param id_processo
     * @param id_modalidade
     * @param id_orgao
     * @param id_exercicio
     * @param id_fornecedor
     * @return true para fornecedor desclassificado. false para fornecedor não
     * desclassificado
     */
    public boolean verificaFornecedorDesclassificado(final EddyConnection transacao, String id_processo, int id_modalidade, String id_orgao, int id_exercicio, int id_fornecedor) {
        try {
            String sql = "SELECT CLASSIFICACAO FROM OBTANIX_COTACAO \n"
                    + "WHERE ID_PROCESSO = " + id_processo
                    + "\nand ID_MODALIDADE = " + id_modalidade
                    + "\nand ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + "\nand ID_EXERCICIO = " + id_exercicio
                    + "\nand ID_FORNECEDOR = " + id_fornecedor;
            if (fase != 0) {
                sql += "\nand FASE = " + fase;
            }
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            String classificado = "";
            if (qry.next()) {
                if (qry.getInt(1) == 10000) {
                    classificado = "S";
                } else {
                    classificado = "N";
                }
            } else {
                classificado = "N";
            }
            qry.getStatement().close();
            if (classificado.equals("S")) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * The callback must be set before the form closes to be invoked by fechar().
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called after a commit: it ends any cell edit, clears the centre panel's fields, forgets the
     * process and re-enables and opens the process search. A new process reloads the grid through
     * the search callback.
     */
    private void novoRegistro() {
        try {
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }
        Util.limparCampos(pnlCentro);
        lblBuscarProcesso.setEnabled(true);
        processo = null;
        buscarProcesso();
    }

    /**
     * Sets CONTA_CONFIRMADA to 'S' for the supplier in column 0 of the given row. It uses a new
     * transaction that is committed and closed at once, so cancelling the form does not undo it.
     */
    private void confirmaConta(EddyTableModel.Row linhaEdicao) {
        String sql = "UPDATE FORNECEDOR SET \n"
                + "CONTA_CONFIRMADA = 'S' \n"
                + "where ID_FORNECEDOR = "
                + Util.parseSqlStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 0))
                + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        try {
            EddyConnection c = acesso.novaTransacao();
            EddyStatement s = new EddyStatement(c, acesso.getSgbd());
            s.executeUpdate(sql);
            c.commit();
            c.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * True only when the supplier's CONTA_CONFIRMADA column is exactly "S"; no row or a null value
     * gives false.
     */
    private boolean isConfirmada(String fornecedor) {
        String sql = "select CONTA_CONFIRMADA from FORNECEDOR "
                + "\nwhere ID_FORNECEDOR = " + fornecedor
                + "\nand ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = null;
        try {
            rs = getTransacao().createEddyStatement().executeQuery(sql);
            if (rs.next() && rs.getString(1) != null) {
                return rs.getString(1).equals("S");
            } else {
                return false;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns false only when the query succeeds and finds no item rows for the current process in
     * Global.exercicio and the organ. Any exception is printed and treated as true.
     */
    private boolean checarExistenciaMapaPrecos() {
        try {
            Statement stmt = acesso.createEddyStatement();

            String sql = "   SELECT DISTINCT P.processo, P.id_processo, P.objeto, P.id_modalidade, P.id_exercicio, P.id_orgao \n"
                    + "FROM obtanix_processo P\n"
                    + "INNER JOIN obtanix_processo_item PI on PI.id_processo = P.id_processo and PI.id_modalidade = P.id_modalidade AND\n"
                    + "PI.id_exercicio = P.id_exercicio and PI.id_orgao = P.id_orgao "
                    + "  WHERE p.ID_PROCESSO = " + processo.getId_processo()
                    + "     AND p.ID_MODALIDADE = " + processo.getId_modalidade()
                    + "     AND p.ID_EXERCICIO = " + Global.exercicio
                    + "     AND p.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            ResultSet rs = stmt.executeQuery(sql);

            if (!rs.next()) {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            return true;
        }

        return true;
    }

    /**
     * Writes the edited row's bank, agency, account, representative, phone and e-mail back to
     * FORNECEDOR. It uses its own transaction, committed immediately, so the change stays even if
     * the form is cancelled. It needs linhaEdicao to point to a row in the grid.
     */
    private void atualizaFornecedor() {
        try {
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }
        String ddd = "";
        String fone = "";
        String aux = (String) tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 2);
        // Non-digit characters are removed and a null cell becomes an empty string, leaving only
        // the digits to split.
        aux = aux != null && aux.replaceAll("[^0-9]", "") != null ? aux.replaceAll("[^0-9]", "").trim() : "";
        int tamanho = aux.length();
        // The first two digits become the DDD and the rest the phone: "(11) 98765-4321" gives "11"
        // and "987654321". An empty value writes empty strings to both columns.
        ddd = !aux.isEmpty() ? aux.substring(0, 2) : "";
        fone = !aux.isEmpty() ? aux.substring(2, tamanho) : "";
        String sql = "UPDATE FORNECEDOR SET "
                + "FEBRABAN = " + Util.quotarStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 3)) + "\n"
                + " , BANCO_AGENCIA = " + Util.quotarStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 4)) + "\n"
                + " , BANCO_CONTA = " + Util.quotarStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 5)) + "\n"
                + " , REPRESENTANTE = " + Util.quotarStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 8)) + "\n"
                + " , FONE_DDD = " + Util.quotarStr(ddd) + "\n"
                + " , FONE = " + Util.quotarStr(fone) + "\n"
                + " , E_MAIL = " + Util.quotarStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 6))
                + " where ID_FORNECEDOR = "
                + Util.parseSqlStr(tblItem.getValueAt(eddyModel.getRowIndex(linhaEdicao), 0))
                + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        try {
            EddyConnection c = acesso.novaTransacao();
            // The supplier is matched by the code in column 0 and the current organ.
            c.createEddyStatement().executeUpdate(sql);
            c.commit();
            c.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
