package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.rubyforge.debugcommons.model.RubyStepVariant;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

/**
 * Maps what the debugger reports about one line of a Ruby file onto the PSI of that line: the
 * control flow holder the line belongs to, the elements of a holder on the line, the call or block
 * a frame is suspended at, and the elements of smart step into variants.
 * <p>
 * The calls and blocks of the line are taken in the order Ruby evaluates them: receivers and
 * arguments before the call itself, a block when it is entered, before the calls inside it.
 */
public class RubyLocationMapper {
  private final int myLine;
  @NotNull private final VirtualFile myFile;
  @NotNull private final Project myProject;

  public RubyLocationMapper(int line, @NotNull VirtualFile file, @NotNull Project project) {
    myLine = line;
    myFile = file;
    myProject = project;
  }

  /**
   * The innermost control flow holder that holds the first non-blank character of the line; null
   * when the file is no Ruby file or the line is out of it.
   */
  @Nullable
  public ControlFlowHolder getControlFlowHolder() {
    // Reads PSI and the document, so the whole lookup runs in one read action.
    return ReadAction.compute(() -> {
      final TextRange lineRange = getLineRange();
      if (lineRange == null) return null;
      final PsiFile psiFile = getPsiFile();
      // Never null here: getLineRange returns a range only when the file is a Ruby file.
      final CharSequence text = psiFile.getViewProvider().getContents();
      int offset = lineRange.getStartOffset();
      // Skips the indentation: in "    foo" the element is found 4 characters past the line start.
      // On a blank line the search lands at the line end.
      while (offset < lineRange.getEndOffset() && Character.isWhitespace(text.charAt(offset))) {
        offset++;
      }
      final PsiElement element = psiFile.findElementAt(offset);
      // Not strict: the element found may be a holder itself.
      return element == null ? null : PsiTreeUtil.getParentOfType(element, ControlFlowHolder.class, false);
    });
  }

  /**
   * The elements of the holder that start on the line, in document order. The holders nested in it
   * are listed themselves, but not searched.
   */
  @Nullable
  public List<PsiElement> getElementsByControlFlowHolder(@NotNull ControlFlowHolder holder) {
    return ReadAction.compute(() -> {
      final TextRange lineRange = getLineRange();
      if (lineRange == null) return null;
      final List<PsiElement> result = new ArrayList<>();
      collectLineElements(holder, lineRange, result);
      return result;
    });
  }

