/*
 * Helpers the Ruby debugger uses to show values, build evaluation contexts and gather names worth
 * watching in a scope. Value strings longer than a fixed limit are shown cut short, and the node
 * gets the full text as an evaluator. Expression documents get a context element, found by
 * scanning the source line from an offset for the first Ruby token and mapping it to its
 * control-flow node. Variables are wrapped as debug values and added to a tree node, skipping
 * blank names. The collect methods walk a scope's PSI under read access and add each distinct name
 * or expression once to the caller's list.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.ImmediateFullValueEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValue;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.RControlFlowBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;

public class RubyDebuggerSupportUtils {
  /**
   * Limit in characters: a 1500-character value is shown as its first 1000 characters, while one
   * of exactly 1000 passes whole because both checks use a strict greater-than.
   */
  private static final int MAX_SHORT_STRING_LENGTH = 1000;

  private RubyDebuggerSupportUtils() {
  }

  @NotNull
  public static String getRubyValuePresentationString(@NotNull final RubyValue value) {
    final String valueString = value.getValueString();
    if (valueString.length() > MAX_SHORT_STRING_LENGTH) {
      return valueString.substring(0, MAX_SHORT_STRING_LENGTH);
    }
    return valueString;
  }

  /**
   * Uses the same threshold as the presentation method, so a node gets a full-value evaluator
   * exactly when its shown text was cut; the evaluator holds the whole string already read from
   * the value.
   */
  public static void setFullValueEvaluatorIfNeeded(@NotNull final RubyValue value, @NotNull final XValueNode node) {
    final String fullStringRepresentation = value.getValueString();
    if (fullStringRepresentation.length() > MAX_SHORT_STRING_LENGTH) {
      node.setFullValueEvaluator(new ImmediateFullValueEvaluator(fullStringRepresentation));
    }
  }

  /**
   * The offset is only used when a context file is given; with no file the code fragment is
   * created with a null context. The returned document is whatever the document manager maps to
   * the new fragment.
   */
  public static Document createDocument(@NotNull final String text, @NotNull final Project project,
                                        @Nullable final VirtualFile contextVirtualFile, final int contextOffset) {
    RPsiElement context = null;
    if (contextVirtualFile != null) {
      context = getContextElement(contextVirtualFile, contextOffset, project);
    }
    final RubyExpressionCodeFragment codeFragment = RubyElementFactory.createExpressionCodeFragment(project, text, context, true);
    return PsiDocumentManager.getInstance(project).getDocument(codeFragment);
  }

  @Nullable
  public static RPsiElement getContextElement(@NotNull final VirtualFile virtualFile,
                                              int offset,
                                              @NotNull final Project project) {
    // Returns null for an invalid file, a file with no document, no view provider or no Ruby PSI,
    // or an offset outside 0 to text length minus one.
    if (!virtualFile.isValid()) return null;

    final Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    if (document == null) {
      return null;
    }
    final FileViewProvider viewProvider = PsiManager.getInstance(project).findViewProvider(virtualFile);

    if (viewProvider == null) {
      return null;
    }
    final PsiFile file = viewProvider.getPsi(RubyLanguage.INSTANCE);
    if (file == null) {
      return null;
    }

    if (offset < 0 || offset >= document.getTextLength()) {
      return null;
    }

    // The scan never goes past the end of the line holding the starting offset.
    final int lineEndOffset = document.getLineEndOffset(document.getLineNumber(offset));

    // Whitespace, comments and leaves whose type is not a Ruby element type are skipped; each next
    // probe starts one character past the end of the skipped leaf. Example: for a line of three
    // spaces then foo, probing offset 0 hits the whitespace ending at 3, so the next probe is
    // offset 4, inside foo.
    do {
      PsiElement element = file.findElementAt(offset);
      if (element == null) return null;
      if (!(element instanceof PsiWhiteSpace) &&
          !(element instanceof PsiComment) &&
          element.getNode().getElementType() instanceof RubyElementType) {
        // The first accepted leaf is mapped to its control-flow node element, which becomes the
        // evaluation context.
        return RControlFlowBuilder.getControlFlowNodeElement(element);
      }

      offset = element.getTextRange().getEndOffset() + 1;
    }
    while (offset < lineEndOffset);

    return null;
  }

  @Nullable
  public static TextRange getExpressionAtOffset(@NotNull Project project, @NotNull Document document, int offset) {
    final PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) {
      return null;
    }
    PsiElement elementAt = file.findElementAt(offset);

    final RExpression expr = RubyPsiUtil.getCoveringExpression(elementAt);
    if (expr == null) {
      return null;
    }

    if (expr instanceof RIdentifier) {
      final RIdentifier rIdentifier = (RIdentifier)expr;
      if (rIdentifier.isParameterDeclaration() || rIdentifier.isLocalVariable()) {
        return rIdentifier.getTextRange();
      }
    }

    if (expr instanceof RField || expr instanceof RGlobalVariable) {
      return expr.getTextRange();
    }

    if (TextUtil.isCIDOrColonQualifiedReference(expr.getText())) {
      return expr.getTextRange();
    }

    return null;
  }

  /**
   * Defaults alreadySorted to false and, through the next overload, isLastChildren to true.
   */
  public static void addRubyVariablesToNode(final Project project, final XSourcePosition position,
                                            @NotNull final XCompositeNode node,
                                            @NotNull final RubyVariable[] variables,
                                            @NotNull final RubyStackFrame frame,
                                            final boolean canEvaluate) {
    addRubyVariablesToNode(project, position, node, variables, frame, canEvaluate, false);
  }

  public static void addRubyVariablesToNode(final Project project, final XSourcePosition position,
                                            @NotNull final XCompositeNode node,
                                            @NotNull final RubyVariable[] variables,
                                            @NotNull final RubyStackFrame frame,
                                            final boolean canEvaluate,
                                            final boolean alreadySorted) {
    addRubyVariablesToNode(project, position, node, variables, frame, canEvaluate, alreadySorted, true);
  }

  public static void addRubyVariablesToNode(final Project project, final XSourcePosition position,
                                            @NotNull final XCompositeNode node,
                                            @NotNull final RubyVariable[] variables,
                                            @NotNull final RubyStackFrame frame,
                                            final boolean canEvaluate,
                                            final boolean alreadySorted,
                                            final boolean isLastChildren) {
    // Each variable is wrapped by the factory under its own name, keeping the array order.
    addRubyVariablesToNode(node, ContainerUtil.map(variables, variable ->
      RubyDebugValueFactory.create(project, position, frame, variable.getName(), variable, canEvaluate)), alreadySorted, isLastChildren);
  }

  public static void addRubyVariablesToNode(@NotNull final XCompositeNode node,
                                            @NotNull final List<RubyDebugValue> debugValues,
                                            final boolean alreadySorted, final boolean isLastChildren) {
    // An obsolete node gets no children at all.
    if (node.isObsolete()) return;
    final XValueChildrenList values = new XValueChildrenList();
    node.setAlreadySorted(alreadySorted);
    for (RubyDebugValue value : debugValues) {
      // Names are re-decoded into the IDE charset before the blank check, so a name that becomes
      // empty or all spaces is dropped.
      final String name = convertToIdeEncoding(value.getName());
      if (StringUtil.isEmptyOrSpaces(name)) continue;
      values.add(name, value);
    }
    // isLastChildren tells the node whether further children batches will follow.
    node.addChildren(values, isLastChildren);
  }

  /**
   * Adds class and instance variable names, as written in the source, in the order first met; the
   * scope visitor keeps it out of nested classes and modules. Callers must hold read access, which
   * the first line asserts.
   */
  public static void collectFieldsMentionedInContext(@NotNull RContainer scope, @NotNull final List<? super String> collector) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // Duplicates are filtered only within this call; names the collector already holds are not
    // checked.
    final Set<String> processedNames = Sets.newHashSet();

    scope.acceptChildren(new RubyDebuggerScopeVisitor(scope) {
      @Override
      public void visitRClassVariable(RClassVariable rClassVariable) {
        final String name = rClassVariable.getText();
        if (processedNames.add(name)) collector.add(name);
      }

      @Override
      public void visitRInstanceVariable(RInstanceVariable rInstanceVariable) {
        final String name = rInstanceVariable.getText();
        if (processedNames.add(name)) collector.add(name);
      }
    });
  }

  /**
   * Uses the plain recursive visitor, so unlike the field and constant collectors it also descends
   * into nested classes and modules. Returns the set of distinct global names it found.
   */
  public static Set<String> addGlobalsMentionedInContext(@NotNull RContainer scope, @NotNull final List<? super String> collector) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final Set<String> globals = Sets.newHashSet();
    scope.acceptChildren(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRGlobalVariable(RGlobalVariable rGlobalVariable) {
        final String name = rGlobalVariable.getText();
        if (globals.add(name)) collector.add(name);
      }
    });
    return globals;
  }

  public static void collectContextInfoFromProviders(@NotNull RContainer scope, XSourcePosition xSourcePosition,
                                                     @NotNull final List<? super String> collector) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final Set<String> processedNames = Sets.newHashSet();
    // Expressions are deduplicated across all registered providers, keeping the first provider's
    // order.
    for (ContextInfoProvider provider : ContextInfoProvider.EP_NAME.getExtensions()) {
      List<String> expressions = provider.getEvaluateExpression(scope, xSourcePosition);
      for (String expression : expressions) {
        if (processedNames.add(expression)) collector.add(expression);
      }
    }
  }

  public static void collectConstantsMentionedInContext(@NotNull RContainer scope, @NotNull final List<? super String> collector) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final Set<String> processedNames = Sets.newHashSet();
    scope.acceptChildren(new RubyDebuggerScopeVisitor(scope) {
      // A reference whose whole path is constant ids is added as one full path and not descended
      // into. Otherwise only its receiver is visited, so no other child of the reference is seen.
      // Example: for Foo::Bar.baz the last segment fails, the receiver Foo::Bar is visited, and
      // the full path of Foo::Bar is added.
      @Override
      public void visitRReference(RReference reference) {
        String classFqn = getClassFqn(reference);
        if (classFqn != null) {
          if (processedNames.add(classFqn)) collector.add(classFqn);
        }
        else {
          final RPsiElement receiver = reference.getReceiver();
          if (receiver != null) {
            receiver.accept(this);
          }
        }
      }

      @Override
      public void visitRConstant(RConstant rConstant) {
        final String fqn = rConstant.getText();
        if (processedNames.add(fqn)) collector.add(fqn);
      }

      @Nullable
      private String getClassFqn(RReference rReference) {
        FQN fqn = RNameUtilCore.getPath(rReference);
        // A single segment failing the constant-id check makes the whole reference non-constant.
        for (String path : fqn.asList()) {
          if (!TextUtil.isConstId(path)) {
            return null;
          }
        }

        return fqn.getFullPath();
      }
    });
  }

  public static String convertToIdeEncoding(final String value) {
    // Encodes as UTF-8 and decodes those bytes with the IDE default charset; when that charset is
    // UTF-8 the text comes back unchanged.
    return new String(value.getBytes(StandardCharsets.UTF_8), EncodingManager.getInstance().getDefaultCharset());
  }

  /**
   * A null session is ignored; only a current frame that is a Ruby stack frame has its thread's
   * frames invalidated.
   */
  public static void invalidateSessionFrames(XDebugSession session) {
    if (session != null) {
      final XStackFrame frame = session.getCurrentStackFrame();
      if (frame instanceof RubyStackFrame) {
        ((RubyStackFrame)frame).getRubyThread().invalidateFrames();
      }
    }
  }

  /**
   * Stops recursion at any class or module other than the scope itself; the check is by identity,
   * so reaching the scope still descends normally.
   */
  private static abstract class RubyDebuggerScopeVisitor extends RubyRecursiveElementVisitor {
    private final RContainer myScope;

    //don't go inner classes and modules
    RubyDebuggerScopeVisitor(RContainer scope) {
      myScope = scope;
    }

    @Override
    public void visitRClass(RClass rClass) {
      if (rClass != myScope) return;
      super.visitRClass(rClass);
    }

    @Override
    public void visitRModule(RModule rModule) {
      if (rModule != myScope) return;
      super.visitRModule(rModule);
    }
  }

  /**
   * Extension point whose providers return extra expressions to evaluate for a scope and source
   * position; collectContextInfoFromProviders merges their results.
   */
  public interface ContextInfoProvider {
    ExtensionPointName<ContextInfoProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.debug.infoProvider");

    @NotNull
    List<String> getEvaluateExpression(RContainer scope, XSourcePosition sourcePosition);
  }
}
