package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel
import com.therouter.router.Autowired
import elrenor.composables.ElreNorSelectProductPage
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ElreNorSelectProductActivity(
    @Autowired
    var isPrintAllProduct: Boolean = true,
    @Autowired
    var spuList: ArrayList<String>? = null
) : Hilt_ElreNorSelectProductActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel: ElreNorSelectProductViewModel by viewModels()
        viewModel.loadDishes(
            isPrintAllProduct,
            spuList
        )
        setContent {
            ElreNorSelectProductPage()
        }
    }
}
