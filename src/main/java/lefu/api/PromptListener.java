/*
 * Callback interface delivering prompt text, plus inherited error reporting.
 */
package lefu.api;

public interface PromptListener extends BaseListener {
    void onPrompt(String prompt);
}
