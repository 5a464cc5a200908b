/*
 * Finds the Ruby source that lists HTTP status codes for a module, which is actionpack's
 * status_codes.rb or else rack's utils.rb. It scans that file for lines of the form 404 => 'Not
 * Found' with a regex. It caches one StatusFileDescriptor per module, holding StatusDescriptor
 * entries indexed by code and by symbol. The project-level service fills the cache lazily on the
 * first lookup of a module and empties it whenever project roots change, so the next lookup reads
 * the file again.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.ProjectTopics;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.FactoryMap;

import gnu.trove.THashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;

/**
 * Service is listening to RootChanges to remove caches.
 */
public class StatusCodeRefParamService {

  /**
   * Matches one entry per line: a three-digit code, =>, then quoted text. For the line  404 =>
   * 'Not Found', group 1 is 404 and group 2 is Not Found; because .* is greedy, group 2 runs to
   * the last quote on the line.
   */
  private static final Pattern ourSearchPattern = Pattern.compile("^\\s*(\\d\\d\\d)\\s*=>\\s*['|\"](.*)['|\"],?\\r?$", Pattern.MULTILINE);

  private final Project myProject;

  public StatusCodeRefParamService(Project project) {
    myProject = project;
    // A root change, such as a gem being added or removed, can move the status file, so the whole
    // per-module cache is dropped rather than patched.
    myProject.getMessageBus().connect().subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
      @Override
      public void rootsChanged(@NotNull ModuleRootEvent event) {
        reset();
      }
    });
  }

  private void reset() {
    myStatusFilesDescriptorsMap.clear();
  }

  /**
   * Builds a module's descriptor on the first get through StatusFileDescriptor.create and keeps it
   * until reset clears the map.
   */
  private final Map<Module, StatusFileDescriptor> myStatusFilesDescriptorsMap = FactoryMap.create(module -> StatusFileDescriptor.create(module));

  @NotNull
  public List<StatusDescriptor> getAllDescriptors(@Nullable Module module) {
    final StatusFileDescriptor descriptor = getStatusFileDescriptor(module);
    return descriptor == null ? Collections.<StatusDescriptor>emptyList() : descriptor.getAllDescriptors();
  }

  @Nullable
  public StatusFileDescriptor getStatusFileDescriptor(@Nullable Module module) {
    // Disposed modules never reach the map, so no descriptor is built or returned for them.
    if (module != null && !module.isDisposed()) {
      return myStatusFilesDescriptorsMap.get(module);
    } else {
      return null;
    }
  }

  public static StatusCodeRefParamService getInstance(@NotNull final Project project) {
    return ServiceManager.getService(project, StatusCodeRefParamService.class);
  }

  public static class StatusDescriptor {
    private String myCode;
    private String myStatus;
    private TextRange myRange;

    @NotNull
    public String getCode() {
      return myCode;
    }

    @NotNull
    public String getStatus() {
      return myStatus;
    }

    @NotNull
    public TextRange getRange() {
      return myRange;
    }

    @NotNull
    public static StatusDescriptor create(@NotNull Matcher matcher) {
      StatusDescriptor result = new StatusDescriptor();
      result.myCode = matcher.group(1);
      result.myStatus = matcher.group(2);
      // The range covers only the code digits, as offsets into the file text after carriage
      // returns are removed; 404 starting at offset 2 gives the range 2..5.
      result.myRange = TextRange.create(matcher.start(1), matcher.end(1));
      return result;
    }
  }

  public static class StatusFileDescriptor {
    @NotNull
    private final VirtualFile myVirtualFile;
    /**
     * Keeps file order, so getAllDescriptors lists codes as they appear; a repeated code replaces
     * the stored value but keeps its first position.
     */
    @NotNull
    private final Map<String, StatusDescriptor> myMapByCode = new LinkedHashMap<String, StatusDescriptor>();

    /**
     * Keyed by the status text after StatusCodeRefParam.statusToSymbol, not by the raw text, so
     * getDescriptorByStatus expects that symbol form.
     */
    private final Map<String, StatusDescriptor> myMapByStatus = new THashMap<String, StatusDescriptor>();

    private StatusFileDescriptor(@NotNull VirtualFile virtualFile) {
      myVirtualFile = virtualFile;
    }

    @NotNull
    public List<StatusDescriptor> getAllDescriptors() {
      return new ArrayList<StatusDescriptor>(myMapByCode.values());
    }

    @Nullable
    public StatusDescriptor getDescriptorByCode(@Nullable String code) {
      if (code == null) {
        return null;
      }

      return myMapByCode.get(code);
    }

    @Nullable
    public StatusDescriptor getDescriptorByStatus(@Nullable String status) {
      if (status == null) {
        return null;
      }

      return myMapByStatus.get(status);
    }

    @NotNull
    public VirtualFile getVirtualFile() {
      return myVirtualFile;
    }

    @Nullable
    public static StatusFileDescriptor create(@NotNull Module module) {
      // get all status codes
      VirtualFile sourceFile = findSourceFile(module);
      if (sourceFile == null) {
        return null;
      }
      String codesText;
      try {
        codesText = VfsUtilCore.loadText(sourceFile);
        // With the returns gone, $ in multiline mode matches right before each line feed.
        codesText = codesText.replaceAll("\\r", ""); // drop carriage returns
      }
      catch (IOException e) {
        // An unreadable file is treated the same as a missing one.
        return null;
      }

      final StatusFileDescriptor result = new StatusFileDescriptor(sourceFile);

      Matcher matcher = ourSearchPattern.matcher(codesText);
      while (matcher.find()) {
        StatusDescriptor statusDescriptor = StatusDescriptor.create(matcher);
        result.myMapByCode.put(statusDescriptor.getCode(), statusDescriptor);
        result.myMapByStatus.put(StatusCodeRefParam.statusToSymbol(statusDescriptor.getStatus()), statusDescriptor);
      }

      // A file with no matching lines yields null, so callers get no descriptor rather than an
      // empty one.
      return result.myMapByCode.isEmpty() ? null : result;
    }

    @Nullable
    private static VirtualFile findSourceFile(@NotNull Module module) {
      // try to find a file in current runtime
      GemInfo actionPack = GemSearchUtil.findGem(module, "actionpack");
      VirtualFile result = null;
      if (actionPack != null) {
        VirtualFile child = actionPack.getFile();
        if (child != null) {
          result = child.findFileByRelativePath("lib/action_controller/status_codes.rb");
        }
      }
      // Rack is only a fallback: its utils.rb is used only when actionpack gave no
      // status_codes.rb.
      GemInfo rack = GemSearchUtil.findGem(module, "rack");
      if (rack != null) {
        VirtualFile child = rack.getFile();
        if (child != null) {
          if (result == null) {
            // actions code is not found so we probably have rack-only project
            result = child.findFileByRelativePath("lib/rack/utils.rb");
          }
        }
      }
      return result;
    }
  }
}
