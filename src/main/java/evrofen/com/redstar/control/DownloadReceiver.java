/*
 * Listens for download broadcasts and, when the finished download's ID matches the one saved under
 * "reference" in MyApplication.sf, opens that file with the package-archive MIME type.
 */
package evrofen.com.redstar.control;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import evrofen.com.redstar.application.MyApplication;

public class DownloadReceiver extends BroadcastReceiver{
	 @Override
	    public void onReceive(Context context, Intent intent) {
	        // get the refid from the download manager
	        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	        // only install the download this app started itself
	        long referenceId = MyApplication.sf.getLong("reference", 0);
	        // The defaults of -1 for the extra and 0 for the stored ID keep a missing extra from
	        // matching a missing preference.
	        if(referenceId == myDwonloadID){
	        	DownloadManager dManager = (DownloadManager) context.getSystemService(
	        			Context.DOWNLOAD_SERVICE);
	        	Intent install = new Intent(Intent.ACTION_VIEW);
	        	Uri downloadfileUri = dManager.getUriForDownloadedFile(myDwonloadID);
	        	install.setDataAndType(downloadfileUri, "application/vnd.android.package-archive");  
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                context.startActivity(install);  
	        }
	         
	    }
 
}
