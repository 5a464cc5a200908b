// Stand-in for the host platform's com.intellij.psi.ElementManipulators.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import standin.Host;
import standin.PluginXml;

/** Finds the manipulator registered ("lang.elementManipulator", forClass) for an element's class. */
public final class ElementManipulators {
  public static final String EP_NAME = "com.intellij.lang.elementManipulator";

  private ElementManipulators() {
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    Host host;
    try {
      host = Host.get();
    }
    catch (IllegalStateException e) {
      return null;
    }
    // This stub takes the first registered entry whose forClass the element is an instance of, in
    // registration order, and a forClass that cannot be loaded is skipped; the platform's lookup
    // goes from the element's own class up through its supers, so there a manipulator registered
    // for a subclass wins over one for its superclass even when the latter is registered first.
    for (PluginXml.Entry entry : host.entries(EP_NAME)) {
      String forClass = entry.get("forClass");
      if (forClass == null) continue;
      Class<?> type;
      try {
        type = Class.forName(forClass, false, ElementManipulators.class.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        continue;
      }
      if (type.isInstance(element)) return (ElementManipulator<T>)host.instance(entry);
    }
    return null;
  }

  /** The range of the element's value: the manipulator's range, else the whole text. */
  public static TextRange getValueTextRange(PsiElement element) {
    ElementManipulator<PsiElement> manipulator = getManipulator(element);
    return manipulator != null ? manipulator.getRangeInElement(element) : new TextRange(0, element.getTextLength());
  }

  public static String getValueText(PsiElement element) {
    TextRange range = getValueTextRange(element);
    return element.getText().substring(range.getStartOffset(), range.getEndOffset());
  }

  public static <T extends PsiElement> T handleContentChange(T element, TextRange range, String newContent) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IncorrectOperationException("No manipulator for " + element.getClass().getName());
    return manipulator.handleContentChange(element, range, newContent);
  }

  public static <T extends PsiElement> T handleContentChange(T element, String newContent) {
    return handleContentChange(element, getValueTextRange(element), newContent);
  }
}
