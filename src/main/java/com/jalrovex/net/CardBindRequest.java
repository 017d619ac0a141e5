package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;

import com.jalrovex.data.BankCard;

/**
 * Submits the cardholder's identity and card for binding; the server sends a code to the bank's
 * phone and answers the request number (1048594) that the code confirmation sends back.
 */
public final class CardBindRequest extends ResendBindCodeRequest {

	public CardBindRequest(Context context, Handler handler, String serviceUrl,
			BankCard bankCard) {
		// All the work is done by ResendBindCodeRequest; this class only fixes its reply what
		// value to 1048594.
		super(context, handler, serviceUrl, bankCard, 1048594);
	}
}
