// Stand-in for the host platform's com.intellij.lang.javascript.boilerplate.GithubDownloadUtil.
package com.intellij.lang.javascript.boilerplate;

public class GithubDownloadUtil {
}
