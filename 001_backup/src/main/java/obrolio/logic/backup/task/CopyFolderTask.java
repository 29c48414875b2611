/*
 * Copies the source folder under the destination with its own name, e.g. /data/docs into /mnt/bak
 * gives /mnt/bak/docs, overwriting existing files.
 */
package obrolio.logic.backup.task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * copies the source folder into the destination folder.
 */
public class CopyFolderTask extends Task {

    @Override
    public boolean run(IGUIEventChannel channel) throws Exception {
        Path src = Paths.get(getSource());
        Path target = Paths.get(getDestination()).resolve(src.getFileName());
        // walk puts each folder before its content, so folders exist before files land in them; a
        // cancel returns with the copy only partly done.
        for (Path path : walk(src)) {
            if (isCancelled()) {
                return false;
            }
            Path copy = target.resolve(src.relativize(path));
            if (Files.isDirectory(path)) {
                Files.createDirectories(copy);
            } else {
                Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                report(channel, copy, "copied");
            }
        }
        return true;
    }
}
