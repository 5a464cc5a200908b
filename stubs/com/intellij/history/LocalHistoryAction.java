// Stand-in for the host platform's com.intellij.history.LocalHistoryAction.
package com.intellij.history;

public class LocalHistoryAction {
}
