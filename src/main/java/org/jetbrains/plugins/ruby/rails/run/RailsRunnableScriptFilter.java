/*
 * Decides whether the generic Ruby script runner may treat a file as runnable, excluding Rails
 * migration files.
 */
package org.jetbrains.plugins.ruby.rails.run;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsMigration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;

public class RailsRunnableScriptFilter implements RunnableScriptFilter {
  public boolean isRunnableScript(final PsiFile script, @NotNull final Module module) {
    final RailsApp app = RailsApp.fromPsiElement(script);
    if (app == null) {
      //Not a rails app
      return true;
    }
    
    final RailsMigration migration = RailsMigration.fromFile(script);
    // Inside a Rails app, only files that are not migrations are runnable.
    return migration == null;
  }
}
