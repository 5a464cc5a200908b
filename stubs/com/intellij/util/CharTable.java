// Stand-in for the host platform's com.intellij.util.CharTable.
package com.intellij.util;

public class CharTable {
}
