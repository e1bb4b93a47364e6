/*
 * Opens the system SMS composer or dialer, filled in with a number.
 */
package com.welrovio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class AndroidIntentUtil {
    public static void startSMSIntent(Activity activity, String phoneNumber, String message) {
        // From KitKat on, the composer is reached through an smsto: URI with ACTION_SENDTO. Older
        // versions use ACTION_VIEW with the SMS MIME type and the number as the address extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", message);
            activity.startActivity(it);
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phoneNumber);
            smsIntent.putExtra("sms_body", message);
            activity.startActivity(smsIntent);
        }
    }

    public static void startPhoneCallIntent (Activity activity, String phoneNumber)  {
        // Uri.encode escapes reserved characters such as '#', so "123#" becomes "tel:123%23".
        // ACTION_DIAL only fills in the dialer and places no call.
        String phoneNumberWithProtocol = String.format("tel:%s", Uri.encode(phoneNumber));
        Uri phoneUri = Uri.parse(phoneNumberWithProtocol);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
        activity.startActivity(callIntent);
    }
}
