package util2;

/**
 * Screen size class of the terminal for the list dialogs: 1 normal rows, 4 big rows.
 */
public class ScreenConfig {
    public static int mode = 1;
}
