/*
 * Keeps the backup program's data folder in a properties file in the working directory and loads
 * it into one shared instance. initInstance reads the file on its first call if the file exists,
 * and writeToFile saves the current path back under the same key.
 */
package obrolio.logic.backup;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import obrolio.common.utils.Config;

/**
 * configuration of ME Backup: the folder that holds the task list,
 * kept in .backup.config in the working directory.
 */
public class ConfigBackup extends Config {

    private static final Path FILE = Paths.get(".backup.config");
    private static final String KEY_PATH = "path";
    /**
     * Created on the first initInstance call; later calls return it without rereading the file.
     */
    private static ConfigBackup instance;

    public static ConfigBackup initInstance() {
        if (instance == null) {
            instance = new ConfigBackup();
            if (instance.exists()) {
                Properties props = new Properties();
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    props.load(reader);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                instance.setPath(props.getProperty(KEY_PATH));
            }
        }
        return instance;
    }

    public boolean exists() {
        return Files.isRegularFile(FILE);
    }

    public void writeToFile() {
        Properties props = new Properties();
        props.setProperty(KEY_PATH, getPath());
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            props.store(writer, "ME Backup");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
