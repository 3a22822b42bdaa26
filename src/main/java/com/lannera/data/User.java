/*
 * Holds one treadmill user's profile and workout settings as public mutable fields, with defaults
 * set by an instance initializer. Two enums map integer codes to scenes and program modes. setMode
 * and getModeType translate between ModeType and the stored ProgramType integer, while
 * ProgramValue carries the value that goes with the mode. getPrivateData and savePrivateData load
 * and store a subset of the fields in the shared preferences file "treadmill_data". The static
 * getPassword and savePassword keep per-name passwords in that same file.
 */
package com.lannera.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.util.Date;

public class User implements Cloneable{
	
	/**
	 * Each constant's code equals its declaration position, 0 to 9. The int overload of valueOf
	 * sits beside the compiler-generated valueOf(String).
	 */
	public enum SceneType {
		SCENE_NONE(0),
		SCENE_BEACH(1),     
		SCENE_DESERT(2),  
		SCENE_GHAT(3),      
		SCENE_LAKE(4),      
		SCENE_LAWN(5),     
		SCENE_PARK(6),     
		SCENE_ROAD(7),    
		SCENE_RUNWAY(8),   
		SCENE_VIDEO(9);
		
	    private final int type;
	    SceneType(int value){
	    	type = value;
	    }  
	  
	    // 普通方法   
	    public  int getType() {   
	        return this.type;   
	    }

		/**
		 * Codes outside 0 to 9 return null, so valueOf(10) gives null and a following getType()
		 * call would throw. ModeType.valueOf falls back to MODE_NONE instead.
		 */
		public static SceneType valueOf(int type){
			SceneType ret = null;
			switch(type){
			case 0: ret = SceneType.SCENE_NONE     ; break;
			case 1: ret = SceneType.SCENE_BEACH    ; break;
			case 2: ret = SceneType.SCENE_DESERT   ; break;
			case 3: ret = SceneType.SCENE_GHAT     ; break;
			case 4: ret = SceneType.SCENE_LAKE     ; break;
			case 5: ret = SceneType.SCENE_LAWN     ; break;
			case 6: ret = SceneType.SCENE_PARK     ; break;
			case 7: ret = SceneType.SCENE_ROAD     ; break;
			case 8: ret = SceneType.SCENE_RUNWAY   ; break;
			case 9: ret = SceneType.SCENE_VIDEO    ; break;
			default:ret = null;
			}
			return ret;
		}
	}

	

	/**
	 * Sex codes are stored in the Sex field and persisted under "usersex".
	 */
	public static final int MALE   = 0;
	public static final int FEMALE = 1;
	
	public enum ModeType{
		MODE_NONE(0),
		MODE_TIME(1),        // 时间模式
		MODE_TIMEX(2),       // 倒计时
		MODE_DISTANCE(3),    // 里程模式
		MODE_DISTANCEX(4),   // 倒里程模式
		MODE_CALORIE(5),     // 卡路里模式
		MODE_CALORIEX(6),    // 倒卡路里模式
		MODE_FORMULA(7),     // 配方模式
		MODE_CHALLENGE(8),   // 挑战模式
		MODE_COACH(9),       // 私人教练系统
		MODE_SCENE(10),      // 场景模式
		MODE_OUTSCENE(11),   // 户外模式
		MODE_ROLE(12),       // 角色模式
		MODE_RACE(13),       // 竞速模式
		MODE_AEROBIC(14),    // 室内有氧系统
		MODE_SLIM(15),       // 时尚苗条系统
		MODE_STRENUOUS(16),  // 剧烈运动系统
		MODE_CUSTOM(17),     // 自主编程模式
		MODE_SCALE(18),      // 校秤模式
		MODE_ADJUST(19); 	 // 工程调式模式
		
		private final int type;
		ModeType(int value){
			type = value;
		}
		public int getType() {   
	        return this.type;   
	    }
		/**
		 * Unknown codes fall back to MODE_NONE rather than null, so valueOf(25) returns MODE_NONE.
		 */
		public static ModeType valueOf(int type){
			ModeType ret = null;
			switch(type){
			case 0: ret = ModeType.MODE_NONE     ; break;
			case 1: ret = ModeType.MODE_TIME     ; break;
			case 2: ret = ModeType.MODE_TIMEX    ; break;
			case 3: ret = ModeType.MODE_DISTANCE ; break;
			case 4: ret = ModeType.MODE_DISTANCEX; break;
			case 5: ret = ModeType.MODE_CALORIE  ; break;
			case 6: ret = ModeType.MODE_CALORIEX ; break;
			case 7: ret = ModeType.MODE_FORMULA  ; break;
			case 8: ret = ModeType.MODE_CHALLENGE; break;
			case 9: ret = ModeType.MODE_COACH    ; break;
			case 10: ret= ModeType.MODE_SCENE    ; break;
			case 11: ret= ModeType.MODE_OUTSCENE ; break;
			case 12: ret= ModeType.MODE_ROLE     ; break;
			case 13: ret= ModeType.MODE_RACE     ; break;
			case 14: ret= ModeType.MODE_AEROBIC  ; break;
			case 15: ret= ModeType.MODE_SLIM     ; break;
			case 16: ret= ModeType.MODE_STRENUOUS; break;
			case 17: ret= ModeType.MODE_CUSTOM   ; break;
			case 18: ret= ModeType.MODE_SCALE    ; break;
			case 19: ret= ModeType.MODE_ADJUST   ; break;
			default:ret = ModeType.MODE_NONE;
			}
			return ret;
		}
	}
	
