// Stand-in for the host platform's com.intellij.application.options.ModuleAwareProjectConfigurable.
package com.intellij.application.options;

public class ModuleAwareProjectConfigurable {
}
