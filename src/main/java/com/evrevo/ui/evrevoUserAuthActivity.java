/*
 * Shows a password screen for either a backup or a restore, chosen by the integer "action" extra
 * of the starting intent. It reports success to smlNpsService by sending a message with what 3 and
 * the shared authData to the service's eventHandler. Backup asks for the password twice and
 * compares the two entries. Restore derives a PBKDF2 key from one entry and checks it against a
 * manifest file on external storage. Failed restore attempts are counted in
 * smlNpsService.pendingCount, and once the allowed retries are used up a Timer-driven countdown
 * locks the input.
 */
package com.evrevo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.xml.BackupAppTable;

import java.util.Locale;
import java.util.Timer;

public class evrevoUserAuthActivity extends Activity implements View.OnClickListener, BackupAppTable {
	
    private Button m_LeftButton;
    Button m_RightButton;
    private TextView m_MainTextView;
    EditText m_PasswordEdit;
    
    int m_nMinPasswordLength = 4;
    int m_nMaxPasswordLength = 16;
    
    TextView m_SecondTextView;
    
    /**
     * Values of the "action" intent extra; a missing extra reads as 0, which is actionUnknown.
     */
    public final int actionUnknown = 0;
    public final int actionBackup = 1;
    public final int actionRestore = 2;
    
    /**
     * False while the backup password is first entered, true while it is entered again for
     * confirmation; only the backup path reads it.
     */
    boolean confirmStage = false;
    
    /**
     * Set in onCreate and used by finishActivity and the cancel dialog, so it refers to the newest
     * instance that passed the action check.
     */
    public static Activity currentActivity;
    public static Context appContext;
	/**
	 * Static, so the action and password outlive this instance; onCreate overwrites the action but
	 * never resets the stored password.
	 */
	public static AuthState authData = new AuthState();
	public static Handler handler = null;
	
