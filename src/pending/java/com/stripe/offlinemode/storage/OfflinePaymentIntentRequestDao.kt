/*
 * Defines Room data access for the offline_payment_intent table, where each row holds an encrypted
 * request blob with its IV for an account, connection and request type, keyed by a growing row id.
 * Rows are inserted, read back in id order as a forwarding queue, have their payment_intent_id
 * filled in through updatePaymentIntentId, and are finally removed. Soft deletes set deleted = 1,
 * which hides rows from the forwarding queries, and restoreSoftDeletedPayments clears that flag
 * again per account. The queries that return Flow re-emit when the table changes, so observers see
 * new rows without polling.
 */
package com.stripe.offlinemode.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest.PaymentIntentRequestType

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
internal interface OfflinePaymentIntentRequestDao {

    /**
     * Returns the row id SQLite assigned to the new row; that id orders the forwarding queue and
     * is the bound used by hasMorePaymentsAfter.
     */
    @Insert
    suspend fun insert(entity: OfflinePaymentIntentRequestEntity): Long

    /**
     * Returns one row id per entity, in the order the entities were passed.
     */
    @Insert
    suspend fun insertAll(vararg entity: OfflinePaymentIntentRequestEntity): List<Long>

    /**
     * Retrieve a PaymentIntent request data blob by its [offlineId]
     */
    @Query("SELECT * FROM offline_payment_intent WHERE offline_id = :offlineId AND type = :type")
    suspend fun getByOfflineIdAndType(
        offlineId: String,
        type: PaymentIntentRequestType,
    ): OfflinePaymentIntentRequestEntity?

    @Query("SELECT payment_intent_id FROM offline_payment_intent WHERE offline_id = :offlineId")
    suspend fun getPaymentIntentIdForOfflineId(
        offlineId: String
    ): String?

    @Query(
        """
            UPDATE offline_payment_intent
                SET payment_intent_id = :paymentIntentId, data_blob = :data, iv_blob = :iv
                    WHERE id = :rowId 
                        AND account_id = :accountId 
                        AND connection_id = :connectionId
                        AND type = :type
                        AND (offline_id = :offlineId OR (offline_id IS NULL AND :offlineId IS NULL))
        """
    )
    /**
     * Matches on the row id plus account, connection, type and offline id, so a row whose other
     * keys differ is left untouched. The extra OR clause lets a null offlineId match a NULL
     * offline_id, since NULL = NULL is not true in SQL. The data and IV blobs are replaced along
     * with the id.
     */
    suspend fun updatePaymentIntentId(
        rowId: Long,
        accountId: String,
        offlineId: String?,
        connectionId: Long,
        type: PaymentIntentRequestType,
        paymentIntentId: String?,
        data: ByteArray,
        iv: ByteArray,
    )

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    suspend fun delete(entity: OfflinePaymentIntentRequestEntity)

    @Query("DELETE FROM offline_payment_intent WHERE id = :id")
    suspend fun deleteByRowId(id: Long)

    @Query(
        """ 
            SELECT EXISTS (
                SELECT * 
                    FROM offline_payment_intent 
                        WHERE id >:rowId 
                            AND account_id =:accountId 
                            AND (offline_id =:paymentId OR payment_intent_id =:paymentId)
                )
        """
    )
    /**
     * True when a later row for the same account (id greater than rowId) names paymentId as its
     * offline id or PaymentIntent id. For example, rowId 5 with a matching row 7 gives true, while
     * matching rows at ids 5 and below are ignored. Soft-deleted rows still count.
     */
    suspend fun hasMorePaymentsAfter(
        paymentId: String,
        rowId: Long,
        accountId: String
    ): Boolean

    /**
     * deletes any entities with either an
     * offlineId or a paymentIntentId set to the provided [id].
     */
    @Query("DELETE FROM offline_payment_intent WHERE offline_id = :id OR payment_intent_id = :id")
    suspend fun deleteByOfflineOrPaymentIntentId(id: String)

    /**
     * Emits every row for the account in insertion order, soft-deleted rows included.
     */
    @Query("SELECT * FROM offline_payment_intent WHERE account_id = :accountId ORDER BY id")
    fun getByAccountId(accountId: String): Flow<List<OfflinePaymentIntentRequestEntity>>

