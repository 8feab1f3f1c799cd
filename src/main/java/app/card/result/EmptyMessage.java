/*
 * Result with no fields of its own, only the inherited header.
 */
package app.card.result;

public class EmptyMessage extends BaseBean {
}
