// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.FileContextUtil.
package com.intellij.psi.impl.source.resolve;

public class FileContextUtil {
}
