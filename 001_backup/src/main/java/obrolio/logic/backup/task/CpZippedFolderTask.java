/*
 * Writes the source folder as one zip, named after the folder, into the destination, adding an
 * entry for each folder and file.
 */
package obrolio.logic.backup.task;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * writes a zip of the source folder, named after it, into the destination folder.
 */
public class CpZippedFolderTask extends Task {

    @Override
    public boolean run(IGUIEventChannel channel) throws Exception {
        Path src = Paths.get(getSource());
        Path dest = Paths.get(getDestination());
        Files.createDirectories(dest);
        Path zip = dest.resolve(src.getFileName() + ".zip");
        try (OutputStream out = Files.newOutputStream(zip);
                ZipOutputStream zipOut = new ZipOutputStream(out)) {
            for (Path path : walk(src)) {
                if (isCancelled()) {
                    // Returning inside the try still closes the stream, so the zip keeps the
                    // entries written so far.
                    return false;
                }
                // Names are taken relative to the source's parent, so they start with the folder's
                // name, e.g. /data/docs/a/b.txt becomes docs/a/b.txt; backslashes become slashes
                // because zip entry names use /.
                String entry = src.getParent().relativize(path).toString().replace('\\', '/');
                if (Files.isDirectory(path)) {
                    zipOut.putNextEntry(new ZipEntry(entry + "/"));
                } else {
                    zipOut.putNextEntry(new ZipEntry(entry));
                    Files.copy(path, zipOut);
                    report(channel, path, "zipped into " + zip);
                }
                zipOut.closeEntry();
            }
        }
        return true;
    }
}
