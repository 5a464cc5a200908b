/*
 * Wraps a debugger-side RubyValue as an IDE XValue so it can be shown in the variables and watches
 * trees. Presentation pairs the value text with a type name that is hidden for core types and
 * tooltips. Children are read from the value's variables on a pooled thread. Source navigation
 * parses the variable name as a code fragment at the stored position and resolves it inside a read
 * action. Type navigation looks up the class constant by its fully qualified name. Two instances
 * are equal when name and value match.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback;
import com.intellij.xdebugger.frame.XNavigatable;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation;
import com.intellij.xdebugger.impl.ui.XDebugSessionTab;
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchNodeImpl;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyValueModifier;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyExpressionCodeFragmentImpl;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.model.RubyValue;

@SuppressWarnings({"ClassHasNoToStringMethod", "OverlyComplexClass"})
public class RubyDebugValue extends XValue {
  private static final Logger LOG = Logger.getInstance(RubyDebugValue.class);
  protected final Project myProject;
  @Nullable
  protected final XSourcePosition myPosition;
  @NotNull private final String myName;
  @NotNull protected RubyValue myValue;
  // Decides whether getEvaluationExpression hands out myName or null.
  private final boolean myCanEvaluate;
  protected final RubyStackFrame myFrame;
  // Default node icon; getWatchesAwareIcon may replace it with the watch icon.
  @NotNull private final Icon myIcon;

  // Uses the generic debugger value icon; subclasses can pick another through the protected
  // constructor.
  public RubyDebugValue(final Project project,
                        final XSourcePosition position,
                        @NotNull final String name,
                        @NotNull final RubyValue value,
                        final boolean canEvaluate,
                        final RubyStackFrame frame) {
    this(project, position, name, value, canEvaluate, frame, AllIcons.Debugger.Value);
  }

  protected RubyDebugValue(final Project project,
                           @Nullable final XSourcePosition position,
                           @NotNull final String name,
                           @NotNull final RubyValue value,
                           final boolean canEvaluate,
                           final RubyStackFrame frame,
                           @NotNull final Icon icon) {
    myProject = project;
    myPosition = position;
    myName = name;
    myValue = value;
    myCanEvaluate = canEvaluate;
    myFrame = frame;
    myIcon = icon;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  protected Icon computeIconForNode(@NotNull XValueNode node) {
    return getWatchesAwareIcon(node);
  }

  @NotNull
  protected XValuePresentation getPresentation(@NotNull XValuePlace place) {
    return new RubyInlinePresentation(RubyDebuggerSupportUtils.getRubyValuePresentationString(myValue), getPresentableTypeName(place));
  }

  public void computePresentation(@NotNull final XValueNode node, @NotNull XValuePlace place) {
    // A node the tree has already discarded gets no presentation or evaluator.
    if (node.isObsolete()) {
      return;
    }

    // The node is marked expandable only when the Ruby value reports variables; computeChildren
    // fills it later.
    node.setPresentation(computeIconForNode(node), getPresentation(place), myValue.hasVariables());
    RubyDebuggerSupportUtils.setFullValueEvaluatorIfNeeded(myValue, node);
  }

  /**
   * Built-in core types are shown without a type name.
   */
  @Nullable
  protected String getPresentableTypeName(@NotNull XValuePlace place) {
    // Tooltips never show a type name, whatever the value's class.
    if (place == XValuePlace.TOOLTIP) return null;

    String typeName = myValue.getReferenceTypeName();
    // For example, a String value shows only its text, while an instance of a user class Foo shows
    // its text with "Foo" as the type.
    if ("Array".equals(typeName) ||
        "Hash".equals(typeName) ||
        "NilClass".equals(typeName) ||
        "TrueClass".equals(typeName) ||
        "FalseClass".equals(typeName) ||
        "Bignum".equals(typeName) ||
        "Fixnum".equals(typeName) ||
        "Float".equals(typeName) ||
        "String".equals(typeName) ||
        "Integer".equals(typeName) ||
        "Symbol".equals(typeName)) {
      return null;
    }

    return typeName;
  }

  public void computeChildren(@NotNull final XCompositeNode node) {
    // Reading variables can throw RubyDebuggerException, so it runs off the calling thread. A
    // failure is only logged at info level, and this call then adds no children to the node.
    com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        doComputeChildren(node);
      }
      catch (RubyDebuggerException e) {
        LOG.info(e);
      }
    });
  }

  protected void doComputeChildren(@NotNull XCompositeNode node) throws RubyDebuggerException {
    RubyDebuggerSupportUtils.addRubyVariablesToNode(myProject, myPosition, node, myValue.getVariables(), myFrame, true);
  }

  public final String getEvaluationExpression() {
    // Only values created with canEvaluate expose their name as an expression; the others return
    // null.
    return myCanEvaluate ? myName : null;
  }

  @Override
  public void computeSourcePosition(@NotNull final XNavigatable navigatable) {
    computeSourcePosition(navigatable, false);
  }

  // With inline set, the navigatable also gets myPosition after any resolved declaration, so the
  // inline callback receives the current position as well.
  private void computeSourcePosition(@NotNull final XNavigatable navigatable, final boolean inline) {
    // self, block and values without a position are skipped. Only names that TextUtil accepts as
    // CID or field get past the next check.
    if ("self".equals(myName) || "block".equals(myName) || myPosition == null) return;
    if (!TextUtil.isCID(myName) && !TextUtil.isField(myName)) return;

    final VirtualFile positionFile = myPosition.getFile();
    final int positionOffset = myPosition.getOffset();

    // The name becomes an expression fragment placed in the context of the position's file and
    // offset, so resolution sees the scope at that point.
    final Document document = RubyDebuggerSupportUtils.createDocument(myName, myProject, positionFile, positionOffset);
    PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
    LOG.assertTrue(file != null);
    // Assumes the fragment is a RubyExpressionCodeFragmentImpl with at least one statement; only
    // that first statement's reference is resolved.
    final PsiReference reference = ((RubyExpressionCodeFragmentImpl)file).getCompoundStatement().getStatements().get(0).getReference();
    if (reference instanceof RPsiPolyVariantReference) {
      // Resolving touches PSI, so it runs on a pooled thread inside a read action; the navigatable
      // is filled asynchronously.
      ApplicationManager.getApplication().executeOnPooledThread(() -> ReadAction.run(() -> {
            List<PsiElement> resolveResults = ResolveUtil.multiResolve(reference, true);
            PsiElement resolveResult;
            // A single result is used even when it lies in another file or after the position.
            // With several, candidates at offsets 10, 40 and 90 and a position offset of 60 leave
            // 10 and 40, and 40 wins; if none qualify, no declaration is set.
            if (resolveResults.size() == 1) {
              resolveResult = resolveResults.get(0);
            }
            else {
              // pick the closest declaration preceding the current position in the same file
              resolveResult = resolveResults
                .stream()
                .filter(r -> positionFile.equals(PsiUtilCore.getVirtualFile(r)) && r.getTextRange().getStartOffset() < positionOffset)
                .max(Comparator.comparing(PsiElement::getTextOffset)).orElse(null);
            }
            if (resolveResult != null) {
              XSourcePosition position = XDebuggerUtil.getInstance()
                .createPositionByOffset(resolveResult.getContainingFile().getVirtualFile(), resolveResult.getTextOffset());
              navigatable.setSourcePosition(position);
            }
            if (inline) {
              navigatable.setSourcePosition(myPosition);
            }
          }));
    }
  }

  @NotNull
  public ThreeState computeInlineDebuggerData(@NotNull XInlineDebuggerDataCallback callback) {
    // Returns YES at once, although the position reaches the callback later from the pooled
    // thread.
    computeSourcePosition(callback::computed, true);
    return ThreeState.YES;
  }

  @Override
  public void computeTypeSourcePosition(@NotNull final XNavigatable navigatable) {
    // The runtime class name is treated as a constant FQN; if no symbol matches, the navigatable
    // is left untouched.
    final Symbol symbol = SymbolUtil.findConstantByFQN(myProject, myValue.getReferenceTypeName());

    if (symbol != null) {
      // The position's file serves as context for picking declarations and is null without a
      // position; only the first declaration found is used.
      final PsiFile psiFile = myPosition != null ? PsiManager.getInstance(myProject).findFile(myPosition.getFile()) : null;
      PsiElement declaration = ContainerUtil.getFirstItem(symbol.getAllDeclarations(psiFile));
      if (declaration != null) {
        XSourcePosition position = XDebuggerUtil.getInstance()
          .createPositionByOffset(declaration.getContainingFile().getVirtualFile(), declaration.getTextOffset());
        navigatable.setSourcePosition(position);
      }
    }
  }

  @Override
  public boolean canNavigateToSource() {
    return myPosition != null;
  }

  @Override
  public boolean canNavigateToTypeSource() {
    // Always true, even though computeTypeSourcePosition may find nothing to navigate to.
    return true;
  }

  @Override
  public XValueModifier getModifier() {
    // Each call builds a fresh modifier bound to this frame, name and value.
    return new RubyValueModifier(myFrame, myName, myValue);
  }

  @Override
  public boolean equals(final Object o) {
    // Equality and hashCode use only name and value; position, frame, icon and canEvaluate are
    // ignored.
    if (this == o) return true;
    if (!(o instanceof RubyDebugValue)) return false;

    final RubyDebugValue value = (RubyDebugValue)o;

    if (!myName.equals(value.myName)) return false;
    if (!myValue.equals(value.myValue)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + myValue.hashCode();
    return result;
  }

  @NotNull
  private Icon getWatchesAwareIcon(@NotNull XValueNode node) {
    // Non-watch nodes keep myIcon. Watch nodes get the watch icon unless the current session tab
    // keeps watches out of the variables view; with no current session they also get the watch
    // icon.
    if (!(node instanceof WatchNodeImpl)) return myIcon;
    XDebugSession session = XDebuggerManager.getInstance(myProject).getCurrentSession();
    if (session != null) {
      // Assumes the session is an XDebugSessionImpl.
      final XDebugSessionTab sessionTab = ((XDebugSessionImpl)session).getSessionTab();
      if (sessionTab != null && !sessionTab.isWatchesInVariables()) {
        return myIcon;
      }
    }

    return AllIcons.Debugger.Db_watch;
  }

  // The regular rendering shows the value string converted to the IDE encoding. The compact
  // rendering instead asks the node's own container for its owner's compact value.
  private static class RubyInlinePresentation extends XRegularValuePresentation implements XValueCompactPresentation {
    RubyInlinePresentation(String value, String typeName) {
      super(RubyDebuggerSupportUtils.convertToIdeEncoding(value), typeName);
    }

    @Override
    public void renderValue(@NotNull XValueTextRenderer renderer,
                            @Nullable XValueNodeImpl valueNode) {
      // Without a tree node there is no container to read, so nothing is rendered.
      if (valueNode == null) return;

      // Assumes the node's container is a RubyDebugValue.
      RubyDebugValue container = (RubyDebugValue)valueNode.getValueContainer();
      renderer.renderValue(RubyDebuggerSupportUtils.convertToIdeEncoding(container.myValue.getOwner().getCompactValue()));
    }
  }
}
