/*
 * Builds the Swing form for the jrubyc before-run settings and turns its contents into a
 * JRubyCompilerSettings. The constructor copies the task's values into the fields, lays out three
 * labelled rows and a checkbox row, and then attaches one listener to the target and heap size
 * fields. Each insertion, removal or attribute change in those two fields passes their current
 * texts to validate, a hook that does nothing here. apply reads the fields back, trimmed, each
 * time it is called.
 */
package org.jetbrains.plugins.ruby.ruby.compiler;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc.JRubyCompileBeforeRunTask;

/**
 * The form of the jrubyc settings, filled from the task; every edit of the target or the heap
 * size is handed to validate.
 */
public class JRubyCompilerSettingsPanel {
  /**
   * Shown when the task's heap size is null or empty.
   */
  private static final String DEFAULT_HEAP_SIZE = "512";

  private final JPanel myMainPanel = new JPanel(new GridBagLayout());
  private final JTextField myTargetPath = new JTextField();
  private final JTextField myOptions = new JTextField();
  private final JTextField myHeapSize = new JTextField();
  private final JCheckBox myClearTarget = new JCheckBox("Clear the target directory before compiling");

  public JRubyCompilerSettingsPanel(@Nullable Project project, @NotNull JRubyCompileBeforeRunTask task) {
    myTargetPath.setText(StringUtil.notNullize(task.getTargetPath()));
    myOptions.setText(StringUtil.notNullize(task.getAdditionalOptions()));
    myHeapSize.setText(StringUtil.isEmpty(task.getHeapSize()) ? DEFAULT_HEAP_SIZE : task.getHeapSize());
    myClearTarget.setSelected(task.clearTargetDirectory());

    addRow(0, "Target directory:", myTargetPath);
    addRow(1, "Additional options:", myOptions);
    addRow(2, "Heap size (MB):", myHeapSize);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 3;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;
    myMainPanel.add(myClearTarget, constraints);

    // Listeners are added only after the fields are filled, so the initial setText calls never
    // reach validate; only later edits do.
    DocumentListener listener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        validate(myTargetPath.getText(), myHeapSize.getText());
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        validate(myTargetPath.getText(), myHeapSize.getText());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        validate(myTargetPath.getText(), myHeapSize.getText());
      }
    };
    myTargetPath.getDocument().addDocumentListener(listener);
    // The options field has no listener, so editing it never triggers validate.
    myHeapSize.getDocument().addDocumentListener(listener);
  }

  private void addRow(int row, @NotNull String label, @NotNull JComponent field) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.anchor = GridBagConstraints.WEST;
    // Two pixels above and below each row, and eight to the right of the label, separate the label
    // from its field.
    constraints.insets = new Insets(2, 0, 2, 8);
    myMainPanel.add(new JLabel(label), constraints);
    constraints.gridx = 1;
    // The field sits in column 1 and takes all spare width, stretched horizontally.
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    myMainPanel.add(field, constraints);
  }

  /**
   * Called with the current target and heap size after each edit of them.
   */
  protected void validate(String target, String heapSize) {
  }

  @NotNull
  public JComponent getMainPanel() {
    return myMainPanel;
  }

  @NotNull
  public JRubyCompilerSettings apply() {
    // Each text is trimmed, so " 1024 " becomes "1024", and the checkbox state is copied as it is.
    return new JRubyCompilerSettings(myTargetPath.getText().trim(), myOptions.getText().trim(), myHeapSize.getText().trim(),
                                     myClearTarget.isSelected());
  }
}
