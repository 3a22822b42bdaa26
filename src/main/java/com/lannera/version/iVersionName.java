/*
 * Splits an app version name on dots into five positional segments (type, section, custom, main,
 * sub) and uses them to decide release status, whether two versions share a type, and whether
 * another version is an upgrade. The name comes either from the installed package info or from a
 * given string. Every getter splits the name again on each call, and a missing segment reads as an
 * empty string.
 */
package com.lannera.version;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lannera.system.iContext;
import com.lannera.utility.iout;

public class iVersionName {

	private String versionName = "";

	public iVersionName(Context mcontext) {
		try {
			// If the package lookup fails, versionName keeps its initial empty string, so every
			// segment getter returns an empty result.
			versionName = mcontext.getPackageManager().getPackageInfo(iContext.packageName, 0).versionName;			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public iVersionName(String version_name) {
		versionName = version_name;
	}

	public String getFullName() {
		return versionName;
	}

	/** 版本类型，版本名第1段 */
	public String getType() {
		String type = "";
		try {
			String[] subS = versionName.split("\\.");
			if (subS[0] != null) {
				type = subS[0];
			}
		} catch (Exception e) {

		}
		return type;
	}

	/** 版本所属部门，版本名第2段 */
	public String getSection() {
		String section = "";
		try {
			String[] subS = versionName.split("\\.");
			if (subS[1] != null) {
				section = subS[1];
			}
		} catch (Exception e) {

		}
		return section;
	}

	/** 自定义版本，版本名第3段 */
	public String getCustom() {
		String custom = "";
		try {
			// For "A.B.C.3.7" the segments at indexes 0 to 4 are A, B, C, 3 and 7; for "A.B" index
			// 2 throws ArrayIndexOutOfBoundsException, which the catch turns into an empty result.
			String[] subS = versionName.split("\\.");
			if (subS[2] != null) {
				custom = subS[2];
			}
		} catch (Exception e) {

		}
		return custom;
	}

	/** 主版本号，版本名第4段 */
	public String getMain() {
		String main = "";
		try {
			String[] subS = versionName.split("\\.");
			if (subS[3] != null) {
				main = subS[3];
			}
		} catch (Exception e) {

		}
		return main;
	}

	/** 次版本号，版本名第5段 */
	public String getSub() {
		String sub = "";
		try {
			String[] subS = versionName.split("\\.");
			if (subS[4] != null) {
				sub = subS[4];
			}
		} catch (Exception e) {

		}
		return sub;
	}

	public boolean isRelease() {
		String custom = getCustom();
		// The substring test is case-sensitive: a custom segment of "beta2" makes this false,
		// while "Beta2" leaves it true.
		if (custom.contains("alpha") == true || custom.contains("beta") == true)
			return false;
		return true;
	}

	/** 比较版本号 如果此版本比参数版本大，返回正数；如果相等，返回0；如果此版本小，返回负数；版本号缺失时返回-1 */
	public int compare(iVersionName iv) {
		String tmain = getMain();
		String tsub = getSub();

		String main = iv.getMain();
		String sub = iv.getSub();

		// All four segments must be non-empty, otherwise the result is -1 whichever version is
		// higher.
		if (tmain.length() > 0 && tsub.length() > 0 && main.length() > 0 && sub.length() > 0) {
			// Segments compare as text ignoring case, not as numbers: main "10" against "9"
			// compares '1' with '9' and returns -1. Equal main values fall through to the sub
			// segments, whose compareToIgnoreCase difference is returned as is.
			if (tmain.compareToIgnoreCase(main) >= 0) {
				if (tmain.compareToIgnoreCase(main) == 0) {
					return tsub.compareToIgnoreCase(sub);
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/** 比较版本类型、部门及自定义版本 */
	public boolean isSameType(iVersionName iv) {
		String type = iv.getType();
		String section = iv.getSection();
		String custom = iv.getCustom();

		if (getType().compareToIgnoreCase(type) == 0) {
			if (getSection().compareToIgnoreCase(section) == 0) {
				if (getCustom().compareToIgnoreCase(custom) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** 比较版本类型及自定义版本 */
	public boolean isSameType2(iVersionName iv) {
		String type = iv.getType();
		String custom = iv.getCustom();

		if (getType().compareToIgnoreCase(type) == 0) {
			if (getCustom().compareToIgnoreCase(custom) == 0) {
				return true;
			}
		}
		return false;
	}

	/** 是否可以升级 */
	public boolean canUpgrade(iVersionName iv) {
		String type,custom;
		iout.print("iVersionName this= "+ versionName + "   new="+iv.getFullName());
		
		type = iv.getType();
		// Type and custom segments must match ignoring case, and section is not checked. Only then
		// does a strictly higher main/sub on iv give true.
		if (getType().compareToIgnoreCase(type) == 0){
			custom = iv.getCustom();
			if (getCustom().compareToIgnoreCase(custom) == 0){
				//void
			}else{
				return false;
			}
		}else{
			return false;
		}
		
		//比较版本号高低
		if( compare(iv) < 0 )
			return true;
		else
			return false;
	}
	

}
