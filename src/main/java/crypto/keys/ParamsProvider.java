package crypto.keys;

/**
 * Anything that can hand out its parameters object through getParams.
 */
public interface ParamsProvider {

    w30.g_2 getParams();
}
