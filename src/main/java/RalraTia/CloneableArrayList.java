package RalraTia;

import java.util.ArrayList;

public class CloneableArrayList<T> extends ArrayList<T> implements DeepCloneable  {

    public CloneableArrayList() {
        super();
    }

    public CloneableArrayList(int initialCapacity) {
        super(initialCapacity);
    }
    
    // DEEP CLONE
    @Override
    public Object clone() {
        // Only DeepCloneable elements are copied. All other elements are shared between the
        // original and the clone.
        CloneableArrayList<T> newList = new CloneableArrayList<T>(this.size());
        for (T elem : this) {
            if (elem instanceof DeepCloneable) {
            	newList.add((T) ((DeepCloneable)elem).clone());	
            } else {
            	newList.add(elem); 
            }
        }
        return newList;
    }

    /**
     * Explicit helper to remove an element at a given index.
     *
     * @param index Index of the element to be removed.
     */
    public void removeAt(int index) {
        // Always removes by position. This matters for lists of Integer, where remove(Object)
        // could otherwise be chosen.
        this.remove(index);
    }

}
