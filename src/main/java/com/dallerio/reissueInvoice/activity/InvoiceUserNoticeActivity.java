/*
 * Shows a notice screen with two ways out: the agree button opens ReissueInvoicemainActivity and
 * the image button opens MainActivity. Neither handler calls finish, so this screen stays on the
 * back stack under whichever screen it starts.
 */
package com.dallerio.reissueInvoice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;

public class InvoiceUserNoticeActivity extends ActivitySupport {
	/** 同意*/
	private Button agreeBut;
	
	/**返回首页 **/
	private ImageButton backMainBut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notprint_agree);
		agreeBut = (Button) findViewById(R.id.agreeBut);
		backMainBut = (ImageButton) findViewById(R.id.smart_back_prink_main);
		// Agreeing passes no extras, because the list screen reads the patient from the userInfo
		// preferences itself.
		agreeBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvoiceUserNoticeActivity.this,ReissueInvoicemainActivity.class);
				startActivity(intent);
			}
		});
		backMainBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InvoiceUserNoticeActivity.this, MainActivity.class));
			}
		});
	}

}
