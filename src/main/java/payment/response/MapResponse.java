/*
 * Wraps a free-form string-to-string map as the payload of a ParamResponse, for replies whose
 * fields are not fixed in advance. Public constants supply fixed key strings, and a Builder fills
 * one ParamData in place.
 */
package payment.response;

import app.cashbox.protocol.BaseModel;
import java.util.Map;

public class MapResponse extends ParamResponse<MapResponse.ParamData>
{
    public final static String MODEL = "model";
    public final static String VENDOR = "vendor";
    public final static String RESULT = "result";
    public final static String LAST_STAT_MSG_DESCRIPTION = "LastStatMsgDescription";
    public final static String LAST_STAT_MSG_CODE = "LastStatMsgCode";
    public final static String LAST_RESULT = "LastResult";
    public static final String MSG_TYPE = "msgType";

    public static class ParamData extends BaseModel
    {
        public Map<String, String > params = null;

        public ParamData()
        {
            super(0);
        }

        public Map<String, String > getParams() {
            return params;
        }

        public void setParams(Map<String, String > params) {
            this.params = params;
        }

        public static Builder newBuilder()
        {
            return new ParamData().new Builder();
        }
        public class Builder
        {

            public Builder()
            {
            }

            /**
             * Stores the caller's map reference without copying it, so later changes to that map
             * show through getParams.
             */
            public Builder withParams(Map<String, String> params) {
                ParamData.this.params = params;
                return this;
            }

            public ParamData build()
            {
                return ParamData.this;
            }
        }
    }



    public MapResponse()
    {
        super(0);
    }

    public MapResponse(PrivateResponse copyTarget)
    {
        super(copyTarget, 0);
    }
}
