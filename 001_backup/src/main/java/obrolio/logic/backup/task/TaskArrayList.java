/*
 * Root object that JAXB saves and loads as the task list.
 */
package obrolio.logic.backup.task;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * the task list as it is saved.
 */
@XmlRootElement(name = "tasks")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({CopyFolderTask.class, CpZippedFolderTask.class, SyncFolderTask.class, RuntimeExecTask.class})
public class TaskArrayList {

    // Task is abstract, so JAXB relies on the subclasses named in XmlSeeAlso to write and read
    // each task element with its concrete type.
    @XmlElement(name = "task")
    private ArrayList<Task> tasks = new ArrayList<>();

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        // Copies the given list, so later changes to that list do not reach this one.
        this.tasks = new ArrayList<>(tasks);
    }
}
