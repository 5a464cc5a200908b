// Stand-in for the host platform's com.intellij.util.gist.GistManager.
package com.intellij.util.gist;

public class GistManager {
}
