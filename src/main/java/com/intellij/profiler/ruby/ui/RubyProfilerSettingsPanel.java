/*
 * Builds a two-column Swing form for rbspy settings and copies values between it and the
 * configuration state. The constructor lays out three rows on one GridBagLayout panel: the
 * executable path, the frequency spinner, and then the subprocess check box spanning both columns.
 * It then loads the state through the same setters that callers use. The getters read the current
 * widget values back.
 */
package com.intellij.profiler.ruby.ui;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profiler.ruby.RubyProfilerBundle;
import com.intellij.profiler.ruby.configuration.RbSpyProfilerConfigurationState;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of an rbspy profiler configuration: the executable, the sampling frequency (samples
 * a second) and whether subprocesses are profiled too. Filled from the state when made.
 */
public class RubyProfilerSettingsPanel {
  /**
   * Shared by the spinner model and the clamp in setSamplingFrequency, so both use the same
   * bounds.
   */
  private static final int MIN_FREQUENCY = 1;
  private static final int MAX_FREQUENCY = 1000;

  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private final JTextField myExecutablePathField = new JTextField();
  /**
   * Starts at the minimum and steps by one; the constructor then replaces the start value with the
   * state's frequency.
   */
  private final SpinnerNumberModel myFrequencyModel = new SpinnerNumberModel(MIN_FREQUENCY, MIN_FREQUENCY, MAX_FREQUENCY, 1);
  private final JCheckBox myProfileSubprocessCheckBox = new JCheckBox("Profile subprocesses");

  public RubyProfilerSettingsPanel(@NotNull RbSpyProfilerConfigurationState state) {
    addRow(0, new JLabel(RubyProfilerBundle.message("profiler.ruby.rbspy.executable")), myExecutablePathField);
    addRow(1, new JLabel("Sampling frequency (Hz):"), new JSpinner(myFrequencyModel));
    // The check box has no label of its own, so it sits alone in row 2 across both columns.
    final GridBagConstraints constraints = constraints(0, 2);
    constraints.gridwidth = 2;
    myPanel.add(myProfileSubprocessCheckBox, constraints);

    // Runs after layout; a null path becomes an empty field and an out-of-range frequency is
    // clamped by the setters.
    setExecutablePath(state.getExecutablePathOrFindInPath());
    setSamplingFrequency(state.getSamplingFrequency());
    setProfileSubprocess(state.getShouldProfilerSubprocess());
  }

  /**
   * Puts the label in column 0 and the field in column 1; only the field gets horizontal weight
   * and fill, so it alone widens when the panel grows.
   */
  private void addRow(int row, @NotNull JLabel label, @NotNull JComponent field) {
    // Ties the label to the field, so focus and accessibility tools reach the field through its
    // label.
    label.setLabelFor(field);
    myPanel.add(label, constraints(0, row));
    final GridBagConstraints fieldConstraints = constraints(1, row);
    fieldConstraints.weightx = 1;
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    myPanel.add(field, fieldConstraints);
  }

  @NotNull
  private static GridBagConstraints constraints(int x, int y) {
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.anchor = GridBagConstraints.WEST;
    // Every cell hugs the left edge with a 2-pixel margin on each side.
    constraints.insets = new Insets(2, 2, 2, 2);
    return constraints;
  }

  @NotNull
  public JPanel getPanel() {
    return myPanel;
  }

  /** The executable's path as typed, trimmed; empty when none is. */
  @NotNull
  public String getExecutablePath() {
    return myExecutablePathField.getText().trim();
  }

  public void setExecutablePath(@Nullable String executablePath) {
    // A null path shows as an empty field, and getExecutablePath then returns an empty string.
    myExecutablePathField.setText(StringUtil.notNullize(executablePath));
  }

  public int getFrequency() {
    return myFrequencyModel.getNumber().intValue();
  }

  /** Frequencies out of the spinner's range are brought into it. */
  public void setSamplingFrequency(int frequency) {
    // Example: 0 becomes 1 and 5000 becomes 1000, so the model never holds a value outside
    // MIN_FREQUENCY to MAX_FREQUENCY.
    myFrequencyModel.setValue(Math.max(MIN_FREQUENCY, Math.min(MAX_FREQUENCY, frequency)));
  }

  public boolean getProfileSubprocess() {
    return myProfileSubprocessCheckBox.isSelected();
  }

  public void setProfileSubprocess(boolean profileSubprocess) {
    myProfileSubprocessCheckBox.setSelected(profileSubprocess);
  }
}
