package app.command2;

/**
 * Marks a command that asks the cash register (ECR) for its answer; CommandChecks.isEcrRequest
 * sends such a command to the ECR side.
 */
public interface EcrRequestCommand {
}
