// Stand-in for the account SDK's sign-in screen: a plain form with a user name, a password and
// a sign-in button, checked by the stand-in account server.
package com.ct108.sdk.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sign-in form built in code: a successful login closes it, and a failed one shows the server's
 * message under the button.
 */
public class LoginActivity extends Activity {

    public static final String EXTRA_USER_NAME = "userName";

    EditText mUserName;
    EditText mPassword;
    TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mUserName = new EditText(this);
        mUserName.setHint("用户名");
        mUserName.setText(getIntent().getStringExtra(EXTRA_USER_NAME));
        mPassword = new EditText(this);
        mPassword.setHint("密码");
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mError = new TextView(this);
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(v -> Ct108UserSdk.login(mUserName.getText().toString(), mPassword.getText().toString(),
                (success, code, msg) -> {
                    if (success) {
                        finish();
                    } else {
                        mError.setText(msg);
                    }
                }));
        root.addView(mUserName);
        root.addView(mPassword);
        root.addView(login);
        root.addView(mError);
        setContentView(root);
    }
}
