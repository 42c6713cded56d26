/*
 * Backs a coupon-redeem screen for one customer, using Compose state and a paged coupon list.
 * loadCoupon runs first: it reads the current user and sets shopId, userId and the send permission
 * that redeemCoupon and notifyRefresh later rely on. The customer is either passed in directly or
 * found from a coupon id. Picking a coupon sets couponItem and couponSelected, and that flag
 * drives the confirmation. A successful redeem shows a message, emits a refresh event and reloads
 * the list, customer and counts.
 */
package com.fensaren.phone_order.crm_coupon.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.exception.CrmRedeemCouponShopException
import com.fensaren.data.crm.exception.CrmRedeemCouponStateException
import com.fensaren.data.crm.model.CouponListItemModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.crm.repository.fetchCustomerDetail
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class CrmVipRedeemViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository
) : ViewModel() {

    //同步数据
    var user: User? = null
    /**
     * Taken from the signed-in user in loadCoupon and passed to every repository call, so it stays
     * empty until loadCoupon has run.
     */
    var shopId: String = ""
    /**
     * Customer whose coupons are listed: either the userId argument or the user_id of the
     * looked-up coupon; notifyRefresh reloads with it.
     */
    var userId: String = ""

    var couponItem: CouponListItemModel? = null
        /**
         * Only selectCoupon and clearSelectedCoupon change it, which keeps it in step with
         * couponSelected.
         */
        private set

    //页面细状态
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Filled from getUserCouponCount; a failed call keeps the previous value.
     */
    val pendingCount = mutableStateOf(0)
    /**
     * Filled from getUserSentCouponCount; a failed call keeps the previous value.
     */
    val usableCount = mutableStateOf(0)

    //顾客数据
    var customer: CustomerModel? = null

    //核销状态数据
    val couponSelected = mutableStateOf(false)
    val message = mutableStateOf("")
    val submitting = mutableStateOf(false)

    /**
     * True only when the user's permissions contain "send_coupon".
     */
    val sendCouponAllowed = mutableStateOf(false)
    //顾客待使用券列表
    val refreshFlow = MutableStateFlow<EventModel<String>?>(null)
    /**
     * Null until loadRedeemData runs and replaced on every reload, so the screen must read it
     * again after a refresh.
     */
    var pagingFlow: Flow<PagingData<CouponListItemModel>>? = null

    fun selectCoupon(item: CouponListItemModel) {
        couponItem = item
        couponSelected.value = true
    }

    fun clearSelectedCoupon() {
        couponItem = null
        couponSelected.value = false
    }

    //执行核销券信息
    fun redeemCoupon() {
        // Read before clearSelectedCoupon nulls couponItem; with no selection an empty id is sent.
        val couponId = couponItem?.user_coupon_id.orEmpty()
        clearSelectedCoupon()

        // Set back to false at the end of the coroutine, after either outcome.
        submitting.value = true
        viewModelScope.launch {
            val result = crmRepository.redeemCoupon(
                companyId = user?.supplierId.orEmpty(),
                id = couponId,
                operatorUserId = user?.userId.orEmpty(),
                operatorUserName = user?.username.orEmpty(),
                shopId = shopId
            )
            if (result.isSuccess) {
                message.value = StringUtils.getString(R.string.crm_vip_redeem_successfully)
                // Launches a separate coroutine that reloads the list, customer and counts.
                notifyRefresh()
            }
            result.exceptionOrNull()?.let { exception ->
                if (exception is CrmRedeemCouponStateException || exception is CrmRedeemCouponShopException) {
                    // State and shop errors get the "check coupon" message; any other failure gets
                    // the generic fail message.
                    message.value = StringUtils.getString(R.string.crm_vip_coupon_check_tips)
                } else {
                    message.value = StringUtils.getString(R.string.crm_vip_redeem_tips_fail)
                }
            }
            submitting.value = false
        }
    }

    // Loads the coupon list, the customer and both counters concurrently
    private suspend fun loadRedeemData(userId: String) {
        // Each async runs as a child here, so awaitAll suspends until the customer and both counts
        // have loaded.
        withContext(Dispatchers.IO) {
            // cachedIn keeps loaded pages in viewModelScope, so collecting again does not restart
            // paging.
            pagingFlow = crmRepository
                .getCouponListFlow(
                    mutableMapOf("user_id" to userId, "shop_id" to shopId, "status" to listOf("unused"))
                ).cachedIn(viewModelScope)
            listOf(
                async {
                    crmRepository.fetchCustomerDetail(userId).also { result ->
                        if (result.code == 0) {
                            // Only code 0 stores the customer; otherwise the earlier customer
                            // stays.
                            customer = result.data
                        }
                    }
                },
                async {
                    crmRepository.getUserCouponCount(userId, shopId).also { result ->
                        if (result.isSuccess) {
                            pendingCount.value = result.getOrThrow()
                        }
                    }
                },
                async {
                    crmRepository.getUserSentCouponCount(userId, shopId).also { result ->
                        if (result.isSuccess) {
                            usableCount.value = result.getOrThrow()
                        }
                    }
                }
            ).awaitAll()

        }
    }

    fun loadCoupon(couponId: String?, userId: String?) {
        // Stays Loading until a branch sets Completed or Empty.
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val userInfo = userRepository.getUser()
            user = userInfo?.user
            shopId = user?.shopId.orEmpty()
            sendCouponAllowed.value = user?.permissions?.contains("send_coupon") == true
            // Example: loadCoupon(null, "u1") lists u1's unused coupons and selects none.
            if (couponId.isNullOrBlank()) {
                this@CrmVipRedeemViewModel.userId = userId.orEmpty()
                loadRedeemData(userId.orEmpty())
                loadState.value = LoadState.Completed
                return@launch
            }
            // The coupon is looked up in the user's shop; a failure shows Empty and nothing is
            // loaded.
            val result = crmRepository.getUserCoupon(couponId, shopId)
            if (result.isSuccess) {
                val coupon = result.getOrNull()
                this@CrmVipRedeemViewModel.userId = coupon?.user_id.orEmpty()
                loadRedeemData(this@CrmVipRedeemViewModel.userId)
                loadState.value = LoadState.Completed
                // Selecting after loading sets couponSelected, so the confirmation for the scanned
                // coupon opens right away.
                coupon?.let { couponDetail ->
                    selectCoupon(
                        CouponListItemModel(
                            couponDetail.code,
                            couponDetail.coupon_info,
                            couponDetail.end_time,
                            couponDetail.status,
                            couponDetail.user_coupon_id
                        )
                    )
                }
            } else {
                loadState.value = LoadState.Empty
            }
        }
    }

    // The redeem page's names: the coupon list and its refresh events, a tapped coupon (asks for
    // confirmation), the confirmation shown and its coupon, confirm and dismiss, the message shown,
    // the redeem in progress.
    val pagingData get() = pagingFlow
    val refreshEvents get() = refreshFlow
    fun refresh() = notifyRefresh()
    /**
     * Only selects the coupon; the submit happens in confirmRedeem.
     */
    fun redeemCoupon(item: CouponListItemModel) = selectCoupon(item)
    val showConfirm get() = couponSelected
    val selectedCoupon get() = couponItem
    fun confirmRedeem() = redeemCoupon()
    fun dismissConfirm() = clearSelectedCoupon()
    val toastMessage get() = message
    val loading get() = submitting

    fun notifyRefresh() {
        viewModelScope.launch {
            // The event is emitted before the reload starts, and the reload uses the stored userId
            // and shopId.
            refreshFlow.value = EventModel("refresh_list")
            loadRedeemData(userId)
        }
    }

}
