/*
 * Builds the form for an RSpec run configuration: a two-column grid of RSpec fields above the
 * shared Ruby settings panel. resetEditorFrom copies each configuration value into its widget, and
 * applyEditorTo writes the widgets back, trimming paths and replacing blank or unselected values
 * with defaults. The common editor is built from the same configuration and is reset and applied
 * last in each direction, so both halves of the form move together.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.ui.EnumComboBoxModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams.TestType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;

/**
 * Editor of an RSpec run configuration: what runs, the runner settings, and the common Ruby settings.
 */
public class RSpecRunConfigurationEditor extends SettingsEditor<RSpecRunConfiguration> {
  /**
   * Both combo boxes list every constant of their enum, so any stored value can be selected;
   * applyEditorTo still handles the case of no selection.
   */
  private final JComboBox<TestType> myTestType = new JComboBox<>(new EnumComboBoxModel<>(TestType.class));
  private final JTextField myTestScriptPath = new JTextField();
  private final JTextField myTestsFolderPath = new JTextField();
  private final JTextField myTestFileMask = new JTextField();
  private final JTextField myExampleNamesFilter = new JTextField();
  private final JTextField myRunnerOptions = new JTextField();
  private final JCheckBox myUseCustomSpecRunner = new JCheckBox(RBundle.message("rspec.run.configuration.custom.runner"));
  private final JTextField myCustomSpecsRunnerPath = new JTextField();
  private final JCheckBox myBacktraceEnabled = new JCheckBox(RBundle.message("rspec.run.configuration.backtrace"));
  private final JTextField myRunnerGemVersion = new JTextField();
  private final JComboBox<PreLoadUtil.PreLoadServer> myPreloadServer =
    new JComboBox<>(new EnumComboBoxModel<>(PreLoadUtil.PreLoadServer.class));
  private final RubyCommonRunParamsEditor myCommonEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public RSpecRunConfigurationEditor(@NotNull final RSpecRunConfiguration configuration) {
    myCommonEditor = new RubyCommonRunParamsEditor(configuration);
    // Zero rows lets GridLayout grow as needed, and with two columns each addRow call fills
    // exactly one row, in the order of the calls below.
    final JPanel fields = new JPanel(new GridLayout(0, 2));
    addRow(fields, new JLabel(RBundle.message("rspec.run.configuration.test.type")), myTestType);
    addRow(fields, new JLabel(RBundle.message("run.configuration.tests.dialog.components.file")), myTestScriptPath);
    addRow(fields, new JLabel(RBundle.message("run.configuration.tests.dialog.components.folder")), myTestsFolderPath);
    addRow(fields, new JLabel(RBundle.message("run.configuration.tests.dialog.components.search.mask")), myTestFileMask);
    addRow(fields, new JLabel(RBundle.message("rspec.run.configuration.example.names")), myExampleNamesFilter);
    addRow(fields, new JLabel(RBundle.message("rspec.run.configuration.runner.options")), myRunnerOptions);
    // The custom-runner checkbox acts as the label of its path field; the path is stored whether
    // or not the box is ticked.
    addRow(fields, myUseCustomSpecRunner, myCustomSpecsRunnerPath);
    addRow(fields, new JLabel(RBundle.message("rspec.run.configuration.gem.version")), myRunnerGemVersion);
    addRow(fields, new JLabel(RBundle.message("preload.use.server")), myPreloadServer);
    // The empty label fills the second cell, so the checkbox gets a row of its own and the grid
    // keeps two cells per row.
    addRow(fields, myBacktraceEnabled, new JLabel());
    myPanel.add(fields, BorderLayout.NORTH);
    myPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);
  }

  /**
   * GridLayout places components in the order they are added, so swapping these two calls would
   * swap the columns.
   */
  private static void addRow(@NotNull final JPanel panel, @NotNull final JComponent label, @NotNull final JComponent field) {
    panel.add(label);
    panel.add(field);
  }

  @Override
  protected void resetEditorFrom(@NotNull final RSpecRunConfiguration config) {
    myTestType.setSelectedItem(config.getTestType());
    myTestScriptPath.setText(config.getTestScriptPath());
    myTestsFolderPath.setText(config.getTestsFolderPath());
    myTestFileMask.setText(config.getTestFileMask());
    myExampleNamesFilter.setText(config.getExampleNamesFilter());
    myRunnerOptions.setText(config.getRunnerOptions());
    myUseCustomSpecRunner.setSelected(config.shouldUseCustomSpecRunner());
    myCustomSpecsRunnerPath.setText(config.getCustomSpecsRunnerPath());
    myBacktraceEnabled.setSelected(config.isBacktraceEnabled());
    // A null gem version is shown as an empty field, and applyEditorTo turns an empty field back
    // into null, so null survives a reset-and-apply round trip.
    final String gemVersion = config.getRunnerGemVersion();
    myRunnerGemVersion.setText(gemVersion == null ? "" : gemVersion);
    myPreloadServer.setSelectedItem(config.getPreloadServer());
    myCommonEditor.resetEditorFrom(config);
  }

  @Override
  protected void applyEditorTo(@NotNull final RSpecRunConfiguration config) throws ConfigurationException {
    // No selection falls back to TEST_SCRIPT here and to no preload server below, so neither enum
    // setter ever receives null.
    final TestType testType = (TestType)myTestType.getSelectedItem();
    config.setTestType(testType == null ? TestType.TEST_SCRIPT : testType);
    // Paths and the mask are trimmed, so " spec/models " is stored as "spec/models". The example
    // filter and runner options are kept as typed, surrounding spaces included.
    config.setTestScriptPath(myTestScriptPath.getText().trim());
    config.setTestsFolderPath(myTestsFolderPath.getText().trim());
    config.setTestFileMask(myTestFileMask.getText().trim());
    config.setExampleNamesFilter(myExampleNamesFilter.getText());
    config.setRunnerOptions(myRunnerOptions.getText());
    config.setShouldUseCustomSpecRunner(myUseCustomSpecRunner.isSelected());
    config.setCustomSpecsRunnerPath(myCustomSpecsRunnerPath.getText().trim());
    config.setBacktraceEnabled(myBacktraceEnabled.isSelected());
    // Whitespace-only input such as "  " trims to empty and is then stored as null.
    final String gemVersion = myRunnerGemVersion.getText().trim();
    config.setRunnerGemVersion(gemVersion.isEmpty() ? null : gemVersion);
    final PreLoadUtil.PreLoadServer server = (PreLoadUtil.PreLoadServer)myPreloadServer.getSelectedItem();
    config.setPreloadServer(server == null ? PreLoadUtil.PreLoadServer.None : server);
    myCommonEditor.applyEditorTo(config);
  }

  @Override
  @NotNull
  protected JComponent createEditor() {
    // Returns the panel built in the constructor; no widgets are created here.
    return myPanel;
  }
}
