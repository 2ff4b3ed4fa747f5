/*
 * Builds a fixed-width popup with a title, a message, one text field with a show/hide toggle, and
 * cancel and confirm buttons. The constructor inflates the layout, binds the views, sizes the
 * window and wires the buttons. Callers then use the setters to adjust texts, hint, input type and
 * length before showing it. Cancel dismisses the window itself. Confirm only forwards the trimmed
 * field text to the listener, so the listener decides whether the popup closes.
 */
package com.pellerex.zoobii.ui.oil_electronic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;


public class OilAndElePopup extends PopupWindow {
	private TextView mTv_popup_oil_ele_popup_title;
	private TextView mTv_popup_ele_popup_content;
	private EditText mEt_popup_oil_ele_input;
	private Button mBtn_oil_ele_popup_canel;
	private Button mBtn_oil_ele_popup_positive;
	/**
	 * Receives the confirm result; when null, the confirm button does nothing.
	 */
	private OilAndEleListener mListener;
	private ImageView ivLookPwd;

	public OilAndElePopup(final Context context, OilAndEleListener listener) {
		super(context);
		this.mListener = listener;
		View popupView = View.inflate(context, R.layout.oil_electronic_pop, null);
		this.setContentView(popupView);
		bindViews(popupView);
		// Width is 250 dp converted to pixels for the screen density; height follows the layout.
		this.setWidth(CommonUtils.dip2px(context, 250));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the text field can take keyboard input. A background drawable is set so
		// taps outside can close the window; it is fully transparent so only the layout's own
		// drawing shows.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(colorDrawable);
		mBtn_oil_ele_popup_canel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mBtn_oil_ele_popup_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					// Passes trimmed text, so input of only spaces arrives as an empty string; the
					// window stays open here.
					mListener.onDissmissPopup(mEt_popup_oil_ele_input.getText().toString().trim());
				}
			}
		});
	}

	private void bindViews(View popupView) {
		mTv_popup_oil_ele_popup_title = (TextView) popupView.findViewById(R.id.tv_popup_oil_ele_popup_title);
		mTv_popup_ele_popup_content = (TextView) popupView.findViewById(R.id.tv_popup_ele_popup_content);
		mEt_popup_oil_ele_input = (EditText) popupView.findViewById(R.id.et_popup_oil_ele_input);
		mBtn_oil_ele_popup_canel = (Button) popupView.findViewById(R.id.btn_oil_ele_popup_canel);
		mBtn_oil_ele_popup_positive = (Button) popupView.findViewById(R.id.btn_oil_ele_popup_positive);
		ivLookPwd = (ImageView) popupView.findViewById(R.id.iv_popup_oil_lookpwd);

		ivLookPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares against the shared singleton instance: if plain text is not showing, it
				// switches to plain text, otherwise back to masked characters.
				if (mEt_popup_oil_ele_input.getTransformationMethod()!=HideReturnsTransformationMethod.getInstance()){
					mEt_popup_oil_ele_input.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					// Moves the caret to the end of the trimmed text after the switch; skipped
					// when the field is empty or blank.
					if (!TextUtils.isEmpty(mEt_popup_oil_ele_input.getText().toString().trim())){
						mEt_popup_oil_ele_input.setSelection(mEt_popup_oil_ele_input.getText().toString().trim().length());
					}
				}else{
					mEt_popup_oil_ele_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					if (!TextUtils.isEmpty(mEt_popup_oil_ele_input.getText().toString().trim())){
						mEt_popup_oil_ele_input.setSelection(mEt_popup_oil_ele_input.getText().toString().trim().length());
					}
				}
			}
		});
	}

	public void setTitle(String popupTitle) {
		mTv_popup_oil_ele_popup_title.setText(popupTitle);
	}

	public void setContent(String content) {
		mTv_popup_ele_popup_content.setText(content);

	}

	public void setEditTextHint(String hintString) {
		mEt_popup_oil_ele_input.setHint(hintString);
	}

	public void changeEditTextInputType() {
		// Replaces the input type with plain text, dropping any type the layout set.
		mEt_popup_oil_ele_input.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	public void setEditTextContent(String editTextContent) {
		mEt_popup_oil_ele_input.setText(editTextContent);
	}

	public void initOilAndEleType() {
		// Caps input at 8 characters and replaces any filters the layout set; pasting 10
		// characters keeps the first 8.
		InputFilter[] filters = { new InputFilter.LengthFilter(8) };
		mEt_popup_oil_ele_input.setFilters(filters);

	}
}
