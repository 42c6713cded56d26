package com.stripe.offlinemode.storage

/**
 * A helper function to update an Entity to include the paymentIntentId created.
 */
internal suspend fun OfflinePaymentIntentRequestDao.update(entity: OfflinePaymentIntentRequestEntity) {
    // Only the payment intent id and encrypted blobs change. The other fields just select the row.
    updatePaymentIntentId(
        entity.id,
        entity.accountId,
        entity.offlineId,
        entity.connectionId,
        entity.type,
        entity.paymentIntentId,
        entity.encryptedData,
        entity.encryptionIv,
    )
}
