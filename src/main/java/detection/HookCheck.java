package detection;

import annotation.ExportName;
import annotation.Exposed;

public class HookCheck {
    /**
     * The seven fields are independent, and setting one never changes another. The class keeps no
     * combined result.
     */
    @Exposed
    @ExportName("DrozerAgentApp")
    public int drozerAgentApp;
    @Exposed
    @ExportName("FridaHooks")
    public int fridaHooks;
    @Exposed
    @ExportName("FridaLibs")
    public int fridaLibs;
    /**
     * The Xposed results are four separate fields, one per export name, so each must be set on its
     * own.
     */
    @Exposed
    @ExportName("XposedApk")
    public int xposedApk;
    @Exposed
    @ExportName("XposedClassPath")
    public int xposedClassPath;
    @Exposed
    @ExportName("XposedClasses")
    public int xposedClasses;
    @Exposed
    @ExportName("XposedJar")
    public int xposedJar;

    /**
     * The accessors only read and write the matching public field.
     */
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
