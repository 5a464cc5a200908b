// Stand-in for the host platform's com.intellij.ide.util.projectWizard.WebProjectTemplate.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.DirectoryProjectGeneratorBase;

/** A generator of web projects. */
public abstract class WebProjectTemplate<T> extends DirectoryProjectGeneratorBase<T> {
}
