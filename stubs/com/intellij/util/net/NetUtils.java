// Stand-in for the host platform's com.intellij.util.net.NetUtils.
package com.intellij.util.net;

public class NetUtils {
}
