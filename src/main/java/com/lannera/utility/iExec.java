package com.lannera.utility;

import java.io.OutputStream;

/**
 * Runs shell scripts as root: starts the root shell and writes the script to its stdin. The
 * shell is the system property "treadmill.su", default "su".
 */
public class iExec {

	private static String getSu()
	{
		return System.getProperty("treadmill.su", "su");
	}

	public static boolean haveRoot()
	{
		return execRootCmdSilent("echo test\nexit\n") == 0;
	}

	//返回 shell 的退出码, 失败返回 -1
	public static int execRootCmdSilent(String cmd)
	{
		try
		{
			Process p = Runtime.getRuntime().exec(getSu());
			OutputStream os = p.getOutputStream();
			os.write(cmd.getBytes());
			os.flush();
			os.close();
			int ret = p.waitFor();
			iout.println("iExec execRootCmdSilent ret=" + ret);
			return ret;
		}
		catch (Exception e)
		{
			iout.println("iExec execRootCmdSilent fail: " + e.getMessage());
		}
		return -1;
	}
}
