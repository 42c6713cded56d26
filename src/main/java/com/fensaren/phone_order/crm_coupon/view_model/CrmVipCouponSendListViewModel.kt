/*
 * Drives a screen that lists coupons for a shop and sends the chosen one to a single CRM user.
 * loadCouponList must run first: it records shopId and crmUserId, fetches the current user, and
 * builds a paging flow cached in viewModelScope, moving loadState from Loading to Completed.
 * selectItem opens a sheet. sendCoupons reads that selection, closes the sheet, and reports the
 * outcome through message and sending.
 */
package com.fensaren.phone_order.crm_coupon.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CouponSendListItemModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CrmVipCouponSendListViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
) : ViewModel() {
    var user: User? = null

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * Stays null until the coroutine in loadCouponList assigns it, so loadState being Completed is
     * the sign that it is set.
     */
    var pagingData: Flow<PagingData<CouponSendListItemModel>>? = null

    private val refreshTrigger = MutableStateFlow<Unit?>(null)

    val sheetVisible = mutableStateOf(false)
    var selectedItem: CouponSendListItemModel? = null
        private set

    val message = mutableStateOf("")
    val sending = mutableStateOf(false)

    var shopId = ""
        private set
    var crmUserId = ""
        private set

    fun selectItem(item: CouponSendListItemModel) {
        this.selectedItem = item
        this.sheetVisible.value = true
    }

    fun clearSelection() {
        this.selectedItem = null
        this.sheetVisible.value = false
    }

    fun loadCouponList(shopId: String, crmUserId: String) {
        this.shopId = shopId
        this.crmUserId = crmUserId
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            user = userRepository.getUser()?.user
            pagingData = crmRepository.getCouponSendListFlow(shopId)
                .cachedIn(viewModelScope)
            loadState.value = LoadState.Completed
        }
    }

    fun sendCoupons() {
        // The id is read before clearSelection, which nulls selectedItem; with no selection, an
        // empty id is sent.
        val couponId = selectedItem?.id ?: ""
        clearSelection()
        sending.value = true
        viewModelScope.launch {
            // Supplier, user id and name come from the user fetched in loadCouponList, and empty
            // strings are passed if that user is null. The only recipient is crmUserId.
            val ret = crmRepository.sendCoupon(
                user?.supplierId ?: "",
                couponId,
                user?.userId ?: "",
                user?.username ?: "",
                shopId,
                listOf(crmUserId)
            )
            if (ret.isSuccess) {
                this@CrmVipCouponSendListViewModel.message.value = StringUtils.getString(R.string.common_success)
            }
            if (ret.exceptionOrNull() != null) {
                this@CrmVipCouponSendListViewModel.message.value = StringUtils.getString(R.string.common_fail)
            }
            sending.value = false
        }
    }
}
