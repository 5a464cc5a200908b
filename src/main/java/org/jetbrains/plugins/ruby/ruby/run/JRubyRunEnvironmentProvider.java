/*
 * Extends the caller's environment map so a JRuby process can see the module's Java class roots:
 * it enumerates them across dependent modules, skips the SDK and filtered library entries, keeps
 * only roots that have children, and merges the joined paths into CLASSPATH.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathsList;

import java.util.Map;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class JRubyRunEnvironmentProvider extends RunEnvironmentProvider {
  /**
   * Non-library order entries always pass this filter.
   */
  private static final Condition<OrderEntry> NOT_FAKE_LIBRARY = orderEntry -> !isFakeLibary(orderEntry);

  @Override
  public void addEnvironment(final Sdk sdk, final Module module, final Map<String, String> envs) {
    // A null module or a non-JRuby SDK leaves the map unchanged.
    if ((module != null) && JRubySdkUtil.isJRubySDK(sdk)) {
      final PathsList classpath = new PathsList();
      VirtualFile[] roots = OrderEnumerator.orderEntries(module).withoutSdk().recursively().satisfying(NOT_FAKE_LIBRARY).getClassesRoots();
      for (VirtualFile root : roots) {
        VirtualFile[] children = root.getChildren();
        // Roots with no children are skipped, so empty directories or archives add nothing.
        if (children != null && children.length > 0) {
          classpath.add(root);
        }
      }
      String classpathString = classpath.getPathsString();
      // An empty result means no root survived, so CLASSPATH is not touched at all.
      if (!StringUtil.isEmpty(classpathString)) {
        // Any existing CLASSPATH value is kept and extended rather than replaced.
        String cp = OSUtil.appendToPATHenvVariable(envs.get("CLASSPATH"), classpathString);
        envs.put("CLASSPATH", cp);
      }
    }
  }

  // Provided-scope, facet and gem libraries are not put on the JRuby classpath
  private static boolean isFakeLibary(OrderEntry entry) {
    if (entry instanceof final LibraryOrderEntry libraryEntry) {
      final String name = libraryEntry.getLibraryName();
      // Unnamed library entries are never treated as fake, whatever their scope.
      if (name != null) {
        final DependencyScope scope = libraryEntry.getScope();
        if (scope == DependencyScope.PROVIDED) {
          return true;
        }
        if (name.endsWith(" facet library")) {
          return true;
        }
        if (GemInfo.isGemLibrary(name)) {
          return true;
        }
      }
    }
    return false;
  }

}
