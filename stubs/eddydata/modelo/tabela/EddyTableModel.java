/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A table model of columns and rows of cells; each cell keeps its data, whether it can be edited
 * and its colour. External filters change what is shown, not the data kept.
 */
package eddydata.modelo.tabela;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class EddyTableModel extends AbstractTableModel {

    /** Changes a value on its way to the screen. */
    public interface ExternalFilter {

        Object filter(EddyTableModel eddyModel, Object val, int row, int col);
    }

    public static class Column {

        String nome;
        int align = SwingConstants.LEFT;
        int dataType;

        public void setColumn(String nome) {
            this.nome = nome;
        }

        public void setAlign(int align) {
            this.align = align;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }
    }

    public static class Cell {

        private Object data;
        boolean editable;
        Color foreground;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public void setForeground(Color foreground) {
            this.foreground = foreground;
        }
    }

    public static class Row {

        private final List<Cell> celulas = new ArrayList<Cell>();
        Color foreground;
        Color background;

        public Row(int celulas) {
            for (int i = 0; i < celulas; i++) {
                this.celulas.add(new Cell());
            }
        }

        public Cell getCell(int i) {
            while (celulas.size() <= i) {
                celulas.add(new Cell());
            }
            return celulas.get(i);
        }

        public int getCellCount() {
            return celulas.size();
        }

        public void setCellData(int i, Object data) {
            getCell(i).setData(data);
        }

        public void setRowEditable(boolean editable) {
            for (Cell c : celulas) {
                c.editable = editable;
            }
        }

        public void setRowForeground(Color cor) {
            foreground = cor;
        }

        public void setRowBackground(Color cor) {
            background = cor;
        }
    }

    private final List<Column> colunas = new ArrayList<Column>();
    private final List<Row> linhas = new ArrayList<Row>();
    private final List<ExternalFilter> filtros = new ArrayList<ExternalFilter>();

    /** Adds the column to the model and to the tables already showing it, keeping their columns' settings. */
    public void addColumn(Column c) {
        colunas.add(c);
        for (TableModelListener l : getTableModelListeners()) {
            if (l instanceof JTable && ((JTable) l).getAutoCreateColumnsFromModel()) {
                ((JTable) l).addColumn(new TableColumn(colunas.size() - 1));
            }
        }
    }

    Column getColumn(int i) {
        return colunas.get(i);
    }

    public void addExternalFilter(ExternalFilter filtro) {
        filtros.add(filtro);
    }

    public Row addRow() {
        return addRow(linhas.size());
    }

    public Row addRow(int posicao) {
        Row r = new Row(colunas.size());
        linhas.add(posicao, r);
        return r;
    }

    public void addRow(int posicao, Row r) {
        linhas.add(posicao, r);
    }

    public Row getRow(int i) {
        return linhas.get(i);
    }

    public int getRowIndex(Row r) {
        return linhas.indexOf(r);
    }

    public Cell getCellAt(int linha, int coluna) {
        return linhas.get(linha).getCell(coluna);
    }

    public void removeRow(int i) {
        linhas.remove(i);
        fireTableRowsDeleted(i, i);
    }

    public void removeRow(Row r) {
        int i = getRowIndex(r);
        if (i >= 0) {
            removeRow(i);
        }
    }

    public void clearRows() {
        linhas.clear();
    }

    /** Removes every row; with atualizar the tables are told at once. */
    public void clearRows(boolean atualizar) {
        clearRows();
        if (atualizar) {
            fireTableDataChanged();
        }
    }

    public boolean isEmpty() {
        return linhas.isEmpty();
    }

    @Override
    public int getRowCount() {
        return linhas.size();
    }

    @Override
    public int getColumnCount() {
        return colunas.size();
    }

    @Override
    public String getColumnName(int coluna) {
        return colunas.get(coluna).nome;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        Object valor = getCellAt(linha, coluna).getData();
        for (ExternalFilter f : filtros) {
            valor = f.filter(this, valor, linha, coluna);
        }
        return valor;
    }

    @Override
    public void setValueAt(Object valor, int linha, int coluna) {
        getCellAt(linha, coluna).setData(valor);
        fireTableCellUpdated(linha, coluna);
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        return getCellAt(linha, coluna).editable;
    }
}
