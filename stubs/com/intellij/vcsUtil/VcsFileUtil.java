// Stand-in for the host platform's com.intellij.vcsUtil.VcsFileUtil.
package com.intellij.vcsUtil;

public class VcsFileUtil {
}
