/*
 * Reads the current network operator name from TelephonyManager and logs it along with the phone
 * count; the second method only logs.
 */
package com.tormevel.lib;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class GrepLib {

    /**
     * Returns an empty string if the telephony lookup throws. phoneCount stays -1 below API 23,
     * where getPhoneCount does not exist, and is only logged.
     */
    public static String getCarrierName(Context context)
    {
        GConst.Log("------ Call get carrider name");
        String carrierName = "";
        try {
            TelephonyManager telephonyMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyMan.getNetworkOperatorName();

            int phoneCount = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                phoneCount = telephonyMan.getPhoneCount();
            }

            GConst.Log("-- network operator name:" + carrierName);
            GConst.Log("-- Phone count:" + phoneCount);

        }catch (Exception e) {

        }
        return carrierName;
    }

    public static void testFunction()
    {
        GConst.Log("------ Call test function");
    }
}
