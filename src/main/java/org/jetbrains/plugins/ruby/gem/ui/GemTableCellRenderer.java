/*
 * Renders gem table cells. A String value is drawn as a bold gem name with a library icon. A
 * Collection of GemInfo is drawn as a comma-separated version list. Any other value leaves the
 * cell empty.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PlatformIcons;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTable;

import org.jetbrains.plugins.ruby.gem.GemInfo;

public class GemTableCellRenderer extends ColoredTableCellRenderer {

    @SuppressWarnings({"unchecked"})
    protected void customizeCellRenderer(final JTable table, final Object value,
                                         final boolean selected, final boolean hasFocus,
                                         final int viewRow, final int column) {
        if (value instanceof String) {
            // Gem name
            setIcon(PlatformIcons.LIBRARY_ICON);
            append((String) value, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
        } else if (value instanceof Collection) {
            // Versions
            final Iterator iterator = ((Collection) value).iterator();
            while (iterator.hasNext()) {
                // Assumes every element of the collection is a GemInfo; anything else fails this
                // cast.
                GemInfo gemInfo = (GemInfo) iterator.next();
                final String version = gemInfo.getVersion();
                // A remote version ends the list with no trailing separator, and later entries are
                // skipped: for [1.0 local, 2.0 remote, 3.0 local] the cell reads "1.0, 2.0".
                if (gemInfo.isRemote()) {
                    append(version, SimpleTextAttributes.REGULAR_ATTRIBUTES);
                    return;
                }
                append(version, SimpleTextAttributes.REGULAR_ATTRIBUTES);
                // The separator goes only between entries, so [1.0, 1.1] renders as "1.0, 1.1"
                // with no trailing comma.
                if (iterator.hasNext()) {
                    append(", ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
                }
            }
        }
    }
}
