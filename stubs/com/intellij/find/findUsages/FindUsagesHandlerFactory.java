// Stand-in for the host platform's com.intellij.find.findUsages.FindUsagesHandlerFactory.
package com.intellij.find.findUsages;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Creates the find usages handler for elements it knows; null lets another factory answer. */
public abstract class FindUsagesHandlerFactory {
  public static final ExtensionPointName<FindUsagesHandlerFactory> EP_NAME = ExtensionPointName.create("com.intellij.findUsagesHandlerFactory");

  /** Why the handler is wanted. */
  public enum OperationMode {
    HIGHLIGHT_USAGES,
    USAGES_WITH_DEFAULT_OPTIONS,
    DEFAULT
  }

  public abstract boolean canFindUsages(PsiElement element);

  public abstract FindUsagesHandler createFindUsagesHandler(PsiElement element, boolean forHighlightUsages);

  public FindUsagesHandler createFindUsagesHandler(PsiElement element, OperationMode operationMode) {
    return createFindUsagesHandler(element, operationMode == OperationMode.HIGHLIGHT_USAGES);
  }

  /** The first registered factory's handler for the element, or null. */
  public static FindUsagesHandler findHandler(PsiElement element, OperationMode mode) {
    for (FindUsagesHandlerFactory factory : EP_NAME.getExtensionList()) {
      if (factory.canFindUsages(element)) {
        FindUsagesHandler handler = factory.createFindUsagesHandler(element, mode);
        if (handler != null) return handler;
      }
    }
    return null;
  }
}
