package com.fensaren.phone_common.manage.call_service_notification.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.manage.model.CallServiceDetailModel
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.manage.call_service_notification.model.CallServiceViewState
import com.fensaren.phone_common.order.model.CallServiceEventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import event.EventBus
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class CallServiceNotificationViewModel @Inject constructor(
    private val callServiceRepository: CallServiceRepository,
    private val userRepository: UserRepository,
): ViewModel() {
    private val viewState = mutableStateOf(CallServiceViewState(false))
    private var currentEvent: CallServiceEventModel? = null
    private var collectJob : Job? = null

    private var detailJob: Job? = null

    fun startObserving(){
        collectJob = viewModelScope.launch {
            EventBus.eventFlow.collect {
                when(it?.event){
                    "call_service_event_new" -> {
                        val event = it!!.data as CallServiceEventModel?
                        if (event != null){
                            this@CallServiceNotificationViewModel.handleNewEvent(event)
                        }
                    }
                    "call_service_event_handled" ->{
                        this@CallServiceNotificationViewModel.refreshPendingEvents()
                    }
                }
            }
        }
    }

    fun stopObserving(){
        viewState.value = CallServiceViewState(false)
        collectJob?.cancel()
        collectJob = null
    }

    private fun refreshPendingEvents(){
        //收到 handled 事件后，先查一次后端未处理列表
        viewModelScope.launch {
            val shopId = getShopId()
            val result = callServiceRepository.fetchUnhandledList(shopId)

            if(result.isSuccess){
                val items = result.getOrNull()
                if(items.isNullOrEmpty().not()){
                    //后端列表还有记录时，只有当前事件已不在列表中才标记为已处理。
                    val currentRecordId = currentEvent?.recordId
                    if(currentRecordId.isNullOrEmpty().not() && items?.map { it.record_id }?.contains(currentRecordId) == false){
                        markCurrentHandled()
                        refreshUnreadCount()
                        setCurrentEvent(null)
                    }
                }else{
                    // 后端未处理列表已经清空，标记当前事件已处理并将数量清零。
                    markCurrentHandled()
                    EventBus.refreshUnreadCallServices(0)
                }
            }
        }
    }

    private fun handleNewEvent(event:CallServiceEventModel){
        if(event.isHandle.not() && event.recordId.isEmpty().not()){
            currentEvent = event

            if(event.callServiceDetail == null){
                // 在协程中调用repository 方法要记得取消上一个的
                detailJob?.cancel()

                detailJob = viewModelScope.launch {
                    val result = callServiceRepository.fetchDetail(event.recordId)

                    if(result.isSuccess){
                        val detail = result.getOrThrow()

                        currentEvent?.callServiceDetail = detail

                        showIfUnhandled(detail)
                    }
                }

                refreshUnreadCount()

            }else{
                detailJob?.cancel()
                showIfUnhandled(event.callServiceDetail!!)
            }
        }
    }

    private fun showIfUnhandled(callServiceDetail: CallServiceDetailModel){
        if(callServiceDetail.status == "unhandled"){
            viewState.value = CallServiceViewState(true)
        }
    }

    fun handleCurrentEvent(){
        markCurrentHandled()

        viewModelScope.launch {
            val shopId = getShopId()
            val item = currentEvent?.recordId ?: ""
            val result = callServiceRepository.markHandled(shopId,item)
            if(result.isSuccess){
                refreshUnreadCount()
            }
        }
    }

    private fun markCurrentHandled(){
        currentEvent?.isHandle = true
        viewState.value = CallServiceViewState(false)
    }

    fun getViewState():MutableState<CallServiceViewState>{
        return this.viewState
    }

    fun dismiss(){
        markCurrentHandled()
    }

    fun getCurrentEvent(): CallServiceEventModel?{
        return currentEvent
    }

    fun setCurrentEvent(event:CallServiceEventModel?){
        this.currentEvent = event
    }

    //刷新未处理数量
    fun refreshUnreadCount(){
        viewModelScope.launch {
            val shopId = getShopId()

            val result = callServiceRepository.fetchUnhandledTotal(shopId)

            if(result.isSuccess){
                val total = result.getOrThrow()
                EventBus.refreshUnreadCallServices(total)
            }
        }
    }

    suspend fun getShopId(): String{
        return userRepository.getUser()?.user?.shopId ?: ""
    }
}
