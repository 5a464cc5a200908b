// Stand-in for the host platform's com.intellij.util.ui.update.Activatable.
package com.intellij.util.ui.update;

public class Activatable {
}
