// Stand-in for the host platform's com.intellij.util.net.HttpConfigurable.
package com.intellij.util.net;

public class HttpConfigurable {
}
