// Stand-in for the host platform's com.intellij.openapi.actionSystem.LangDataKeys.
package com.intellij.openapi.actionSystem;

public class LangDataKeys {
}
