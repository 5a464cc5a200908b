package org.jetbrains.plugins.ruby.gem.gem.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Asks which version of one gem to install, newest first, and whether to install its dependencies
 * and generate its documentation.
 */
public class QuickInstallGemDialog extends DialogWrapper {
  private final JComboBox<String> myVersions;
  private final JCheckBox myInstallDependencies = new JCheckBox(RBundle.message("gems.quick.install.dialog.install.dependencies"), true);
  private final JCheckBox myGenerateDocs = new JCheckBox(RBundle.message("gems.add.dialog.generate.documentation"), false);

  public QuickInstallGemDialog(@Nullable Project project, @NotNull GemInfo gem, @NotNull List<String> versions) {
    super(project);
    myVersions = new JComboBox<>(versions.toArray(new String[0]));
    if (versions.contains(gem.getVersion())) {
      myVersions.setSelectedItem(gem.getVersion());
    }
    setTitle(RBundle.message("gems.gem.installing.gem", gem.getName()));
    setOKButtonText(RBundle.message("gems.add.dialog.install"));
    setOKActionEnabled(!versions.isEmpty());
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridx = 0;
    c.gridy = 0;
    panel.add(new JLabel(RBundle.message("gems.quick.install.dialog.version")), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panel.add(myVersions, c);
    c.gridx = 0;
    c.gridwidth = 2;
    c.gridy = 1;
    panel.add(myInstallDependencies, c);
    c.gridy = 2;
    panel.add(myGenerateDocs, c);
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myVersions;
  }

  /** The chosen version, or null when there was none to choose. */
  public @Nullable String getVersion() {
    return (String)myVersions.getSelectedItem();
  }

  public boolean installDependencies() {
    return myInstallDependencies.isSelected();
  }

  public boolean generateDocs() {
    return myGenerateDocs.isSelected();
  }
}
