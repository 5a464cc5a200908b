/*
 * Builds the options panel for a Rails generator dialog: an environment combo box on top and a row
 * of six flag check boxes below. initPanel must run first, since it fills the environment list
 * from the module and restores check-box states from the given GeneratorOptions. After that the
 * panel can turn the ticked boxes into a generator argument string, write the states back into the
 * options, and report the chosen environment.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class GeneratorsOptionsPane extends JPanel {

  /**
   * Each check box maps to one generator flag; GeneratorsUtil reads and writes all six together.
   */
  private final JCheckBox myPretendCheckBox;
  private final JCheckBox myForceCheckBox;
  private final JCheckBox mySkipCheckBox;
  private final JCheckBox myBacktraceCheckBox;
  private final JCheckBox mySVNCheckBox;
  private final JCheckBox myGITCheckBox;
  /**
   * Holds no items until initPanel installs a model built from the module's environments.
   */
  private final ComboBox myEnvironment;

  /**
   * Only builds and lays out the widgets; no state is loaded here, so the boxes start unticked and
   * the combo empty.
   */
  public GeneratorsOptionsPane() {
    setLayout(new BorderLayout());

    myEnvironment = new ComboBox();
    final LabeledComponent<ComboBox> environment = new LabeledComponent<>();
    environment.setText(RBundle.message("rake.action.execute.task.dialog.rails.env.label"));
    environment.setLabelLocation(BorderLayout.WEST);
    environment.setComponent(myEnvironment);

    JPanel args = new JPanel(new FlowLayout());
    myPretendCheckBox = new JCheckBox(RBundle.message("dialog.generate.common.checkBox.pretend.text"));
    myPretendCheckBox.setToolTipText(RBundle.message("dialog.generate.common.checkBox.pretend.tooltip"));
    args.add(myPretendCheckBox);
    myForceCheckBox = new JCheckBox(RBundle.message("dialog.generate.common.checkBox.force.text"));
    myForceCheckBox.setToolTipText(RBundle.message("dialog.generate.common.checkBox.force.tooltip"));
    args.add(myForceCheckBox);
    mySkipCheckBox = new JCheckBox(RBundle.message("dialog.generate.common.checkBox.skip.text"));
    mySkipCheckBox.setToolTipText(RBundle.message("dialog.generate.common.checkBox.skip.tooltip"));
    args.add(mySkipCheckBox);
    myBacktraceCheckBox = new JCheckBox(RBundle.message("dialog.generate.common.checkBox.backtrace.text"));
    myBacktraceCheckBox.setToolTipText(RBundle.message("dialog.generate.common.checkBox.backtrace.tooltip"));
    args.add(myBacktraceCheckBox);
    mySVNCheckBox = new JCheckBox(RBundle.message("dialog.generate.common.checkBox.svn.text"));
    mySVNCheckBox.setToolTipText(RBundle.message("dialog.generate.common.checkBox.svn.tooltip"));
    args.add(mySVNCheckBox);
    myGITCheckBox = new JCheckBox(RBundle.message("dialog.generate.common.checkBox.git.text"));
    myGITCheckBox.setToolTipText(RBundle.message("dialog.generate.common.checkBox.git.tooltip"));
    args.add(myGITCheckBox);

    add(environment, BorderLayout.NORTH);
    add(args, BorderLayout.SOUTH);
  }

  /**
   * Replaces the combo model before the helper runs, so the helper can select the saved
   * environment from the module's list.
   */
  public void initPanel(@NotNull GeneratorOptions options, @NotNull Module module) {
    myEnvironment.setModel(new DefaultComboBoxModel<>(RailsUtil.getAllEnvironments(module)));
    GeneratorsUtil.initOptionsCheckBoxes(myPretendCheckBox, myForceCheckBox, mySkipCheckBox, myBacktraceCheckBox,
                                         mySVNCheckBox, myGITCheckBox, myEnvironment, options, module);
  }

  @NotNull
  public String getGeneratorArgs() {
    // The helper takes the check boxes in a different order here than in initOptionsCheckBoxes and
    // saveSettings, so any new flag must follow this helper's own parameter order.
    return GeneratorsUtil.calcGeneralOptionsString(myBacktraceCheckBox, myForceCheckBox, myPretendCheckBox, mySkipCheckBox, mySVNCheckBox, myGITCheckBox);
  }

  public void saveSettings(Project project, GeneratorOptions options){
    GeneratorsUtil.saveSettings(myPretendCheckBox, myForceCheckBox, mySkipCheckBox, myBacktraceCheckBox, mySVNCheckBox, myGITCheckBox, myEnvironment, options, project);
  }

  @NotNull
  public String getEnvironment() {
    // The selected item can be null before initPanel or with an empty environment list;
    // StringUtil.isEmpty treats null as empty, so both fall back to "development".
    String env = (String)myEnvironment.getSelectedItem();
    if (StringUtil.isEmpty(env)) {
      env = "development";
    }
    return env;
  }

}
