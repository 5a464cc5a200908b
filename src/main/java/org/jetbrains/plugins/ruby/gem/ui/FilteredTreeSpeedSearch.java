/*
 * Tree speed search that filters by rebuilding the tree instead of only moving the selection. Each
 * change of the search text hands the text to the subclass's rebuildTree, expanding every node
 * when the text is non-empty. When the search popup goes away, the tree is rebuilt with an empty
 * filter, wrapped in storeSelection and restoreSelection hooks that do nothing unless overridden.
 * Escape clears the search field before the default key handling runs.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.util.containers.Convertor;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

abstract class FilteredTreeSpeedSearch extends TreeSpeedSearch {

    /**
     * Last text passed to rebuildTree. It lets repeated updates with the same text skip the
     * rebuild while the popup is open.
     */
    public String myPrevText = "";

    FilteredTreeSpeedSearch(@NotNull JTree tree,
                            @NotNull Convertor<? super TreePath, String> toStringConvertor,
                            boolean canExpand) {
        super(tree, toStringConvertor, canExpand);
        addSearchPopupHiddenListener();
    }

    FilteredTreeSpeedSearch(JTree tree) {
        super(tree);
        addSearchPopupHiddenListener();
    }

    private void addSearchPopupHiddenListener() {
        addChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // A change from a non-null value to null is treated as the popup closing, which
                // brings back the unfiltered tree.
                if (evt.getNewValue() == null && evt.getOldValue() != null) {
                    storeSelection();
                    rebuildTree("");
                    restoreSelection();
                }
            }
        });
    }

    protected void onSearchFieldUpdated(final String s) {
        // Rebuilds whenever the popup is inactive, but while it is active, only when the text has
        // actually changed.
        if (!isPopupActive() || !myPrevText.equals(s)) {
            rebuildTree(s);
            myPrevText = s;

            if (StringUtil.isEmpty(s)) {
                restoreSelection();
            }
            else {
                // Non-empty filter text expands every node so that all matches are visible.
                TreeUtil.expandAll((JTree)myComponent);
            }
        }
    }

    protected void storeSelection() {
    }

    protected void restoreSelection() {
    }

    protected abstract void rebuildTree(@NotNull String s);

    protected void processKeyEvent(final KeyEvent e) {
        // Escape empties the search field first, then the event still goes on to super.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            final JTextField textField = getSearchField();
            if (textField != null) {
                textField.setText("");
            }
        }
        super.processKeyEvent(e);
    }
}