	/**
	 * Result of the last restore check, read through isRestoreVerified; it keeps its value after
	 * the activity is destroyed.
	 */
	private static boolean restoreVerified = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordinput);

        // A missing extra gives 0 and the activity finishes at once; onDestroy still runs and
        // clears the in-progress flag.
        int action = getIntent().getIntExtra("action", 0);
        NpsLogger.log(1, "evrevoUserAuthActivity unkwon action : " + action);
        if (action == actionUnknown) {
        	NpsLogger.log(1, "evrevoUserAuthActivity unkwon action!!!");
        	finish();
        }
        else
        {
        	NpsLogger.log(1, "evrevoUserAuthActivity onCreate");

        	currentActivity = this;
        	appContext = this;

        	// Paired with setAuthInProgress(false) in onDestroy.
        	smlNpsService.setAuthInProgress(true);
        	
        	m_PasswordEdit = (EditText) findViewById(R.id.PasswordEditText);
        	m_PasswordEdit.addTextChangedListener(passwordWatcher);
        	m_MainTextView = (TextView) findViewById(R.id.MainTextView);
        	m_MainTextView.setTextColor(getResources().getColor(R.color.TextViewColor));
        	m_SecondTextView = (TextView) findViewById(R.id.SecondTextView);
        	m_SecondTextView.setText(R.string.first_password);
        	m_LeftButton = (Button) findViewById(R.id.LeftBtn);
        	m_LeftButton.setOnClickListener(this);
        	m_LeftButton.setTextColor(getResources().getColor(R.color.ButtonNormal));
        	m_RightButton = (Button) findViewById(R.id.RightBtn);
        	m_RightButton.setTextColor(getResources().getColor(R.color.ButtonDim));
        	m_RightButton.setOnClickListener(this);
        	
        	if (action == actionBackup) {
        		
        		// The action code is stored, so getAction() == 1 later
        		// means backup and any other value means restore.
        		authData.setAction(action);
        		setTitle(String.format(Locale.getDefault(), getString(R.string.activity_name_backup), getString(R.string.smart_switch_name)));
        		String strMainText = String.format(Locale.getDefault(), getString(R.string.main_password_textview1_backup), getString(R.string.ss_pin), getString(R.string.noti_title));
        		m_MainTextView.setText(strMainText);
            	m_LeftButton.setText(R.string.btn_do_not_backup);
            	m_RightButton.setText(R.string.btn_continue);

        	} else if (action == actionRestore) {
        		
        		authData.setAction(action);
        		setTitle(String.format(Locale.getDefault(), getString(R.string.activity_name_restore), getString(R.string.ss_pin)));
        		String strMainText = String.format(Locale.getDefault(), getString(R.string.main_password_textview1_restore), getString(R.string.ss_pin));
        		m_MainTextView.setText(strMainText);
        		m_LeftButton.setText(R.string.btn_do_not_restore);
            	m_RightButton.setText(R.string.btn_restore);
        	} else {
        		NpsLogger.log(1, "evrevoUserAuthActivity unkwon action : " + action);
        		return;
        	}
        	
        	// Replaces the static handler that onClick and postUiUpdate use.
        	handler = new UserAuthHandler(this);
        }
    }

    @Override
    protected void onDestroy() {
        NpsLogger.log(1, "evrevoUserAuthActivity onDestroy");

    	smlNpsService.setAuthInProgress(false);

    	// All of this app's notifications are cancelled, and the id reset, only when a
    	// notification id is recorded.
    	if (evrevoNotificationManager.notificationId != 0)
        {
    		evrevoNotificationManager.notificationManager.cancelAll();
    		evrevoNotificationManager.notificationId = 0;
        }
    	
    	// Resets the failed-restore counter that shouldRetry advances, so the next instance starts
    	// with the full number of tries.
    	smlNpsService.pendingCount = 0;
    	
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        NpsLogger.log(1, "evrevoUserAuthActivity onResume");

        super.onResume();
    }
    
    @Override
    protected void onStart() {
        NpsLogger.log(1, "evrevoUserAuthActivity onStart");

        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        NpsLogger.log(1, "evrevoUserAuthActivity onRestart");

        super.onRestart();
    }
    
    @Override
    protected void onPause() {
        NpsLogger.log(1, "evrevoUserAuthActivity onPause");
		
        super.onPause();
    }

    /**
     * finish only schedules teardown, so code after the call still runs, such as the sendMessage
     * at the end of submitPassword.
     */
    public static void finishActivity() {
    	if (currentActivity != null) {
    		currentActivity.finish();
    	}
    }

    // handling hardware buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
        	// showing pop up to make confirm to cancel or not
        	case KeyEvent.KEYCODE_BACK: {
    	    	// The back key is consumed and opens the cancel confirmation instead of closing
    	    	// the screen.
    	    	showDialog(1);
    	    	return true;
        	}
    	}
    	return super.onKeyDown(keyCode, event);
	}
    
    @Override
    @Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		    // popup to make confirmation when the user cancels
			case 1: {
				
				String strDialog = null;
				String strPositive = null;
				
				// Action 1 is backup; any other stored action gets the restore wording.
				if (authData.getAction() == 1) {
					strDialog = String.format(Locale.getDefault(), getString(R.string.backup_cancel_dialog), getString(R.string.ss_pin));
					strPositive = getString(R.string.btn_do_not_backup);
				} else {
					strDialog = getString(R.string.restore_cancel_dialog);
					strPositive = getString(R.string.btn_do_not_restore);
				} 
				
				// confirm dialog to cancel
				dialog = new AlertDialog.Builder(currentActivity)
									.setMessage(strDialog)
									.setPositiveButton(strPositive, new ConfirmDialogClickListener(this))
									.setNegativeButton(R.string.btn_cancel, new RemoveDialogClickListener(this))
									.setOnKeyListener(new MenuKeyListener(this))
									.create();

				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * Counts failed restore attempts against maxRetryCount. Starting from 0 with maxRetryCount 4,
	 * failures one to four move the count to 1 through 4 and return true. The fifth failure finds
	 * 4, resets the count to 0 and returns false, which starts the countdown.
	 */
	private boolean shouldRetry() {
		boolean bRetry = false;
		
		NpsLogger.log(1, "m_nRestroeRetryCount : " + smlNpsService.pendingCount);	
		if (smlNpsService.pendingCount != maxRetryCount)
		{
			smlNpsService.pendingCount++;
			bRetry = true;
		}
			
		else {
			smlNpsService.pendingCount = 0;
		}
		
		return bRetry;
	}
	
	/**
	 * Runs a CountdownTimerTask at once and then every 1000 ms on the Timer's own background
	 * thread until the timer is cancelled.
	 */
	private void startCountdown() {
		retryTimer = new Timer();
		retryTimer.schedule(new CountdownTimerTask(this), 0, 1000);
	}
	
	private Timer retryTimer;
	/**
	 * Does nothing if no countdown was started; a cancelled Timer cannot be rescheduled, so
	 * startCountdown creates a new one each time.
	 */
	final void stopCountdown() {
		if (retryTimer != null) {
			retryTimer.cancel();
		}
	}
	
	/**
	 * Hands a RetryCountdownRunnable to the static handler so it runs on that handler's thread
	 * rather than the caller's.
	 */
	final void postUiUpdate() {
		RetryCountdownRunnable s = new RetryCountdownRunnable(this);
		handler.post(s);
	}
	
	/**
	 * Created when the instance is constructed, before onCreate attaches it to the password field.
	 */
	TextWatcher passwordWatcher = new PasswordTextWatcher(this);
	private int maxRetryCount = 4;
	int countdownSeconds = 30;

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    	case R.id.LeftBtn: {
	    		// The left button is only forwarded to the handler as message 1.
	    		handler.sendEmptyMessage(1);
	    		break;
	    	}
	    	case R.id.RightBtn: {
	    		submitPassword();
	    		break;
	    	}
	    }
	}

	private void submitPassword()
	{
		// The message is always sent at the end; paths that keep the screen open leave what at its
		// default of 0.
		Message msg = smlNpsService.eventHandler.obtainMessage();
		
		if (authData.getAction() == 1)
		{
			if (confirmStage) {
				String password = authData.getPassword();				
				// An empty stored first entry skips the comparison: the current text becomes the
				// password and is sent with what 3.
				if (password.length() == 0) {
					authData.setPassword(m_PasswordEdit.getText().toString());
					msg.what = 3;
					msg.obj = authData;
					finishActivity();
				} else {
					String confirmation = m_PasswordEdit.getText().toString();
					// Example: a first entry of 1234 and a confirmation of 1243 do not match, so
					// the field is cleared and the screen stays in the confirm stage for another
					// try.
					if (confirmation.equals(password)) {
						authData.setPassword(password);
						msg.what = 3;
						msg.obj = authData;
						confirmStage = false;
						finishActivity();
					} else {
			    	    m_SecondTextView.setText(R.string.backup_password_not_match);
			    	    m_RightButton.setEnabled(false);
			    	    m_RightButton.setTextColor(getResources().getColor(R.color.ButtonDim));
			    	    m_PasswordEdit.setText(null);
					}
				}
			} else {
				// First backup entry: the text is kept in authData, the labels switch to ask for
				// it again, and the right button is disabled while the field is cleared.
				confirmStage = true;
				authData.setPassword(m_PasswordEdit.getText().toString());
				String strMainText = String.format(Locale.getDefault(), getString(R.string.main_password_textview2_backup), getString(R.string.ss_pin));
        		m_MainTextView.setText(strMainText);
				m_MainTextView.setTextColor(getResources().getColor(R.color.Enter_Password_4));
				m_SecondTextView.setText(R.string.password_confirm);
				m_RightButton.setText(R.string.btn_ok);
				m_RightButton.setEnabled(false);
	    	    m_RightButton.setTextColor(getResources().getColor(R.color.ButtonDim));
				
				if (m_PasswordEdit.length() != 0) {
					m_PasswordEdit.setText(null);
				}
			}
		}
		else
		{
			// Restore path: the entry is stored in authData even when the check below fails.
			String password = m_PasswordEdit.getText().toString();
			authData.setPassword(password);
	    	try {
	    		// Installs the key derived from the entry, then treats a true hasEncLevel on the
	    		// manifest file as proof that the password is correct.
	    		smlModelDefine.setKey(smlModelDefine.generatePbkdf2Key(password));
				String manifestPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/Manifest.exml";
				if (smlModelDefine.hasEncLevel(manifestPath)) {
					NpsLogger.log(1, "smlNpsService.AUTH_KEY_RESTORE decrypt Success");
					restoreVerified = true;
					msg.what = 3;
					msg.obj = authData;
					finishActivity();
				} else {
					NpsLogger.log(1, "smlNpsService.AUTH_KEY_RESTORE decrypt fail");
					restoreVerified = false;
					// Within the retry allowance the mismatch text is shown and the field cleared;
					// otherwise the field is disabled and the countdown starts.
					if (shouldRetry()) {		        
						m_SecondTextView.setText(R.string.restore_password_not_match);
						m_SecondTextView.setTextColor(getResources().getColor(R.color.Enter_Password_4));
						m_RightButton.setEnabled(false);
						m_RightButton.setTextColor(getResources().getColor(R.color.ButtonDim));
						m_PasswordEdit.setText(null);
					} else {
						startCountdown();
						m_PasswordEdit.setEnabled(false);
						m_SecondTextView.setTextColor(getResources().getColor(R.color.Enter_Password_3));
						m_RightButton.setEnabled(false);
						m_RightButton.setTextColor(getResources().getColor(R.color.ButtonDim));
						m_PasswordEdit.setText(null);
					}
				}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
		smlNpsService.eventHandler.sendMessage(msg);
	}
	
	/**
	 * Lets other classes read the last restore result without a reference to an instance.
	 */
	public static boolean isRestoreVerified() {
		return restoreVerified;
	}
}
