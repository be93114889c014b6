/*
 * Signs a courier user in by sending the device ID, push token, app version and typed credentials
 * to a web API, then checking the typed credentials against the login row stored from the reply.
 * The login button checks that both fields are filled and the network is up, then goes through
 * LoginActivityPermissionsDispatcher, which calls getCredentialsOnBehalfOfIMEINo only once the
 * phone permissions are granted. The reply leads to one of three outcomes: an authorization error,
 * a failed local credential check, or DashboardActivity opening with the user details saved to the
 * "LoginCredentials" preferences. A progress dialog spans the request, and onStop cancels every
 * request tagged with TAG.
 */
package com.fentevo.bharatcourier.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;
import com.fentevo.bharatcourier.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.bharatcourier.CommonClasses.AlertDialogManager;
import com.fentevo.bharatcourier.CommonClasses.ConnectionDetector;
import com.fentevo.bharatcourier.CommonClasses.ICustomClickListener;
import com.fentevo.bharatcourier.Database.DatabaseHandlerDelete;
import com.fentevo.bharatcourier.Database.DatabaseHandlerInsert;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;
import com.fentevo.bharatcourier.Database.DatabaseHandlerUpdate;
import com.fentevo.bharatcourier.Models.PODUser;
import com.fentevo.bharatcourier.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoginActivity extends AppCompatActivity 
{
	/**
	 * True from onStart/onResume until onPause/onStop; showDialog and dismissDialog touch the
	 * progress dialog only while it is true.
	 */
	boolean isActivityOnFront;
	ProgressDialog pDialog;
	Button btnLogin;
	private AlertDialogManager alertDialogManager;
	ConnectionDetector cd;
	DatabaseHandlerDelete dbDelete;
	DatabaseHandlerInsert dbInsert;
	DatabaseHandlerSelect dbSelect;
	DatabaseHandlerUpdate dbUpdate;
	TextView txtVersionName;
	EditText txtUserID, txtPassword;
	AlertDialogManager adm;

	/**
	 * Set to false when the first reply object carries an Error key and to true otherwise; the
	 * Fail and empty-reply paths leave it unchanged.
	 */
	boolean deviceAuthorized;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login);
		dbDelete = new DatabaseHandlerDelete(this);
		dbInsert = new DatabaseHandlerInsert(this);
		dbSelect = new DatabaseHandlerSelect(this);
		dbUpdate = new DatabaseHandlerUpdate(this);
		cd = new ConnectionDetector(this);

		adm=new AlertDialogManager(this);

		btnLogin = findViewById(R.id.btnLogin);

		txtVersionName = findViewById(R.id.txtVersionName);
		txtUserID = findViewById(R.id.txtUserID);
		txtPassword = findViewById(R.id.txtPassword);

		// The request ID is reported only when FROMPAGE equals NOTIFICATION, ignoring case;
		// REQUESTID is passed on as is, even if it is null.
		if (getIntent() != null && getIntent().getStringExtra("FROMPAGE") != null
				&& getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("NOTIFICATION")) {
			updateReqIDToLive(getIntent().getStringExtra("REQUESTID"));
		}

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateUser()) {
					if (cd.isConnectingToInternet()) {
						// The dispatcher starts the login only once CALL_PHONE and
						// READ_PHONE_STATE are both held, possibly after a rationale dialog or the
						// system prompt.
						LoginActivityPermissionsDispatcher.getCredentialsOnBehalfOfIMEINoWithCheck(LoginActivity.this);
					} else {
						adm.showDialog("NO INTERNET CONNECTION", "Please enable internet and try again.", false, null, null);
					}
				}
			}
		});

		txtVersionName.setText("VERSION - " + getVersionName());
	}


	/**
	 * Sends a one-way GET that carries ReqID in a header; both listeners are empty, so neither
	 * success nor failure changes the screen, and without a connection only a toast appears.
	 */
	public void updateReqIDToLive(final String ReqID)
	{

		if (cd.isConnectingToInternet()) {
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					"http://cms.courier.example/Api/WebApi_CourierCMS/UpdateNotificationSeenTime",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("startActivity", ReqID);
					return headers;
				}
			};

			// The TAG tag lets onStop cancel this request along with a pending login.
			ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);

		} else {
			Toast.makeText(LoginActivity.this, "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("MissingPermission")
	public String getIMEINo() {
		String imeiNo;
		try {
			imeiNo = ((TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			imeiNo = "";
			Log.e("Error ", e.getMessage());
		}
		return imeiNo;
	}

	/**
	 * Reads versionName from the installed package and falls back to "" if the lookup fails; the
	 * value fills the footer and the AppVersion header.
	 */
	public String getVersionName() {
		String vName = "";

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			vName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
		}

		return vName;
	}

	/**
	 * Reached only with both phone permissions, either directly from the dispatcher or after a
	 * grant. Only the first object of the JSON array reply is used: an empty body, Result "Fail"
	 * or an Error key each end in the not-authorized dialog, whose button closes the whole task;
	 * any other reply is stored and the typed credentials are checked locally.
	 */
	@NeedsPermission({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
	public void getCredentialsOnBehalfOfIMEINo() {

		showDialog();

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"https://cms.courier.example/Api/WebApi_CourierCMS/getCredentialsOnBehalfOfIMEI",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {


						try {
							if (response != null) {

								// This branch and the Fail branch dismiss the progress dialog
								// themselves, because they return before the shared dismissal
								// further down.
								if (response.equalsIgnoreCase("")) {
									adm.showDialog("Authentication Error", "Your device is not authorized. Please contact your administrator.", false, new ICustomClickListener() {
										@Override
										public void onClick() {
											finishAffinity();
										}
									}, null);
									dismissDialog();
									return;
								} else {

									// An empty array, a non-array body or a missing key throws
									// here, and the catch below turns that into the "Please try
									// again." toast.
									JSONArray ja = new JSONArray(response);
									String result = ja.getJSONObject(0).getString("Result");

									if (result.equalsIgnoreCase("Fail")) {

										adm.showDialog("Authentication Error", "Your device is not authorized. Please contact your administrator.", false, new ICustomClickListener() {
											@Override
											public void onClick() {
												finishAffinity();
											}
										}, null);
										dismissDialog();
										return;

									} else {

										// Unlike the branches above, this one does not return, so
										// it falls through to the shared dismissal.
										if (ja.getJSONObject(0).has("Error")) {

											deviceAuthorized = false;

											adm.showDialog("Authentication Error", "Your device is not authorized. Please contact your administrator.", false, new ICustomClickListener() {
												@Override
												public void onClick() {
													finishAffinity();
												}
											}, null);

										} else {

											deviceAuthorized = true;

											JSONObject jo = ja.getJSONObject(0);

											PODUser podUser = new PODUser();
											podUser.ECode = jo.getString("ECode");
											podUser.EName = jo.getString("EName");
											podUser.Result = jo.getString("Result");
											podUser.UserPassword = jo.getString("UserPassword");
											podUser.IMEINo = jo.getString("IMEINo");
											podUser.AppVersion = jo.getString("AndroidVersion");
											podUser.ServerDate = jo.getString("ServerCurrentDate");

											// The deletes run before addRecordIntoLogin, and
											// ValidateUser runs only after this reply's user has
											// been inserted, so the local check sees the new row.
											dbDelete.deleteLoginDetail(dbSelect.getCurrentDate());
											dbDelete.deleteAnyTableData("LoginDetail");
											dbInsert.addRecordIntoLogin(podUser);

											// Trimmed the same way as in getHeaders, so the local
											// check compares the same strings that were sent to
											// the server.
											String name = txtUserID.getText().toString().trim();
											String password = txtPassword.getText().toString().trim();

											if (dbSelect.ValidateUser(name, password)) {

												SharedPreferences loginCredentials = getApplicationContext().getSharedPreferences("LoginCredentials", MODE_PRIVATE);
												SharedPreferences.Editor loginAndSyncEdit = loginCredentials.edit();

												// Initialized and the reply fields are saved for
												// later screens; CDate is today's date in
												// dd-MMM-yyyy form using the device's default
												// locale.
												loginAndSyncEdit.putBoolean("Initialized", true);
												loginAndSyncEdit.putString("ECode", podUser.ECode);
												loginAndSyncEdit.putString("EName", podUser.EName);
												loginAndSyncEdit.putString("Result", podUser.Result);
												loginAndSyncEdit.putString("UserPassword", podUser.UserPassword);
												loginAndSyncEdit.putString("IMEINo", podUser.IMEINo);
												loginAndSyncEdit.putString("AndroidVersion", podUser.AppVersion);
												loginAndSyncEdit.putString("ServerCurrentDate", podUser.ServerDate);
												loginAndSyncEdit.putString("CDate", new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));

												// commit writes synchronously, so the values are
												// stored before goToDashboard finishes this
												// activity.
												loginAndSyncEdit.commit();

												goToDashboard();

											} else {
												// On a mismatch only the password field is cleared,
												// once the dialog button is tapped; the user ID
												// stays.
												adm.showDialog("LOGIN FAILED", "Invalid UserID or Password", false, new ICustomClickListener() {
													@Override
													public void onClick() {
														txtPassword.getText().clear();
													}
												}, null);
											}

										}

									}
								}
							}

							// Reached for a null response and after both non-returning branches.
							dismissDialog();

						} catch (Exception e) {
							// Any exception from parsing, the database calls or the preferences
							// ends here, with the progress dialog closed so the screen is not left
							// blocked.
							dismissDialog();
							Toast.makeText(LoginActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures both get the same retry toast as a parse
						// failure.
						error.printStackTrace();
						Toast.makeText(LoginActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
						dismissDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("IMEINo", (getIMEINo() == null) ? "" : getIMEINo());
				headers.put("DeviceToken", ApplicationConfiguration.GetToken());
				headers.put("AppVersion", getVersionName());
				headers.put("UserName", txtUserID.getText().toString().trim());
				headers.put("Password", txtPassword.getText().toString().trim());
				return headers;
			}
		};

		ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
	}

	
	@Override
	public void onBackPressed() 
	{

		// Back asks for confirmation; confirming calls finishAffinity, which closes this activity
		// and those below it in the task.
		adm.showDialog("Confirm Exit", "Do you want to Exit", true, new ICustomClickListener() {
			@Override
			public void onClick() {
				finishAffinity();
			}
		},null);


	}
	 
	 @Override
	    protected void onStop() 
	    {
	        super.onStop();
	        isActivityOnFront = false;
	        // This drops the login request and any notification update still queued under TAG.
	        ApplicationClass.getInstance().cancelPendingRequests(TAG);
	        // The cancelled login gets no answer, so its progress dialog goes with it.
	        if (pDialog != null) {
	            pDialog.dismiss();
	        }

	    }
	 /**
	  * Checks only for empty fields; input made only of spaces passes here and becomes "" once
	  * trimmed for the request.
	  */
	 public boolean validateUser()
		{
			if(txtUserID.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(LoginActivity.this, "Please enter UserID.", Toast.LENGTH_SHORT).show();
				txtUserID.requestFocus();
				return false;
			}
			else if(txtPassword.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(LoginActivity.this, "Please enter Password.", Toast.LENGTH_SHORT).show();
				txtPassword.requestFocus();
				return false;
			}
			else 
			{
				return true;
			}
		}
		@Override
	    protected void onStart() 
	    {
	        super.onStart();
	        isActivityOnFront = true;
	    }
	    @Override
	    protected void onPause() 
	    {
	        super.onPause();
	        isActivityOnFront = false;
	    }

	    @Override
	    protected void onResume() 
	    {
	        super.onResume();
	        isActivityOnFront = true;
	    }
	    /**
	     * Each call creates a new dialog and overwrites pDialog; in the background nothing is
	     * shown and pDialog keeps its previous value.
	     */
	    public void showDialog()
	    {
	        if(isActivityOnFront)
	        {
		            pDialog = new ProgressDialog(this);
		            pDialog.setMessage("Please wait...");
		            pDialog.setCancelable(false);
		            pDialog.show();
	        }
	    }

	    /**
	     * Skipped while in the background; onStop dismisses the dialog in that case instead.
	     */
	    public void dismissDialog()
	    {
	        if(isActivityOnFront && pDialog != null)
	        {
	            pDialog.dismiss();
	        }
	    }
	    private static final String TAG = "LoginActivity";
	    /**
	     * finish removes the login screen, so Back from the dashboard does not return here.
	     */
	    public void goToDashboard()
	    {
	    	Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
	    	startActivity(intent);
			finish();
	    }

	/**
	 * Shown when the user has refused before: proceed asks the system again through the
	 * dispatcher, while cancel reports the denial and closes this screen.
	 */
	@OnShowRationale({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
	void callPhoneOnShowRationale(final PermissionRequest request) {

		adm.showDialog("App Permission Required", "Phone permission required for calling.", true, new ICustomClickListener() {
			@Override
			public void onClick() {
				request.proceed();
			}
		}, new ICustomClickListener() {
			@Override
			public void onClick() {
				request.cancel();
				LoginActivity.this.finish();
			}
		});


	}

	/**
	 * Without both permissions the login request cannot start, so the screen closes.
	 */
	@OnPermissionDenied({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
	void callPhoneOnPermissionDenied() {
		Toast.makeText(this, "Phone permission denied.", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Once "never ask again" is set, the system prompt no longer appears, so the dialog sends the
	 * user to this app's settings page and closes the screen.
	 */
	@OnNeverAskAgain({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
	void callPhoneOnNeverAskAgain() {
		adm.showDialog("App Permission Required", "Phone permission denied with never ask again.", true, new ICustomClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
				finish();
			}
		}, null);
	}

	/**
	 * Passes the result on so the dispatcher can start the login or report the refusal.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
