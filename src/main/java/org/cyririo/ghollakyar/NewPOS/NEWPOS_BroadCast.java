/*
 * Turns an incoming broadcast into a NEWPOS_Response by copying its extras, then acts on two of
 * them. A print status wakes the callback in PosDeviceDetector, and the response code decides what
 * is left in the shared Master.LastTransactionRRN.
 */
package org.cyririo.ghollakyar.NewPOS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cyririo.ghollakyar.Master;

public class NEWPOS_BroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The response is a local object; only the callback and the stored RRN outlive this call.
        NEWPOS_Response response=new NEWPOS_Response();
        response.compName=intent.getStringExtra("CompanyName");
        response.ER=intent.getStringExtra("Error");
        response.TO=intent.getStringExtra("TimeOut");
        response.SC=intent.getStringExtra("SwipeCard");
        response.BR=intent.getStringExtra("BarCodeStatus");
        response.CP=intent.getStringExtra("CheckPaper");
        response.PS=intent.getStringExtra("PrintStatus");
        response.MI=intent.getStringExtra("MifareResult");
        response.RS=intent.getStringExtra("ResponseCode");
        // GetInfo is the only array extra; every extra stays null when the broadcast does not
        // carry it.
        response.GI=intent.getStringArrayExtra("GetInfo");
        response.TS=intent.getStringExtra("getLastSaleSuccessfulTrx");
        response.TF=intent.getStringExtra("getLastSaleFailedTrx");
        response.GC=intent.getStringExtra("CardInfo");
        // Any non-null print status triggers the callback, whatever its value.
        if(response.PS!=null)
            PosDeviceDetector.notifyPosCallback();

        // A broadcast without ResponseCode, such as a print or paper status, also resets
        // LastTransactionRRN to "-1", so a stored RRN lasts only until the next broadcast arrives.
        if(response.RS!=null)
        {
            Log.e("pos_log","RS:"+response.RS);
            Log.e("pos_log","TS:"+response.TS);

            // Only the code "00" reads the RRN extra; any other code stores "-1". With "00" but no
            // RRN extra, null is stored.
            if(response.RS.equals("00"))
            {
                response._RRN =intent.getStringExtra("RRN");
                Master.LastTransactionRRN =response._RRN;
            }
            else
                Master.LastTransactionRRN ="-1";

        }
        else
            Master.LastTransactionRRN ="-1";

    }

}
