/*
 * Gives the app one entry point into the SDK: lifecycle calls, onboarding, certificates and
 * transaction creation all go through the current StateRouter instance. initialize rebuilds that
 * router: it reads the terminal type chosen in TerminalFactory, clears the router, creates the
 * router kind matching that type, sets the config flags and then resumes. Transaction methods
 * return an AsapExecutor.Initable from the router's transaction mediator, and onboarding calls go
 * to its onboarding mediator.
 */
package dordetix;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.core.GlobalManager;
import app.response.Response2;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.entities.CertificateChain;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.common.logics.sdk.tap2phone.multihal.MultihalTap2PhoneStateRouter;

public class SdkFacade {

    /**
     * Eagerly created single instance; the facade keeps no state of its own, so all state lives in
     * StateRouter and TerminalFactory.
     */
    public static final SdkFacade instance=new SdkFacade();
    public static SdkFacade getInstance(){return instance;}

    /**
     * Adds nothing to the mediator's callback type; any implementation can be passed to
     * startOnboarding2.
     */
    public interface OnboardingCallback extends SdkOnboardingMediator.OnboardingCallback{
    }

    public interface FormatCallback extends SdkOnboardingMediator.FormatingCallback{
    }
    /**
     * Forwards resume to the router with the config and init callback; initialize calls this as
     * its last step.
     */
    public void onResume2(SdkConfig config, InitCallback callback){
        StateRouter.getInstance().onResume(config, callback);
    }
    /**
     * Reads the permission list from the current AbstractTerminal instance.
     */
    public String[] getPermissions2(){
        return AbstractTerminal.getInstance().getPermissions();
    }
    public void onDestroy2(AppCompatActivity activity){
        StateRouter.getInstance().onDestroy(activity);
    }
    /**
     * Builds the mediator's log operation from one string and returns its Initable.
     */
    public AsapExecutor.Initable startSimpleTransaction(String first){
        return StateRouter.getInstance().getTransactionMediator().createLog(first);
    }
    /**
     * Builds the mediator's balance operation from two strings.
     */
    public AsapExecutor.Initable startTransaction(String first, String second){
        return StateRouter.getInstance().getTransactionMediator().createBalance(first, second);
    }
    /**
     * Builds the mediator's reconciliation operation from one string.
     */
    public AsapExecutor.Initable startVoidTransaction(String first){
        return StateRouter.getInstance().getTransactionMediator().createReconciliation(first);
    }
    public void startLightOnboarding2() {
        StateRouter.getInstance().getOnboardingMediator().startLightOnboarding();
    }
    public void startOnboarding2(OnboardingCallback callback){
        StateRouter.getInstance().getOnboardingMediator().startOnboarding(callback);
    }
    /**
     * Asks the onboarding mediator on each call; no result is cached here.
     */
    public boolean isOnboarded(){
        return StateRouter.getInstance().getOnboardingMediator().checkOnboarding();
    }
    /**
     * Passes the certificate string unchanged; an SDKException from the mediator reaches the
     * caller.
     */
    public void setClientCertificates2(String certificates) throws SDKException {
        StateRouter.getInstance().getOnboardingMediator().setClientCertificates(certificates);
    }
    public void setClientPrivateKey2(String privateKey) throws SDKException {
        StateRouter.getInstance().getOnboardingMediator().setClientPrivateKey(privateKey);
    }
    public CertificateChain[] getCertificateChain(){
        return StateRouter.getInstance().getOnboardingMediator().getCertificateInfo();
    }

    public void initialize(SdkConfig config, InitCallback callback) {
        // Reads the type set by TerminalFactory.selectTerminal; if no terminal was selected the
        // type is null and the non-tap2phone path is taken.
        boolean  tap2Phone = TerminalFactory.getInstance().getTerminalType() == TerminalType.TAP2PHONE ;
        // Order matters: the router is cleared and rebuilt for the terminal kind before the config
        // flags are set and onResume reaches the new instance.
        resetTerminal( tap2Phone );
        configureTap2Phone( config,  tap2Phone );
        onResume2(config, callback);
    }
    public final void configureTap2Phone( SdkConfig config,  boolean  tap2Phone ){
        // Debug is always switched off here, whatever the caller set before.
        config.setDebug(false);
        config.setTap2Phone(tap2Phone);
    }
    public final void resetTerminal( boolean  tap2Phone ){
        // Clears the current router before one of two kinds is obtained with the global manager:
        // MultihalTap2PhoneStateRouter for tap2phone, SdkStateRouter for every other terminal.
        StateRouter.clearInstance();
        if(tap2Phone){
            MultihalTap2PhoneStateRouter.getInstance(GlobalManager.getInstance());
        }else{
            SdkStateRouter.getInstance(GlobalManager.getInstance());
        }
    }

    /**
     * Reads a transaction result out of an intent through the transaction mediator.
     */
    public Response2 getTransactionFromIntent(Intent intent){
        return StateRouter.getInstance().getTransactionMediator().getResponseFromIntent(intent);
    }

    /**
     * Builds the mediator's void operation from four strings.
     */
    public AsapExecutor.Initable startTransactionWithFields(String first, String second, String third, String fourth) {
        return StateRouter.getInstance().getTransactionMediator().createVoid(first,second,third,fourth);
    }
    /**
     * Builds the mediator's refund operation from four strings.
     */
    public AsapExecutor.Initable startVoidTransactionWithFields(String first, String second, String third, String fourth) {
        return StateRouter.getInstance().getTransactionMediator().createRefund(first,second,third,fourth);
    }
    /**
     * Builds the mediator's payment operation from three strings.
     */
    public AsapExecutor.Initable startTransactionWithTags(String first, String second, String third) {
        return StateRouter.getInstance().getTransactionMediator().createPayment(first,second,third);
    }
    /**
     * Builds the mediator's report operation from one string and an int amount.
     */
    public AsapExecutor.Initable startTransactionWithCode(String first, int amountDecimal) {
        return StateRouter.getInstance().getTransactionMediator().createReport(first,amountDecimal);
    }
    /**
     * Builds the mediator's sale operation from three strings.
     */
    public AsapExecutor.Initable startVoidTransactionWithTags(String first, String second, String third) {
        return StateRouter.getInstance().getTransactionMediator().createSale(first,second,third);
    }
    /**
     * Hands formatting to the onboarding mediator, which reports through the callback.
     */
    public void formatTerminal(FormatCallback callback) {
        StateRouter.getInstance().getOnboardingMediator().format(callback);
    }
}
