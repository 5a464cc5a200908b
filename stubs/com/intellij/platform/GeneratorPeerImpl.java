// Stand-in for the host platform's com.intellij.platform.GeneratorPeerImpl.
package com.intellij.platform;

public class GeneratorPeerImpl<T> {
}
