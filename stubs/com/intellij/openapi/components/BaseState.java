// Stand-in for the host platform's com.intellij.openapi.components.BaseState.
package com.intellij.openapi.components;

import com.intellij.openapi.util.SimpleModificationTracker;

/** A settings bean; its modification count goes up when a setter says it changed. */
public abstract class BaseState extends SimpleModificationTracker {
}
