/*
 * Path and file helpers for the app's folder on external storage. ensureTrailingSeparator
 * normalizes folder paths so that file names can be appended, and getAppFolder and
 * listFilesWithPrefix rely on it. saveBitmap writes an image into a folder it creates as needed
 * and then recycles the bitmap.
 */
package com.zenlanor.muslim.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public final class StorageUtils
{
    /**
     * Returns the path ending in a separator: "a/b" becomes "a/b/", "a/b/" is kept as it is, and
     * null or empty becomes the bare separator.
     */
    public static String ensureTrailingSeparator(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            path = File.separator;
        }
        else
        {
            char last = path.charAt(path.length() - 1);
            if (last != File.separatorChar)
            {
                path = path + File.separatorChar;
            }
        }

        return path;
    }

    public static String getAppFolder()
    {
        final File appFolder = new File(ensureTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + "iMuslim");
        // A plain file with the folder's name is deleted so the directory can be made. mkdir
        // creates only the last level, so the storage root must already exist.
        if (!appFolder.exists() || appFolder.isFile())
        {
            appFolder.delete();
            appFolder.mkdir();
        }
        // Null is returned when the folder still cannot be made, so callers must check the result.
        if (appFolder.exists() && appFolder.isDirectory())
        {
            return appFolder.getAbsolutePath();
        }

        return null;
    }

    /**
     * Lists the files in path whose names start with prefix, sorted by name in descending order.
     * With an empty prefix all files are returned.
     *
     * @return null if the folder is missing or nothing matches
     */
    public static File[] listFilesWithPrefix(String path, final String prefix)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        File folder = new File(path);
        if (!folder.exists())
        {
            return null;
        }

        if (TextUtils.isEmpty(prefix))
        {
            // This branch returns listFiles() as it is: unsorted, including subfolders, and an
            // empty array rather than null for an empty folder.
            return folder.listFiles();
        }
        else
        {
            String[] fileNames = folder.list(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String filename)
                {
                    return filename.startsWith(prefix);
                }
            });

            if (fileNames == null || fileNames.length == 0)
            {
                return null;
            }

            // Names are sorted in descending string order, not numerically. For example, "p_2",
            // "p_10" and "p_1" come out in that order, because "2" sorts after "1".
            Arrays.sort(fileNames, new Comparator<String>()
            {
                @Override
                public int compare(String name1, String name2)
                {
                    return name2.compareTo(name1);
                }
            });

            File[] files = new File[fileNames.length];
            for (int i = 0; i < fileNames.length; i++)
            {
                files[i] = new File(ensureTrailingSeparator(path) + fileNames[i]);
            }
            return files;
        }
    }

    public static void saveBitmap(String saveImagePath, String saveFileName, Bitmap bitmap, String saveFileType)
    {
        // When StoragePaths.isStorageAvailable() is false, nothing is written and the bitmap is
        // not recycled.
        if (!StoragePaths.isStorageAvailable())
        {
            return;
        }

        File tDirectory = new File(saveImagePath);
        if (!tDirectory.exists())
        {
            tDirectory.mkdirs();
        }
        // The type carries its own dot, as in ".png". Any value other than exactly ".png" is saved
        // as JPEG at quality 100.
        File tFile = new File(saveImagePath + "/" + saveFileName + saveFileType);
        try
        {
            // A failure to create the file is ignored. Opening the stream below decides whether
            // anything is written.
            tFile.createNewFile();
        }
        catch (IOException e)
        {

        }

        FileOutputStream tOut = null;
        try
        {
            tOut = new FileOutputStream(tFile);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        if (bitmap != null && tOut != null)
        {
            if (saveFileType.equals(".png"))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, tOut);
            }
            else
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tOut);
            }
        }

        if (tOut != null)
        {
            try
            {
                tOut.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                tOut.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The bitmap is recycled after every attempt that gets this far, whether or not the write
        // succeeded, so the caller must not use it afterwards.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }

    }

    public static String getPhotoDir()
    {
        // Only builds the path and does not create the folder; saveBitmap creates missing folders.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/iMuslim/photo";
    }
}
