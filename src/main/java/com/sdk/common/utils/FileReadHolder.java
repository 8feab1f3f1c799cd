/*
 * A mutable wrapper around one FileData. The getters and setters act on whichever FileData is held
 * at the time, and setResult swaps in a new one, so later setter calls change that object instead.
 */
package com.sdk.common.utils;

import app.storage2.FileData;

class FileReadHolder {
  private FileData readFileBytesResult = new FileData(0);

  public FileReadHolder() {}

  public byte[] getData() {
    return readFileBytesResult.getData();
  }
  public long getLength() {
    return readFileBytesResult.getLength();
  }
  public void setData(byte[] data) {
    readFileBytesResult.setData(data);
  }
  public void setLength(long len) {
    readFileBytesResult.setLength(len);
  }
  public void setResult(FileData res) {
    readFileBytesResult = res;
  }
}
