/*
 * Times Ruby type inference across a project's files for a performance script. Inside one read
 * action it collects either every Ruby file under the project base directory or the single file
 * named by the file option. It then sorts them by path and times type computation for the first
 * expression under each control flow holder. Per-file timings, the ten slowest holders and a total
 * are reported as context messages, and the returned promise resolves only after all of that has
 * run.
 */
package org.jetbrains.ruby.performanceTesting;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper;
import com.sampullara.cli.Argument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

import static java.lang.System.currentTimeMillis;

public class TypeInferenceBenchmark extends RubyAbstractCommand<TypeInferenceBenchmark.Options> {
  public static final String PREFIX = "%rubyTypeInference";

  public TypeInferenceBenchmark(@NotNull Project project, @NotNull String text, int line) {
    super(project, text, line, PREFIX, new Options(), false);
  }

  @Override
  protected Promise<Object> _execute(PlaybackContext context) {
    Project project = getProject();

    ActionCallback callback = new ActionCallbackProfilerStopper();

    List<VirtualFile> files = new ArrayList<>();
    DefaultFileTypeSpecificInputFilter filter = new DefaultFileTypeSpecificInputFilter(RubyFileType.RUBY);

    // ReadAction.run is synchronous, so the whole benchmark runs under one read action and
    // finishes before the callback below is marked done.
    ReadAction.run(() -> {
      Options options = getOptions();
      // With no file option, the base directory is walked recursively, skipping ignored files.
      // Only files the Ruby file-type filter accepts are kept, and returning true keeps the walk
      // going.
      if (options.file == null) {
        VfsUtil.processFileRecursivelyWithoutIgnored(project.getBaseDir(), file -> {
          if (filter.acceptInput(file)) {
            files.add(file);
          }
          return true;
        });
      } else {
        // The file option is resolved as a path relative to the project base directory.
        files.add(VfsUtilCore.findRelativeFile(options.file, project.getBaseDir()));
      }

      PsiManager psiManager = PsiManager.getInstance(project);
      List<Pair<ControlFlowHolder, Long>> results = new ArrayList<>();
      long totalTime = currentTimeMillis();
      int i = 0;
      // Sorting by path makes the processing order, and so the progress numbering, repeatable
      // between runs.
      files.sort(Comparator.comparing(VirtualFile::getPath));
      for (VirtualFile file: files) {
        PsiFile psi = psiManager.findFile(file);
        if (psi == null) {
          continue;
        }
        // i counts only files that have PSI, so the i/total progress can end below files.size()
        // when some files are skipped.
        i++;
        Collection<ControlFlowHolder> elements = PsiTreeUtil.findChildrenOfType(psi, ControlFlowHolder.class);
        long fileStartTime = currentTimeMillis();
        for (ControlFlowHolder element : elements) {
          // Only the first RExpression descendant is timed, and holders without one are left out
          // of the results.
          RExpression expression = PsiTreeUtil.findChildOfType(element, RExpression.class);
          if (expression == null) {
            continue;
          }
          // Caches are cleared before startTime is taken, so the clearing cost is not counted in
          // the holder's timing.
          if (options.clearCache) clearCaches();
          long startTime = currentTimeMillis();
          TypeInferenceContext.getCachedOrComputeType(expression);
          // Timings are wall-clock milliseconds from currentTimeMillis, so very fast holders
          // record 0.
          results.add(Pair.create(element, (currentTimeMillis() - startTime)));
        }
        // The file's elapsed milliseconds follow the closing parenthesis directly, e.g.
        // /p/a.rb(3/10)42.
        context.message(file.getPath() + "(" + i + "/" + files.size() + ")" + (currentTimeMillis() - fileStartTime), getLine());
      }
      // report the ten slowest control flow holders
      results.sort(Comparator.comparing(a -> a.second));
      // After the ascending sort the slowest entries are at the end, and starting at max(0,
      // size-10) prints at most ten. For example, 25 results print indices 15 to 24, and 4 results
      // print 0 to 3.
      for (int j = Math.max(0, results.size() - 10); j < results.size(); j++) {
        context.message(TypeInferenceContext.getControlFlowHolderName(results.get(j).first) + " " + results.get(j).second + "ms",
                        getLine());
      }
      // totalTime is taken after file collection, so the total excludes the directory walk but
      // includes PSI lookup, cache clearing and message output.
      context.message("total: " + (currentTimeMillis() - totalTime), getLine());
    });
    // The callback is completed once the benchmark has run, which also lets the profiler stopper
    // finish.
    callback.setDone();
    return Promises.toPromise(callback);
  }

  /**
   * clearCache defaults to false, and file defaults to null, which means the whole project is
   * scanned.
   */
  public static class Options {
    @Argument
    public boolean clearCache;

    @Argument
    public String file = null;
  }
}