	/**
	 * All fields are public and unvalidated, so any caller can set out-of-range codes directly.
	 */
	public int ID;
	public String Name ; 
	public String NickName ; 
	public String Password ;
	
	public int Sex ;
	public int Height;      // 身高
	public int Weight; // 体重
	public int Permition;      // 权限
	public int Score;// 分数
	public int Level;
	/**
	 * Holds a SceneType code as a plain int; convert it with SceneType.valueOf, which may return
	 * null.
	 */
	public int Scene;      // 场景
	public int Scene2;
	/**
	 * Holds a ModeType code; setMode writes it and getModeType reads it back, so both switches
	 * must stay in step with the enum codes.
	 */
	public int ProgramType;    // 配方类型
	public int ProgramValue;        // 配方数值
	
	public String Memo ; 
	
	public float MachineSpeed; // 机器速度
	public int MachineSlope; // 机器斜度
	public int MachineFan;// 机器风扇的级别 
	public int HeartRate;// 心率
	public long CalorieOfPlan;// 卡路离目标值
	public double TotalDistance; // 总里程数
	public long TotalTime;  // 总时间
	public long TotalCalorie;// 总卡路里数
	public int Fat;          // 体脂率
	/**
	 * Set to the construction time; savePrivateData does not persist it.
	 */
	public Date Birthday  = new Date();// 出生日期
	public String NewPassword;// 密码
	public Date BeginCoach ; 
	{
		ID = 0;
		Name = "用户名";
		NickName="昵称";
		Password="123";
		Sex = MALE;
		Height= 180;
		Weight= 50;
		HeartRate = 75;
		Permition = 9;
		
		Score   = 1;
		MachineSpeed=7;
		MachineSlope=8;
		MachineFan  =1;
		
		HeartRate     = 75;
		CalorieOfPlan = 100;
		TotalDistance = 0;
		TotalTime     = 0;
		TotalCalorie  = 0;
		
		Level=1;
		Scene=1;
		Scene2=1;
		ProgramType  = 0;
		ProgramValue = 1;
		Fat=0;
		Memo="memo";
		NewPassword="";
	}
	// Construct//
	public User() {
    }
	
