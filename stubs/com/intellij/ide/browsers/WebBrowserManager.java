// Stand-in for the host platform's com.intellij.ide.browsers.WebBrowserManager.
package com.intellij.ide.browsers;

public class WebBrowserManager {
}
