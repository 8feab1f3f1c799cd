/*
 * Sends one request frame over a Transport and waits for a single reply frame, either blocking in
 * sendSync or on a new thread in sendAsync that reports through FrameListener.onData. Both build
 * the request with Frame, then poll the port every 50 ms for a 4-byte header (STX, two length
 * bytes, command), read the rest of the frame, and parse it back into a Frame to check STX, ETX,
 * command and XOR checksum. Status codes: 0 success, -1 transport or frame failure, -3 timeout, -6
 * cancelled, or any nonzero port.available() value. The volatile cancelled flag is cleared by each
 * send and set by cancel().
 */
package app.protocol;

import comm.frame.Transport;
import app.util.HexUtil;
import util3.Logger;

/**
 * 命令通道 <br>
 * 统一数据的发送和接收 <br>
 * 请求 ──> 应答 请求和应答属于不同层次的逻辑。 <br>
 * 以下是处于同一层次的逻辑。
 */
public class CommandChannel {
  // 控制是否取消发送接口的执行。 默认不取消。
  public volatile boolean cancelled = false;

  // 通信端口
  public Transport port = null;


  /**
   * 构造器, 初始化通信端口
   */
  public CommandChannel(Transport p) {
    this.port = p;
  }

  /**
   * 发送指令, 在线程中等待结果并通过回调返回
   *
   * @param cmd 命令
   * @param dataBlock 数据块
   * @param expectCmd 期望接收到的指令
   * @param listener 结果回调
   * @param timeoutSec 超时时间
   * @return 状态
   */
  public int sendAsync(byte cmd, byte[] dataBlock, final byte expectCmd,
                       final FrameListener listener, final int timeoutSec) {
    // start is taken before sending, so the timeout window covers the send as well as the wait;
    // the worker thread reads it after this method has returned.
    final long start = System.currentTimeMillis();
    // Clearing the flag here means a cancel() made before this call has no effect on it.
    cancelled = false;

    // 判断通道是否可用
    int available = port.available();
    // Any nonzero value from available() is returned unchanged as the status, and nothing is sent.
    if (available != 0) {
      return available;
    }

    // 发送请求指令数据帧, 0x02 为起始符 STX, 0x03 为终止符 ETX
    Frame request = new Frame(0);
    // Frame(0) leaves every field unset, so all four are filled in here; a null dataBlock gives a
    // 6-byte frame with an empty data block.
    request.setStx((byte) 0x02);
    request.setCmd(cmd);
    request.setData(dataBlock);
    request.setEtx((byte) 0x03);

    final byte[] command = request.toBytes();
    Logger.debug("发送：{}", HexUtil.toHex(command));

    int ret = port.send(command, command.length);
    // A partial write counts as failure and no reader thread is started.
    if (ret != command.length) {
      return -1;
    }

    // 同步异步接口统一为同步接口实现, 然后扔到线程中去执行。
    new Thread(new Runnable() {
      @Override
      public void run() {
        // buff collects the header across reads, and part receives each read before it is appended
        // at offset got.
        byte[] buff = new byte[4];
        byte[] part = new byte[4];
        int got = 0;
        // A timeoutSec of zero or less never ends the loop, so only a cancel, a port error or a
        // complete reply stops the thread; with 5 it ends about 5000 ms after start and reports
        // -3.
        while (timeoutSec <= 0 || System.currentTimeMillis() <= start + timeoutSec * 1000) {
          // 如果取消接口被调用，则停止通信并返回。
          if (isCancelled(CommandChannel.this)) {
            // Cancellation is seen only here, between header polls; a body read already under way
            // runs to its end.
            listener.onData(-6, null);
            return;
          }

          try {
            // The 50 ms pause sets the poll rate; an interrupt is printed and does not stop the
            // loop.
            Thread.sleep(50);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // Only the bytes still missing from the header are requested, so a read never overfills
          // buff.
          int read = getPort(CommandChannel.this).read(part, buff.length - got);
          if (read == 0) {
            // 读不到数据并且通道可用
            continue;
          }

          if (read == -1) {
            // 通道不可用
            listener.onData(read, null);
            return;
          }

          System.arraycopy(part, 0, buff, got, read);
          got += read;
          // A partial header carries over to the next poll through got.
          if (got < buff.length) {
            continue;
          }
          // got is reset before the STX test, so a 4-byte block not starting with 0x02 is dropped
          // whole and the next four bytes are taken as a fresh header.
          got = 0;

          if (buff[0] == 0x02) {
            /*
            0x02LL...0xCC0x03
            LL为数据块的字节数。
            ...为数据块，数据块可以为空。有关数据块的详细信息，请参阅ISC Messages相关章节(附录)
            0xCC为校验码，采用XOR(异或)计算: 长度、命令、数据块中的所有字节和终止符
             */

            // 根据长度字段确定数据块的长度
            int length = 0;
            // The length bytes are big-endian and masked as unsigned, e.g. 0x01 0x04 gives 260;
            // the value counts data, ETX and checksum, which are exactly the bytes left after the
            // command byte.
            length = (buff[1] << 8) & 0xFF00;
            length = length | (buff[2] & 0xFF);

            Logger.info(String.format("len = 0x%02x%02x", buff[1], buff[2]));
            Logger.debug("length = {}", length);

            byte[] data = new byte[length];

            int total = 0;

            // 最多分 10 次读取剩余数据
            for (int i = 0; i < 10; i++) {
              // Each pass reads at most 512 bytes, so with 10 passes a body longer than 5120 bytes
              // cannot be completed and ends in -1.
              byte[] temp = new byte[512];
              int len = port.read(temp, Math.min(temp.length, length - total));

              if (len < 0) {
                listener.onData(-1, null);
                return;
              }

              System.arraycopy(temp, 0, data, total, len);

              total += len;

              if (total == length) break;

              try {
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }

            Logger.debug("receive {}", total);

            // A body still short after ten passes fails the exchange rather than waiting longer.
            if (total != length) {
              listener.onData(-1, null);
              return;
            }

            // Header and body are rejoined into the full wire frame so Frame can parse it; the
            // checksum is its last byte.
            byte[] received = new byte[length + 4];

            System.arraycopy(buff, 0, received, 0, 4);
            System.arraycopy(data, 0, received, 4, length);

            Logger.debug("接收：{}", HexUtil.toHex(received));

            // A length below 2 leaves this Frame unparsed, so its STX reads 0 and the else branch
            // reports -1.
            Frame response = new Frame(received);

            if (response.getStx() == 0x02 && response.getEtx() == 0x03) {
              // 验证命令和校验码
              if (response.getCmd() == expectCmd && response.computeLrc() == received[received.length - 1]) {
                // Only the data block is passed on, without command, ETX or checksum; an empty
                // block arrives as a zero-length array.
                listener.onData(0, response.getData());
                return;
              }
              Logger.info(String.format("CMD %02x, %02x", response.getCmd(), expectCmd));
              // 设备返回了取消应答
              if (response.getCmd() == (byte)0xc2) {
                // This check is reached only after command or checksum failed, so a 0xC2 reply
                // maps to -6 whether or not its checksum matches.
                listener.onData(-6, null);
                return;
              }
              Logger.info(String.format("LRC %02x, %02x", response.computeLrc(), received[received.length - 1]));

              listener.onData(-1, null);
              return;
            } else {
              Logger.info("STX、ETX 不符合");
              Logger.info(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", response.getStx(),
                      response.getEtx()));
              listener.onData(-1, null);
              return;
            }
          }

        }
        // Each return path in run calls onData once, so the listener hears one status per send.
        listener.onData(-3, null);
      }
    }).start();

    // 0 here means only that the request went out and the worker started; the outcome comes
    // through the listener.
    return 0;
  }

  /**
   * Static accessors let the anonymous Runnable read the outer instance's port and flag.
   */
  public static Transport getPort(CommandChannel thisObj) {
    return thisObj.port;
  }

  public static boolean isCancelled(CommandChannel thisObj) {
    return thisObj.cancelled;
  }

  /**
   * 发送指令并等待结果
   *
   * 同步和异步接口, 在设计时, 采用同步异步接口统一为同步接口实现。
   *
   * @param cmd 命令
   * @param dataBlock 数据块
   * @param expectCmd 期望接收到的指令
   * @param response 接收应答数据的缓冲区, 可以为空
   * @param timeoutSec 超时时间
   * @return 状态
   */
  public int sendSync(byte cmd, byte[] dataBlock, byte expectCmd, byte[] response, int timeoutSec) {
    // Same header polling as sendAsync, but run on the calling thread, which blocks until a status
    // is returned.
    byte[] buff = new byte[4];
    byte[] part = new byte[4];
    int got = 0;
    final long start = System.currentTimeMillis();
    cancelled = false;

    // 判断通道是否可用
    int available = port.available();
    if (available != 0) {
      return available;
    }

    Frame request = new Frame(0);
    request.setStx((byte) 0x02);
    request.setCmd(cmd);
    request.setData(dataBlock);
    request.setEtx((byte) 0x03);

    byte[] command = request.toBytes();
    Logger.debug("发送：{}", HexUtil.toHex(command));

    int ret = port.send(command, command.length);
    if (ret != command.length) {
      return -1;
    }

    while (timeoutSec <= 0 || System.currentTimeMillis() <= start + timeoutSec * 1000) {
      // 如果调用了取消接口那么立刻退出
      if (cancelled) {
        // The flag is polled only here, so cancel() must come from another thread to stop this
        // call.
        return -6;
      }

      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      int read = port.read(part, buff.length - got);
      if (read == 0) {
        // 读到0字节的数据说明通道可用
        continue;
      }

      // 读到-1说明通道不可用
      if (read == -1) {
        return read;
      }

      System.arraycopy(part, 0, buff, got, read);
      got += read;
      if (got < buff.length) {
        continue;
      }
      got = 0;

      if (buff[0] == 0x02) {
        /*
        0x02LL...0xCC0x03
        LL为数据块的字节数。
        ...为数据块，数据块可以为空。有关数据块的详细信息，请参阅ISC Messages相关章节(附录)
        0xCC为校验码，采用XOR(异或)计算: 长度、命令、数据块中的所有字节和终止符
         */

        // 根据长度字段确定数据块的长度
        int length = 0;
        length = (buff[1] << 8) & 0xFF00;
        length = length | (buff[2] & 0xFF);

        byte[] data = new byte[length];

        Logger.debug("length = {}", length);
        // The body is fetched in at most 10 reads, as in sendAsync. Fewer than 2 bytes returns -1.
        int total = 0;
        for (int i = 0; i < 10 && total < length; i++) {
          byte[] temp = new byte[length - total];
          // Each read asks for exactly the byte count still missing.
          int len = port.read(temp, temp.length);
          if (len < 0) {
            return -1;
          }
          System.arraycopy(temp, 0, data, total, len);
          total += len;
          if (total < length) {
            try {
              Thread.sleep(50);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        if (total < 2) {
          return -1;
        }

        byte[] res = new byte[length + 4];

        System.arraycopy(buff, 0, res, 0, 4);
        System.arraycopy(data, 0, res, 4, length);

        Logger.debug("接收：{}", HexUtil.toHex(res));

        Frame frame = new Frame(res);


        if (frame.getStx() == 0x02 && frame.getEtx() == 0x03) {
          if (frame.getCmd() == expectCmd) {
            // 验证校验码
            byte lrc = frame.computeLrc();

            if (lrc == res[res.length - 1]) {
              // Up to response.length bytes of the data block are copied, e.g. 5 data bytes into a
              // 3-byte buffer copies the first 3; a null buffer skips the copy and still returns
              // 0.
              if (response != null && frame.getData() != null) {
                if (frame.getData().length > response.length) {
                  System.arraycopy(frame.getData(), 0, response, 0, response.length);
                } else {
                  System.arraycopy(frame.getData(), 0, response, 0, frame.getData().length);
                }
              }
              return 0;
            }

          }
          // Wrong command and wrong checksum both end here; unlike sendAsync there is no -6 for a
          // 0xC2 reply.
          Logger.info(String.format("CMD %02x, %02x", frame.getCmd(), expectCmd));
          Logger.info(String.format("LRC %02x, %02x", frame.computeLrc(), res[res.length - 1]));
          return -1;

        } else {
          Logger.info("STX、ETX 不符合");
          Logger.info(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", frame.getStx(), frame.getEtx()));
          return -1;
        }

      }
    }
    // The deadline passed without a complete frame starting with STX.
    return -3;
  }

  /**
   * 取消发送指令
   */
  public void cancel() {
    // Takes effect at the next header poll of whichever send is running on this channel; the next
    // send clears it again.
    cancelled = true;
  }
}
