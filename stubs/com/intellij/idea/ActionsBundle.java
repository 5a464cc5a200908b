// Stand-in for the host platform's com.intellij.idea.ActionsBundle.
package com.intellij.idea;

public class ActionsBundle {
}
