// Stand-in for the host platform's com.intellij.usages.impl.FileStructureGroupRuleProvider.
package com.intellij.usages.impl;

public interface FileStructureGroupRuleProvider {
}
