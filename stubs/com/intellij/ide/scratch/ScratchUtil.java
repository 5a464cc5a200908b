// Stand-in for the host platform's com.intellij.ide.scratch.ScratchUtil.
package com.intellij.ide.scratch;

public class ScratchUtil {
}
