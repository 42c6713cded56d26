/*
 * Wraps the CRM coupon API in suspend functions that build a parameter map, run the call on the IO
 * dispatcher, and turn the response code and data into a Kotlin Result. Code 0 with the needed
 * data gives success. Known CRM codes map to specific coupon exceptions, and every other failure
 * becomes CommonApiException. The two list methods instead return Paging flows whose paging
 * sources share the same API and one query map per call.
 */
package com.fensaren.data.crm.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.fensaren.data.crm.data_source.CrmCouponListPagingSource
import com.fensaren.data.crm.data_source.CrmCouponSendListPagingSource
import com.fensaren.data.crm.exception.CrmCouponNotFoundException
import com.fensaren.data.crm.exception.CrmRedeemCouponShopException
import com.fensaren.data.crm.exception.CrmRedeemCouponStateException
import com.fensaren.data.crm.request.CRMApi
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class CRMRepository(internal val crmApi: CRMApi) : NetSource {

    suspend fun redeemCoupon(
        companyId: String,
        id: String,
        operatorUserId: String,
        operatorUserName: String,
        remark: String? = null,
        shopId: String,
    ) = mutableMapOf<String, Any?>(
        "company_id" to companyId,
        "id" to id,
        "operator_user_id" to operatorUserId,
        "operator_user_name" to operatorUserName,
        "shop_id" to shopId,
    ).apply {
        // The remark key is sent only when it has non-whitespace text, so null, "" or "  " leave
        // it out of the request.
        if (!remark.isNullOrBlank()) {
            put("remark", remark)
        }
    }.let { params ->
        withContext(Dispatchers.IO) { crmApi.couponRedeem(params) }
    }.run {
        // The response data is ignored and success carries null. Code 51002 gives the state
        // exception and 51003 the shop exception, while any other non-zero code, such as 7, gives
        // the generic exception.
        when (code) {
            0 -> Result.success(null)
            51002 -> Result.failure(CrmRedeemCouponStateException())
            51003 -> Result.failure(CrmRedeemCouponShopException())
            else -> Result.failure(CommonApiException())
        }
    }

    suspend fun sendCoupon(
        companyId: String,
        couponId: String,
        operatorUserId: String,
        operatorUserName: String,
        shopId: String,
        userIds: List<String>
    ) = mutableMapOf(
        "company_id" to companyId,
        "coupon_id" to couponId,
        "operator_user_id" to operatorUserId,
        "operator_user_name" to operatorUserName,
        "shop_id" to shopId,
        "user_ids" to userIds
    ).let { params ->
        withContext(Dispatchers.IO) { crmApi.couponSend(params) }
    }.run {
        if (code == 0)
            Result.success(null)
        else
            Result.failure(CommonApiException())
    }

    /**
     * Only an empty id skips the network call; a blank id such as " " is still sent to the API.
     */
    suspend fun getCouponInfo(couponId: String) = if (couponId.isEmpty()) {
        Result.failure(CommonApiException())
    } else {
        withContext(Dispatchers.IO) { crmApi.getCouponInfo(couponId) }.run {
            val couponInfo = data
            // Success needs both code 0 and non-null data, so code 0 with null data still fails.
            if (code == 0 && couponInfo != null) {
                Result.success(couponInfo)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun getUserCouponCount(
        userId: String,
        shopId: String
    ) = mapOf(
        "user_id" to userId,
        "shop_id" to shopId,
    ).let { params ->
        withContext(Dispatchers.IO) { crmApi.getAvailableCouponCount(params) }
    }.run {
        if (code == 0) {
            // With code 0, a null data or a null count still fails, so a count of 0 is returned
            // only when the server sends 0.
            data?.count?.let {
                Result.success(it)
            } ?: let {
                Result.failure(CommonApiException())
            }
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getUserCoupon(
        userCouponId: String,
        shopId: String
    ) = mapOf(
        "user_coupon_id" to userCouponId,
        "shop_id" to shopId,
    ).let { params ->
        withContext(Dispatchers.IO) { crmApi.getCouponDetail(params) }
    }.run {
        val couponInfo = data
        if (code == 0 && couponInfo != null) {
            Result.success(couponInfo)
        } else {
            // 51001 is checked only after the success test fails, so it maps to not-found even if
            // data happens to be present.
            if (code == 51001) {
                Result.failure(CrmCouponNotFoundException())
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Every paging source the factory builds on refresh gets the same queryParams instance, so
     * later changes to that map reach new sources.
     */
    fun getCouponListFlow(queryParams: MutableMap<String, Any>) = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = { CrmCouponListPagingSource(crmApi, queryParams) }
    ).flow

    /**
     * A new map is built on each call and shared by all sources of that pager; page_size in the
     * request and pageSize in the config are both 20.
     */
    fun getCouponSendListFlow(shopId: String) = mutableMapOf<String, Any>(
        "shop_id" to shopId,
        "page_size" to 20
    ).let { queryParams ->
        Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                CrmCouponSendListPagingSource(
                    crmApi,
                    queryParams
                )
            }
        ).flow
    }

    suspend fun getUserSentCouponCount(
        userId: String,
        shopId: String
    ) = mapOf(
        "user_id" to userId,
        "shop_id" to shopId,
    ).let { params ->
        withContext(Dispatchers.IO) { crmApi.getUserSentCouponCount(params) }
    }.run {
        // Uses the same rules as the available-coupon count: code 0 with a missing count still
        // gives CommonApiException.
        if (code == 0) {
            data?.count?.let {
                Result.success(it)
            } ?: let {
                Result.failure(CommonApiException())
            }
        } else {
            Result.failure(CommonApiException())
        }
    }
}
