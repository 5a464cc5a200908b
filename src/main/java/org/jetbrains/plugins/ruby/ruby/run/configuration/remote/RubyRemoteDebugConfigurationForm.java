/*
 * Builds a five-row grid of labels and fields and maps each getter and setter of the parameters
 * interface to one field. Getters trim the text, and ports are parsed with getIntByString. Setters
 * turn a null string into empty text and a negative port into an empty field, so -1 makes the
 * round trip as an empty box. The project is used only for the local root's folder chooser.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * The remote debug configuration's form: host, port, dispatcher port, and the remote and local
 * roots. A port that is not a number reads as -1.
 */
public class RubyRemoteDebugConfigurationForm implements RubyRemoteDebugConfigurationParams {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private final JTextField myRemoteHost = new JTextField();
  private final JTextField myPort = new JTextField();
  private final JTextField myDispatcherPort = new JTextField();
  private final JTextField myRemoteRoot = new JTextField();
  private final TextFieldWithBrowseButton myLocalRoot = new TextFieldWithBrowseButton();

  public RubyRemoteDebugConfigurationForm(@NotNull final Project project, @NotNull final RubyRemoteDebugConfiguration configuration) {
    // Browsing picks a single folder, with the project as context, and writes its path into the
    // local root field.
    myLocalRoot.addBrowseFolderListener("Local Root Folder", null, project, FileChooserDescriptorFactory.createSingleFolderDescriptor());
    addRow(0, "Remote host:", myRemoteHost);
    addRow(1, "Remote port:", myPort);
    addRow(2, "Local port (dispatcher):", myDispatcherPort);
    addRow(3, "Remote root folder:", myRemoteRoot);
    addRow(4, "Local root folder:", myLocalRoot);
  }

  private void addRow(final int row, @NotNull final String label, @NotNull final JComponent field) {
    // Each row gets new constraints: the label goes in column 0 at default weight, anchored to the
    // left.
    final GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    myPanel.add(new JLabel(label), c);
    // The same constraints are reused for the field after the column, weight and fill are changed,
    // so the field takes all extra width and the label keeps its size.
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    myPanel.add(field, c);
  }

  @NotNull
  public JComponent getPanel() {
    return myPanel;
  }

  @Override
  public String getRemoteHost() {
    return myRemoteHost.getText().trim();
  }

  @Override
  public void setRemoteHost(final String remoteHost) {
    myRemoteHost.setText(StringUtil.notNullize(remoteHost));
  }

  @Override
  public int getPort() {
    // The text is trimmed before parsing, so " 1234 " gives 1234. Empty or non-numeric text such
    // as "abc" gives -1.
    return RunConfigurationUtil.getIntByString(myPort.getText(), -1);
  }

  @Override
  public void setPort(final int port) {
    // A negative port, such as the -1 that getPort returns for bad text, shows as an empty field
    // instead of "-1".
    myPort.setText(port < 0 ? "" : Integer.toString(port));
  }

  @Override
  public int getDispatcherPort() {
    return RunConfigurationUtil.getIntByString(myDispatcherPort.getText(), -1);
  }

  @Override
  public void setDispatcherPort(final int dispatcherPort) {
    myDispatcherPort.setText(dispatcherPort < 0 ? "" : Integer.toString(dispatcherPort));
  }

  @Override
  public String getRemoteRoot() {
    return myRemoteRoot.getText().trim();
  }

  @Override
  public void setRemoteRoot(final String remoteRoot) {
    myRemoteRoot.setText(StringUtil.notNullize(remoteRoot));
  }

  @Override
  public String getLocalRoot() {
    return myLocalRoot.getText().trim();
  }

  @Override
  public void setLocalRoot(final String localRoot) {
    myLocalRoot.setText(StringUtil.notNullize(localRoot));
  }
}
