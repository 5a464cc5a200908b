/*
 * Builds code-completion items for resolved symbols. createLookupItemBySymbol lets each registered
 * RubyCompletionProvider try first and takes the first non-null item. Failing that,
 * createLookupItemImpl builds a RubyLookupElement, PSI-backed when the symbol has a declaring
 * element, with its icon from getLookupItemIcon and its priority from determineGroupingByType.
 * Method-like symbols get an insert handler from a MethodInsertHandlerCreator, falling back to the
 * no-signature creator. insertAndMoveCaret is a helper for insert handlers: it pastes extra lines
 * after the completed text and places the caret.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import icons.RubyIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyInsertHandlerExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyAbstractMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyPsiLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Builds the completion items of symbols: name, icon by kind, the owner as type text, priority by
 * kind, and for methods the insert handler that adds their call's parentheses or block.
 */
public final class SymbolLookupUtil {
  private SymbolLookupUtil() {
  }

  /**
   * The item that a registered completion provider makes for the symbol, else the default one.
   */
  @Nullable
  public static LookupElement createLookupItemBySymbol(@NotNull Symbol symbol,
                                                       @Nullable Symbol typeSourceSymbol,
                                                       @Nullable RType originalType,
                                                       @NotNull String name,
                                                       boolean bold,
                                                       boolean isColonReference,
                                                       boolean isInsertHandlerCanBeApplied) {
    // A handler creator is looked up only for method-like symbols; for every other kind it stays
    // null, and providers receive null.
    MethodInsertHandlerCreator handlerCreator = Types.METHODS_LIKE.contains(symbol.getType())
                                                ? RubyInsertHandlerExtensionsManager.getInstance().getHandlerFor(symbol)
                                                : null;
    // Providers are asked in extension order and the first non-null item is returned as it is,
    // without the colon-reference priority below.
    for (RubyCompletionProvider provider : RubyCompletionProvider.EP_NAME.getExtensionList()) {
      LookupElement item = provider.createLookupItem(symbol, name, bold, typeSourceSymbol, originalType, isInsertHandlerCanBeApplied,
                                                     handlerCreator, symbol.getFQNWithNesting());
      if (item != null) return item;
    }
    LookupElement item = createLookupItemImpl(symbol, originalType, name, bold, isInsertHandlerCanBeApplied,
                                              handlerCreator != null ? handlerCreator : createNoSignatureHandlerCreator());
    // After a "::" reference, modules, classes and constants are wrapped again with a
    // colon-reference group over the priority from createLookupItemImpl. Other kinds keep that
    // priority.
    if (isColonReference) {
      Type type = symbol.getType();
      RubyCompletionGrouping grouping = Types.MODULE_OR_CLASS.contains(type) ? RubyCompletionGrouping.MODULE_OR_CLASS_IN_COLON_REF
                                        : type == Type.CONSTANT ? RubyCompletionGrouping.CONSTS_IN_COLON_REF
                                        : null;
      if (grouping != null) return PrioritizedLookupElement.withPriority(item, grouping.getValue());
    }
    return item;
  }

