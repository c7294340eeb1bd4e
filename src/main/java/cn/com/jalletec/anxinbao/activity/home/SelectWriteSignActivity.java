/*
 * Lets the user pick an uploaded handwritten signature and sign with it the contract whose id
 * comes in the "noSignConId" intent extra. On create, getWritePic posts the user id to
 * "list-signature". If the list is empty, it offers to open the handwriting pad. Otherwise it
 * keeps the first row's id in writeId, Values.writeId and shared preferences, and shows that row's
 * image. The confirm button calls signCon only after the radio button is checked and rows is
 * non-empty. signCon posts the contract, image and user ids to "sign-contract" and opens the
 * result screen on success. OkHttp callbacks run off the main thread, so views and dialogs are
 * touched through runOnUiThread.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceOneMsgDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectWriteSignActivity extends BaseActivity {
	ImageView button_backward;

	TextView text_title;

	ImageView write_pic_sign;
	RadioGroup sign_select;
	RadioButton sign_select_true;
	Button con_sign;
	/**
	 * Only ever set to true: choosing another button in the group later does not clear it.
	 */
	boolean checked = false;
	  Bitmap bitmap ;
	/**
	 * Contract id from the intent, sent to "sign-contract" and forwarded to the handwriting pad.
	 */
	String noSignConId;
	String writeId;
	/**
	 * Static, so it is shared by every instance and keeps the last list after this screen
	 * finishes. It stays null until a successful "list-signature" response.
	 */
	static JSONArray rows;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_write_sign);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("选择签名");
		
		button_backward = (ImageView) findViewById(R.id.button_backward);
		button_backward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		write_pic_sign = (ImageView) findViewById(R.id.write_pic_sign);
		sign_select = (RadioGroup) findViewById(R.id.sign_select);
		sign_select_true = (RadioButton) findViewById(R.id.sign_select_true);
		con_sign = (Button) findViewById(R.id.con_sign);
		
		noSignConId = getIntent().getStringExtra("noSignConId");
		getWritePic();
		sign_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.sign_select_true){
					checked = true;
				}
			}
		});
		
		con_sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order: rows empty with the box checked gives "upload first", while
				// rows present with the box unchecked gives "please check".
				if(checked && rows != null && rows.length()!=0) {
					signCon();
				}else if(rows == null || rows.length()==0){
					createTipsDialog("请先上传手写图片 ");
				} else {
					createTipsDialog("请勾选手写图片");
				}
			}
		});
	}
	
	void getWritePic() {
		// mWeiboDialog is an inherited field and is reassigned here; every callback path below
		// closes it.
		mWeiboDialog = WeiboDialogUtils.createLoadingDialog(SelectWriteSignActivity.this, "获取手写图片，请等待...");
		String url =  ip+ "list-signature";
		String op;
		// The body is the JSON object {"userId": ...}, built by string concatenation.
		op = "{\n" + "  \"userId\": \"" + Values.userID + "\"\n"
				+ "}\n";

		Log.e(TAG, op);

		RequestBody body = RequestBody.create(mediaType, op);
		Request request = new Request.Builder().url(url).post(body)
				.addHeader("content-type", "application/json").build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {

				WeiboDialogUtils.closeDialog(mWeiboDialog);
				Log.e(TAG, String.valueOf(e.getMessage()));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						createTipsDialog("网络错误");
					}
				});
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				// The whole response body is read as one string, which can only be done once per
				// response.
				String string = arg1.body().string();
				Log.e("list-signature", string);

				try {

					JSONObject jobj = new JSONObject(string);

					int code = jobj.getInt("code");
					msg = jobj.getString("msg");
					// Success needs both code 0 and this exact msg text; anything else shows the
					// server's msg.
					if (code == 0 && msg.equals("操作成功")) {
						// The result is discarded, so this line only makes a missing "total" throw
						// JSONException into the catch below.
						jobj.getString("total");
						 // Assigned to the static field so the confirm button can see the list.
						 rows = jobj.getJSONArray("rows");
						if(rows.length()==0) {
							// No handwritten signature yet: offer to create one
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									choiceOneMsgDialog = new ChoiceOneMsgDialog(SelectWriteSignActivity.this,
											R.style.MyDialog);
									choiceOneMsgDialog.getWindow()
											.setGravity(Gravity.CENTER);
									choiceOneMsgDialog.setMessage("当前账号无手写图片\n是否前往添加");
									choiceOneMsgDialog.setYesOnclickListener(
											"确认",
											new ChoiceOneMsgDialog.onYesOnclickListener() {
												@Override
												public void onYesOnclick() {
													choiceOneMsgDialog
															.dismiss();
													Intent intent = new Intent(
															SelectWriteSignActivity.this,
															HandWirtingPadActivity.class);
													// The pad gets "type" = "first" and the contract id,
													// so it can continue to signing. finish() ends this
													// screen, which is then not underneath the pad.
													intent.putExtra("type", "first");
													intent.putExtra("noSignConId", noSignConId);
													finish();
													startActivity(intent);
												}
											});
									choiceOneMsgDialog
											.setNoOnclickListener(
													"取消",
													new ChoiceOneMsgDialog.onNoOnclickListener() {
														@Override
														public void onNoClick() {
															choiceOneMsgDialog
																	.dismiss();
														}
													});
									
									choiceOneMsgDialog.show();
									WeiboDialogUtils.closeDialog(mWeiboDialog);
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									WeiboDialogUtils.closeDialog(mWeiboDialog);
								}
							});
							try {
								// Only the first row is used; any further signatures in the list
								// are ignored.
								JSONObject row = rows.getJSONObject(0);
								 writeId = row.getString("id");
								// signCon sends Values.writeId, not this field, so this assignment
								// decides which image signs.
								Values.writeId = writeId;
								String image = row.getString("image");
								 Log.e(TAG, image);
								 // Loaded on the callback thread; final so the UI runnable can
								 // capture it.
								 final Bitmap bitmap = FileUtil.getBitmap(image);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										write_pic_sign.setImageBitmap(bitmap);
									}
								});
							
								FileUtil.sharePreferencesWriteData(SelectWriteSignActivity.this, "writeId", writeId);
							} catch (JSONException | IOException e) {
								e.printStackTrace();
							}
							
							
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								WeiboDialogUtils.closeDialog(mWeiboDialog);
								// msg is an inherited field set from the response above.
								createTipsDialog(msg);
							}
						});
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WeiboDialogUtils.closeDialog(mWeiboDialog);
							// Reached when the response is not JSON or lacks "code" or "msg".
							createTipsDialog("服务出现故障，请联系管理员");
						}
					});

				}

			}

		});
	}
	/**
	 * Signs the contract with the signature id in Values.writeId, which was set by the latest
	 * successful getWritePic.
	 */
	void signCon() {
		mWeiboDialog = WeiboDialogUtils.createLoadingDialog(SelectWriteSignActivity.this, "签署中，请等待...");
		String url =  ip+ "sign-contract";
		String op;
		op = "{\n" + 
				"  \"contractId\": \""+noSignConId+"\",\n" + 
				"  \"imageId\": \""+Values.writeId+"\",\n" + 
				"  \"userId\": \""+Values.userID+"\"\n" + 
				"}\n";

		Log.e(TAG, op);

		RequestBody body = RequestBody.create(mediaType, op);
		Request request = new Request.Builder().url(url).post(body)
				.addHeader("content-type", "application/json").build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {

				WeiboDialogUtils.closeDialog(mWeiboDialog);
				Log.e(TAG, String.valueOf(e.getMessage()));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						createTipsDialog("网络错误");
					}
				});
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				// Closed at once, before the body is parsed, so the success and error paths need
				// not close it.
				WeiboDialogUtils.closeDialog(mWeiboDialog);
				String string = arg1.body().string();
				Log.e(TAG, string);

				try {

					JSONObject jobj = new JSONObject(string);

					int code = jobj.getInt("code");
					msg = jobj.getString("msg");
					if (code == 0 && msg.equals("操作成功")) {
						
						Intent intent = new Intent(SelectWriteSignActivity.this,SignConResultActivity.class);
						// Marks the result screen with "frag" = "1".
						intent.putExtra("frag", "1");
						startActivity(intent);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								createTipsDialog(msg);
							}
						});
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createTipsDialog("服务出现故障，请联系管理员");
						}
					});

				}

			}

		});
	}
	
}
