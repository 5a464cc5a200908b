// Stand-in for the profiler plug-in: com.intellij.profiler.ruby.ui.RubyProfilerSettingsPanel.
package com.intellij.profiler.ruby.ui;

public class RubyProfilerSettingsPanel {
}
