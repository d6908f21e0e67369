/*
 * Collects feedback text and an optional contact and passes them to an email app through an
 * ACTION_SENDTO mailto intent. The device brand, model and Android release are added to the
 * message body. Empty feedback shows a toast and keeps the screen open; any other submit finishes
 * the activity, whether or not an email app could be started.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends Activity {

	/** 意见反馈 */
	private EditText mFeedBackContent;
	/** 联系方式 */
	private EditText mContactAdress;

	/** 返回键 */
	private ImageButton settingfeedback_top_back;
	/** 提交反馈 */
	private TextView settingfeedback_top_submit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		initViews();
	}

	private void initViews() {
		mFeedBackContent = (EditText) findViewById(R.id.feedback_content);
		mContactAdress = (EditText) findViewById(R.id.feedback_address);

		settingfeedback_top_back = (ImageButton) this
				.findViewById(R.id.settingfeedback_top_back);
		settingfeedback_top_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		settingfeedback_top_submit = (TextView) this
				.findViewById(R.id.settingfeedback_top_submit);
		settingfeedback_top_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String feedBackString = mFeedBackContent.getEditableText()
						.toString();
				String contactAdress = mContactAdress.getEditableText()
						.toString();
				// Only the feedback text is required; the contact field may be left empty.
				if (TextUtils.isEmpty(feedBackString)) {
					// 如果意见为空，则弹出提示
					ToastUtils
							.showMyToastCenter(
									FeedBackActivity.this,
									getResources()
											.getString(
													R.string.setting_feedback_advice));
				} else {
					// 否则将页面内容发出

					// 以下代码是将内容通过邮件发送给反馈邮箱
					if (TextUtils.isEmpty(contactAdress)) {
						// An empty contact is replaced with a fixed label, so the subject always
						// has text after "FeedBack from: ".
						contactAdress = "unkown user";
					}
					Intent sendEmailIntent = new Intent();
					// ACTION_SENDTO with a mailto: URI is resolved only by apps that handle mailto
					// links.
					sendEmailIntent.setAction("android.intent.action.SENDTO");
					// 指定mailto的intent
					Uri uri = Uri.parse("mailto:feedback@company.example");
					// The body has three lines: the feedback text, then BRAND-MODEL, then
					// "Android:" followed by the release.
					sendEmailIntent.setData(uri);
					// 主题
					sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"FeedBack from: " + contactAdress);
					// 内容
					sendEmailIntent.putExtra(Intent.EXTRA_TEXT,
							feedBackString + "\n" + Build.BRAND + "-"
									+ Build.MODEL + "\n" + "Android:"
									+ Build.VERSION.RELEASE);
					// startActivity throws when no app handles the intent; that is caught here and
					// shown as the nomail toast. The finally block finishes the activity in both
					// cases, so the typed text is not kept.
					try {
						// 启动邮件客户端
						startActivity(sendEmailIntent);
					} catch (Exception e) {
						e.printStackTrace();
						// 弹出未安装邮件客户端的提示
						ToastUtils.showMyToastCenter(FeedBackActivity.this,
								getResources().getString(R.string.nomail));
					} finally {
						finish();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back finishes directly, the same as the back button in the title bar.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		/** 数据统计部分 */// 友盟统计
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
}
