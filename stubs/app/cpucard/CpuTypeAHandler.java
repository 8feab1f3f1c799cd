// Stand-in for the MoreFun YSDK type A contactless card handler (app.cpucard.CpuTypeAHandler); the program only
// fetches it.
package app.cpucard;

public class CpuTypeAHandler {
}
