/*
 * Static helpers for external storage and the app's local media files; no state is kept between
 * calls. saveBitmap creates missing folders through createDirectories before writing. deletePath
 * hands a file to deleteFile and a directory to deleteDirectory, which calls itself for
 * subfolders. The two loaders share listFiles, whose newest-first order carries through to the
 * per-day groups built with getDateKey. The storage checks read the mount state and StatFs anew on
 * each call.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件操作工具类. 
 *
 * The app's local snapshot and recording files begin with the time they were taken
 * (yyyyMMddHHmmss, see createRecordFileNames), so the newest come first and the first eight
 * characters group them by day.
 */
public class FileUtils
{
    /**
     * 获取外置SD卡路径.
     * 
     * @return String
     */
    public static String getStoragePath()
    {
        // The path is returned whether or not the storage is mounted; isSdCardMounted and
        // saveBitmap check the mount state separately.
        return Environment.getExternalStorageDirectory().getPath();
    }
    
    /**
     * 获取人脸抓拍图片存放路径.
     * 
     * @return String
     */
    public static String getFacePicturePath(Context context)
    {
        String pakageName = context.getPackageName();
        // The substring keeps the leading dot, so package "a.b.demo" gives ".demo" and the folder
        // becomes "<storage>/.demo/facepicture/". A package name without a dot makes lastIndexOf
        // return -1, and substring then throws.
        String applicationName = pakageName.substring(pakageName.lastIndexOf("."));
        return FileUtils.getStoragePath() 
            + "/" + applicationName + "/facepicture/";
    }
    
