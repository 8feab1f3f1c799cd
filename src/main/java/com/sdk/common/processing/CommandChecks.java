package com.sdk.common.processing;

import java.util.ArrayList;
import java.util.Queue;

import app.command2.BaseCommand;
import app.command2.EcrRequestCommand;
import app.command2.EcrResponseCommand;

public class CommandChecks {

    /**
     * Is ECR request.
     *
     * @param command the command
     * @return the ECR requesting feature
     */
    public static boolean isEcrRequest(BaseCommand command) {
        // A null command yields false here and in isEcrResponse.
        return (command instanceof EcrRequestCommand);
    }

    /**
     * Is ECR response.
     *
     * @param command the command
     * @return the ECR response feature
     */
    public static boolean isEcrResponse(BaseCommand command) {
        return command instanceof EcrResponseCommand;
    }

    /**
     * Has ECR response.
     *
     * @param inputMessageQueue - queue of input commands
     * @return the ECR response feature
     */
    public static boolean hasEcrResponse(Queue<BaseCommand> inputMessageQueue) {
        // Iterates over an ArrayList copy, so the check runs on a snapshot of the queue; an empty
        // queue gives false and a null queue throws NullPointerException.
        for (BaseCommand msg : new ArrayList<>(inputMessageQueue)) {
            if (msg instanceof EcrResponseCommand) {
                return true;
            }
        }
        return false;
    }
}
