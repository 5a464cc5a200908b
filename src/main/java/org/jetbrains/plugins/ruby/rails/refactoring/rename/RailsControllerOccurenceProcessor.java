/*
 * Picks string literals that start with a controller's name plus a slash and resolve, through a
 * ParamDefReference, to a view file of the target controller class. Each match goes to the
 * supplied processor as a synthetic reference covering the prefix. Renaming through that reference
 * rewrites the prefix from the new class name. RailsControllerSearch builds this processor and
 * feeds it the occurrences of the controller name.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsControllerOccurenceProcessor implements TextOccurenceProcessor {
  protected final Processor<? super PsiReference> myPsiReferenceProcessor;
  private final String myPrefix;
  private final RClass myRClass;

  public RailsControllerOccurenceProcessor(@NotNull RailsController controller,
                                           final String name,
                                           @NotNull Processor<? super PsiReference> psiReferenceProcessor) {
    myRClass = controller.getRClass();
    // The trailing slash keeps "post" from matching "posts/show", and the prefix length sets the
    // reference range.
    myPrefix = name + "/";
    myPsiReferenceProcessor = psiReferenceProcessor;
  }

  @Override
  public boolean execute(@NotNull final PsiElement element, final int offsetInElement) {
    // Returning true keeps the scan going; only a false from the downstream processor stops it.
    if (!(element instanceof RStringLiteral)) return true;

    final String content = ((RStringLiteral)element).getContent();

    if (!content.startsWith(myPrefix)) return true;

    for (PsiReference ref : element.getReferences()) {
      if (ref instanceof ParamDefReference) {
        final PsiElement result = ref.resolve();
        if (result instanceof PsiFile) {
          RailsView railsView = RailsView.fromFile(((PsiFile)result));

          if (railsView != null) {
            // Identity comparison ties the view to exactly the class being searched.
            if (railsView.getController() != null && railsView.getController().getRClass() == myRClass) {

              // A false from the downstream processor ends this scan.
              if (!myPsiReferenceProcessor.process(new PsiReferenceBase<PsiElement>(element,
                                                                                    new TextRange(1, myPrefix.length())) {

                @Override
                public PsiElement resolve() {
                  return null;
                }

                @Override
                public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
                  // The new class name is turned into a controller name and then underscored.
                  final String newName = NamingConventions.toUnderscoreCase(ControllersConventions.getControllerNameByClassName(newElementName));

                  // The substring keeps the slash and the rest of the literal. For "posts/show"
                  // with prefix length 6 it gives "/show", so a new name "articles" yields
                  // "articles/show".
                  return ((RBaseStringImpl)element).setName(newName + content.substring(myPrefix.length() - 1));
                }
              })) return false;
            }
          }
        }
      }
    }

    return true;
  }
}
