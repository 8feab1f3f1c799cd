/*
 * Maps library error codes and card read types to the status a SwipeResult reports, and gives each
 * status a short English text. fromLibCode makes the first status from a library code,
 * refineWithCardCode lets a card read type override it, and getDescription renders the final value
 * for display.
 */
package cardreader;

import app.qrcode.PosConstants;

public enum SwipeError{
    NOERROR,USERCACEL,FORCEIC,TIMEOVER,FAIL,OTHERERR,CONNFAIL,CONNDISCONNECT,COMMTIMEOUT;

    /**
     * Five library codes have a match and any other code becomes OTHERERR. Library TIMEOUT maps to
     * COMMTIMEOUT, while TIMEOVER comes only from a card read type.
     */
    public static SwipeError fromLibCode(PosConstants.ErrorCode code){
        switch (code){
            case NOERROR:return NOERROR;
            case CONNFAIL:return CONNFAIL;
            case CONNDISCONNECT:return CONNDISCONNECT;
            case CANCEL:return USERCACEL;
            case TIMEOUT:return COMMTIMEOUT;
            default:return OTHERERR;
        }
    }

    /**
     * A value with no text of its own, such as OTHERERR, falls back to its constant name.
     */
    public String getDescription(){
        String description;
        if(this==NOERROR){
            description = "success";
        }else if(this==SwipeError.USERCACEL){
            description = "User Cancel";
        }else if(this==SwipeError.FORCEIC){
            description = "Mandatory IC card";
        }else if(this==SwipeError.TIMEOVER){
            description = "Timeout with card";
        }else if(this==SwipeError.FAIL){
            description = "transaction failed";
        }else if(this==SwipeError.FAIL){
            description = "transaction failed";
        }else if(this==SwipeError.CONNFAIL){
            description = "Device connection failed";
        }else if(this==SwipeError.CONNDISCONNECT){
            description = "Device is not connected";
        }else if(this==SwipeError.COMMTIMEOUT){
            description = "Communication timeout";
        }else{
            description = name();
        }
        return description;
    }

    /**
     * Only FORCEIC, USERCACEL and TIMEOVER override the status; e.g. (NOERROR, MAGCARD) stays
     * NOERROR.
     */
    public static SwipeError refineWithCardCode(SwipeError errorCode,PosConstants.CardReadType cardReadType){
        SwipeError ret = errorCode;
        switch (cardReadType){
            case FORCEIC:ret = FORCEIC;break;
            case USERCACEL:ret = USERCACEL;break;
            case TIMEOVER:ret = TIMEOVER;break;
            default:break;
        }
        return ret;
    }
}
