/*
 * Routes ASAP cash-register requests through a three-step pipeline: processor.execute turns the
 * request into a value, the inherited listener handles it, and processor.buildResponse makes the
 * reply from that result and the original request.
 */
package app.protocol.mapper;

import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.response.Response;
import com.sdk.common.CashboxSettings;

import cashbox.CashboxBase;
import cashbox.Converter;

public class AsapRequestHandler extends CashboxBase {
    public ProtocolMapper processor = new ProtocolMapper(0);

    public AsapRequestHandler() {
        super(0);
        // The handler installed here runs the same pipeline as dispatch.
        setHandler((Converter<Request, Response>) request -> {
            return  processor.buildResponse(listener.handle(processor.execute(request)), request);
        });
    }

    /**
     * Static form of the constructor's handler, run against the given instance's processor and
     * listener.
     */
    public static Response dispatch(AsapRequestHandler target, Request req) {
         return  target.processor.buildResponse(target.listener.handle(target.processor.execute(req)), req);
    }


    @Override
    public CashboxSettings.ECRSettings.CashRegisterProtocol getSettings() {
        return CashboxSettings.ECRSettings.CashRegisterProtocol.ASAP;
    }


}
