/*
 * Maps between JVM code locations and Ruby source files while a JRuby process is debugged. A
 * loaded class's source file comes from its SourceDebugExtension, read as a canonical file path.
 * That path is found in the virtual file system and then, for each project module, through
 * OpenSrcFileHyperlinkInfo.findSrcFile. In the other direction, a Ruby file is tied to classes by
 * its name without extension. That name is used both to filter loaded classes and as a "*name"
 * pattern for class-prepare requests. Every lookup failure is reported by throwing NoDataException
 * rather than returning null.
 */
package org.jetbrains.plugins.ruby.jruby.debug;

import com.intellij.debugger.NoDataException;
import com.intellij.debugger.PositionManager;
import com.intellij.debugger.PositionManagerFactory;
import com.intellij.debugger.SourcePosition;
import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.impl.DebuggerUtilsEx;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.filters.OpenSrcFileHyperlinkInfo;

public class JRubyPositionManager implements PositionManager {
  /**
   * The logger category is the general position manager's name, not this class's.
   */
  private static final Logger LOG = Logger.getInstance("#com.intellij.debugger.engine.PositionManagerImpl");

  private final DebugProcess myDebugProcess;

  public JRubyPositionManager(final DebugProcess debugProcess) {
    myDebugProcess = debugProcess;
  }

  public DebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  public SourcePosition getSourcePosition(final Location location) throws NoDataException {
    if (location == null)
      throw NoDataException.INSTANCE;

    final PsiFile psiFile = getPsiFileByLocation(getDebugProcess().getProject(), location);
    if (psiFile == null)
      throw NoDataException.INSTANCE;

    // Zero-based, as SourcePosition.createFromLine expects; -1 means no usable line.
    int lineNumber = calcLineIndex(location);
    if (lineNumber < 0)
      throw NoDataException.INSTANCE;

    return SourcePosition.createFromLine(psiFile, lineNumber);
  }

  @NotNull
  public List<ReferenceType> getAllClasses(@NotNull final SourcePosition classPosition) throws NoDataException {
    final RFile file = ObjectUtils.tryCast(classPosition.getFile(), RFile.class);
    if (file == null)
      throw NoDataException.INSTANCE;

    List<ReferenceType> result = new ArrayList<ReferenceType>();
    Project project = myDebugProcess.getProject();
    for (ReferenceType aClass : myDebugProcess.getVirtualMachineProxy().allClasses()) {
      final String mainPart = getShortName(file);
      if (mainPart == null || !aClass.name().contains(mainPart))
        continue;
      // Classes with no debug extension, or on a VM that cannot supply it, or whose path cannot be
      // canonicalized, are skipped silently.
      try {
        String name = aClass.sourceName();

        String path = getPath(aClass);
        final VirtualFile virtualFile = file.getVirtualFile();
        if (virtualFile != null) {
          if (name.equals(file.getName()) && isMatchingFile(path, virtualFile, project)) {
            result.add(aClass);
          }
        }
      } catch (UnsupportedOperationException e) {
        // ignore
      } catch (AbsentInformationException e) {
      } catch (IOException e) {
      }
    }
    // An empty result is turned into NoDataException instead of an empty list.
    if (result.isEmpty())
      throw NoDataException.INSTANCE;
    return result;
  }

  private static void checkRFile(PsiFile file) throws NoDataException {
    if (!(file instanceof RFile))
      throw NoDataException.INSTANCE;
  }

  private static boolean isMatchingFile(String path, VirtualFile targetFile, Project project) {
    // The exact path is tried first. Otherwise the path is looked up in the virtual file system
    // and each module's source counterpart is compared with the target.
    if (path.equals(FileUtil.toSystemDependentName((targetFile.getPath())))) {
      return true;
    }
    final VirtualFile oklFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(path));
    Module[] modules = ModuleManager.getInstance(project).getModules();
    for (Module module : modules) {
      VirtualFile srcFile = OpenSrcFileHyperlinkInfo.findSrcFile(oklFile, module);
      if (Comparing.equal(srcFile, targetFile))
        return true;
    }
    return false;
  }

  @NotNull
  public List<Location> locationsOfLine(@NotNull final ReferenceType type, @NotNull final SourcePosition position)
    throws NoDataException {
    checkRFile(position.getFile());

    List<Location> locations;
    try {
      int line = position.getLine() + 1;
      // On VMs newer than 1.4 the lookup names the "Java" stratum with no source name; older VMs
      // use the default-stratum overload.
      locations = getDebugProcess().getVirtualMachineProxy().versionHigher("1.4")
                  ? type.locationsOfLine("Java", null, line)
                  : type.locationsOfLine(line);
      if (locations == null || locations.isEmpty())
        throw NoDataException.INSTANCE;
    }
    catch (AbsentInformationException e) {
      throw NoDataException.INSTANCE;
    }
    return locations;
  }

  public ClassPrepareRequest createPrepareRequest(@NotNull final ClassPrepareRequestor requestor, @NotNull final SourcePosition position)
    throws NoDataException {
    PsiFile file = position.getFile();
    if (file instanceof RFile) {
      String qName = getShortName(file);
      // For foo.rb the pattern is "*foo", so any class whose name ends in "foo" triggers the
      // requestor.
      if (qName != null) {
        // matches any class whose name ends with the file's short name
        return myDebugProcess.getRequestsManager().createClassPrepareRequest(requestor, "*" + qName);
      }
    }
    throw NoDataException.INSTANCE;
  }

  private int calcLineIndex(final Location location) {
    LOG.assertTrue(myDebugProcess != null);
    if (location == null) return -1;
    return DebuggerUtilsEx.getLineNumber(location, true);
  }

  private static String getPath(ReferenceType aClass) throws AbsentInformationException, IOException {
    // JDI throws AbsentInformationException when the class has no debug extension.
    // getCanonicalPath resolves "." and ".." and may throw IOException.
    String debugInfo = aClass.sourceDebugExtension();
    File file = new File(debugInfo);
    return file.getCanonicalPath();
  }


  /**
   * Registered with the debugger so that each debug process gets its own JRubyPositionManager.
   */
  public static class Factory extends PositionManagerFactory {
    @Nullable
    @Override
    public PositionManager createPositionManager(@NotNull final DebugProcess process) {
      return new JRubyPositionManager(process);
    }
  }

  @Nullable
  private static String getShortName(PsiFile rFile) {
    VirtualFile virtualFile = rFile.getVirtualFile();
    // Null for a PSI file with no backing virtual file. Callers treat that as no data or skip the
    // class.
    return virtualFile != null ? virtualFile.getNameWithoutExtension() : null;
  }

  @Nullable
  private static PsiFile getPsiFileByLocation(final Project project, final Location location) {
    if (location == null)
      return null;
    try {
      final String fileName = getPath(location.declaringType());
      final VirtualFile vFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(fileName));
      if (vFile != null) {
        Module[] modules = ModuleManager.getInstance(project).getModules();
        // The first module that finds a source counterpart wins. If none does, the file at the
        // debug path itself is used.
        for (Module module : modules) {
          VirtualFile srcFile = OpenSrcFileHyperlinkInfo.findSrcFile(vFile, module);
          if (srcFile != null)
            return PsiManager.getInstance(project).findFile(srcFile);
        }
        return PsiManager.getInstance(project).findFile(vFile);
      }
    } catch (UnsupportedOperationException e) {
      // ignore
    } catch (AbsentInformationException e) {
    } catch (IOException e) {
    }
    // Reached when the path is not in the virtual file system or reading the debug information
    // failed.
    return null;
  }

}
