// Stand-in for the host platform's com.intellij.history.LocalHistory.
package com.intellij.history;

public class LocalHistory {
}
