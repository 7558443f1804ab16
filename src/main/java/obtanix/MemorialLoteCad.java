/*
 * Edits the items of one lot that belongs to a process item. The data sits in a three-column grid
 * (material code, material, quantity) backed by OBTANIX_PROCESSO_LOTE. Two maps track the grid:
 * chave_tabela maps each row index to its ID_LOTE_ITEM, and current_itens maps each material code
 * to its row. The constructor builds the widgets, then the table model and the ModeloTeclas key
 * model, then loads the rows. Each insert, alteration or removal goes through the ModeloTeclas
 * hooks and is written to the database at once. Importing a requisition merges its items into the
 * grid and records links in OBTANIX_LOTE_RCMS, Cancelar deletes the whole lot, and closing runs
 * the optional callback.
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

import comum.DlgBuscaMaterial;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Cadastro de Lote
 * processo licitatorio
 *
 * CADASTRO DE LOTE fica aberto para edição sem ser necessário salvar
 */
 

public class MemorialLoteCad extends ModeloCadastro {
 // para impedir repeticao de itens nessa lista
    private Hashtable<String, Integer> current_itens = new Hashtable<String, Integer>();
    /**
     * True while a requisition import runs. salvarItem reads it to skip the duplicate-material
     * check and to also write the OBTANIX_LOTE_RCMS link. It is set before the already-imported
     * check and reset on that early return and at the end of the import.
     */
    private boolean fromRCMS = false;
    /**
     * Holds the import work as a Runnable. It is passed to SwingUtilities.invokeLater, so its run
     * method executes on the event thread.
     */
    private Thread t1;
    /**
     * Created just before the import is queued and disposed by the import itself when it finishes.
     */
    private DlgProgresso dlgProgress;
    /**
     * Owner window for the progress dialog, set through setThisDialog. It stays null until that
     * call.
     */
    private JDialog thisWindow;
    /**
     * Run by fechar after the panel closes, when it is not null.
     */
    private Callback callback;
    private Acesso acesso;
    private TipoOperacao operacao;

