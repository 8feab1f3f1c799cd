package app.device3;

import android.os.IBinder;
import android.os.RemoteException;

import authority.SafeMethodAuth;
import beep.BeepController;
import com.pos.sdk.magcard.MagCardApi;
import com.pos.sdk.magcard.MagCardClient;
import com.pos.sdk.pinpad.ExternalPinPad;
import com.pos.sdk.pinpad.PersistStorage;
import com.pos.sdk.pinpad.PinPad;
import com.pos.sdk.pinpad.PinPadImpl;
import com.pos.sdk.pinpad.KeyDataAccessor;
import com.pos.sdk.pinpad.PinPadServiceClient;
import com.pos.sdk.printer.IPrinter;
import com.pos.sdk.printer.PrinterClient;
import dock.DockClient;
import dock.Dock;
import app.serialport.ipc.ExSerialPortClient;
import app.serialport.ipc.ExSerialPort;
import face2.FaceRecogClient;
import face2.FaceRecog;
import iccard.IIcCard;
import iccard.IcCardClient;
import device.led.ILed;
import device.led.LedClient;
import mifare.IMifare;
import mifare.MifareWrapper;
import hardware.psam.PsamService;
import authority.MethodAuth;
import beep.BeepService;
import hardware.psam.PsamClient;
import app.rfcard.RfCard;
import app.rfcard.RfCardWrapper;
import app.scan.RequestClient;
import app.scan.ScannerClient;
import app.scan.Scanner;
import app.engine.ScanProInterface;
import serialport.ISerialPort;
import serialport.SerialPortProxy;
import sys.SystemSettingService;
import sys.SysClient;

import crypto4.CryptoService;
import crypto4.DukptService;

import emv2.EmvKernel;
import emv2.EmvKernelWrapper;

/**
 * Gives typed clients for POS hardware reached through the device-manager binder. Each getter
 * looks up an IBinder by DeviceId through binderOf, turns it into an interface with the matching
 * stub's asInterface, and wraps that in a client object. Nothing is cached, so each call makes a
 * fresh remote lookup and a new wrapper.
 */
public class DeviceManager2 {
	/**
	 * Volatile so a replacement service written by one thread is seen by getters running on
	 * others.
	 */
	public volatile IDeviceManager service;

	public DeviceManager2(IDeviceManager service) {
		this.service = service;
	}

	/**
	 * RemoteException is printed and rethrown as an unchecked RuntimeException, so every getter
	 * below can throw it without declaring anything.
	 */
	public IBinder binderOf(DeviceId id) {
		try {
			return service.getDevice(id);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public BeepController getBeepController() {
		return new BeepController(BeepService.BeepStub.asInterface(binderOf(DeviceId.BEEP)));
	}

	/**
	 * Only index 1 selects the first extra port; every other value, such as 0 or 3, selects the
	 * second.
	 */
	public ExSerialPortClient getExSerialPort(int index) {
		if (index == 1) {
			return new ExSerialPortClient(ExSerialPort.ExSerialPortStub.asInterface(binderOf(DeviceId.EX_SERIAL_PORT_1)));
		}
		return new ExSerialPortClient(ExSerialPort.ExSerialPortStub.asInterface(binderOf(DeviceId.EX_SERIAL_PORT_2)));
	}

	public DockClient getDock() {
		return new DockClient(Dock.Stub.asInterface(binderOf(DeviceId.K9DOCK)));
	}

	/**
	 * Ids 1 to 6 map to PSAM1 to PSAM6; any other id returns null rather than throwing, so callers
	 * must check the result.
	 */
	public PsamClient getPsamClient(int psamId) {
		if (psamId == 1) {
			return new PsamClient(PsamService.PsamServiceStub.asInterface(binderOf(DeviceId.PSAM1)));
		}
		if (psamId == 2) {
			return new PsamClient(PsamService.PsamServiceStub.asInterface(binderOf(DeviceId.PSAM2)));
		}
		if (psamId == 3) {
			return new PsamClient(PsamService.PsamServiceStub.asInterface(binderOf(DeviceId.PSAM3)));
		}
		if (psamId == 4) {
			return new PsamClient(PsamService.PsamServiceStub.asInterface(binderOf(DeviceId.PSAM4)));
		}
		if (psamId == 5) {
			return new PsamClient(PsamService.PsamServiceStub.asInterface(binderOf(DeviceId.PSAM5)));
		}
		if (psamId == 6) {
			return new PsamClient(PsamService.PsamServiceStub.asInterface(binderOf(DeviceId.PSAM6)));
		}
		return null;
	}

	public CryptoService getCryptoService() {
		return new CryptoService(DukptService.DukptStub.asInterface(binderOf(DeviceId.DUKPT)));
	}

	public EmvKernelWrapper getEmvKernelWrapper() {
		return new EmvKernelWrapper(EmvKernel.Stub.asInterface(binderOf(DeviceId.EMV)));
	}

	public PinPadImpl getExternalPinPad() {
		return new PinPadImpl(ExternalPinPad.ExternalPinPadStub.asInterface(binderOf(DeviceId.EXTERNAL_PINPAD)));
	}

	public FaceRecogClient getFaceRecogClient() {
		return new FaceRecogClient(FaceRecog.FaceRecogStub.asInterface(binderOf(DeviceId.FACE)));
	}

	public IcCardClient getIcCardClient() {
		return new IcCardClient(IIcCard.Stub.asInterface(binderOf(DeviceId.IC_CARD)));
	}

	public LedClient getLedClient() {
		return new LedClient(ILed.LedStub.asInterface(binderOf(DeviceId.LED)));
	}

	public MagCardClient getMagCardClient() {
		return new MagCardClient(MagCardApi.MagCardStub.asInterface(binderOf(DeviceId.MAG_CARD)));
	}

	public IDeviceManager getService() {
		return this.service;
	}

	public SafeMethodAuth getSafeMethodAuth() {
		return new SafeMethodAuth(MethodAuth.MethodAuthStub.asInterface(binderOf(DeviceId.METHOD_AUTH)));
	}

	public MifareWrapper getMifareWrapper() {
		return new MifareWrapper(IMifare.MifareStub.asInterface(binderOf(DeviceId.MIFARE)));
	}

	public KeyDataAccessor getKeyDataAccessor() {
		return new KeyDataAccessor(PersistStorage.PersistStorageStub.asInterface(binderOf(DeviceId.PERSIST_STORAGE)));
	}

	public PinPadServiceClient getPinPadServiceClient() {
		return new PinPadServiceClient(PinPad.PinPadStub.asInterface(binderOf(DeviceId.PINPAD)));
	}

	public PrinterClient getPrinter() {
		return new PrinterClient(IPrinter.PrinterStub.asInterface(binderOf(DeviceId.PRINTER)));
	}

	public RfCardWrapper getRfCardWrapper() {
		return new RfCardWrapper(RfCard.RfCardStub.asInterface(binderOf(DeviceId.RF_CARD)));
	}

	public ScannerClient getScannerClient() {
		return new ScannerClient(Scanner.ScannerStub.asInterface(binderOf(DeviceId.SCANNER)));
	}

	public RequestClient getRequestClient() {
		return new RequestClient(ScanProInterface.ScanProStub.asInterface(binderOf(DeviceId.SCANPRO)));
	}

	public SerialPortProxy getSerialPortProxy() {
		return new SerialPortProxy(ISerialPort.Stub.asInterface(binderOf(DeviceId.SERIAL_PORT)));
	}

	public SysClient getSysClient() {
		return new SysClient(SystemSettingService.SystemSettingServiceStub.asInterface(binderOf(DeviceId.SYSTEM)));
	}
}
