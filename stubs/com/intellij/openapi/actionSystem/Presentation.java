// Stand-in for the host platform's com.intellij.openapi.actionSystem.Presentation.
package com.intellij.openapi.actionSystem;

public class Presentation {
}
