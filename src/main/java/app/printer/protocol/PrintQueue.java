/*
 * Shared between PrintBuffer's converter thread, which adds chunks and then a null end marker, and
 * Printer's worker thread, which polls nextPrintData. Adding raises totalIndex and totalLine, and
 * copyData advances the cursor readIndex/readLine and raises usedLine, so totalLine minus usedLine
 * is taken as the unread count. Only clear() rewinds the cursor and counters, so it has to run
 * before a new job.
 */
package app.printer.protocol;

import com.tormerix.print.DataCollecter;

import app.util.HexUtil;
import logging.Logger;

import java.util.ArrayList;

/**
 * Holds chunks in arrival order and hands them out in batches of DataCollecter.cacheSize lines that can
 * span chunk boundaries, with a shorter last batch.
 */
public class PrintQueue extends ArrayList<PrintChunk> {

    public static PrintQueue instance = null;

    /**
     * Creates the single queue on first call; PrintBuffer and Printer both reach it this way.
     */
    public static PrintQueue getInstance() {
        if (instance == null) {
            instance = new PrintQueue();
        }
        return instance;
    }

    public int readIndex = 0;// 当前块索引
    public int readLine = 0;// 当前块行数
    public int totalIndex = 0;// 总共块索引
    public int totalLine = 0;// 总共块行数
    public int usedLine = 0;// 已用行数
    public int batchLines = 0;
    public boolean transmitFinished = false;// 转发结束

    public final byte[] copyData(int copyedLine) {
        Logger.log(this.getClass(), Logger.TAG, "CopyData");
        Logger.log(this.getClass(), Logger.TAG, "copyLine " + copyedLine);
        byte[] result = new byte[48 * copyedLine];
        int copyLine = copyedLine;
        for (; ; ) {
            Logger.log(this.getClass(), Logger.TAG, "nowIndex " + this.readIndex);
            Logger.log(this.getClass(), Logger.TAG, "nowLine " + this.readLine);
            // Running past the last stored element returns null instead of a partial array, even
            // when some lines were already copied and counted in usedLine.
            if (this.size() <= this.readIndex)
                return null;
            // A zero-line request returns an empty array while the cursor is still inside the
            // list.
            if (copyLine == 0)
                return result;
            // 未使用符合copyLine的最小块，读取数据，修改readIndex和readLine
            PrintChunk chunk = this.get(this.readIndex);
            int leftLine = chunk.getLineCount() - this.readLine;
            Logger.log(this.getClass(), Logger.TAG, "leftLine " + leftLine);
            if (leftLine <= 0) {
                Logger.log(this.getClass(), Logger.TAG, "leftLine == 0 ");
                this.readIndex++;
                this.readLine = 0;
            } else {
                if (leftLine >= copyLine) {
                    Logger.log(this.getClass(), Logger.TAG, "leftLine >= copyedLine");
                    Logger.log(this.getClass(), Logger.TAG, "copyLine " + copyedLine);
                    Logger.log(this.getClass(), Logger.TAG, "copyedLine " + (copyedLine - copyLine));
                    System.arraycopy(chunk.getData(), this.readLine * 48, result, 48 * (copyedLine - copyLine), 48 * copyLine);
                    usedLine += copyLine;
                    this.readLine += copyLine;
                    return result;
                } else if (leftLine < copyLine) {
                    Logger.log(this.getClass(), Logger.TAG, "leftLine < copyedLine");
                    Logger.log(this.getClass(), Logger.TAG, "copyLine " + copyedLine);
                    Logger.log(this.getClass(), Logger.TAG, "copyedLine " + (copyedLine - copyLine));
                    System.arraycopy(chunk.getData(), this.readLine * 48, result, 48 * (copyedLine - copyLine), 48 * leftLine);
                    usedLine += leftLine;
                    copyLine -= leftLine;
                    Logger.log(this.getClass(), Logger.TAG, "totalIndex " + this.totalIndex);
                    // The cursor moves on only while a later chunk exists, judged by totalIndex,
                    // which counts chunks but not the null marker.
                    if (this.readIndex < this.totalIndex - 1)
                        this.readIndex++;
                    this.readLine = 0;
                }
            }
        }
    }

    /**
     * Empties the list and resets the cursor, counters and end flag; batchLines keeps its last
     * value.
     */
    @Override
    public void clear() {
        super.clear();
        Logger.log(this.getClass(), Logger.TAG, "初始化打印队列");
        this.readIndex = 0;
        this.readLine = 0;
        this.totalIndex = 0;
        this.usedLine = 0;
        this.totalLine = 0;
        this.transmitFinished = false;
    }

    @Override
    public boolean add(PrintChunk element) {
        Logger.log(this.getClass(), Logger.TAG, "打印队列收到数据添加请求");
        if (element == null) {
            transmitFinished = true;
        } else {
            totalIndex++;
            Logger.log(this.getClass(), Logger.TAG, "添加" + element.getLineCount());
            Logger.log(this.getClass(), Logger.TAG, "添加" + HexUtil.toHex(element.getData(), element.getData().length));
            totalLine += element.getLineCount();
        }
        return super.add(element);
    }

    /**
     * Before the end marker it returns PRE while fewer than DataCollecter.cacheSize lines are unread,
     * otherwise DATA with exactly that many lines. After the marker it returns DATA batches until
     * at most that many lines remain, then FINISH with the rest. Example: t + 1 lines left after
     * the marker give one DATA batch of t lines, then FINISH with 1 line.
     */
    public synchronized PrintResult nextPrintData() {
        Logger.log(this.getClass(), Logger.TAG, "getPrintData");
        if (!this.transmitFinished) {
            Logger.log(this.getClass(), Logger.TAG, "TransmitFinish " + this.transmitFinished);
            Logger.log(this.getClass(), Logger.TAG, "usedLine " + this.usedLine);
            // An empty list also gives PRE. Example: if cacheSize were 20, with 35 lines added and
            // 15 used, 20 remain and one DATA batch goes out.
            if (this.totalLine - this.usedLine < DataCollecter.cacheSize || this.size() < 1) {
                Logger.log(this.getClass(), Logger.TAG, "所有行数减去使用行数不满足返回条件，返回PRE状态");
                return new PrintResult(null, PrintResult.STATUS_PRE);
            }
            Logger.log(this.getClass(), Logger.TAG, "返回打印数据及状态");
            this.batchLines = DataCollecter.cacheSize;
            return new PrintResult(this.copyData(this.batchLines), PrintResult.STATUS_DATA);
        } else {
            Logger.log(this.getClass(), Logger.TAG, "TransmitFinish " + this.transmitFinished);
            Logger.log(this.getClass(), Logger.TAG, "totalLine " + this.totalLine);
            Logger.log(this.getClass(), Logger.TAG, "usedLine " + this.usedLine);
            // With nothing left this requests zero lines, so FINISH carries an empty array or
            // null, depending on where the cursor stands.
            if (this.totalLine - this.usedLine <= DataCollecter.cacheSize) {
                Logger.log(this.getClass(), Logger.TAG, "打印完成，返回最后数据");
                this.batchLines = this.totalLine - this.usedLine;
                return new PrintResult(this.copyData(this.batchLines), PrintResult.STATUS_FINISH);
            } else {
                Logger.log(this.getClass(), Logger.TAG, "返回一次打印的数据");
                this.batchLines = DataCollecter.cacheSize;
                return new PrintResult(this.copyData(this.batchLines), PrintResult.STATUS_DATA);

            }
        }
    }
}
