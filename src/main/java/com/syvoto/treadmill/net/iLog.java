package com.syvoto.treadmill.net;

import android.content.Context;

import com.lannera.data.DataManager;
import com.lannera.net.bean.factory.SystemBean;
import com.lannera.utility.iout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Log report for the service password. The app's log is the log.txt that iout names in the
 * internal path; it is copied behind a header line into one report file, which SystemBean sends.
 */
public class iLog {
	private Context mContext;

	public iLog(Context context){
		mContext=context;
	}

	/**
	 * Returns the text for the toast: whether the transfer succeeded, and the report file.
	 */
	public String report(){
		File file=new File(mContext.getCacheDir(), "log_report.txt");
		boolean bOK=false;
		try{
			FileOutputStream out=new FileOutputStream(file);
			String head=mContext.getPackageName()+" "
					+mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName
					+" "+new Date()+"\n";
			out.write(head.getBytes("UTF-8"));
			File log=new File(DataManager.getInternalPath()+"/log.txt");
			if(log.exists()){
				FileInputStream in=new FileInputStream(log);
				byte[] buf=new byte[4096];
				int n;
				while((n=in.read(buf))>0){
					out.write(buf, 0, n);
				}
				in.close();
			}
			out.close();
			bOK=SystemBean.getInstance().transfer_log(file.getPath());
		}catch(Exception e){
			iout.println("iLog report e="+e.getMessage());
		}
		return (bOK ? "Log report sent: " : "Log report failed: ")+file.getPath();
	}
}
