/*
 * Manages the app's folders on external storage and the image files kept in them. It creates the
 * app, temp and images folders, trims the app folder to its eight newest entries, and empties the
 * temp folder. It also copies files, names and records new temporary photos, writes bitmaps as
 * JPEG, and loads stored images into views with Picasso. Every path is built from the storage root
 * and the localized folder name.
 */
package mic.app.gastosdiarios_clasico.files;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    private Context context;
    private File root, folderApp, folderTemp;
    private Function func;
    private SharedPreferences preferences;

    public FileManager(Context context) {

        this.context = context;
        func = new Function(context);
        preferences = func.getSharedPreferences();

        root = Environment.getExternalStorageDirectory();
        folderApp = new File(root, getFolderApp());
        folderTemp = new File(root, getFolderApp() + "/temp");
    }

    /**
     * mkdir makes a single level, so the app folder is created before temp inside it; failures are
     * ignored.
     */
    public void createFolders() {
        if (!folderApp.exists()) {
            folderApp.mkdir();
        }
        if (!folderTemp.exists()) {
            folderTemp.mkdir();
        }
    }

    /**
     * Copies all bytes of the source from position 0, truncating an existing destination; returns
     * false when the storage root is not writable or any exception occurs.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
    public boolean copyFile(File fileSource, File fileDestination) {
        FileChannel source;
        FileChannel destination;
        try {
            if (root.canWrite()) {
                if (!fileDestination.exists()) {
                    fileDestination.createNewFile();
                }
                source = new FileInputStream(fileSource).getChannel();
                destination = new FileOutputStream(fileDestination).getChannel();
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Keeps the eight newest entries, indices 0 to 7 after the newest-first sort, and deletes the
     * rest; with twelve entries, indices 8 to 11 go. Directories such as temp and images count
     * among the entries, and File.delete does not remove one that still holds files.
     */
    public void cleanFolderBackup() {
        if (folderApp.exists()) {
            File[] array = sortFilesByDate(folderApp.listFiles());
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    if (i > 7) {
                        array[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Makes sure both folders exist, then deletes the plain files in temp and leaves subfolders;
     * if listFiles returns null, the resulting exception is caught and logged.
     */
    public void cleanFolderTemp() {

        if (!folderApp.exists()) {
            folderApp.mkdir();
        }
        if (!folderTemp.exists()) {
            folderTemp.mkdir();
        }

        if (folderTemp.exists()) {
            try {
                for (File file : folderTemp.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Sorts in place, newest last-modified first.
     */
    private File[] sortFilesByDate(File[] array) {
        if (array != null && array.length > 0) {
            Arrays.sort(array, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
        }
        return array;
    }

    /**
     * Creates the images folder if needed and returns the path for the given name; the file itself
     * is not created.
     */
    public File createFileImage(String jpg) {

        File folderImages = new File(root, getFolderApp() + "/images");
        if (!folderImages.exists()) {
            folderImages.mkdir();
        }
        return new File(root, getFolderApp() + "/images/" + jpg);

    }

    /**
     * Names a new photo by the current time as yyyyMMdd_HHmmss.jpg in the temp folder and saves
     * that name under file_image; only the path is returned and no file is written.
     */
    @SuppressLint("SimpleDateFormat")
    public File createTempJPG() {

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = dateFormat.format(new Date());
        String fileName = date + ".jpg";
        File jpgTemp = new File(root, getFolderApp() + "/temp/" + fileName);
        preferences.edit().putString("file_image", jpgTemp.getName()).apply();

        return jpgTemp;
    }

    /**
     * Builds the path under the given subfolder without checking that it exists.
     */
    public File getFileJPG(String jpgName, String folder) {

        File fileTemp = new File(root, getFolderApp() + "/" + folder + "/" + jpgName);
        return fileTemp;
    }

    /**
     * Loads the image scaled to the view's current size; for a non-zero stored rotation, width and
     * height are passed swapped before rotating, so the turned image matches the view's
     * proportions. A missing file shows the not-found drawable instead.
     */
    public void setPicassoImage(String imageName, ImageView imView, String folder) {

        File fileJPG = getFileJPG(imageName, folder);

        if (fileJPG.exists()) {

            int angle = func.getRotation(fileJPG.getAbsolutePath());
            int width = imView.getWidth();
            int height = imView.getHeight();

            if (angle != 0) { //Swap sizes...
                Picasso.with(context).load(fileJPG).resize(height, width).rotate(angle).into(imView);
            } else {
                Picasso.with(context).load(fileJPG).resize(width, height).into(imView);
            }

        } else {
            Picasso.with(context).load(R.drawable.image_not_found).into(imView);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 50, replacing any existing file; returns false and logs
     * on any exception.
     */
    public boolean compressBitmap(Bitmap bitmap, File fileBitmap) {
        Log.i(TAG, "Compressing...");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileBitmap);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    private String getFolderApp() {
        return "/" + func.getstr(R.string.app_folder);
    }

}
