/*
 * Settings form for a Capistrano run configuration, with a two-column grid of labelled fields
 * above the common Ruby run settings. resetEditorFrom copies the configuration into the fields and
 * applyEditorTo copies them back. Each delegates the common part to the shared editor, so both
 * directions must cover the same fields. createEditor returns the panel built in the constructor
 * rather than a new one.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.openapi.options.SettingsEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;

/**
 * Editor of a Capistrano run configuration: task, arguments, stage, --trace, and the common Ruby
 * settings.
 */
public class CapistranoRunConfigurationEditor extends SettingsEditor<CapistranoRunConfiguration> {
  private final JTextField myTaskName = new JTextField();
  private final JTextField myTaskArgs = new JTextField();
  private final JTextField myStage = new JTextField();
  private final JCheckBox myOptionTrace = new JCheckBox("--trace");
  /**
   * Built from the configuration given to the constructor; it provides the common settings shown
   * below the grid.
   */
  private final RubyCommonRunParamsEditor myCommonEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public CapistranoRunConfigurationEditor(@NotNull final CapistranoRunConfiguration configuration) {
    myCommonEditor = new RubyCommonRunParamsEditor(configuration);
    // Zero rows with two columns lets the grid grow by one row for each label and field pair.
    final JPanel fields = new JPanel(new GridLayout(0, 2));
    fields.add(new JLabel(RBundle.message("capistrano.run.configuration.task.name")));
    fields.add(myTaskName);
    fields.add(new JLabel(RBundle.message("tasks.dialog.task.args")));
    fields.add(myTaskArgs);
    fields.add(new JLabel(RBundle.message("capistrano.run.configuration.stage")));
    fields.add(myStage);
    fields.add(myOptionTrace);
    // The empty label fills the second cell beside the checkbox and keeps the grid in pairs.
    fields.add(new JLabel());
    myPanel.add(fields, BorderLayout.NORTH);
    myPanel.add(myCommonEditor.getMainPanel(), BorderLayout.CENTER);
  }

  @Override
  protected void resetEditorFrom(@NotNull final CapistranoRunConfiguration config) {
    myTaskName.setText(config.getTaskName());
    myTaskArgs.setText(config.getTaskArgs());
    final String stage = config.getStage();
    // A null stage shows as an empty field.
    myStage.setText(stage == null ? "" : stage);
    myOptionTrace.setSelected(config.isOptionTraceEnabled());
    myCommonEditor.resetEditorFrom(config);
  }

  @Override
  protected void applyEditorTo(@NotNull final CapistranoRunConfiguration config) {
    // The task name and stage are trimmed but the arguments are kept as typed. A stage of only
    // spaces becomes "" and so is stored as no stage.
    config.setTaskName(myTaskName.getText().trim());
    config.setTaskArgs(myTaskArgs.getText());
    config.setStage(myStage.getText().trim());
    config.setOptionTrace(myOptionTrace.isSelected());
    myCommonEditor.applyEditorTo(config);
  }

  @Override
  @NotNull
  protected JComponent createEditor() {
    return myPanel;
  }
}
