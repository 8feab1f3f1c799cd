package app.data;

/**
 * Helper held by RequestExchanger for the requests it relays over the cash register link.
 */
public class RequestHelper {
}
