// Stand-in for the host platform's com.intellij.util.io.BaseOutputReader.
package com.intellij.util.io;

public class BaseOutputReader {
}
