/*
 * Links a name inside a documentation element to a parameter of a Ruby method. The constructor
 * snapshots the method's arguments and the referenced text, so resolve and getVariants work from
 * those captured values. Renaming splices the new name into the element's text and swaps in a
 * freshly parsed element.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class YARDParameterReference extends PsiReferenceBase {
  private final List<RArgument> myArguments;
  private final String myName;

  public YARDParameterReference(PsiElement element, TextRange textRange, RMethod method) {
    super(element, textRange, true);
    myArguments = method.getArguments();
    // For element text "@param foo" and range 7..10, the stored name is "foo".
    myName = element.getText().substring(textRange.getStartOffset(), textRange.getEndOffset());
  }

  @Override
  public PsiElement resolve() {
    for (RArgument argument : myArguments) {
      if (myName.equals(argument.getName())) {
        // Returns the argument's identifier rather than the whole argument node.
        return argument.getIdentifier();
      }
    }
    return null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    ArrayList<String> result = new ArrayList<String>();
    for (RArgument argument : myArguments) {
      result.add(argument.getName());
    }

    return ArrayUtil.toObjectArray(result);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    String content = getElement().getText();
    TextRange range = getRangeInElement();
    String newContent = content.substring(0, range.getStartOffset()) + newElementName + content.substring(range.getEndOffset());
    // Parses the edited text as a Ruby file and uses its first child as the replacement; for
    // example, "@param foo" renamed to "bar" is reparsed from "@param bar".
    PsiElement fileElement = RubyElementFactory.createRubyFile(getElement().getProject(), newContent).getFirstChild();
    return myElement.replace(fileElement);
  }
}
