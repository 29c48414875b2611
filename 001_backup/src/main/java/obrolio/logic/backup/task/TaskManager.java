package obrolio.logic.backup.task;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import obrolio.logic.backup.ConfigBackup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * reads and writes the task list, backup.xml in the configured folder.
 */
public class TaskManager {

    private static final Logger logger = LoggerFactory.getLogger(TaskManager.class);
    private File file;
    private TaskArrayList taskArrayList;

    private TaskManager() {
        file = new File(ConfigBackup.initInstance().getPath(), "backup.xml");
    }

    /**
     * @return a manager of the task list as it is saved now
     */
    public static TaskManager getTaskManager() {
        return new TaskManager();
    }

    /**
     * reads the saved list the first time it is asked for.
     */
    public TaskArrayList getTaskArrayList() {
        if (taskArrayList == null) {
            taskArrayList = new TaskArrayList();
            if (file.exists()) {
                try {
                    taskArrayList = (TaskArrayList) JAXBContext.newInstance(TaskArrayList.class)
                            .createUnmarshaller().unmarshal(file);
                } catch (JAXBException ex) {
                    logger.error("Cannot read " + file, ex);
                }
            }
        }
        return taskArrayList;
    }

    public void setTaskArrayList(TaskArrayList taskArrayList) {
        this.taskArrayList = taskArrayList;
    }

    public void persist() throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(TaskArrayList.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(taskArrayList, file);
    }
}
