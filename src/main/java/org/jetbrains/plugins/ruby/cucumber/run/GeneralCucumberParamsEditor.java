/*
 * Builds a one-column panel for the Cucumber run settings and converts between its widgets and the
 * configuration's values. Two radio buttons in one group choose between a single feature file and
 * a features folder. updatePathFields enables only the matching labeled path field, and it runs
 * after each click on either button and after each setTestType. Path getters trim the text and
 * convert it to the system-independent form. Path setters turn null into an empty string and
 * convert to the platform's separators. setAnchor passes one anchor to every labeled component, so
 * their labels line up.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams.TestType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

/**
 * The part of the Cucumber run configuration editors that says what runs: one feature file or all
 * features in a folder, the name and tags filters, and the runner's options.
 */
public class GeneralCucumberParamsEditor implements PanelWithAnchor {
  /**
   * GridLayout(0, 1) means one column with as many rows as are added. There are six rows: the type
   * buttons, then file, folder, name filter, tags filter and runner options.
   */
  private final JPanel myMainPanel = new JPanel(new GridLayout(0, 1));
  private final JRadioButton myFeatureFileButton = new JRadioButton(RBundle.message("cucumber.run.configuration.test.type.file"));
  private final JRadioButton myFeaturesFolderButton = new JRadioButton(RBundle.message("cucumber.run.configuration.test.type.folder"));
  private final TextFieldWithBrowseButton myFeatureFileField = new TextFieldWithBrowseButton();
  private final TextFieldWithBrowseButton myFeaturesFolderField = new TextFieldWithBrowseButton();
  private final JTextField myNameFilterField = new JTextField();
  private final JTextField myTagsFilterField = new JTextField();
  private final RawCommandLineEditor myRunnerOptionsEditor = new RawCommandLineEditor();
  /**
   * The labeled wrappers are what the panel holds and what gets enabled and anchored. The fields
   * inside them hold the text.
   */
  private final LabeledComponent<TextFieldWithBrowseButton> myFeatureFileComponent;
  private final LabeledComponent<TextFieldWithBrowseButton> myFeaturesFolderComponent;
  private final LabeledComponent<JTextField> myNameFilterComponent;
  private final LabeledComponent<JTextField> myTagsFilterComponent;
  private final LabeledComponent<RawCommandLineEditor> myRunnerOptionsComponent;
  private JComponent myAnchor;

