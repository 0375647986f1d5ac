/*
 * A single-method source of a directory, where implementers return null when none is available.
 */
package storage;

import java.io.File;

/**
 * A directory to keep files in; null when it is unavailable.
 */
public interface StorageDirSource {
    File getStorageDir();
}
