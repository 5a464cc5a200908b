/*
 * Edits an RbSpyProfilerConfigurationState through a RubyProfilerSettingsPanel built from that
 * same state. reset copies the state into the panel, isModified compares the two, and apply writes
 * the panel back into the state given at construction.
 */
package com.intellij.profiler.ruby.configuration;

import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profiler.ruby.ui.RubyProfilerSettingsPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RbSpyProfilerConfigurable implements UnnamedConfigurable {

  @NotNull
  private final RbSpyProfilerConfigurationState myState;
  @NotNull
  private final RubyProfilerSettingsPanel myPanel;

  public RbSpyProfilerConfigurable(@NotNull RbSpyProfilerConfigurationState state) {
    myState = state;
    myPanel = new RubyProfilerSettingsPanel(myState);
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myPanel.getPanel();
  }

  @Override
  public boolean isModified() {
    // Compares against the resolved path, so an unset path with rbspy found on PATH is not
    // reported as modified while the panel shows that found path. notNullize turns a missing path
    // into an empty string, which matches an empty field.
    return !myPanel.getExecutablePath().equals(StringUtil.notNullize(myState.getExecutablePathOrFindInPath())) ||
           myPanel.getFrequency() != myState.getSamplingFrequency() ||
           myPanel.getProfileSubprocess() != myState.getShouldProfilerSubprocess();
  }

  @Override
  public void apply() {
    String javaExecutablePath = myPanel.getExecutablePath();
    // An empty field is stored as null, so later reads fall back to searching PATH.
    myState.setExecutablePath(javaExecutablePath.isEmpty() ? null : javaExecutablePath);
    myState.setSamplingFrequency(myPanel.getFrequency());
    myState.setShouldProfilerSubprocess(myPanel.getProfileSubprocess());
  }

  @Override
  public void reset() {
    myPanel.setExecutablePath(myState.getExecutablePathOrFindInPath());
    myPanel.setSamplingFrequency(myState.getSamplingFrequency());
    myPanel.setProfileSubprocess(myState.getShouldProfilerSubprocess());
  }
}
