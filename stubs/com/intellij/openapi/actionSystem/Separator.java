// Stand-in for the host platform's com.intellij.openapi.actionSystem.Separator.
package com.intellij.openapi.actionSystem;

public class Separator {
}
