/*
 * Stub index that maps a string key to the RPossibleCall elements stored under it; find looks the
 * key up within a search scope inside a read action, as stub index access requires. The key name
 * identifies this index's stored data.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public class RenderCallIndex extends StringStubIndexExtension<RPossibleCall> {
  public static final StubIndexKey<String, RPossibleCall> KEY = StubIndexKey.createIndexKey("Rails.render.file");

  @NotNull
  public StubIndexKey<String, RPossibleCall> getKey() {
    return KEY;
  }

  public static Collection<RPossibleCall> find(final Project project, final String name, final GlobalSearchScope scope) {
    return ReadAction.compute(() -> StubIndex.getElements(KEY, name, project, scope, RPossibleCall.class));
  }
}
