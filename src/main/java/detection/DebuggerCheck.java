package detection;

import annotation.ExportName;
import annotation.Exposed;

public class DebuggerCheck {
    /**
     * Both values are plain ints, and the setters store them without any range check.
     */
    @Exposed
    @ExportName("DetectDebuggerHasTracerPid")
    public int tracerPid;
    @Exposed
    @ExportName("DetectDebuggerIsConnected")
    public int debuggerConnected;

    public int getDebuggerConnected() {
        return debuggerConnected;
    }

    public int getTracerPid() {
        return tracerPid;
    }

    /**
     * The parameter names differ from the field names, but each setter still assigns its own
     * field.
     */
    public void setDebuggerConnected(int isDebuggerConnected) {
        this.debuggerConnected = isDebuggerConnected;
    }

    public void setTracerPid(int hasTracerPid) {
        this.tracerPid = hasTracerPid;
    }
}
