/*
 * Adds no fields; Lombok supplies the no-arg constructor, and copy() keeps only what the base copy
 * constructor carries.
 */
package app.command4;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class EmptyCommandDetails extends BaseCommandDetails {

    public EmptyCommandDetails(EmptyCommandDetails original) {
        super(original);
    }

    @Override
    public BaseCommandDetails copy() {
        return new EmptyCommandDetails(this);
    }
}
