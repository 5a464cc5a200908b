// Stand-in for the profiler plug-in: com.intellij.profiler.configurations.ui.EditProfilerConfigurationsComponent.
package com.intellij.profiler.configurations.ui;

public class EditProfilerConfigurationsComponent {
}
