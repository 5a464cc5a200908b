// Stand-in for the host platform's com.intellij.openapi.util.io.DataInputOutputUtilRt.
package com.intellij.openapi.util.io;

public class DataInputOutputUtilRt {
}