	/**
	 * super.clone makes a shallow copy, so Birthday and BeginCoach refer to the same Date objects
	 * in the copy and the original, and changing one Date through either object is seen by both.
	 * Because the class implements Cloneable, the exception branch is not reached and u is
	 * non-null.
	 */
	public User clone(){
		User u = null;
		try {
			u = (User) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return u;
	}
	//////////配方相關///////////////
	public void setMode(ModeType type,int value){
		// Maps each constant to the same number its getType() returns. A null type makes the enum
		// switch throw NullPointerException. ProgramValue is assigned whatever the mode is.
		switch(type){
		case MODE_NONE     : ProgramType =0;break; // 配方类型
		case MODE_TIME     : ProgramType =1;break;
		case MODE_TIMEX    : ProgramType =2;break;     
		case MODE_DISTANCE : ProgramType =3;break;  
		case MODE_DISTANCEX: ProgramType =4;break; 
		case MODE_CALORIE  : ProgramType =5;break;    
		case MODE_CALORIEX : ProgramType =6;break;     
		case MODE_FORMULA  : ProgramType =7;break;      
		case MODE_CHALLENGE: ProgramType =8;break;
		case MODE_COACH    : ProgramType =9;break;      
		case MODE_SCENE    : ProgramType =10;break;        
		case MODE_OUTSCENE : ProgramType =11;break;    
		case MODE_ROLE     : ProgramType =12;break;        
		case MODE_RACE     : ProgramType =13;break;          
		case MODE_AEROBIC  : ProgramType =14;break;       
		case MODE_SLIM     : ProgramType =15;break;          
		case MODE_STRENUOUS: ProgramType =16;break;     
		case MODE_CUSTOM   : ProgramType =17;break;       
		case MODE_SCALE    : ProgramType =18;break;        
		case MODE_ADJUST   : ProgramType =19;break;        	
		}
		ProgramValue = value;
		iout.println("User setMode ProgramType="+ProgramType+"  ProgramValue="+ProgramValue);
	}
	public ModeType getModeType(){
		ModeType ret = ModeType.MODE_NONE;
		// This is the inverse of setMode. A ProgramType outside 0 to 19, for example 42 read from
		// preferences, leaves ret at MODE_NONE, while getModeValue still returns the raw
		// ProgramValue.
		switch(ProgramType){
			case 0:  ret = ModeType.MODE_NONE     ;break; // 配方类型
			case 1:  ret = ModeType.MODE_TIME     ;break;
			case 2:  ret = ModeType.MODE_TIMEX    ;break;     
			case 3:  ret = ModeType.MODE_DISTANCE ;break;  
			case 4:  ret = ModeType.MODE_DISTANCEX;break; 
			case 5:  ret = ModeType.MODE_CALORIE  ;break;    
			case 6:  ret = ModeType.MODE_CALORIEX ;break;     
			case 7:  ret = ModeType.MODE_FORMULA  ;break;      
			case 8:  ret = ModeType.MODE_CHALLENGE;break;
			case 9:  ret = ModeType.MODE_COACH    ;break;      
			case 10: ret = ModeType.MODE_SCENE    ;break;        
			case 11: ret = ModeType.MODE_OUTSCENE ;break;    
			case 12: ret = ModeType.MODE_ROLE     ;break;        
			case 13: ret = ModeType.MODE_RACE     ;break;          
			case 14: ret = ModeType.MODE_AEROBIC  ;break;       
			case 15: ret = ModeType.MODE_SLIM     ;break;          
			case 16: ret = ModeType.MODE_STRENUOUS;break;     
			case 17: ret = ModeType.MODE_CUSTOM   ;break;       
			case 18: ret = ModeType.MODE_SCALE    ;break;        
			case 19: ret = ModeType.MODE_ADJUST   ;break;
		}
		return ret;
	}
	public int getModeValue(){
		return ProgramValue;
	}
	/**
	 * Compares the raw integers. compareType(7, 3) is true only when ProgramType is 7 and
	 * ProgramValue is 3.
	 */
	public boolean compareType(int type,int value){
		return ProgramType == type && ProgramValue == value;
	}
	
	public boolean compareType(User u){
		// u must be non-null. Only the program settings are compared, not identity or profile
		// fields.
		return  ProgramType == u.ProgramType && ProgramValue == u.ProgramValue;
	}
	
	///////////////////////
	//读取当前用户的私有数据（出用户名和密码以外的数据）
	public void getPrivateData( Context c){
		// The keys are fixed rather than tied to a name, so every User instance loads the same
		// stored values. Absent keys fall back to MALE, SCENE_BEACH (1), MODE_NONE (0), value 1
		// and weight 50.
		SharedPreferences sp = c.getSharedPreferences( 
	    		"treadmill_data", c.MODE_PRIVATE);
		Sex           = sp.getInt   ( "usersex"      , MALE);
		Scene         = sp.getInt   ( "userscene"    , SceneType.SCENE_BEACH.getType());
		Scene2        = sp.getInt   ( "userscene2"    , SceneType.SCENE_BEACH.getType());
		ProgramType   = sp.getInt   ( "userprogramtype",  ModeType.MODE_NONE.getType());
		ProgramValue  = sp.getInt   ( "userprogramvalue",  1);
		Weight        = sp.getInt   ( "userweight",  50);
		// BeginCoach is parsed from a stored string by utility.stringToDateS, and the literal
		// default is used when the key is absent.
		BeginCoach=  utility.stringToDateS(sp.getString("begincoach","2013.09.11"));
	}
	///////////////////////
	//保存当前用户的私有数据（出用户名和密码以外的数据）
	public void savePrivateData( Context c){
		// Writes exactly the keys that getPrivateData reads. Name, Height, Fat and the other
		// fields are not saved here. commit writes synchronously before returning.
		SharedPreferences.Editor editor = c.getSharedPreferences( 
	    		"treadmill_data", c.MODE_PRIVATE).edit();
		editor.putInt   ( "usersex"        ,Sex          );
		editor.putInt   ( "userscene"      ,Scene        );
		editor.putInt   ( "userscene2"    , Scene2);
		editor.putInt   ( "userprogramtype",ProgramType  );
		editor.putInt   ( "userprogramvalue",ProgramValue);
		editor.putInt   ( "userweight"      ,Weight        );
		// The string written here is read back by getPrivateData through utility.stringToDateS, so
		// dateToStringS output must be in a form that stringToDateS parses to round-trip
		// BeginCoach.
		editor.putString   ( "begincoach", utility.dateToStringS(BeginCoach));
		editor.commit();
	} 
	//////////////////////
	//得到当前用户名din的密码
	public static String getPassword(Context c,String din){
		// The key is "userpwd" followed by din, so each name gets its own entry in the shared
		// file. A null din produces the key "userpwdnull" through string concatenation.
		SharedPreferences sp = c.getSharedPreferences( 
	    		"treadmill_data", c.MODE_PRIVATE);
		//为空说明没有
		return sp.getString("userpwd"+din,"");
	}
	/////////////////////
	//保存当前用户名din的密码pwd
	public static void savePassword(Context c,String din,String pwd){
		SharedPreferences.Editor editor = c.getSharedPreferences( 
	    		"treadmill_data", c.MODE_PRIVATE).edit();
		// Replaces any earlier password stored for the same din, and the value can be read back
		// with getPassword.
		editor.putString("userpwd"+din,pwd);
		editor.commit();
	}
}
