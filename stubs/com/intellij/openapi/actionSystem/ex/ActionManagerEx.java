// Stand-in for the host platform's com.intellij.openapi.actionSystem.ex.ActionManagerEx.
package com.intellij.openapi.actionSystem.ex;

public class ActionManagerEx {
}
