// Stand-in for the host platform's com.intellij.openapi.ui.ComponentContainer.
package com.intellij.openapi.ui;

public class ComponentContainer {
}
