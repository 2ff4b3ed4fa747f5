/*
 * Popup for editing up to three monitor phone numbers in stacked rows. step, from 0 to 2, counts
 * the rows shown after the first; the plus and minus buttons change it, and changeUIByStep shows
 * or hides rows 2 and 3 to match. The constructor wires every button and then fills the rows from
 * the comma-joined text passed in. Confirm validates all three fields, dismisses the popup, and
 * hands the caller either null or the non-empty numbers of the rows that step covers, in row
 * order; cancel only dismisses.
 */
package com.pellerex.zoobii.ui.params_setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 参数设置中-监听号码选择pop
 *
 */
public class SettingListenPhonePopup extends PopupWindow {

    private LinearLayout llPopupParamsSetPhonebookContain1;//1的整个布局, 点击添加的
    private EditText etPopupParamsPhoneBookPhone1;//电话号码
    private TextView tvPopupParamsPhoneBookPlus1;//添加

    private LinearLayout llPopupParamsSetPhonebookContain2;//2的整体布局,点击删除的
    private TextView tvPopupParamsPhoneBookMinus2;//减
    private EditText etPopupParamsPhoneBookPhone2;//电话
    private TextView tvPopupParamsPhoneBookPlus2;//加

    private LinearLayout llPopupParamsSetPhonebookContain3;//3的整体布局,点击删除的
    private TextView tvPopupParamsPhoneBookMinus3;//减
    private EditText etPopupParamsPhoneBookPhone3;//电话

    private Button btnPopupParamsPhoneBookPositive;//确定
    private Button btnPopupParamsPhoneBookNegative;//取消

    private OnCompletePhonebookListener mListener;
    private Context context;
    /**
     * Rows shown beyond the first, from 0 to 2; plus clicks stop at 2 and minus clicks stop at 0.
     */
    private int step = 0;
    private int[] displayPx;

