/*
 * Hilt-injected ViewModel that exposes the user, shop and printer repositories as public
 * properties and adds no state or behaviour of its own.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.lifecycle.ViewModel

import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class AutoPrintViewModel @Inject constructor(
    val userRepository : UserRepository,
    val shopRepository: ShopRepository,
    val printRepository : PrinterRepository
) : ViewModel() {

}
