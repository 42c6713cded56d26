package com.fensaren.data.crm.exception

/** Why a coupon could not be redeemed or found. */

/** 51002: the coupon is used, expired or not yet valid. */
class CrmRedeemCouponStateException : RuntimeException()

/** 51003: the coupon is not valid in this shop. */
class CrmRedeemCouponShopException : RuntimeException()

/** No coupon has this code. */
class CrmCouponNotFoundException : RuntimeException()
