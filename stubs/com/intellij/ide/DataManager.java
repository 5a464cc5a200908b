// Stand-in for the host platform's com.intellij.ide.DataManager.
package com.intellij.ide;

public class DataManager {
}
