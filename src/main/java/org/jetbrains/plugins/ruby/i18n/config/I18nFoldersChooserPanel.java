/*
 * Swing panel that puts a fixed label above a path-list editor built on PathsChooserComponent over
 * the caller's list. setupUI creates both panels, and the constructor then fills the inner one
 * with the chooser. The path processor rejects duplicates with an error dialog and otherwise
 * appends the path. isModified, apply and reset delegate to the chooser.
 */
package org.jetbrains.plugins.ruby.i18n.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.PathsChooserComponent;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class I18nFoldersChooserPanel {
  /**
   * Outer container handed to callers; it holds the label row and the chooser slot.
   */
  JPanel myContentPane;
  /**
   * Inner slot that the constructor fills with the chooser.
   */
  private JPanel myPanel;
  private final PathsChooserComponent myPathsChooserComponent;

  public I18nFoldersChooserPanel(@NotNull List<String> loadPaths, @Nullable Project project) {
    // This must come first, because it creates myPanel, which would still be null when it is used
    // below.
    setupUI();

    myPathsChooserComponent = new PathsChooserComponent(loadPaths, new PathsChooserComponent.PathProcessor() {
      @Override
      public boolean addPath(List<String> paths, String path) {
        // The match uses equals, so "config/locales" and "config/locales/" count as different
        // paths.
        if (paths.contains(path)) {
          final String title = RBundle.message("module.settings.add.directory.title");
          final String msg = RBundle.message("module.settings.directory.is.already.included");
          // The dialog is parented to the outer panel, and returning false tells the chooser that
          // nothing was added.
          Messages.showErrorDialog(myContentPane, msg, title);
          return false;
        }
        paths.add(path);
        return true;
      }

      @Override
      public boolean removePath(List<String> paths, String path) {
        // Returns false when the path was not in the list.
        return paths.remove(path);
      }
    }, project);

    // Replaces the GridLayoutManager set in setupUI with BorderLayout so the chooser fills the
    // whole slot.
    myPanel.setLayout(new BorderLayout());
    myPanel.add(myPathsChooserComponent.getContentPane(), BorderLayout.CENTER);
  }

  public JPanel getContentPane() {
    return myContentPane;
  }

  public boolean isModified() {
    return myPathsChooserComponent.isModified();
  }

  public void apply() {
    myPathsChooserComponent.apply();
  }

  public void reset() {
    myPathsChooserComponent.reset();
  }

  private void setupUI() {
    final JPanel panel1 = new JPanel();
    myContentPane = panel1;
    // Two rows in one column: row 0 holds the fixed-size label, and row 1 holds the slot, which
    // can grow and shrink in both directions.
    panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel label1 = new JLabel();
    label1.setText("Folders with locales");
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel2 = new JPanel();
    myPanel = panel2;
    panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same panel as getContentPane.
    return myContentPane;
  }
}
