package com.torrovik.cardterminal.hal.camera;

/**
 * Which camera initCamera picks: USB or the internal one (priority), and for the internal one the
 * back or the front camera (type).
 */
public class CameraSettings {
    public enum Type {
        BACK,
        FRONT
    }

    public enum Priority {
        USB,
        INTERNAL
    }

    private final Type type;
    private final Priority priority;

    public CameraSettings(Type type, Priority priority) {
        this.type = type;
        this.priority = priority;
    }

    public Type getType() {
        return type;
    }

    public Priority getPriority() {
        return priority;
    }
}
