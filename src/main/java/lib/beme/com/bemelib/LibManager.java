/*
 * Keeps one shared instance, mInstance, that remembers the activity which started a native
 * activity, so control can return to it later. launchAndroidActivity stores that context before
 * starting the target. backToUnity depends on the stored context and does nothing if no launch has
 * happened yet.
 */
package lib.beme.com.bemelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LibManager {
    public static LibManager mInstance = new LibManager();
    public Context mUnityPlayerActivity;

    public void TestCall()
    {

    }

    public void launchAndroidActivity(Context unityPlayerActivity, Class<?> permissionRequestActivity){
        mUnityPlayerActivity = unityPlayerActivity;
        Intent myIntent = new Intent(unityPlayerActivity, permissionRequestActivity);
        unityPlayerActivity.startActivity(myIntent);
    }

    public void RequestReadPhoneStatePermision(Context unityPlayerActivity) {
        Log.v("Unity", "lib manager request read phone state");
        launchAndroidActivity(unityPlayerActivity, PermissionRequestActivity.class);
    }

    public void backToUnity(Activity androidActivity){
        if(mUnityPlayerActivity != null)
        {
            // The intent targets the stored activity's own class and is started from that stored
            // context.
            Intent myIntent = new Intent(androidActivity, mUnityPlayerActivity.getClass());
            mUnityPlayerActivity.startActivity(myIntent);
        }
    }
}
