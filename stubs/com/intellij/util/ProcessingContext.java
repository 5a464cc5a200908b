// Stand-in for the host platform's com.intellij.util.ProcessingContext.
package com.intellij.util;

public class ProcessingContext {
}
