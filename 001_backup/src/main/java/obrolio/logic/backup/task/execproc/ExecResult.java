package obrolio.logic.backup.task.execproc;

/**
 * one line of what a command gave: its output, its exit code or an exception.
 */
public class ExecResult {

    public enum OutputType {
        EXIT_CODE,
        STDOUT,
        STDERR,
        EXCEPTION
    }

    private OutputType type;
    private String oneLine;

    public ExecResult(OutputType type, String oneLine) {
        this.type = type;
        this.oneLine = oneLine;
    }

    public OutputType getType() {
        return type;
    }

    public String getOneLine() {
        return oneLine;
    }
}
