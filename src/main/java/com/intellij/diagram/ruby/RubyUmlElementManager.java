/*
 * Bridges Ruby PSI to the diagram framework, with RContainer as the node type. findInDataContext
 * picks the starting class or module from an action's data context. It tries the selected PSI
 * element first, then the class or module around the editor caret, then a top-level class matching
 * the current Ruby file's name. getNodeItems lists a node's methods, fields with repeated names
 * dropped, and constants. getItemName renders any of these, or a container, as text. Only classes
 * and modules are accepted as nodes.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RubyUmlElementManager extends AbstractDiagramElementManager<RContainer> {

  @Override
  public RContainer findInDataContext(DataContext context) {
    // Without a project no lookup is tried and the result is null.
    Project project = CommonDataKeys.PROJECT.getData(context);
    if (project == null) return null;
    PsiElement element =  CommonDataKeys.PSI_ELEMENT.getData(context);
    if (element instanceof RClass || element instanceof RModule) {
      return (RContainer)element;
    }

    // When an editor is present, element is overwritten with the caret lookup, so a PsiFile taken
    // from PSI_ELEMENT is used below only when there is no editor.
    Editor editor = CommonDataKeys.EDITOR.getData(context);
    if (editor != null) {
      element = PsiTreeUtil.getParentOfType(PsiUtilBase.getElementAtCaret(editor), RClass.class, RModule.class);
      if (element != null) return (RContainer) element;
    }

    PsiFile file = (element instanceof PsiFile)? (PsiFile)element : CommonDataKeys.PSI_FILE.getData(context);
    if (file instanceof RFile) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null) {
        RContainer container = (RContainer) file;
        // The file's base name, passed through NamingConventions.toCamelCase, is compared with
        // each top-level class name; the first equal one wins and no match gives null.
        String name = virtualFile.getNameWithoutExtension();
        return RContainerUtil.getTopLevelClasses(container).stream()
          .filter(s -> s.getName().equals(NamingConventions.toCamelCase(name)))
          .findFirst()
          .orElse(null);
      }
    }

    return null;
  }

  @Override
  public Object[] getNodeItems(RContainer container) {
    if (container instanceof RClass || container instanceof RModule) {
      List<Object> elements = new ArrayList<>();
      // Items go in a fixed order: methods, then fields with repeated names dropped, then
      // constants.
      elements.addAll(((RMethodHolder)container).getMethods_2());
      List<RField> declarations = ((RFieldHolder)container).getFieldsDeclarations();
      elements.addAll(filterDuplicatedFields(declarations));
      elements.addAll(((RConstantHolder)container).getConstantDeclarations());
      // Both empty branches return the shared PsiElement.EMPTY_ARRAY rather than a new array.
      return elements.isEmpty()? PsiElement.EMPTY_ARRAY : elements.toArray();
    } else {
      return PsiElement.EMPTY_ARRAY;
    }
  }

  public boolean isAcceptableAsNode(Object element) {
    return element instanceof RClass || element instanceof RModule;
  }

  @Override
  public String getElementTitle(RContainer element) {
    return element.getName();
  }

  public SimpleColoredText getItemName(Object element, DiagramState presentation) {
    String text = null;
    // Classes and modules show their fully qualified name with nesting, and other valid containers
    // show their plain name; an invalid container falls through to the later branches.
    if (element instanceof RContainer && ((RContainer) element).isValid()) {
      if (element instanceof RClass || element instanceof RModule) {
        Symbol symbol = SymbolUtil.getSymbolByContainer((RContainer) element);
        if (symbol != null) {
          text = symbol.getFQNWithNesting().toString();
        }
      } else {
        text = ((RContainer)element).getName();
      }
    }
    else if (element instanceof PsiNamedElement) {
      text = ((PsiNamedElement) element).getName();
    }
    else {
      text = "";
    }
    // A null from a class or module without a symbol, or from getName, falls back to the element's
    // toString.
    if (text == null){
      text = element.toString();
    }
    return new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Nullable
  @Override
  public String getNodeTooltip(RContainer element) {
    return null;
  }

  /**
   * Keeps the first field of each name and preserves order, so fields named a, b, a come back as
   * a, b.
   */
  private static List<RField> filterDuplicatedFields(@NotNull List<RField> source) {
    Set<String> names = new HashSet<>();
    List<RField> result = new ArrayList<>();
    for (RField field : source) {
      if (!names.contains(field.getName())) {
        names.add(field.getName());
        result.add(field);
      }
    }
    return result;
  }
}
