/*
 * Binds three checkboxes to the stepping flags in the state of RubyDebuggerSettings. reset copies
 * each stored flag into its checkbox, isModified compares each checkbox with its stored flag, and
 * apply writes the checkbox values back. The checkboxes are created once per instance and shared
 * by all four methods, while getComponent only lays them out.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.settings;

import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.ui.VerticalFlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Settings UI for stepping
 */
public class RubySteppingConfigurable implements ConfigurableUi<RubyDebuggerSettings> {
  private final JCheckBox myStepIntoProjectOnly
          = new JCheckBox(RBundle.message("ruby.debugger.ignore.non.project"));
  private final JCheckBox myPerformSmartStepInto
          = new JCheckBox(RBundle.message("ruby.debugger.use.smart.step.into"));
  private final JCheckBox myStepOverShouldGoIntoBlocks
          = new JCheckBox(RBundle.message("ruby.debugger.step.over.should.go.into.blocks"));

  @Override
  public void reset(@NotNull final RubyDebuggerSettings settings) {
    // Each checkbox is paired with exactly one getter here and the matching setter in apply, so
    // adding a flag means touching reset, isModified and apply together.
    myStepIntoProjectOnly.setSelected(settings.getState().isStepIntoProjectOnly());
    myPerformSmartStepInto.setSelected(settings.getState().isPerformSmartStepInto());
    myStepOverShouldGoIntoBlocks.setSelected(settings.getState().shouldStepOverGoIntoBlocks());
  }

  @Override
  public boolean isModified(@NotNull final RubyDebuggerSettings settings) {
    // The three comparisons are joined with ||, so any single differing checkbox is enough to
    // report a change.
    return myStepIntoProjectOnly.isSelected() != settings.getState().isStepIntoProjectOnly()
           ||
           myPerformSmartStepInto.isSelected() != settings.getState().isPerformSmartStepInto()
           ||
           myStepOverShouldGoIntoBlocks.isSelected() != settings.getState().shouldStepOverGoIntoBlocks();
  }

  @Override
  public void apply(@NotNull final RubyDebuggerSettings settings) {
    // Changes take effect only through the setters of the object returned by getState.
    settings.getState().setStepIntoProjectOnly(myStepIntoProjectOnly.isSelected());
    settings.getState().setPerformSmartStepInto(myPerformSmartStepInto.isSelected());
    settings.getState().setShouldStepOverGoIntoBlocks(myStepOverShouldGoIntoBlocks.isSelected());
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    // Each call builds a new panel but adds the same checkbox instances, so selections made by
    // reset or by the user carry over.
    JPanel panel = new JPanel(new VerticalFlowLayout());
    panel.add(myStepIntoProjectOnly);
    panel.add(myPerformSmartStepInto);
    panel.add(myStepOverShouldGoIntoBlocks);
    return panel;
  }
}
