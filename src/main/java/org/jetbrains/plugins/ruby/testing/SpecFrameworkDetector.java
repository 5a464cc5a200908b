/*
 * Decides whether a Ruby spec file targets RSpec or Minitest by trying three checks in order and
 * returning the first answer other than UNSURE. First it resolves any required spec_helper or
 * rails_helper files through the load path and reads their requires, then it reads the file's own
 * requires. Each requires check falls back to looking for a top-level block call on the RSpec
 * receiver. Only if all of these stay UNSURE does it count expectation-style calls in the syntax
 * tree.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TObjectIntHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

/**
 * Class for detecting spec framework of file
 */
public class SpecFrameworkDetector {
  private static final String RSPEC_OBJECT_RECEIVER = "RSpec";
  private static final String MINITEST_EXPLICIT_REQUIRE = "minitest/autorun";
  private static final String RSPEC_EXPLICIT_REQUIRE = "rspec/";
  private static final Set<String> RSPEC_INDICATOR_CALLS = ContainerUtil.set("to", "not_to", "to_not");
  private static final Set<String> MINITEST_INDICATOR_CALLS = ContainerUtil.set("must", "wont");
  private static final String SPEC_HELPER_SUFFIX = "spec_helper";
  private static final String RAILS_HELPER_SUFFIX = "rails_helper";

  public enum Result {
    RSPEC, MINITEST, UNSURE
  }

  private SpecFrameworkDetector() {
  }

  @NotNull
  public static Result detectFrameworkForFile(@NotNull RFile file) {
    Result candidate = getResultByFile(file);
    if (candidate != Result.UNSURE) return candidate;
    candidate = getResultByTopLevelRSpecCall(file);
    if (candidate != Result.UNSURE) return candidate;
    return getResultByDSLCalls(file);
  }

  @NotNull
  private static Result getResultByDSLCalls(@NotNull RFile file) {
    // Index 0 counts RSpec expectation calls and index 1 counts Minitest ones; an array lets the
    // anonymous visitor update both counts.
    int[] rspecVsMiniTest = new int[2];
    file.acceptChildren(new RubyRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        // Once 20 indicator calls have been counted, recursion through visitElement stops, which
        // bounds the cost on large files.
        if (rspecVsMiniTest[0] + rspecVsMiniTest[1] >= 20) {
          return;
        }
        super.visitElement(element);
      }

      @Override
      public void visitRDotReference(RDotReference rDotReference) {
        String name = rDotReference.getCommand();
        if (name != null) {
          // Minitest calls match on a four-letter prefix, so must_equal or wont_be_nil count;
          // shorter names are skipped before substring is called. RSpec names must match exactly.
          if (name.length() >= 4 && MINITEST_INDICATOR_CALLS.contains(name.substring(0, 4))) {
            rspecVsMiniTest[1]++;
          }
          else if (RSPEC_INDICATOR_CALLS.contains(name)) {
            rspecVsMiniTest[0]++;
          }
        }

        super.visitRDotReference(rDotReference);
      }
    });
    // The leading count must exceed three times the other: 7 against 2 gives 6 < 7 and RSPEC, 5
    // against 2 gives 6 >= 5 and UNSURE, and 0 against 0 is UNSURE.
    if (Math.min(rspecVsMiniTest[0], rspecVsMiniTest[1]) * 3 >= Math.max(rspecVsMiniTest[0], rspecVsMiniTest[1])) {
      return Result.UNSURE;
    }
    return rspecVsMiniTest[0] > rspecVsMiniTest[1] ? Result.RSPEC : Result.MINITEST;
  }

  @NotNull
  private static Result getResultByFile(@NotNull RFile file) {
    List<RequireInfo> requires = file.getRequires();
    TObjectIntHashMap<VirtualFile> loadPath = RFileUtil.createMapByLoadpath(file.getLoadPath());
    for (RequireInfo ri : requires) {
      // Only requires ending in spec_helper or rails_helper are followed, and only one level deep,
      // because the helper's own helpers are not resolved.
      if (ri.getPath().endsWith(SPEC_HELPER_SUFFIX) || ri.getPath().endsWith(RAILS_HELPER_SUFFIX)) {
        Collection<? extends VirtualFile> specHelperFiles = RFileUtil.findFilesForName(file.getProject(), loadPath, ri.getPath(),
                                                                                       file.getVirtualFile(), ri.isRelative(), null);
        for (VirtualFile specHelperFile : specHelperFiles) {
          PsiFile rspecHelperPsiFile = file.getManager().findFile(specHelperFile);
          if (rspecHelperPsiFile instanceof RFile) {
            Result result = getResultByRequire((RFile)rspecHelperPsiFile);
            if (result != Result.UNSURE) return result;
          }
        }
      }
    }
    return getResultByRequire(file);
  }

  private static Result getResultByRequire(@NotNull RFile file) {
    List<RequireInfo> requires = file.getRequires();
    // Minitest is checked first, so a file requiring both minitest/autorun and an rspec/ path
    // yields MINITEST. The RSpec check is a prefix match, so rspec/autorun qualifies but a bare
    // rspec require does not.
    if (requires.stream().anyMatch(info -> info.getPath().equals(MINITEST_EXPLICIT_REQUIRE))) return Result.MINITEST;
    if (requires.stream().anyMatch(info -> info.getPath().startsWith(RSPEC_EXPLICIT_REQUIRE))) return Result.RSPEC;
    return getResultByTopLevelRSpecCall(file);
  }

  @NotNull
  private static Result getResultByTopLevelRSpecCall(@NotNull RFile file) {
    // Only top-level statements are scanned, and only block calls whose receiver text is exactly
    // RSpec, as in RSpec.describe Foo do ... end; a bare describe has no receiver and does not
    // count.
    if (file.getStatements().stream().anyMatch(element -> {
        if (!(element instanceof RBlockCall)) return false;
        RPsiElement receiver = ((RBlockCall)element).getCall().getReceiver();
        return receiver != null && receiver.getText().equals(RSPEC_OBJECT_RECEIVER);
    })) {
      return Result.RSPEC;
    }
    return Result.UNSURE;
  }
}
