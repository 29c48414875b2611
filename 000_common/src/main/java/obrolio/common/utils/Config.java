package obrolio.common.utils;

/**
 * the configuration that ConfigStage edits: the folder where a program keeps its data.
 */
public abstract class Config {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
