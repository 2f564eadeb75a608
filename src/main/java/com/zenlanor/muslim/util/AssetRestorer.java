package com.zenlanor.muslim.util;

import android.content.res.AssetManager;

import com.zenlanor.muslim.MuslimApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AssetRestorer
{

    /**
     * Copies an asset to destPath through a temporary destPath + ".bak", renamed at the end so
     * destPath appears only after a full copy. If the plain asset cannot be opened, assetPath +
     * ".zip" is used and its first entry is extracted instead. The result is that of the last
     * rename reached; it is false when neither asset opens or a later step fails.
     */
    public static boolean restoreAssetFile(String assetPath, String destPath)
    {
        InputStream inputStream = null;
        FileOutputStream tmpFileOutputStream = null;
        ZipFile zipFile = null;
        FileOutputStream fileOutputStream = null;
        boolean tmpFileResult = false;
        boolean zipTmp = false;
        try
        {
            AssetManager assets = MuslimApplication.getInstance().getAssets();
            try
            {
                inputStream = assets.open(assetPath);
                tmpFileOutputStream = new FileOutputStream(destPath + ".bak");
            }
            catch (IOException e)
            {
                tmpFileOutputStream = null;
            }

            // fall back to a zipped copy of the asset
            if (inputStream == null || tmpFileOutputStream == null)
            {
                try
                {
                    inputStream = assets.open(assetPath + ".zip");
                    tmpFileOutputStream = new FileOutputStream(destPath + ".zip.bak");
                    zipTmp = true;
                }
                catch (IOException e)
                {
                    tmpFileOutputStream = null;
                    zipTmp = false;
                }
            }

            if(inputStream == null || tmpFileOutputStream == null)
            {
                return tmpFileResult;
            }

            // 4 KB copy buffer; the loop stops at the first read returning 0 or -1.
            byte[] data = new byte[1024 * 4];
            int count;
            while ((count = inputStream.read(data)) > 0)
            {
                tmpFileOutputStream.write(data, 0, count);
            }
            tmpFileOutputStream.flush();
            tmpFileOutputStream.close();

            if (zipTmp)
            {
                // The archive must sit under destPath + ".zip" before ZipFile opens it.
                tmpFileResult = new File(destPath + ".zip.bak").renameTo(new File(destPath + ".zip"));

                // only the first entry of the archive is extracted
                zipFile = new ZipFile(destPath + ".zip");
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                if (enumeration.hasMoreElements())
                {
                    ZipEntry zipEntry = enumeration.nextElement();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                    // The extracted entry goes to the same ".bak" name as the plain path, so the
                    // final rename below serves both cases.
                    File file = new File(destPath + ".bak");
                    fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024 * 4);

                    int zipCount;
                    byte[] zipData = new byte[1024 * 4];
                    while ((zipCount = bufferedInputStream.read(zipData, 0, 1024 * 4)) != -1)
                    {
                        bufferedOutputStream.write(zipData, 0, zipCount);
                    }

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    bufferedInputStream.close();
                    fileOutputStream.close();
                }
                zipFile.close();

                File file = new File(destPath + ".zip");
                // Only the extracted file is kept; the archive copy is removed.
                file.delete();
            }

            tmpFileResult = new File(destPath + ".bak").renameTo(new File(destPath));
        }
        catch (Exception e)
        {
            tmpFileResult = false;
        }
        finally
        {
            // These closes run on early return and on exceptions too. Close errors are ignored.
            // The streams were already closed on the success path, and closing them again has no
            // effect. Closing the zip file also closes its entry stream.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (tmpFileOutputStream != null)
                {
                    tmpFileOutputStream.close();
                }
                if (zipFile != null)
                {
                    zipFile.close();
                }
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
            }
            catch (Exception e)
            {
            }
        }

        return tmpFileResult;
    }
}
