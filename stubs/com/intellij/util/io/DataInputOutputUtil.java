// Stand-in for the host platform's com.intellij.util.io.DataInputOutputUtil.
package com.intellij.util.io;

public class DataInputOutputUtil {
}
