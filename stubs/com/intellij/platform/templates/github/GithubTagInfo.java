// Stand-in for the host platform's com.intellij.platform.templates.github.GithubTagInfo.
package com.intellij.platform.templates.github;

public class GithubTagInfo {
}
