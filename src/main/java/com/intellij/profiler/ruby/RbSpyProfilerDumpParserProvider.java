/*
 * Reads rbspy dumps for the profiler. The provider names the format, asks for no file extension
 * and creates a parser tied to a project. The parser reads the file as gzip-compressed UTF-8 text,
 * one line at a time, and feeds each line to RbSpyParser. RbSpyParser fills a
 * DummyCallTreeBuilder, which is then wrapped as call-tree-only profiler data drawn by
 * RubyCellChartRenderer. If the gzip stream ends early, the lines read so far are still returned,
 * with a warning and an error balloon; any other read error gives a Failure.
 */
package com.intellij.profiler.ruby;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.DummyCallTreeBuilder;
import com.intellij.profiler.ProfilerToolWindowManager;
import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.profiler.api.Failure;
import com.intellij.profiler.api.NewCallTreeOnlyProfilerData;
import com.intellij.profiler.api.ProfilerDumpFileParser;
import com.intellij.profiler.api.ProfilerDumpFileParsingResult;
import com.intellij.profiler.api.ProfilerDumpParserProvider;
import com.intellij.profiler.api.Success;
import com.intellij.profiler.ruby.configuration.RbSpyConfigurationType;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RbSpyProfilerDumpParserProvider implements ProfilerDumpParserProvider {
  private static final Logger LOG = Logger.getInstance(RbSpyProfilerDumpParserProvider.class);
  @NotNull
  static final String RB_SPY_PROFILER_DUMP = "RbSpy Profiler Dump";

  @NotNull
  @Override
  public String getName() {
    return RB_SPY_PROFILER_DUMP;
  }

  @Nullable
  @Override
  public String getRequiredFileExtension() {
    // No extension is required, so whether a file is readable is decided only when parse opens it
    // as a gzip stream.
    return null;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @NotNull
  @Override
  public ProfilerDumpFileParser createParser(@NotNull Project project) {
    return new RbSpyProfilerFileParser(project);
  }

  private static class RbSpyProfilerFileParser implements ProfilerDumpFileParser {

    @NotNull
    private final Project myProject;

    private RbSpyProfilerFileParser(@NotNull Project project) {
      myProject = project;
    }

    @Override
    @NotNull
    public ProfilerDumpFileParsingResult parse(@NotNull File file, @Nullable ProgressIndicator indicator) {
      // The normal path and the early-end path both wrap this same builder, so every line consumed
      // before a stream failure stays in the result.
      DummyCallTreeBuilder<BaseCallStackElement> dataBuilder = new DummyCallTreeBuilder<>();
      RbSpyParser parser = new RbSpyParser(dataBuilder, myProject);
      // Decompression comes before decoding. A file that is not gzip makes GZIPInputStream throw a
      // ZipException, which is an IOException, so it lands in the Failure branch.
      try (var reader = new BufferedReader(
                      new InputStreamReader(
                        new GZIPInputStream(new FileInputStream(file)),
                        StandardCharsets.UTF_8
                      )
                    )
      ) {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          if (indicator != null) {
            // checkCanceled runs once per line and throws ProcessCanceledException, which is not
            // an IOException, so a cancel leaves parse through neither catch.
            indicator.checkCanceled();
          }
          parser.consumeLine(line);
        }
      } catch (EOFException e) {
        // EOFException extends IOException, so it must be caught before the generic handler. It is
        // raised when the gzip data ends early, including an empty file whose header cannot be
        // read; that case gives a Success with an empty tree.
        LOG.warn(RubyProfilerBundle.message("profiler.ruby.rbspy.parser.eof"), e);
        ProfilerToolWindowManager.getInstance(myProject).showErrorBalloon(RubyProfilerBundle.message("profiler.ruby.rbspy.parser.eof"));
        // despite the error, everything parsed so far is returned
        return new Success(new NewCallTreeOnlyProfilerData(dataBuilder, RubyCellChartRenderer.INSTANCE));
      }
      catch (IOException e) {
        LOG.warn("Error while reading rbSpy output file", e);
        // The exception message is appended so the cause reaches the user with the Failure.
        return new Failure("Error while reading rbSpy output file: " + e.getMessage());
      }

      return new Success(new NewCallTreeOnlyProfilerData(dataBuilder, RubyCellChartRenderer.INSTANCE));
    }


    @Nullable
    @Override
    public String getHelpId() {
      return RbSpyConfigurationType.RUBY_PROFILER_HELP_TOPIC;
    }
  }
}
