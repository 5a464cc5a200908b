// Stand-in for the host platform's com.intellij.openapi.actionSystem.PlatformDataKeys.
package com.intellij.openapi.actionSystem;

public class PlatformDataKeys {
}
