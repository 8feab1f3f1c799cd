/*
 * Declares an empty public class with no fields or methods.
 */
package detection;

public class Placeholder{
}
