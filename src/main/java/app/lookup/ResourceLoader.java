package app.lookup;

/**
 * Loads a ContactlessKernel either directly or through a callback, with uri taken relative to
 * baseUri.
 */
public interface ResourceLoader
{
  /**
   * @param uri
   * @param baseUri
   * @throws d8.LookupException 
   */
  public ContactlessKernel load(String uri, String baseUri) throws d8.LookupException;
  
  /**
   * @param uri
   * @param validate
   * @param onLoaded
   * @throws d8.LookupException 
   */
  public void loadAsync(String uri, String baseUri, boolean validate, d8.SearchHost onLoaded) throws d8.LookupException;

}
