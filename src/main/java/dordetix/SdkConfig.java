/*
 * Builds the SDK configuration for one activity, filling its application descriptor from string
 * resources during construction. configure runs inside the constructor right after the superclass
 * is built, and getResourceString reads through getActivity, so the activity handed to super has
 * to be reachable at that point.
 */
package dordetix;

import androidx.appcompat.app.AppCompatActivity;

import app.log.Logger;
import resources.R;
import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.SDKConfig;

public class SdkConfig extends SDKConfig {

    public static final String tag = "SDKConfig";

    public SdkConfig(AppCompatActivity activity) {
        super(activity);
        configure();
    }

    public final void configure() {
        setApplication(
                new Application()
                        .setId(getResourceString(R.string.application_id))
                        .setFlavor("multihal")
                        .setActivityClass(AriaPaymentActivity.class)
                        .setFlagStartService("START_FROM_SERVICE")
                        .setFinishActivityAction("com.torrovik.cardterminal.FINISH_ACTIVITY_ACTION")
                        .setVersion(getResourceString(R.string.application_version))
                        .setBuildType(getResourceString(R.string.application_build_type))
        );
    }

    public final String getResourceString(int resId){
        // Any failure is logged with the resource id and error text, and an empty string is
        // returned so each builder call still receives a string.
        try{
            return getActivity().getResources().getString(resId);
        }catch (Exception ex){
            Logger.getInstance().error(tag, String.format("Failed get property %d. Error: %s", resId, ex.toString()));
        }
        return "";
    }

    @Override
    public String toString() {
        return "SDKConfig()";
    }
}
