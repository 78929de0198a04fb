/*
 * Tracks a game's downloadable package: its zip URL and the time it was marked downloaded. Every
 * path is built from the remote id of the Game row whose src column points at this row, under
 * MOBILE_ROOT in external storage, so the row must be saved and linked before any path method is
 * called. srcUnzip extracts the zip into that folder and then deletes it. isDownloaded checks for
 * that unzipped state, and destroy clears downloadedAt and removes the folder.
 */
package br.com.torbefen.model;

import br.com.torbefen.Constants;
import br.com.torbefen.MobileAndroidApplication;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

@Table(name = "srcs")
public class Src extends BaseModel {
    @Column(name = "url", unique = true)
    @SerializedName("zip")
    private String url;

    @Column(name = "downloaded_at")
    private Date downloadedAt;

    @Column(name = "updated_at")
    @SerializedName("updated_at")
    private Date updatedAt;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadedAt(Date downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void destroy() {
        // downloaded_at is cleared and saved before the files go, so the row stops counting as
        // downloaded in the Game queries even if the delete fails.
        this.downloadedAt = null;
        save();

        File dir = getSrcPath();
    	// The folder is removed by running "rm -r" with the absolute path built from the game's
    	// remote id.
    	String delete = "rm -r " + dir;
        Runtime runtime = Runtime.getRuntime();
    	try {
			// Waits for rm to end, then releases the process. Failures are only printed.
			Process process = runtime.exec(delete);
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
    }

    private Game getGame() {
        return new Select()
            .from(Game.class)
            .where("src = ?", getId())
            .executeSingle();
    }

    public String getZipPath() {
        // Returns a path relative to the external storage root, which srcUnzip resolves against
        // it.
        return Constants.MOBILE_ROOT + getGame().getRemoteId() + Constants.FILE_NAME_ZIP;
    }

    private boolean isEmptyFolder() {
        File directory = getSrcPath();
        File[] contents = directory.listFiles();

        return contents.length == 0;
    }

    private File getSrcPath() {
        return new File(MobileAndroidApplication.getExternalStorage(), Constants.MOBILE_ROOT + getGame().getRemoteId());
    }

    private File getSrcZip() {
        // Appends the zip file name to the folder path as a string, giving the same file that
        // getZipPath names.
        return new File(getSrcPath() + Constants.FILE_NAME_ZIP);
    }

    public String getSrcIndex() {
        return getSrcPath() + Constants.FILE_NAME_INDEX;
    }

    public File getSrcIndexFile() {
        return new File(getSrcIndex());
    }

    public Boolean isDownloaded() {
        // The package counts as downloaded when the folder exists, the zip is gone and the index
        // file exists. srcUnzip deletes the zip only after a successful extraction.
        return getSrcPath().exists() && !getSrcZip().exists() && !getSrcIndex().isEmpty() && getSrcIndexFile().exists();
    }

    public Boolean srcUnzip() {
        File target = new File(MobileAndroidApplication.getExternalStorage(), Constants.MOBILE_ROOT + getGame().getRemoteId() + "/");
        File zip = new File(MobileAndroidApplication.getExternalStorage(), getZipPath());
        boolean srcUnzipped = false;
    	try {
			ZipFile zipFile = new ZipFile(zip);
    		// Every entry is checked before anything is written, so a single entry that resolves
    		// outside the target stops the whole extraction and returns false.
    		for (Object header : zipFile.getFileHeaders()) {
    			if (!isInsideDirectory(target, ((FileHeader) header).getFileName())) {
    				return srcUnzipped;
    			}
    		}
    		zipFile.extractAll(target.toString());
    		// The zip is deleted only after extractAll returns, which is the state isDownloaded
    		// looks for.
    		zip.delete();
    		srcUnzipped = true;
    	} catch (ZipException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	// Returns false when any entry would land outside the target folder or when zip4j or path
    	// resolution throws.
    	return srcUnzipped;
    }

    private static boolean isInsideDirectory(File base, String entryName) throws IOException {
        String basePath = base.getCanonicalPath();
        String entryPath = new File(base, entryName).getCanonicalPath();
        // Canonical paths resolve ".." and links. Adding the separator stops a base of ".../12"
        // from accepting ".../123/x", and an entry of "../x" resolves outside and fails.
        return entryPath.equals(basePath) || entryPath.startsWith(basePath + File.separator);
    }
}