    /**
     * @param context      上下文
     * @param listener     result
     * @param rawPhonebook 数据源
     */
    public SettingListenPhonePopup(Context context, OnCompletePhonebookListener listener, String rawPhonebook) {
        super(context);
        this.context = context;
        displayPx = CommonUtils.getDisplayPx(context);
        mListener = listener;
        View view = View.inflate(context, R.layout.popup_params_phone_book, null);
        bindViews(view);
        setContentView(view);
        // Width is 80% of displayPx[0]; the height follows the content.
        setWidth((int) (displayPx[0] * 0.8));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that the EditTexts can take keyboard input.
        setFocusable(true);
        // Fully transparent background, because the colour's alpha is 0.
        ColorDrawable dw = new ColorDrawable(0x00);
        this.setBackgroundDrawable(dw);
        // Both plus buttons only raise step and clear nothing; the minus buttons empty the rows
        // they hide.
        tvPopupParamsPhoneBookPlus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step < 2) {
                    step++;
                }
                changeUIByStep();
            }
        });
        tvPopupParamsPhoneBookMinus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step > 0) {
                    step--;
                }
                // Removing row 2 moves row 3's number up so the rows keep no gap: rows a, b, c at
                // step 2 become a, c at step 1, with row 3 emptied.
                if (!TextUtils.isEmpty(etPopupParamsPhoneBookPhone3.getText().toString().trim())) {//第3个不空
                    etPopupParamsPhoneBookPhone2.setText(etPopupParamsPhoneBookPhone3.getText().toString().trim());
                    etPopupParamsPhoneBookPhone3.setText("");
                } else {
                    etPopupParamsPhoneBookPhone2.setText("");
                }
                changeUIByStep();
            }
        });
        tvPopupParamsPhoneBookPlus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step < 2) {
                    step++;
                }
                changeUIByStep();
            }
        });
        tvPopupParamsPhoneBookMinus3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step > 0) {
                    step--;
                }
                // Row 3 is emptied because confirm validates hidden rows too, and an invalid
                // number left there would block confirm.
                etPopupParamsPhoneBookPhone3.setText("");
                changeUIByStep();
            }
        });
        btnPopupParamsPhoneBookPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone1 = etPopupParamsPhoneBookPhone1.getText().toString().trim();//1
                String phone2 = etPopupParamsPhoneBookPhone2.getText().toString().trim();//2
                String phone3 = etPopupParamsPhoneBookPhone3.getText().toString().trim();//3
                // All three fields are checked even when hidden; only the rows within step are
                // collected afterwards.
                if (checkPhone(phone1, 1) && checkPhone(phone2, 2) && checkPhone(phone3, 3)) {
                    // The popup is dismissed before the listener is called.
                    dismiss();
                    switch (step) {
                        case 0:
                            // At step 0 only row 1 counts, and an empty row 1 gives null.
                            if (TextUtils.isEmpty(phone1)) {
                                mListener.onCompletePhonebook(null);
                            } else {
                                ArrayList<String> phones = new ArrayList<String>();
                                phones.add(phone1);
                                mListener.onCompletePhonebook(phones);
                            }
                            break;
                        case 1:
                            if (TextUtils.isEmpty(phone1) && TextUtils.isEmpty(phone2)) {
                                mListener.onCompletePhonebook(null);
                            } else {
                                // Empty rows are skipped, so at step 1 with rows "" and "12345"
                                // the list is [12345].
                                ArrayList<String> phones = new ArrayList<String>();
                                if (!TextUtils.isEmpty(phone1)) {
                                    phones.add(phone1);
                                }
                                if (!TextUtils.isEmpty(phone2)) {
                                    phones.add(phone2);
                                }
                                mListener.onCompletePhonebook(phones);
                            }
                            break;
                        case 2:
                            if (TextUtils.isEmpty(phone1) && TextUtils.isEmpty(phone2) && TextUtils.isEmpty(phone3)) {
                                mListener.onCompletePhonebook(null);
                            } else {
                                // With rows "", "12345" and "555" at step 2 the list is [12345,
                                // 555].
                                ArrayList<String> phones = new ArrayList<String>();
                                if (!TextUtils.isEmpty(phone1)) {
                                    phones.add(phone1);
                                }
                                if (!TextUtils.isEmpty(phone2)) {
                                    phones.add(phone2);
                                }
                                if (!TextUtils.isEmpty(phone3)) {
                                    phones.add(phone3);
                                }
                                mListener.onCompletePhonebook(phones);
                            }
                            break;
                    }
                }
            }
        });
        btnPopupParamsPhoneBookNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Runs last because it needs the bound fields and sets step before the first layout
        // update.
        readString(rawPhonebook);
    }

    /**
     * Empty text passes. Exactly 11 characters must satisfy FBConstants.phoneIsValid, fewer than 3
     * fail, and any other length passes without a check; for example "12345" passes and "12"
     * fails. The toast adds the row number, 1 to 3, to the message.
     */
    private boolean checkPhone(String phone, int edit) {
        if (!phone.isEmpty()) {
            if (phone.length() == 11) {
                if (!FBConstants.phoneIsValid(phone)) {
                    CommonUtils.showToast(context, "请正确输入手机号" + edit);
                    return false;
                }
            } else if (phone.length() < 3) {
                CommonUtils.showToast(context, "请正确输入手机号" + edit);
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the rows from comma-separated text and sets step to the number of parts minus one.
     * split always returns at least one part and drops trailing empty parts, so "" gives one empty
     * row at step 0 and "a,b," fills two rows. Four or more parts match no case, which leaves the
     * rows empty and step unchanged. The input must not be null.
     */
    private void readString(String phoneBook) {
        String[] split = phoneBook.split(",");
        if (split.length > 0) {
            switch (split.length) {
                case 1:
                    etPopupParamsPhoneBookPhone1.setText(split[0]);
                    etPopupParamsPhoneBookPhone1.setSelection(split[0].length());
                    step = 0;
                    break;
                case 2:
                    etPopupParamsPhoneBookPhone1.setText(split[0]);
                    etPopupParamsPhoneBookPhone2.setText(split[1]);
                    etPopupParamsPhoneBookPhone2.setSelection(split[1].length());
                    step = 1;
                    break;
                case 3:
                    etPopupParamsPhoneBookPhone1.setText(split[0]);
                    etPopupParamsPhoneBookPhone2.setText(split[1]);
                    etPopupParamsPhoneBookPhone3.setText(split[2]);
                    etPopupParamsPhoneBookPhone3.setSelection(split[2].length());
                    step = 2;
                    break;
            }
            changeUIByStep();
        }
    }

    private void bindViews(View view) {
        llPopupParamsSetPhonebookContain1 = (LinearLayout) view.findViewById(R.id.ll_popup_params_set_phonebook_contain1);
        etPopupParamsPhoneBookPhone1 = (EditText) view.findViewById(R.id.et_popup_params_phone_book_phone1);
        tvPopupParamsPhoneBookPlus1 = (TextView) view.findViewById(R.id.tv_popup_params_phone_book_plus1);
        llPopupParamsSetPhonebookContain2 = (LinearLayout) view.findViewById(R.id.ll_popup_params_set_phonebook_contain2);
        tvPopupParamsPhoneBookMinus2 = (TextView) view.findViewById(R.id.tv_popup_params_phone_book_minus2);
        etPopupParamsPhoneBookPhone2 = (EditText) view.findViewById(R.id.et_popup_params_phone_book_phone2);
        tvPopupParamsPhoneBookPlus2 = (TextView) view.findViewById(R.id.tv_popup_params_phone_book_plus2);
        llPopupParamsSetPhonebookContain3 = (LinearLayout) view.findViewById(R.id.ll_popup_params_set_phonebook_contain3);
        tvPopupParamsPhoneBookMinus3 = (TextView) view.findViewById(R.id.tv_popup_params_phone_book_minus3);
        etPopupParamsPhoneBookPhone3 = (EditText) view.findViewById(R.id.et_popup_params_phone_book_phone3);
        btnPopupParamsPhoneBookPositive = (Button) view.findViewById(R.id.btn_popup_params_phone_book_positive);
        btnPopupParamsPhoneBookNegative = (Button) view.findViewById(R.id.btn_popup_params_phone_book_negative);
    }

    /**
     * Row 1 is always shown; rows 2 and 3 appear as step reaches 1 and 2. Any other step value
     * leaves visibility as it was.
     */
    private void changeUIByStep() {
        switch (step) {
            case 0:
                llPopupParamsSetPhonebookContain2.setVisibility(View.GONE);
                llPopupParamsSetPhonebookContain3.setVisibility(View.GONE);
                break;
            case 1:
                llPopupParamsSetPhonebookContain2.setVisibility(View.VISIBLE);
                llPopupParamsSetPhonebookContain3.setVisibility(View.GONE);
                break;
            case 2:
                llPopupParamsSetPhonebookContain2.setVisibility(View.VISIBLE);
                llPopupParamsSetPhonebookContain3.setVisibility(View.VISIBLE);
                break;
        }
    }
}
