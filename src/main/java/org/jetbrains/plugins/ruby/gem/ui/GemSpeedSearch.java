/*
 * Speed search for a gem table, matching typed text against gem names. Candidates come from the
 * table's GemTableModel through getFirstGems. When one matches, selectElement finds its model row,
 * converts it to a view row, selects that single row and scrolls it into view. A non-gem element
 * clears the selection.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.ui.SpeedSearchBase;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.ScrollUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * GEM speed search for select in table, which uses {@link SpeedSearchBase#selectElement(Object, String) }
 */
public class GemSpeedSearch extends SpeedSearchBase<JBTable> {

    public GemSpeedSearch(final JBTable supplier) {
        super(supplier);
    }

    /**
     * @see com.intellij.ui.SpeedSearchBase#getSelectedIndex()
     */
    protected int getSelectedIndex() {
        // The row is in view coordinates; convertIndexToModel maps it to a model row, which
        // differs when the table is sorted or filtered.
        return getComponent().getSelectedRow();
    }

    /**
     * @see com.intellij.ui.SpeedSearchBase#convertIndexToModel(int)
     */
    protected int convertIndexToModel(final int viewIndex) {
        return getComponent().convertRowIndexToModel(viewIndex);
    }

    private GemTableModel getModel() {
        // Assumes the table's model is a GemTableModel; any other model makes this cast throw.
        return (GemTableModel) myComponent.getModel();
    }

    /**
     * @see com.intellij.ui.SpeedSearchBase#getAllElements()
     */
    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    protected Object[] getAllElements() {
        return getModel().getFirstGems();
    }

    protected String getElementText(final Object element) {
        // Non-gem elements get empty text, so they have no name to match.
        return element instanceof GemInfo ? ((GemInfo) element).getName() : "";
    }

    protected void selectElement(final Object element, final String s) {
        if (element instanceof GemInfo) {
            final int i = getModel().getIndex((GemInfo) element);
            // A negative index means the gem is not in the model, so the selection is left
            // unchanged.
            if (i >= 0) {
                // getIndex returns a model row, but selection and scrolling work on view rows.
                final int index = myComponent.convertRowIndexToView(i);
                myComponent.getSelectionModel().setSelectionInterval(index, index);
                final JBTable table = getComponent();
                // Scrolls the selected row's bounds into view, leaving one axis unchanged and
                // centring the other.
                ScrollUtil.scroll(table,
                        GemUiUtil.getRowBounds(table, index, index),
                        ScrollUtil.ScrollBias.UNCHANGED,
                        ScrollUtil.ScrollBias.CENTER);
            }
        } else {
            myComponent.getSelectionModel().clearSelection();
        }
    }
}
