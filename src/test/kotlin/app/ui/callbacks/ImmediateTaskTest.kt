package app.ui.callbacks

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ImmediateTaskTest {

    @Test
    fun getTaskIsAlreadyCompletedWithTheProviderAsResult() {
        val provider = ImmediateTask()

        val task = provider.getTask()

        assertTrue(task.isCompleted)
        assertFalse(task.isFaulted)
        assertSame(provider, task.result)
    }
}
