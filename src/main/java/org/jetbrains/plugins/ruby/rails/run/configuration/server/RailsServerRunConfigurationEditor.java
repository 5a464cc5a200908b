/*
 * Lays out the server fields as label and input pairs in a two-column grid, placed above the
 * common Ruby run settings panel. resetEditorFrom copies the configuration into the fields, and
 * applyEditorTo copies them back through the configuration's setters. Both hand the common
 * settings to the shared editor. The panel is built once in the constructor and returned as is by
 * createEditor.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.openapi.options.SettingsEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;

/**
 * Edits a Rails server configuration: the server's own settings above the common Ruby settings.
 */
public class RailsServerRunConfigurationEditor extends SettingsEditor<RailsServerRunConfiguration> {
  /**
   * Editable, so the selected item may be a server name the user typed rather than one of the
   * listed types.
   */
  private final JComboBox<String> myServerType = new JComboBox<>(ExternalRailsSettings.getRailsServersTypes());
  private final JTextField myIPAddr = new JTextField();
  private final JTextField myPort = new JTextField();
  private final JTextField myEnvironment = new JTextField();
  private final JTextField myScriptArgs = new JTextField();
  private final JTextField myBrowserUrl = new JTextField();
  private final JCheckBox myLaunchJavascriptDebugger = new JCheckBox("Run JavaScript debugger");
  private final RubyCommonRunParamsEditor myCommonEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public RailsServerRunConfigurationEditor(@NotNull final RailsServerRunConfiguration configuration) {
    myCommonEditor = new RubyCommonRunParamsEditor(configuration);
    myServerType.setEditable(true);
    // Zero rows with two columns makes the grid add a row for each label and field pair; the
    // debugger check box fills the left cell of a final row.
    final JPanel fields = new JPanel(new GridLayout(0, 2));
    addRow(fields, "Server:", myServerType);
    addRow(fields, "IP address:", myIPAddr);
    addRow(fields, "Port:", myPort);
    addRow(fields, "Environment:", myEnvironment);
    addRow(fields, "Server arguments:", myScriptArgs);
    addRow(fields, "Browser URL:", myBrowserUrl);
    fields.add(myLaunchJavascriptDebugger);
    myPanel.add(fields, BorderLayout.NORTH);
    myPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);
  }

  private static void addRow(@NotNull final JPanel panel, @NotNull final String label, @NotNull final JComponent component) {
    panel.add(new JLabel(label));
    panel.add(component);
  }

  @Override
  protected void resetEditorFrom(@NotNull final RailsServerRunConfiguration config) {
    myServerType.setSelectedItem(config.getServerType());
    myIPAddr.setText(config.getIPAddr());
    myPort.setText(config.getPort());
    myEnvironment.setText(config.getRailsEnvironmentType());
    myScriptArgs.setText(config.getScriptArgs());
    // A null browser URL, meaning no page to open, shows as an empty field.
    myBrowserUrl.setText(config.getBrowserUrl());
    myLaunchJavascriptDebugger.setSelected(config.isLaunchJavascriptDebugger());
    myCommonEditor.resetEditorFrom(config);
  }

  @Override
  protected void applyEditorTo(@NotNull final RailsServerRunConfiguration config) {
    // The combo box may hold null or typed text; setServerType turns a null or blank value into
    // the default server.
    config.setServerType((String)myServerType.getSelectedItem());
    config.setIPAddr(myIPAddr.getText().trim());
    config.setPort(myPort.getText().trim());
    config.setRailsEnvironmentType(myEnvironment.getText().trim());
    // Script arguments are not trimmed, unlike the other text fields, so leading or trailing
    // spaces in them are kept.
    config.setScriptArgs(myScriptArgs.getText());
    config.setBrowserUrl(myBrowserUrl.getText().trim());
    config.setLaunchJavascriptDebugger(myLaunchJavascriptDebugger.isSelected());
    myCommonEditor.applyEditorTo(config);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel;
  }
}
