// Stand-in for the host platform's com.intellij.platform.templates.github.GeneratorException.
package com.intellij.platform.templates.github;

public class GeneratorException {
}
