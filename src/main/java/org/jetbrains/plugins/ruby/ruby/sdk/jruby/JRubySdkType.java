/*
 * Defines the JRuby SDK type, which keeps the Ruby SDK type's behaviour but changes the
 * interpreter name that type checks for and the name shown to users.
 */
package org.jetbrains.plugins.ruby.ruby.sdk.jruby;

import com.intellij.openapi.projectRoots.SdkType;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The JRuby SDK type: a Ruby SDK whose interpreter is jruby.
 */
public class JRubySdkType extends RubySdkType {
  @NonNls private static final String JRUBY_SDK = "JRUBY_SDK";
  private static JRubySdkType ourInstance;

  public JRubySdkType() {
    super(JRUBY_SDK);
  }

  @NotNull
  public static JRubySdkType getInstance() {
    // The platform's registered instance comes first; the lock only guards creating a single
    // fallback instance.
    final JRubySdkType registered = SdkType.findInstance(JRubySdkType.class);
    if (registered != null) return registered;
    synchronized (JRubySdkType.class) {
      if (ourInstance == null) ourInstance = new JRubySdkType();
      return ourInstance;
    }
  }

  @NonNls
  @NotNull
  @Override
  public String getRubyExecutable() {
    // The inherited checks use this name, so on PATH a home is found as jruby, or jruby.exe on
    // Windows.
    return "jruby";
  }

  @Override
  public String getPresentableName() {
    return "JRuby SDK";
  }

  /** Whether the path names a jruby launcher (jruby, jruby.exe, jruby.bat, jruby.sh). */
  public static boolean isJRubyExecutable(@Nullable final String path) {
    if (path == null) return false;
    final String name = new File(path).getName();
    // Unlike isValidInterpreter, only exact launcher names match, so jruby-9.2 gives false.
    return name.equals("jruby") || name.equals("jruby.exe") || name.equals("jruby.bat") || name.equals("jruby.sh");
  }
}
