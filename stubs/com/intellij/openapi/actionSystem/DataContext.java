// Stand-in for the host platform's com.intellij.openapi.actionSystem.DataContext.
package com.intellij.openapi.actionSystem;

public interface DataContext {
}
