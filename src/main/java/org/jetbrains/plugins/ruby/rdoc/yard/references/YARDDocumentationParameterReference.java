/*
 * Links a name in a documentation element to an argument declared by a YARD method directive.
 * resolve matches the referenced text against the directive's argument names and returns the
 * argument element at the same position, or the directive's own element when it has no argument
 * elements. getVariants offers those names for completion. Renaming goes through
 * RangeInDocumentFakePsiElement, which rewrites the enclosing comment.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDMethodDirective;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public class YARDDocumentationParameterReference extends PsiReferenceBase<PsiElement> {
  @NotNull
  private final YARDMethodDirective myMethodDirective;

  public YARDDocumentationParameterReference(PsiElement element,
                                             TextRange textRange,
                                             @NotNull YARDMethodDirective methodDirective) {
    // Passing true makes the reference soft, so failing to resolve is not flagged as an error.
    super(element, textRange, true);
    myMethodDirective = methodDirective;
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    List<ArgumentInfo> argumentInfos = myMethodDirective.getArguments().getArgumentInfos();

    if (argumentInfos.size() == 0) return null;

    //if the directive has no argument elements, resolve to the directive's element itself
    if (ContainerUtil.isEmpty(myMethodDirective.getArguments().getArgumentElements())) {
      return myMethodDirective.getPsiElement();
    }

    String seearchedName = getCanonicalText();
    // The i-th argument element is taken for the i-th argument info, so the two lists are paired
    // by position.
    for (int i = 0; i < argumentInfos.size(); i++) {
      if (seearchedName.equals(argumentInfos.get(i).getName())) {
        return myMethodDirective.getArguments().getArgumentElements().get(i);
      }
    }

    return null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    ArrayList<String> result = new ArrayList<String>();
    for (ArgumentInfo argument : myMethodDirective.getArguments().getArgumentInfos()) {
      result.add(argument.getName());
    }

    return ArrayUtilRt.toStringArray(result);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Wraps the referenced range in a fake element and renames that; when the element is a
    // comment, the comment is rebuilt with the new name and returned.
    return new RangeInDocumentFakePsiElement(getElement(), getRangeInElement()).setName(newElementName);
  }
}
