// Stand-in for the host platform's com.intellij.codeInspection.InspectionProfileEntry.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.psi.PsiElement;

import javax.swing.JComponent;

/** An inspection as a profile knows it: names, group, default level and options. */
public abstract class InspectionProfileEntry {
  /** The short name: the class name less an "Inspection" ending. */
  public String getShortName() {
    return getShortName(getClass().getSimpleName());
  }

  public static String getShortName(String className) {
    return className.endsWith("Inspection") ? className.substring(0, className.length() - "Inspection".length()) : className;
  }

  public String getDisplayName() {
    return getShortName();
  }

  public String getGroupDisplayName() {
    return "";
  }

  public String[] getGroupPath() {
    String group = getGroupDisplayName();
    return group.isEmpty() ? new String[0] : new String[]{group};
  }

  public String getID() {
    return getShortName();
  }

  public boolean isEnabledByDefault() {
    return false;
  }

  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  public JComponent createOptionsPanel() {
    return null;
  }

  /** Whether a suppressor registered for the element's language hides this inspection there. */
  public boolean isSuppressedFor(PsiElement element) {
    // Every registered suppressor is asked, whatever the element's language; the platform asks
    // only those for that language.
    for (InspectionSuppressor suppressor : InspectionSuppressor.EP_NAME.getExtensionList()) {
      if (suppressor.isSuppressedFor(element, getID())) return true;
    }
    return false;
  }

  public SuppressQuickFix[] getBatchSuppressActions(PsiElement element) {
    java.util.List<SuppressQuickFix> result = new java.util.ArrayList<>();
    for (InspectionSuppressor suppressor : InspectionSuppressor.EP_NAME.getExtensionList()) {
      SuppressQuickFix[] actions = suppressor.getSuppressActions(element, getID());
      if (actions != null) result.addAll(java.util.Arrays.asList(actions));
    }
    return result.toArray(SuppressQuickFix.EMPTY_ARRAY);
  }
}
