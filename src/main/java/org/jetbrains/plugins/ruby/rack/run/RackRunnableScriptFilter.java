/*
 * Tells the Ruby run support that any file RackUtil recognises as a Rack config is not a runnable
 * script, whatever the module; all other files pass.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;

public class RackRunnableScriptFilter implements RunnableScriptFilter {

    public boolean isRunnableScript(final PsiFile script, @NotNull final Module module) {
        return !RackUtil.isRackConfig(script);
    }
}
