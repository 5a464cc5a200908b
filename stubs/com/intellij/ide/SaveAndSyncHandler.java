// Stand-in for the host platform's com.intellij.ide.SaveAndSyncHandler.
package com.intellij.ide;

public class SaveAndSyncHandler {
}
