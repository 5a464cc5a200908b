// Stand-in for the Copyright plug-in: com.maddyhome.idea.copyright.psi.UpdateCopyright.
package com.maddyhome.idea.copyright.psi;

public class UpdateCopyright {
}
