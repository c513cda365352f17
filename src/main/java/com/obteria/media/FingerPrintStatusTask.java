package com.obteria.media;

import android.os.Message;

/**
 * Sends the fingerprint status to the manager's handler:
 * 0 when the status check passes, 1 otherwise.
 */
class FingerPrintStatusTask implements Runnable 
{
	final FingerPrintManager fingerPrintManager;

	FingerPrintStatusTask(FingerPrintManager f) 
	{
		fingerPrintManager = f;
	}
	
	@Override
	public void run()
	{
		Message msg = new Message();
		// Uses the singleton instance, not the fingerPrintManager field.
		msg.what = FingerPrintManager.getInstance().checkStatus()? 0: 1;
		// Without a handler the message is dropped.
		if (null != FingerPrintManager.getInstance().handler)
			FingerPrintManager.getInstance().handler.sendMessage(msg);
	}
}
