package ui.activity;

/**
 * Закрывает и сбрасывает игнорируемый фрагмент.
 */
public interface IgnoredFragmentHolder {
    /**
     * Detaches the held fragment, if there is one, and forgets it.
     */
    void clearIgnoredFragment();
}
