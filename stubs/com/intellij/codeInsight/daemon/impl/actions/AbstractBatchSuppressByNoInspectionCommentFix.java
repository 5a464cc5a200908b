// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.actions.AbstractBatchSuppressByNoInspectionCommentFix.
package com.intellij.codeInsight.daemon.impl.actions;

public class AbstractBatchSuppressByNoInspectionCommentFix {
}
