package lefu.api;

/**
 * One print job: payload bytes plus alignment, flags, font and display mode.
 */
public class PrinterJob {


  public byte[] payload;

  public Alignment alignment;

  public byte flags;

  public PrinterFont font;

  public DisplayMode mode;
}
