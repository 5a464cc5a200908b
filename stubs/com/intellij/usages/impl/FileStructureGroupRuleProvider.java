// Stand-in for the host platform's com.intellij.usages.impl.FileStructureGroupRuleProvider.
package com.intellij.usages.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.rules.UsageGroupingRule;

/** Gives a rule that groups usages by the file structure element (method, class) they are in. */
public interface FileStructureGroupRuleProvider {
  ExtensionPointName<FileStructureGroupRuleProvider> EP_NAME = ExtensionPointName.create("com.intellij.fileStructureGroupRuleProvider");

  UsageGroupingRule getUsageGroupingRule(Project project);
}
