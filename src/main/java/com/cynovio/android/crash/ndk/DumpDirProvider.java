/*
 * Gives the native crash code its dump directory through one method.
 */
package com.cynovio.android.crash.ndk;

import java.io.File;

interface DumpDirProvider {
    /**
     * The directory native dumps are written to; null when it is unavailable.
     */
    File getDumpDir();
}