  /**
   * The default item of a symbol, prioritized by its kind (bold members first).
   */
  @NotNull
  public static LookupElement createLookupItemImpl(@NotNull Symbol symbol,
                                                   @Nullable RType originalType,
                                                   @NotNull String name,
                                                   boolean bold,
                                                   boolean isInsertHandlerCanBeApplied,
                                                   @NotNull MethodInsertHandlerCreator insertHandlerCreator) {
    Type type = symbol.getType();
    // The type text is the display name of the parent symbol, and is empty when the symbol has no
    // parent.
    String typeText = RContainerPresentationUtil.getPresentableSymbolName(symbol.getParentSymbol(), symbol.getPsiElement());
    Icon icon = getLookupItemIcon(type, symbol);
    PsiElement element = getSymbolOriginalElement(symbol);
    // A handler is made only when the caller allows it and the symbol is method-like. A declaring
    // element that is not an RPsiElement is passed to the creator as null.
    RubyMethodInsertHandler handler = isInsertHandlerCanBeApplied && Types.METHODS_LIKE.contains(type)
                                      ? insertHandlerCreator.createInsertHandler(element instanceof RPsiElement ? (RPsiElement)element : null)
                                      : null;
    RubyLookupElement item;
    // With a declaring element the item is PSI-backed; otherwise a plain item is built from the
    // name alone.
    if (element != null) {
      item = handler != null
             ? new RubyPsiLookupElement(name, null, typeText, element, bold, icon, handler)
             : new RubyPsiLookupElement(name, null, typeText, element, bold, icon);
    }
    else {
      item = handler != null
             ? new RubyLookupElement(name, null, typeText, bold, icon, null, handler)
             : new RubyLookupElement(name, null, typeText, bold, icon, null);
    }
    // Bold items take BOLDED ahead of any kind group, and kinds with no group fall back to
    // GENERAL. Example: a bold local variable gets BOLDED, and a non-bold instance field gets
    // INSTANCE_FIELDS.
    RubyCompletionGrouping grouping = bold ? RubyCompletionGrouping.BOLDED : determineGroupingByType(type);
    return PrioritizedLookupElement.withPriority(item, (grouping != null ? grouping : RubyCompletionGrouping.GENERAL).getValue());
  }

  /**
   * The item of a method with a given look: type text, priority and icon.
   */
  @NotNull
  public static LookupElement createLookupItemForMethod(@NotNull String name,
                                                        @Nullable PsiElement declaration,
                                                        boolean bold,
                                                        @Nullable String typeText,
                                                        @NotNull RubyCompletionGrouping grouping,
                                                        @Nullable Icon icon,
                                                        @NotNull Symbol symbol,
                                                        boolean isInsertHandlerCanBeApplied,
                                                        @Nullable MethodInsertHandlerCreator insertHandlerCreator) {
    // Unlike createLookupItemImpl, the handler here depends only on the caller's flag, not on the
    // symbol's kind. The priority comes straight from the given grouping.
    MethodInsertHandlerCreator creator = insertHandlerCreator != null ? insertHandlerCreator : createNoSignatureHandlerCreator();
    RubyMethodInsertHandler handler = isInsertHandlerCanBeApplied
                                      ? creator.createInsertHandler(declaration instanceof RPsiElement ? (RPsiElement)declaration : null)
                                      : null;
    // An icon the caller passes wins over the symbol's own icon or the icon of its kind.
    Icon itemIcon = icon != null ? icon : getLookupItemIcon(symbol.getType(), symbol);
    RubyLookupElement item;
    if (declaration != null) {
      item = handler != null
             ? new RubyPsiLookupElement(name, null, typeText, declaration, bold, itemIcon, handler)
             : new RubyPsiLookupElement(name, null, typeText, declaration, bold, itemIcon);
    }
    else {
      item = handler != null
             ? new RubyLookupElement(name, null, typeText, bold, itemIcon, null, handler)
             : new RubyLookupElement(name, null, typeText, bold, itemIcon, null);
    }
    return PrioritizedLookupElement.withPriority(item, grouping.getValue());
  }

  /**
   * Methods without a known signature are inserted by name only.
   */
  @NotNull
  public static MethodInsertHandlerCreator createNoSignatureHandlerCreator() {
    // The anonymous subclass overrides nothing, so only the behaviour of
    // RubyAbstractMethodInsertHandler applies to the given declaration.
    return declaration -> new RubyAbstractMethodInsertHandler(declaration) {
    };
  }

