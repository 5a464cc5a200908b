// Stand-in for the host platform's com.intellij.lang.javascript.boilerplate.AbstractGithubTagDownloadedProjectGenerator.
package com.intellij.lang.javascript.boilerplate;

public class AbstractGithubTagDownloadedProjectGenerator {
}
