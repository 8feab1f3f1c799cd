package app.lookup;

/**
 * A named target whose value is handed in through setElement.
 */
public interface Slot
  {
    /** The slot name. */
     String getName();

    /**
     * Set the slot value.
     */
    void setElement(ContactlessKernel element);

  }
