/*
 * Value describing one interpreter installation found under a version manager: its home directory,
 * an optional gemset, and the executable name and SDK type inferred from the lowercased name of
 * the home directory. Equality and hashing use only the home, the SDK type and the gemset, so the
 * manager path and the ruby name do not affect them. getRubyExecutable looks for bin/<name> under
 * the home.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class RubySdkInfo {

  @NotNull
  private final String myPathToVersionManager;
  @NotNull
  private final VirtualFile myInterpreterHome;
  @Nullable
  private final RubySdkType mySdkType;
  @Nullable
  private final String myRubyName;
  @Nullable
  private final String myGemSet;

  public RubySdkInfo(@NotNull String pathToVersionManager,
                     @NotNull VirtualFile interpreterHome,
                     @Nullable String gemSet) {
    myPathToVersionManager = pathToVersionManager;
    myInterpreterHome = interpreterHome;
    myGemSet = gemSet;
    // Prefix checks run in order on the lowercased name. For example, "JRuby-9.4.0" becomes
    // "jruby-9.4.0", which fails the first group because it does not start with "ruby", and then
    // matches the jruby branch. "2.7.1" matches the leading-digit pattern and is treated as plain
    // ruby, and "rbx" and "ree" homes also get the name "ruby".
    String interpreterHomeName = StringUtil.toLowerCase(myInterpreterHome.getName());
      if  (interpreterHomeName.startsWith("ruby")
        || interpreterHomeName.startsWith("ree")
        || interpreterHomeName.startsWith("macruby")
        || interpreterHomeName.startsWith("rbx")
        || interpreterHomeName.matches("^\\d.*")) {
      // accept ruby-1.2.3 and 1.2.3-ruby style interpreter names
      myRubyName = "ruby";
      mySdkType = RubySdkType.getInstance();
      
    } else if (interpreterHomeName.startsWith("jruby")) {
      // accept jruby-1.2.3.4 style interpreter names
      myRubyName = "jruby";
      mySdkType = JRubySdkType.getInstance();
      
    } else if (interpreterHomeName.startsWith("ir")) {
      // accept ir-1.2.3 style interpreter names
      myRubyName = "ir";
      mySdkType = RubySdkType.getInstance();
      
    } else if (interpreterHomeName.startsWith("maglev")) {
      // accept maglev-1.2.3 style interpreter names
      myRubyName = "maglev-ruby";
      mySdkType = RubySdkType.getInstance();
      
    } else if (interpreterHomeName.startsWith("truffleruby")) {
      // accept truffleruby-1.2.3 style interpreter names
      myRubyName = "truffleruby";
      mySdkType = RubySdkType.getInstance();
    }
    else {
      // Names matching no prefix, such as "python-3", leave both the ruby name and the SDK type
      // null.
      myRubyName = null;
      mySdkType = null;
    }
  }

  @Nullable
  public String getRubyName() {
    return myRubyName;
  }

  @Nullable
  public final String getGemSet() {
    return myGemSet;
  }

  @NotNull
  public VirtualFile getInterpreterHome() {
    return myInterpreterHome;
  }

  @NotNull
  public String getPathToVersionManager() {
    return myPathToVersionManager;
  }

  @Nullable
  public RubySdkType getSdkType() {
    return mySdkType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final RubySdkInfo info = (RubySdkInfo)o;

    // The manager path is not compared, so the same home and gemset found through two different
    // manager paths give equal infos.
    if (!myInterpreterHome.equals(info.myInterpreterHome)) return false;
    if (mySdkType != null ? !mySdkType.equals(info.mySdkType) : info.mySdkType != null) return false;
    if (myGemSet != null ? !myGemSet.equals(info.myGemSet) : info.myGemSet != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same three fields that equals compares, keeping equal objects with equal
    // hashes.
    int result = myInterpreterHome.hashCode();
    result = 31 * result + (mySdkType != null ? mySdkType.hashCode() : 0);
    result = 31 * result + (myGemSet != null ? myGemSet.hashCode() : 0);
    return result;
  }

  @Nullable
  public VirtualFile getRubyExecutable() {
    StringBuilder executableName = new StringBuilder();
    executableName.append(myRubyName);
    // For example, with the name "ruby" on Windows the lookup path is "bin/ruby.exe", and
    // elsewhere it is "bin/ruby".
    if (SystemInfo.isWindows) {
      executableName.append(".exe");
    }
    // Returns null when no file exists at that path under the home.
    return myInterpreterHome.findFileByRelativePath("bin/" + executableName.toString());
  }

  @Override
  public String toString() {
    // Includes all five fields, including the manager path and ruby name that equals ignores.
    return "RubySdkInfo{" +
           "myPathToVersionManager='" + myPathToVersionManager + '\'' +
           ", myInterpreterHome=" + myInterpreterHome +
           ", mySdkType=" + mySdkType +
           ", myRubyName='" + myRubyName + '\'' +
           ", myGemSet='" + myGemSet + '\'' +
           '}';
  }
}
