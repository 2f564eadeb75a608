/*
 * Resolves the app's directories under an iMuslim folder on external storage. Each path getter
 * first calls isStorageAvailable, which may create that folder, and returns a path ending in a
 * separator. Only getConfigDir falls back to internal storage; the others return null.
 */
package com.zenlanor.muslim.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    /**
     * 外部存储已挂载且 iMuslim 目录存在（或可创建）并可写
     */
    public static boolean isStorageAvailable() {

        // Requires mounted external storage and a writable iMuslim folder at the storage root; any
        // exception leaves the result false.
        boolean isSuccess = false;
        String stat = Environment.getExternalStorageState();
        if (stat.equals(Environment.MEDIA_MOUNTED)) 
        {
            try 
            {
                String dir = StorageUtils.ensureTrailingSeparator(
                        StorageUtils.ensureTrailingSeparator(Environment.getExternalStorageDirectory().getPath())
                                + "iMuslim");
                File directory = new File(dir);
                if (directory.exists() && directory.canWrite()) 
                {
                    isSuccess = true;
                } 
                else 
                {
                    // mkdir creates only this one level, and the check is repeated because
                    // creating the folder does not show that it is writable.
                    if( directory.mkdir() )
                    {
                    	directory = new File(dir);
                        if (directory.exists() && directory.canWrite()) 
                        {
                            isSuccess = true;
                        } 
                    }
                }
            } 
            catch (Exception e) 
            {
            	
            }
        } 
        return isSuccess;
    }
    
    public static String getAudioDir() {

         String audiodir = null;

        if (isStorageAvailable()) {
         // The audio subfolder is named here but not created.
         audiodir = Environment.getExternalStorageDirectory() + File.separator + "iMuslim"+ File.separator + "audio" +File.separator;

        } 
        return audiodir ;
    }
    

  public static String getConfigDir(Context context) {

        String configDir = null;

        if (isStorageAvailable()) {
            configDir = Environment.getExternalStorageDirectory() + File.separator + "iMuslim"+ File.separator + "config" +File.separator;
           
        } else {
            // Falls back to a config folder inside the app's internal files directory when
            // external storage is not usable.
            configDir = context.getFilesDir().getAbsolutePath() + File.separator + "config" +File.separator;
        }
        return configDir ;
    }
 


    public static String getFmDir() {

         String fmDir = null;

        if (isStorageAvailable()) {
         fmDir = Environment.getExternalStorageDirectory() + File.separator + "iMuslim"+ File.separator + "fm" +File.separator;
       
        } 
        return fmDir ;
    }

    public static String getRecitationDir() {

        String recitationDir = null;

        if (isStorageAvailable()) {
            // Returns null when external storage is unavailable, with no internal fallback.
            recitationDir = Environment.getExternalStorageDirectory() + File.separator + "iMuslim"+ File.separator + "recitaer" +File.separator;
       
        } 
        return recitationDir ;
    }
}
