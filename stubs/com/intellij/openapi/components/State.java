// Stand-in for the host platform's com.intellij.openapi.components.State.
package com.intellij.openapi.components;

public class State {
}
