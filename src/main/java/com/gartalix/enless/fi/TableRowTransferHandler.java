/*
 * Moves a dragged row within one JTable: the drag exports the selected row number as text, and a
 * drop on the same table moves that row of its DefaultTableModel and selects it. Row numbers serve
 * as both view and model indexes, so they agree only while the table is unsorted.
 */
package com.gartalix.enless.fi;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves a dragged row of a JTable to the place it is dropped in the same DefaultTableModel.
 */
public class TableRowTransferHandler extends TransferHandler {

    static final Logger logger = LogManager.getLogger(TableRowTransferHandler.class.getName());

    private JTable table;

    public TableRowTransferHandler(JTable table) {
        this.table = table;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        return new StringSelection(Integer.toString(table.getSelectedRow()));
    }

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    public boolean canImport(TransferSupport info) {
        // Drops from other components, and pastes, are refused.
        return info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(TransferSupport info) {
        if (!canImport(info)) {
            return false;
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int to = ((JTable.DropLocation) info.getDropLocation()).getRow();
        // A drop past the end, or with no row, appends.
        if (to < 0 || to > model.getRowCount()) {
            to = model.getRowCount();
        }
        try {
            int from = Integer.parseInt((String) info.getTransferable().getTransferData(DataFlavor.stringFlavor));
            // The row leaves its place first, so a drop below it lands one index higher.
            if (to > from) {
                to--;
            }
            // A -1 from no selection, or a drop in place, moves nothing.
            if (from < 0 || from == to) {
                return false;
            }
            // Dragging row 2 onto row 0 gives moveRow(2, 2, 0); dragging row 0 between rows 1 and
            // 2 gives to 2, lowered to 1.
            model.moveRow(from, from, to);
            table.getSelectionModel().setSelectionInterval(to, to);
            return true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }
}
