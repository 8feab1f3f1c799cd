/*
 * Sets and restores the thread-context elements of a coroutine context around work on a thread.
 * `updateThreadContext` first reduces the context with `countElements` to one of three shapes:
 * zero elements, the single element itself, or a count of two or more. It returns
 * `noThreadElements` for none, calls a lone element directly, or folds every element into a
 * `ThreadState` through `updateState`. Its result is meant to be passed back to
 * `restoreThreadContext`, which branches on the same three shapes.
 */
package threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

@JvmField
internal val noThreadElements = Symbol("NO_THREAD_ELEMENTS")

/**
 * Trace over three elements: 0 becomes the first element, then `as? Int` fails and gives 1, so the
 * result is 2, then 3. The count is exact from two elements upward.
 */
internal val countElements: (Any?, CoroutineContext.Element) -> Any? =
    { countOrElement, element ->
        if (element is ThreadContextElement<*>) { // a single element is kept as is, more are counted
            @Suppress("NAME_SHADOWING")
            val countOrElement = countOrElement as? Int ?: 1
            if (countOrElement == 0) element else countOrElement + 1
        } else
            countOrElement
    }

/**
 * Keeps the first `ThreadContextElement` met in fold order and ignores any later ones.
 */
internal val findThreadLocal: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? =

    { threadLocal, element ->
        threadLocal ?: if (element is ThreadContextElement<*>) element else null
    }

internal val updateState: (ThreadState, CoroutineContext.Element) -> ThreadState =
    { state, element ->
        if (element is ThreadContextElement<*>) {
            // remember the element and the state it replaced
            state.append(element, element.updateThreadContext(state.context))
        }
        state
    }

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // restore thread context
    if (oldState === noThreadElements) return // very fast path -- nothing to restore
    if (oldState is ThreadState) {
        oldState.restore(context)
        return
    }
    @Suppress("UNCHECKED_CAST")
    val threadLocal = context.fold(null, findThreadLocal) as ThreadContextElement<Any?>
    threadLocal.restoreThreadContext(context, oldState)
}

internal fun threadContextElements(context: CoroutineContext): Any =
    context.fold(0, countElements)!!

internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    @Suppress("NAME_SHADOWING")
    val oldState = oldState ?: threadContextElements(context)
    if (oldState === 0) return noThreadElements // very fast path
    return if (oldState is Int) {
        // The fold starts from a `ThreadState` built with the element count, and `updateState`
        // adds each element in turn.
        context.fold(ThreadState(context, oldState), updateState)
    } else {
        @Suppress("UNCHECKED_CAST")
        (oldState as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
