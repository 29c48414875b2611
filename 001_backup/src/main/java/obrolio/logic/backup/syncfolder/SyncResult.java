/*
 * Holds a file path, a success flag and a message about that file; Task.report creates it with
 * success set to true.
 */
package obrolio.logic.backup.syncfolder;

/**
 * what happened to one file in a backup task.
 */
public class SyncResult {

    private String fileAffected;
    private boolean success;
    private String message;

    public SyncResult(String fileAffected, boolean success, String message) {
        this.fileAffected = fileAffected;
        this.success = success;
        this.message = message;
    }

    public String getFileAffected() {
        return fileAffected;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
