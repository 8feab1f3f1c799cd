/*
 * Wraps a CH34x USB serial driver for one Activity. The port settings live in public fields that
 * dialogs change and that configurePort pushes to the driver. The constructor calls initDriver,
 * which builds the driver and, when USB host is not supported, shows a dialog whose button exits
 * the process. openPort toggles the port: when connected it closes it, otherwise it enumerates the
 * device, initializes the UART, applies the settings and sets connected. Setting changes reach the
 * hardware only when configurePort runs again. Status text builds up in log, which most methods
 * append to and return.
 */
package app.codec5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbManager;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

public class SerialPortController {

    /**
     * Handed to the driver as the action used for its USB permission request.
     */
    public static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";
    public CH34xUARTDriver driver;
    public boolean connected;
    /**
     * Grows line by line through configurePort, openPort and getSettingsSummary. Closing the port
     * through openPort replaces it with a single message.
     */
    public String log = "";
    //默认配置为 38400, 8, 1, 0, 0
    public int baudRate = 38400;
    public byte dataBits = 8;
    public byte stopBits = 1;
    public byte parity = 0;
    public byte flowControl = 0;
    public Activity activity;
    
    public int getBaudRate(){return baudRate;}
    
    public SerialPortController(Activity activity){
        this.activity = activity;
        this.initDriver();
    }
    
    public boolean isConnected() {
        return connected;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(byte dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(byte stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(byte parity) {
        this.parity = parity;
    }

    public void setFlowControl(byte flowControl) {
        this.flowControl = flowControl;
    }


    /**
     * 参数设置窗口
     */
    public void showSettingsDialog(){
        final String[] items = {"波特率 ","数据位 ", "停止位 ","校验位 ","流控"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("参数设置");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //	item_id : 列表项目索引
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int item_id) {
                String title;
                String[] value;
                switch( item_id ){
                    case 0: // 波特率
                        value = new String[]{"38400", "115200"};
                        title = items[item_id] + " "+baudRate;
                        showOptionDialog(title, item_id, value,item_id);
                        break;

                    case 1: // 数据位
                        value = new String[]{"8", "7", "6", "5"};
                        title = items[item_id] + " "+dataBits;
                        showOptionDialog(title, item_id, value,item_id);
                        break;

                    case 2: // 停止位
                        value = new String[]{"1"};
                        title = items[item_id] + " "+stopBits;
                        showOptionDialog(title, item_id, value,item_id);
                        break;

                    case 3: // 校验位
                        value = new String[]{"None", "Odd", "Even", "Mark", "Space"};
                        // parity is used as an index into the names, so it must be 0 to 4 here,
                        // and flowControl 0 or 1 below. Other values would throw when the title is
                        // built.
                        title = items[item_id] + " "+value[parity];
                        showOptionDialog(title, item_id, value,item_id);
                        break;
                    case 4: // 流控
                        value = new String[]{"None","CTS/RTS"};
                        title = items[item_id] + " "+value[flowControl];
                        showOptionDialog(title, item_id, value,item_id);
                        break;
                }
            }
        });
        builder.show();

    }

    /**
     * Applies the current fields through SetConfig and returns the whole log, not just the line
     * added here.
     */
    public String configurePort(){
        if(this.driver.SetConfig( this.baudRate,this.dataBits,this.stopBits,this.parity,this.flowControl)){
            this.log = log + "串口设置成功\r\n";
        }
        else{
            this.log = log + "串口设置失败\r\n";
        }
        return this.log;
    }

    public void closePort(){
        // connected is cleared before the device is closed.
        this.connected = false;
        this.driver.CloseDevice();
    }

    /**
     * Returns -1 when ResumeUsbList fails and 0 in every other case. A failed UartInit also
     * returns 0, so callers learn the result from isConnected or log.
     */
    public int openPort() {
        int reVal = 0;
        // An open port is closed here instead of being reopened, so a second call acts as a
        // disconnect.
        if(this.connected){
            this.connected = false;
            try{
                Thread.sleep(200);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            this.driver.CloseDevice();
            log = "关闭串口";
        }
        else {
            if (!this.driver.ResumeUsbList()) {
                reVal = -1;
            }
            this.log = this.log + "ResumeUsbList=" + reVal + "\r\n";
            if(reVal != -1) {
                if(reVal != 0){
                    // Missing permission
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle("未授权限");
                    builder.setMessage("确认退出吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
                    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    return reVal;
                }
                if(!this.driver.UartInit()){//Init uart port
                    this.log = this.log +"设备初始化失败\r\n打开设备失败\r\n";
                    return reVal;
                }
                else {//Init successfully.
                    this.log = this.log +"打开设备成功\r\n";
                    // Settings are applied before connected is set, so a configure failure still
                    // leaves the port marked connected, with the failure noted only in log.
                    this.configurePort();
                    this.connected = true;
                }
            }
            else {//Open failed.
                this.log = this.log + "打开设备失败\r\n";
                // The device is closed even though enumeration failed.
                this.driver.CloseDevice();
            }
        }
        return reVal;
    }

    /**
     * 选项对话框
     * @param type 要设置的参数序号
     */
    public final void showOptionDialog( String title, int item_id, String[] items,final int type )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items,0,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int clickId = which;
                switch(type) {
                    case 0:
                        //波特率
                        setBaudRate(Integer.parseInt(items[clickId]));
                        break;
                    case 1:
                        //数据位
                        setDataBits((byte)Integer.parseInt(items[clickId]));
                        break;
                    case 2:
                        //停止位
                        setStopBits((byte)Integer.parseInt(items[clickId]));
                        break;
                    case 3:
                        //校验位
                        setParity((byte) clickId);
                        break;
                    case 4:
                        //流控
                        setFlowControl((byte) clickId);
                        break;
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.show();
    }


    /**
     * Appends five lines to log and returns the whole log. Parity and flow control are shown as
     * their numeric codes.
     */
    public String getSettingsSummary(){
        String[] values = { "波特率= "+this.baudRate, "数据位= "+this.dataBits,"停止位= "+this.stopBits,"校验位= "+this.parity,"流控  = "+this.flowControl};
        new String();
        for(int i = 0; i < 5; i++) {
            String value = values[i];
            this.log=this.log + value + "\r\n";
        }
        return this.log;
    }


    /**
     * Passes straight through to the driver and returns its count.
     */
    public int readData(byte[] packetBuf, int packetLen){
        return this.driver.ReadData(packetBuf,packetLen);
    }

    public int writeData(byte[] sendBuff, int sendLen){
        return this.driver.WriteData(sendBuff,sendLen);
    }

    public final void initDriver() {
        // The driver is created whether or not USB host is supported. The unsupported case only
        // shows a dialog afterwards.
        this.driver = new CH34xUARTDriver(
                (UsbManager) activity.getSystemService(Context.USB_SERVICE),
                this.activity, ACTION_USB_PERMISSION);
        if (!this.driver.UsbFeatureSupported())// 判断系统是否支持USB HOST
        {
            Dialog dialog = new AlertDialog.Builder(this.activity)
                    .setTitle("提示")
                    .setMessage("您的手机不支持USB HOST，请更换其他手机再试！")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .create();
            // Touching outside the dialog does not dismiss it, which leaves the exit button as its
            // action.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        this.connected = false;// Reset status;
    }

}
