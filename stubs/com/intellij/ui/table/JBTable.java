// Stand-in for the host platform's com.intellij.ui.table.JBTable.
package com.intellij.ui.table;

public class JBTable {
}
