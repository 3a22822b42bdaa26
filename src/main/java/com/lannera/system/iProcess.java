/*
 * Lists the running app processes for display. It asks ActivityManager for the running processes,
 * resolves each one to an installed package through PackageManager, and fills a ProcessInfo with
 * the app's label, icon and PSS memory. A failure on one process is logged and that process is
 * skipped. A failure of the whole query returns whatever was collected before it.
 */
package com.lannera.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.List;

public class iProcess {

	/**
	 * One entry per running app process that belongs to an installed package; memory is the
	 * process's total PSS in KB (0 when it can't be read).
	 */
	public static List<ProcessInfo> getRunningProcess(Context context)
	{
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		try
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
			if (procs == null)
				return list;
			for (ActivityManager.RunningAppProcessInfo proc : procs)
			{
				// The first package in the process's package list names it; when there is no list,
				// the process name is tried as a package name instead.
				String pkg = (proc.pkgList != null && proc.pkgList.length > 0) ? proc.pkgList[0] : proc.processName;
				try
				{
					ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
					ProcessInfo info = new ProcessInfo();
					info.pid = proc.pid;
					info.pkgName = pkg;
					info.appName = ai.loadLabel(pm).toString();
					info.icon = ai.loadIcon(pm);
					// The entry is added before the memory read, so if getProcessMemoryInfo
					// throws, the entry stays in the list without a memory value.
					list.add(info);
					Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[] { proc.pid });
					info.memory = mem[0].getTotalPss();
				}
				catch (Exception e)
				{
					iout.println("iProcess " + pkg + ": " + e.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			iout.println("iProcess getRunningProcess fail: " + e.getMessage());
		}
		return list;
	}
}