    /**
     * Builds three areas: the title bar in the north; the lot name, item grid, observation area
     * and action links in the center; and the Salvar & Fechar and Cancelar buttons in the south.
     * It must run before iniciarTabela, which places the table inside scrlItem.
     */
    private void initComponents()
    {

        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        pnlCentro = new JPanel();
        jLabel3 = new JLabel();
        scrlItem = new JScrollPane();
        txtObjeto = new JTextField();
        lblInserir = new EddyLinkLabel();
        lblAlterar = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblCancelar = new EddyLinkLabel();
        lblRemover = new EddyLinkLabel();
        jScrollPane1 = new JScrollPane();
        txtObservacao = new JTextArea();
        lblImportarRequisicao = new EddyLinkLabel();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();

        // Delegates to formFocusGained, whose body is empty.
        addFocusListener(new FocusAdapter() {
            @Override
    public void focusGained(FocusEvent evt) {
                MemorialLoteCad.this.formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 23));

	// Font style 1 is Font.BOLD, while the style 0 used elsewhere is plain.
	jLabel8.setFont(new Font("Bitstream Vera Sans", 1, 11));
        jLabel8.setText("Cadastro de Lote");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addContainerGap(485, Short.MAX_VALUE))
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setText("Lote:");

        scrlItem.setBackground(new Color(250, 250, 250));
        // These scroll-pane listeners delegate to empty handlers. The table's working listeners
        // are added in iniciarTabela and in the constructor.
        scrlItem.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.scrlItemMouseClicked(evt);
            }
        });
        scrlItem.addKeyListener(new KeyAdapter() {
            @Override
	    public void keyPressed(KeyEvent evt) {
                MemorialLoteCad.this.scrlItemKeyPressed(evt);
            }

            @Override
	    public void keyTyped(KeyEvent evt) {
		MemorialLoteCad.this.scrlItemKeyTyped(evt);
            }
        });

        // The lot description is read-only here. It is filled from the constructor argument
        // descricao_lote.
        txtObjeto.setEditable(false);
	txtObjeto.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtObjeto.setName(""); // NOI18N
        txtObjeto.setPreferredSize(new Dimension(128, 21));

        // Each link label forwards its click to the matching ModeloTeclas invocar method. That
        // method calls the hook installed in iniciarTabela and passes the returned status to
        // setStatusTabela, which enables or disables these labels.
        lblInserir.setBackground(new Color(255, 255, 255));
        lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png")));
        lblInserir.setText("Inserir");
        lblInserir.setName("");
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.lblInserirMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png")));
        lblAlterar.setText("Alterar");
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png")));
        lblSalvar.setText("Salvar");
        lblSalvar.setName("");
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png")));
        lblCancelar.setText("Cancelar");
        lblCancelar.setName("");
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new Color(255, 255, 255));
        lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png")));
        lblRemover.setText("Remover");
        lblRemover.setName("");
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.lblRemoverMouseClicked(evt);
            }
        });

        txtObservacao.setColumns(20);
        txtObservacao.setFont(new Font("Bitstream Vera Sans", 0, 12));
	txtObservacao.setRows(5);
        txtObservacao.setName(""); // NOI18N
        // Focusing the observation area puts the selected row into alteration. Leaving it saves
        // the row, and salvarItem's update writes the area's text into OBSERVACAO, which is how
        // observations are stored.
        txtObservacao.addFocusListener(new FocusAdapter() {
            @Override
	    public void focusGained(FocusEvent evt) {
                MemorialLoteCad.this.txtObservacaoFocusGained(evt);
            }

            @Override
	    public void focusLost(FocusEvent evt) {
                MemorialLoteCad.this.txtObservacaoFocusLost(evt);
            }
        });
        jScrollPane1.setViewportView(txtObservacao);

        // Opens the requisition import, which merges that requisition's items into this lot.
        lblImportarRequisicao.setBackground(new Color(255, 255, 255));
        lblImportarRequisicao.setText("Importar Requisição");
        lblImportarRequisicao.setName("");
        lblImportarRequisicao.setOpaque(false);
        lblImportarRequisicao.addMouseListener(new MouseAdapter() {
            @Override
	    public void mouseClicked(MouseEvent evt) {
		MemorialLoteCad.this.lblImportarRequisicaoMouseClicked(evt);
            }
        });

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        // The grid, the lot name row, the link row and the observation area share one leading
        // column and stretch horizontally. The gap before the import link pushes it to the right
        // end.
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(scrlItem, GroupLayout.DEFAULT_SIZE, 571, Short.MAX_VALUE)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 531, Short.MAX_VALUE))
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 141, Short.MAX_VALUE)
                        .add(lblImportarRequisicao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 571, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrlItem, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblInserir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblAlterar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                    .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblRemover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblImportarRequisicao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                 .addContainerGap())
        );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

	// Salvar & Fechar is reached with Alt+F and Cancelar with Alt+C through their mnemonics.
	btnSalvarFechar.setBackground(new Color(204, 204, 204));
	btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new ActionListener() {
            @Override
	    public void actionPerformed(ActionEvent evt) {
                MemorialLoteCad.this.btnSalvarFecharActionPerformed(evt);
            }
        });

	btnCancelar.setBackground(new Color(204, 204, 204));
	btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
	    public void actionPerformed(ActionEvent evt) {
                MemorialLoteCad.this.btnCancelarActionPerformed(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarFechar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(356, Short.MAX_VALUE))
        );

        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }

    /**
     * The import runs in three steps: the user picks a requisition in the dialog, three counts
     * decide whether it was already imported, and then the merge work in t1 runs on the event
     * thread behind a progress dialog.
     */
    private void lblImportarRequisicaoMouseClicked(MouseEvent evt) {
        DlgImportarRcmsLote dlg = new DlgImportarRcmsLote(acesso);
        dlg.setVisible(true);
        // dlg.resultado is read right after setVisible returns and is used as the requisition id
        // in every query below. It is final so the anonymous Thread body can read it.
        final int rcms = dlg.resultado;
        // Set before the checks so that every salvarItem call made during the import takes the
        // requisition branch.
        fromRCMS = true;
        dlg.dispose();

        // The import is queued on the event thread, after the indeterminate progress dialog is
        // shown; the work itself disposes that dialog when done.
        t1 = new Thread() {
            @Override
            public void run() {
                // Reads the requisition's items for the current exercise and the global organ.
                // Column 1 is the material id and column 4 is the quantity.
                String sql = "select id_material, descricao, unidade, quantidade from RCMS_ITEM " +
                	     "WHERE " +
                	     " ID_RCMS=" + rcms +
                	     " AND ID_EXERCICIO=" + id_exercicio +
                    	     " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id);

                System.out.println(sql);

		try {
                    ResultSet qry = acesso.createEddyStatement().executeQuery(sql);
                    while(qry.next()) {
                        try {
                            // For a material code not tracked in current_itens, get returns null
                            // and unboxing it to int throws. That sends control to the catch
                            // branch, which adds a new row, so only materials already in the grid
                            // are merged here. A null material id also ends up in the catch
                            // branch.
                            int line = current_itens.get(qry.getString(1));
                            // Column 2 holds formatted text, so the current quantity is parsed
                            // back from it before the sum is computed.
                            double old_quantity = Util.parseBrStrToDouble(eddyModel.getValueAt(line, 2).toString());
                            // The row's ID_LOTE_ITEM comes from chave_tabela, which is kept in
                            // step with row indexes.
                            int id_lote_item = (Integer)chave_tabela.get(line);
                            // The link row stores only the requisition's own quantity for this lot
                            // item, not the merged total shown in the grid.
                            sql = "insert into OBTANIX_LOTE_RCMS (id_processo_item, ID_LOTE_ITEM, id_rcms, quantidade) values (" + id_processo_item + ", " + id_lote_item + ", " + rcms + ", " + qry.getDouble(4) + ")";
                            EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
			    s.executeUpdate(sql);
                            s.close();

                            // The grid shows the merged total: for example an old quantity of
                            // 10,00 plus 5 from the requisition becomes 15,00, and the same sum is
                            // then written to OBTANIX_PROCESSO_LOTE.
                            eddyModel.setValueAt(Util.formatarDecimal("#,##0.00", qry.getDouble(4) + old_quantity), line, 2);

                            sql = "update OBTANIX_PROCESSO_LOTE set QUANTIDADE=" + (qry.getDouble(4) + old_quantity) + " where ID_PROCESSO_ITEM = " + id_processo_item + " AND ID_LOTE_ITEM=" + id_lote_item;
                            s = new EddyStatement(transacao, transacao.getSgbd());
			    s.executeUpdate(sql);
                            s.close();
                            eddyModel.fireTableDataChanged();
			} catch (Exception e) {
                            // material ainda nao presente no lote: insere nova linha
                            modeloTeclas.invocarInserir();
			    if (qry.getObject(1) != null)
			    {
				linhaEdicao.setCellData(0, qry.getString(1));
				// The new row is the last one, because inserirItem appends at the end, so its
				// index is getRowCount() - 1. For example, with 4 rows loaded, the new material
				// maps to row 4.
				current_itens.put(qry.getString(1), eddyModel.getRowCount() - 1);
			    } else
			       linhaEdicao.setCellData(0, null);
			    // Column 1 receives the requisition's description, so podeSalvarItem accepts the
			    // row whenever that description is not empty.
			    linhaEdicao.setCellData(1, qry.getString(2));
			    linhaEdicao.setCellData(2, Util.formatarDecimal("#,##0.00", qry.getDouble(4)));
			    // salvarItem receives the requisition id so that, with fromRCMS set, it also
			    // writes the OBTANIX_LOTE_RCMS link for the new lot item.
			    modeloTeclas.setStatusTabela(salvarItem(rcms));
                            eddyModel.fireTableDataChanged();
			}
		    }
                    // Closing the statement also releases the requisition item result set.
                    qry.getStatement().close();
		} catch (Exception e) {
                    e.printStackTrace();
		}

		// Cleared after the loop, so later manual saves check for duplicates again and write no
		// requisition link.
		fromRCMS = false;
		dlgProgress.dispose();
		// t1 runs on the event thread and is never started, so stopping it does nothing.
		t1.stop();
            }
	};

        // Before the import is queued, three counts compare the requisition's items with the links
        // already recorded for it.
        String sql;

        try {
            sql = "select count(id_regrcms) from rcms_item where ID_RCMS=" + rcms + " AND ID_EXERCICIO=" + id_exercicio + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id);
	    ResultSet qry1 = transacao.createEddyStatement().executeQuery(sql);
            sql = "select count(id_processo_item) from obtanix_memorial_rcms where id_rcms=" + rcms;
	    ResultSet qry2 = transacao.createEddyStatement().executeQuery(sql);
            sql = "select count(id_lote_item) from obtanix_lote_rcms where id_rcms=" + rcms;
	    ResultSet qry3 = transacao.createEddyStatement().executeQuery(sql);

	    // Each count query returns exactly one row, so a single next positions every result on its
	    // value.
	    qry1.next();
	    qry2.next();
	    qry3.next();

	    // The requisition counts as already imported when its item count equals the number of its
	    // links in obtanix_memorial_rcms plus obtanix_lote_rcms; for example 4 items with 1
	    // memorial link and 3 lot links blocks the import.
	    if (qry1.getInt(1) == (qry2.getInt(1) + qry3.getInt(1))) {
	        Util.mensagemErro("RCMS já inclusa no memorial. Verifique!");
	        qry1.getStatement().close();
	        qry2.getStatement().close();
	        qry3.getStatement().close();
	        fromRCMS = false;
	        return;
	    }
	    qry1.getStatement().close();
	    qry2.getStatement().close();
	    qry3.getStatement().close();
        } catch (Exception ex) {
	    ex.printStackTrace();
        }

	// dlgProgress must exist before t1 runs, because run disposes it at the end.
	dlgProgress = new DlgProgresso(thisWindow, 0, 0);
	dlgProgress.setIndeterminado(true);
	dlgProgress.setVisible(true);
	dlgProgress.getLabel().setText("IMPORTANDO REQUISIÇÃO");
	// invokeLater runs t1.run on the event thread after this handler returns, so the progress
	// dialog is already shown when the import starts.
	SwingUtilities.invokeLater(t1);
    }

    private void scrlItemKeyPressed(KeyEvent evt) {

    }

    private void scrlItemKeyTyped(KeyEvent evt) {

    }

    /**
     * Saves only when a row is being inserted or altered. In navigation, linhaEdicao is null.
     */
    private void txtObservacaoFocusLost(FocusEvent evt) {
        if (linhaEdicao != null)
            modeloTeclas.setStatusTabela(modeloTeclas.salvar());
    }

    /**
     * alterar requires a selected row. Without one, alterarItem shows an alert and the status
     * stays unchanged.
     */
    private void txtObservacaoFocusGained(FocusEvent evt) {
        modeloTeclas.setStatusTabela(modeloTeclas.alterar());
    }

    private void scrlItemMouseClicked(MouseEvent evt) {

    }

    private void lblRemoverMouseClicked(MouseEvent evt) {
        // In navigation this reaches removerItem(true), which asks for confirmation before
        // deleting.
        modeloTeclas.invocarRemover();
    }

    private void lblCancelarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarCancelar();
    }

    private void lblSalvarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarSalvar();
    }

    private void lblAlterarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarAlterar();
    }

    private void lblInserirMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarInserir();
    }

    private void formFocusGained(FocusEvent evt) {

    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        cancelar();
    }

    /**
     * An enabled Salvar link means a row is in insertion or alteration, so that row is saved
     * first. The panel is then marked as saved and closed whether or not that save passed
     * validation.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
	        if (lblSalvar.isEnabled())
	            modeloTeclas.invocarSalvar();
	        salvarRegistro();

    }
        /**
         * Set by the table's key listener when Enter is pressed in column 1. The model's
         * setValueAt reads it to open the material search instead of storing the typed text, then
         * clears it.
         */
        private boolean enter_pressed = false;
        private boolean first_record = true;

    /**
     * Connection used for the queries and for most deletes and updates. The inserts and updates in
     * salvarItem go through acesso.executarSQL instead.
     */
    private EddyConnection transacao;
    /**
     * Stays -1 unless Salvar & Fechar sets it to 1, so the caller can tell how the panel was left.
     */
    private int resultado = -1;
    private int id_processo_item;
    private int id_exercicio;
    private JTable tblItem;
    private EddyFormattedTextField edtCodMaterial;
    private EddyNumericField edtQuantidade;
    private JTextField edtMaterial;
    private EddyTableModel eddyModel;
    private ModeloTeclas modeloTeclas;
    /**
     * The row currently being inserted or altered, or null in navigation.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Copy of the row's cells taken by alterarItem. desfazerEdicaoLinha restores it, and
     * salvarItem reads it to find the material that was replaced.
     */
    private EddyTableModel.Row linhaAntiga;

    /**
     * The order matters: initComponents creates scrlItem and the labels, iniciarTabela creates
     * tblItem and eddyModel inside them, and only then can preencherTabela load rows and the
     * listeners below attach to the table.
     */
    public MemorialLoteCad(Acesso acesso, EddyConnection transacao, int id_processo_item, String descricao_lote, int id_exercicio) {
		super(acesso);
        this.transacao = transacao;
        this.acesso = acesso;
        this.id_processo_item = id_processo_item;
        this.id_exercicio = id_exercicio;
        initComponents();
        iniciarTabela();
        preencherTabela();
        txtObjeto.setText(descricao_lote);
        // This second key listener (iniciarTabela adds the Enter one) reloads the observation when
        // the arrow keys move the selection.
        tblItem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tblItemKeyPressed(evt);
            }
        });
        tblItem.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tblItemMouseClicked(evt);
            }
        });
    }

    public int getResultado() {
        return this.resultado;
    }

    public int getIdProcessoItem() {
        return this.id_processo_item;
    }

    /**
     * Loads the lot's rows in the order the query returns them. A first count query leaves the
     * grid untouched when the process item has no lot rows.
     */
    private void preencherTabela() {
        try {
            String sql = "select count(id_lote_item) from obtanix_processo_lote where  id_processo_item=" + id_processo_item;
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            qry.next();
            if(qry.getInt(1) > 0){
                sql = "select lpl.ID_MATERIAL, lpl.DESCRICAO, lpl.QUANTIDADE, lpl.id_lote_item from OBTANIX_PROCESSO_LOTE lpl\n"
                    + " where lpl.id_processo_item=" + id_processo_item;
                eddyModel.clearRows();
                try {
                    ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                    EddyTableModel.Row r;
                    int i = 0;
                    while (rs.next()) {
                        r = eddyModel.addRow();
			String material = "";
			if (rs.getObject(1) != null)
			    material = Util.mascarar("###.####", rs.getString(1));
                        r.setCellData(0, material);
                        r.setCellData(1, rs.getString(2));
                        r.setCellData(2, Util.formatarDecimal("#,##0.00", rs.getDouble(3)));
                        // i counts rows from 0 and matches the model's row index because clearRows
                        // emptied the model first. For example, the third loaded row maps key 2 to
                        // its ID_LOTE_ITEM.
                        chave_tabela.put(i++, rs.getInt(4));
			// current_itens is keyed by the raw unmasked code. Rows with no code are not tracked,
			// so a requisition import never merges into them.
			if (rs.getObject(1) != null && !rs.getString(1).equals(""))
			    current_itens.put(rs.getString(1), eddyModel.getRowCount() - 1);
                    }
                    rs.getStatement().close();
                    eddyModel.fireTableDataChanged();
                } catch (SQLException ex) {
                    // The rethrown exception is caught by the outer catch and printed, so a failed
                    // load leaves whatever rows were already added.
                    throw new RuntimeException(ex);
                }
            }
            qry.getStatement().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tblItemMouseClicked(MouseEvent evt) {
        // A click has already moved the selection, so the observation is read for the selected row
        // itself.
        atualizaObservacao(0);
    }

    /**
     * indice shifts the looked-up table row by one up or down, because on arrow key press the
     * selection has not yet moved.
     */
    private void atualizaObservacao(int indice) {
        try {
            // The selected row plus the offset is looked up in chave_tabela to find the lot item.
            // Any exception is swallowed, and when no row matches the text area keeps its previous
            // text.
            ResultSet qry = transacao.createEddyStatement().executeQuery("select observacao from obtanix_processo_lote where id_lote_item=" + chave_tabela.get(tblItem.getSelectedRow() + indice) + " and id_processo_item=" + id_processo_item);
            if(qry.next())
                txtObservacao.setText(qry.getString(1));
            qry.getStatement().close();
        } catch (Exception e) { }
    }

    private void tblItemKeyPressed(KeyEvent evt) {
        // Only in navigation. During insertion or alteration the observation area is not reloaded,
        // so a pending text is not overwritten.
        if(modeloTeclas.getStatusTabela() == StatusTabela.NAVEGACAO){
            if(evt.getKeyCode() == KeyEvent.VK_DOWN)
                atualizaObservacao(1);
            else if(evt.getKeyCode() == KeyEvent.VK_UP)
                atualizaObservacao(-1);
        }
    }

    /**
     * Deletes every lot row and requisition link of this process item, including those that
     * existed when the panel opened, then closes. An SQLException is ignored and the panel still
     * closes.
     */
    public void cancelar() {
        try {
            String sql = "delete from obtanix_processo_lote where id_processo_item=" + id_processo_item;
            EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
            s.executeUpdate(sql);
            s.close();

            sql = "delete from obtanix_lote_rcms where id_processo_item=" + id_processo_item;
            s = new EddyStatement(transacao, transacao.getSgbd());
            s.executeUpdate(sql);
            s.close();
        } catch (SQLException e) { }
        fechar();
    }

    @Override
    public void fechar() {
	// The superclass closes first. The callback then runs, so the caller can react after the panel
	// is gone.
	super.fechar();
	if(getCallback() != null)
	    getCallback().acao();
    }

    private void salvarRegistro() {
        // No database work happens here, because each item was already written when it was saved.
        resultado = 1;
        fechar();
    }

    private List<Integer> chaveItem = new ArrayList<Integer>();
    /**
     * Raw table from row index to ID_LOTE_ITEM. salvarItem adds to it on insert and removerItem
     * shifts it down after a delete, so keys always match the current row indexes.
     */
    private Hashtable chave_tabela = new Hashtable();
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JLabel jLabel3;
    private JLabel jLabel8;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    public EddyLinkLabel lblAlterar;
    public EddyLinkLabel lblCancelar;
    public EddyLinkLabel lblImportarRequisicao;
    public EddyLinkLabel lblInserir;
    public EddyLinkLabel lblRemover;
    public EddyLinkLabel lblSalvar;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo;
    private JScrollPane scrlItem;
    private JTextField txtObjeto;
    private JTextArea txtObservacao;

    /**
     * Appends an empty row at the end, selects it and marks it with the insertion color. Nothing
     * reaches the database until salvarItem runs.
     */
    private StatusTabela inserirItem() {
        linhaEdicao = eddyModel.addRow();
        int posicao = eddyModel.getRowIndex(linhaEdicao);
        linhaEdicao.setRowForeground(CorTabela.CorInsercao);

        eddyModel.fireTableRowsInserted(posicao, posicao);
        tblItem.setRowSelectionInterval(posicao, posicao);
        tblItem.setEditingRow(posicao);
        linhaEdicao.setRowEditable(true);
        eddyModel.fireTableRowsUpdated(posicao, posicao); // atualiza somente a linha

        return StatusTabela.INSERCAO;
    }

    /**
     * Backs up every cell of the selected row into linhaAntiga before making the row editable.
     * This lets cancelarItem restore the cells and lets salvarItem find the old material.
     */
    private StatusTabela alterarItem() {
        if (tblItem.getSelectedRow() != -1) {
            int i;
            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());   /* Criando um backup */
            for (i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }
            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            i = eddyModel.getRowIndex(linhaEdicao);
            linhaEdicao.setRowEditable(true);
            eddyModel.fireTableRowsUpdated(i, i);
            return StatusTabela.ALTERACAO;
        } else {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
    }

    private void desfazerEdicaoLinha() {
        // Depends on linhaAntiga from alterarItem, so it is only called in the ALTERACAO branch of
        // cancelarItem.
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            // JTable.editCellAt first stops any open cell editor. Given an invalid cell, it then
            // starts no new edit, so pending typing is committed before the row is removed or
            // restored.
            tblItem.editCellAt(-1, -1);

            // An inserted row was never written, so removing it from the model is enough. It has
            // no chave_tabela entry to undo.
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                // remove a linha somente se a tabela estiver em insercao
                int idx = eddyModel.getRowIndex(linhaEdicao);
                if (idx != -1) {
                    eddyModel.removeRow(idx);
                }
            } else {
                // atualiza visualmente
                desfazerEdicaoLinha();
                eddyModel.fireTableDataChanged();
                // atualiza o estilo da linha
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowBackground(null);
                linhaEdicao.setRowForeground(null);
                // atualiza a linha
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            }
            linhaEdicao = null;
        }
        return StatusTabela.NAVEGACAO;
    }

    private boolean podeSalvarItem() {
        // Column 1 holds the material name or the typed description. An empty value blocks the
        // save and keeps the current status.
        if (Util.extrairStr(linhaEdicao.getCell(1).getData()).equals("")) {
            Util.mensagemAlerta("Selecione um material ou serviço!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * id_rcms is used only while fromRCMS is set. The plain ModeloTeclas save passes -1.
     */
    private StatusTabela salvarItem(int id_rcms) {
        try {
			try {
                // stopCellEditing pushes the editor's value through the model's setValueAt, so a
                // code typed in column 0 is looked up before validation. When no editor is open,
                // the exception is ignored.
                tblItem.getCellEditor().stopCellEditing();
            } catch (Exception e) {}
            //Validacoes
            if (!podeSalvarItem()) {
                return modeloTeclas.getStatusTabela();
            }
	    // The code is unmasked and then becomes either a quoted literal or null. It is
	    // concatenated unquoted, so an empty code is written as SQL NULL.
	    String id_material = Util.desmascarar("###.####", Util.extrairStr(linhaEdicao.getCell(0).getData()));
	    if (id_material.trim().equals(""))
		id_material = null;
	    else
		id_material = Util.quotarStr(id_material);

	    // If the quantity text cannot be parsed, 1 is used and written back into the cell.
	    double quantidade = 1;
            try { quantidade = Util.parseBrStrToDouble(Util.extrairStr(linhaEdicao.getCell(2).getData ()));
            } catch(Exception e) {
                linhaEdicao.setCellData(2, quantidade);
            }

            String descricao = "";
            try { descricao = linhaEdicao.getCell(1).getData().toString();
            } catch(Exception e) { }

            String sql = "";
            ResultSet rs;
            int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
            // Se a tabela estiver em insercao
            if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) {
                //Novo ID a partir do resultado do Select
                sql = "select (coalesce(max(ID_LOTE_ITEM), 0) + 1) from OBTANIX_PROCESSO_LOTE WHERE id_processo_item=" + id_processo_item;
                rs = transacao.createEddyStatement().executeQuery(sql);
                rs.next();
		int id_lote_item = rs.getInt(1);
                rs.getStatement().close();

                if (!fromRCMS) {

		    // Counts rows of this lot that already have the same material.
		    sql = "select count(id_lote_item) from obtanix_processo_lote where id_processo_item=" + id_processo_item + " and id_material=" + id_material;
		    ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
		    qry.next();

		    // A nonzero count refuses the insert. The row stays in insertion so the user can
		    // change the material or cancel.
		    if (qry.getInt(1) != 0 && !id_material.equals("")) {
		        Util.mensagemErro("Item já está presente na tabela atual! Verifique.");
		        qry.getStatement().close();
		        qry.close();
		        return modeloTeclas.getStatusTabela();
		    }
		    qry.getStatement().close();
		    qry.close();

		    sql = "insert into OBTANIX_PROCESSO_LOTE (ID_PROCESSO_ITEM, ID_LOTE_ITEM, DESCRICAO, ID_MATERIAL, QUANTIDADE) VALUES (" +
			       	id_processo_item   + ", " +
			       	id_lote_item + ", " +
				Util.quotarStr(descricao) + ", " +
				id_material + ", " +
			       	quantidade          + ")";
                    //Executando
                    if(!acesso.executarSQL(sql)){
                        Util.erro("Falha ao efetuar insert no lote", acesso.getUltimaMensagem());
                    }

                } else {
                    // The import path skips the duplicate check, because materials already in the
                    // grid were merged by the caller before a row was inserted.
                    sql = "insert into OBTANIX_PROCESSO_LOTE (ID_PROCESSO_ITEM, ID_LOTE_ITEM, DESCRICAO, ID_MATERIAL, QUANTIDADE) VALUES (" +
			     	id_processo_item   + ", " +
			       	id_lote_item + ", " +
				Util.quotarStr(descricao) + ", " +
                        	id_material + ", " +
                        	quantidade          + ")";
                    //Executando
                    if(!acesso.executarSQL(sql)){
                        Util.erro("Falha ao efetuar insert do lote", acesso.getUltimaMensagem());
                    }

                    // Links the new lot item to the requisition with the quantity taken from it.
                    sql = "INSERT INTO OBTANIX_LOTE_RCMS (ID_PROCESSO_ITEM, ID_LOTE_ITEM, ID_RCMS, QUANTIDADE) VALUES (" +
                    			id_processo_item + ", " +
                    			id_lote_item + ", " +
					id_rcms + ", " +
                    			quantidade + ")";
                    //Executando
                    if(!acesso.executarSQL(sql)){
                        Util.erro("Falha ao efetuar insert no lote", acesso.getUltimaMensagem());
                    }

                } // fim do else fromRCMS

                // The row's model index maps to the new ID, so later alterations and removals can
                // find it.
                chave_tabela.put(idx_edicao, id_lote_item);

		if (id_material != null)
		    current_itens.put(Util.desmascarar("###.####", Util.extrairStr(linhaEdicao.getCell(0).getData())), eddyModel.getRowCount() - 1);
            } else if (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) {   // Se a tabela estiver em alteracao
                // In alteration the row already exists, and its ID comes from chave_tabela.
                int id_lote_item = (Integer)chave_tabela.get(idx_edicao);

		try {

		    //  *****    RETIRAR O ANTERIORMENTE ESCOLHIDO DA LISTA. *****
		    //  *****    Remover as associacoes em OBTANIX_LOTE_RCMS.   *****
		    String id_material_antigo;

		    id_material_antigo = Util.desmascarar("###.####", Util.extrairStr(linhaAntiga.getCell(0).getData()));
		    if (id_material_antigo.trim().equals(""))
			id_material_antigo = null;
		    else
			id_material_antigo = Util.quotarStr(id_material_antigo);

                    // The old material's links in OBTANIX_LOTE_RCMS are dropped when the item is
                    // altered; any exception here is ignored and the update below still runs.
                    if (id_material_antigo != null)
                        current_itens.remove(Util.desmascarar("###.####", Util.extrairStr(linhaAntiga.getCell(0).getData())));
                    sql = "delete from obtanix_lote_rcms  where id_processo_item=" + id_processo_item + " and id_lote_item=" + id_lote_item;
                    if(!acesso.executarSQL(sql))
                        Util.erro("Falha ao efetuar exclusao do lote", acesso.getUltimaMensagem());

		} catch (Exception e) {}

                // Besides the row's cells, the update writes the observation area's text into
                // OBSERVACAO.
                sql = "update OBTANIX_PROCESSO_LOTE set ID_MATERIAL = " + id_material + ",  QUANTIDADE=" + quantidade + ",  OBSERVACAO=" + Util.quotarStr(txtObservacao.getText()) + ", DESCRICAO=" + Util.quotarStr(descricao)  + " where ID_LOTE_ITEM = " + id_lote_item + " and id_processo_item=" + id_processo_item;
                //Executando
                if(!acesso.executarSQL(sql))
                    Util.erro("Falha ao efetuar update do lote", acesso.getUltimaMensagem());
            }

            //Resetando para NAVEGACAO
            EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            linhaEdicao = null;

            return StatusTabela.NAVEGACAO;

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * question is true when called through ModeloTeclas. It asks for confirmation and fires a
     * row-deleted event. Without it, the whole table is refreshed.
     */
    private StatusTabela removerItem(boolean question) {
        int itensAfetados;

        if (tblItem.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }

        if (!question || Util.confirmado("Deseja remover o item selecionado?")) {
            int posicaoEdicao, id_lote_item;
            // posicaoEdicao records the selected row, which is used both to look up the ID and to
            // shift the maps below.
            id_lote_item = (Integer)chave_tabela.get(posicaoEdicao = tblItem.getSelectedRow());
            String sql = "delete from OBTANIX_PROCESSO_LOTE where id_lote_item = " + id_lote_item + " and id_processo_item=" + id_processo_item;
            // executarUpdate returns the number of rows deleted. It is checked only after the
            // requisition links below are deleted.
            itensAfetados = acesso.executarUpdate(transacao, sql);

		try {
		    sql = "delete from OBTANIX_LOTE_RCMS WHERE ID_PROCESSO_ITEM=" + id_processo_item + " AND ID_LOTE_ITEM=" + id_lote_item;
                    EddyStatement s = new EddyStatement(transacao, transacao.getSgbd());
		    s.executeUpdate(sql);
                    s.close();

		} catch (SQLException ex) { ex.printStackTrace(); }

            // When zero rows or more than one row were deleted, the grid and both maps are left
            // unchanged.
            if(itensAfetados == 0){
                Util.mensagemErro("Nenhum item removido!");
                return modeloTeclas.getStatusTabela();
            }
            else if(itensAfetados > 1){
                Util.mensagemErro("Múltiplos itens afetados!");
                return modeloTeclas.getStatusTabela();
            }
            // Keys above the removed row move down by one. For example, with rows 0 to 3 and row 1
            // removed, the IDs under keys 2 and 3 move to keys 1 and 2.
            chave_tabela.remove(posicaoEdicao);
            for (int i = posicaoEdicao + 1; i < eddyModel.getRowCount(); i++) {
                Object chave = chave_tabela.remove(i);
                if (chave != null)
                    chave_tabela.put(i - 1, chave);
            }
            // The key set is copied so that entries can be removed or replaced during the loop.
            // Row indexes shift just as in chave_tabela.
            for (String material : new ArrayList<String>(current_itens.keySet())) {
                int linha = current_itens.get(material);
                if (linha == posicaoEdicao)
                    current_itens.remove(material);
                else if (linha > posicaoEdicao)
                    current_itens.put(material, linha - 1);
            }
            eddyModel.removeRow(posicaoEdicao);

            if (question) {
                eddyModel.fireTableRowsDeleted(posicaoEdicao, posicaoEdicao);
            }
        }
        if (!question) {
            eddyModel.fireTableDataChanged();
        }
        return modeloTeclas.getStatusTabela();
    }

    private void pesquisarMaterial() {
    }

    /**
     * Opens the material search with the text typed in column 1. The callback fills row linha,
     * captured in x, when a material is picked.
     */
    private void procurarMaterial(String descricao, int linha, int coluna) {
	boolean usarDesc;
	final int x = linha;
	// configuracao entry 9 chooses whether the material search uses the description; the callback
	// rereads it to pick the name or the description for column 1.
	int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);

	usarDesc = false;
	if (usarDescricao == 1)
	    usarDesc = true;

	DlgBuscaMaterial dlg = new DlgBuscaMaterial(acesso, -1, -1, usarDesc, new DlgBuscaMaterial.Callback() {
	    public void acao(comum.DlgBuscaMaterial.Material m) {
		// A null material clears both the code and the name of the row.
		if (m == null) {
		    eddyModel.getCellAt(x, 0).setData(null);
		    eddyModel.getCellAt(x, 1).setData(null);
		    eddyModel.fireTableRowsUpdated(x, x);
		} else {
		    int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);
		    // The code is shown masked. Column 1 receives the name when entry 9 is 0 and the
		    // description for any other value.
		    eddyModel.getCellAt(x, 0).setData(Util.mascarar("###.####", m.getId_material()));
		    if (usarDescricao == 0)
		        eddyModel.getCellAt(x, 1).setData(m.getNome());
		    else
			eddyModel.getCellAt(x, 1).setData(m.getDescricao());
		    eddyModel.fireTableRowsUpdated(x, x);
		}
	    }
	},
	id_exercicio, Global.Orgao.id, false, null, false, false);

	// Starts the search with the typed text as its filter.
	dlg.buscar(descricao);

    }

    /**
     * Informa o nome de um material ativo.
     * @param id_material Identificador do material
     * @return Nome caso seja encontrado algum material. Caso contrário, retorna null.
     */
    private String getDescricaoMaterial(String id_material) {
        // Inactive materials are excluded, and only the first matching name is read.
        String sql = "select first 1 NOME from ESTOQUE_MATERIAL where INATIVO <> 'S' AND ID_MATERIAL = " + Util.quotarStr(id_material);
        ResultSet rs = null;
        try {
            rs = transacao.createEddyStatement().executeQuery(sql);
            final String saida;
            if (rs.next()) {
                saida = rs.getString(1);
            } else {
                saida = null;
            }
            rs.getStatement().close(); // nao esquecer
            return saida;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void iniciarTabela() {
        tblItem = new JTable();

   
        // The model overrides setValueAt so that typing a code fills the name, and pressing Enter
        // on the name opens a search.
        eddyModel = new EddyTableModel() {
            @Override
	    public void setValueAt(Object object, int linha, int coluna) {
                // An unknown or inactive code gives a null description. That clears both cells, so
                // the row fails podeSalvarItem until a valid code is entered.
                if (coluna == 0) { // se a coluna de código foi alterada
                    final String id_material = Util.desmascarar("###.####", Util.extrairStr(object));

                    final String descricao = getDescricaoMaterial(id_material);

                    if (descricao == null) {
                        object = null;
                    }
                    // Column 1 is set and refreshed before the code itself is stored in column 0.
                    super.setValueAt(descricao, linha, 1);
                    eddyModel.fireTableCellUpdated(linha, 1);
                    super.setValueAt(object, linha, coluna);
                } else if (coluna == 1 && enter_pressed) {
		    String descricao = Util.extrairStr(object);
		    procurarMaterial(descricao, linha, coluna);

		    enter_pressed = false;
		} else {
                    super.setValueAt(object, linha, coluna);
                }
            }
        };

        tblItem.addKeyListener(new KeyAdapter() {
            @Override
	    public void keyPressed(KeyEvent evt) {
                // Only Enter in column 1 sets the flag that routes the next column-1 value to the
                // material search.
                if (tblItem.getSelectedColumn() == 1 && evt.getKeyCode() == KeyEvent.VK_ENTER)
		    enter_pressed = true;
            }
        });

        tblItem.setFont(new java.awt.Font("Dialog", 0, 11));
        scrlItem.setViewportView(tblItem);

        // Configura os editores das colunas
        edtMaterial = new JTextField();
        edtCodMaterial = new EddyFormattedTextField();
        edtQuantidade = new EddyNumericField();
        edtMaterial.setFont(new java.awt.Font("Dialog", 0, 11));
        edtCodMaterial.setFont(new java.awt.Font("Dialog", 0, 11));
        edtQuantidade.setFont(new java.awt.Font("Dialog", 0, 11));

        // The code editor takes the same ###.#### mask that preencherTabela and the search apply.
        edtCodMaterial.setMask("###.####");
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Cód. material");
        c.setAlign(SwingConstants.LEFT);
        // Every column is text, including quantity. Quantities are stored formatted with #,##0.00
        // and parsed back in salvarItem and in the import.
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        tblItem.setModel(eddyModel);
        tblItem.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtCodMaterial));
        tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtMaterial));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtQuantidade));

        // Preferred widths give the material name most of the space. The table can still resize
        // the columns.
        int[] tamanhoColunas = new int[]{30, 160, 20};

        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }


        // Bridges ModeloTeclas to this panel. Each action key or link calls one of these hooks,
        // and the returned status drives setStatusTabela.
        modeloTeclas = new ModeloTeclas() {

            @Override
	    public StatusTabela inserir() {
                return inserirItem();
            }

            @Override
	    public StatusTabela salvar() {
                // -1 marks a manual save with no requisition. It is written to OBTANIX_LOTE_RCMS
                // only while fromRCMS is set.
                return salvarItem(-1);
            }

            @Override
	    public StatusTabela cancelar() {
                return cancelarItem();
            }

            @Override
	    public StatusTabela remover() {
                return removerItem(true);
            }

            @Override
	    public StatusTabela alterar() {
                return alterarItem();
            }

            @Override
	    public StatusTabela personalizado(KeyEvent e) {
                // F9 reaches pesquisarMaterial only while a row is being inserted or altered.
                if (e.getKeyCode() == KeyEvent.VK_F9 && modeloTeclas.getStatusTabela() != StatusTabela.NAVEGACAO) {
                        pesquisarMaterial();
                }
                return this.getStatusTabela();
            }

            @Override
	    public void setStatusTabela(StatusTabela statusTabela) {
                // The labels change only on a real status change. Insertion and alteration allow
                // only Salvar and Cancelar, while navigation allows Inserir, Alterar and Remover.
                if(statusTabela != getStatusTabela()) {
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
        // Attaches the key handling to tblItem, so the action keys work while the table has focus.
        modeloTeclas.instalar(tblItem);
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The import passes thisWindow as the owner of the progress dialog, so this setter should be
     * called before an import.
     */
    public void setThisDialog(JDialog dlg) {
        thisWindow = dlg;
    }
}
