/*
 * Builds the Swing form used by rake task dialogs: a read-only description pane on top and a
 * two-column grid of label and field rows below, starting with the task arguments and the --trace
 * checkbox. resetFrom copies these two settings out of a run configuration and applyTo writes them
 * back. Each does so only when the configuration implements the matching parameter interface, so
 * other configuration types pass through unchanged.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.TaskRunConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.rake.task.special.TaskUIUtil;

/**
 * Panel of a task: its description, its arguments and the --trace option. Subclasses add rows
 * below these.
 */
public class CommonRakeActionPanel extends RakeActionPanel {
  private final JPanel myPanel = new JPanel(new BorderLayout());
  /**
   * GridLayout with zero rows and two columns adds a row for every two components, so components
   * must go in as label and field pairs, which addRow keeps.
   */
  protected final JPanel myOptionsPanel = new JPanel(new GridLayout(0, 2));
  private final JTextField myTaskArgs = new JTextField();
  private final JCheckBox myTrace = new JCheckBox("--trace");

  public CommonRakeActionPanel(@Nullable final String taskDescription) {
    final JTextPane description = new JTextPane();
    description.setEditable(false);
    TaskUIUtil.initTaskDescLabel_Component(taskDescription, description);
    myPanel.add(description, BorderLayout.NORTH);
    addRow(new JLabel(RBundle.message("tasks.dialog.task.args")), myTaskArgs);
    // The empty label fills the second column so the checkbox row still has two cells and the
    // following rows stay paired.
    addRow(myTrace, new JLabel());
    myPanel.add(myOptionsPanel, BorderLayout.CENTER);
  }

  /**
   * Subclasses call this from their constructors after super has run, so their rows appear below
   * the arguments and trace rows.
   */
  protected final void addRow(@NotNull final JComponent label, @NotNull final JComponent field) {
    myOptionsPanel.add(label);
    myOptionsPanel.add(field);
  }

  @Override
  @NotNull
  public JComponent getContentPane() {
    return myPanel;
  }

  @Override
  public void resetFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    if (configuration instanceof TaskRunConfigurationParams) {
      myTaskArgs.setText(((TaskRunConfigurationParams)configuration).getTaskArgs());
    }
    if (configuration instanceof OptionTraceConfigurationParams) {
      myTrace.setSelected(((OptionTraceConfigurationParams)configuration).isOptionTraceEnabled());
    }
  }

  @Override
  public void applyTo(@NotNull final AbstractRubyRunConfiguration configuration) {
    if (configuration instanceof TaskRunConfigurationParams) {
      ((TaskRunConfigurationParams)configuration).setTaskArgs(myTaskArgs.getText());
    }
    if (configuration instanceof OptionTraceConfigurationParams) {
      TaskUIUtil.applyTraceOptionInfo((OptionTraceConfigurationParams)configuration, myTrace);
    }
  }
}
