/*
 * Holds seven integer hook-check results that Gson maps to JSON, each under the key in its
 * @SerializedName. The getters and setters pass values through unchanged, and because the fields
 * are public, code can also write them directly.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class HookCheck {
    @Expose
    @SerializedName("DrozerAgentApp")
    public int drozerAgentApp;
    @Expose
    @SerializedName("FridaHooks")
    public int fridaHooks;
    @Expose
    @SerializedName("FridaLibs")
    public int fridaLibs;
    @Expose
    @SerializedName("XposedApk")
    public int xposedApk;
    @Expose
    @SerializedName("XposedClassPath")
    public int xposedClassPath;
    @Expose
    @SerializedName("XposedClasses")
    public int xposedClasses;
    /**
     * JSON keys are matched exactly, including case, so these strings must stay in step with
     * whatever produces or consumes the JSON.
     */
    @Expose
    @SerializedName("XposedJar")
    public int xposedJar;

    public int getDrozerAgentApp() {
        return drozerAgentApp;
    }

    public void setDrozerAgentApp(int drozerAgentApp) {
        this.drozerAgentApp = drozerAgentApp;
    }

    public int getFridaHooks() {
        return fridaHooks;
    }

    public void setFridaHooks(int fridaHooks) {
        this.fridaHooks = fridaHooks;
    }

    public int getFridaLibs() {
        return fridaLibs;
    }

    public void setFridaLibs(int fridaLibs) {
        this.fridaLibs = fridaLibs;
    }

    public int getXposedApk() {
        return xposedApk;
    }

    public void setXposedApk(int xposedApk) {
        this.xposedApk = xposedApk;
    }

    public int getXposedClassPath() {
        return xposedClassPath;
    }

    public void setXposedClassPath(int xposedClassPath) {
        this.xposedClassPath = xposedClassPath;
    }

    public int getXposedClasses() {
        return xposedClasses;
    }

    public void setXposedClasses(int xposedClasses) {
        this.xposedClasses = xposedClasses;
    }

    public int getXposedJar() {
        return xposedJar;
    }

    public void setXposedJar(int xposedJar) {
        this.xposedJar = xposedJar;
    }
}
