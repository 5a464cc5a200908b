/*
 * A RubyRunner that also exposes a nullable project through a getter and a matching setter.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public interface ProjectAwareRubyRunner extends RubyRunner {
    @Nullable
    Project getProject();

    void setProject(@Nullable Project aProject);
}
