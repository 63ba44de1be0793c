/*
 * Describes one backup file in one of three forms. The first is a local file whose name, date and
 * time are read from the file itself. The second is a named file given as plain strings,
 * optionally linked to a Google Drive file. The third is a record holding a backup id, a creation
 * date and the creating app. Fields that the chosen constructor does not set stay null.
 */
package mic.app.gastosdiarios_clasico.models;

import com.google.android.gms.drive.DriveFile;

import java.io.File;
import java.sql.Date;
import java.sql.Time;

public class ModelFileBackup {

    private String fileName, fileDate, fileTime, fileFormat, idBackup, dateCreated, appCreated;
    private File file;
    private DriveFile driveFile;

    public ModelFileBackup(File file, String fileFormat) {
        // These are java.sql types, so toString gives yyyy-mm-dd and hh:mm:ss of the last
        // modification in the local time zone; a missing file has lastModified 0, which gives the
        // epoch.
        Date date = new Date(file.lastModified());
        Time time = new Time(file.lastModified());

        this.file = file;
        fileName = file.getName();
        fileDate = date.toString();
        fileTime = time.toString();
        this.fileFormat = fileFormat;
    }

    /**
     * Same as the Drive form below but with no Drive file, so getDriveFile returns null.
     */
    public ModelFileBackup(String fileName, String fileDate, String fileTime, String fileFormat) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = fileTime;
        this.fileFormat = fileFormat;
    }

    public ModelFileBackup(String fileName, String fileDate, String fileTime, String fileFormat, DriveFile driveFile) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = fileTime;
        this.driveFile = driveFile;
        this.fileFormat = fileFormat;
    }

    /**
     * Leaves every file field null, so getFileName, getFile and the other file getters return null
     * for this form.
     */
    public ModelFileBackup(String idBackup, String dateCreated, String appCreated) {
        this.idBackup = idBackup;
        this.dateCreated = dateCreated;
        this.appCreated = appCreated;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public File getFile() {
        return file;
    }

    public DriveFile getDriveFile() {
        return driveFile;
    }

    public String getIdBackup() {
        return idBackup;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getAppCreated() {
        return appCreated;
    }
}
