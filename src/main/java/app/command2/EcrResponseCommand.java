package app.command2;

/**
 * Marks a command that carries the answer to the cash register (ECR); CommandChecks.isEcrResponse
 * and hasEcrResponse look for it.
 */
public interface EcrResponseCommand {
}
