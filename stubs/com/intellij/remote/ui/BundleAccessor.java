// Stand-in for the host platform's com.intellij.remote.ui.BundleAccessor.
package com.intellij.remote.ui;

public class BundleAccessor {
}
