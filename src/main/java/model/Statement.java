package model;

/**
 * JUnit's Statement (org.junit.runners.model.Statement) as the statements of app.statements
 * extend it: built through an int constructor whose argument is ignored.
 */
public abstract class Statement extends org.junit.runners.model.Statement {

    public Statement(int i) {
    }
}