  public GeneralCucumberParamsEditor(@NotNull final Project project) {
    // Adds the browse actions for picking a feature file or a features folder. The same bundle
    // messages serve here and as the labels below.
    RunConfigurationUIUtil.addFileChooser(RBundle.message("cucumber.run.configuration.feature.file"), myFeatureFileField, project);
    RunConfigurationUIUtil.addFolderChooser(RBundle.message("cucumber.run.configuration.features.folder"), myFeaturesFolderField, project);
    myRunnerOptionsEditor.setDialogCaption(RBundle.message("cucumber.run.configuration.runner.options"));

    myFeatureFileComponent = LabeledComponent.create(myFeatureFileField, RBundle.message("cucumber.run.configuration.feature.file"));
    myFeaturesFolderComponent = LabeledComponent.create(myFeaturesFolderField, RBundle.message("cucumber.run.configuration.features.folder"));
    myNameFilterComponent = LabeledComponent.create(myNameFilterField, RBundle.message("cucumber.run.configuration.name.filter"));
    myTagsFilterComponent = LabeledComponent.create(myTagsFilterField, RBundle.message("cucumber.run.configuration.tags.filter"));
    myRunnerOptionsComponent = LabeledComponent.create(myRunnerOptionsEditor, RBundle.message("cucumber.run.configuration.runner.options"));

    // The group makes the two buttons exclusive: selecting one clears the other.
    final ButtonGroup testTypes = new ButtonGroup();
    testTypes.add(myFeatureFileButton);
    testTypes.add(myFeaturesFolderButton);
    // Only the path of the chosen kind can be edited.
    myFeatureFileButton.addActionListener(e -> updatePathFields());
    myFeaturesFolderButton.addActionListener(e -> updatePathFields());

    final JPanel testTypePanel = new JPanel(new GridLayout(1, 2));
    testTypePanel.add(myFeatureFileButton);
    testTypePanel.add(myFeaturesFolderButton);
    myMainPanel.add(testTypePanel);
    myMainPanel.add(myFeatureFileComponent);
    myMainPanel.add(myFeaturesFolderComponent);
    myMainPanel.add(myNameFilterComponent);
    myMainPanel.add(myTagsFilterComponent);
    myMainPanel.add(myRunnerOptionsComponent);

    // Starts in single-file mode, so exactly one path field is enabled before any values are
    // loaded.
    setTestType(TestType.TEST_SCRIPT);
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * A run of a whole folder is ALL_IN_FOLDER; anything else runs the one feature file.
   */
  @NotNull
  public TestType getTestType() {
    return myFeaturesFolderButton.isSelected() ? TestType.ALL_IN_FOLDER : TestType.TEST_SCRIPT;
  }

  public void setTestType(@NotNull final TestType testType) {
    // Any type other than ALL_IN_FOLDER selects the file button. Such a value therefore comes back
    // from getTestType as TEST_SCRIPT.
    if (testType == TestType.ALL_IN_FOLDER) {
      myFeaturesFolderButton.setSelected(true);
    }
    else {
      myFeatureFileButton.setSelected(true);
    }
    // Needed because setSelected does not fire the buttons' action listeners, so the fields would
    // not follow a type that was set in code.
    updatePathFields();
  }

  public String getFeaturesFolderPath() {
    // Example: " C:\features\login " typed on Windows is returned as "C:/features/login".
    return FileUtil.toSystemIndependentName(myFeaturesFolderField.getText().trim());
  }

  public void setFeaturesFolderPath(final String path) {
    myFeaturesFolderField.setText(FileUtil.toSystemDependentName(path == null ? "" : path));
  }

  public String getFeaturesFilePath() {
    return FileUtil.toSystemIndependentName(myFeatureFileField.getText().trim());
  }

  public void setFeatureFilePath(final String path) {
    myFeatureFileField.setText(FileUtil.toSystemDependentName(path == null ? "" : path));
  }

  public String getTagsFilters() {
    // Tags are trimmed, but the name filter below is returned untouched, so spaces around a name
    // part are kept.
    return myTagsFilterField.getText().trim();
  }

  public void setTagsFilter(final String tagsLine) {
    myTagsFilterField.setText(tagsLine);
  }

  public String getFeatureElementNameFilter() {
    return myNameFilterField.getText();
  }

  public void setFeatureElementNameFilter(final String namePart) {
    myNameFilterField.setText(namePart);
  }

  public String getRunnerOptions() {
    return myRunnerOptionsEditor.getText();
  }

  public void setRunnerOptions(final String options) {
    myRunnerOptionsEditor.setText(options);
  }

  @Override
  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public void setAnchor(final JComponent anchor) {
    myAnchor = anchor;
    // Each labeled component gets the same anchor, so all five labels line up with it.
    myFeatureFileComponent.setAnchor(anchor);
    myFeaturesFolderComponent.setAnchor(anchor);
    myNameFilterComponent.setAnchor(anchor);
    myTagsFilterComponent.setAnchor(anchor);
    myRunnerOptionsComponent.setAnchor(anchor);
  }

  private void updatePathFields() {
    final boolean folder = myFeaturesFolderButton.isSelected();
    // Only the enabled state changes. The disabled field keeps its text, and its getter still
    // returns it.
    myFeaturesFolderComponent.setEnabled(folder);
    myFeatureFileComponent.setEnabled(!folder);
  }
}
