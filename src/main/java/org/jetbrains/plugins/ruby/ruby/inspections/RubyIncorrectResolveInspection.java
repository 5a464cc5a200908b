/*
 * Checks Ruby call references in the editor against targets recorded by a runtime run, read from a
 * text file named after the inspection's short name in the temp directory. buildVisitor loads that
 * file once per short name into a static map from (caller method position, called name) to runtime
 * target positions, and falls back to the base visitor for non-Ruby files or an empty map. The
 * visitor finds each identifier's or constant's caller position, looks up the runtime targets,
 * turns the IDE's multi-resolve results into positions, and lets the subclass's isCorrectResolve
 * judge them. A mismatch is reported once per message text, tracked in the subclass's getReported
 * set.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiUtilCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public abstract class RubyIncorrectResolveInspection extends RubyInspection {
  public boolean myTextBasedResolve = false;

  @NotNull
  private static final Logger LOGGER = Logger.getInstance(RubyIncorrectResolveInspection.class);

  /**
   * Correct resolves loaded from the data file, cached per inspection short name.
   * Maps a pair of (caller position, called method name) to the positions the call resolves to at runtime.
   */
  private static final Map<String, Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>>> correctResolvesCache = new ConcurrentHashMap<>();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Languages are compared by identity against the singleton instance, so only files whose
    // language is exactly Ruby get the checking visitor.
    if (holder.getFile().getLanguage() != RubyLanguage.INSTANCE) {
      return super.buildVisitor(holder, isOnTheFly);
    }
    // The first call for a short name reads the file; every later call reuses the cached map, even
    // if the file changes afterwards.
    Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>> correctResolves = getCorrectResolvesCaching();

    if (correctResolves.isEmpty()) {
      return super.buildVisitor(holder, isOnTheFly);
    }

    return new IncorrectResolveVisitor(holder, correctResolves);
  }

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel(RBundle.message("inspection.incorrect.resovle.textbased"), this, "myTextBasedResolve");
  }

  /**
   * @param rubyMineResolve - the resolve from RubyMine
   * @param runtimeResolve  - the resolve approximation from dumb runtime analyzer
   *
   * @return if resolve is correct
   */
  protected abstract boolean isCorrectResolve(@NotNull Set<RMethodPositionDescription> rubyMineResolve,
                                              @NotNull Set<RMethodPositionDescription> runtimeResolve);

  /**
   * @return a set of already reported inspection elements
   */
  @Contract(pure = true)
  @NotNull
  protected abstract Set<String> getReported();

  @NotNull
  private Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>> getCorrectResolvesCaching() {
    // computeIfAbsent stores whatever the lambda returns, including an empty map for a missing
    // file, so the error is logged once per short name rather than on every file visited.
    return correctResolvesCache.computeIfAbsent(getShortName(), key -> {
      // For a short name of Foo this is the file Foo.txt directly inside the temp directory.
      File correctResolvesFile = Paths.get(FileUtil.getTempDirectory(), getShortName() + ".txt").toFile();
      if (!correctResolvesFile.exists()) {
        LOGGER.error("Cannot find data at " + correctResolvesFile.getAbsolutePath());
        return Collections.emptyMap();
      }
      return parseCorrectResolvesFile(correctResolvesFile);
    });
  }

  @NotNull
  private static Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>> parseCorrectResolvesFile(@NotNull File correctResolvesFile) {
    Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>> ans = new HashMap<>();
    try (BufferedReader reader = new BufferedReader(new FileReader(correctResolvesFile))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // The first empty line ends parsing, so any lines after it are ignored.
        if (line.isEmpty()) break;
        // A line such as "m$A$i /p/t.rb:1 -> n /p/u.rb:5" splits into the caller and target
        // descriptions; lines without exactly one arrow are skipped.
        String[] parts = line.split("\\s*->\\s*");
        if (parts.length != 2) continue;
        RMethodPositionDescription from;
        RMethodPositionDescription to;
        try {
          from = RMethodPositionDescription.from(parts[0]);
          to = RMethodPositionDescription.from(parts[1]);
        }
        catch (NumberFormatException ex) {
          continue;
        }
        // The key pairs the caller with the target's method name, so several targets of one name
        // called from one caller gather into one set, and repeats collapse through equals.
        Set<RMethodPositionDescription> set = ans
          .computeIfAbsent(Pair.create(from, to.myMethodName), it -> new HashSet<>());
        set.add(to);
      }
    } catch (IOException ex) {
      // A read failure logs and yields an empty map, which the caller then caches like a missing
      // file.
      LOGGER.error(ex);
      return Collections.emptyMap();
    }
    return ans;
  }

  /**
   * Returns a 1-based line, matching the data file: an element starting on the document's first
   * line gives 0 + 1 = 1. It returns -1 when the file has no document.
   */
  private static int getPsiElementLineNumber(@NotNull PsiElement element) {
    PsiFile containingFile = element.getContainingFile();
    Document document = containingFile.getViewProvider().getDocument();
    if (document == null) {
      return -1;
    }
    return document.getLineNumber(element.getTextRange().getStartOffset()) + 1;
  }

  /**
   * Position of a method as name, file path and line; equality looks only at the last two path
   * segments, so data recorded under another root can still match.
   */
  public static class RMethodPositionDescription {
    @NotNull
    public String myMethodName;
    @NotNull
    public String myFilePath;
    public int myLineNumber;

    private RMethodPositionDescription(@NotNull String methodName, @NotNull String filePath, int lineNumber) {
      myMethodName = methodName;
      myFilePath = filePath;
      myLineNumber = lineNumber;
    }

    /**
     * @param toParse - string in form 'command path/to/filename:linenumber'
     * Example: RMethodPositionDescription.from("m$A$i /home/user/test/test.rb:1")
     * @return RMethodPositionDescription with {
     * myMethodName = m$A$i
     * myFilePath = /home/user/test/test.rb
     * myLineNumber = 1
     * }
     */
    @NotNull
    public static RMethodPositionDescription from(@NotNull String toParse) {
      // Split on single spaces, so a method name or path with a space trips the assert, or with
      // asserts off gives wrong fields. The line number is the part after the last colon, so a
      // path may contain colons. A number that is not an integer throws NumberFormatException,
      // and the loader skips that line.
      String[] parts = toParse.split(" ");
      assert parts.length == 2;
      String methodName = parts[0];
      String filenameAndLineNumber = parts[1];
      parts = filenameAndLineNumber.split(":(?=[^:]*$)");
      assert parts.length == 2;
      String filename = parts[0];
      int lineNumber = Integer.parseInt(parts[1]);
      return new RMethodPositionDescription(methodName, filename, lineNumber);
    }

    @Nullable
    public static RMethodPositionDescription from(@NotNull PsiElement element) {
      return from(element, null);
    }

    /**
     * Inside a method, as found by getContainingRMethod, that method's name and declaration line
     * replace the given name and element, so the caller of a call is its enclosing method. Outside
     * any method the given name is used, and a null name gives null; from(element) passes null, so
     * calls outside a method are never checked.
     */
    @Nullable
    public static RMethodPositionDescription from(@NotNull PsiElement element, @Nullable String name) {
      RMethod method = RubyPsiUtil.getContainingRMethod(element);
      if (method != null) {
        name = method.getName();
        element = method;
      }
      if (name == null) {
        return null;
      }
      VirtualFile file = PsiUtilCore.getVirtualFile(element);
      if (file == null) {
        return null;
      }
      String path = file.getCanonicalPath();
      if (path == null) {
        return null;
      }
      // A missing virtual file, canonical path or document each turn into null, and the visitor
      // then skips the element.
      int lineNumber = getPsiElementLineNumber(element);
      if (lineNumber == -1) {
        return null;
      }
      return new RMethodPositionDescription(name, path, lineNumber);
    }

    /**
     * When both paths have at least two segments only the parent directory and file name are
     * compared, so /home/a/test/x.rb equals /tmp/b/test/x.rb; shorter paths must match exactly.
     * Segments are split on the platform separator.
     */
    private static boolean filePathEquals(String filePath1, String filePath2) {
      String[] filePathSplitted1 = filePath1.split(Pattern.quote(File.separator));
      String[] filePathSplitted2 = filePath2.split(Pattern.quote(File.separator));
      if (filePathSplitted1.length >= 2 && filePathSplitted2.length >= 2) {
        return filePathSplitted1[filePathSplitted1.length - 2].equals(filePathSplitted2[filePathSplitted2.length - 2]) &&
               filePathSplitted1[filePathSplitted1.length - 1].equals(filePathSplitted2[filePathSplitted2.length - 1]);
      }
      return filePath1.equals(filePath2);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      RMethodPositionDescription that = (RMethodPositionDescription)o;
      return myLineNumber == that.myLineNumber && myMethodName.equals(that.myMethodName) && filePathEquals(myFilePath, that.myFilePath);
    }

    @Override
    public int hashCode() {
      // The path is left out because equals compares only its tail; objects equal by equals still
      // share name and line, so the hashes agree.
      return Objects.hash(myMethodName, myLineNumber);
    }

    @Override
    public String toString() {
      // Produces the same "name path:line" form that from(String) parses.
      return myMethodName + " " + myFilePath + ":" + myLineNumber;
    }
  }

  /**
   * Not static, so it reads the enclosing inspection's myTextBasedResolve and calls its
   * getReported and isCorrectResolve.
   */
  protected class IncorrectResolveVisitor extends RubyInspectionVisitor {
    @NotNull
    private final Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>> myCorrectResolves;

    protected IncorrectResolveVisitor(@NotNull ProblemsHolder holder,
                                      @NotNull Map<Pair<RMethodPositionDescription, String>, Set<RMethodPositionDescription>> correctResolves) {
      super(holder);
      myCorrectResolves = correctResolves;
    }

    private void registerProblem(@NotNull PsiElement element,
                                 @NotNull Set<RMethodPositionDescription> expected,
                                 @NotNull RMethodPositionDescription from) {
      // For example "foo (m$A$i /p/t.rb:1) reference must resolve to /p/u.rb:5, /p/v.rb:9"; the
      // targets appear in the set's iteration order.
      String message = element.getText() + " (" + from + ") reference must resolve to " +
                       StringUtil.join(expected, it -> it.myFilePath + ":" + it.myLineNumber, ", ");

      // Locking the reported set makes the contains-then-add step atomic among all callers that
      // lock the same set, so an identical message is registered only once.
      synchronized (getReported()) {
        if (!getReported().contains(message)) {
          registerProblem(element, message);
          getReported().add(message);
        }
      }
    }

    @Override
    public void visitRConstant(RConstant rConstant) {
      visitPsiElement(rConstant);
    }

    @Override
    public void visitRIdentifier(RIdentifier rIdentifier) {
      // Parameters and local variables are not calls, so they have no runtime targets to compare.
      if (rIdentifier.isParameterDeclaration() ||
          rIdentifier.isLocalVariable()) {
        return;
      }

      RPossibleCall element = rIdentifier;
      PsiElement parent = element.getParent();
      // For a.b or A::B the enclosing dot or colon reference node is checked instead of the bare
      // identifier.
      if (parent instanceof RDotReference || parent instanceof RColonReference) {
        element = (RPossibleCall)parent;
      }
      visitPsiElement(element);
    }

    private void visitPsiElement(RPossibleCall element) {
      PsiReference[] references = element.getReferences();
      if (references.length == 0) {
        return;
      }

      // The lookup needs the caller's position; without an enclosing method or a document there is
      // nothing to match.
      RMethodPositionDescription from = RMethodPositionDescription.from(element);
      if (from == null) {
        return;
      }

      // The key uses the command name, matching the target method name stored by the parser, and
      // Pair equality relies on the path-tail matching of RMethodPositionDescription.
      Set<RMethodPositionDescription> runtimeResolve = myCorrectResolves.get(Pair.create(from, element.getCommand()));
      if (runtimeResolve == null || runtimeResolve.isEmpty()) {
        return;
      }

      // Only poly-variant references contribute; each resolve result is kept if valid (or always
      // in text-based mode), its element is mapped to a position with the command as the name for
      // targets outside a method, and the set drops repeats.
      Set<RMethodPositionDescription> rubyMineResolve = Arrays.stream(references)
        .filter(it -> it instanceof PsiPolyVariantReference)
        .flatMap(it -> Arrays.stream(((PsiPolyVariantReference)it).multiResolve(false)))
        .filter(it -> myTextBasedResolve || it.isValidResult())
        .map(it -> it.getElement())
        .filter(Objects::nonNull)
        .map(it -> RMethodPositionDescription.from(it, element.getCommand()))
        .collect(Collectors.toSet());

      // The subclass decides what counts as correct, given the IDE targets and the runtime targets
      // for this call.
      if (!isCorrectResolve(rubyMineResolve, runtimeResolve)) {
        registerProblem(element, runtimeResolve, from);
      }
    }
  }
}
