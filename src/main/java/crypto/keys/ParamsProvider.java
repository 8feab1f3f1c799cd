/*
 * Supplies a Bouncy Castle qTESLA parameter spec to callers.
 */
package crypto.keys;

public interface ParamsProvider {

    org.bouncycastle.pqc.jcajce.spec.QTESLAParameterSpec getParams();
}
