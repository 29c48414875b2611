package obrolio.logic.backup.task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import obrolio.logic.backup.syncfolder.SyncResult;

/**
 * a backup task of the list; MonitorThread runs it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Task {

    private String name;
    private String source;
    private String destination;
    private String param;
    private boolean isSelected;

    /**
     * does the work, reporting each step to the channel, and stops early
     * when the running thread is interrupted.
     * @return whether the task succeeded
     */
    public abstract boolean run(IGUIEventChannel channel) throws Exception;

    protected void report(IGUIEventChannel channel, Path file, String message) {
        channel.dispatch(this, IGUIEventChannel.TaskEvent.MESSAGE, new SyncResult(file.toString(), true, message));
    }

    protected static boolean isCancelled() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * the folder and all below it, each folder before its content.
     */
    protected static List<Path> walk(Path folder) throws IOException {
        try (Stream<Path> paths = Files.walk(folder)) {
            return paths.sorted().collect(Collectors.toList());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
