// Stand-in for the host platform's com.intellij.util.ui.update.Update.
package com.intellij.util.ui.update;

public class Update {
}
