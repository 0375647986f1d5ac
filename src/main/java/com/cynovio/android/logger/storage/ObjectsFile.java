package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import objectstream.AppendableObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class for File including List of Serializable Object.
 *
 * @param <T> Type of Serializable Object.
 *
 */
public class ObjectsFile<T> extends File {
    private static final long serialVersionUID = -7992264512187863921L;
    /**
     * Mirror of the file's contents, null until the first getObjects or saveObjects call.
     * getObjects hands out this same list, which saveObjects later clears or extends.
     */
    private List<T> mCachedObjects;

    /**
     * Create ObjectsFile from using exising File.
     *
     * @param file file
     */
    public ObjectsFile(@NonNull File file) {
        super(file.getAbsolutePath());
    }

    /**
     * Create ObjectsFile from using path name.
     *
     * @param pathname An abstract path name.
     */
    public ObjectsFile(@NonNull String pathname) {
        super(pathname);
    }

    /**
     * Read File content and convert to T Objects.
     *
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     *
     * @return List of T.
     */
    @NonNull
    private List<T> readObjects() throws IOException, ClassNotFoundException {
        List<T> objectList = new ArrayList<>();

        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            fileInputStream = new FileInputStream(this);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // A zero-length file fails here with EOFException, outside the inner catch, so it
            // reaches the caller instead of giving an empty list.
            objectInputStream = new ObjectInputStream(bufferedInputStream);

            // The file holds no object count, so the end of data is only seen as the EOFException
            // thrown by readObject; objects read before it are kept.
            try {
                //noinspection InfiniteLoopStatement
                while (true) {
                    @SuppressWarnings("unchecked")  T object = (T) objectInputStream.readObject();
                    objectList.add(object);
                }
            } catch (EOFException exception) {
                // reached end of file
            }
        } finally {
            // Outermost stream is closed first; failures while closing are printed, not thrown.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return objectList;
    }

    /**
     * Convert T Objects to File content.
     *
     * @param objectList Object List.
     * @param append If true, then bytes will be written to the end of the content,
     *               otherwise it empties and writes the content.
     *
     * @throws IOException IOException
     */
    private void writeObjects(@NonNull List<T> objectList, boolean append) throws IOException {
        FileOutputStream fileOutputStream = null;
        OutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            // append is ignored when the file does not exist yet, so a new file always starts with
            // a plain stream header.
            if (this.exists() && append) {
                fileOutputStream = new FileOutputStream(this, true);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                // A plain ObjectOutputStream would write a second stream header mid-file, which
                // the single ObjectInputStream in readObjects cannot read past.
                objectOutputStream = new AppendableObjectOutputStream(bufferedOutputStream);
            } else {
                fileOutputStream = new FileOutputStream(this, false);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                // Truncates the file; with an empty list only the stream header is written.
                objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            }

            for (T object : objectList) {
                objectOutputStream.writeObject(object);
            }
        } finally {
            // Closing the outermost stream first pushes buffered bytes through to the file. Close
            // failures are only printed, so the caller is not told of them.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return cached List of T.
     *
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     *
     * @return List of T
     */
    @NonNull
    public List<T> getObjects() throws IOException, ClassNotFoundException {
        // After the first call the list comes from memory; changes made to the file outside this
        // instance are not seen.
        if (mCachedObjects != null) {
            return mCachedObjects;
        }

        mCachedObjects = readObjects();

        return mCachedObjects;
    }

    /**
     * Set List of T and convert to file content.
     *
     * @param objectList Object List.
     * @param appendForce If true except first write operation,
     *                    then bytes will be written to the end of the content.
     *
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     */
    public void saveObjects(@NonNull List<T> objectList, boolean appendForce) throws IOException, ClassNotFoundException {
        // With append on an existing file, the cache is loaded first so it covers what is already
        // on disk; otherwise it starts empty to match a new or truncated file.
        if (mCachedObjects == null) {
            if (this.exists() && appendForce) {
                mCachedObjects = readObjects();
            } else {
                mCachedObjects = new ArrayList<>();
            }
        } else if (!appendForce) {
            // A non-append write truncates the file, so the cache drops the old objects as well.
            mCachedObjects.clear();
        }

        // Written before the cache grows, so a failed write leaves these objects out of the cache.
        writeObjects(objectList, appendForce);

        mCachedObjects.addAll(objectList);
    }
}
