/*
 * Mutable holder for a tag, its length, a KernelType and five status flags, with plain accessors
 * and no checks linking them. enabled and ready start true, while done, active and running start
 * false.
 */
package app.emv;

import app.emv2.KernelType;

public class ResultState {

    /**
     * tag and length start at 0 and config at null until they are set.
     */
    public int tag;
    public int length;
    public KernelType config;

    public boolean enabled = true;
    public boolean done;
    public boolean active;
    public boolean ready = true;
    public boolean running = false;

    public int getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }

    public KernelType getConfig() {
        return config;
    }

    /**
     * A tag value of 0 counts as having no tag, so a real tag of 0 cannot be told apart from an
     * unset one.
     */
    public boolean hasTag() {
        return tag != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isRunning() {
        return running;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setConfig(KernelType config) {
        this.config = config;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

}
