// Stand-in for the host platform's com.intellij.psi.impl.source.PostprocessReformattingAspect.
package com.intellij.psi.impl.source;

public class PostprocessReformattingAspect {
}
