/*
 * Linked list of IsoField entries with an optional string label, used as a message container that
 * can be deep-copied, counted, searched by id and printed. deepCopy round-trips the whole list
 * through Java serialization, so every field in it must be serializable. The label also acts as a
 * switch: isEnabled is true only for the exact text "true".
 */
package app.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageList extends LinkedList<IsoField> implements Cloneable {
	public static final long serialVersionUID = 2715585287358366066L;

	public String label;

	public static final String TYPE_NAME = "compress";
	
    public MessageList() {
    }

    /**
     * The int argument is ignored; this behaves like the no-argument constructor.
     */
    public MessageList(int i) {
    }
    
    /**
     * Creates a deep copy by serializing this list and reading it back.
     */
    public MessageList deepCopy() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bos = new ByteArrayOutputStream();
		    oos = new ObjectOutputStream(bos);
		    // Writing this list also writes its label and elements; the bytes are then read back
		    // into a new, independent list.
		    oos.writeObject(this);
		    bis = new ByteArrayInputStream(bos.toByteArray());
		    ois = new ObjectInputStream(bis);
		    return (MessageList) ois.readObject();
		} finally {
			// If a close call here throws, that exception replaces any exception raised in the try
			// block.
			if (bos != null)
				bos.close();
			if (oos != null)
				oos.close();
			if (bis != null)
				bis.close();
			if (ois != null)
				ois.close();
		}
	}
    
   
    public int countMarked() {
		int result = 0;
		Iterator<IsoField> i = this.iterator();
		while (i.hasNext()) {
			IsoField field = i.next();
			// Counts the fields whose isChecked is true; an empty list gives 0.
			if (field.isChecked()) {
				result++;
			}
		}
		return result;
	}

	public String getLabel() {
        return label;
    }

	
    /**
     * Returns this list itself, not a copy, so changes made through the result change this message
     * list.
     */
    public List<IsoField> asList() {
        return this;
    }

    public IsoField findByName(String id) {
        Iterator<IsoField> i = this.iterator();
        while (i.hasNext()) {
            IsoField field = i.next();
            // Returns the first match, ignoring case; a null id never matches, and a field whose
            // id is null throws NullPointerException.
            if (field.getId().equalsIgnoreCase(id)) {
                return field;
            }
        }
        return null;
    }
    

	/**
	 * Returns true if the label of this message list is "true".
	 */
	public boolean isEnabled() {
		if ("true".equals(label)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set a label (optional string) associated with this message list.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Write this message list to a string, one bracketed entry per line.
	 */
	public String toString() {
		// A null label prints as null, giving [compress:null] on the first line.
		StringBuffer result = new StringBuffer("[" + TYPE_NAME + ":"
				+ label + "]\n");
		Iterator<IsoField> i = iterator();
		while (i.hasNext()) {
			result.append("["+ i.next().toString() + "]\n");
		}
		return result.toString();
	}
}
