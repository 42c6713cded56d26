/*
 * Hosts the receipt screen. onCreate passes the autowired elreNorModel to the view model's
 * loadReceipt and then composes ElreNorPage. onActivityResult forwards a successful result for
 * request code 261 to updateSelection.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel
import com.therouter.router.Autowired
import elrenor.composables.ElreNorPage
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ElreNorActivity(
    @Autowired
    var elreNorModel: ElreNorModel? = null
) : Hilt_ElreNorActivity() {

    val viewModel: ElreNorViewModel by viewModels()

    // 处理 ActivityForResult 返回的结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 261) {
                // 处理选择项目的逻辑
                val isPrintAllProduct =
                    data?.getBooleanExtra("is_print_all_product", true) ?: true
                // If the result intent or its flag is absent, isPrintAllProduct falls back to
                // true; spuList stays null when no list came back.
                val spuList = data?.getStringArrayListExtra("spu_list")
                viewModel.updateSelection(isPrintAllProduct, spuList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, including recreation, with whatever elreNorModel holds at
        // that point, which may still be null.
        viewModel.loadReceipt(elreNorModel)
        setContent {
            ElreNorPage()
        }
    }
}
