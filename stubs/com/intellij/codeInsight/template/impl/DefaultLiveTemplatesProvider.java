// Stand-in for the host platform's com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider.
package com.intellij.codeInsight.template.impl;

public interface DefaultLiveTemplatesProvider {
}