    @Query(
        """
            SELECT *
                FROM offline_payment_intent
                    WHERE account_id = :accountId
                        AND deleted = 0
                        AND ( type != 'CREATE_PAYMENT_INTENT'
                            OR payment_intent_id IS NULL OR payment_intent_id = ''
                            OR offline_id IS NULL OR offline_id = ''
                        ) 
                    ORDER BY id
                    LIMIT 1
        """
    )
    /**
     * Emits the oldest non-deleted row still to forward: any row that is not a create, or a
     * CREATE_PAYMENT_INTENT row lacking either its payment_intent_id or its offline_id. It emits
     * null when no row is left. A create row with both ids set is skipped, so the row after it
     * comes next.
     */
    fun fetchNextPaymentToForward(accountId: String): Flow<OfflinePaymentIntentRequestEntity?>

    @Query(
        """
            SELECT *
                FROM offline_payment_intent
                    WHERE account_id = :accountId
                        AND deleted = 0
                        AND type = 'PROCESS_PAYMENT_INTENT'
        """
    )
    /**
     * Emits all non-deleted PROCESS_PAYMENT_INTENT rows for the account; no ORDER BY is given, so
     * their order is not fixed.
     */
    fun fetchUnProcessedOfflinePayments(accountId: String): Flow<List<OfflinePaymentIntentRequestEntity>?>

    /**
     * Emits the highest non-deleted row id, or null when the account has no such row, because MAX
     * over no rows is NULL.
     */
    @Query("SELECT MAX(id) FROM offline_payment_intent WHERE deleted = 0 AND account_id = :accountId")
    fun getMostRecentRowId(accountId: String): Flow<Long?>

    /**
     * Each connection id appears once, however many rows use it.
     */
    @Query("SELECT DISTINCT connection_id FROM offline_payment_intent WHERE account_id = :accountId")
    suspend fun getConnectionIds(accountId: String): List<Long>?

    @Query("UPDATE offline_payment_intent SET deleted = 1 WHERE offline_id in (:paymentIds) OR payment_intent_id in (:paymentIds)")
    suspend fun softDeleteByPaymentId(paymentIds: Array<String>): Int

    /**
     * Clears the deleted flag on every row of the account, so soft-deleted rows show up in the
     * forwarding queries again.
     */
    @Query("UPDATE offline_payment_intent SET deleted = 0 WHERE account_id = :accountId")
    suspend fun restoreSoftDeletedPayments(accountId: String)

    @Query(
        """
        WITH UnProcessedOfflineIds AS (
            SELECT offline_id 
                FROM offline_payment_intent 
                    WHERE account_id = :accountId 
                        AND type = 'PROCESS_PAYMENT_INTENT' 
                        AND offline_id IS NOT NULL
        ), ForwardedCreateRows AS (
            SELECT id 
                FROM offline_payment_intent 
                    WHERE account_id = :accountId 
                        AND type = 'CREATE_PAYMENT_INTENT' 
                        AND NOT (payment_intent_id IS NULL OR payment_intent_id = '')
        )
        DELETE 
            FROM offline_payment_intent 
                WHERE id IN ForwardedCreateRows 
                    AND created_timestamp < :createdBefore 
                    AND offline_id NOT IN UnProcessedOfflineIds
        """)
    /**
     * Removes CREATE_PAYMENT_INTENT rows that already have a PaymentIntent id, were created before
     * createdBefore, and whose offline id has no PROCESS_PAYMENT_INTENT row for the account.
     * Soft-deleted rows are included. A create row with a NULL offline_id makes NOT IN evaluate to
     * NULL, so that row is kept.
     */
    suspend fun deleteOrphanedPayments(
        accountId: String,
        createdBefore: Date,
    )

    /**
     * Pages through the account's rows in id order. For example, limit 50 with offset 100 returns
     * the 101st to 150th rows of that order.
     */
    @Query("SELECT * FROM offline_payment_intent WHERE account_id = :accountId ORDER BY id LIMIT :limit OFFSET :offset")
    suspend fun getAll(
        limit: Int,
        offset: Int = 0,
        accountId: String,
    ): List<OfflinePaymentIntentRequestEntity>?
}