  private static void collectLineElements(@NotNull PsiElement parent, @NotNull TextRange lineRange, @NotNull List<PsiElement> result) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      final TextRange range = child.getTextRange();
      // Skips children that end before the line starts.
      if (range == null || range.getEndOffset() <= lineRange.getStartOffset()) continue;
      // Siblings come in document order, so once one starts after the line, so do all that follow.
      if (range.getStartOffset() > lineRange.getEndOffset()) break;
      if (lineRange.contains(range.getStartOffset())) {
        result.add(child);
      }
      // A nested holder is listed but not searched; its own elements belong to it.
      if (!(child instanceof ControlFlowHolder)) {
        collectLineElements(child, lineRange, result);
      }
    }
  }

  /**
   * The range of the call or block the frame is suspended at. The location's methods are matched,
   * in turn, against the calls of the line; at a block location the block of the last matched call
   * is taken. Null when the location does not match the line.
   */
  @Nullable
  public TextRange getLocationTextRange(@NotNull RubySuspensionLocation location) {
    return ReadAction.compute(() -> {
      final List<PsiElement> sites = getLineSites();
      final int index = findLocationIndex(sites, location);
      if (index < 0) return null;
      PsiElement element = sites.get(index);
      // At a block location, the first block after the matched call in the site order is taken.
      // When there is none, the call's own range is kept.
      if (location.getType() == RubySuspensionLocation.Type.BLOCK) {
        final PsiElement block = findNext(sites, index + 1, RubySuspensionLocation.Type.BLOCK, null);
        if (block != null) element = block;
      }
      return element.getTextRange();
    });
  }

  /**
   * The elements of the smart step into variants: each variant takes the next call of its name
   * (or the next block) after the current location, in evaluation order. Variants with no such
   * element on the line are left out; null when the line has no PSI.
   */
  @Nullable
  public List<RubySmartStepIntoVariant> getStepVariantsElements(@Nullable RubySuspensionLocation location,
                                                                @NotNull List<RubyStepVariant> variants) {
    return ReadAction.compute(() -> {
      if (getLineRange() == null) return null;
      final List<PsiElement> sites = getLineSites();
      // An unmatched location gives -1 + 1 = 0, so the search starts from the line's first site.
      int from = location == null ? 0 : findLocationIndex(sites, location) + 1;
      final List<RubySmartStepIntoVariant> result = new ArrayList<>();
      for (RubyStepVariant variant : variants) {
        final int index = indexOfNext(sites, from, variant.getType(), variant.getText());
        if (index < 0) continue;
        result.add(new RubySmartStepIntoVariant(variant, sites.get(index)));
        // Each variant takes a later site than the one before. For "a.foo(b.foo)", two "foo"
        // variants take b.foo first and then a.foo.
        from = index + 1;
      }
      return result;
    });
  }

  /** The index of the call the location's last method names, matching its methods in turn; -1 when they don't all match. */
  private static int findLocationIndex(@NotNull List<PsiElement> sites, @NotNull RubySuspensionLocation location) {
    final List<String> methods = location.getLocationMethods();
    // With no methods there is nothing to match, so the result is -1.
    if (methods == null || methods.isEmpty()) return -1;
    int index = -1;
    for (String method : methods) {
      // Each method is searched after the previous match, so the methods must come in evaluation
      // order. For "foo(bar)", [bar, foo] matches, but [foo, bar] does not.
      final int next = indexOfNext(sites, index + 1, RubySuspensionLocation.Type.METHOD, method);
      if (next < 0) return -1;
      index = next;
    }
    return index;
  }

  @Nullable
  private static PsiElement findNext(@NotNull List<PsiElement> sites, int from, @NotNull RubySuspensionLocation.Type type, @Nullable String name) {
    final int index = indexOfNext(sites, from, type, name);
    return index < 0 ? null : sites.get(index);
  }

  /** The first site from the index on that is a block (for BLOCK) or a call of the name (otherwise). */
  private static int indexOfNext(@NotNull List<PsiElement> sites, int from, @NotNull RubySuspensionLocation.Type type, @Nullable String name) {
    // A negative start is clamped to 0.
    for (int i = Math.max(from, 0); i < sites.size(); i++) {
      final PsiElement site = sites.get(i);
      // For BLOCK the name is ignored; otherwise a null name matches any call.
      if (type == RubySuspensionLocation.Type.BLOCK) {
        if (site instanceof RCodeBlock) return i;
      }
      else if (site instanceof RPossibleCall && (name == null || name.equals(((RPossibleCall)site).getCommand()))) {
        return i;
      }
    }
    return -1;
  }

  /** The calls and blocks that start on the line, in evaluation order. */
  @NotNull
  private List<PsiElement> getLineSites() {
    final List<PsiElement> sites = new ArrayList<>();
    final TextRange lineRange = getLineRange();
    if (lineRange == null) return sites;
    collectSites(getPsiFile(), lineRange, sites);
    return sites;
  }

  private static void collectSites(@NotNull PsiElement element, @NotNull TextRange lineRange, @NotNull List<PsiElement> sites) {
    final TextRange range = element.getTextRange();
    // Subtrees wholly outside the line are not visited. One starting exactly at the line end still
    // is.
    if (range == null || range.getEndOffset() <= lineRange.getStartOffset() || range.getStartOffset() > lineRange.getEndOffset()) {
      return;
    }
    // An element that spans in from an earlier line is searched but not listed.
    final boolean onLine = lineRange.contains(range.getStartOffset());
    // A block is listed before its contents, the point where it is entered.
    if (onLine && element instanceof RCodeBlock) {
      sites.add(element);
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collectSites(child, lineRange, sites);
    }
    // A call is listed after its children, so its receiver and arguments come first. For
    // "foo(bar)" the sites are bar, then foo.
    if (onLine && isCallSite(element)) {
      sites.add(element);
    }
  }

  /** A call with a name; the name's own element inside a call is not a second call. */
  private static boolean isCallSite(@NotNull PsiElement element) {
    if (!(element instanceof RPossibleCall) || !((RPossibleCall)element).isCall() || ((RPossibleCall)element).getCommand() == null) {
      return false;
    }
    final PsiElement parent = element.getParent();
    // The call's own name element is not counted, so "foo.bar" yields one site, not two.
    return !(parent instanceof RPossibleCall && ((RPossibleCall)parent).getPsiCommand() == element);
  }

  @Nullable
  private PsiFile getPsiFile() {
    // An invalid file is treated like one with no Ruby PSI.
    final PsiFile psiFile = myFile.isValid() ? PsiManager.getInstance(myProject).findFile(myFile) : null;
    return psiFile instanceof RFile ? psiFile : null;
  }

  /** The line's range in the file, its end included; null when the file is no Ruby file or has no such line. */
  @Nullable
  private TextRange getLineRange() {
    final PsiFile psiFile = getPsiFile();
    if (psiFile == null) return null;
    final Document document = PsiDocumentManager.getInstance(myProject).getDocument(psiFile);
    // myLine is a 0-based document line, unlike RubyPosition's 1-based line. Lines outside the
    // document give null.
    if (document == null || myLine < 0 || myLine >= document.getLineCount()) return null;
    return new TextRange(document.getLineStartOffset(myLine), document.getLineEndOffset(myLine));
  }
}
