/*
 * Runs one command by starting sh, or su when isRoot is set, and writing the command to that
 * shell's standard input.
 */
package com.ixravan.command.utils;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 执行 shell 命令。
 */
public final class ShellUtils {

    private static final String TAG = "ShellUtils";

    private ShellUtils() {
    }

    /**
     * 通过 sh（isRoot 为 true 时用 su）执行一条命令并等待结束；失败只记日志。
     */
    public static void execCmd(String command, boolean isRoot) {
        Process process = null;
        try {
            // The shell starts with no arguments; the command goes in through stdin, so the string
            // may hold several lines.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // getBytes uses the platform default charset.
            os.write(command.getBytes());
            // The newline ends the last command line, and exit makes the shell terminate so
            // waitFor can return.
            os.writeBytes("\nexit\n");
            os.flush();
            // Closing stdin also sends end-of-input to the shell.
            os.close();
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                LogUtils.eTag(TAG, "execCmd: \"" + command + "\" exited with " + exitValue);
            }
        } catch (IOException e) {
            LogUtils.eTag(TAG, "execCmd: " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                // Runs on every path, so the process is destroyed after failures too.
                process.destroy();
            }
        }
    }
}
