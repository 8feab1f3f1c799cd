package queue

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Replies of the Pilot handler waiting to be written to the port, oldest first.
 */
object OutgoingQueue {
    @JvmField
    val messages: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue()

    @JvmStatic
    fun enqueue(items: List<String>) {
        messages.addAll(items)
    }

    @JvmStatic
    fun poll(): String? = messages.poll()
}
