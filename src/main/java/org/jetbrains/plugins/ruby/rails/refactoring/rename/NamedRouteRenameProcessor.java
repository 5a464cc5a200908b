/*
 * Renames the first argument of a call in one of the Rails app's routes files, when that argument
 * is a symbol, along with the call itself. Both methods apply the same routes-file test.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;

public class NamedRouteRenameProcessor extends RenameProcessor {

  @Override
  public boolean canProcessElement(@Nullable final PsiElement element) {
    if (element == null) return false;
    final RailsApp app = RailsApp.fromPsiElement(element);
    // The element must be an RCall inside a file listed among the app's routes files. A null app
    // rejects it.
    return element instanceof RCall && app != null && app.getRoutesFiles().contains(element.getContainingFile().getVirtualFile());
  }

  @Override
  public void prepareRenaming(final PsiElement element, final String newName, final Map<PsiElement, String> allRenames) {
    final RailsApp app = RailsApp.fromPsiElement(element);
    if (element instanceof RCall && app != null && app.getRoutesFiles().contains(element.getContainingFile().getVirtualFile())) {
      final RCall call = (RCall)element;
      final List<RPsiElement> args = call.getArguments();
      if (args.size() > 0 && args.get(0) instanceof RSymbol) {
        // notNullize turns a null name into an empty string before decapitalizing, so "Posts"
        // becomes "posts". The entry in allRenames has the symbol renamed together with the call.
        allRenames.put(args.get(0), StringUtil.decapitalize(StringUtil.notNullize(newName)));
      }
    }
  }
}
