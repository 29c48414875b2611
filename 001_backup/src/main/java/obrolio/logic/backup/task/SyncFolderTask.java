/*
 * Mirrors the source into the destination in two passes: it copies each missing or changed file,
 * then deletes destination paths that are absent from the source once the confirmer agrees.
 */
package obrolio.logic.backup.task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obrolio.common.gui.GUIConfirmer;

/**
 * makes the destination folder equal to the source folder: copies new and changed files,
 * and deletes those that the source no longer has once the user agrees.
 */
public class SyncFolderTask extends Task {

    /**
     * transient keeps JAXB from saving it with the task; it must be set before run whenever extra
     * files may be found.
     */
    private transient GUIConfirmer confirmer;

    public void setConfirmer(GUIConfirmer confirmer) {
        this.confirmer = confirmer;
    }

    @Override
    public boolean run(IGUIEventChannel channel) throws Exception {
        Path src = Paths.get(getSource());
        Path dest = Paths.get(getDestination());
        for (Path path : walk(src)) {
            if (isCancelled()) {
                return false;
            }
            Path copy = dest.resolve(src.relativize(path));
            if (Files.isDirectory(path)) {
                Files.createDirectories(copy);
            } else if (!Files.exists(copy) || Files.size(copy) != Files.size(path)
                    || !Files.getLastModifiedTime(copy).equals(Files.getLastModifiedTime(path))) {
                // COPY_ATTRIBUTES carries over the modification time, so on the next run the size
                // and time match and the file is skipped.
                Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                report(channel, copy, "copied");
            }
        }
        List<Path> extra = new ArrayList<>();
        for (Path path : walk(dest)) {
            // The destination root maps to the source root, which exists, so the root is never in
            // the list; e.g. dest/old.txt counts as extra once src/old.txt is gone.
            if (!Files.exists(src.resolve(dest.relativize(path)))) {
                extra.add(path);
            }
        }
        if (extra.isEmpty() || isCancelled()
                || !confirmer.confirm("Delete " + extra.size() + " files in " + dest + " that " + src + " no longer has?")) {
            return !isCancelled();
        }
        // delete the content of a folder before the folder
        Collections.reverse(extra);
        for (Path path : extra) {
            Files.delete(path);
            report(channel, path, "deleted");
        }
        return true;
    }
}
