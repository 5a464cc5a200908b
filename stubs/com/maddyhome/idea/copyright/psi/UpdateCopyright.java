// Stand-in for the copyright plug-in's com.maddyhome.idea.copyright.psi.UpdateCopyright.
package com.maddyhome.idea.copyright.psi;

/** Puts the copyright notice into one file. */
public interface UpdateCopyright {
  void prepare();

  void complete();
}
