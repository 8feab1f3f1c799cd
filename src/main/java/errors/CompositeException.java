/*
 * A deprecated JUnit MultipleFailureException subclass that passes a list of throwables to its
 * parent; a second constructor accepts an untyped list plus an int.
 */
package errors;

import java.util.List;

import org.junit.runners.model.MultipleFailureException;

/**
 * 复合多重异常
 * @deprecated 已过时，请用等价的failures.MultipleFailures代替
 */
@Deprecated
public class CompositeException extends MultipleFailureException {

	public static final long serialVersionUID = 1L;

	public CompositeException(List<Throwable> ts) {
        super(ts);
    }

	public CompositeException(List ts, int variant) {
        super(ts);
    }

}
