// Stand-in for the host platform's com.intellij.util.ui.update.MergingUpdateQueue.
package com.intellij.util.ui.update;

public class MergingUpdateQueue {
}
