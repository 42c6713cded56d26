package com.fensaren.phone_common.manage.call_service_notification.model

class CallServiceViewState(val isShow:Boolean)