    /**
     * 保存Bitmap图片.
     * 
     * @param bitmap Bitmap 要保存的Bitmap
     * @param path String 图片路径
     * @return boolean
     */
    public static boolean saveBitmap(Bitmap bitmap, String path)
    {
        boolean result = false;
        // Nothing is written unless external storage is mounted; the method then returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File file = null;
            FileOutputStream out = null;
            try
            {
                String createDir = path;
                // A path with no '/' gives -1 here, so createDir becomes empty, and
                // createDirectories returns false for it.
                int index = path.lastIndexOf('/');
                // Keeps the trailing slash, e.g. "/sdcard/x/a.jpg" gives "/sdcard/x/", because
                // createDirectories only creates a segment that is followed by '/'.
                createDir = path.substring(0, index + 1);
                if (!createDirectories(null, createDir))
                {
                }

                file = new File(path);
                // Opening the stream creates or truncates the file; a missing or unwritable folder
                // raises FileNotFoundException, which is handled below.
                out = new FileOutputStream(file);

                // A null bitmap or a failed compress leaves result false. Quality 100 is the top
                // of the 0–100 JPEG range.
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                {
                    result = true;
                }

                if (file != null)
                {
                    // A failed write deletes the file, so no empty or partial JPEG is left at
                    // path.
                    if (!result)
                    {
                        file.delete();
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // file is set before the stream opens, so any file the attempt left behind is
                // removed here as well.
                if (null != file)
                {
                    file.delete();
                }

                e.printStackTrace();
            }
            catch (Exception e)
            {
                if (null != file)
                {
                    file.delete();
                }
                
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed on every path, including after an exception; a failed close
                // is only logged and leaves result unchanged.
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 根据目录名创建文件夹.
     * 
     * @param parent 父文件
     * @param path 目录名
     * @return boolean 文件夹创建结果
     */
    public static boolean createDirectories(File parent, String path)
    {
        // Creates one path segment per call and recurses for the rest. Segments are relative to
        // parent, or to the current directory when parent is null. Returns false when path has no
        // '/'. Only the first segment decides the result: "a/b" creates "a" and returns true, and
        // "b" is never created because no '/' follows it.
        int index = path.indexOf("/");
        boolean result = false;

        if (index == -1)
        {
            result = false;
        } 
        else
        {
            // A single leading '/' is dropped so the first segment is not empty.
            if (index == 0)
            {
                path = path.substring(index + 1, path.length());
                index = path.indexOf("/");
            }

            // The first segment, e.g. "a" from "a/b/".
            String dir = path.substring(0, index);

            File file = null;

            if (parent == null)
            {
                file = new File(dir);
            } 
            else
            {
                file = new File(parent.getPath() + "/" + dir);
            }

            if (!file.exists())
            {
                // mkdir makes one level only and needs its parent to exist, which is why each
                // recursive call gets the folder just handled as its parent.
                if (file.mkdir())
                {
                    result = true;
                } 
                else
                {
                    result = false;
                }
            } 
            else
            {
                result = true;
            }

            // 子目录的创建结果不影响返回值
            if (result && index < path.length() - 1)
            {
                // Recurses only when characters follow this '/': "a/b/" has index 1 < 3 and
                // continues with "b/", while "a/" stops here.
                createDirectories(file, path.substring(index + 1, path.length()));
            }
        }

        return result;
    }

    /**
     * 根据路径删除文件.
     * 
     * @param filePath String 文件路径
     * @return boolean 删除结果
     */
    public static boolean deletePath(String filePath)
    {
        // Returns false when nothing exists at filePath; otherwise dispatches on file versus
        // directory.
        File file = new File(filePath);

        if (!file.exists())
        {
            return false;
        }

        if (file.isFile())
        {
            return deleteFile(filePath);
        }
        
        return deleteDirectory(filePath);
    }

    /**
     * SD卡是否可用.
     * 
     * @return boolean 可用/不可用
     */
    public static boolean isSdCardMounted()
    {
        // This is the same check saveBitmap makes before it writes.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 创建录像文件和图片文件名.
     * 
     * @param param String
     * @return String[]
     */
    public static String[] createRecordFileNames(String param)
    {
        // Both names share one timestamp so a recording and its snapshot pair up. The pattern
        // resolves to the second, so two calls with the same param within one second give
        // identical names.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss"); 
        // The time is formatted in the device's default time zone.
        String dataPattern = dfs.format(new Date());
        // Index 0 holds the recording name and index 1 the snapshot name.
        String[] fileName = new String[2];
        // getDateKey and TimeUtils.getDisplayName read the time from the start of the file name,
        // so they find it when param is empty or a folder path ending in '/'.
        fileName[0] = param + dataPattern + ".dav";
        fileName[1] = param + dataPattern + ".jpg";
        
        return fileName;
    }

    /**
     * 当前存储空间是否足够存录像或照片.
     * 
     * @return boolean 可用/不可用
     */
    public static boolean hasEnoughStorageSpace()
    {
        // The space is measured again on each call, so the answer reflects the moment it is asked.
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());  
        // getBlockSize and getAvailableBlocks return int. Widening before multiplying avoids
        // overflow: 4096-byte blocks × 1,000,000 blocks is about 4.1 GB, which is beyond int
        // range.
        long blockSize = fs.getBlockSize();
        long blocks = fs.getAvailableBlocks();
        long availableSpace = blockSize * blocks;
        // The threshold is 30 × 1024 × 1024 = 31,457,280 bytes; exactly that amount counts as not
        // enough.
        if (availableSpace > 30 * 1024 * 1024)
        {
            return true;
        }
        
        return false;
    }

    /**
     * 删除文件.
     * 
     * @param filePath String 文件路径
     * @return boolean 删除结果
     */
    private static boolean deleteFile(String filePath)
    {
        boolean result = false;
        File file = new File(filePath);
        // 路径为文件且不为空
        if (file.isFile() && file.exists())
        {
            file.delete(); // 文件删除
            result = true;
        }
        
        return result;
    }

    /**
     * 获取外置存储可用空间.
     * 
     * @return long 可用存储空间
     */
    public static long getAvailableStorageSize()
    {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());  
        long blockSize = fs.getBlockSize();
        long blocks = fs.getAvailableBlocks();
        
        // The same block arithmetic as hasEnoughStorageSpace, returned in bytes with no threshold.
        return blocks * blockSize;
    }

    /**
     * 删除文件夹.
     * 
     * @param dirPath String 文件夹路径
     * @return boolean 删除结果
     */
    private static boolean deleteDirectory(String dirPath)
    {
        boolean result = false;

        // 确保路径以分隔符结尾
        if (!dirPath.endsWith(File.separator))
        {
            dirPath = dirPath + File.separator;
        }
        
        File dirFile = new File(dirPath);
        // A path that is missing, or that is a plain file, returns false.
        if (!dirFile.exists() || !dirFile.isDirectory())
        {
            return result;
        }
        
        // 列出全部文件及文件夹
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error; the directory is then left in place and false is
        // returned. An empty directory skips the loop and is deleted directly.
        if (files != null)
        {
            boolean flag = true;
            for (int i = 0; i < files.length; i++)
            {
                // 判断是否为文件，是则删除（递归出口）
                if (files[i].isFile())
                {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                    {
                        break;
                    }
                } 
                // 否则递归删除
                else
                {
                    // A child folder is emptied and removed by this same method before the loop
                    // goes on, so deletion runs depth-first.
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                    {
                        break;
                    }
                }
            }

            // Stops at the first child that cannot be removed, leaving this directory and the
            // remaining children in place.
            if (!flag)
            {
                return result;
            }

            // 删除本层的空目录
            if (dirFile.delete())
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Fills paths with the videos of dir (newest first), names and thumbs with the image of the
     * same name that was taken with each video.
     */
    public static void loadVideoFiles(Context context, String dir, ArrayList<String> paths,
            ArrayList<String> names, ArrayList<String> thumbs, String videoExt, String thumbExt)
    {
        // The lists are appended to and never cleared here, so the caller decides whether earlier
        // entries stay.
        for (String path : listFiles(dir, videoExt))
        {
            // Swaps the extension: "dir/x.dav" with ".dav" and ".jpg" gives "dir/x.jpg". Whether
            // that image exists is not checked.
            String thumb = path.substring(0, path.length() - videoExt.length()) + thumbExt;
            paths.add(path);
            names.add(thumb);
            thumbs.add(thumb);
        }
    }

    /**
     * Fills paths and names with the images of dir (newest first) and groups them by their day.
     */
    public static void loadPhotoFiles(Context context, String dir, ArrayList<String> paths,
            ArrayList<String> names, HashMap<String, ArrayList<String>> groups, String ext)
    {
        // Only groups is cleared; paths and names are appended to, as in loadVideoFiles.
        groups.clear();
        for (String path : listFiles(dir, ext))
        {
            // paths and names receive the same path for each image.
            paths.add(path);
            names.add(path);
            String key = getDateKey(path);
            // Each day's list keeps the newest-first order of listFiles; all names shorter than
            // eight characters land under the empty key.
            if (!groups.containsKey(key))
            {
                groups.put(key, new ArrayList<String>());
            }
            groups.get(key).add(path);
        }
    }

    /**
     * The day a file was taken as yyyy-MM-dd, from the first eight characters of its name.
     */
    public static String getDateKey(String path)
    {
        // Without a '/', lastIndexOf gives -1, so +1 starts at 0 and the whole path is taken as
        // the name.
        String name = path.substring(path.lastIndexOf("/") + 1);
        if (name.length() < 8)
        {
            return "";
        }
        // The characters are not checked to be digits, so any name of eight or more characters
        // yields a key of this shape.
        return name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8);
    }

    /**
     * Deletes the files in dir; dir itself stays.
     */
    public static void deleteFiles(String dir)
    {
        // A path that is not a folder, or an I/O error, gives null and nothing is deleted;
        // subfolders and their contents stay.
        File[] files = new File(dir).listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isFile())
            {
                file.delete();
            }
        }
    }

    private static ArrayList<String> listFiles(String dir, String ext)
    {
        ArrayList<String> result = new ArrayList<String>();
        // null when dir is not a folder or cannot be read, which gives an empty list.
        File[] files = new File(dir).listFiles();
        if (files == null)
        {
            return result;
        }
        // Files compare by path name, and all of them share dir, so this sorts by name.
        // Time-stamped names therefore run oldest to newest, and the reverse below makes them
        // newest first.
        Arrays.sort(files);
        for (File file : files)
        {
            // The suffix match is case-sensitive, so ".JPG" does not match ".jpg"; folders are
            // skipped.
            if (file.isFile() && file.getName().endsWith(ext))
            {
                result.add(file.getPath());
            }
        }
        Collections.reverse(result);
        return result;
    }
}
