// Stand-in for the host platform's com.intellij.openapi.actionSystem.impl.SimpleDataContext.
package com.intellij.openapi.actionSystem.impl;

public class SimpleDataContext {
}
