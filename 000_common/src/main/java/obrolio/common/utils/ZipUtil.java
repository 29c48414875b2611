/*
 * Packs a single file into a new zip at the given location.
 */
package obrolio.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * writes a zip that holds the one file under its own name.
     */
    public static void zipFile(File file, File zip) throws IOException {
        // The absolute form gives a parent even for a bare name like out.zip, so the zip's folders
        // can be created first; an existing zip is overwritten.
        File parent = zip.getAbsoluteFile().getParentFile();
        Files.createDirectories(parent.toPath());
        try (OutputStream out = Files.newOutputStream(zip.toPath());
                ZipOutputStream zipOut = new ZipOutputStream(out)) {
            zipOut.putNextEntry(new ZipEntry(file.getName()));
            Files.copy(file.toPath(), zipOut);
            zipOut.closeEntry();
        }
    }
}