  @Nullable
  public static RubyCompletionGrouping determineGroupingByType(@Nullable Type type) {
    // Tests run in order, so the first matching test decides the group. Null or an unlisted kind
    // gives null, which createLookupItemImpl turns into GENERAL.
    if (type == null) return null;
    if (type == Type.LOCAL_VARIABLE || type == Type.METHOD_PARAMETER) return RubyCompletionGrouping.LOCAL_OR_PARAMETER;
    if (type == Type.INSTANCE_FIELD) return RubyCompletionGrouping.INSTANCE_FIELDS;
    if (type == Type.CLASS_FIELD) return RubyCompletionGrouping.CLASS_FIELDS;
    if (Types.MODULE_OR_CLASS.contains(type)) return RubyCompletionGrouping.MODULE_OR_CLASS;
    if (type == Type.CONSTANT) return RubyCompletionGrouping.CONSTS;
    if (Types.METHODS_LIKE.contains(type) || type == Type.GLOBAL_VARIABLE) return RubyCompletionGrouping.GENERAL;
    return null;
  }

  /**
   * The symbol's own icon when it has one, else the icon of its kind.
   */
  @Nullable
  public static Icon getLookupItemIcon(@NotNull Type type, @Nullable Symbol symbol) {
    // Order matters here. CLASS_METHOD is tested before METHODS_LIKE, so class methods get the
    // static-marked icon instead of the plain method one. FIELDS is tested before LOCAL_VARIABLE.
    if (symbol != null && symbol.getExplicitIcon() != null) return symbol.getExplicitIcon();
    if (type.isClass()) return AllIcons.Nodes.Class;
    if (type == Type.MODULE) return RubyIcons.Ruby.Nodes.Module;
    if (type == Type.CONSTANT) return AllIcons.Nodes.Constant;
    if (type == Type.ALIAS) return AllIcons.Nodes.Alias;
    if (type == Type.CLASS_METHOD) return RMethodPresentationUtil.createStaticIcon(AllIcons.Nodes.Method);
    if (Types.METHODS_LIKE.contains(type)) return AllIcons.Nodes.Method;
    if (type == Type.GLOBAL_VARIABLE) return AllIcons.Nodes.Gvariable;
    if (type == Type.METHOD_PARAMETER) return AllIcons.Nodes.Parameter;
    if (Types.FIELDS.contains(type)) return RubyIcons.Ruby.Nodes.Variable;
    if (type == Type.LOCAL_VARIABLE) return AllIcons.Nodes.Variable;
    return null;
  }

  /**
   * The element the symbol was declared by.
   */
  @Nullable
  public static PsiElement getSymbolOriginalElement(@Nullable Symbol symbol) {
    return symbol != null ? symbol.getPsiElement() : null;
  }

  /**
   * Inserts the lines after the completed name, each later line with the indentation of the
   * current one, and puts the caret at the column of the given line (at the end for a negative
   * column).
   */
  public static void insertAndMoveCaret(@NotNull String[] lines, int column, int line, @NotNull InsertionContext context) {
    Document document = context.getDocument();
    int offset = context.getTailOffset();
    CharSequence text = document.getCharsSequence();
    // First walk back from the tail to the start of its line, then forward over spaces and tabs.
    // The characters passed over form the line's indentation, which later lines copy.
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indentEnd = lineStart;
    while (indentEnd < offset && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    String indent = text.subSequence(lineStart, indentEnd).toString();

    StringBuilder inserted = new StringBuilder();
    int caret = -1;
    for (int i = 0; i < lines.length; i++) {
      // Each later line starts on a new line with that indentation, while the first line continues
      // right after the tail.
      if (i > 0) inserted.append('\n').append(indent);
      if (i == line && column >= 0) caret = inserted.length() + Math.min(column, lines[i].length());
      inserted.append(lines[i]);
    }
    document.insertString(offset, inserted);
    // When no caret was set, because the column is negative or the line index is outside the
    // array, the caret goes to the end of the inserted text.
    context.getEditor().getCaretModel().moveToOffset(offset + (caret >= 0 ? caret : inserted.length()));
  }
}
