/*
 * Lets the user edit a name received in the "name" intent extra and returns it to the caller as an
 * activity result. The field is prefilled with any non-empty incoming name and the cursor is
 * placed at its end. Both the back key and the back control finish with result code 1 and an empty
 * "name". Saving finishes with the same code and the trimmed text, so callers must tell cancel
 * from save by the empty string, not by the code.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.ToastUtil;

public class PerionLocationNameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlTitlebar;
    private LinearLayout llBack;
    private TextView tvKeep;
    private EditText edName;
    private ImageView ivDelete;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean goBack;
        // The back key is routed through the back control's click handler and super is skipped, so
        // this screen always sets its result itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            llBack.performClick();
            goBack = false;
        } else {
            goBack = super.onKeyDown(keyCode, event);
        }
        return goBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perion_location_name);

        initWeigth();
    }

    private void initWeigth() {
        rlTitlebar = (RelativeLayout) findViewById(R.id.activity_plname_titlebar);
        llBack = (LinearLayout) findViewById(R.id.activity_plname_llback);
        tvKeep = (TextView) findViewById(R.id.activity_plname_tvkeep);
        edName = (EditText) findViewById(R.id.activity_plname_edname);
        ivDelete = (ImageView) findViewById(R.id.activity_plname_ivdelete);
        // The non-empty check also guards the length call against a missing extra; for "Home" the
        // cursor goes to position 4.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            edName.setText(getIntent().getStringExtra("name"));
            edName.setSelection(getIntent().getStringExtra("name").length());
        }

        llBack.setOnClickListener(this);
        tvKeep.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();
        switch (v.getId()) {
            case R.id.activity_plname_llback:
                // An empty name marks a cancel, because the result code 1 is the same as on save.
                mIntent.putExtra("name", "");
                setResult(1, mIntent);
                finish();
                break;
            case R.id.activity_plname_ivdelete:
                edName.setText("");
                break;
            case R.id.activity_plname_tvkeep:
                // The text is trimmed first, so input of only spaces counts as empty and the
                // screen stays open.
                if (TextUtils.isEmpty(edName.getText().toString().trim())) {
                    ToastUtil.show(PerionLocationNameActivity.this, "请输入名称!");
                    return;
                }
                mIntent.putExtra("name", edName.getText().toString().trim());
                setResult(1, mIntent);
                finish();
                break;

            default:
                break;
        }
    }
}
