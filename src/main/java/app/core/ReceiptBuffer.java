package app.core;

public class ReceiptBuffer {
  public static ReceiptBuffer instance;
  public final String TAG = ReceiptBuffer.class.getCanonicalName();

  public StringBuilder builder;
  public boolean printCheque;

  /**
   * Конструктор
   */
  public ReceiptBuffer() {
    this.printCheque = true;
  }

  /**
   * Получить единственный экземпляр ReceiptBuffer
   *
   * @return экземпляр ReceiptBuffer
   */
  public static ReceiptBuffer getInstance() {
    if (instance == null) {
      instance = new ReceiptBuffer();
    }
    return instance;
  }

  /**
   * Очистить буфер с чеком
   */
  public void clear() {
    if (builder != null) {
      this.builder = new StringBuilder();
    }
  }

  /**
   * Добавить данные к чеку
   *
   * @param data данные чека
   */
  public void append(String data) {
    if (builder == null) {
      builder = new StringBuilder();
    }
    this.builder.append(data);
  }

  /**
   * Установить признак печати чека
   *
   * @param printCheque true - печатать чек, false - не печатать
   */
  public void setPrintCheque(boolean printCheque) {
    this.printCheque = printCheque;
  }

  /**
   * Получить данные чека в виде строки
   *
   * @return данные чека
   */
  public String getReceipt() {
    return builder != null ? builder.toString() : "";
  }

  /**
   * Проверить признак печати чека
   *
   * @return true - печатать чек, false - не печатать
   */
  public boolean isPrintCheque() {
    return printCheque;
  }
}
