/*
 * Entry screen that offers login or signup, with a terms text whose HTML links open when tapped.
 */
package com.jaltelin.gay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.integrity.AppUtils;

public class RegisterActivity extends  androidx.appcompat.app.AppCompatActivity {

	/**
	 * Login and Signup are click handlers that open their screens on top of this one.
	 */
	public void Login(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}
	public void Signup(View v) {
		startActivity(new Intent(this,SignupActivity.class));
	}
	@Override
	public void onBackPressed() {
		// Back closes this screen together with the screens below it in the task, instead of
		// returning to them.
		finishAffinity();


	}
	@SuppressLint("MissingInflatedId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppUtils.getThemeRes());
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityRegister);

		TextView termsTextView = this.findViewById(IdRes.linkText);
		termsTextView.setText(Html.fromHtml(getString(StringIds.termsHtml)));
		termsTextView.setLinkTextColor(Color.parseColor("#FFFFFF"));
		// LinkMovementMethod makes the links from the HTML string respond to taps; the link color
		// is set to white.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
