/*
 * Lays out a receipt as an Android view tree and turns it into ESC/POS raster bytes. Callers
 * append spacers, dashed lines, rows and weighted columns to the shared rootView, fill the columns
 * with views from createTextView, then call renderBytes or renderAndClear. Rendering measures and
 * lays out the tree, switches any column whose text wrapped to vertical stacking, lays the tree
 * out again, draws it into a bitmap, scales that to the print width and passes it to
 * EscPosBitmapEncoder. Added content stays in rootView until renderAndClear removes it.
 */
package printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.DashedLineMiddleTextView
import com.fensaren.project_common.new_printer.DashedLineView
import com.fensaren.project_common.new_printer.VerticalScaleTextView

class ReceiptBuilder(
    /**
     * 设备类型 仅仅支持58、80 mm
     */
    model: Int,
    /**
     * dpi
     */
    printerResolution: String,
    /**
     * 打印宽度（像素），为0时按设备类型和分辨率确定
     */
    requestWidth: Int
) {

    /**
     * The application context backs every view this builder creates and the font assets.
     */
    private val context = Utils.getApp()

    /**
     * Public, so callers can add views directly; the white background is what the captured bitmap
     * shows behind content.
     */
    val rootView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        setBackgroundColor(Color.WHITE)
    }

    // 确定打印宽度
    private val printWidth: Int = if (requestWidth == 0) if (model == 58) {
        // Only model 58 takes the 58 mm table; any other model value falls to the 80 mm table. A
        // resolution missing from the table gives 384 here or 576 below.
        PrinterWidths.paperWidths58mm[printerResolution] ?: 384
    } else {
        PrinterWidths.paperWidths80mm[printerResolution] ?: 576
    } else {
        // Any nonzero requestWidth is used as given, whatever the model.
        requestWidth
    }

    /**
     * Both typefaces are loaded once per builder and shared by every createTextView call; bold
     * picks the second one.
     */
    private val poppinsRegular =
        Typeface.createFromAsset(context.assets, "fonts/Raveo_Regular.otf")

    private val poppinsBold =
        Typeface.createFromAsset(context.assets, "fonts/Raveo_Bold.otf")

    /**
     * 添加空白行
     */
    fun addEmptyLine() {
        // An empty full-width text view 30 px tall, used only for vertical space.
        rootView.addView(createTextView("", ViewGroup.LayoutParams.MATCH_PARENT, 30))
    }

    fun addDashedLine() {
        // 创建 DashedLineView
        val dashedLine = DashedLineView(Utils.getApp()).apply {
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20) // 高度20px
            configure(
                dashLength = 10f,
                dashGap = 5f,
                color = Color.BLACK,
                strokeWidth = 2f
            )
        }

        // 将虚线添加到 rootLayout
        rootView.addView(dashedLine)
    }

    fun addDashedLineWithText(text: String) {
        // 创建 DashedLineMiddleTextView
        val dashedLine = DashedLineMiddleTextView(Utils.getApp(),text=text).apply {
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50) // 高度50px
            configure(
                dashLength = 10f,
                dashGap = 5f,
                color = Color.BLACK,
                strokeWidth = 2f
            )
        }

        // 将虚线添加到 rootLayout
        rootView.addView(dashedLine)
    }

    /**
     * 添加一个水平行布局
     */
    fun addRow(
        width: Int,
        height: Int,
    ): LinearLayout {
        val row = createRow(
            width, height
        )
        // Rows stack top to bottom in the order they are added.
        rootView.addView(row)
        return row
    }

    /**
     * 添加多列布局
     * @param columnCount 列数
     * @param columnWeight 列权重（总和为10）
     */
    fun addColumns(
        columnCount: Int,
        columnGravityList: List<Int>,
        columnWeight: List<Number>? = null
    ): List<LinearLayout> {
        val columns = mutableListOf<LinearLayout>()
        // columnCount only picks the branch; the number of columns equals the number of weights.
        // With printWidth 384 and weights [6, 4] the widths are 230.4 and 153.6, which become 230
        // and 153 below. Weights that do not sum to 10 make the row narrower or wider than
        // printWidth.
        val columnWidths =  if (columnCount > 1 && columnWeight != null) {
            columnWeight.map { it.toDouble() * (printWidth / 10.0) }.toDoubleArray()
        } else {
            // 不分割，直接使用整个宽度
            doubleArrayOf(printWidth.toDouble())
        }

        val row = addRow(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        columnWidths.forEachIndexed { index, columnWidth ->
            val gravity = columnGravityList[index]
            val column = createRow(
                columnWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                this.gravity = gravity
                // The tag is how stackWrappedColumns finds columns after layout.
                tag = LAYOUT_TAG
            }
            row.addView(column)
            columns.add(column)
        }
        return columns
    }


    /**
     * 渲染并生成字节数组
     */
    fun renderBytes(): ByteArray? {
        // A spec of 0 means UNSPECIFIED, so the tree is measured without a width limit; the fixed
        // column widths are what bound text and make it wrap.
        rootView.measure(0, 0)
        rootView.layout(0, 0, rootView.measuredWidth, rootView.measuredHeight)

        // 处理自动换行
        stackWrappedColumns(rootView)

        // 重新渲染以确保所有更改生效
        rootView.measure(0, 0)
        // Changing a column's orientation changes its size, so a second measure and layout pass is
        // needed before drawing, or the bitmap would use stale bounds.
        rootView.layout(0, 0, rootView.measuredWidth, rootView.measuredHeight)

        // 捕获Bitmap并生成字节数组
        val bitmap = captureBitmap(rootView)
        // Gives null when the laid-out root has zero width or height; otherwise the bitmap is
        // scaled to printWidth before encoding.
        return bitmap?.let { scaleBitmap(it, printWidth) }?.let { EscPosBitmapEncoder.toEscPosBytes(it).toByteArray() }
    }

    /**
     * 渲染到字节并清空内容
     */
    fun renderAndClear(): ByteArray? {
        val bytes = renderBytes()
        // Only the children are removed, so the same builder and rootView can take the next
        // receipt.
        rootView.removeAllViews()
        return bytes
    }

    /**
     * 捕获视图内容为Bitmap
     */
    fun captureBitmap(view: View): Bitmap? {
        // Returns null for a zero-size view, because a bitmap cannot be created with a zero
        // dimension.
        if (view.width <= 0 || view.height <= 0) return null

        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 确定打印宽度（像素）
     */
    private var cachedDotWidth: Int = 0

    /**
     * The result is computed on the first call and cached, so later calls return it even when
     * given a different model or resolution.
     */
    fun resolveDotWidth(model: Int, printerResolution: String): Int {
        if (cachedDotWidth == 0) {
            val isBigResolution = model == 58
            cachedDotWidth = if (isBigResolution) PrinterWidths.paperWidths58mm[printerResolution] ?: 384
            else PrinterWidths.paperWidths80mm[printerResolution] ?: 576
        }
        return cachedDotWidth
    }

    /**
     * 处理自动换行列
     */
    fun stackWrappedColumns(parent: ViewGroup) {
        // Walks a snapshot of the children; tagged columns are checked, and other view groups are
        // searched recursively.
        parent.children.toList().forEach { child ->
            if (child.tag == LAYOUT_TAG) {
                val columnLayout = child as LinearLayout
                // 检查是否有多行文本
                if (columnLayout.children.toList().any { (it as TextView).layout.lineCount > 1 }) {
                    columnLayout.orientation = LinearLayout.VERTICAL
                }
            } else if (child is ViewGroup) {
                stackWrappedColumns(child)
            }
        }
    }


    private val paint = Paint()

    private val textBounds = Rect()

    fun measureTextWidth(textView: TextView, text: String): Float {
        // The shared paint and textBounds are overwritten on each call, so only one measurement
        // can run at a time. The result is the tight ink width of the text, not its advance width.
        paint.set(textView.paint)
        paint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.width().toFloat()
    }

    /**
     * 创建水平行布局
     */
    fun createRow(
        width: Int, height: Int
    ): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        layoutParams = ViewGroup.LayoutParams(
            width, height
        )
        setBackgroundColor(Color.WHITE)
    }

    /**
     * 创建文本视图
     */
    fun createTextView(
        text: String,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        gravity: Int = Gravity.LEFT,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        bold: Boolean = false,
        size: Float = 24f
    ): VerticalScaleTextView = VerticalScaleTextView(context).apply {
        if (bold) {
            typeface = poppinsBold
        } else {
            typeface = poppinsRegular
        }
        layoutParams = LinearLayout.LayoutParams(
            width, height
        )
        this.text = text
        // The size is in raw pixels, so it does not change with the device's display density or
        // font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        this.gravity = gravity
        this.textScaleX = scaleX
        this.textScaleY = scaleY

        setTextColor(Color.BLACK)
        setBackgroundColor(Color.WHITE)
    }



    /**
     * 缩放Bitmap到目标宽度
     */
    fun scaleBitmap(bitmap: Bitmap, width: Int): Bitmap {
        // For a 400 × 1000 bitmap scaled to width 384, the ratio is 2.5 and the height 960; the
        // product is truncated, not rounded.
        val ratio = bitmap.height.toFloat() / bitmap.width
        val height = (width * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    companion object {
        private const val LAYOUT_TAG = "layout_tag_column"
    }
}
