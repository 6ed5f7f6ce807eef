/*
 * Acts as a three-argument function that builds a pooled connection from a pool, an address and a
 * user. On every call, the fixed settings given to the constructor and the per-call arguments go
 * into a new ConnectionTemplate. That template is then wrapped in a PoolEntryFactory and a
 * PooledConnection.
 */
package app.network

import app.network.connection.ConnectionPool
import app.network.connection.ConnectionTemplate
import app.network.connection.ConnectionUser
import app.network.connection.PoolEntryFactory
import app.network.connection.PooledConnection
import app.network.scheduling.SchedulerClient
import app.support.AppHolder

class ConnectionFactory(
    val scheduler: SchedulerClient,
    val maxSize: Int,
    val limit: Int,
    val maxIdle: Int,
    val timeoutMs: Int,
    val retryEnabled: Boolean,
    val fallbackEnabled: Boolean,
    val holder: AppHolder
) :
    Function3<ConnectionPool, CourseData, ConnectionUser, PooledConnection> {
    override fun invoke(
        pool: ConnectionPool,
        address: CourseData,
        user: ConnectionUser
    ): PooledConnection {
        val template = ConnectionTemplate(
            this.scheduler,
            (pool),
            this.maxSize,
            this.limit,
            this.maxIdle,
            this.timeoutMs,
            this.retryEnabled,
            this.fallbackEnabled,
            (address),
            holder,
            (user)
        )
        // The same scheduler goes to both the template and the PooledConnection, so both use one
        // SchedulerClient.
        return PooledConnection(
            PoolEntryFactory(
                (template),
                0
            ), this.scheduler
        )
    }
}
