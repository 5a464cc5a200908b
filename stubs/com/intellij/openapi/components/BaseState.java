// Stand-in for the host platform's com.intellij.openapi.components.BaseState.
package com.intellij.openapi.components;

public class BaseState {
}
