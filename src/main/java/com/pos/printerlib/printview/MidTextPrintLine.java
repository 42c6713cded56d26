/*
 * A compound row view that inflates a three-TextView layout into itself, so a print layout can
 * place left, middle and right text on one line. Callers set text through the getters.
 */
package com.pos.printerlib.printview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pos.printerlib.R;

public class MidTextPrintLine extends LinearLayout {

    private TextView leftTextView;

    private TextView midTextView;

    private TextView rightTextView;

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getMidTextView() {
        return midTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public MidTextPrintLine(Context context) {
        this(context,null);
    }

    public MidTextPrintLine(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors chain here, so inflation and view lookup happen once whichever
     * constructor is used. Inflating with this as root attaches the row's children directly to
     * this LinearLayout.
     */
    public MidTextPrintLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custome_multi_tv_layout,this);
        leftTextView = findViewById(R.id.left_tv);
        midTextView = findViewById(R.id.mid_tv);
        rightTextView = findViewById(R.id.right_tv);
    }

}
