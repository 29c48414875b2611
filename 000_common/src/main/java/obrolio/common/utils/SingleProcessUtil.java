package obrolio.common.utils;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * lets only one process of a program run at a time, through a lock on a file in the temp folder.
 */
public class SingleProcessUtil {

    private static FileLock lock;

    public static void acquireOrExit(String name) {
        Path lockFile = Paths.get(System.getProperty("java.io.tmpdir"), "obrolio-" + name + ".lock");
        try {
            FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            lock = channel.tryLock();
        } catch (IOException ex) {
            lock = null;
        }
        if (lock == null) {
            System.err.println("Another " + name + " is already running.");
            System.exit(1);
        }
    }
}
