/*
 * Builds the Swing form for a JRuby Cucumber run configuration and copies values between the form
 * and a configuration. The constructor lays out two areas: the shared Cucumber parameters panel on
 * top, and below it a one-column grid with the backtrace checkbox, module combo, VM parameters and
 * working folder. resetEditorFrom fills the fields from a configuration, and applyEditorTo writes
 * them back, one field for each setting. The working folder is shown with the platform's
 * separators and stored with forward slashes after trimming.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.RawCommandLineEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

/**
 * Editor of a JRuby Cucumber run configuration: what runs (the general Cucumber part), the module
 * whose JRuby runs it, the JVM's parameters and the working folder.
 */
public class JRubyCucumberRunConfigurationEditor extends SettingsEditor<JRubyCucumberRunConfiguration> {
  /**
   * Root of the form; it is filled once in the constructor, and createEditor hands out this same
   * instance every time.
   */
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final GeneralCucumberParamsEditor myGeneralParamsEditor;
  private final JComboBox<Module> myModules = new JComboBox<>();
  private final RawCommandLineEditor myVMParameters = new RawCommandLineEditor();
  private final TextFieldWithBrowseButton myWorkingDirectory = new TextFieldWithBrowseButton();
  private final JCheckBox myBacktrace = new JCheckBox(RBundle.message("cucumber.run.configuration.tests.backtrace.checkbox"));

  public JRubyCucumberRunConfigurationEditor(@NotNull final Project project, @NotNull final JRubyCucumberRunConfiguration configuration) {
    final JPanel generalPanel = new JPanel(new BorderLayout());
    // The general editor builds its fields into generalPanel, so it has to exist before the
    // anchors are set at the end of the constructor.
    myGeneralParamsEditor = CucumberRunConfigurationEditor.createGeneralCucParamsEditor(project, generalPanel);
    // The combo gets the project's modules as they are when the editor is built; a module added
    // later is not listed until a new editor is made.
    myModules.setModel(new DefaultComboBoxModel<>(ModuleManager.getInstance(project).getModules()));
    RunConfigurationUIUtil.addFolderChooser(RBundle.message("run.configuration.messages.select.working.dir"), myWorkingDirectory, project);

    final LabeledComponent<JComboBox<Module>> module = LabeledComponent.create(myModules, RBundle.message("cucumber.jruby.run.configuration.module"));
    final LabeledComponent<RawCommandLineEditor> vmParameters =
      LabeledComponent.create(myVMParameters, RBundle.message("cucumber.jruby.run.configuration.vm.parameters"));
    final LabeledComponent<TextFieldWithBrowseButton> workingDirectory =
      LabeledComponent.create(myWorkingDirectory, RBundle.message("cucumber.jruby.run.configuration.working.dir"));

    // Zero rows with one column lets the grid take any number of rows, so each option spans the
    // full width and all rows share one height.
    final JPanel options = new JPanel(new GridLayout(0, 1));
    options.add(myBacktrace);
    options.add(module);
    options.add(vmParameters);
    options.add(workingDirectory);
    myPanel.add(generalPanel, BorderLayout.NORTH);
    myPanel.add(options, BorderLayout.CENTER);

    // The labels of both parts line up with the module label.
    myGeneralParamsEditor.setAnchor(module.getLabel());
    vmParameters.setAnchor(module.getLabel());
    workingDirectory.setAnchor(module.getLabel());
  }

  @Override
  protected void resetEditorFrom(@NotNull final JRubyCucumberRunConfiguration config) {
    myGeneralParamsEditor.setTestType(config.getTestType());
    myGeneralParamsEditor.setFeatureFilePath(config.getTestScriptPath());
    myGeneralParamsEditor.setFeaturesFolderPath(config.getTestsFolderPath());
    myGeneralParamsEditor.setFeatureElementNameFilter(config.getFeatureElementNameFilter());
    myGeneralParamsEditor.setTagsFilter(config.getTagsFilters());
    myGeneralParamsEditor.setRunnerOptions(config.getRunnerOptions());
    myBacktrace.setSelected(config.isBacktraceEnabled());
    myModules.setSelectedItem(config.getModule());
    myVMParameters.setText(config.getVMParameters());
    // The path is stored with forward slashes and shown in the platform form, so on Windows
    // "C:/work/app" appears as "C:\work\app"; applyEditorTo converts it back.
    myWorkingDirectory.setText(FileUtil.toSystemDependentName(config.getWorkingDirectory()));
  }

  @Override
  protected void applyEditorTo(@NotNull final JRubyCucumberRunConfiguration config) {
    config.setTestType(myGeneralParamsEditor.getTestType());
    config.setTestScriptPath(myGeneralParamsEditor.getFeaturesFilePath());
    config.setTestsFolderPath(myGeneralParamsEditor.getFeaturesFolderPath());
    config.setFeatureElementNameFilter(myGeneralParamsEditor.getFeatureElementNameFilter());
    config.setTagsFilter(myGeneralParamsEditor.getTagsFilters());
    config.setRunnerOptions(myGeneralParamsEditor.getRunnerOptions());
    config.setBacktraceEnabled(myBacktrace.isSelected());
    // The combo only holds Module items, so the cast holds; with nothing selected the value is
    // null and is passed on as null.
    config.setModule((Module)myModules.getSelectedItem());
    config.setVMParameters(myVMParameters.getText());
    // Trimming comes before the conversion, so " C:\work\app " is stored as "C:/work/app".
    config.setWorkingDirectory(FileUtil.toSystemIndependentName(myWorkingDirectory.getText().trim()));
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel;
  }
}
