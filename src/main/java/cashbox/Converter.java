/*
 * Stateless one-method mapping from a request value to a response value.
 */
package cashbox;

public interface Converter<Req, Res> {
    Res transform(Req request);
}
