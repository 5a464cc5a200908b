// Stand-in for the Copyright plug-in: com.maddyhome.idea.copyright.psi.UpdatePsiFileCopyright.
package com.maddyhome.idea.copyright.psi;

public class UpdatePsiFileCopyright {
}
