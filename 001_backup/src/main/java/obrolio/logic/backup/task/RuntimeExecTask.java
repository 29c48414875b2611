/*
 * Starts the parameter as a command, streams each line of its output and error output to the
 * channel from two reader threads, then reports the exit code.
 */
package obrolio.logic.backup.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import obrolio.logic.backup.task.execproc.ExecResult;

/**
 * runs the parameter as a command; a non-zero exit code fails the task.
 */
public class RuntimeExecTask extends Task {

    @Override
    public boolean run(IGUIEventChannel channel) throws Exception {
        Process process = Runtime.getRuntime().exec(getParam());
        Thread stdout = pipe(process.getInputStream(), ExecResult.OutputType.STDOUT, channel);
        Thread stderr = pipe(process.getErrorStream(), ExecResult.OutputType.STDERR, channel);
        try {
            int exitCode = process.waitFor();
            // Both streams are read to their end before the exit code is sent, so every output
            // line reaches the channel ahead of it.
            stdout.join();
            stderr.join();
            channel.dispatch(this, IGUIEventChannel.TaskEvent.MESSAGE,
                    new ExecResult(ExecResult.OutputType.EXIT_CODE, String.valueOf(exitCode)));
            return exitCode == 0;
        } catch (InterruptedException ex) {
            // An interrupt from cancellAll ends the wait; destroying the process closes its
            // streams, which ends the reader threads.
            process.destroy();
            return false;
        }
    }

    private Thread pipe(InputStream in, ExecResult.OutputType type, IGUIEventChannel channel) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // this is the task, not the reader thread, because a lambda keeps the
                    // enclosing instance.
                    channel.dispatch(this, IGUIEventChannel.TaskEvent.MESSAGE, new ExecResult(type, line));
                }
            } catch (IOException ex) {
                // the stream closes when the process is destroyed
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
