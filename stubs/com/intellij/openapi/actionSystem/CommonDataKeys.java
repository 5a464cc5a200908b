// Stand-in for the host platform's com.intellij.openapi.actionSystem.CommonDataKeys.
package com.intellij.openapi.actionSystem;

public class CommonDataKeys {
}
