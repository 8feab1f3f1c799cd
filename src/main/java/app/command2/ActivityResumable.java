/*
 * Hook that BaseCommand.execute calls to consume a pending activity-resume flag.
 */
package app.command2;

public interface ActivityResumable {
    void onActivityResumed();
}
