package com.torrovik.cardterminal.hal.k10;

import android.os.Bundle;
import android.os.SystemClock;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import app.device3.DeviceManager2;

import java.io.ByteArrayOutputStream;

import serialport.SerialPortProxy;

/**
 * Serial port over the device manager's proxy. Call initPort first, then initOpen, then read and
 * write, then close. Read and write throw SerialOpenException unless initOpen has succeeded since
 * the last close.
 */
public class Serial extends BaseSerial {
  private SerialPortProxy serialPortDevice;
  private boolean isSerialPortOpen = false;
  private boolean isSerialPortInit = false;
  private DeviceManager2 deviceManager;

  public Serial(DeviceManager2 deviceManager) {
    this.deviceManager = deviceManager;
  }

  // Parity.None = 0x00
  // Parity.Odd = 0x01
  // Parity.Even = 0x02
  private byte getParity(Parity parity) {
    byte parityValue;
    switch (parity) {
      case ODD:
        parityValue = 0x01;
        break;
      case EVEN:
        parityValue = 0x02;
        break;
      default:
        parityValue = 0x00;
    }
    return parityValue;
  }

  /**
   * Adds a 20 ms grace, so with a 1000 ms timeout the loop gives up only after more than 1020 ms.
   * A negative timeout never expires, though read rejects negatives first.
   */
  private boolean isTimeout(long initTime, int timeoutInMillis) {
    if (timeoutInMillis < 0) {
      return false;
    }
    return (System.currentTimeMillis() - initTime) > (timeoutInMillis + 20);
  }

  @Override
  public void close() throws SerialNotOpenedException, SerialCloseException,
      SerialHardwareException {
    // The flags are cleared only after the proxy reports success. On failure they stay set and the
    // port still counts as open.
    boolean isClosed = serialPortDevice.close();
    if (!isClosed) {
      throw new SerialCloseException();
    }
    isSerialPortOpen = false;
    isSerialPortInit = false;
  }

  /**
   * @param baudRate la velocidad de transmisión en bits por segundo
   * @param dataBits número de bits de datos (habitualmente 8)
   * @param parity   la paridad, para detectar errores en la comunicación
   * @param stopBits número de bits de parada (1 ó 2)
   */
  @Override
  public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits)
      throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {

    // initPort must have run first to obtain the proxy.
    if (serialPortDevice == null) {
      throw new SerialHardwareException();
    }
    Bundle bundle = new Bundle();
    // dataBits and stopBits enum values are narrowed to a byte for these bundle keys.
    bundle.putByte("TAG_DATA_BITS", (byte) dataBits.getValue());
    bundle.putByte("TAG_CHECK_BITS", getParity(parity));
    bundle.putByte("TAG_STOP_BITS", (byte) stopBits.getValue());

    boolean configured = serialPortDevice.configure(baudRate.getValue(), bundle);
    if (!configured) {
      throw new SerialOpenException();
    }
    isSerialPortOpen = true;
    isSerialPortInit = true;
  }


  /**
   * @param port            el puerto de comunicaciones a inicializar
   */

  @Override
  public void initPort(Port port) {
    serialPortDevice = deviceManager.getSerialPortProxy();
  }

  /**
   * @param timeoutInMillis    el tiempo máximo de espera para la recepción de datos en milisegundos
   *                           ms
   * @param expectedDataLength el tamaño esperado de la respuesta en bytes
   * @param terminator         objeto que se encarga de evaluar cual es el final de los datos leídos
   */
  @Override
  public byte[] read(int timeoutInMillis, int expectedDataLength, Terminator terminator)
      throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException,
      SerialTimeoutException, SerialHardwareException, SerialOpenException {

    // This check comes before argument checks, so an unopened port reports SerialOpenException
    // even for bad arguments.
    if (!isSerialPortOpen || !isSerialPortInit) {
      throw new SerialOpenException();
    }

    if (timeoutInMillis < 0) {
      throw new SerialInvalidParamsException();
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    long initTime = System.currentTimeMillis();
    int totalData = 0;
    // A zero timeout still makes one pass, because the grace period has not elapsed at the first
    // check.
    while (!isTimeout(initTime, timeoutInMillis)) {
      // A length of zero makes the first pass return an empty array. A negative length throws
      // NegativeArraySizeException.
      byte[] buffer = new byte[expectedDataLength];
      // Only the bytes the proxy reports as read are kept; a failed read counts as none.
      int currentData = Math.max(serialPortDevice.read(buffer, timeoutInMillis), 0);
      baos.write(buffer, 0, currentData);

      totalData += currentData;
      // Customizar el final de la captura de datos
      if (terminator != null && terminator.terminate(baos.toByteArray())
              || totalData >= expectedDataLength) {
        return baos.toByteArray();
      }

      // Waits 100 ms between passes so the loop does not spin against the proxy.
      SystemClock.sleep(100);
    }

    throw new SerialTimeoutException();
  }

  @Override
  public void write(byte[] bytes)
      throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException,
      SerialHardwareException, SerialOpenException {

    if (!isSerialPortOpen || !isSerialPortInit) {
      throw new SerialOpenException();
    }

    // Only null is rejected; an empty array is passed to the proxy.
    if (bytes == null) {
      throw new SerialInvalidParamsException();
    }

    boolean written = serialPortDevice.write(bytes);
    if (!written) {
      throw new SerialDataWriteException();
    }
  }

  @Override
  public byte[] read(int timeoutInMillis, int expectedDataLength)
      throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException,
      SerialTimeoutException, SerialHardwareException, SerialOpenException {
    return read(timeoutInMillis, expectedDataLength, null);
  }

  @Override
  public byte[] read(int timeoutInMillis)
      throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException,
      SerialTimeoutException, SerialHardwareException, SerialOpenException {
    // Defaults to 1024 bytes and no terminator.
    return read(timeoutInMillis, 1024, null);
  }
}
