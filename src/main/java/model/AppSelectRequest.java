package model;

import java.util.List;

/**
 * The kernel's application selection prompt: the candidates and their display names (same order).
 */
public class AppSelectRequest {
    public boolean contactless;
    public List<String> appNames;
    public List<AppCandidate> candidates;

    public AppSelectRequest(int i) {}

    public boolean isContactless() { return contactless; }
    public List<String> getAppNames() { return appNames; }
    public List<AppCandidate> getCandidates() { return candidates; }
}
