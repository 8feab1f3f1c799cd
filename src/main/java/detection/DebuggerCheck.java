/*
 * Holds two integer debugger-check results for Gson. The JSON keys differ from the Java field
 * names, so renaming a field leaves the JSON unchanged, but editing a @SerializedName string does
 * change it.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class DebuggerCheck {
    @Expose
    @SerializedName("DetectDebuggerHasTracerPid")
    public int tracerPid;
    @Expose
    @SerializedName("DetectDebuggerIsConnected")
    public int debuggerConnected;

    public int getDebuggerConnected() {
        return debuggerConnected;
    }

    public int getTracerPid() {
        return tracerPid;
    }

    public void setDebuggerConnected(int isDebuggerConnected) {
        this.debuggerConnected = isDebuggerConnected;
    }

    public void setTracerPid(int hasTracerPid) {
        this.tracerPid = hasTracerPid;
    }
}
