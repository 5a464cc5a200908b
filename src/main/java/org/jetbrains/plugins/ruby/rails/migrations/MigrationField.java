package org.jetbrains.plugins.ruby.rails.migrations;

import java.util.ArrayList;
import java.util.List;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a database table, as the migrations (and db/schema.rb) declare it: its name, its data type and the
 * calls that created, renamed or changed it, in order.
 */
public class MigrationField {
  private String myName;
  private String myDataType;
  /**
   * Pointers rather than elements, so the declarations survive a reparse of their files.
   */
  private final List<SmartPsiElementPointer<PsiElement>> myDeclarations = new ArrayList<>();

  public MigrationField(@Nullable String name, @Nullable String dataType, @Nullable PsiElement declaration) {
    myName = name;
    myDataType = dataType;
    // A null declaration is not recorded.
    addDeclaration(declaration);
  }

  /**
   * @return a pointer that survives the reparse of the element's file
   */
  @NotNull
  public static <T extends PsiElement> SmartPsiElementPointer<T> createPointerFor(@NotNull T element) {
    return SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public String getName() {
    return myName;
  }

  public void setName(@Nullable String name) {
    myName = name;
  }

  public String getDataType() {
    return myDataType;
  }

  public void setDataType(@Nullable String dataType) {
    myDataType = dataType;
  }

  public void addDeclaration(@Nullable PsiElement declaration) {
    if (declaration != null) {
      myDeclarations.add(createPointerFor(declaration));
    }
  }

  /**
   * @return the calls that declared the column, oldest first; those that are no longer valid are left out
   */
  @NotNull
  public List<PsiElement> getDeclarations() {
    List<PsiElement> result = new ArrayList<>();
    for (SmartPsiElementPointer<PsiElement> pointer : myDeclarations) {
      PsiElement element = pointer.getElement();
      // A pointer whose element was deleted returns null.
      if (element != null && element.isValid()) result.add(element);
    }
    return result;
  }

  @Override
  public String toString() {
    // A null name or type prints as "null".
    return myName + ": " + myDataType;
  }
}
