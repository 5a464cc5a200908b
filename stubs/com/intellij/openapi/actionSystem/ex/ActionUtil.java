// Stand-in for the host platform's com.intellij.openapi.actionSystem.ex.ActionUtil.
package com.intellij.openapi.actionSystem.ex;

public class ActionUtil {
}
