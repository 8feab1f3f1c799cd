/*
 * Two-step contract: execute turns a request into an EcrCommand, and buildResponse pairs an
 * EcrResult with that same request to form the response.
 */
package cashbox;

import app.command.EcrCommand;

import com.sdk.common.entities.EcrResult;

public interface RequestHandler<T_REQ, T_RES> {
    EcrCommand execute(T_REQ request);

    T_RES buildResponse(EcrResult result, T_REQ request);
}
