/*
 * Selects which hardware terminal implementation is active and remembers its TerminalType.
 * selectTerminal does nothing when the requested type is already current; otherwise it clears the
 * stored type and the AbstractTerminal instance, then creates the matching terminal singleton and
 * records the new type. SdkFacade.initialize reads this type to pick its router.
 */
package dordetix;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.dx8000.DX8000Terminal;
import com.torrovik.cardterminal.hal.i9100.I9100Terminal;
import com.torrovik.cardterminal.hal.k10.K10Terminal;
import com.torrovik.cardterminal.hal.morefun.MorefunTerminal;
import com.torrovik.cardterminal.hal.n5.N5Terminal;
import com.torrovik.cardterminal.hal.p2.P2Terminal;
import com.torrovik.cardterminal.hal.p2000l.P2000LTerminal;
import com.torrovik.cardterminal.hal.t1.T1Terminal;
import com.torrovik.cardterminal.hal.tap2phone.Tap2PhoneTerminal;

import app.log.Logger;

public class TerminalFactory {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static TerminalFactory instance = null;
    public static TerminalFactory getInstance(){
        if(instance == null) instance = new TerminalFactory();
        return instance;
    }

    public static final String tag = "TerminalFactory";
    /**
     * null means no terminal is selected, both at start and after clearTerminal.
     */
    public TerminalType terminalType = null;

    public void clearTerminal(){
        terminalType = null;
        AbstractTerminal.clearInstance();
    }

    public TerminalType getTerminalType() { return terminalType; }

    public void selectTerminal(TerminalType type){
        // Also matches null when nothing is selected, so selectTerminal(null) on a fresh factory
        // returns at once; repeating the current type keeps the existing terminal instance.
        if(isTerminalType(type)) return;
        clearTerminal();
        // A null type on a factory that had a terminal leaves it cleared: the old terminal is
        // dropped and terminalType stays null.
        if(type == null) return;
        // Each case logs the choice and creates that terminal through its getInstance; the
        // returned object is not kept here.
        switch (type){
            case CENTERM_K10:{
                Logger.getInstance().debug(tag, "Init CENTERM_K10");
                K10Terminal.getInstance();
                break;
            }
            case INGENICO_DX_8000:{
                Logger.getInstance().debug(tag, "Init INGENICO_DX_8000");
                DX8000Terminal.getInstance();
                break;
            }
            case DORVOVAN_N5:{
                Logger.getInstance().debug(tag, "Init DORVOVAN_N5");
                N5Terminal.getInstance();
                break;
            }
            case SMART_PEAK_P2000L:{
                Logger.getInstance().debug(tag, "Init SMART_PEAK_P2000L");
                P2000LTerminal.getInstance();
                break;
            }
            case SUNMI_P2:{
                Logger.getInstance().debug(tag, "Init SUNMI_P2");
                P2Terminal.getInstance();
                break;
            }
            case TOPWISE_T1:{
                Logger.getInstance().debug(tag, "Init TOPWISE_T1");
                T1Terminal.getInstance();
                break;
            }
            case SELDERIX_I9100:{
                Logger.getInstance().debug(tag, "Init SELDERIX_I9100");
                I9100Terminal.getInstance();
                break;
            }
            case TAP2PHONE:{
                Logger.getInstance().debug(tag, "Init TAP2PHONE");
                Tap2PhoneTerminal.getInstance();
                break;
            }
            case MOREFUN:{
                Logger.getInstance().debug(tag, "Init MOREFUN");
                MorefunTerminal.getInstance();
                break;
            }
        }
        // Recorded only after the terminal is created, so if creation throws the type stays null.
        this.terminalType = type;
    }

    public boolean isTerminalType(TerminalType type){
        // Compares by identity, which is exact for enum constants; null matches null.
        return this.terminalType == type;
    }

}
