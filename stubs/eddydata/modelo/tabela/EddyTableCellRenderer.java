/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * Draws an EddyTableModel cell with its column's alignment and its cell's or row's colours;
 * decimal numbers in decimal columns are shown the Brazilian way.
 */
package eddydata.modelo.tabela;

import componente.Util;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.sql.Types;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EddyTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!(table.getModel() instanceof EddyTableModel)) {
            return this;
        }
        EddyTableModel modelo = (EddyTableModel) table.getModel();
        int coluna = table.convertColumnIndexToModel(column);
        EddyTableModel.Row linha = modelo.getRow(table.convertRowIndexToModel(row));
        EddyTableModel.Column c = modelo.getColumn(coluna);
        setHorizontalAlignment(c.align);
        boolean decimal = c.dataType == Types.DOUBLE || c.dataType == Types.NUMERIC || c.dataType == Types.DECIMAL || c.dataType == Types.FLOAT;
        if (decimal && (value instanceof Double || value instanceof Float || value instanceof BigDecimal)) {
            setText(Util.parseSqlToBrFloat(value));
        }
        Color frente = linha.getCell(coluna).foreground != null ? linha.getCell(coluna).foreground : linha.foreground;
        if (frente != null || !isSelected) {
            setForeground(frente != null ? frente : table.getForeground());
        }
        if (!isSelected) {
            setBackground(linha.background != null ? linha.background : table.getBackground());
        }
        return this;
    }
}
