/*
 * Vertical row from view_bank_card whose two setters show the bank name and card number as given,
 * with no formatting or masking.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 银行卡：开户行和卡号
 */
public class BankCardView extends LinearLayout {
    TextView card_bank_name;
    TextView card_no;

    public BankCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The layout is attached to this view, so the lookups below find the ids.
        LayoutInflater.from(context).inflate(R.layout.view_bank_card, this);
        card_bank_name = findViewById(R.id.card_bank_name);
        card_no = findViewById(R.id.card_no);
    }

    public void setBankName(String text) {
        card_bank_name.setText(text);
    }

    public void setCardNo(String text) {
        card_no.setText(text);
    }
}
