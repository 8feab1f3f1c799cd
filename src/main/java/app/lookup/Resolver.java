package app.lookup;

/**
 * Maps a type name to a ContactlessKernel.
 */
public interface Resolver {

    /**
     * @param typeName
     * @return an element
     */
    public ContactlessKernel resolve (String typeName);

}
