// Stand-in for the host platform's com.intellij.util.ui.Table.
package com.intellij.util.ui;

public class Table {
}
