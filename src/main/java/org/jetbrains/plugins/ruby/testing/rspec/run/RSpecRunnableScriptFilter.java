/*
 * Keeps files whose names match the RSpec test-file naming rule from being offered as plain
 * runnable scripts; the module argument is not consulted.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecRunnableScriptFilter implements RunnableScriptFilter {

    @Override
    public boolean isRunnableScript(PsiFile script, @NotNull Module module) {
        return !RSpecUtil.isFileWithRSpecTestFileName(script.getVirtualFile());
    }

}
