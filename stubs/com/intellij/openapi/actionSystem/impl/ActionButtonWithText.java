// Stand-in for the host platform's com.intellij.openapi.actionSystem.impl.ActionButtonWithText.
package com.intellij.openapi.actionSystem.impl;

public class ActionButtonWithText {
}
